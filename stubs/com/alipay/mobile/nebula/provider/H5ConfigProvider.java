/*
 * Stand-in for Nebula's config provider interface (host container, not served); the host sets one
 * with H5Utils.setProvider.
 */
package com.alipay.mobile.nebula.provider;

import com.alibaba.fastjson.JSONObject;

public interface H5ConfigProvider {
    JSONObject getConfigJSONObject(String key);
}
