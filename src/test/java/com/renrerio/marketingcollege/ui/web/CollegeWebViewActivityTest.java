/*
 * Drives CollegeWebViewActivity under Robolectric the way its H5 page would. Each test opens the
 * activity with an intent carrying a url extra. It then calls the JSToNative object registered as
 * collegeNative, or the WebViewClient and WebChromeClient the WebView holds, and checks the loaded
 * URLs, started intents, toasts, dialogs, saved files and broadcasts that follow. The fields
 * controller, page and webView are reassigned by every call to open, so after a second open only
 * the newest page is reachable through them. Work the page posts to the main looper is flushed
 * with idle or StandIn.idleUntil before results are read.
 */
package com.renrerio.marketingcollege.ui.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.standin.ClassApi;
import com.example.standin.CollegePageApi;
import com.example.standin.StandIn;
import com.galdarix.ylh.marketing.college.ui.OtherH5Activity;
import com.galdarix.ylh.marketing.college.ui.login.LoginActivity;
import com.galdarix.ylh.marketing.college.utils.Configurations;
import com.pelvador.classsdk.VHClass;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.VhClassTest;
import com.renrerio.marketingcollege.ui.VhLiveClassActivity;
import com.renrerio.marketingcollege.widget.ConfirmDialog;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The college page (CollegeWebViewActivity) as the login opens it, driven as the page drives it:
 * through the collegeNative object it registers and its WebView clients.
 */
@RunWith(RobolectricTestRunner.class)
public class CollegeWebViewActivityTest {

    /**
     * The base the page puts in front of a relative url extra; the first test asserts the loaded
     * URL equals ROOT followed by the extra.
     */
    static final String ROOT = "https://learn-portal.example/h5";
    /**
     * Decoded by the long-press test and compared byte for byte with the file the page writes from
     * a data: URL.
     */
    static final String PNG_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Set by each open; the full-screen test pushes configuration changes through it, and the
     * upload test uses it to tear the first page down.
     */
    ActivityController<CollegeWebViewActivity> controller;
    CollegeWebViewActivity page;
    WebView webView;

    @After
    public void tearDown() throws Exception {
        // Leaves any class a test joined before the process state is reset, so a join does not
        // carry into the next test.
        VHClass.getInstance().leaveClass();
        VhClassTest.newProcess();
    }

    CollegeWebViewActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so by the time this returns
        // the page has loaded its URL and registered its bridge.
        controller = Robolectric.buildActivity(CollegeWebViewActivity.class, intent).setup();
        page = controller.get();
        webView = page.findViewById(R.id.webView);
        return page;
    }

    CollegeWebViewActivity open(String url) {
        // Builds the intent with only a url extra, as the login does; the value may be relative to
        // ROOT or a full address.
        return open(new Intent(RuntimeEnvironment.getApplication(), CollegeWebViewActivity.class).putExtra("url", url));
    }

    JSToNative bridge() {
        // Returns the object the activity registered under the name collegeNative; the cast fails
        // if something of another type was registered under that name.
        return (JSToNative) shadowOf(webView).getJavascriptInterface("collegeNative");
    }

    static void idle() {
        // Runs every task now queued on the main looper; bridge calls are followed by this because
        // their effects are only checked afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of the class, skipping others; null when none. */
    static Intent nextStarted(String className) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents for other classes
        // ahead of the match are dropped for good and a repeated search finds only a later start.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    static String customToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The page shows a toast built on its own layout, so the text is read from
        // tv_custom_toast; with no toast shown yet this throws a NullPointerException.
        return ((TextView) toast.getView().findViewById(R.id.tv_custom_toast)).getText().toString();
    }

    @Test
    public void aNewUserLogsInLandsOnTheCollegeHomeAndLogsOutFromThePage() {
        Context context = RuntimeEnvironment.getApplication();
        // Ends maintenance so the login can go through, and adds the account and password the form
        // below types in.
        StandIn.appShell().endMaintenance();
        StandIn.appShell().addUser("zxy001", "123456", "13800000001", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.galdarix.ylh.marketing.college.R.id.et_account)).setText("zxy001");
        ((EditText) login.findViewById(com.galdarix.ylh.marketing.college.R.id.et_password)).setText("123456");
        login.findViewById(com.galdarix.ylh.marketing.college.R.id.btn_login).performClick();
        // Waits until the login activity finishes, then takes the CollegeWebViewActivity intent it
        // started, which carries a relative home url.
        StandIn.idleUntil("the login", login::isFinishing);
        Intent home = nextStarted(CollegeWebViewActivity.class.getName());

        open(home);
        // The relative extra, such as /#/public/homeTwo?..., is loaded as ROOT followed by it.
        assertEquals(ROOT + home.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(ROOT + "/#/public/homeTwo?"));
        WebSettings settings = webView.getSettings();
        // The WebView's default user agent is kept and a college suffix appended, hence the
        // endsWith check.
        assertTrue(settings.getUserAgentString().endsWith("; college/android/1.0"));
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        // No clearCollegeData preference is set in this test, so the page leaves the cache alone.
        assertFalse(shadowOf(webView).wasClearCacheCalled());

        // The flag is set true first so the check below shows changeGuideStatus turned it off.
        Configurations.setShowGuideView(context, true);
        bridge().changeGuideStatus();
        idle();
        assertFalse(Configurations.isShowGuideView(context));

        // loginOut finishes the page, clears the stored login status and starts LoginActivity; all
        // three are checked once the looper has run.
        bridge().loginOut();
        idle();
        assertTrue(page.isFinishing());
        assertFalse(Configurations.getMarketCollegeLoginStatus(context));
        assertNotNull(nextStarted(LoginActivity.class.getName()));
    }

    @Test
    public void clearCollegeDataClearsTheCacheOnceAndAnAbsoluteUrlLoadsAsGiven() {
        // apply writes to disk later, but the in-memory value is visible at once, so the activity
        // reads true when it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("clearCollegeData", true).apply();
        // A full address is loaded unchanged, with no ROOT in front.
        open("https://learn-portal.example/h5/#/public/home?expid=7");
        assertEquals("https://learn-portal.example/h5/#/public/home?expid=7", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        // The default true would make this fail if the key were missing, so it proves the page
        // stored false rather than removing the key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("clearCollegeData", true));

        // A second page gets a fresh WebView shadow; with the flag now false, clearCache is not
        // called on it.
        open("/#/public/home-nodata?studyTerminalCode=3");
        assertFalse("cleared once", shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void dealRouteJoinsTheClassBeforeOpeningTheLiveClassAndShowsAFailedJoin() throws Exception {
        // VhClass sets the SDK up from the app's settings on its first join (other tests may have pointed it elsewhere)
        VhClassTest.newProcess();
        // An id from 70000 to 79998, since Math.random() times 9999 truncates to 0 to 9998, so
        // each run joins a class no earlier run added.
        String eduId = String.valueOf(70000 + (int) (Math.random() * 9999));
        StandIn.server().area(ClassApi.class).addClass(eduId, "门店营销直播", 1, 0, false).password = "6688";
        open("/#/public/homeTwo?studyTerminalCode=3");

        // The route names the live class activity and carries the wrong invitation code 0000, so
        // the join is refused and nothing starts.
        String route = "{\"routePath\":\"" + VhLiveClassActivity.class.getName() + "\",\"param\":{\"eduId\":\"" + eduId
                + "\",\"invitationCode\":\"0000\",\"baseId\":\"base-1\"}}";
        bridge().dealRoute(route);
        StandIn.idleUntil("the refused join", () -> ShadowToast.getLatestToast() != null);
        assertEquals("口令错误", customToastText());
        assertNull(shadowOf(page).getNextStartedActivity());

        // The same route with the class's code joins, then starts the live class activity with the
        // param object passed as the nativeRouteParam JSON extra.
        bridge().dealRoute(route.replace("0000", "6688"));
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume what
        // getNextStartedActivity reads below.
        StandIn.idleUntil("the join", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(VhLiveClassActivity.class.getName(), started.getComponent().getClassName());
        JSONObject params = new JSONObject(started.getStringExtra("nativeRouteParam"));
        assertEquals(eduId, params.getString("eduId"));
        assertEquals("base-1", params.getString("baseId"));
        assertNotNull(VHClass.getInstance().getJoinId());
    }

    @Test
    public void dealRouteOpensOtherPagesByClassNameIgnoresUnknownOnesAndGotoMgOpOpensTheContainer() throws Exception {
        open("/#/public/homeTwo?studyTerminalCode=3");
        // A route to a known activity class starts it, with param serialized into the
        // nativeRouteParam extra.
        bridge().dealRoute("{\"routePath\":\"" + OtherH5Activity.class.getName() + "\",\"param\":{\"url\":\"https://learn-portal.example/h5/#/x\"}}");
        idle();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherH5Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://learn-portal.example/h5/#/x", new JSONObject(started.getStringExtra("nativeRouteParam")).getString("url"));

        // A class name that does not exist starts nothing and does not close the page.
        bridge().dealRoute("{\"routePath\":\"com.renrerio.marketingcollege.ui.NoSuchActivity\",\"param\":{}}");
        idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // gotoMgOp starts the container activity with the address in its _url extra.
        bridge().gotoMgOp("https://college.example/mgop/index.html#/activity");
        idle();
        started = shadowOf(page).getNextStartedActivity();
        assertEquals(JSHMgWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://college.example/mgop/index.html#/activity", started.getStringExtra("_url"));
    }

    /** A long press as the WebView hands it to its listener (its own performLongClick needs Chromium). */
    boolean longPress() {
        // The listener's return value says whether the page took the press: true for an image,
        // false otherwise, as the last part of the long-press test shows.
        return shadowOf(webView).getOnLongClickListener().onLongClick(webView);
    }

    /** Long-presses an image of the page and confirms the dialog. */
    void longPressImageAndConfirm(String src) {
        // The hit test result is set by hand; only IMAGE_TYPE with the src as its extra leads to
        // the save dialog.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
        assertTrue(longPress());
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存图片到相册？", ((TextView) dialog.findViewById(R.id.tv_confirm_message)).getText().toString());
        assertEquals("保存", ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());
        // Confirming both starts the save and dismisses the dialog.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    static File newest(File dir) {
        // Keeps the file with the latest modification time; because of >= a tie goes to the later
        // file in listing order, and an empty or missing directory gives null.
        File newest = null;
        File[] files = dir.listFiles();
        // listFiles returns null when the directory does not exist, so an empty array is looped
        // over instead.
        for (File f : files == null ? new File[0] : files) {
            if (newest == null || f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        return newest;
    }

    @Test
    public void longPressSavesADataImageOrDownloadsAnImageUrlToPictures() throws Exception {
        open("/#/public/homeTwo?studyTerminalCode=3");
        byte[] png = Base64.decode(PNG_BASE64, Base64.DEFAULT);

        // A data URL is decoded and written straight into Pictures under external storage, with no
        // download.
        longPressImageAndConfirm("data:image/png;base64," + PNG_BASE64);
        File saved = newest(new File(Environment.getExternalStorageDirectory(), "Pictures"));
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // The last broadcast is a media scanner request for the saved file, which makes the
        // picture visible to gallery apps.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        byte[] banner = new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // publish serves the bytes at that path and returns the full URL the long press uses.
        String url = StandIn.server().area(CollegePageApi.class).publish("/h5/static/img/banner.png", banner, "image/png");
        // Clearing toasts keeps the success toast of the data URL save from satisfying the checks
        // below.
        ShadowToast.reset();
        longPressImageAndConfirm(url);
        assertEquals("开始保存图片..", ShadowToast.getTextOfLatestToast());
        // An http image downloads in the background: the start toast shows at once, the success
        // toast only once the file is written.
        StandIn.idleUntil("the saved picture", () -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File downloaded = newest(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // The name is also the failure message; the saved file's name ends with the URL's last
        // path segment.
        assertTrue(downloaded.getName(), downloaded.getName().endsWith("banner.png"));
        assertArrayEquals(banner, Files.readAllBytes(downloaded.toPath()));

        // a picture the server does not have: nothing saved, no success toast
        ShadowToast.reset();
        ShadowLog.clear();
        longPressImageAndConfirm("https://learn-portal.example/h5/static/img/missing.png");
        // A failed download is only logged under the activity's tag, with an empty first bracket
        // and the URL in the second; the wait ends on the first such entry.
        StandIn.idleUntil("the failed save", () -> !ShadowLog.getLogsForTag("CollegeWebViewActivity").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("CollegeWebViewActivity").get(0).msg.endsWith("[]----[https://learn-portal.example/h5/static/img/missing.png]"));
        assertEquals("开始保存图片..", ShadowToast.getTextOfLatestToast());
        // The newest picture is still the banner, so nothing was written for the missing one.
        assertEquals(downloaded, newest(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));

        // a long press on what is not an image opens no dialog
        ShadowDialog.reset();
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://learn-portal.example/"));
        // A non-image hit returns false, leaving the press to the WebView.
        assertFalse(longPress());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fileInputOpensThePickerAndHandsTheChosenFilesToThePage() {
        open("/#/public/homeTwo?studyTerminalCode=3");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        // Every answer the page gives is appended, so null answers are kept and counted too.
        ValueCallback<Uri[]> callback = answers::add;

        // FileChooserParams is passed as null; the page builds its own picker and returns true,
        // taking charge of answering the callback.
        assertTrue(chrome.onShowFileChooser(webView, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("文件选择", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));

        Uri a = Uri.parse("content://media/external/images/1");
        Uri b = Uri.parse("content://media/external/images/2");
        // Two picks arrive as ClipData items rather than as the intent's data, as a multiple
        // selection does, and reach the page in the same order.
        Intent chosen = new Intent();
        ClipData clip = ClipData.newRawUri(null, a);
        clip.addItem(new ClipData.Item(b));
        chosen.setClipData(clip);
        // receiveResult finds the request code of the started intent, 1000 here, and passes the
        // result to the activity's onActivityResult.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, chosen);
        assertArrayEquals(new Uri[]{a, b}, answers.get(0));

        // the picker closed without a choice: the page gets null and can ask again
        chrome.onShowFileChooser(webView, callback, null);
        // A canceled result with no data is answered with null; the count of two shows the first
        // callback got no second answer.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void fullScreenVideoShowsInTheFrameInLandscapeAndReturns() {
        open("/#/public/homeTwo?studyTerminalCode=3");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        FrameLayout frame = page.findViewById(R.id.frame_contain);
        View video = new View(page);
        // An array so the lambda below can set it; it records whether the page called the custom
        // view callback.
        boolean[] hidden = new boolean[1];

        // Showing the custom view puts the video into frame_contain, hides the WebView and
        // releases the orientation so the device may turn.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(frame, video.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.getRequestedOrientation());
        Configuration landscape = new Configuration(page.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange keeps the same instance only when the activity handles the change
        // itself; otherwise it recreates the activity and the next check fails.
        controller.configurationChange(landscape);
        assertEquals(page, controller.get());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Hiding calls the callback given above, removes the video from the frame, shows the
        // WebView and asks for portrait again.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        // In portrait the fullscreen window flag is cleared.
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void backWalksTheHistoryThenTellsTheTransferPageAndCloses() {
        open("/#/public/homeTwo?studyTerminalCode=3");
        List<String> received = new ArrayList<>();
        // Records the local broadcast the page sends when back is pressed with no history left.
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("action.com.haier.ylh.marketing.college.backToThreePlatform"));

        // While the WebView can go back, back only calls goBack: the page stays and nothing is
        // broadcast.
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        assertTrue(received.isEmpty());

        shadowOf(webView).setCanGoBack(false);
        page.onBackPressed();
        // LocalBroadcastManager delivers through the main looper, so the broadcast arrives only
        // after idle.
        idle();
        assertEquals(1, received.size());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLinkLoadsInThePageAndTheCloseUrlClosesIt() {
        open("/#/public/homeTwo?studyTerminalCode=3");
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link inside the page loads in the same WebView and is reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, ROOT + "/#/public/course?id=1"));
        assertEquals(ROOT + "/#/public/course?id=1", shadowOf(webView).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // A URL with close=1 finishes the page instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://learn-portal.example/user/indexJsp?close=1"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void dealRouteOpensOnlyThePagesRoutesAndAnotherSiteOpensInTheBrowser() {
        open("/#/public/homeTwo?studyTerminalCode=3");
        // LoginActivity is a known class but not one of the page's routes, so dealRoute starts
        // nothing.
        bridge().dealRoute("{\"routePath\":\"" + LoginActivity.class.getName() + "\",\"param\":{}}");
        idle();
        assertNull(shadowOf(page).getNextStartedActivity());

        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        String shown = shadowOf(webView).getLastLoadedUrl();
        // An address on another host goes to the system as ACTION_VIEW while the WebView keeps its
        // current URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.shop-portal.example/exp/7"));
        assertEquals(shown, shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.shop-portal.example/exp/7", browser.getDataString());
    }

    @Test
    public void aCollegePageOpenedAfterTheFirstClosedStillTakesTheUploadedVideoOnce() {
        com.renrerio.mg.opsdk.webview.JSHMgWebViewController.setWebViewConfig(null);
        Intent upload = new Intent("com.renrerio.mgop.UPLOAD_VIDEO");
        open("/#/public/homeTwo?studyTerminalCode=3");
        // The first page runs through pause, stop and destroy before a second opens; after that
        // exactly one receiver for the upload action is registered.
        controller.pause().stop().destroy();
        open("/#/public/homeTwo?studyTerminalCode=3");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(upload).size());
        // a second page over it (the container's transfer): still one receiver, so one upload
        open("/#/public/home?expid=7");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(upload).size());
    }
}
