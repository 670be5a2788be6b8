/*
 * Immutable holder of the encryption and length settings for typed text. All four values are fixed
 * at construction and stored without checks, so a null or unknown encryptType passes through
 * unchanged.
 */
package com.mpaas.safekeyboard.common.api;

/**
 * 加密参数：加密方式（"rsa"、"sm2"、"none"）、公钥、最大长度（小于 0 不限）、占位符
 */
public class EncryptParams {
    private final String encryptType;
    private final String publicKey;
    private final int maxLength;
    private final String placeHolder;

    public EncryptParams(String encryptType, String publicKey, int maxLength, String placeHolder) {
        this.encryptType = encryptType;
        this.publicKey = publicKey;
        this.maxLength = maxLength;
        this.placeHolder = placeHolder;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }
}
