/*
 * Shows the college site in a WebView that exposes a JavaScript bridge named collegeNative, and
 * carries out the native requests that arrive through the WebToNativeDealCallBack methods.
 * onCreate applies the WebView settings and installs the JSHMgWebViewController configuration if
 * none exists yet. It then registers the upload-video receiver unless another instance already
 * holds it; the static mgOpUploadVideoComponent and isUploadVideoReceiverRegistered are shared by
 * every open instance. The two inner clients keep college-host links inside the WebView, move
 * fullscreen video into mFrameLayout and route file-chooser requests through onActivityResult.
 * Long-pressing an image offers to save it, and a loading dialog follows page progress and
 * live-class checks.
 */
package com.renrerio.marketingcollege.ui.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ylh.marketing.college.dialog.OnDialogButtonClickListener;
import com.galdarix.ylh.marketing.college.ui.OtherH5Activity;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.MarketCollageRoute;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.VhClass;
import com.renrerio.marketingcollege.base.LoadingDialog;
import com.renrerio.marketingcollege.ui.VhLiveClassActivity;
import com.renrerio.marketingcollege.ui.web.bean.NativeRouteParam;
import com.renrerio.marketingcollege.utils.JSHMgOpConfigImpl;
import com.renrerio.marketingcollege.utils.MarketToastUtils;
import com.renrerio.marketingcollege.utils.MgOpUploadVideoImpl;
import com.renrerio.marketingcollege.utils.OnDownloadImageListener;
import com.renrerio.marketingcollege.widget.ConfirmDialog;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewController;
import com.renrerio.mg.opsdk.webview.components.LocationComponent;
import com.renrerio.mg.opsdk.webview.components.WechatShareInterface;
import com.renrerio.mg.opsdk.webview.utils.JSHMgSaveImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class CollegeWebViewActivity extends AppCompatActivity implements WebToNativeDealCallBack {
    private static final String TAG = "CollegeWebViewActivity";
    /**
     * 页面可以跳转的原生页面（VhLiveClassActivity 先加入课堂，另行处理）
     */
    private static final List<String> ROUTE_PAGES = Arrays.asList(OtherH5Activity.class.getName());
    /**
     * 学院站点的域名：只有它的页面在带 collegeNative 的 WebView 里打开
     */
    private static final String COLLEGE_HOST = Uri.parse(WebViewController.getRootPath()).getHost();

    /**
     * Receives the fullscreen video view from onShowCustomView while the WebView is hidden, and
     * loses it again in onHideCustomView.
     */
    private FrameLayout mFrameLayout;
    /**
     * Same object as this; used inside anonymous listeners, where this would refer to the listener
     * instead of the activity.
     */
    private CollegeWebViewActivity self;
    private WebView webView;
    /**
     * Built lazily by showLoading and set back to null by cancelLoading, so each show that follows
     * a cancel builds a new dialog.
     */
    protected LoadingDialog mLoadingDialog;
    // 与静态的容器配置一起只建一次，之后打开的页面也用它
    private static MgOpUploadVideoImpl mgOpUploadVideoComponent;
    /**
     * Non-null only in the instance that registered the receiver; onDestroy uses it to decide
     * whether to unregister and clear the static flag.
     */
    private UploadVideoReceiver uploadVideoReceiver;
    // 当前配置的上传视频广播是否已由某个页面注册
    private static boolean isUploadVideoReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.marketing_college_activity_college_webview);
        StatusBarCompat.setStatusBarColor(this.getWindow(), Color.parseColor("#FFFFFF"), true);
        self = this;
        webView = findViewById(R.id.webView);
        //按标记清除页面缓存
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
        // The flag is reset before clearing, so only the next page created clears cache, history
        // and form data; later pages skip this until the flag is true again.
        boolean clearCache = preferences.getBoolean("clearCollegeData", false);
        if (clearCache) {
            //改变标量，清除缓存
            preferences.edit().putBoolean("clearCollegeData", false).apply();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }

        mFrameLayout = findViewById(R.id.frame_contain);
        String url = getIntent().getStringExtra("url");
        // A relative path is prefixed with the site root, so "/#/public/home" becomes the root
        // followed by "/#/public/home"; anything starting with http, https included, is used as
        // is, and an empty or missing url is left unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = WebViewController.getRootPath() + url;
        }
        //初始化能力

        if (JSHMgWebViewController.getWebViewConfig() == null) {
            // Runs only while JSHMgWebViewController has no configuration; once one is set, later
            // instances reuse it together with the static upload component created here.
            JSHMgOpConfigImpl config = new JSHMgOpConfigImpl();
            LocationComponent.LocationInfo locationInfo = new LocationComponent.LocationInfo();
            config.setLocationInfo(locationInfo);
            WechatShareInterface wechatShareInterface = new WechatShareInterface() {
                @Override
                public void shareText(boolean scene, String text) {

                }

                @Override
                public void shareImage(boolean scene, String imageUrl) {

                }

                @Override
                public void shareUrl(boolean scene, String webPageUrl, String title, String description, String imageUrl) {

                }

                @Override
                public void shareMiniProgram(boolean scene, String webPageUrl, int programType, String userName, String path, boolean withShareTicket, String title, String description, String imageUrl) {

                }
            };
            config.setShareComponent(wechatShareInterface);
            // 设置上传视频组件
            mgOpUploadVideoComponent = new MgOpUploadVideoImpl();
            config.setUploadVideoComponent(mgOpUploadVideoComponent);
            // A newly created component has no receiver forwarding to it yet, so the flag is reset
            // to let the registration below run.
            isUploadVideoReceiverRegistered = false;


            config.setUserInfo("");
            config.setLoginStatus("");
            JSHMgWebViewController.setWebViewConfig(config);
        }
        //注册广播：注册它的页面关闭后，由之后打开的页面再注册，同一时间只有一个
        if (!isUploadVideoReceiverRegistered && mgOpUploadVideoComponent != null) {
            // The flag keeps other pages from registering while one holds the receiver; when the
            // holder is destroyed it clears the flag, and the next page created registers again,
            // while pages already open do not.
            uploadVideoReceiver = new UploadVideoReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.renrerio.mgop.UPLOAD_VIDEO");
            registerReceiver(uploadVideoReceiver, intentFilter);
            isUploadVideoReceiverRegistered = true;
        }
        // Appends "; college/android/1.0" to the platform user agent, so every request from this
        // WebView carries that marker.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "; college/android/1.0");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        //解决网页大小不适配屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The app cache is capped at 8 MB (8 * 1024 * 1024 = 8,388,608 bytes) and stored in the
        // application's cache directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //增加js交互
        webView.addJavascriptInterface(new JSToNative(this, this), "collegeNative");
        webView.setWebViewClient(new CollageWebViewClient());
        WebChromeClient mWebChromeClient = new CollageWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        VdsAgent.setWebChromeClient(webView, mWebChromeClient);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE sends every load to the network even though the app cache is enabled.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources; the setting
            // exists only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //让视频自动播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // 长按图片保存图片
        webView.setOnLongClickListener(v -> {
            WebView webView = (WebView) v;
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            // Only an image hit is handled; returning false for every other hit type leaves the
            // default long-press behaviour in place.
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                // For an image hit the extra holds the image source, either a data: URI or a URL.
                String extra = hitTestResult.getExtra();
                Dialog dialog = new ConfirmDialog(self, "\u4fdd\u5b58\u56fe\u7247\u5230\u76f8\u518c\uff1f", "\u4fdd\u5b58", new OnDialogButtonClickListener() {

                    @Override
                    public void onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDialogButtonClick(Dialog dialog) {
                        dialog.dismiss();
                        // A source starting with "data" is decoded locally as inline base64; any
                        // other source is downloaded and saved through JSHMgSaveImageUtil.
                        if (extra.startsWith("data")) {
                            saveBase64ToFile(extra);
                        } else {
                            saveImageUrlToFile(extra);
                        }
                    }
                });
                dialog.show();
                VdsAgent.showDialog(dialog);
                return true;
            }
            return false;
        });

        webView.loadUrl(url);
        VdsAgent.loadUrl(webView, url);
    }

    /**
     * 上传视频广播处理
     */
    private class UploadVideoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            String action = intent.getAction();
            // Only the upload action is acted on, and the whole intent is passed to the shared
            // upload component that was put into the controller configuration.
            if ("com.renrerio.mgop.UPLOAD_VIDEO".equals(action)) {
                mgOpUploadVideoComponent.upload(intent);
            }
        }
    }

    /**
     * 返回按钮事件
     */
    @Override
    public void onBackPressed() {
        // History inside the WebView is used up first; only when none is left is the local back
        // broadcast sent and the activity closed by the default handling.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Intent intent = new Intent("action.com.haier.ylh.marketing.college.backToThreePlatform");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the WebView's own resumed or paused state in step with the activity's.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fullscreen follows orientation: landscape adds FLAG_FULLSCREEN and portrait forces it
        // off, while any other orientation changes nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏时去掉全屏显示
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                break;
            case Configuration.ORIENTATION_LANDSCAPE:

                //横屏时全屏显示
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    //=================WebToNativeDealCallBack==========================
    @Override
    public void dealRoute(NativeRouteParam param) {
        Class cls;
        try {
            // Paths ending in VhLiveClassActivity first ask VhClass whether the class can be
            // joined with eduId and invitationCode; the loading dialog covers that check and is
            // dismissed in both callbacks. Every other path opens only if it is listed exactly in
            // ROUTE_PAGES, and anything else is ignored.
            if (param.getRoutePath().endsWith("VhLiveClassActivity")) {
                String eduId = param.getParam().get("eduId");
                String invitationCode = param.getParam().get("invitationCode");
                showLoading();
                VhClass.getInstance().isCanJoinClass(eduId, invitationCode, new VhClass.VhClassJoinCallBack() {
                    @Override
                    public void fail(String msg) {
                        cancelLoading();
                        showMsg(msg);
                    }

                    @Override
                    public void success() {
                        cancelLoading();
                        Intent intent = new Intent(CollegeWebViewActivity.this, VhLiveClassActivity.class);
                        // The route's parameter map travels as a single JSON string under
                        // NATIVE_ROUTE_PARAM, in the same form as in the ROUTE_PAGES branch.
                        intent.putExtra(NativeRouteParam.NATIVE_ROUTE_PARAM, new Gson().toJson(param.getParam()));
                        startActivity(intent);
                    }
                });
            } else if (ROUTE_PAGES.contains(param.getRoutePath())) {
                // The class is looked up by name; a ClassNotFoundException is only printed, so the
                // request then opens nothing.
                cls = Class.forName(param.getRoutePath());
                Intent intent = new Intent(this, cls);
                intent.putExtra(NativeRouteParam.NATIVE_ROUTE_PARAM, new Gson().toJson(param.getParam()));
                startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoMgOp(String url) {
        // Opens the url through the controller whose shared configuration onCreate installs.
        JSHMgWebViewController.load(this, url);
    }

    @Override
    public void changeGuideStatus() {
        MarketCollageRoute.OnRouteCallbackListener onRouteCallbackListener = MarketCollageRoute.getInstance().getOnRouteCallbackListener();
        // The route listener is optional; without one the request is dropped.
        if (onRouteCallbackListener != null) {

            onRouteCallbackListener.changeGuideStatus();
        }
    }

    @Override
    public void loginOut() {
        MarketCollageRoute.OnRouteCallbackListener onRouteCallbackListener = MarketCollageRoute.getInstance().getOnRouteCallbackListener();
        if (onRouteCallbackListener != null) {
            onRouteCallbackListener.onLoginOut();
        }
        // The page finishes whether or not a listener was there to be told.
        finish();
    }
    //=================WebToNativeDealCallBack==========================

    /**
     * 自定义 WebChromeClient，处理全屏视频、加载进度和文件选择。
     */
    public class CollageWebChromeClient extends WebChromeClient {
        /**
         * The view now shown fullscreen, or null when there is none; while it is set, further
         * onShowCustomView requests are refused.
         */
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        /**
         * 视频默认封面，返回 1x1 的空白图
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        /**
         * H5视频退出全屏播放时的回调方法
         */
        @Override
        public void onHideCustomView() {
            // The WebView is made visible before the null check, so a hide request without an
            // earlier show still restores it.
            webView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mCustomView, View.GONE);
            mFrameLayout.removeView(mCustomView);
            // Telling the callback lets the page leave fullscreen; orientation is then locked back
            // to portrait, undoing the UNSPECIFIED set by onShowCustomView.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }

        /**
         * H5视频进入全屏播放时的回调方法
         *
         * @param view   全屏播放的View
         * @param callback 退出全屏的回调
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one custom view at a time: a new request while one is shown is dismissed at
            // once through its own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            mFrameLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            webView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(webView, View.GONE);
            // Unlocks rotation so the video can turn landscape, where onConfigurationChanged adds
            // the fullscreen flag.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        /**
         * 加载进度监听
         *
         * @param newProgress 当前加载进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            VdsAgent.onProgressChangedStart(view, newProgress);
            // Any progress below 100 calls showLoading, which shows nothing new while the dialog
            // is already up; reaching 100 dismisses and drops it, so each new navigation shows it
            // again.
            super.onProgressChanged(view, newProgress);
            //判断如果是100，表示已经加载完成，那么取消对话框
            if (newProgress == 100) {
                cancelLoading();
            } else {
                showLoading();
            }
            VdsAgent.onProgressChangedEnd(view, newProgress);
        }

        // 旧版 WebView 的文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadMessage) {
            // The callback is stored on the activity, where onActivityResult answers it once the
            // chooser returns.
            CollegeWebViewActivity.this.uploadMessage = uploadMessage;
            openImageChooserActivity();
        }

        // 旧版 WebView 的文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
            CollegeWebViewActivity.this.uploadMessage = uploadMessage;
            openImageChooserActivity();
        }

        // android 5.0 以上, 会执行这个方法
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this class delivers the result;
            // onActivityResultAboveL answers the callback, with null on cancel.
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }
    }


    public class CollageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL containing "user/indexJsp?close" closes this page instead of being loaded.
            if (url.contains("user/indexJsp?close")) {
                finish();
                return true;
            } else if (COLLEGE_HOST.equals(Uri.parse(url).getHost())) {
                // A same-host link is loaded explicitly in this WebView, so it keeps the
                // collegeNative bridge.
                view.loadUrl(url);
                VdsAgent.loadUrl(view, url);
            } else {
                // 其他站点交给系统浏览器，不在带原生接口的 WebView 里打开
                try {
                    // Other hosts go to whichever app handles ACTION_VIEW; URLs with no host, such
                    // as custom schemes, also end up here, and with no matching app the exception
                    // is printed and nothing opens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the chooser's request code is handled, and nothing happens when no callback is
        // waiting.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled chooser or a missing intent gives null, which is still delivered, so the
            // page's pending request is answered.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }

    }

    /**
     * Request code shared by openImageChooserActivity and both result handlers.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Single-URI callback from the older openFileChooser overloads; cleared after one answer.
     */
    private ValueCallback<Uri> uploadMessage;// 表单的数据信息
    private ValueCallback<Uri[]> uploadMessageAboveL;// 5.0及以上的


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Several picked files arrive as ClipData and fill one entry each; for example,
                // three picked files give a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data URI, when present, replaces the ClipData array, so the page then receives
                // exactly one file.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Null results, from a cancel or an OK without data, are still delivered, and the callback
        // is cleared after its single use.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "\u6587\u4ef6\u9009\u62e9"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * save base64 picture to file
     *
     * @param base64
     */
    final void saveBase64ToFile(String base64) {
        // Drops the data-URI header up to the first comma; with no comma, indexOf gives -1, the
        // substring starts at 0, and the whole string is decoded.
        base64 = base64.substring(base64.indexOf(",") + 1);
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Files go to a Pictures folder under the external storage root, created if missing, and
        // are named with the current time in milliseconds plus ".png", whatever the decoded format
        // is.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!dir.exists())
            dir.mkdir();
        String name = System.currentTimeMillis() + ".png";
        File file = new File(dir, name);
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            e.printStackTrace();
            return;
        }
        //update picture to photos
        Intent intentscan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Reached only after a successful write; the media scan broadcast makes the new file
        // visible to gallery apps.
        intentscan.setData(Uri.fromFile(file));
        sendBroadcast(intentscan);
        Toast toast = Toast.makeText(this, "\u56fe\u7247\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
    }

    /**
     * 保存图片到本地
     *
     * @param url
     */
    final void saveImageUrlToFile(String url) {
        // Download and storage are left to JSHMgSaveImageUtil, which reports progress through the
        // listener below.
        JSHMgSaveImageUtil downloadImageUtils = new JSHMgSaveImageUtil();
        downloadImageUtils.saveImageToPhotos(this, url, new OnDownloadImageListener() {
            @Override
            public void onSaveStart() {
                MarketToastUtils.showShortToast("\u5f00\u59cb\u4fdd\u5b58\u56fe\u7247..");
            }

            @Override
            public void onSaveComplete() {
                MarketToastUtils.showShortToast("\u56fe\u7247\u4fdd\u5b58\u6210\u529f");
                Toast toast = Toast.makeText(self, "\u56fe\u7247\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }

            @Override
            public void onSaveUrls(List<String> saveUrls, List<String> failedUrls) {
                // Only logs which URLs were saved and which failed; nothing is shown to the user
                // here.
                Log.e(TAG, "onSaveUrls: " +  saveUrls.toString() + "----" + failedUrls.toString());
            }
        });
    }


    @Override
    public void onDestroy() {
        webView.destroy();
        // Only the instance that registered the receiver unregisters it, and clearing the static
        // flag lets the next page created take over the registration.
        if (uploadVideoReceiver != null) {
            unregisterReceiver(uploadVideoReceiver);
            isUploadVideoReceiverRegistered = false;
        }
        super.onDestroy();
    }

    public void showMsg(String msg) {
        View view =
                LayoutInflater.from(this)
                        .inflate(
                                R.layout.marketing_college_custom_toast_view, null);
        ((TextView) view.findViewById(R.id.tv_custom_toast)).setText(msg);
        // The message is shown as a centered short toast using the custom toast layout.
        MarketToastUtils.showShortToastView(Gravity.CENTER, view);
    }


    /***************************************************** 加载loading dialog ****************************************************/
    public void showLoading() {
        // The dialog is built on first use and again after each cancelLoading; nothing is shown
        // once the activity is finishing or destroyed, because a dialog cannot attach to a dead
        // window.
        if (mLoadingDialog != null) {
            if (isFinishing() || isDestroyed()){
                return;
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
                VdsAgent.showDialog(mLoadingDialog);
            }
        } else {
            mLoadingDialog =
                    new LoadingDialog.Builder(this)
                            .setMessage("\u6b63\u5728\u52a0\u8f7d...")
                            .setCancelable(false)
                            .setCancelOutside(false)
                            .create();
            if (isFinishing() || isDestroyed()) {
                return;
            }
            mLoadingDialog.show();
            VdsAgent.showDialog(mLoadingDialog);
        }
    }

    public void cancelLoading() {
        // Dismissing also drops the reference, so calling this with no dialog does nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
