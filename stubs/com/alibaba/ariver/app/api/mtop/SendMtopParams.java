/*
 * Stand-in for Ariver's mtop request parameters (Ariver mtop module, not served).
 */
package com.alibaba.ariver.app.api.mtop;

import java.util.LinkedHashMap;
import java.util.Map;

public class SendMtopParams {
    public String sourceAppId;
    public String api;
    public String v;
    public boolean needLogin;
    public boolean needAuth;
    public String sessionOption;
    public String dataType;
    public String method;
    public String ttid;
    public int wuaFlag;
    public int timer;
    public String userAgent;
    public String pageUrl;
    public String accountSite;
    public String mpHost;

    private final Map<String, String> data = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> parameterMap = new LinkedHashMap<>();

    public void addData(String key, String value) {
        data.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addParameterMap(String key, String value) {
        parameterMap.put(key, value);
    }

    /** Adds the given headers to those already set. */
    public void setHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParameterMap() {
        return parameterMap;
    }
}
