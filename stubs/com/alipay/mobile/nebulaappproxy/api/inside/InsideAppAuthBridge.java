/*
 * Stand-in for the Nebula app proxy's auth bridge (host container, not served): the account OAuth
 * service given to Inside; it passes Inside's request to the callback registered with
 * InsideAppAuthManager, and answers with nulls when none is.
 */
package com.alipay.mobile.nebulaappproxy.api.inside;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.accountopenauth.IAccountOAuthCallback;
import com.alipay.android.phone.inside.api.accountopenauth.IAccountOAuthService;

public class InsideAppAuthBridge implements IAccountOAuthService {
    private static final InsideAppAuthBridge INSTANCE = new InsideAppAuthBridge();

    public static InsideAppAuthBridge get() {
        return INSTANCE;
    }

    @Override
    public void requestOAuth(String tag, IAccountOAuthCallback callback) {
        IInsideAuthCallback authCallback = InsideAppAuthManager.get().getAuthCallback();
        if (authCallback == null) {
            callback.onAuthResult(null, null, null, new Bundle());
        } else {
            authCallback.onAuthRequest(tag, callback);
        }
    }
}
