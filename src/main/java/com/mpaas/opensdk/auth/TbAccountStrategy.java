/*
 * Connects the app to Taobao accounts through the member SDK and wires that login into Mtop and
 * the H5 container. init must run first: it stores the context and starts the member SDK, which,
 * on success, registers an MtopRemoteLoginDelegate backed by this object. It then sets up the
 * "OPEN" Mtop instance and registers two H5 plugins. login blocks its caller while a task on the
 * shared executor gets an activity from the LoginController, runs trust login there and waits for
 * a success, failure or cancel callback.
 */
package com.mpaas.opensdk.auth;

import android.app.Activity;
import android.content.Context;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.config.ConfigManager;
import com.ali.user.open.service.SessionService;
import com.ali.user.open.session.Session;
import com.ali.user.open.ucc.UccCallback;
import com.ali.user.open.ucc.UccService;
import com.alibaba.fastjson.JSON;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.opensdk.plugin.AliAuthResult;
import com.mpaas.opensdk.plugin.MPMtopPlugin;
import com.mpaas.opensdk.plugin.TbIsLoginPlugin;
import com.mpaas.opensdk.util.ThreadExecutor;
import com.taobao.tao.remotebusiness.login.RemoteLogin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

public class TbAccountStrategy implements I3rdPartyAccountStrategy {
    private static final String TAG = "MOP_TaobaoAccountService";

    /**
     * Shared singleton executor; the same instance is handed to the remote-login delegate in
     * initMtop.
     */
    private final ThreadExecutor executor = ThreadExecutor.getInstance();

    /**
     * Set by init and read by initMtop and its callback; it stays null until init runs.
     */
    private Context context;

    /**
     * Package-private, so instances are created only from this package.
     */
    TbAccountStrategy() {
    }

    @Override
    public void init(Context ctx) {
        context = ctx;
        H5Log.d(TAG, "init mtop start");
        initMtop();
        H5Log.d(TAG, "init mtop end");
    }

    @Override
    public void logout(Context context) {
        H5Log.d(TAG, "call logout");
        UccService uccService = AliMemberSDK.getService(UccService.class);
        uccService.logout(context, "taobao");
    }

    @Override
    public boolean isLogin() {
        SessionService sessionService = AliMemberSDK.getService(SessionService.class);
        return sessionService.isSessionValid("taobao");
    }

    @Override
    public String getCacheAuthData() {
        // Returns null when the taobao session is not valid or cannot be read; otherwise it
        // returns a JSON AliAuthResult holding the session's sid, nick and hid.
        if (isLogin()) {
            SessionService sessionService = AliMemberSDK.getService(SessionService.class);
            Session session = sessionService.getSession("taobao");
            if (session != null) {
                AliAuthResult authResult = new AliAuthResult();
                authResult.resultStatus = "1000";
                authResult.sid = session.sid;
                authResult.tbNick = session.nick;
                authResult.tbUserId = session.hid;
                return JSON.toJSONString(authResult);
            }
        }
        return null;
    }

