/*
 * Process-wide singleton that gets an Alipay auth code and turns it into account info for waiting
 * callers. init has to run first: it builds the LoginController, connects the Inside auth bridge
 * and its callback, registers two H5 plugin configs and picks a Taobao or null account strategy.
 * requestAuth queues callbacks by tag and asks LoginController for one login. When the helper
 * activity is ready, getAuthCode runs on the executor, handleAuthResult loads AuthInfo, and
 * notifyAuthCallbacks answers and clears every queued callback. A cancel from the controller
 * answers them all with nulls instead.
 */
package com.mpaas.opensdk.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ali.user.open.core.AliMemberSDK;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.inside.api.accountopenauth.AccountOAuthServiceManager;
import com.alipay.android.phone.inside.api.accountopenauth.IAccountOAuthCallback;
import com.alipay.android.phone.inside.api.model.accountopenauth.AOAuthModel;
import com.alipay.android.phone.inside.api.model.accountopenauth.MCAccountStatusEnum;
import com.alipay.android.phone.inside.api.model.accountopenauth.McAccountStatusChangeModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.accountopenauth.AOAuthCode;
import com.alipay.android.phone.inside.api.result.accountopenauth.McAccountChangeCode;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulaappproxy.api.inside.InsideAppAuthBridge;
import com.alipay.mobile.nebulaappproxy.api.inside.InsideAppAuthManager;
import com.alipay.mypass.a.b;
import com.mpaas.nebula.adapter.alipay.AuthConfig;
import com.mpaas.nebula.adapter.alipay.AuthGlobal;
import com.mpaas.nebula.adapter.alipay.AuthInfo;
import com.mpaas.nebula.adapter.alipay.AuthResult;
import com.mpaas.opensdk.api.IAlipayOpenAuthService;
import com.mpaas.opensdk.plugin.MPConfigPlugin;
import com.mpaas.opensdk.util.ThreadExecutor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付宝授权微服务的实现
 */
public class AlipayOpenAuthService implements IAlipayOpenAuthService {

	private static final String LOG_TAG = "MOP_AlipayOpenAuthService";

	/**
	 * Set on the first init, so later init calls return at once even when they pass another
	 * context.
	 */
	private boolean initialized = false;

	private Context appContext;

	/**
	 * 授权登录控制器
	 */
	private LoginController loginController;

	/**
	 * Callbacks waiting for the current auth flow, keyed by caller tag. A non-empty map is what
	 * marks a flow as running.
	 */
	private Map<String, IAccountOAuthCallback> pendingCallbacks = new ConcurrentHashMap<String, IAccountOAuthCallback>();

	/**
	 * Null before init. Callers such as isTaobaoLogin and logout check it, and
	 * getExternalAccountService may return null.
	 */
	private I3rdPartyAccountStrategy accountStrategy;

	private static AlipayOpenAuthService instance;

	private final ThreadExecutor executor;

	/**
	 * Creates the single instance lazily with the shared ThreadExecutor. The recheck inside the
	 * lock stops two threads that both saw null from each creating one.
	 */
	public static AlipayOpenAuthService getInstance() {
		if (instance == null) {
			synchronized (AlipayOpenAuthService.class) {
				if (instance == null) {
					instance = new AlipayOpenAuthService(ThreadExecutor.getInstance());
				}
			}
		}
		return instance;
	}

	private AlipayOpenAuthService(ThreadExecutor executor) {
		super();
		this.executor = executor;
	}

	/**
	 * 初始化自己的Service，同时初始化AccountAuthService,注册默认的H5JsapiPlugin
	 * 
	 * @param context
	 *            context对象
	 */
	@Override
	public void init(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		// Only the application context is stored, so the long-lived singleton and its
		// LoginController do not hold on to the caller's Activity.
		this.appContext = context.getApplicationContext();
		loginController = new LoginController(appContext);

		initAuthServices();

		accountStrategy = AccountFactory.create();

		accountStrategy.init(appContext);
	}

	private void initAuthServices() {
		try {
			// 初始化ucc sdk
			b.a().b().a(appContext);
		} catch (Throwable th) {
			H5Log.d(LOG_TAG, "ucc might post error here.");
		}
		AccountOAuthServiceManager.getInstance().setOAuthService(InsideAppAuthBridge.get());
		InsideAppAuthManager.get().registerAuthCallback(new AccountAuthCallback(appContext));
		registerH5Plugins();
	}

	private static class AccountFactory {
		/**
		 * Looks for the Taobao SDK by loading AliMemberSDK. Any Throwable is caught, including a
		 * NoClassDefFoundError when the class is missing at runtime, and that selects
		 * NullAccountStrategy.
		 */
		static I3rdPartyAccountStrategy create() {
			boolean isTaobaoSdkPresented = false;
			try {
				Class.forName(AliMemberSDK.class.getName());
				isTaobaoSdkPresented = true;
			} catch (Throwable th) {
				H5Log.d(LOG_TAG, "no taobao sdk is presented.");
			}
			return isTaobaoSdkPresented ? new TbAccountStrategy() : new NullAccountStrategy();
		}
	}

