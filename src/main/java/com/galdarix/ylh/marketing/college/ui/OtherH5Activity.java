/*
 * Shows one web page, passed in the "url" intent extra, in a WebView that exposes a JSToNative
 * bridge named collegeNative with this activity as its callback. Only https URLs whose host equals
 * TRUSTED_HOST load inside the view. A link containing about:blank closes the activity, and any
 * other link is handed to an external app. onCreate must call initView before loading, so the
 * settings, bridge and clients are in place for the first request. Most bridge callbacks are left
 * empty here, and the back key walks the WebView history before closing the activity.
 */
package com.galdarix.ylh.marketing.college.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.githang.statusbar.StatusBarCompat;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;
import com.renrerio.marketingcollege.ui.web.JSToNative;
import com.renrerio.marketingcollege.ui.web.WebViewController;
import com.renrerio.marketingcollege.ui.web.WebToNativeDealCallBack;
import com.renrerio.marketingcollege.ui.web.bean.NativeRouteParam;

public class OtherH5Activity extends AppCompatActivity implements WebToNativeDealCallBack{
    private WebView mWebView;

    /** The host whose pages load here, with the collegeNative bridge: the college site's, where the agreement pages are. */
    private static final String TRUSTED_HOST = Uri.parse(WebViewController.getRootPath()).getHost();

    /**
     * Returns true only for a non-empty URL whose scheme is exactly "https" and whose host equals
     * TRUSTED_HOST. A URL on the same host over "http" returns false, and so does a relative URL,
     * whose scheme is null.
     */
    private static boolean isTrustedUrl(String url) {
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        return uri != null && "https".equals(uri.getScheme()) && TRUSTED_HOST.equals(uri.getHost());
    }

    private void initView() {
        WebSettings webSettings = mWebView.getSettings();
        // Appends a marker to the WebView's own user agent, so pages can tell they are running
        // inside this app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "; jsh/android/1.0");
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //关闭缩放
        webSettings.setSupportZoom(false);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //设置默认语言编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //注入JSSDK
        mWebView.addJavascriptInterface(new JSToNative(this,this), "collegeNative");
        // Renders the WebView on a hardware layer; onCreate also sets the window's
        // hardware-acceleration flag.
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //设置缓存的大小
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        //开启缓存功能
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, so older devices keep their default
            // handling of http resources on https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Wraps the default progress handling in the VdsAgent start and end hooks.
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
        // Also registers the same chrome client with VdsAgent, in addition to the WebView.
        VdsAgent.setWebChromeClient(mWebView, webChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 遇到 about:blank 时关闭页面
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The match uses contains, so any URL that includes the text about:blank closes
                // the page and is not loaded.
                if (!TextUtils.isEmpty(url) && url.contains("about:blank")) {
                    finish();
                    return true;
                }
                if (!isTrustedUrl(url)) {
                    // pages of other hosts open outside, away from the collegeNative bridge
                    try {
                        // If no installed app can open the link, the exception is only logged. The
                        // method still returns true, so the WebView never loads the link either
                        // way.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Links that pass the host check fall through to the default handling, which lets
                // the WebView load them itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    /**
     * These WebToNativeDealCallBack methods are reached through the collegeNative bridge, but they
     * do nothing on this screen.
     */
    @Override
    public void changeGuideStatus() {
    }

    @Override
    public void dealRoute(NativeRouteParam nativeRouteParam) {

    }

    @Override
    public void setTitle(CharSequence title) {
        // Only delegates to the activity's own setTitle; the page title is not shown.
        super.setTitle(title);
    }

    @Override
    public void loginOut() {
    }

    @Override
    public void gotoMgOp(String url) {
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited in the WebView, and closes the activity only
        // when there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //修改状态栏颜色
        StatusBarCompat.setStatusBarColor(getWindow(), Color.WHITE, true);
        setContentView(R.layout.activity_other_webview);
        mWebView = findViewById(R.id.wv_other);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        String url = getIntent().getStringExtra("url");
        initView();
        // A missing URL, or one that fails isTrustedUrl, is simply not loaded, so the screen stays
        // blank rather than opening externally.
        if (isTrustedUrl(url)) {
            mWebView.loadUrl(url);
            VdsAgent.loadUrl(mWebView, url);
        }
    }

}
