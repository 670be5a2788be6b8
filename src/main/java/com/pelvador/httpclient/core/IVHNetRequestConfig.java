package com.pelvador.httpclient.core;

import java.util.Map;

/**
 * 单个网络模块的请求配置
 */
public interface IVHNetRequestConfig {
    /**
     * 随每个请求发送的请求头，可为 null
     */
    Map<String, String> getHeaders();
}
