/*
 * Stand-in for the mPaaS encryption core's SM2 encryptor: real SM2 public-key encryption
 * (GM/T 0003, curve sm2p256v1, ciphertext C1||C3||C2) with Bouncy Castle. The public key is the
 * uncompressed point 04||X||Y in hex. Each entry is one SM2 ciphertext.
 */
package com.mpaas.encrypt.core;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.security.SecureRandom;

public class Sm2Encryptor extends Encryptor.Base {
    private final ECPublicKeyParameters publicKey;

    public Sm2Encryptor(String publicKey) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        try {
            this.publicKey = new ECPublicKeyParameters(curve.getCurve().decodePoint(Hex.decode(publicKey.trim())), domain);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad SM2 public key", e);
        }
    }

    @Override
    public byte[] encrypt(byte[] input) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
        try {
            return engine.processBlock(input, 0, input.length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }
}
