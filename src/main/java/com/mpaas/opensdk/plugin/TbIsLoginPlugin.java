/*
 * Answers the "tbIsLogin" bridge action with {"isLogin": true or false}, taken from
 * AlipayOpenAuthService.isTaobaoLogin. Other actions return false and get no result from this
 * plugin.
 */
package com.mpaas.opensdk.plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.mpaas.opensdk.auth.AlipayOpenAuthService;

/**
 * 是否是淘宝自动登陆
 */
public class TbIsLoginPlugin extends H5SimplePlugin {

    public static final String ACTION = "tbIsLogin";

    @Override
    public void onPrepare(H5EventFilter filter) {
        // 获取是否是淘宝自动登陆
        filter.addAction(ACTION);
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if (ACTION.equals(action)) {
            // The login state is read on each call, so the answer reflects the auth service at
            // that moment.
            boolean taobaoLogin = AlipayOpenAuthService.getInstance().isTaobaoLogin();
            JSONObject result = new JSONObject();
            result.put("isLogin", taobaoLogin);
            context.sendBridgeResult(result);
            return true;
        }
        return false;
    }
}
