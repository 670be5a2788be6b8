/*
 * Stand-in for the mPaaS Nebula Alipay adapter's auth result (not served): a result code and the
 * auth code.
 */
package com.mpaas.nebula.adapter.alipay;

public class AuthResult {
    private final int resultCode;
    private final String authCode;

    public AuthResult(int resultCode) {
        this(resultCode, null);
    }

    public AuthResult(int resultCode, String authCode) {
        this.resultCode = resultCode;
        this.authCode = authCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
