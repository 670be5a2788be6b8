package com.renrerio.mg.opsdk.webview.components;

import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;

/**
 * android平台，上传视频接口
 */
public interface UploadVideoInterface {

    /**
     *
     * @param context web容器
     * @param message 视频信息
     * @param callback webview回调
     * @param from 来源类型，取自消息中的type
     */
    void uploadVideo(JSHMgWebViewActivity context, WebViewMessage message, MessageCallbackInterface callback,int from);
}
