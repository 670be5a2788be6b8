/*
 * Stand-in for the mPaaS Nebula Alipay adapter's auth config (not served): the Alipay auth URL.
 */
package com.mpaas.nebula.adapter.alipay;

public class AuthConfig {
    private final String authUrl;

    public AuthConfig(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }
}
