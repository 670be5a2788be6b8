/*
 * Drives OtherH5Activity under Robolectric through its WebView shadow. Each test starts the
 * activity with a url extra, then reads the shadow's last loaded URL, the registered JavaScript
 * interface and the WebViewClient. A shouldOverrideUrlLoading result of true means the page
 * handled the URL itself; false means the WebView loads it. The shadow's started-activity queue
 * and isFinishing show what the page did. A page started at another host loads nothing.
 */
package com.galdarix.ylh.marketing.college.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdarix.ylh.marketing.college.R;
import com.renrerio.marketingcollege.ui.web.JSToNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agreement page (OtherH5Activity): the URL loads with the collegeNative bridge, whose calls
 * do nothing here; about:blank closes it; Back walks the page history first.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherH5ActivityTest {

    /**
     * Its host is the one the page loads in place; pagesOfOtherHostsOpenOutsideTheBridge depends
     * on a different host being sent outside.
     */
    static final String AGREEMENT = "https://learn-portal.example/h5/#/public/study-user-agreement";

    @Test
    public void theAgreementLoadsWithTheBridgeAboutBlankClosesAndBackWalksTheHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherH5Activity.class).putExtra("url", AGREEMENT);
        OtherH5Activity page = Robolectric.buildActivity(OtherH5Activity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.wv_other);
        assertEquals(AGREEMENT, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; jsh/android/1.0"));
        // The bridge is looked up under the name the page registered, so its methods can be called
        // directly, as page JavaScript would call them.
        JSToNative bridge = (JSToNative) shadowOf(webView).getJavascriptInterface("collegeNative");
        bridge.setTitle("用户服务协议");
        bridge.loginOut();
        // Idling the main looper lets any work the bridge calls posted run before the title and
        // the finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户服务协议", page.getTitle().toString());
        assertFalse(page.isFinishing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://learn-portal.example/h5/#/public/study-privacy-agreement"));
        // With history reported, Back must call goBack once instead of finishing;
        // backWithoutHistoryClosesThePage checks the opposite case.
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backWithoutHistoryClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherH5Activity.class).putExtra("url", AGREEMENT);
        OtherH5Activity page = Robolectric.buildActivity(OtherH5Activity.class, intent).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pagesOfOtherHostsOpenOutsideTheBridge() {
        String other = "https://other-portal.example/privacy";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherH5Activity.class).putExtra("url", AGREEMENT);
        OtherH5Activity page = Robolectric.buildActivity(OtherH5Activity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.wv_other);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, other));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(other, outside.getDataString());
        assertFalse(page.isFinishing());

        // The same Intent is reused with its url replaced, so the second activity starts on the
        // other host and its WebView must load nothing.
        intent.putExtra("url", other);
        page = Robolectric.buildActivity(OtherH5Activity.class, intent).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.wv_other)).getLastLoadedUrl());
    }
}