	/**
	 * Blocking call, mapped to result codes: 5 when no auth URL is configured, 6 for a null
	 * result, a parse failure or an unknown code, 0 with the code on success, 1 failed, 2
	 * cancelled, 3 interrupted, 4 Alipay version mismatch. On the main thread startAction throws,
	 * and that is rethrown as IllegalThreadStateException.
	 */
	@Override
	public AuthResult getAuthCode(Context context) {
		AuthConfig authConfig = AuthGlobal.getInstance().loadAuthConfig();
		if (authConfig == null || TextUtils.isEmpty(authConfig.getAuthUrl())) {
			return new AuthResult(5);
		}
		AOAuthModel model = new AOAuthModel();
		H5Log.d(LOG_TAG, "Auth url " + authConfig.getAuthUrl());
		model.setAuthUrl(authConfig.getAuthUrl());
		OperationResult actionResult;
		try {
			actionResult = InsideOperationService.getInstance().startAction(context, model);
		} catch (InsideOperationService.RunInMainThreadException e) {
			throw new IllegalThreadStateException("Cannot run on Main Thread");
		}
		if (actionResult == null) {
			return new AuthResult(6);
		}
		H5Log.d(LOG_TAG, "Auth result " + actionResult.toJsonString());
		if (AOAuthCode.SUCCESS.equals(actionResult.getCode())) {
			String authCode;
			try {
				JSONObject returnObject = JSON.parseObject(actionResult.getResult());
				authCode = returnObject.getString("auth_code");
			} catch (Exception e) {
				H5Log.e(LOG_TAG, e);
				return new AuthResult(6);
			}
			return new AuthResult(0, authCode);
		} else {
			AOAuthCode aoAuthCode = (AOAuthCode) actionResult.getCode();
			int resultCode = 6;
			if (AOAuthCode.CANCELLED.equals(aoAuthCode)) {
				resultCode = 2;
			} else if (AOAuthCode.ALIPAY_VERSION_UNMATCH.equals(aoAuthCode)) {
				resultCode = 4;
			} else if (AOAuthCode.FAILED.equals(aoAuthCode)) {
				resultCode = 1;
			} else if (AOAuthCode.INTERRUPTED.equals(aoAuthCode)) {
				resultCode = 3;
			}
			return new AuthResult(resultCode);
		}
	}

	/**
	 * The account strategy logs out on the caller's thread. The status change is posted to the
	 * executor so startAction stays off the main thread. unbind picks MC_UNBIND_ALIPAY, otherwise
	 * MC_LOGOUT. Failures are only logged and the caller gets no result.
	 */
	@Override
	public void logout(final Context context, final boolean unbind) {
		if (accountStrategy != null) {
			accountStrategy.logout(context);
		} 
		executor.submit(new Runnable() {
			@Override
			public void run() {
				McAccountStatusChangeModel statusModel = new McAccountStatusChangeModel();
				if (unbind) {
					statusModel.setMcAccountStatus(MCAccountStatusEnum.MC_UNBIND_ALIPAY);
				} else {
					statusModel.setMcAccountStatus(MCAccountStatusEnum.MC_LOGOUT);
				}

				try {
					OperationResult changeResult = InsideOperationService.getInstance().startAction(context, statusModel);
					McAccountChangeCode code = (McAccountChangeCode) changeResult.getCode();
					H5Log.d(LOG_TAG, "logout result " + code.getValue());
				} catch (Exception e) {
					H5Log.e(LOG_TAG, "logout exception " + e.getMessage());
				}
			}
		});
	}

	/**
	 * 判断淘宝是否已经登陆
	 * 
	 * @return
	 */
	public boolean isTaobaoLogin() {
		// 判断淘宝是否已经登陆
		return accountStrategy != null ? accountStrategy.isLogin() : false;
	}

	public I3rdPartyAccountStrategy getExternalAccountService() {
		return accountStrategy;
	}

