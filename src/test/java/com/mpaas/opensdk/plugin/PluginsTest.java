/*
 * Runs the getConfig and sendMtop H5 plug-ins through the H5Service that OpenAuthHost.start sets
 * up. Each call is given a shared Page whose results list collects the JSON replies in the order
 * they arrive. setUp installs the providers the plug-ins read: no environment provider unless a
 * test adds one, and a config provider whose mapping ties app id 2021001 to a Taobao app id and
 * app key. The sendMtop tests pass an H5Page carrying the calling app id. They then check both the
 * reply on the page and the request from SendMtopProxyImpl.takeRequest, which waits up to the
 * given milliseconds and gives null if no request came.
 */
package com.mpaas.opensdk.plugin;

import static com.mpaas.opensdk.OpenAuthHost.AUTH_URL;
import static com.mpaas.opensdk.OpenAuthHost.app;
import static com.mpaas.opensdk.OpenAuthHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.mtop.SendMtopProxyImpl;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.provider.H5EnvProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.opensdk.OpenAuthHost;
import com.ut.device.UTDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The H5 plug-ins getConfig and sendMtop as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Started afresh in setUp for every test.
     */
    private H5Service h5Service;
    /**
     * Reply sink passed to sendEvent; JUnit builds a new test instance for each test, so results
     * starts empty every time.
     */
    private final OpenAuthHost.Page page = new OpenAuthHost.Page();

    @Before
    public void setUp() throws Exception {
        h5Service = OpenAuthHost.start(AUTH_URL);
        // A null environment provider means no login id is known, which is why uuid is dropped
        // unless a test installs its own provider.
        H5Utils.setProvider(H5EnvProvider.class.getName(), null);
        // Only the mp_ap_tb_mappings key gets a mapping; any other config key parses to an empty
        // object, so app ids other than 2021001 find no Taobao entry.
        H5Utils.setProvider(H5ConfigProvider.class.getName(), (H5ConfigProvider) key -> JSONObject.parseObject(
                "mp_ap_tb_mappings".equals(key) ? "{\"2021001\":{\"appId\":\"tb-app-1\",\"appKey\":\"23456\"}}" : "{}"));
    }

    /**
     * Gives sendMtop a calling page whose start params carry the app id that the mapping is looked
     * up by.
     */
    private static H5Page pageOf(String appId) {
        Bundle params = new Bundle();
        params.putString("appId", appId);
        return new H5Page(params);
    }

    @Test
    public void getConfigAnswersTheDeviceIdAndTheLoginIdAskedFor() {
        H5Utils.setProvider(H5EnvProvider.class.getName(), (H5EnvProvider) () -> "user-7");
        // Three keys are asked for, but other is not one getConfig answers, so the data holds only
        // did and uuid.
        h5Service.sendEvent(new H5Event("getConfig", JSONObject.parseObject("{\"configKeys\":[\"did\",\"uuid\",\"other\"]}"), null), page);
        JSONObject data = page.results.get(0).getJSONObject("data");
        assertEquals(UTDevice.getUtdid(app()), data.getString("did"));
        // The device id is the application's 24-character utdid.
        assertEquals(24, data.getString("did").length());
        assertEquals("user-7", data.getString("uuid"));
        assertEquals(2, data.size());
    }

    @Test
    public void withoutAnEnvProviderUuidIsLeftOut() {
        // With setUp's null environment provider there is no login id to give.
        h5Service.sendEvent(new H5Event("getConfig", JSONObject.parseObject("{\"configKeys\":[\"uuid\"]}"), null), page);
        assertTrue(page.results.get(0).getJSONObject("data").isEmpty());
    }

    @Test
    public void getConfigWithoutConfigKeysAnswersEmptyData() {
        // With no configKeys at all, a reply still comes, with an empty data object.
        h5Service.sendEvent(new H5Event("getConfig", new JSONObject(), null), page);
        assertTrue(page.results.get(0).getJSONObject("data").isEmpty());
    }

    @Test
    public void sendMtopBuildsTheRequestFromThePageAndAnswersWithTheGatewayReply() throws Exception {
        JSONObject params = JSONObject.parseObject("{\"api\":\"mtop.taobao.user.get\",\"v\":\"1.0\",\"data\":{\"id\":7}}");
        // The gateway reply arrives asynchronously, so the test waits for the page to receive it
        // before reading.
        h5Service.sendEvent(new H5Event("sendMtop", params, pageOf("2021001")), page);
        waitFor(() -> !page.results.isEmpty());
        JSONObject reply = page.results.get(0);
        // The reply echoes the requested api and version next to the gateway's ret and success
        // fields.
        assertEquals("mtop.taobao.user.get", reply.getString("api"));
        assertEquals("1.0", reply.getString("v"));
        assertEquals("SUCCESS::调用成功", reply.getJSONArray("ret").getString(0));
        assertEquals(true, reply.get("success"));

        // The request as sent: the mapped Taobao app id replaces 2021001, data values are carried
        // as strings (7 becomes "7"), and the mapped app key goes in the x-mini-appkey header.
        SendMtopParams request = SendMtopProxyImpl.takeRequest(1000);
        assertEquals("tb-app-1", request.sourceAppId);
        assertEquals("7", request.getData().get("id"));
        assertEquals("23456", request.getHeaders().get("x-mini-appkey"));
    }

    @Test
    public void sendMtopDefaults() throws Exception {
        // Only apiName is given, and it is read as the api; every other field falls back to a
        // default.
        h5Service.sendEvent(new H5Event("sendMtop", JSONObject.parseObject("{\"apiName\":\"mtop.a\"}"), pageOf("2021001")), page);
        // No reply is awaited first, so this waits up to ten seconds for the request itself.
        SendMtopParams request = SendMtopProxyImpl.takeRequest(10000);
        assertEquals("mtop.a", request.api);
        assertEquals("GET", request.method);
        assertEquals("originaljson", request.dataType);
        assertEquals("AutoLoginAndManualLogin", request.sessionOption);
        assertEquals(20000, request.timer);
        assertFalse(request.needLogin);
        // The x-app-env header holds a JSON object naming the online environment.
        JSONObject appEnv = JSONObject.parseObject(request.getHeaders().get("x-app-env"));
        assertEquals("ONLINE", appEnv.getString("nbsn"));
        assertEquals("online", appEnv.getString("nbsource"));
    }

    @Test
    public void sendMtopFromAnAppWithoutATaobaoMappingIsRefused() throws Exception {
        // 2021999 has no entry in the mapping.
        h5Service.sendEvent(new H5Event("sendMtop", JSONObject.parseObject("{\"api\":\"mtop.a\"}"), pageOf("2021999")), page);
        // The refusal is on the page at once as error 4, with no wait needed.
        assertEquals(4, page.results.get(0).get("error"));
        // Nothing reaches the gateway: a short wait finds no request.
        assertNull(SendMtopProxyImpl.takeRequest(100));
    }
}
