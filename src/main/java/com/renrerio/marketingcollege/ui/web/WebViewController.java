/*
 * Exposes one constant base address through a static getter; nothing is computed.
 */
package com.renrerio.marketingcollege.ui.web;

/**
 * 学院 H5 页面的根地址：H5Page 的路由（"/#/public/..."）接在它后面
 */
public class WebViewController {

    private static final String ROOT_PATH = "https://learn-portal.example/h5";

    public static String getRootPath() {
        return ROOT_PATH;
    }
}
