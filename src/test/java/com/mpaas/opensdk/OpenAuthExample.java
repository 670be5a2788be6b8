/*
 * Calls AlipayOpenAuthService's plug-ins the way an H5 page would. It registers an H5Service and
 * installs a config provider that answers one JSON mapping appId 2021001 to an app id and key. It
 * also installs an env provider returning "user-1", and only then inits the service. Each of the
 * three actions is sent with a page whose params carry appId 2021001. The answer is taken from a
 * queue that the bridge context fills, waiting up to 10 seconds, and a printed null means no
 * answer arrived in time.
 */
package com.mpaas.opensdk;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.provider.H5EnvProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.opensdk.auth.AlipayOpenAuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The README's open auth example (mvn -q test -Dtest=OpenAuthExample; not part of the suite): the
 * host container's part, which registers the H5 service and providers, starts the open auth
 * service and calls its plug-ins as a page would, printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAuthExample {

    @Test
    public void run() throws Exception {
        H5Service h5Service = new H5Service();
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(H5Service.class.getName(), h5Service);
        // The lambda ignores the key, so every config lookup gets this same object.
        H5Utils.setProvider(H5ConfigProvider.class.getName(), (H5ConfigProvider) key ->
                JSONObject.parseObject("{\"2021001\":{\"appId\":\"tb-app-1\",\"appKey\":\"23456\"}}"));
        H5Utils.setProvider(H5EnvProvider.class.getName(), (H5EnvProvider) () -> "user-1");
        // init comes after the H5Service is registered, because an H5Service registered after init
        // does not get the plug-ins (see AlipayOpenAuthServiceTest).
        AlipayOpenAuthService.getInstance().init(RuntimeEnvironment.getApplication());

        Bundle pageParams = new Bundle();
        pageParams.putString("appId", "2021001");
        H5Page page = new H5Page(pageParams);
        String[][] calls = {
                {"getConfig", "{\"configKeys\":[\"did\",\"uuid\"]}"},
                {"tbIsLogin", "{}"},
                {"sendMtop", "{\"api\":\"mtop.taobao.user.get\",\"v\":\"1.0\",\"data\":{\"id\":7}}"}};
        for (String[] call : calls) {
            // A fresh queue per call keeps a late answer from being printed against the next
            // action.
            BlockingQueue<JSONObject> answers = new LinkedBlockingQueue<>();
            h5Service.sendEvent(new H5Event(call[0], JSONObject.parseObject(call[1]), page), new H5BridgeContext() {
                @Override
                public boolean sendBridgeResult(JSONObject result) {
                    // add on an unbounded LinkedBlockingQueue returns true.
                    return answers.add(result);
                }
            });
            System.out.println(call[0] + " " + call[1] + " -> " + answers.poll(10, TimeUnit.SECONDS));
        }
    }
}
