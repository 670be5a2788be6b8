/*
 * Shows a full-screen web page during platform maintenance. The page URL is built from the
 * PlatformUpdatingBean.DataBean passed in the "updateData" extra. Every link the page follows
 * loads in the same WebView, and the back key is ignored, so the user stays on this page.
 */
package com.galdarix.ylh.marketing.college.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.githang.statusbar.StatusBarCompat;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;
import com.galdarix.ylh.marketing.college.bean.PlatformUpdatingBean;

public class PlatformUpdatingActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * 设置app状态栏
         */
        StatusBarCompat.setLightStatusBar(getWindow(), true);
        StatusBarCompat.setTranslucent(getWindow(), true);

        setContentView(R.layout.activity_platform_updating);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        //支持js
        webSettings.setJavaScriptEnabled(true);

        //关闭缩放
        webSettings.setSupportZoom(false);

        //允许访问文件
        webSettings.setAllowFileAccess(true);

        //设置默认语言编码
        webSettings.setDefaultTextEncodingName("UTF-8");

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);

        //设置缓存的大小
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        //开启缓存功能
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Pins text zoom at 100%, so the system font-size setting does not scale the page text.
        webSettings.setTextZoom(100);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            // The request-based overload, used from API 24, forwards to the string overload so
            // both API paths behave the same.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every URL in this same WebView, whatever its host, and returns true so the
                // default handling is skipped.
                webView.loadUrl(url);
                VdsAgent.loadUrl(webView, url);
                return true;
            }

        });
        // The starting intent must carry a DataBean under "updateData". Its end time becomes the
        // upt parameter and its app code the code parameter; for example, LoginActivity sets the
        // code to study-h5.
        PlatformUpdatingBean.DataBean data = (PlatformUpdatingBean.DataBean) getIntent().getSerializableExtra("updateData");
        String url = "http://dev.college-test.example/update?upt=" + data.getEndDateTime() + "&code=" + data.getAppCode();
        webView.loadUrl(url);
        VdsAgent.loadUrl(webView, url);
    }

    /**
     * Left empty, so the back key cannot close this page.
     */
    @Override
    public void onBackPressed() {

    }
}
