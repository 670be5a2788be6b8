/*
 * Checks AlipayOpenAuthService's init, getAuthCode and logout through OpenAuthHost.
 * OpenAuthHost.start nulls the singleton, registers a new H5Service, sets or clears the auth URL
 * and inits, so each test starts from a new instance. getAuthCode refuses the main thread, so it
 * runs on a background thread in a FutureTask. Meanwhile the test thread pumps the main looper to
 * catch the activity it starts, then broadcasts the app's answer. The expected result codes are: 0
 * success, 1 FAILED, 2 CANCELLED, 3 interrupted, 4 before the package is installed, 5 no auth URL,
 * and 6 an unparsable result.
 */
package com.mpaas.opensdk.auth;

import static com.mpaas.opensdk.OpenAuthHost.AUTH_URL;
import static com.mpaas.opensdk.OpenAuthHost.answerAlipay;
import static com.mpaas.opensdk.OpenAuthHost.app;
import static com.mpaas.opensdk.OpenAuthHost.nextStartedActivity;
import static com.mpaas.opensdk.OpenAuthHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.config.ConfigManager;
import com.ali.user.open.ucc.UccCallback;
import com.ali.user.open.ucc.UccService;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.inside.api.accountopenauth.AccountOAuthServiceManager;
import com.alipay.android.phone.inside.api.model.accountopenauth.MCAccountStatusEnum;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulaappproxy.api.inside.InsideAppAuthBridge;
import com.alipay.mobile.nebulaappproxy.api.inside.InsideAppAuthManager;
import com.mpaas.nebula.adapter.alipay.AuthResult;
import com.mpaas.opensdk.OpenAuthHost;
import com.taobao.tao.remotebusiness.login.RemoteLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.intf.Mtop;

/** init, getAuthCode and logout. */
@RunWith(RobolectricTestRunner.class)
public class AlipayOpenAuthServiceTest {

    @Test
    public void initOnceWiresTheAuthBridgeTheTaobaoStrategyTheMtopHookAndThePlugins() throws Exception {
        H5Service h5Service = OpenAuthHost.start(AUTH_URL);
        AlipayOpenAuthService service = AlipayOpenAuthService.getInstance();

        // init points AccountOAuthServiceManager's OAuth service at the InsideAppAuthBridge
        // singleton and sets an AccountAuthCallback on InsideAppAuthManager.
        assertSame(InsideAppAuthBridge.get(), AccountOAuthServiceManager.getInstance().getOAuthService());
        assertTrue(InsideAppAuthManager.get().getAuthCallback() instanceof AccountAuthCallback);
        assertTrue(service.useTaobaoSdk());
        assertEquals("baichuan", ConfigManager.POSTFIX_OF_SECURITY_JPG_USER_SET);
        // The mtop instance named "OPEN" gets a MtopRemoteLoginDelegate as its remote login.
        assertTrue(RemoteLogin.getLogin(Mtop.instance("OPEN", null)) instanceof MtopRemoteLoginDelegate);
        // A result counts as not found only when the first answer carries error 1. Only
        // getAuthCode is expected to fail that way, so init registers the other three.
        for (String action : new String[]{"getConfig", "tbIsLogin", "sendMtop", "getAuthCode"}) {
            OpenAuthHost.Page page = new OpenAuthHost.Page();
            h5Service.sendEvent(new H5Event(action, JSONObject.parseObject("{\"configKeys\":[]}"), null), page);
            // the nebulaappproxy plug-in behind getAuthCode is not in this host
            boolean notFound = !page.results.isEmpty() && Integer.valueOf(1).equals(page.results.get(0).get("error"));
            assertEquals(action, "getAuthCode".equals(action), notFound);
        }

        // A second init with a newly registered H5Service leaves getConfig unanswered there (error
        // 1), so plug-ins are wired only on the first init.
        H5Service later = new H5Service();
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().registerService(H5Service.class.getName(), later);
        service.init(app());
        OpenAuthHost.Page page = new OpenAuthHost.Page();
        later.sendEvent(new H5Event("getConfig", JSONObject.parseObject("{\"configKeys\":[]}"), null), page);
        assertEquals(1, page.results.get(0).get("error"));
    }

    /**
     * Runs getAuthCode on a new thread and returns its task; the call blocks until answered and
     * throws on the main thread.
     */
    private static FutureTask<AuthResult> authCodeInBackground() {
        FutureTask<AuthResult> task = new FutureTask<>(() -> AlipayOpenAuthService.getInstance().getAuthCode(app()));
        new Thread(task).start();
        return task;
    }

