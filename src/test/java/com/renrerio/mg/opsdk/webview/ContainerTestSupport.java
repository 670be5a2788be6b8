package com.renrerio.mg.opsdk.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrerio.marketingcollege.utils.JSHMgOpConfigImpl;
import com.renrerio.mg.opsdk.R;
import com.renrerio.mg.opsdk.webview.components.LocationComponent;
import com.renrerio.mg.opsdk.webview.components.WechatShareInterface;
import com.renrerio.mg.opsdk.webview.view.JshH5WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Opens the container as the college page does and drives its page bridge as the page would. */
abstract class ContainerTestSupport {
    static final String PAGE = "https://college.example/mgop/index.html";
    /**
     * Every reply starts with this call and ends with "');", with the URL-encoded JSON message
     * between the quotes.
     */
    static final String PREFIX = "JSBridge.handleMessageFromNative('";

    /**
     * One line per share call, the kind first and then the arguments joined by spaces.
     */
    final List<String> shared = new ArrayList<>();
    JSHMgOpConfigImpl config;
    ActivityController<JSHMgWebViewActivity> controller;
    JSHMgWebViewActivity activity;
    JshH5WebView webView;

    /** The config as CollegeWebViewActivity installs it, with a share implementation that records. */
    void installConfig() {
        config = new JSHMgOpConfigImpl();
        config.setLocationInfo(new LocationComponent.LocationInfo());
        config.setShareComponent(new WechatShareInterface() {
            @Override
            public void shareImage(boolean scene, String imageUrl) {
                shared.add("image " + scene + " " + imageUrl);
            }

            @Override
            public void shareText(boolean scene, String text) {
                shared.add("text " + scene + " " + text);
            }

            @Override
            public void shareUrl(boolean scene, String webPageUrl, String title, String description, String imageUrl) {
                shared.add("url " + scene + " " + webPageUrl + " " + title + " " + description + " " + imageUrl);
            }

            @Override
            public void shareMiniProgram(boolean scene, String webPageUrl, int programType, String userName, String path,
                                         boolean withShareTicket, String title, String description, String imageUrl) {
                shared.add("mini " + scene + " " + webPageUrl + " " + programType + " " + userName + " " + path + " "
                        + withShareTicket + " " + title + " " + description + " " + imageUrl);
            }
        });
        config.setUserInfo("");
        config.setLoginStatus("");
        JSHMgWebViewController.setWebViewConfig(config);
    }

    /** JSHMgWebViewController.load from a calling page, then the started container. */
    JSHMgWebViewActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // load only starts the container from the caller; its intent is taken from the caller's
        // started list and built into a real activity.
        JSHMgWebViewController.load(caller, PAGE);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(JSHMgWebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        return activity;
    }

    static Map<String, Object> data(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads arguments as key, value pairs: an odd count throws ArrayIndexOutOfBoundsException,
        // a non-String key throws ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Hands the container's WebViewClient a jsbridge:// URL as the page does. */
    void send(String method, String callbackId, Map<String, Object> data) throws Exception {
        Map<String, Object> message = new HashMap<>();
        message.put("callbackId", callbackId);
        message.put("data", data);
        String url = "jsbridge://" + method + "?" + URLEncoder.encode(JSON.toJSONString(message), "utf-8");
        // The client must claim the URL as handled; the looper then runs so the reply is evaluated
        // before answer reads it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        shadowOf(getMainLooper()).idle();
    }

    /** Sends and returns the answer the controller evaluated in the page. */
    JSONObject call(String method, String callbackId, Map<String, Object> data) throws Exception {
        send(method, callbackId, data);
        return answer();
    }

    /** The last JSBridge.handleMessageFromNative(...) answer, decoded, or null. */
    JSONObject answer() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Null means no JavaScript has been evaluated yet; if no new reply came, the older one is
        // returned again.
        if (js == null) {
            return null;
        }
        assertTrue(js, js.startsWith(PREFIX) && js.endsWith("');"));
        // Drops the prefix and the three closing characters, then URL-decodes the rest before
        // parsing it as JSON.
        String encoded = js.substring(PREFIX.length(), js.length() - 3);
        return JSON.parseObject(URLDecoder.decode(encoded, "utf-8"));
    }

    /**
     * Grants or denies the permissions the activity asked for last, delivered as the system
     * delivers the permission dialog's answer (an activity result for "@android:requestPermissions:").
     */
    void answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED, one entry per
        // requested permission.
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            // On grant the application's permission state changes too, so later permission checks
            // agree with the delivered result.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Activity routes a result whose who string is "@android:requestPermissions:" to
        // onRequestPermissionsResult with the names and results extras.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten seconds, running the main looper before each check and sleeping 20
        // ms after a miss, then fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
