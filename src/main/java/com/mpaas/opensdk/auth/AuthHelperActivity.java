/*
 * Dimmed loading screen that LoginController starts and then waits for. onCreate passes itself to
 * the controller through onPrepared, which wakes the waiting worker and starts the timeout. Only
 * the controller closes it, through closeUI: Back is ignored, and Cancel asks the controller to
 * reset.
 */
package com.mpaas.opensdk.auth;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.nebula.util.H5Log;
import com.mpaas.opensdk.R;

/**
 * 该Activity用于显示加载界面，实现ILoginUI接口的函数使LoginController能够管理其状态
 */
public class AuthHelperActivity extends BaseFragmentActivity implements ILoginUI {

	private static final String LOG_TAG = "MOP_AuthHelperActivity";

	private LoginController loginController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp_auth);
		// set darken background
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.dimAmount = 0.75f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(layoutParams);
		// notify prepared
		loginController = AlipayOpenAuthService.getInstance().getLoginController();
		// Opened with no login pending, because the controller is null before init or idle. It
		// closes at once, since no worker is waiting for onPrepared.
		if (loginController == null || loginController.isIdle()) {
			H5Log.e(LOG_TAG, "invalid state of login controller, would finish immediately");
			finish();
			return;
		}
		loginController.onPrepared(this);
		//initialize views
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queues a reset that closes this screen through closeUI and calls onCancel for
				// every pending login.
				loginController.clearUIAndStatus();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// do nothing, 关闭 AuthHelperActivity 只能通过closeUI, 请注意防止忘记调用closeUI
		// 否则会出现对话框永远加载状态
	}

	@Override
	public void closeUI() {
		// Called from LoginController.resetLoginState. Apart from the invalid-state finish in
		// onCreate, this is the only way the screen closes.
		finish();
	}

	@Override
	public void onTimeOut() {
		//toast time out
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only shows a message; the login is neither closed nor cancelled by the timeout.
				Toast.makeText(AuthHelperActivity.this,R.string.timeout, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
