/*
 * Stand-in for Alipay Inside's auth result codes (Alipay Inside SDK, not served).
 */
package com.alipay.android.phone.inside.api.result.accountopenauth;

public enum AOAuthCode {
    SUCCESS,
    FAILED,
    CANCELLED,
    INTERRUPTED,
    ALIPAY_VERSION_UNMATCH
}
