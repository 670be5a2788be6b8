/*
 * Stand-in for Alipay Inside's account OAuth callback (Alipay Inside SDK, not served).
 */
package com.alipay.android.phone.inside.api.accountopenauth;

import android.os.Bundle;

public interface IAccountOAuthCallback {
    void onAuthResult(String mcUid, String aliUid, String accessToken, Bundle extra);
}
