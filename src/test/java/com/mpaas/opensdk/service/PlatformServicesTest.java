/*
 * Checks three framework-facing pieces directly, without sending any H5 events:
 * MPEnvironmentService's fixed answers, MPKVStorageProxy's per-app-id key-value store, and the
 * broadcast from LoginEventSender. The tests stand alone and share only the Robolectric
 * application returned by app().
 */
package com.mpaas.opensdk.service;

import static com.mpaas.opensdk.OpenAuthHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mpaas.opensdk.event.LoginEventSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Ariver environment service and KV storage, and the login broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

    @Test
    public void environmentServiceAnswersFromTheFramework() {
        MPEnvironmentService environment = new MPEnvironmentService();
        assertSame(app(), environment.getApplicationContext());
        // Product version, app name and app group are fixed values that the service reports.
        assertEquals("1.0.17", environment.getProductVersion());
        assertEquals("MP", environment.getAppName());
        assertEquals("AriverApp", environment.getAppGroup());
        // No activity is started in this test, and the service reports no top activity.
        assertNull(environment.getTopActivity());
    }

    @Test
    public void kvStorageIsKeptPerAppId() {
        MPKVStorageProxy storage = new MPKVStorageProxy();
        storage.putString("2021001", "token", "a");
        storage.putString("2021002", "token", "b");
        // A second proxy instance reads the value written through the first, so entries are not
        // held per instance.
        assertEquals("a", new MPKVStorageProxy().getString("2021001", "token"));
        storage.remove("2021001", "token");
        // Removing a key under one app id leaves the same key under another app id untouched.
        assertNull(storage.getString("2021001", "token"));
        assertEquals("b", storage.getString("2021002", "token"));
    }

    @Test
    public void loginEventIsALocalBroadcast() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("action.mpaas.open.login"));
        // Sends a successful login event of type taobao.
        LoginEventSender.send(app(), true, "taobao");
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // receiver's list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("taobao", received.get(0).getStringExtra("type"));
        assertEquals(true, received.get(0).getBooleanExtra("success", false));
    }
}
