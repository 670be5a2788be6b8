/*
 * Stand-in for the Nebula app proxy's account-auth callback (host container, not served): the app
 * answers Inside's account-auth request with its callback.
 */
package com.alipay.mobile.nebulaappproxy.api.inside;

import com.alipay.android.phone.inside.api.accountopenauth.IAccountOAuthCallback;

public interface IInsideAuthCallback {
    void onAuthRequest(String tag, IAccountOAuthCallback callback);
}
