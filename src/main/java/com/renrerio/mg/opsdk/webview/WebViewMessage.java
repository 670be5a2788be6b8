/*
 * Parses a bridge URL into a method name, a callback id and a data map, or builds a message that
 * carries only a url and a style.
 */
package com.renrerio.mg.opsdk.webview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewMessage {
    private String method;
    private String callbackId;
    private Map<String, Object> data;

    public WebViewMessage(String url) {
        // The first 11 characters are dropped, and the rest is split on '?'. The part before it is
        // the method, and the URL-decoded part after it is parsed as JSON. A URL shorter than 11
        // characters throws.
        String[] arr = url.substring(11).split("[?]");
        method = arr[0];
        if (arr.length > 1) {
            try {
                JSONObject jsonObject = JSON.parseObject(URLDecoder.decode(arr[1], "utf-8"));
                callbackId = jsonObject.getString("callbackId");
                data = jsonObject.getJSONObject("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCallbackId() {
        return callbackId;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getMethod() {
        return method;
    }

    /**
     * This form sets only data, so getMethod and getCallbackId return null.
     */
    public WebViewMessage(String url, int style) {
        data = new HashMap<>();
        data.put("url", url);
        data.put("style", style);
    }
}
