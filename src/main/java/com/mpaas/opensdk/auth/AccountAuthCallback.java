/*
 * Forwards each auth request, tag and callback unchanged, to the AlipayOpenAuthService singleton
 * together with the Context given at construction. It keeps no other state.
 */
package com.mpaas.opensdk.auth;

import android.content.Context;

import com.alipay.android.phone.inside.api.accountopenauth.IAccountOAuthCallback;
import com.alipay.mobile.nebulaappproxy.api.inside.IInsideAuthCallback;

/**
 * Inside 请求账号授权时，交给 AlipayOpenAuthService 进行授权
 */
public class AccountAuthCallback implements IInsideAuthCallback {

    private final Context context;

    public AccountAuthCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onAuthRequest(String tag, IAccountOAuthCallback callback) {
        AlipayOpenAuthService.getInstance().requestAuth(context, tag, callback);
    }
}
