/*
 * Broadcasts a login outcome inside the app process through LocalBroadcastManager, with "type" and
 * boolean "success" extras.
 */
package com.mpaas.opensdk.event;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class LoginEventSender {
    public static void send(Context context, boolean success, String type) {
        Intent i = new Intent("action.mpaas.open.login");
        i.putExtra("type", type);
        i.putExtra("success", success);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
