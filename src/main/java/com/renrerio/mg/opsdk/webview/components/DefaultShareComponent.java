/*
 * Relays share requests from the web page to a caller-supplied WechatShareInterface. When no
 * implementation is passed, each method replies status 1 with an error text and stops. Otherwise
 * it reads the fields from the message data, calls the matching interface method, and replies
 * status 0 right away. The success reply only means the request was handed over, because the
 * interface methods return nothing about the share's own outcome.
 */
package com.renrerio.mg.opsdk.webview.components;

import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;

/**
 * 分享内容到微信(分享组件)
 */
public class DefaultShareComponent extends BaseWebComponents{

    public DefaultShareComponent(JSHMgWebViewActivity context, MessageCallbackInterface callback) {
        super(context, callback);
    }

    /**
     * 1、分享图片到微信
     * @param message
     */
    public void shareImage(WebViewMessage message, WechatShareInterface shareInterface){
        if(null==shareInterface){
            callback.callbackWithId(message.getCallbackId(),1,"未初始化微信分享模块",null);
            return;
        }
        String imageUrl = (String)message.getData().get("imageUrl");
        // scene is cast to Boolean and unboxed when passed, so the page must send it as a boolean;
        // a missing value throws here before any reply is sent.
        shareInterface.shareImage((Boolean)message.getData().get("scene"),imageUrl);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }

    /**
     * 2、分享文字到微信
     * @param message
     */
    public void shareText(WebViewMessage message, WechatShareInterface shareInterface){
        if(null==shareInterface){
            callback.callbackWithId(message.getCallbackId(),1,"未初始化微信分享模块",null);
            return;
        }
        String text = (String)message.getData().get("text");
        shareInterface.shareText((Boolean)message.getData().get("scene"),text);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }

    /**
     * 3、分享链接到微信
     * @param message
     */
    public void shareWebPage(WebViewMessage message, WechatShareInterface shareInterface) {
        if(null==shareInterface){
            callback.callbackWithId(message.getCallbackId(),1,"未初始化微信分享模块",null);
            return;
        }
        String webPageUrl = (String)message.getData().get("webPageUrl");
        String title = (String)message.getData().get("title");
        String description = (String)message.getData().get("description");
        String imageUrl = (String)message.getData().get("imageUrl");
        // The four string fields are passed as read, so any key absent from the data arrives in
        // shareUrl as null.
        shareInterface.shareUrl((Boolean)message.getData().get("scene"),webPageUrl,title,description,imageUrl);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }


    /**
     * 4、分享小程序到微信
     * @param message
     */
    public void shareMiniProgram(WebViewMessage message, WechatShareInterface shareInterface) {
        if(null==shareInterface){
            callback.callbackWithId(message.getCallbackId(),1,"未初始化微信分享模块",null);
            return;
        }
        String webPageUrl = (String)message.getData().get("webPageUrl");
        // programType and withShareTicket are unboxed from Integer and Boolean, so the page must
        // send both with those types. The remaining string fields may arrive as null.
        int programType = (Integer) message.getData().get("programType");
        String userName = (String)message.getData().get("userName");
        String path = (String)message.getData().get("path");
        boolean withShareTicket = (Boolean)message.getData().get("withShareTicket");
        String title = (String)message.getData().get("title");
        String description = (String)message.getData().get("description");
        String imageUrl = (String)message.getData().get("imageUrl");
        shareInterface.shareMiniProgram((Boolean)message.getData().get("scene"),webPageUrl,programType,userName,path,withShareTicket,title,description,imageUrl);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }
}
