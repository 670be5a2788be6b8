/*
 * Single callback contract fed by the web container's WebViewClient and WebChromeClient wrappers.
 * It covers page lifecycle, URL interception, errors and titles. It also has file-chooser hooks
 * for both the API 21+ Uri[] path and the older single-Uri openFileChooser path.
 */
package com.renrerio.mg.opsdk.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * JshWebViewClient 与 JshWebChromeClient 把webview的事件交给实现者处理
 */
public interface WebViewClientInterface {

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    /**
     * Returning true stops the WebView from loading the URL itself.
     */
    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onReceivedError(WebView webView, String errorCode, int errorLine, String detailError);

    void onReceivedTitle(WebView webView, String title);

    /**
     * Returning true commits the implementer to calling filePathCallback later, with null if the
     * user cancels.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);

    void openFileChooser(ValueCallback<Uri> uploadMsg);

    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
}
