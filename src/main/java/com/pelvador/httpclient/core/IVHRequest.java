/*
 * Implemented by VHRequest, which takes its headers from its config and carries either form params
 * or JSON.
 */
package com.pelvador.httpclient.core;

import java.util.Map;

/**
 * 一次请求：表单参数不为 null 时按表单提交，否则提交 JSON
 */
public interface IVHRequest {
    String getUrl();

    Map<String, String> getFormParams();

    Map<String, String> getHeader();

    String getPostJson();
}
