/*
 * Stand-in for Alipay Inside's operation result (Alipay Inside SDK, not served): a result code and
 * the result text.
 */
package com.alipay.android.phone.inside.api.result;

import com.alibaba.fastjson.JSONObject;

public class OperationResult {
    private final Object code;
    private final String result;

    public OperationResult(Object code, String result) {
        this.code = code;
        this.result = result;
    }

    public Object getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        json.put("code", String.valueOf(code));
        json.put("result", result);
        return json.toJSONString();
    }
}