    @Test
    public void getAuthCodeOpensTheAuthUrlInAlipayAndParsesTheCode() throws Exception {
        OpenAuthHost.start(AUTH_URL);
        OpenAuthHost.installAlipay();
        FutureTask<AuthResult> task = authCodeInBackground();
        // Waits, pumping the looper, for the intent that targets ALIPAY_PACKAGE with the auth URL
        // as its data.
        Intent alipay = nextStartedActivity();
        assertEquals(InsideOperationService.ALIPAY_PACKAGE, alipay.getPackage());
        assertEquals(AUTH_URL, alipay.getDataString());
        // A SUCCESS answer whose result JSON has auth_code "ac-9" yields code 0 and that auth
        // code.
        answerAlipay("SUCCESS", "{\"auth_code\":\"ac-9\"}");

        AuthResult result = task.get(10, TimeUnit.SECONDS);
        assertEquals(0, result.getResultCode());
        assertEquals("ac-9", result.getAuthCode());
    }

    @Test
    public void eachAlipayAnswerGetsItsResultCode() throws Exception {
        OpenAuthHost.start(AUTH_URL);
        // With no package installed yet, the call returns 4 and nothing is answered.
        assertEquals(4, authCodeInBackground().get(10, TimeUnit.SECONDS).getResultCode());

        OpenAuthHost.installAlipay();
        // Each row holds the status, the result payload and the expected code; SUCCESS with an
        // unparsable payload gives 6.
        String[][] answers = {{"FAILED", null, "1"}, {"CANCELLED", null, "2"}, {"SUCCESS", "not json", "6"}};
        for (String[] answer : answers) {
            FutureTask<AuthResult> task = authCodeInBackground();
            nextStartedActivity();
            answerAlipay(answer[0], answer[1]);
            assertEquals(answer[0], Integer.parseInt(answer[2]), task.get(10, TimeUnit.SECONDS).getResultCode());
        }

        // The thread is kept so it can be interrupted while it waits for an answer, which yields
        // code 3.
        FutureTask<AuthResult> task = new FutureTask<>(() -> AlipayOpenAuthService.getInstance().getAuthCode(app()));
        Thread thread = new Thread(task);
        thread.start();
        nextStartedActivity();
        thread.interrupt();
        assertEquals(3, task.get(10, TimeUnit.SECONDS).getResultCode());
    }

    @Test
    public void withoutAnAuthUrlTheCodeIs5AndOnTheMainThreadTheCallIsRefused() throws Exception {
        OpenAuthHost.start(null);
        // With no URL, the call returns 5 even on the test's main thread, so the URL check
        // precedes the main-thread check.
        assertEquals(5, AlipayOpenAuthService.getInstance().getAuthCode(app()).getResultCode());

        OpenAuthHost.start(AUTH_URL);
        try {
            AlipayOpenAuthService.getInstance().getAuthCode(app());
            fail();
        } catch (IllegalThreadStateException expected) {
            assertEquals("Cannot run on Main Thread", expected.getMessage());
        }
    }

    @Test
    public void logoutEndsTheTaobaoSessionAndReportsUnbindOrLogoutToInside() throws Exception {
        OpenAuthHost.start(AUTH_URL);
        // A trust login through UccService creates a session for logout to end.
        Map<String, String> trusted = Collections.singletonMap("site", "alipay");
        AliMemberSDK.getService(UccService.class).trustLogin(null, "taobao", trusted, new UccCallback() {
            @Override
            public void onSuccess(String site, Map session) {
            }

            @Override
            public void onFail(String site, int code, String message) {
                fail(message);
            }
        });
        AlipayOpenAuthService service = AlipayOpenAuthService.getInstance();
        assertTrue(service.isTaobaoLogin());

        // logout(app, true) ends the session, clears the cached auth data and moves Inside's
        // status to MC_UNBIND_ALIPAY; false gives MC_LOGOUT. Both are polled with waitFor because
        // the status changes asynchronously.
        service.logout(app(), true);
        assertFalse(service.isTaobaoLogin());
        assertNull(service.getExternalAccountService().getCacheAuthData());
        waitFor(() -> InsideOperationService.getInstance().getMcAccountStatus() == MCAccountStatusEnum.MC_UNBIND_ALIPAY);
        service.logout(app(), false);
        waitFor(() -> InsideOperationService.getInstance().getMcAccountStatus() == MCAccountStatusEnum.MC_LOGOUT);
    }
}
