/*
 * Answers web page requests for app and window details. Each method reads a value from the host
 * activity or the package manager. It replies through the shared callback with the request's
 * callback id and status 0. Where there is data, the reply carries a JSON object string built from
 * a map.
 */
package com.renrerio.mg.opsdk.webview.components;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.githang.statusbar.StatusBarCompat;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;
import com.renrerio.mg.opsdk.webview.utils.JSHMgUtils;

import java.util.HashMap;
import java.util.Map;

public class AppComponent extends BaseWebComponents{

    public AppComponent(JSHMgWebViewActivity context, MessageCallbackInterface callback) {
        super(context, callback);
    }


    /**
     * 获取状态栏高度
     * @param message
     */
    public void getStatusBarHeight(WebViewMessage message){
        Map<String,Object> resultMap=new HashMap<>();
        // The height is obtained through the host activity and sent as a one-key JSON object under
        // statusBarHeight.
        resultMap.put("statusBarHeight",JSHMgUtils.getStatusBarHeight(context));
        callback.callbackWithId(message.getCallbackId(),0,null,
                JSON.toJSONString(resultMap));
    }

    /**
     * 获取APP信息
     * @param message
     */
    public void getAppInfo(WebViewMessage message) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo=null;
        Map<String,Object> resultMap=new HashMap<>();
        // If the package or label lookup throws, the exception is only printed. The reply below
        // still reports status 0, with whichever keys were added before the failure.
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            resultMap.put("appVersion",packageInfo.versionName);
            resultMap.put("appVersionCode",packageInfo.versionCode);
            resultMap.put("packageName",packageInfo.packageName);
            // The label is read as a string resource through labelRes, so the app label must be
            // declared as a resource.
            resultMap.put("appName",context.getResources().getString(packageInfo.applicationInfo.labelRes));
            resultMap.put("platform","android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.callbackWithId(message.getCallbackId(),0,null,
                JSON.toJSONString(resultMap));

    }

    /**
     * 设置状态栏样式
     * @param message
     */
    public void setStatusBarStyle(WebViewMessage message){
        // The lightStyle entry is cast to Boolean and unboxed, so the page must send a boolean.
        boolean lightStyle = (Boolean) message.getData().get("lightStyle");
        StatusBarCompat.setLightStatusBar(context.getWindow(), lightStyle);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }
}
