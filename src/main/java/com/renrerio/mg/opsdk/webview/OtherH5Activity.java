/*
 * Shows an external page from the "url" extra in a plain WebView with a title bar and a back
 * button. onCreate inflates the layout, configures the WebView through initView, loads the URL and
 * wires the back button to onBackPressed. onBackPressed walks back through the page history before
 * closing the activity. The page title is copied into the title bar unless it begins with "http",
 * and navigating to any URL containing about:blank closes the activity.
 */
package com.renrerio.mg.opsdk.webview;

import android.content.Intent;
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
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.mg.opsdk.R;

/**
 * 增加第三方h5页面。
 */
public class OtherH5Activity extends AppCompatActivity {
    private WebView mWebView;
    private TextView titleTv;

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this.getWindow(), 0xFFFFFFFF, true);
        setContentView(R.layout.activity_jsh_mg_other_webview);
        mWebView = findViewById(R.id.wv_other);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // initView runs before loadUrl so that the user agent and both clients are in place for
        // the first load, and it must also run before any setTitle call because it assigns
        // titleTv.
        initView();
        mWebView.loadUrl(url);
        VdsAgent.loadUrl(mWebView, url);
        // The on-screen back control follows the same history-first rule as the system back key.
        findViewById(R.id.ll_back).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            this.onBackPressed();
        });

    }

    private void initView() {
        WebSettings webSettings = mWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();

        // Appends "; jsh/android/1.0" to the WebView's default user agent, so every request from
        // this WebView carries it.
        userAgent = userAgent + "; jsh/android/1.0";
        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setSupportZoom(false); // 不支持缩放
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setDomStorageEnabled(true);

        // Caps the application cache at 8 MiB (1024 * 1024 * 8 = 8,388,608 bytes), stored in the
        // app's cache directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();

        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Mixed-content mode exists only from API 21 (Lollipop); older versions keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(title)) title = "";
                // A title whose first characters are "http" is skipped, so the bar keeps its
                // previous text; a null or empty title becomes "" and is shown as blank.
                if (title.contains("http") && title.indexOf("http") == 0) {

                } else {
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        };

        mWebView.setWebChromeClient(webChromeClient);
        VdsAgent.setWebChromeClient(mWebView, webChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing about:blank anywhere in the string closes the activity instead
                // of loading.
                if (!TextUtils.isEmpty(url) && url.contains("about:blank")) {
                    finish();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        titleTv = findViewById(R.id.tv_other_wv_title);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleTv.setText(title);
    }
}
