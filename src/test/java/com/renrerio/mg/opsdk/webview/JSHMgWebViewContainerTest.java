/*
 * Exercises the container end to end under Robolectric: opening the page, each group of bridge
 * actions (storage, app info, location, user and login, native and H5 navigation, sharing, picture
 * saving, video upload), page downloads, the file chooser, fullscreen video, saving an image on
 * long press, and back navigation. setUp starts a MockWebServer on loopback and installs the
 * config, and each test calls open() itself, so it can first seed preferences, permissions or
 * config components. Actions that need a permission give no immediate answer; the test answers the
 * permission request and, where work runs in the background, polls with waitFor until the result
 * shows up.
 */
package com.renrerio.mg.opsdk.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrerio.mg.opsdk.R;
import com.renrerio.mg.opsdk.webview.components.UploadVideoInterface;
import com.renrerio.mg.opsdk.webview.view.JSHMgActionSheet;
import com.renrerio.mg.opsdk.webview.view.JSHMgConfirmDialog;

import com.example.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class JSHMgWebViewContainerTest extends ContainerTestSupport {

    /**
     * The order matters: assertArrayEquals compares it against the permissions the container
     * requests, in that order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and request
     * count.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.clearFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port; server.url(...) later builds request URLs
        // with it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        installConfig();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void opensThePageWithTheContainerSettings() {
        // The flag is set to true before open(); afterwards it reads false and the cache was
        // cleared, so opening consumes it once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("clearMgopData", true).apply();
        open();

        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; jsh/android/1.0"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(100, webView.getSettings().getTextZoom());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof JshWebViewClient);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        // The default passed here is true, so false can only come from a value actually written
        // back.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("clearMgopData", true));
        assertSame(config, JSHMgWebViewController.getWebViewConfig());
    }

    @Test
    public void storageActionsKeepValuesAcrossRestarts() throws Exception {
        open();
        assertEquals(0, call("jPutStringValue", "1", data("storageName", "token", "storageValue", "abc")).getJSONObject("responseData").getIntValue("code"));
        call("jPutStringValue", "2", data("storageName", "other", "storageValue", "x"));
        // The whole lifecycle runs to destroy before reopening, so the value read next must come
        // from persistent storage, not from the old instance.
        controller.pause().stop().destroy();

        open();
        JSONObject got = JSON.parseObject(call("jGetStringValue", "3", data("storageName", "token")).getJSONObject("responseData").getString("data"));
        assertEquals("abc", got.getString("storageValue"));
        // Removing one key leaves the other in place; jClearStorage then removes the rest.
        call("jRemoveStringValue", "4", data("storageName", "token"));
        assertNull(storageValue("token"));
        assertEquals("x", storageValue("other"));
        call("jClearStorage", "5", null);
        assertNull(storageValue("other"));
    }

    private String storageValue(String name) throws Exception {
        // Yields null when the key is absent, which the remove and clear checks rely on.
        return JSON.parseObject(call("jGetStringValue", "g", data("storageName", name)).getJSONObject("responseData").getString("data")).getString("storageValue");
    }

    @Test
    public void appInfoStatusBarHeightAndStyle() throws Exception {
        open();
        JSONObject info = JSON.parseObject(call("jGetAppInfo", "1", null).getJSONObject("responseData").getString("data"));
        assertEquals("1.0.17", info.getString("appVersion"));
        assertEquals(10017, info.getIntValue("appVersionCode"));
        assertEquals("com.galdarix.ylh.marketing.college", info.getString("packageName"));
        assertEquals("营销课堂", info.getString("appName"));
        assertEquals("android", info.getString("platform"));

        JSONObject height = JSON.parseObject(call("jGetStatusBarHeight", "2", null).getJSONObject("responseData").getString("data"));
        // Only a positive height is checked, not a fixed number.
        assertTrue(height.getIntValue("statusBarHeight") > 0);

        View decor = activity.getWindow().getDecorView();
        // Opening leaves the light status bar flag set; lightStyle false clears it.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals(0, call("jSetStatusBarStyle", "3", data("lightStyle", false)).getJSONObject("responseData").getIntValue("code"));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void locationUserAndLoginAnswerFromTheConfig() throws Exception {
        open();
        JSONObject location = call("jGetLocationInfo", "1", null).getJSONObject("responseData");
        assertEquals(0, location.getIntValue("code"));
        // Location answers code 0 with an empty JSON object even when nothing is configured.
        assertEquals("{}", location.getString("data"));

        JSONObject user = call("jGetUserInfo", "2", null).getJSONObject("responseData");
        assertEquals(1, user.getIntValue("code"));
        assertEquals("未找到用户信息", user.getString("msg"));
        JSONObject login = call("jGetLoginStatus", "3", null).getJSONObject("responseData");
        assertEquals(1, login.getIntValue("code"));
        assertEquals("未找到登陆信息", login.getString("msg"));

        // Setting user info on the config after open() changes the next answer, so the action
        // reads the config on each call.
        config.setUserInfo("{\"name\":\"张三\"}");
        JSONObject known = call("jGetUserInfo", "4", null).getJSONObject("responseData");
        assertEquals(0, known.getIntValue("code"));
        assertEquals("{\"name\":\"张三\"}", known.getString("data"));
    }

    @Test
    public void gotoNativePageStartsTheClassWithItsExtras() throws Exception {
        open();
        // Each entry of extraParams arrives as a string extra of the same name on the started
        // intent.
        JSONObject res = call("jGotoNativePage", "1", data("androidClassName", OtherH5Activity.class.getName(),
                "extraParams", data("url", "https://learn-portal.example/a")));
        assertEquals(0, res.getJSONObject("responseData").getIntValue("code"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherH5Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://learn-portal.example/a", started.getStringExtra("url"));
    }

    @Test
    public void gotoNativePageWithResultHandsTheReturnedDataToThePage() throws Exception {
        open();
        // With needNativeResult the call returns null because no answer is given yet; the activity
        // is started for a result under PAGE_BACK.
        assertNull(call("jGotoNativePage", "7", data("androidClassName", OtherH5Activity.class.getName(), "needNativeResult", true)));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(JSHMgWebViewController.PAGE_BACK, started.requestCode);

        // The returned intent carries JSON under "_data"; once the result is received, its parsed
        // contents become the data of the delayed answer for id "7".
        Intent back = new Intent().putExtra("_data", "{\"backData\":\"backMessage\"}");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, back);
        JSONObject res = answer();
        assertEquals("7", res.getString("responseId"));
        assertEquals(0, res.getJSONObject("responseData").getIntValue("code"));
        assertEquals("backMessage", JSON.parseObject(res.getJSONObject("responseData").getString("data")).getString("backData"));
    }

    @Test
    public void otherH5OpensWithThePageTitleAndCloseFinishes() throws Exception {
        open();
        call("jGotoOtherH5", "1", data("url", "https://learn-portal.example/intro"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The second activity is built from the captured intent, so it sees exactly the URL the
        // bridge passed on.
        OtherH5Activity other = Robolectric.buildActivity(OtherH5Activity.class, started).setup().get();
        WebView otherWeb = other.findViewById(R.id.wv_other);
        assertEquals("https://learn-portal.example/intro", shadowOf(otherWeb).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(otherWeb).getWebChromeClient();
        chrome.onReceivedTitle(otherWeb, "课程介绍");
        // A title equal to the page URL is ignored, so the earlier title stays shown.
        chrome.onReceivedTitle(otherWeb, "https://learn-portal.example/intro");
        assertEquals("课程介绍", ((TextView) other.findViewById(R.id.tv_other_wv_title)).getText().toString());
        // about:blank is taken over by the client and finishes that activity.
        assertTrue(shadowOf(otherWeb).getWebViewClient().shouldOverrideUrlLoading(otherWeb, "about:blank"));
        assertTrue(other.isFinishing());

        assertEquals(0, call("jCloseH5Container", "2", null).getJSONObject("responseData").getIntValue("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareActionsHandTheirArgumentsToTheShareImplementation() throws Exception {
        open();
        // The shared list records one string per share call: the kind, then scene and the other
        // fields in argument order.
        call("jShareText", "1", data("scene", true, "text", "你好"));
        call("jShareImage", "2", data("scene", false, "imageUrl", "https://college.example/a.png"));
        call("jShareWebPage", "3", data("scene", true, "webPageUrl", "https://college.example/p", "title", "T",
                "description", "D", "imageUrl", "https://college.example/i.png"));
        JSONObject res = call("jShareMiniProgram", "4", data("scene", false, "webPageUrl", "https://college.example/p",
                "programType", 2, "userName", "gh_1", "path", "/pages/a", "withShareTicket", true, "title", "T",
                "description", "D", "imageUrl", "https://college.example/i.png"));
        assertEquals(0, res.getJSONObject("responseData").getIntValue("code"));
        assertEquals(4, shared.size());
        assertEquals("text true 你好", shared.get(0));
        assertEquals("image false https://college.example/a.png", shared.get(1));
        assertEquals("url true https://college.example/p T D https://college.example/i.png", shared.get(2));
        assertEquals("mini false https://college.example/p 2 gh_1 /pages/a true T D https://college.example/i.png", shared.get(3));

        // Once the share component is removed, share actions answer code 1 with the expected
        // message instead of sharing.
        config.setShareComponent(null);
        JSONObject none = call("jShareText", "5", data("scene", true, "text", "x")).getJSONObject("responseData");
        assertEquals(1, none.getIntValue("code"));
        assertEquals("未初始化微信分享模块", none.getString("msg"));
    }

    @Test
    public void savePictureFromUrlAfterStoragePermission() throws Exception {
        // Arbitrary bytes; the saved file is compared byte for byte, so the download must be
        // written unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        open();
        // null because the action waits for the storage permission request checked next.
        assertNull(call("jSavePictureToAlbum", "1", data("url", server.url("/pics/poster.png").toString())));
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        answerPermissions(true);
        // The download runs in the background, so the test polls until the answer script appears.
        waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        assertEquals(0, answer().getJSONObject("responseData").getIntValue("code"));
        // The saved name comes from the last path segment of the URL, here poster.png.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "poster.png");
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void savePictureFromBase64ContentOrNothingToSave() throws Exception {
        // Permissions are granted up front, so the action answers at once, without a permission
        // round trip.
        shadowOf(app).grantPermissions(STORAGE);
        open();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A real bitmap is needed because the content is treated as an image; the saved file ends
        // in .jpg even though the input was PNG.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String content = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        assertEquals(0, call("jSavePictureToAlbum", "1", data("content", content)).getJSONObject("responseData").getIntValue("code"));
        String[] files = downloads.list();
        assertEquals(1, files.length);
        assertTrue(files[0].endsWith(".jpg"));

        // Neither url nor content: code 1 with the expected failure message.
        JSONObject nothing = call("jSavePictureToAlbum", "2", data()).getJSONObject("responseData");
        assertEquals(1, nothing.getIntValue("code"));
        assertEquals("保存失败", nothing.getString("msg"));
    }

    @Test
    public void savePictureDeniedShowsTheStorageToastAndNoAnswer() throws Exception {
        open();
        assertNull(call("jSavePictureToAlbum", "1", data("url", server.url("/p.png").toString())));
        answerPermissions(false);
        assertEquals(app.getString(R.string.miss_storage_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        // Zero requests shows nothing was fetched before the permission was denied.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void uploadVideoReachesTheConfiguredUploadImplementation() throws Exception {
        List<String> calls = new ArrayList<>();
        // Records the callback id, the type as passed, whether the context is the activity and
        // whether a callback was given.
        UploadVideoInterface upload = (context, message, callback, from) ->
                calls.add(message.getCallbackId() + " " + from + " " + (context == activity) + " " + (callback != null));
        config.setUploadVideoComponent(upload);
        open();
        // type 0 reaches the component only after the permission request is answered.
        send("jUploadVideo", "9", data("type", 0));
        answerPermissions(true);
        assertEquals("9 0 true true", calls.get(0));

        // Without an upload component the action answers code 1 with the expected message.
        config.setUploadVideoComponent(null);
        JSONObject none = call("jUploadVideo", "10", data("type", 1)).getJSONObject("responseData");
        assertEquals(1, none.getIntValue("code"));
        assertEquals("未初始化上传视频模块", none.getString("msg"));
    }

    @Test
    public void pageDownloadAsksForStorageThenSavesTheFile() throws Exception {
        server.enqueue(new MockResponse().setBody("lesson notes"));
        open();
        String url = server.url("/files/notes.pdf").toString();
        // The first attempt has no content disposition and asks for storage under request code
        // 1001.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "ua", null, "application/pdf", 12);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermissions(false);
        // Denial shows the storage toast and sends no request to the server.
        assertEquals("请允许访问存储目录以下载文件。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        // This attempt names the file through the content disposition, so it is saved as
        // notes.pdf.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=\"notes.pdf\"", "application/pdf", 12);
        answerPermissions(true);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.pdf");
        // The file is only complete once the completion toast has appeared.
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("lesson notes", new String(Files.readAllBytes(saved.toPath()), "utf-8"));
    }

    @Test
    public void fileInputOffersCameraOrAlbumAndReturnsTheChosenUri() throws Exception {
        // Camera and both storage permissions are granted, so the chooser shows its sheet without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, STORAGE[0], STORAGE[1]);
        open();
        List<Uri[]> chosen = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onShowFileChooser(webView, chosen::add, params("image/*"));
        shadowOf(getMainLooper()).idle();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof JSHMgActionSheet && sheet.isShowing());
        RecyclerView actions = sheet.findViewById(R.id.rv_actions);
        // The holder is created and bound by hand; position 1 is the album entry, checked by its
        // label.
        RecyclerView.ViewHolder album = actions.getAdapter().createViewHolder(actions, 0);
        actions.getAdapter().bindViewHolder(album, 1);
        assertEquals("相册", ((TextView) album.itemView.findViewById(R.id.tv_action_item)).getText().toString());
        // Clicking an entry dismisses the sheet.
        album.itemView.performClick();
        assertFalse(sheet.isShowing());

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The album picker uses GET_CONTENT with the accept type from the file input.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/12");
        // The picked Uri goes back to the page as a one-element array.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{picked}, chosen.get(0));

        chrome.onShowFileChooser(webView, chosen::add, params("image/*"));
        shadowOf(getMainLooper()).idle();
        // Cancelling the sheet still calls the callback, with null, so the file input is not left
        // waiting.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
    }

    @Test
    public void fileInputCameraPhotoIsCompressedAndHandedBackOnTheMainThread() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, STORAGE[0], STORAGE[1]);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves in the
        // package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        open();
        List<Uri[]> chosen = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onShowFileChooser(webView, uris -> {
            chosen.add(uris);
            onMain.add(Looper.myLooper() == getMainLooper());
        }, params("image/*"));
        shadowOf(getMainLooper()).idle();
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.rv_actions);
        RecyclerView.ViewHolder takePhoto = actions.getAdapter().createViewHolder(actions, 0);
        // Position 0 is the take-photo entry.
        actions.getAdapter().bindViewHolder(takePhoto, 0);
        takePhoto.itemView.performClick();

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri is served by a content provider under the app's own authority.
        assertEquals("com.galdarix.ylh.marketing.college.provider", output.getAuthority());
        // the camera app writes the photo into the given file
        File[] photos = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // The container has already created exactly one target file in the app's Pictures
        // directory before the camera returns.
        assertEquals(1, photos.length);
        // Writes a real JPEG into that file, as a camera app would.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photos[0])) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data; the photo is found through the file passed as EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // Compression runs in the background, so the test waits for the callback.
        waitFor(() -> !chosen.isEmpty());
        Uri photo = chosen.get(0)[0];
        assertEquals("file", photo.getScheme());
        // The page gets a file Uri of a non-empty compressed copy under the image cache, delivered
        // on the main looper.
        assertTrue(photo.getPath().contains("/jshOp/imgCache/"));
        assertTrue(new File(photo.getPath()).length() > 0);
        assertTrue(onMain.get(0));
    }

    @Test
    public void fileInputDeniedCameraAnswersNothingChosen() throws Exception {
        open();
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen::add, params("image/*"));
        // Nothing was granted beforehand, so the chooser asks first; denial shows the camera toast
        // and calls back with null.
        answerPermissions(false);
        assertEquals(app.getString(R.string.miss_camera_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    /**
     * Only the accept types matter to the container here; the other members return fixed minimal
     * values.
     */
    private static WebChromeClient.FileChooserParams params(String accept) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{accept}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fullScreenVideoShowsInTheRootAndReturns() {
        open();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The custom view is placed in the root layout and the WebView hidden; orientation is
        // unlocked while it shows.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.findViewById(R.id.fl_root), video.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Hiding removes the view, calls the hide callback, shows the WebView again and locks
        // portrait.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void longPressOnAnImageSavesItAfterConfirming() throws Exception {
        // Arbitrary bytes, compared byte for byte after saving.
        byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 9, 9, 9};
        server.enqueue(new MockResponse().setBody(new Buffer().write(jpg)));
        open();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String url = server.url("/img/cover.jpg").toString();

        // The hit test reports an image at the server URL, which the long press listener reads.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // The long press is consumed and opens a confirm dialog instead of the WebView's own menu.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof JSHMgConfirmDialog);
        assertEquals("保存图片到相册？", ((TextView) confirm.findViewById(R.id.tv_confirm_message)).getText().toString());
        // Confirming dismisses the dialog and shows the start toast; the download then finishes in
        // the background.
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("开始保存图片...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(jpg, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void longPressOnADataImageDecodesItIntoPictures() {
        open();
        // A base64 data URL is decoded directly, with no network request.
        String payload = Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.NO_WRAP);
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/png;base64," + payload));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // No waitFor is needed: the success toast is already showing right after the confirm
        // click.
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // The file lands under the external Pictures directory with an extension taken from the
        // data URL's type.
        File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
    }

    @Test
    public void longPressOnAPlainTextDataImageReportsTheFailure() {
        open();
        // A data URL that is not base64 cannot be decoded, so the failure toast is shown.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/svg+xml;utf8,<svg xmlns=\"http://www.w3.org/2000/svg\"/>"));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("图片保存失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        open();
        // While the WebView can go back, back steps through its history and the activity stays
        // open.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, back finishes the activity.
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
