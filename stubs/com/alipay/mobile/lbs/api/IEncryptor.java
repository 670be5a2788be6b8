/*
 * Stand-in for the mPaaS LBS API's encryptor interface (location SDK, not served).
 */
package com.alipay.mobile.lbs.api;

public interface IEncryptor {
    String encrypt(String plain);

    String decrypt(String encrypted);
}
