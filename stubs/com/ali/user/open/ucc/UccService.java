/*
 * Stand-in for the Alibaba account SDK's login service (account SDK, not served).
 */
package com.ali.user.open.ucc;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface UccService {
    void trustLogin(Activity activity, String site, Map<String, String> params, UccCallback callback);

    void logout(Context context, String site);
}
