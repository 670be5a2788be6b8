/*
 * Stand-in for the mPaaS encryption core's RSA encryptor: real RSA (PKCS#1 v1.5 padding) with the
 * JDK cipher. The public key is Base64 X.509 (SubjectPublicKeyInfo), with or without PEM lines.
 * Each entry is one RSA block of the key's size.
 */
package com.mpaas.encrypt.core;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RsaEncryptor extends Encryptor.Base {
    private final PublicKey publicKey;

    public RsaEncryptor(String publicKey) {
        String base64 = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            this.publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("bad RSA public key", e);
        }
    }

    @Override
    public byte[] encrypt(byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
