/*
 * Base for the web components: stores the host web view activity and the message callback that
 * each subclass uses as context and to reply.
 */
package com.renrerio.mg.opsdk.webview.components;

import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;

/**
 * 由于大部分webview方法都需要context和callback参数，所以先制定基类来统一接收
 */
abstract class BaseWebComponents {

    JSHMgWebViewActivity context;
    MessageCallbackInterface callback;

    public BaseWebComponents(JSHMgWebViewActivity context, MessageCallbackInterface callback){
        this.context=context;
        this.callback=callback;
    }
}
