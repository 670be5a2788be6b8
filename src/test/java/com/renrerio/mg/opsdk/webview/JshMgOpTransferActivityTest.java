/*
 * Tests how the container page opens a native page for a result through JshMgOpTransferActivity,
 * and how that result returns to the page. The container asks for the transfer page. The transfer
 * page turns its extras into a relative home URL and starts CollegeWebViewActivity for a result.
 * Leaving the college page finishes the transfer with RESULT_OK, and that result is fed back to
 * the container activity, which answers the original callback id. Robolectric does not pass
 * results between activities here, so each hop is built from the intent the previous activity
 * started.
 */
package com.renrerio.mg.opsdk.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrerio.marketingcollege.ui.transfer.JshMgOpTransferActivity;
import com.renrerio.marketingcollege.ui.web.CollegeWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The container page opens the college home through JshMgOpTransferActivity (jGotoNativePage with
 * needNativeResult) and gets {"backData":"backMessage"} back when the college page is left.
 */
@RunWith(RobolectricTestRunner.class)
public class JshMgOpTransferActivityTest extends ContainerTestSupport {

    @Test
    public void theContainerOpensTheCollegeHomeThroughTheTransferAndGetsTheBackData() throws Exception {
        installConfig();
        open();
        // A null from call means no answer for callback id "5" yet. With needNativeResult set, the
        // answer comes only after the transfer's result is handed back further down.
        assertNull(call("jGotoNativePage", "5", data("androidClassName", JshMgOpTransferActivity.class.getName(),
                "needNativeResult", true, "extraParams", data("expid", "7", "expurl", "https://m.shop-portal.example/exp/7",
                        "studyTerminalCode", "3", "threePlatform", "ylh"))));
        ShadowActivity.IntentForResult toTransfer = shadowOf(activity).getNextStartedActivityForResult();
        // The container starts the transfer with PAGE_BACK as its request code, so the result
        // delivered later with that code is routed to the waiting callback.
        assertEquals(JSHMgWebViewController.PAGE_BACK, toTransfer.requestCode);

        // The transfer is built from the exact intent the container started, so the extraParams
        // entries reach it as intent extras, the same form the other two tests put in by hand.
        JshMgOpTransferActivity transfer = Robolectric.buildActivity(JshMgOpTransferActivity.class, toTransfer.intent).setup().get();
        ShadowActivity.IntentForResult toCollege = shadowOf(transfer).getNextStartedActivityForResult();
        assertEquals(1000, toCollege.requestCode);
        assertEquals(CollegeWebViewActivity.class.getName(), toCollege.intent.getComponent().getClassName());
        String url = toCollege.intent.getStringExtra("url");
        // The URL in the extra is relative. The college page adds its own base, as checked a few
        // lines below.
        assertTrue(url, url.startsWith("/#/public/home?"));
        for (String param : new String[]{"expid=7", "expurl=https://m.shop-portal.example/exp/7", "studyTerminalCode=3", "threePlatform=ylh"}) {
            assertTrue(url, url.contains(param));
        }

        CollegeWebViewActivity college = Robolectric.buildActivity(CollegeWebViewActivity.class, toCollege.intent).setup().get();
        WebView page = college.findViewById(com.renrerio.marketingcollege.R.id.webView);
        assertEquals("https://learn-portal.example/h5" + url, shadowOf(page).getLastLoadedUrl());
        college.onBackPressed();
        // The main looper is run so that work posted when the college page closes reaches the
        // transfer before its finishing state and result code are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(transfer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());

        // The transfer's result code and intent are passed to the container by hand, under the
        // intent the container started, as the system would do.
        shadowOf(activity).receiveResult(toTransfer.intent, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
        JSONObject res = answer();
        assertEquals("5", res.getString("responseId"));
        assertEquals(0, res.getJSONObject("responseData").getIntValue("code"));
        // responseData.data is itself a JSON string, so it is parsed a second time to read
        // backData.
        assertEquals("backMessage", JSON.parseObject(res.getJSONObject("responseData").getString("data")).getString("backData"));
    }

    @Test
    public void withoutATopicTheTransferOpensTheNoDataHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JshMgOpTransferActivity.class)
                .putExtra("expid", "").putExtra("studyTerminalCode", "3");
        JshMgOpTransferActivity transfer = Robolectric.buildActivity(JshMgOpTransferActivity.class, intent).setup().get();
        // Only studyTerminalCode is carried into the no-data URL. No expid or other parameter is
        // appended.
        assertEquals("/#/public/home-nodata?studyTerminalCode=3",
                shadowOf(transfer).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    @Test
    public void anExpurlWithItsOwnQueryReachesThePageWholeAndARecreatedTransferOpensNoSecondPage() {
        String expurl = "https://m.shop-portal.example/exp?id=7&from=ylh";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JshMgOpTransferActivity.class)
                .putExtra("expid", "7").putExtra("expurl", expurl).putExtra("studyTerminalCode", "3").putExtra("threePlatform", "ylh");
        org.robolectric.android.controller.ActivityController<JshMgOpTransferActivity> transfer =
                Robolectric.buildActivity(JshMgOpTransferActivity.class, intent).setup();
        String url = shadowOf(transfer.get()).getNextStartedActivityForResult().intent.getStringExtra("url");
        java.util.Map<String, String> query = new java.util.HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], android.net.Uri.decode(kv[1]));
        }
        // Four keys are expid, expurl, studyTerminalCode and threePlatform, so none of the
        // expurl's own query leaked out as a separate parameter.
        assertEquals(4, query.size());
        assertEquals(expurl, query.get("expurl"));
        assertEquals("7", query.get("expid"));

        // The first started activity was already taken off the queue above, so a null after
        // recreate means the recreated transfer started nothing new.
        transfer.recreate();
        assertNull(shadowOf(transfer.get()).getNextStartedActivityForResult());
    }
}