    @Override
    public LoginResult login() {
        H5Log.d(TAG, "start login");
        final LoginController lc = AlipayOpenAuthService.getInstance().getLoginController();
        // A fresh id per call identifies this request to the controller, both in requestLogin and
        // in notifyTaskFinished.
        final String taskId = UUID.randomUUID().toString();
        Future<LoginResult> future = executor.submit(new Callable<LoginResult>() {
            // The lock, result and flag belong to this one task; callbacks write result before
            // waking the waiter, and the waiter reads it only after the wait ends.
            final private Object lock = new Object();
            LoginResult result = new LoginResult();
            // Set under the lock, so a wake-up that comes before the wait is not lost.
            boolean woken = false;

            final void wakeWaiter() {
                synchronized (lock) {
                    woken = true;
                    lock.notify();
                }
            }

            @Override
            public LoginResult call() {
                // Defaults to failure, so a cancel or an interrupted wait returns success false.
                result.success = false;
                H5Log.d(TAG, "call login");
                lc.requestLogin(taskId, new ILoginCallback() {
                    // Set from onCancel, which may run on another thread; once it is set, later
                    // UCC callbacks leave the result alone and do not wake the waiter again.
                    volatile boolean cancelled = false;

                    @Override
                    public void onPrepared(Activity activity) {
                        Map<String, String> extraParams = new HashMap<>();
                        extraParams.put("site", "alipay");
                        H5Log.d(TAG, "start taobao login");
                        UccService uccService = AliMemberSDK.getService(UccService.class);
                        uccService.trustLogin(activity, "taobao", extraParams, new UccCallback() {
                            @Override
                            public void onSuccess(String site, Map session) {
                                H5Log.d(TAG, "taobao login success, state = " + cancelled);
                                if (!cancelled) {
                                    result.success = true;
                                    // Taken at once from the taobao session; getCacheAuthData
                                    // gives null here if that session is not valid or readable.
                                    result.data = getCacheAuthData();
                                    // Success and failure tell the controller the task finished;
                                    // a cancel comes from the controller's reset and just wakes
                                    // the waiter.
                                    lc.notifyTaskFinished(taskId);
                                    wakeWaiter();
                                }
                            }

                            @Override
                            public void onFail(String site, int code, String message) {
                                H5Log.d(TAG, "tabao login failure, state = " + cancelled);
                                if (!cancelled) {
                                    result.success = false;
                                    lc.notifyTaskFinished(taskId);
                                    wakeWaiter();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        H5Log.d(TAG, "user cancel");
                        // Only marks the cancel and wakes the waiter; result.success stays false
                        // and the controller is not notified from here.
                        cancelled = true;
                        wakeWaiter();
                    }
                });
                // block until a login callback wakes this thread
                synchronized (lock) {
                    try {
                        // The loop skips the wait when a callback has already set woken, and waits
                        // again after a spurious wake-up.
                        while (!woken) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early and the current result is returned,
                        // which is a failure unless a success callback has already run.
                        H5Log.d(TAG, "lock wait exception");
                    }
                }
                return result;
            }
        });
        LoginResult result = null;
        try {
            // The caller's thread blocks here until the task returns; any exception, including an
            // interrupt of this thread, is logged and the method returns null.
            result = future.get();
        } catch (Exception e) {
            H5Log.w(TAG, "exception in fetching taobao login result", e);
        }
        return result;
    }

    private void initMtop() {
        ConfigManager.POSTFIX_OF_SECURITY_JPG_USER_SET = "baichuan";
        AliMemberSDK.init(context, "alipay", new InitResultCallback() {
            @Override
            public void onSuccess() {
                // Registered only after the member SDK reports success; on failure no remote-login
                // implementation is set from here, and the error is only logged.
                RemoteLogin.setLoginImpl(Mtop.instance("OPEN", context),
                        new MtopRemoteLoginDelegate(TbAccountStrategy.this, executor));
            }

            @Override
            public void onFailure(int code, String message) {
                H5Log.w(TAG, "AliMemberSDK init failure code = " + code + " message = " + message);
            }
        });

        MtopSetting.setAuthCode("OPEN", "baichuan");
        TBSdkLog.setTLogEnabled(false);
        TBSdkLog.setPrintLog(H5Utils.isDebug());
        TBSdkLog.setLogEnable(TBSdkLog.LogEnable.DebugEnable);

        // Creates or fetches the "OPEN" Mtop instance after its auth code and log settings are
        // applied.
        Mtop.instance("OPEN", context);
        registerPlugins();
    }

    private static void registerPlugins() {
        LauncherApplicationAgent mAgent = LauncherApplicationAgent.getInstance();
        H5Service h5Service = mAgent.getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        // If the H5 service cannot be found, neither plugin is registered and no error is raised.
        if (h5Service != null) {
            // Each config maps a JS bridge event to a plugin class, created lazily per page:
            // "sendMtop" goes to MPMtopPlugin and "tbIsLogin" goes to TbIsLoginPlugin, both from
            // the same bundle.
            H5PluginConfig mtopPlugin = new H5PluginConfig();
            mtopPlugin.scope = "page";
            mtopPlugin.lazyInit = true;
            mtopPlugin.setClassName(MPMtopPlugin.class.getName());
            mtopPlugin.setEvents("sendMtop");
            mtopPlugin.bundleName = "com-mpaas-open-opensdk";
            h5Service.addPluginConfig(mtopPlugin);

            H5PluginConfig tbIsLogin = new H5PluginConfig();
            tbIsLogin.scope = "page";
            tbIsLogin.lazyInit = true;
            tbIsLogin.setClassName(TbIsLoginPlugin.class.getName());
            tbIsLogin.setEvents("tbIsLogin");
            tbIsLogin.bundleName = "com-mpaas-open-opensdk";
            h5Service.addPluginConfig(tbIsLogin);
        }
    }
}
