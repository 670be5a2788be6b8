/*
 * No-op account strategy: it is never logged in, has no cached auth data, and its login returns
 * null, so callers of login must handle a null result.
 */
package com.mpaas.opensdk.auth;

import android.content.Context;

public class NullAccountStrategy implements I3rdPartyAccountStrategy {

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public void logout(Context context) {

    }

    @Override
    public String getCacheAuthData() {
        return null;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public LoginResult login() {
        return null;
    }
}
