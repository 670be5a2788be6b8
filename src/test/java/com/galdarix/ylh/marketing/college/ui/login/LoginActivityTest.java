/*
 * Exercises LoginActivity end to end against the AppShellApi server from StandIn.appShell(). setUp
 * seeds two accounts. Each test types into the screen's fields, clicks, and then waits with
 * StandIn.idleUntil until the activity finishes, a toast shows or the failure dialog opens.
 * Results are read back from Configurations and CollegeTokenUtil, tokens are checked against the
 * server with verifyToken, and started activities are drained from the application's shadow to
 * find the college home or a dial intent. Auto-login tests write the stored state before building
 * the activity, because the screen acts on that state as soon as it starts.
 */
package com.galdarix.ylh.marketing.college.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.standin.AppShellApi;
import com.example.standin.StandIn;
import com.galdarix.ylh.marketing.college.R;
import com.galdarix.ylh.marketing.college.bean.PlatformUpdatingBean;
import com.galdarix.ylh.marketing.college.dialog.LoginFailureDialog;
import com.galdarix.ylh.marketing.college.ui.PlatformUpdatingActivity;
import com.galdarix.ylh.marketing.college.utils.CollegeTokenUtil;
import com.galdarix.ylh.marketing.college.utils.Configurations;
import com.renrerio.marketingcollege.MarketCollage;
import com.renrerio.marketingcollege.MarketCollageRoute;

