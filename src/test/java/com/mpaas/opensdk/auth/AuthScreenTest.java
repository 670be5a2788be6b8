/*
 * Drives Inside's account-auth path. requestOAuth on the service from AccountOAuthServiceManager
 * starts AuthHelperActivity, which in turn starts the auth URL in the installed app. After
 * answerAlipay, each pending request's callback receives mcUid, aliUid and accessToken, recorded
 * by tag in answers. setUp gives every test a fresh service with the auth URL and an installed
 * package. Tests therefore call nextStartedActivity twice: once for the screen, which Robolectric
 * then builds, and once for the app launch that the screen triggers.
 */
package com.mpaas.opensdk.auth;

import static com.mpaas.opensdk.OpenAuthHost.answerAlipay;
import static com.mpaas.opensdk.OpenAuthHost.nextStartedActivity;
import static com.mpaas.opensdk.OpenAuthHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.android.phone.inside.api.accountopenauth.AccountOAuthServiceManager;
import com.alipay.android.phone.inside.api.accountopenauth.IAccountOAuthCallback;
import com.mpaas.opensdk.OpenAuthHost;
import com.mpaas.opensdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Inside's account-auth request answered through the auth screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthScreenTest {

    /**
     * A concurrent map, because callbacks and the test's waitFor polling may run on different
     * threads.
     */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        OpenAuthHost.start(OpenAuthHost.AUTH_URL);
        OpenAuthHost.installAlipay();
    }

    private void request(final String tag) {
        AccountOAuthServiceManager.getInstance().getOAuthService().requestOAuth(tag, new IAccountOAuthCallback() {
            @Override
            public void onAuthResult(String mcUid, String aliUid, String accessToken, Bundle extra) {
                answers.put(tag, new String[]{mcUid, aliUid, accessToken});
            }
        });
    }

    @Test
    public void insideRequestShowsTheScreenAndAnswersWithTheAccount() throws Exception {
        // Two requests made before any answer share one screen and one app launch, and both
        // receive the same account triple.
        request("first");
        request("second");
        Intent screen = nextStartedActivity();
        assertEquals(AuthHelperActivity.class.getName(), screen.getComponent().getClassName());
        AuthHelperActivity activity = Robolectric.buildActivity(AuthHelperActivity.class, screen).setup().get();
        assertEquals("正在授权…", ((TextView) activity.findViewById(R.id.auth)).getText().toString());
        // The screen dims what lies behind it to 0.75.
        assertEquals(0.75f, activity.getWindow().getAttributes().dimAmount, 0f);

        Intent alipay = nextStartedActivity();
        assertEquals(OpenAuthHost.AUTH_URL, alipay.getDataString());
        answerAlipay("SUCCESS", "{\"auth_code\":\"ac-1\"}");
        waitFor(() -> answers.size() == 2 && activity.isFinishing());

        String[] first = answers.get("first");
        // The aliUid starts with "2088", and the mcUid and token are non-null.
        assertTrue(first[1].startsWith("2088"));
        assertNotNull(first[0]);
        assertNotNull(first[2]);
        assertEquals(String.join(",", first), String.join(",", answers.get("second")));
    }

    @Test
    public void backIsSwallowedAndCancelAnswersWithNulls() throws Exception {
        request("only");
        AuthHelperActivity activity = Robolectric.buildActivity(AuthHelperActivity.class, nextStartedActivity()).setup().get();
        nextStartedActivity();
        // Back does not finish the screen; the cancel button does, and the callback then gets
        // three nulls.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cancel).performClick();
        waitFor(() -> answers.containsKey("only") && activity.isFinishing());
        assertArrayEquals(new String[3], answers.get("only"));
        // The app launch started by the screen is still open and is answered CANCELLED after the
        // cancel.
        answerAlipay("CANCELLED", null);
    }

    @Test
    public void after15SecondsATimeoutToastShowsAndTheLoginGoesOn() throws Exception {
        request("slow");
        AuthHelperActivity activity = Robolectric.buildActivity(AuthHelperActivity.class, nextStartedActivity()).setup().get();
        nextStartedActivity();
        // After 14.9 seconds there is still no toast; another 100 ms reaches 15 seconds and shows
        // the timeout toast. The screen stays open, and a later SUCCESS still completes the
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("授权超时，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        answerAlipay("SUCCESS", "{\"auth_code\":\"ac-2\"}");
        waitFor(() -> answers.containsKey("slow") && activity.isFinishing());
        assertNotNull(answers.get("slow")[2]);
    }

    @Test
    public void startedWithoutALoginTheScreenClosesAtOnce() {
        // Started without a request intent, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(AuthHelperActivity.class).setup().get().isFinishing());
    }
}
