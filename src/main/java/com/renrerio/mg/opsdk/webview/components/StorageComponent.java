/*
 * Exposes key-value storage to the web page through JSHMgStorageUtils. Each method reads
 * storageName, and for set also storageValue, from the message data, performs the operation with
 * the activity as context, and replies status 0. A static setStorage lets native code write into
 * the same store the page reads.
 */
package com.renrerio.mg.opsdk.webview.components;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;
import com.renrerio.mg.opsdk.webview.utils.JSHMgStorageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地存储模块
 */
public class StorageComponent extends BaseWebComponents{

    public StorageComponent(JSHMgWebViewActivity context, MessageCallbackInterface callback) {
        super(context, callback);
    }

    public void clearStorage(WebViewMessage message) {
        JSHMgStorageUtils.clear(context);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }

    public void getStorage(WebViewMessage message){
        String storageName = (String)message.getData().get("storageName");
        // The reply echoes the requested name along with the stored value. A missing key still
        // answers status 0, with whatever the utility returns for it.
        String storageValue = JSHMgStorageUtils.get(context, storageName);
        Map<String,Object> resultMap=new HashMap<>();
        resultMap.put("storageName",storageName);
        resultMap.put("storageValue",storageValue);
        callback.callbackWithId(message.getCallbackId(),0,null, JSON.toJSONString(resultMap));
    }

    public void removeStorage(WebViewMessage message) {
        String storageName = (String)message.getData().get("storageName");
        JSHMgStorageUtils.remove(context,storageName);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }

    public void setStorage(WebViewMessage message) {
        String storageName = (String)message.getData().get("storageName");
        String storageValue = (String)message.getData().get("storageValue");
        JSHMgStorageUtils.put(context,storageName,storageValue);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }

    /**
     * 提供给用户手动保存信息
     * @param context
     * @param name
     * @param value
     */
    public static void setStorage(Context context,String name,String value){
        // Takes any Context, so native code can write a value that the page later reads through
        // getStorage.
        JSHMgStorageUtils.put(context,name,value);
    }
}