import cn.jpush.android.api.JPushInterface;
import com.auth0.android.jwt.JWT;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login jobs through LoginActivity and the stand-in server (login, SMS code, token refresh).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Class name of the college home, compared as a string with each started Intent's component.
     */
    private static final String HOME = "com.renrerio.marketingcollege.ui.web.CollegeWebViewActivity";

    private Context context;
    private AppShellApi server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.appShell();
        server.endMaintenance();
        // The two users differ in the last argument: zxy002, added with true, gets
        // LoginFailureDialog even with its correct password, while zxy001 logs in.
        server.addUser("zxy001", "123456", "13800000001", false);
        server.addUser("zxy002", "654321", "13800000002", true);
    }

    /**
     * Returns null when no toast has been shown, which lets an assertion tell a missing toast from
     * a wrong one.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_custom_toast)).getText().toString();
    }

    private static void click(LoginActivity login, int id) {
        login.findViewById(id).performClick();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** The next started activity of the given class (or, for null, with no class), skipping others; null when none. */
    private static Intent nextStarted(String className) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String started = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            // With a class name, the component must match. With null, the intent must have no
            // component but must carry data, which is how the dial intent is picked out. Every
            // intent inspected is removed from the queue, so skipped ones are gone for later
            // calls.
            if (className == null ? started == null && intent.getData() != null : className.equals(started)) {
                return intent;
            }
        }
        return null;
    }

    /** The college home the route opened, or null. */
    private static Intent homeOpened() {
        return nextStarted(HOME);
    }

    private static void awaitToastOrFinish(LoginActivity login) {
        // All three exits are needed: success finishes the activity, a refused login shows a
        // toast, and the zxy002 case opens LoginFailureDialog without either.
        StandIn.idleUntil("the login answer", () -> login.isFinishing() || ShadowToast.getLatestToast() != null
                || ShadowDialog.getLatestDialog() instanceof LoginFailureDialog);
    }

    @Test
    public void passwordLoginStoresTokensAndOpensTheCollegeHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "zxy001");
        type(login, R.id.et_password, "123456");
        // "remember password" starts checked while no account is stored
        click(login, R.id.btn_login);
        awaitToastOrFinish(login);

        assertTrue(login.isFinishing());
        assertTrue(Configurations.getMarketCollegeLoginStatus(context));
        assertEquals(100, Configurations.getLoginWay(context));
        assertEquals("zxy001", Configurations.getMarketCollegeLoginAccount(context));
        assertEquals("123456", Configurations.getMarketCollegeLoginPassword(context));
        assertTrue(Configurations.isRememberMarketCollegePassword(context));
        // Each stored token must verify as its own kind for zxy001, so swapping access and refresh
        // tokens would fail here.
        assertEquals("zxy001", server.verifyToken(CollegeTokenUtil.getAccessToken(), "access"));
        assertEquals("zxy001", server.verifyToken(CollegeTokenUtil.getRefreshToken(), "refresh"));
        assertEquals(CollegeTokenUtil.getAccessToken(), MarketCollage.getInstance().getAccessToken());
        // A successful login adds a push tag made from the user name with a user_ prefix.
        assertTrue(JPushInterface.getTags().contains("user_zxy001"));
        Intent home = homeOpened();
        String url = home.getStringExtra("url");
        // The url extra is a relative hash route; passing url as the message prints it when a
        // check fails.
        assertTrue(url, url.startsWith("/#/public/homeTwo?"));
        assertTrue(url, url.contains("studyTerminalCode=3") && url.contains("firstEnter=true"));
    }

    @Test
    public void passwordLoginWithRememberOffKeepsNoPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "zxy001");
        type(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_remember_password)).setChecked(false);
        click(login, R.id.btn_login);
        awaitToastOrFinish(login);

        assertTrue(login.isFinishing());
        assertEquals("zxy001", Configurations.getMarketCollegeLoginAccount(context));
        assertEquals("", Configurations.getMarketCollegeLoginPassword(context));
        assertFalse(Configurations.isRememberMarketCollegePassword(context));
    }

    @Test
    public void phoneLoginWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioButton) login.findViewById(R.id.rbtn_login_by_other_account)).setChecked(true);
        type(login, R.id.et_phone, "13800000001");
        Button getCode = login.findViewById(R.id.btn_get_verification_code);
        getCode.performClick();
        // Waits until the button is disabled, which is when the code request has been answered and
        // the countdown has started at 60s.
        StandIn.idleUntil("the SMS code", () -> !getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());
        String code = server.smsCode("13800000001");

        type(login, R.id.et_verification_code, code);
        click(login, R.id.btn_login);
        awaitToastOrFinish(login);

        assertTrue(login.isFinishing());
        assertEquals(101, Configurations.getLoginWay(context));
        assertEquals("zxy001", server.verifyToken(CollegeTokenUtil.getAccessToken(), "access"));
        assertTrue(JPushInterface.getTags().contains("user_" + new JWT(CollegeTokenUtil.getAccessToken()).getSubject()));
        assertTrue(homeOpened() != null);
        assertNull("a code is used once", server.smsCode("13800000001"));
    }

    @Test
    public void emptyFieldsBadNumberAndWrongCodeAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each validation toast is read right after the click with no wait, so these checks happen
        // on the click itself.
        click(login, R.id.btn_login);
        assertEquals("请输入账号", toastText());
        type(login, R.id.et_account, "zxy001");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toastText());

        ((RadioButton) login.findViewById(R.id.rbtn_login_by_other_account)).setChecked(true);
        // A ten-digit number starting with 2 is refused when a code is requested, and the login
        // button then reports the missing code.
        type(login, R.id.et_phone, "2380000000");
        click(login, R.id.btn_get_verification_code);
        assertEquals("手机号码输入有误", toastText());
        click(login, R.id.btn_login);
        assertEquals("请输入验证码", toastText());

        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_verification_code, "000000");
        // Clears the earlier validation toast, so awaitToastOrFinish waits for the server's answer
        // instead of returning at once.
        ShadowToast.reset();
        click(login, R.id.btn_login);
        awaitToastOrFinish(login);
        assertEquals("验证码错误或已过期", toastText());
        assertFalse(login.isFinishing());
        assertFalse(Configurations.getMarketCollegeLoginStatus(context));
    }

    @Test
    public void failuresShowTheMessageOrTheServiceNumberDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "zxy001");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        awaitToastOrFinish(login);
        assertEquals("账号或密码错误", toastText());
        assertFalse(login.isFinishing());

        type(login, R.id.et_account, "zxy002");
        type(login, R.id.et_password, "654321");
        // Without this reset, the earlier wrong-password toast would end the wait before the
        // dialog appears.
        ShadowToast.reset();
        click(login, R.id.btn_login);
        awaitToastOrFinish(login);
        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue(failure instanceof LoginFailureDialog);
        TextView number = failure.findViewById(R.id.tv_dialog_login_failure_number);
        assertEquals(AppShellApi.SERVICE_PHONE, number.getText().toString());
        number.performClick();
        // The dial intent names no component, so it is found by its data alone; its tel: URI
        // carries the service number.
        Intent dial = nextStarted(null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppShellApi.SERVICE_PHONE, dial.getData().toString());
        assertFalse(Configurations.getMarketCollegeLoginStatus(context));
    }

    @Test
    public void autoLoginRepeatsTheStoredPasswordLogin() {
        // These are the values the first test sees after a password login (way 100). Building the
        // activity with them stored repeats that login without any clicks.
        Configurations.setMarketCollegeLoginStatus(context, true);
        Configurations.setLoginWay(context, 100);
        Configurations.setMarketCollegeLoginAccount(context, "zxy001");
        Configurations.setMarketCollegeLoginPassword(context, "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitToastOrFinish(login);
        assertTrue(login.isFinishing());
        assertTrue(homeOpened() != null);
    }

    /**
     * Stores what a finished SMS login leaves behind: status on, way 101 and both tokens, so the
     * next LoginActivity starts from those tokens.
     */
    private void storePhoneLogin(String access, String refresh) {
        Configurations.setMarketCollegeLoginStatus(context, true);
        Configurations.setLoginWay(context, 101);
        CollegeTokenUtil.setAccessToken(access);
        CollegeTokenUtil.setRefreshToken(refresh);
    }

    @Test
    public void autoLoginByTokensGoesHomeRefreshesNearExpiryOrReportsExpired() {
        // Token lifetimes are in milliseconds. One hour of access and 24 hours of refresh are far
        // outside the 5 minute margin.
        long hour = 3600_000L;
        assertFalse("no token stored yet", CollegeTokenUtil.tokenCanUse());
        // valid access token: home at once, no request
        storePhoneLogin(server.issueToken("zxy001", "access", hour), server.issueToken("zxy001", "refresh", 24 * hour));
        // No wait is needed: with a valid access token, the home intent is already queued when
        // setup returns.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(homeOpened() != null);

        // access token within 5 minutes of expiry: refreshed by the server, then home
        String oldAccess = server.issueToken("zxy001", "access", 4 * 60_000L);
        storePhoneLogin(oldAccess, server.issueToken("zxy001", "refresh", 24 * hour));
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Waits until the stored access token changes, then idles the main looper so the work that
        // follows the refresh runs before homeOpened reads the queue.
        StandIn.idleUntil("the refresh", () -> !oldAccess.equals(CollegeTokenUtil.getAccessToken()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zxy001", server.verifyToken(CollegeTokenUtil.getAccessToken(), "access"));
        assertTrue(CollegeTokenUtil.accessTokenCanUse());
        assertTrue(homeOpened() != null);

        // refresh token within 5 minutes of expiry: login expired, no request
        storePhoneLogin(oldAccess, server.issueToken("zxy001", "refresh", 4 * 60_000L));
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(context.getString(R.string.college_login_expired), toastText());
        assertNull(homeOpened());
    }

    @Test
    public void refreshRefusedByTheServerReportsExpired() {
        // A separate AppShellApi issues the refresh token, so the shared server refuses it when
        // the refresh is attempted.
        AppShellApi otherServer = new AppShellApi();
        otherServer.addUser("zxy001", "123456", "13800000001", false);
        // A negative lifetime gives an access token that is already expired, which forces the
        // refresh attempt.
        String oldAccess = server.issueToken("zxy001", "access", -60_000L);
        storePhoneLogin(oldAccess, otherServer.issueToken("zxy001", "refresh", 3600_000L));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitToastOrFinish(login);
        assertEquals(context.getString(R.string.college_login_expired), toastText());
        assertEquals(oldAccess, CollegeTokenUtil.getAccessToken());
        assertNull(homeOpened());
    }

    @Test
    public void collegeHomeCallbacksAndMaintenance() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Configurations.setMarketCollegeLoginStatus(context, true);
        // Calls the route's callbacks directly, as the college home would. The login status is set
        // first so that onLoginOut can be seen clearing it.
        MarketCollageRoute.OnRouteCallbackListener route = MarketCollageRoute.getInstance().getOnRouteCallbackListener();
        route.changeGuideStatus();
        assertFalse(Configurations.isShowGuideView(context));
        route.onLoginOut();
        assertTrue(nextStarted(LoginActivity.class.getName()) != null);
        assertFalse(Configurations.getMarketCollegeLoginStatus(context));

        PlatformUpdatingBean.DataBean data = new PlatformUpdatingBean.DataBean();
        // Posting a DataBean with an end time on the default EventBus starts
        // PlatformUpdatingActivity and finishes the login screen; idling the main looper lets the
        // delivery run.
        data.setEndDateTime(1800000000000L);
        EventBus.getDefault().post(data);
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = nextStarted(PlatformUpdatingActivity.class.getName());
        assertEquals(PlatformUpdatingActivity.class.getName(), page.getComponent().getClassName());
        // The posted bean has no app code set, yet the bean on the started page carries study-h5,
        // so the screen fills it in on the way.
        assertEquals("study-h5", ((PlatformUpdatingBean.DataBean) page.getSerializableExtra("updateData")).getAppCode());
        assertTrue(login.isFinishing());
    }
}
