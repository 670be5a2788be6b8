package com.mpaas.opensdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.nebula.adapter.alipay.AuthConfig;
import com.mpaas.nebula.adapter.alipay.AuthGlobal;
import com.mpaas.opensdk.auth.AlipayOpenAuthService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The host's part in the tests: the H5 service and auth URL set up for a fresh AlipayOpenAuthService
 * on the test's Application, the Alipay app and its answers, and waiting for the threads.
 */
public final class OpenAuthHost {
    public static final String AUTH_URL = "https://openauth.example/oauth2/authorize?app_id=2021000000000001";

    private OpenAuthHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers an H5 service, sets the auth URL (null for none) and inits a new service. */
    public static H5Service start(String authUrl) throws Exception {
        Field instance = AlipayOpenAuthService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        H5Service h5Service = new H5Service();
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(H5Service.class.getName(), h5Service);
        AuthGlobal.getInstance().setAuthConfig(authUrl == null ? null : new AuthConfig(authUrl));
        AlipayOpenAuthService.getInstance().init(app());
        return h5Service;
    }

    public static void installAlipay() {
        PackageInfo info = new PackageInfo();
        info.packageName = InsideOperationService.ALIPAY_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The next activity started, waiting (and running the main looper) until there is one. */
    public static Intent nextStartedActivity() throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    /** The Alipay app's answer to the auth request it was opened with. */
    public static void answerAlipay(String code, String result) {
        app().sendBroadcast(new Intent(InsideOperationService.ACTION_AUTH_RESULT)
                .putExtra("code", code).putExtra("result", result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    public static void waitFor(Condition condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.met()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The page's side of the bridge: the results the plug-ins send back. */
    public static class Page extends H5BridgeContext {
        public final List<JSONObject> results = new CopyOnWriteArrayList<>();

        @Override
        public boolean sendBridgeResult(JSONObject result) {
            results.add(result);
            return true;
        }
    }
}
