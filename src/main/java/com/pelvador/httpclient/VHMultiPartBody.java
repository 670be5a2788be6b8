/*
 * Mutable upload body: callers fill params and files directly, and LinkedHashMap keeps the parts
 * in insertion order.
 */
package com.pelvador.httpclient;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件上传请求体：表单字段与文件
 */
public class VHMultiPartBody {
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, File> files = new LinkedHashMap<>();
}
