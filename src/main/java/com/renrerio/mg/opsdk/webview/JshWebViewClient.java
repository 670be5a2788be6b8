/*
 * WebViewClient adapter that forwards URL overriding, page start and finish, and load errors to a
 * WebViewClientInterface. The implementer, not this class, decides which URLs are intercepted.
 */
package com.renrerio.mg.opsdk.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面加载事件和url拦截交给 WebViewClientInterface（jsbridge:// 消息由它处理）
 */
public class JshWebViewClient extends WebViewClient {

    /**
     * Set by the package-private constructor; every override calls it, so it must not be null.
     */
    private WebViewClientInterface webViewClient;

    JshWebViewClient(WebViewClientInterface webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return webViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based overload, used from API 24 on, is reduced to its URL string so that
        // both overloads share one handler.
        return webViewClient.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webViewClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webViewClient.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The integer error code is passed on as a string, and the line argument is fixed at 0.
        webViewClient.onReceivedError(view, String.valueOf(errorCode), 0, description);
    }
}
