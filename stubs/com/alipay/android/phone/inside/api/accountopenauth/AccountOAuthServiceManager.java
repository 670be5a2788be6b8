/*
 * Stand-in for Alipay Inside's account OAuth service manager (Alipay Inside SDK, not served): holds
 * the service Inside asks when it needs the account's authorisation.
 */
package com.alipay.android.phone.inside.api.accountopenauth;

public class AccountOAuthServiceManager {
    private static final AccountOAuthServiceManager INSTANCE = new AccountOAuthServiceManager();

    private volatile IAccountOAuthService oAuthService;

    public static AccountOAuthServiceManager getInstance() {
        return INSTANCE;
    }

    public void setOAuthService(IAccountOAuthService service) {
        oAuthService = service;
    }

    public IAccountOAuthService getOAuthService() {
        return oAuthService;
    }
}