	/**
	 * 进行实际的授权流程
	 * 
	 * @param context
	 *            context对象
	 * @param tag
	 *            回调的标识
	 * @param callback
	 *            authCode回调对象
	 */
	synchronized void requestAuth(final Context context, final String tag, final IAccountOAuthCallback callback) {
		// Only the first request starts a login; while one runs, later callbacks are queued and
		// get the same result. The tag is the map key, so a repeated tag replaces the earlier
		// callback, which is then never called. Synchronized with notifyAuthCallbacks, so a
		// callback is never queued between the notification and the clear.
		if (!pendingCallbacks.isEmpty()) {
			H5Log.w(LOG_TAG, "Auth is running, will not proceed.");
			pendingCallbacks.put(tag, callback);
		} else {
			H5Log.d(LOG_TAG, "start authorizing.");
			pendingCallbacks.put(tag, callback);

			// Each new flow gets a random task id, which LoginController uses to track this flow's
			// callback and later remove it in notifyTaskFinished.
			final String taskId = UUID.randomUUID().toString();
			loginController.requestLogin(taskId, new ILoginCallback() {
				/**
				 * 当前请求申请结果是否已经取消
				 */
				private volatile boolean cancelled = false;

				// Called on LoginController's single worker once the helper activity is up. The
				// fetch is moved to the service executor, so that worker stays free to run a
				// cancel while the code is being fetched.
				@Override
				public void onPrepared(final Activity activity) {
					executor.submit(new Runnable() {
						@Override
						public void run() {
							H5Log.d(LOG_TAG, "start fetching auth code");
							AuthResult result = getAuthCode(appContext);
							H5Log.d(LOG_TAG, "stop fetching auth code state = " + cancelled);
							// 已经取消，则认为AuthCode无效。
							if (!cancelled) {
								handleAuthResult(result);
								// Removes this task, and once no tasks remain the controller
								// closes the UI and resets its state.
								loginController.notifyTaskFinished(taskId);
							}
						}
					});

				}

				@Override
				public void onCancel() {
					H5Log.d(LOG_TAG, "login cancel");
					// The flag is set before notifying, so a fetch still running drops its result.
					// onCancel comes from LoginController.resetLoginState for each task still
					// pending.
					cancelled = true;
					handleAuthResult(null);
				}
			});
		}
	}

	/**
	 * Synchronized so the cancel path and the result path cannot notify at the same time, nor
	 * requestAuth queue meanwhile; each queued callback is called once, then the queue is emptied.
	 */
	private synchronized void notifyAuthCallbacks(AuthInfo authInfo) {
		// Every callback gets the same empty Bundle.
		Bundle bundle = new Bundle();
		H5Log.d(LOG_TAG, "Pending callback size = " + pendingCallbacks.size());
		for (IAccountOAuthCallback callback : pendingCallbacks.values()) {
			// When the AuthInfo is null or invalid, all three values are null, so callers have to
			// treat a null mcUid as a failed login.
			if (AuthInfo.isValid(authInfo)) {
				callback.onAuthResult(authInfo.getMcUid(), authInfo.getAliUid(), authInfo.getAccessToken(), bundle);
			} else {
				callback.onAuthResult(null, null, null, bundle);
			}
		}
		// Emptying the map lets the next requestAuth start a new login instead of queuing.
		pendingCallbacks.clear();

	}

	/**
	 * A null result means the login was cancelled, and any non-zero code is a failure; both answer
	 * the callers with nulls. On code 0 the auth code is exchanged through
	 * AuthGlobal.loadAuthInfo, whose result is checked again for validity in notifyAuthCallbacks.
	 */
	private void handleAuthResult(AuthResult result) {
		if (result == null) {
			notifyAuthCallbacks(null);

		} else if (result.getResultCode() == 0) {
			String authCode = result.getAuthCode();
			AuthInfo authInfo = AuthGlobal.getInstance().loadAuthInfo(authCode);
			H5Log.d(LOG_TAG, "authInfo is " + authInfo);
			notifyAuthCallbacks(authInfo);

		} else {
			H5Log.d(LOG_TAG, "AuthResult is not SUCCESS");
			notifyAuthCallbacks(null);
		}
	}
	
	/**
	 * 注册H5插件
	 */
	private static void registerH5Plugins() {
		// The auth plugin is named by class string and handles getAuthCode and getComponentAuth at
		// page scope; the config plugin below handles getConfig.
		H5PluginConfig authPlugin = new H5PluginConfig();
		authPlugin.bundleName = "android-phone-wallet-nebulaappproxy";
		authPlugin.setEvents("getAuthCode|getComponentAuth");
		authPlugin.scope = "page";
		authPlugin.setClassName("com.alipay.mobile.nebulaappproxy.plugin.auth.H5OpenAuthPlugin");
		
		H5PluginConfig mpconfigPlugin = new H5PluginConfig();
		mpconfigPlugin.bundleName = "com-mpaas-open-opensdk";
		mpconfigPlugin.setEvents("getConfig");
		mpconfigPlugin.scope = "page";
		mpconfigPlugin.setClassName(MPConfigPlugin.class.getName());
		
		// h5 服务
		H5Service h5Service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
				.findServiceByInterface(H5Service.class.getName());
		// Without an H5 service, neither plugin is registered and nothing reports it.
		if(h5Service!=null){
			h5Service.addPluginConfig(authPlugin);
			h5Service.addPluginConfig(mpconfigPlugin);
		}
	}

	/**
	 * @return LoginController
	 */
	LoginController getLoginController() {
		// Null before init; AuthHelperActivity treats null as an invalid state and closes.
		return loginController;
	}

	/**
	 * True only after init has chosen TbAccountStrategy; false before init.
	 */
	public boolean useTaobaoSdk() {
		return (accountStrategy instanceof TbAccountStrategy);
	}

}
