/*
 * Handles navigation requests from the web page: opening another H5 container, starting a
 * whitelisted native activity by class name, or finishing the current container. When
 * needNativeResult is set, a native page is started for a result. An AbstractActivityResult
 * carrying the callback id is then registered in the controller's activityResults list, so the
 * later result can be sent back to the page. Other navigations reply status 0 right after starting
 * the activity.
 */
package com.renrerio.mg.opsdk.webview.components;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewController;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.OtherH5Activity;
import com.renrerio.mg.opsdk.webview.WebViewMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 路由跳转组件
 * 跳转web、
 * 跳转内部页面
 */
public class NavigateComponent extends BaseWebComponents {

    /**
     * 页面可跳转的原生页面（白名单）：容器的H5页面、进入学院首页的中转页
     */
    private static final Set<String> NATIVE_PAGES = new HashSet<>(Arrays.asList(
            OtherH5Activity.class.getName(),
            "com.renrerio.marketingcollege.ui.transfer.JshMgOpTransferActivity"));

    public NavigateComponent(JSHMgWebViewActivity context, MessageCallbackInterface callback) {
        super(context, callback);
    }

    /**
     * 1、新开一个h5页面
     */
    public void gotoOtherH5Page(WebViewMessage message){
        Intent intent = new Intent(context, OtherH5Activity.class);
        // The url extra is forwarded as given, and the reply only confirms that the activity was
        // started.
        intent.putExtra("url",(String)message.getData().get("url"));
        context.startActivity(intent);
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }


    /**
     * 2、跳转到APP的内部页面
     */
    public void gotoNativePage(WebViewMessage message){
        String className = (String) message.getData().get("androidClassName");
        boolean needResult=false;
        // needNativeResult is optional and defaults to false; when present it must be a boolean.
        if(message.getData().containsKey("needNativeResult")){
            needResult = (Boolean) message.getData().get("needNativeResult");
        }
        Map<String,String> params = (Map<String, String>) message.getData().get("extraParams");
        // Only class names in NATIVE_PAGES pass. Any other name, including a missing one, gets
        // status 1 before any class loading.
        if (!NATIVE_PAGES.contains(className)) {
            callback.callbackWithId(message.getCallbackId(),1,"未找到该页面",null);
            return;
        }
        Intent intent=null;
        try {
            // Class.forName can still throw if a listed class is absent from the app; the catch
            // below reports that as status 1.
            intent = new Intent(context, Class.forName(className));
            if(null!=params && params.size()>0){
                for(String key : params.keySet()){
                    intent.putExtra(key,params.get(key));
                }
            }
            if(needResult){
                // 当需要原生页面返回数据的时候，就需要添加一个监听了
                AbstractActivityResult activityResult = new AbstractActivityResult(message.getCallbackId()) {
                    @Override
                    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                        if(null!=data && callbackId.equals(message.getCallbackId())){
                            // The native page is expected to return its result as a JSON string in
                            // the _data extra, which is parsed and re-serialized as the reply
                            // data.
                            JSONObject resData = JSON.parseObject(data.getStringExtra("_data"));
                            callback.callbackWithId(
                                message.getCallbackId(),0,
                                null,JSON.toJSONString(resData));
                        }
                    }
                };
                // The listener is registered before the activity starts, and the start uses the
                // controller's PAGE_BACK request code.
                JSHMgWebViewController.activityResults.add(activityResult);
                context.startActivityForResult(intent, JSHMgWebViewController.PAGE_BACK);
            }else{
                context.startActivity(intent);
                callback.callbackWithId(message.getCallbackId(),0,null,null);
            }
        } catch (Exception e) {
            callback.callbackWithId(message.getCallbackId(),1,"未找到该页面",null);
            e.printStackTrace();
        }
    }

    /**
     * 3、当前webview 关闭
     * @param message
     */
    public void closeH5Container(WebViewMessage message){
        // finish() schedules the activity to close rather than stopping this method, so the reply
        // call below still runs.
        context.finish();
        callback.callbackWithId(message.getCallbackId(),0,null,null);
    }
}
