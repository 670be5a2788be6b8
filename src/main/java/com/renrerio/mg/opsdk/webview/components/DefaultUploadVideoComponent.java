/*
 * Forwards a web upload-video request to a supplied UploadVideoInterface, replying status 1 when
 * none is given.
 */
package com.renrerio.mg.opsdk.webview.components;

import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;

/**
 * web的上传视频组件，实际上传交由UploadVideoInterface完成
 */
public class DefaultUploadVideoComponent extends BaseWebComponents {


    public DefaultUploadVideoComponent(JSHMgWebViewActivity context, MessageCallbackInterface callback) {
        super(context, callback);
    }

    public void uploadVideo(WebViewMessage message, UploadVideoInterface uploadVideoInterface) {
        if(null==uploadVideoInterface){
            callback.callbackWithId(message.getCallbackId(),1,"未初始化上传视频模块",null);
            return;
        }
        int type = (Integer) message.getData().get("type");
        // No reply is sent here. The interface gets the message and the callback, so it can answer
        // with the callback id itself.
        uploadVideoInterface.uploadVideo(context,message,callback,type);
    }
}
