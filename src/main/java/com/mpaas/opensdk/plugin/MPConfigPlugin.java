/*
 * Answers the H5 bridge action "getConfig" with the device values that a page lists in its
 * "configKeys" array, wrapped as {"data": {...}}.
 */
package com.mpaas.opensdk.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.provider.H5EnvProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.ut.device.UTDevice;

public class MPConfigPlugin extends H5SimplePlugin {
    public static final String GET_CONFIG = "getConfig";

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction(GET_CONFIG);
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        JSONObject param = event.getParam();
        JSONObject result = new JSONObject();
        // fastjson returns null for a missing key; no "configKeys" array asks for nothing.
        JSONArray configKeys = param.getJSONArray("configKeys");
        if (configKeys == null) {
            configKeys = new JSONArray();
        }
        // Only listed keys are filled and unknown ones are ignored: configKeys ["did", "foo"]
        // gives {"data": {"did": utdid}}, and an empty or missing array gives {"data": {}}.
        if (configKeys.contains("did")) {
            String did = UTDevice.getUtdid(H5Utils.getContext());
            result.put("did", did);
        }

        if (configKeys.contains("uuid")) {
            H5EnvProvider service = (H5EnvProvider) H5Utils.getProvider(H5EnvProvider.class.getName());
            // uuid is left out, not set to null, when no H5EnvProvider is registered; when
            // present, its value is the provider's login id.
            if (service != null) {
                result.put("uuid", service.getLoginId());
            }
        }

        JSONObject rpcResult = new JSONObject();
        rpcResult.put("data", result);
        bridgeContext.sendBridgeResult(rpcResult);

        // Returns true after sending the result, marking the event as handled.
        return true;
    }
}
