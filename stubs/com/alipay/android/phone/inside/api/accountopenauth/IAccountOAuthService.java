/*
 * Stand-in for Alipay Inside's account OAuth service interface (Alipay Inside SDK, not served):
 * Inside asks it for the merchant account's Alipay authorisation.
 */
package com.alipay.android.phone.inside.api.accountopenauth;

public interface IAccountOAuthService {
    void requestOAuth(String tag, IAccountOAuthCallback callback);
}
