/*
 * Tests the account strategy from getExternalAccountService and the mtop remote-login hook. A
 * login runs off the main thread and starts AuthHelperActivity, and building that screen with
 * Robolectric lets the login complete without any app answer. The resulting session JSON is cached
 * by the strategy. Both tests compare what the strategy, the tbIsLogin plug-in and the hook's
 * LoginContext report against that cached JSON.
 */
package com.mpaas.opensdk.auth;

import static com.mpaas.opensdk.OpenAuthHost.AUTH_URL;
import static com.mpaas.opensdk.OpenAuthHost.app;
import static com.mpaas.opensdk.OpenAuthHost.nextStartedActivity;
import static com.mpaas.opensdk.OpenAuthHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.opensdk.OpenAuthHost;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;
import com.taobao.tao.remotebusiness.login.LoginContext;
import com.taobao.tao.remotebusiness.login.RemoteLogin;
import com.taobao.tao.remotebusiness.login.onLoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import mtopsdk.mtop.intf.Mtop;

/** Taobao trust login, session queries, logout and the mtop remote-login hook. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoLoginTest {

    @Test
    public void trustLoginGivesTheSessionAsAuthDataUntilLogout() throws Exception {
        H5Service h5Service = OpenAuthHost.start(AUTH_URL);
        I3rdPartyAccountStrategy strategy = AlipayOpenAuthService.getInstance().getExternalAccountService();
        assertFalse(strategy.isLogin());
        assertNull(strategy.getCacheAuthData());

        // login blocks until the screen completes, so it runs on an executor thread while the test
        // builds the screen.
        Future<LoginResult> login = Executors.newSingleThreadExecutor().submit(strategy::login);
        AuthHelperActivity screen = Robolectric.buildActivity(AuthHelperActivity.class, nextStartedActivity()).setup().get();
        // Both the login future and the screen's finishing are awaited, since either may come
        // first.
        waitFor(() -> login.isDone() && screen.isFinishing());
        LoginResult result = login.get(1, TimeUnit.SECONDS);
        assertTrue(result.success);
        // result.data is JSON with resultStatus "1000", a 32-character sid and a tbNick starting
        // "taobao_", and the strategy caches exactly this string.
        JSONObject data = JSON.parseObject(result.data);
        assertEquals("1000", data.getString("resultStatus"));
        assertEquals(32, data.getString("sid").length());
        assertTrue(data.getString("tbNick").startsWith("taobao_"));
        assertEquals(result.data, strategy.getCacheAuthData());
        assertTrue(strategy.isLogin());

        OpenAuthHost.Page page = new OpenAuthHost.Page();
        h5Service.sendEvent(new H5Event("tbIsLogin", new JSONObject(), null), page);
        // The tbIsLogin plug-in reports the same session as logged in.
        assertEquals(true, page.results.get(0).get("isLogin"));

        // Logging out through the strategy ends the session the service reports and clears the
        // cached data.
        strategy.logout(app());
        assertFalse(AlipayOpenAuthService.getInstance().isTaobaoLogin());
        assertNull(strategy.getCacheAuthData());
    }

    @Test
    public void theMtopHookLogsInAndAnswersSessionAndLoginContext() throws Exception {
        OpenAuthHost.start(AUTH_URL);
        // This is the hook init installed on mtop instance "OPEN"; before any login it has no
        // valid session, is not logging in and has a null sid.
        IRemoteLogin hook = RemoteLogin.getLogin(Mtop.instance("OPEN", null));
        assertFalse(hook.isSessionValid());
        assertFalse(hook.isLogining());
        assertNull(hook.getLoginContext().sid);

        AtomicReference<String> outcome = new AtomicReference<>();
        hook.login(new onLoginListener() {
            @Override
            public void onLoginSuccess() {
                outcome.set("success");
            }

            @Override
            public void onLoginFail() {
                outcome.set("fail");
            }
        }, true);
        // Building the started screen lets the hook's login finish and call onLoginSuccess.
        Robolectric.buildActivity(AuthHelperActivity.class, nextStartedActivity()).setup();
        waitFor(() -> outcome.get() != null);
        assertEquals("success", outcome.get());
        assertTrue(hook.isSessionValid());

        JSONObject data = JSON.parseObject(AlipayOpenAuthService.getInstance().getExternalAccountService().getCacheAuthData());
        // The LoginContext fields sid, nickname and userId mirror sid, tbNick and tbUserId in the
        // cached auth data.
        LoginContext context = hook.getLoginContext();
        assertEquals(data.getString("sid"), context.sid);
        assertEquals(data.getString("tbNick"), context.nickname);
        assertEquals(data.getString("tbUserId"), context.userId);
    }
}
