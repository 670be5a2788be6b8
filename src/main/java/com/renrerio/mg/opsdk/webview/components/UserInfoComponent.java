/*
 * Returns the login status and user info strings held by the controller's web view config. When a
 * value is null or empty, it replies status 1 with an error text.
 */
package com.renrerio.mg.opsdk.webview.components;

import android.text.TextUtils;

import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewController;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;

/**
 * 获取用户信息组件
 */
public class UserInfoComponent extends BaseWebComponents{

    public UserInfoComponent(JSHMgWebViewActivity context, MessageCallbackInterface callback) {
        super(context, callback);
    }

    /**
     * 1、获取登陆信息
     * @param message
     */
    public void getLoginStatus(WebViewMessage message){
        String loginStatus = JSHMgWebViewController.getWebViewConfig().getLoginStatus();
        if(TextUtils.isEmpty(loginStatus)){
            callback.callbackWithId(message.getCallbackId(),1,"未找到登陆信息",null);
        }else{
            // The stored string is sent as the reply data unchanged, without the map-to-JSON
            // wrapping other components use.
            callback.callbackWithId(message.getCallbackId(),0,null,
                    loginStatus);
        }
    }

    /**
     * 2、获取用户信息
     * @param message
     */
    public void getUserInfo(WebViewMessage message){
        String userInfo = JSHMgWebViewController.getWebViewConfig().getUserInfo();
        if(TextUtils.isEmpty(userInfo)){
            // An empty string counts as missing here, the same as null, because TextUtils.isEmpty
            // treats both alike.
            callback.callbackWithId(message.getCallbackId(),1,"未找到用户信息",null);
        }else{
            callback.callbackWithId(message.getCallbackId(),0,null,
                    userInfo);
        }
    }
}
