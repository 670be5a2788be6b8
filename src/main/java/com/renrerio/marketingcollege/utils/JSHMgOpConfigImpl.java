/*
 * Mutable configuration that the web container reads through WebViewConfigInterface. Callers fill
 * it through the setters, and each getter returns whatever was last set, or null if nothing was.
 * LocationComponent.position, for example, reads getLocation from the controller's config and
 * replies to the page with an error when it is null. The extra map is created once and handed out
 * directly, so entries added by any holder are seen by every later reader.
 */
package com.renrerio.marketingcollege.utils;

import com.renrerio.mg.opsdk.webview.WebViewConfigInterface;
import com.renrerio.mg.opsdk.webview.components.LocationComponent;
import com.renrerio.mg.opsdk.webview.components.UploadVideoInterface;
import com.renrerio.mg.opsdk.webview.components.WechatShareInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * 学院给web容器（MgOp）的配置：用户信息、登录状态、位置、分享和上传视频的实现
 */
public class JSHMgOpConfigImpl implements WebViewConfigInterface {

    private String userInfo;
    private String loginStatus;
    private LocationComponent.LocationInfo locationInfo;
    /**
     * Never null; getExtra returns this same instance every time, so callers change it in place.
     */
    private final Map<String, Object> extra = new HashMap<>();
    private UploadVideoInterface uploadVideoComponent;
    private WechatShareInterface shareComponent;

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setLocationInfo(LocationComponent.LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setUploadVideoComponent(UploadVideoInterface uploadVideoComponent) {
        this.uploadVideoComponent = uploadVideoComponent;
    }

    public void setShareComponent(WechatShareInterface shareComponent) {
        this.shareComponent = shareComponent;
    }

    @Override
    public String getUserInfo() {
        return userInfo;
    }

    @Override
    public String getLoginStatus() {
        return loginStatus;
    }

    @Override
    public LocationComponent.LocationInfo getLocation() {
        return locationInfo;
    }

    @Override
    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public UploadVideoInterface getUploadVideoImpl() {
        return uploadVideoComponent;
    }

    @Override
    public WechatShareInterface getShareImpl() {
        return shareComponent;
    }
}
