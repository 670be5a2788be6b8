/*
 * Base for network modules. Each operation has a blocking form that returns text and an async form
 * that reports to IVHNetCallback. Relative paths resolve against getBaseUrl.
 */
package com.pelvador.httpclient.impl;

import com.pelvador.httpclient.VHMultiPartBody;
import com.pelvador.httpclient.core.IVHNetCallback;
import com.pelvador.httpclient.core.IVHNetRequestConfig;

import java.util.Map;

/**
 * 网络模块：相对地址拼接在 baseUrl 之后
 */
public abstract class AbstractVHNetWork {

    abstract String getBaseUrl();

    String getUrl(String url) {
        String base = getBaseUrl();
        return base == null ? url : base + url;
    }

    public abstract void setVHNetConfig(IVHNetRequestConfig conf);

    public abstract void setBaseUrl(String baseUrl);

    public abstract String postFile(String url, VHMultiPartBody multiPart);

    public abstract void postFile(String url, VHMultiPartBody multiPart, IVHNetCallback callback);

    public abstract String performNetWork(String url, Map<String, String> params);

    public abstract void performNetWork(String url, Map<String, String> params, IVHNetCallback callback);

    public abstract String performNetWork(String url, String json);

    public abstract void performNetWork(String url, String json, IVHNetCallback callback);
}
