/*
 * Stand-in for Alipay Inside's auth request model (Alipay Inside SDK, not served).
 */
package com.alipay.android.phone.inside.api.model.accountopenauth;

public class AOAuthModel {
    private String authUrl;

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }
}
