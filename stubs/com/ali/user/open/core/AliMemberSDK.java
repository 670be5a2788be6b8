/*
 * Stand-in for the Alibaba account SDK (account SDK, not served; a sign-in service). init keeps the
 * app context and reports success. Its services keep the sessions per site in the app's
 * SharedPreferences ("ali_member_sessions"): a trust login through the trusted site given in the
 * params ("site") completes at once, as with an account already signed in there, and makes a
 * session (a user id kept per install, a nick, a new sid); logout removes the site's session.
 */
package com.ali.user.open.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.service.SessionService;
import com.ali.user.open.session.Session;
import com.ali.user.open.ucc.UccCallback;
import com.ali.user.open.ucc.UccService;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AliMemberSDK {
    private static volatile Context context;
    private static final Services SERVICES = new Services();

    public static void init(Context ctx, String site, InitResultCallback callback) {
        context = ctx.getApplicationContext();
        callback.onSuccess();
    }

    public static <T> T getService(Class<T> type) {
        return type.isInstance(SERVICES) ? type.cast(SERVICES) : null;
    }

    private static class Services implements SessionService, UccService {
        private SharedPreferences prefs() {
            if (context == null) {
                throw new IllegalStateException("AliMemberSDK is not initialised");
            }
            return context.getSharedPreferences("ali_member_sessions", Context.MODE_PRIVATE);
        }

        @Override
        public boolean isSessionValid(String site) {
            Session session = getSession(site);
            return session != null && !TextUtils.isEmpty(session.sid);
        }

        @Override
        public Session getSession(String site) {
            String json = prefs().getString("session_" + site, null);
            return json == null ? null : JSON.parseObject(json, Session.class);
        }

        @Override
        public Session getSession() {
            return getSession(prefs().getString("current_site", null));
        }

        @Override
        public synchronized void trustLogin(Activity activity, String site, Map<String, String> params,
                                            UccCallback callback) {
            if (context == null || params == null || TextUtils.isEmpty(params.get("site"))) {
                callback.onFail(site, 1, "no trusted site");
                return;
            }
            SharedPreferences prefs = prefs();
            String userId = prefs.getString("user_id", null);
            if (userId == null) {
                userId = String.valueOf(2200000000L + new Random().nextInt(Integer.MAX_VALUE));
            }
            Session session = new Session();
            session.hid = userId;
            session.nick = site + "_" + userId.substring(userId.length() - 4);
            session.sid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("user_id", userId).putString("session_" + site, JSON.toJSONString(session))
                    .putString("current_site", site).apply();
            Map<String, String> result = new HashMap<>();
            result.put("nick", session.nick);
            result.put("hid", session.hid);
            result.put("sid", session.sid);
            callback.onSuccess(site, result);
        }

        @Override
        public synchronized void logout(Context ctx, String site) {
            prefs().edit().remove("session_" + site).apply();
        }
    }
}
