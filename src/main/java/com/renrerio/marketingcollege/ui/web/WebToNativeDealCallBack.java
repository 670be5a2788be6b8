package com.renrerio.marketingcollege.ui.web;

import com.renrerio.marketingcollege.ui.web.bean.NativeRouteParam;

/**
 * H5 页面经 collegeNative 调用原生时的回调，由承载页面的 Activity 实现
 */
public interface WebToNativeDealCallBack {

    /**
     * 跳转原生页面
     */
    void dealRoute(NativeRouteParam nativeRouteParam);

    /**
     * 打开容器页
     */
    void gotoMgOp(String url);

    /**
     * 引导页已展示
     */
    void changeGuideStatus();

    /**
     * 退出登录
     */
    void loginOut();

    /**
     * 页面标题
     */
    void setTitle(CharSequence title);
}
