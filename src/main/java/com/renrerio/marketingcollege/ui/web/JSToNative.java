/*
 * Bridge object exposed to page JavaScript. Each @JavascriptInterface method is invoked on the
 * WebView's JavaBridge thread, so it posts its work to a main-looper Handler, and the
 * WebToNativeDealCallBack implementation then runs on the UI thread. dealRoute also parses its
 * JSON argument with Gson and drops it when the parse yields null or no route path.
 */
package com.renrerio.marketingcollege.ui.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.renrerio.marketingcollege.ui.web.bean.NativeRouteParam;

/**
 * 注册为 "collegeNative" 的 JS 对象。JS 调用发生在 JavaBridge 线程，这里转到主线程再交给回调。
 */
public class JSToNative {

    private final Context mContext;
    private final WebToNativeDealCallBack mCallBack;
    /**
     * Bound to the main looper so that posted callbacks may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public JSToNative(Context context, WebToNativeDealCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    /**
     * @param routeParam {"routePath":"完整类名","param":{"key":"value"}}
     */
    @JavascriptInterface
    public void dealRoute(String routeParam) {
        // Null or empty input parses to null and is dropped by the check below. Malformed JSON
        // makes Gson throw JsonSyntaxException here, on the bridge thread, before anything is
        // posted.
        NativeRouteParam param = new Gson().fromJson(routeParam, NativeRouteParam.class);
        if (param == null || param.getRoutePath() == null) {
            return;
        }
        mHandler.post(() -> mCallBack.dealRoute(param));
    }

    /**
     * JS 传来的字符串只交给 String 参数（Object 参数收到的是 null）
     */
    @JavascriptInterface
    public void gotoMgOp(String url) {
        mHandler.post(() -> mCallBack.gotoMgOp(url));
    }

    @JavascriptInterface
    public void changeGuideStatus() {
        mHandler.post(mCallBack::changeGuideStatus);
    }

    @JavascriptInterface
    public void loginOut() {
        mHandler.post(mCallBack::loginOut);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        mHandler.post(() -> mCallBack.setTitle(title));
    }
}
