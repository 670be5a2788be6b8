/*
 * Defines how the host app supplies the data and services that H5 pages ask for: user info, login
 * status, location, extra key-value data, and video upload and share implementations. Only debug
 * has a default, which returns false, and every other method must be implemented.
 */
package com.renrerio.mg.opsdk.webview;

import com.renrerio.mg.opsdk.webview.components.LocationComponent;
import com.renrerio.mg.opsdk.webview.components.UploadVideoInterface;
import com.renrerio.mg.opsdk.webview.components.WechatShareInterface;

import java.util.Map;

public interface WebViewConfigInterface {
    default boolean debug() {
        return false;
    }

    /**
     * 根据业务设置用户信息
     */
    String getUserInfo();

    /**
     * 根据业务设置是否已经登录
     */
    String getLoginStatus();

    /**
     * H5发起位置请求时，客户端需要提供给H5客户端当前的位置信息
     */
    LocationComponent.LocationInfo getLocation();

    /**
     * H5发起其他请求时，客户端需要提供给H5一些非上面的一些数据，比如session，token等。开发者可以根据需要，自行实现。
     */
    Map<String, Object> getExtra();

    /**
     * H5发起视频上传请求时
     */
    UploadVideoInterface getUploadVideoImpl();

    /**
     * H5发起分享请求时
     */
    WechatShareInterface getShareImpl();

}
