/*
 * Holds the target of a jump to a native page: a route path plus optional string key-value
 * parameters. NATIVE_ROUTE_PARAM is the key under which such a parameter is passed.
 */
package com.renrerio.marketingcollege.ui.web.bean;

import java.util.HashMap;

public class NativeRouteParam {
    /**
     * 跳转原生页面的参数 key
     */
    public static final String NATIVE_ROUTE_PARAM = "nativeRouteParam";
    /**
     * 路由跳转 路由 uri
     */
    private String routePath;

    /**
     * 路由跳转 参数键值对,可以为null
     */
    private HashMap<String,String> param;

    public HashMap<String,String> getParam() {
        return param;
    }

    public String getRoutePath() {
        return routePath;
    }

    public void setParam(HashMap<String,String> param) {
        this.param = param;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }
}
