/*
 * Stand-in for the mPaaS LBS API entry MLBSApi (location SDK, not served). Its encryptor is real
 * AES-GCM (JDK cipher, random IV per value, Base64 text); the key is derived from a secret held
 * by this stand-in, as the platform keeps its own.
 */
package com.alipay.mobile.lbs;

import android.util.Base64;
import android.util.Log;

import com.alipay.mobile.lbs.api.IEncryptor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One shared instance, reached through API.api(), hands out an encryptor that seals each string
 * with AES-GCM under a fixed key, prefixing a fresh random 12-byte IV and Base64-encoding the
 * result; decrypt reverses this, and both return null on null input or any failure, including a
 * failed tag check.
 */
public class MLBSApi {
    private static final String TAG = "MLBSApi";
    private static final MLBSApi INSTANCE = new MLBSApi();

    public static class API {
        public static MLBSApi api() {
            return INSTANCE;
        }
    }

    private final IEncryptor encryptor = new AesEncryptor();

    public IEncryptor getEncryptApi() {
        return encryptor;
    }

    private static final class AesEncryptor implements IEncryptor {
        private static final int IV_LENGTH = 12;
        private final SecureRandom random = new SecureRandom();
        private final SecretKeySpec key;

        AesEncryptor() {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest("mobilecommon_lbs_stand_in_key".getBytes(StandardCharsets.UTF_8));
                key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String encrypt(String plain) {
            if (plain == null) {
                return null;
            }
            try {
                byte[] iv = new byte[IV_LENGTH];
                random.nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[IV_LENGTH + sealed.length];
                System.arraycopy(iv, 0, out, 0, IV_LENGTH);
                System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e(TAG, "encrypt failed", e);
                return null;
            }
        }

        @Override
        public String decrypt(String encrypted) {
            if (encrypted == null) {
                return null;
            }
            try {
                byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
                byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
                return new String(plain, StandardCharsets.UTF_8);
            } catch (Exception e) {
                Log.e(TAG, "decrypt failed", e);
                return null;
            }
        }
    }
}
