/*
 * Answers the page's position request using location data the app placed in the container config.
 * The reply goes through the MessageCallbackInterface under the message's callback id. A missing
 * location gives code 1 and a message; otherwise the reply is code 0 with the LocationInfo
 * serialized to JSON by fastjson.
 */
package com.renrerio.mg.opsdk.webview.components;

import com.alibaba.fastjson.JSON;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewController;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;

/**
 * 位置组件：把客户端在配置中提供的位置信息返回给H5
 */
public class LocationComponent extends BaseWebComponents {

    public LocationComponent(JSHMgWebViewActivity context, MessageCallbackInterface callback) {
        super(context, callback);
    }

    /**
     * 获取位置信息
     * @param message
     */
    public void position(WebViewMessage message) {
        // Read fresh on every call rather than cached.
        LocationInfo locationInfo = JSHMgWebViewController.getWebViewConfig().getLocation();
        if (null == locationInfo) {
            callback.callbackWithId(message.getCallbackId(), 1, "未找到位置信息", null);
            return;
        }
        // fastjson serializes through the getters and by default omits null fields, giving e.g.
        // {"address":"...","latitude":31.2,"longitude":121.5}.
        callback.callbackWithId(message.getCallbackId(), 0, null, JSON.toJSONString(locationInfo));
    }

    /**
     * 客户端当前的位置信息
     */
    public static class LocationInfo {
        /**
         * Boxed Doubles let an unset coordinate stay null, so it is left out of the JSON rather
         * than sent as 0.
         */
        private Double longitude;
        private Double latitude;
        private String address;

        /**
         * Public no-argument constructor so the object can be built empty and filled through the
         * setters.
         */
        public LocationInfo() {
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
