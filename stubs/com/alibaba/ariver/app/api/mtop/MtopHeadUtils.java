/*
 * Stand-in for Ariver's mtop header utilities (Ariver mtop module, not served): the app-env header
 * name, the mini-app headers of a Taobao app, and no extra auth in this host.
 */
package com.alibaba.ariver.app.api.mtop;

import com.alibaba.ariver.mtop.TbAppInfo;

import java.util.HashMap;
import java.util.Map;

public class MtopHeadUtils {
    public static final String KEY_APP_ENV = "x-app-env";

    public static boolean needAuth() {
        return false;
    }

    public static Map<String, String> genMtopHead(TbAppInfo appInfo) {
        Map<String, String> headers = new HashMap<>();
        if (appInfo.appKey != null) {
            headers.put("x-mini-appkey", appInfo.appKey);
        }
        return headers;
    }
}
