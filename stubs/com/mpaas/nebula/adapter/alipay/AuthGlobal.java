/*
 * Stand-in for the mPaaS Nebula Alipay adapter's auth entry (not served): the auth config the host
 * sets, and the exchange of an auth code for the account's auth info, standing in for the
 * merchant's token server: each code is taken once and gets a new access token; the merchant and
 * Alipay user ids are made once per process.
 */
package com.mpaas.nebula.adapter.alipay;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AuthGlobal {
    private static final AuthGlobal INSTANCE = new AuthGlobal();

    private final Set<String> usedCodes = Collections.synchronizedSet(new HashSet<String>());
    private final String mcUid = "mc" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final String aliUid = String.format("2088%012d", (new SecureRandom().nextLong() & Long.MAX_VALUE) % 1000000000000L);
    private volatile AuthConfig authConfig;

    public static AuthGlobal getInstance() {
        return INSTANCE;
    }

    public void setAuthConfig(AuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public AuthConfig loadAuthConfig() {
        return authConfig;
    }

    public AuthInfo loadAuthInfo(String authCode) {
        if (TextUtils.isEmpty(authCode) || !usedCodes.add(authCode)) {
            return null;
        }
        return new AuthInfo(mcUid, aliUid, UUID.randomUUID().toString().replace("-", ""));
    }
}
