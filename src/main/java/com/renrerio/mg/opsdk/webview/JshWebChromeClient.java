/*
 * Acts as the chrome client for the H5 web view. It forwards title changes and file-chooser
 * requests to a WebViewClientInterface and handles full-screen video itself. onShowCustomView puts
 * the supplied view into the root frame, hides the web view and unlocks orientation, and
 * onHideCustomView undoes this and locks the screen back to portrait. mCustomView and
 * mCustomViewCallback are the shared state that links the two calls.
 */
package com.renrerio.mg.opsdk.webview;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.mg.opsdk.webview.view.JshH5WebView;

public class JshWebChromeClient extends WebChromeClient {

    private WebViewClientInterface webViewClient;
    private JSHMgWebViewActivity activity;
    private JshH5WebView webView;
    private FrameLayout rootView;
    /**
     * Non-null only while a full-screen view is shown; it is used to turn away a second one.
     */
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    JshWebChromeClient(WebViewClientInterface webViewClient, JSHMgWebViewActivity activity, JshH5WebView webView, FrameLayout rootView) {
        this.webViewClient = webViewClient;
        this.webView = webView;
        this.activity = activity;
        this.rootView = rootView;
    }


    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        this.webViewClient.onReceivedTitle(view, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // When a custom view is already shown, the new one is dismissed at once through its own
        // callback and the current one stays in place.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mCustomView = view;
        rootView.addView(mCustomView);

        mCustomViewCallback = callback;
        webView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(webView, View.GONE);
        // UNSPECIFIED lets the system rotate freely, for example to landscape for a video.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

    @Override
    public void onHideCustomView() {
        // The web view is made visible again even when no custom view was recorded.
        webView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
        if (mCustomView == null) {
            return;
        }

        mCustomView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mCustomView, View.GONE);
        rootView.removeView(mCustomView);
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        // Orientation goes back to portrait, not to whatever was requested before the custom view
        // appeared.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onHideCustomView();
    }



    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.webViewClient.onShowFileChooser(view, filePathCallback, fileChooserParams);
        // Returning true means the WebView waits for filePathCallback to be invoked, and that
        // responsibility rests with webViewClient.
        return true;
    }

    /**
     * Not an override: these two overloads match the method names older WebView versions call for
     * file inputs, and they forward to the same delegate.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        this.webViewClient.openFileChooser(uploadFile, acceptType, capture);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        this.webViewClient.openFileChooser(uploadFile);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        VdsAgent.onProgressChangedStart(view, newProgress);
        super.onProgressChanged(view, newProgress);
        VdsAgent.onProgressChangedEnd(view, newProgress);
    }
}
