/*
 * Stand-in for the Nebula app proxy's auth manager (host container, not served): holds the app's
 * account-auth callback.
 */
package com.alipay.mobile.nebulaappproxy.api.inside;

public class InsideAppAuthManager {
    private static final InsideAppAuthManager INSTANCE = new InsideAppAuthManager();

    private volatile IInsideAuthCallback authCallback;

    public static InsideAppAuthManager get() {
        return INSTANCE;
    }

    public void registerAuthCallback(IInsideAuthCallback callback) {
        authCallback = callback;
    }

    public IInsideAuthCallback getAuthCallback() {
        return authCallback;
    }
}
