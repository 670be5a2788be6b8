/*
 * Stand-in for the Nebula H5 container's bridge context (host container, not served): the way back
 * to the page's callback. Errors go back as {"error": code, "errorMessage": message}.
 */
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public abstract class H5BridgeContext {
    public abstract boolean sendBridgeResult(JSONObject result);

    public boolean sendError(int error, String message) {
        JSONObject result = new JSONObject();
        result.put("error", error);
        result.put("errorMessage", message);
        return sendBridgeResult(result);
    }

    public boolean sendNoRigHtToInvoke() {
        return sendError(4, "no right to invoke");
    }
}
