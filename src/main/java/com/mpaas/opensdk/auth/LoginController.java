/*
 * Serializes login requests on a single-thread executor and controls the helper activity's
 * lifetime. state is 0 when idle, 1 while the activity is launching, and 2 once it is ready. The
 * first requestLogin task starts AuthHelperActivity and blocks on lock until onPrepared calls
 * notifyAll; later tasks find state non-zero and go straight to callback.onPrepared with the
 * current UI. notifyTaskFinished removes a task and, when none remain, queues resetLoginState,
 * which closes the UI, cancels the timeout, sets state to 0 and cancels any leftover callbacks.
 */
package com.mpaas.opensdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.nebula.util.H5Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 登陆状态控制器
 * <p>
 * 该类负责管理登陆状态和登陆加载对话框，并串行化处理登陆事件。
 * </p>
 * <p>
 *	执行流程为：
 *  单个或多个登陆事件触发，放入执行队列；
 *  执行第一个登陆事件时，启动AuthHelperActivity；
 *  界面在onCreate中通知完成onPrepared回调；
 *  完成自身实际的登陆操作后，通知所有登陆事件完成；
 *  该登陆事件完成后，继续执行下面的登陆事件；
 *  没有更多事件时，完成UI和登陆状态的会退;
 * </p>
 *
 */
public class LoginController {
	private static final String LOG_TAG = "MOP_LoginController";

	private final Context context;

	private final Executor executor;

	/**
	 * Volatile so isIdle, called from the activity's main thread, sees writes made on the worker
	 * thread.
	 */
	private volatile int state = 0;

	private final Object lock = new Object();

	private ILoginUI loginUI;
	/**
	 * 待处理的回调列表
	 */
	private Map<String, ILoginCallback> pendingCallbacks = new ConcurrentHashMap<String, ILoginCallback>();

	private Handler mainHandler;

	/**
	 * 15 * 1000 = 15000 ms, counted from onPrepared; when it fires the UI is only told, and the
	 * state is left unchanged.
	 */
	private int timeoutMillis = 15 * 1000;

	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (loginUI != null) {
				loginUI.onTimeOut();
			}
		}
	};

	LoginController(Context context) {
		this.context = context;
		this.mainHandler = new Handler(Looper.getMainLooper());
		// 单线程，串行处理登陆事件。超过10秒的空闲回收。
		this.executor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	}

	/**
	 * 当前没有在登陆
	 * 
	 * @return true当前没有在登陆
	 */
	boolean isIdle() {
		return state == 0;
	}

	/**
	 * 登陆事件完成通知
	 * 
	 * @param taskId
	 *            登陆事件的ID
	 */
	void notifyTaskFinished(String taskId) {
		// When other tasks are still pending, the UI stays open for them.
		pendingCallbacks.remove(taskId);
		if (pendingCallbacks.isEmpty()) {
			clearUIAndStatus();
		}
	}

	/**
	 * 登陆界面准备回调
	 * 
	 * @param container
	 *            登陆界面
	 */
	void onPrepared(ILoginUI container) {
		// notifyAll wakes the worker, but it cannot return from wait until this block releases the
		// lock. By then loginUI has been set, so the callback's onPrepared gets the activity.
		synchronized (lock) {
			lock.notifyAll();
			loginUI = container;
		}
		mainHandler.postDelayed(timeoutRunnable, timeoutMillis);
	}

	private void resetLoginState() {
		H5Log.d(LOG_TAG, "clear UI and reset all status");
		if (loginUI != null) {
			loginUI.closeUI();
			loginUI = null;
		}
		mainHandler.removeCallbacks(timeoutRunnable);
		state = 0;
		// On a normal finish the map is already empty here. After Cancel, each remaining task's
		// onCancel answers its waiting callers with nulls.
		for (String taskId : pendingCallbacks.keySet()) {
			pendingCallbacks.get(taskId).onCancel();
		}
		pendingCallbacks.clear();
	}

	/**
	 * 请求关闭登陆事件
	 */
	void clearUIAndStatus() {
		// The reset goes through the same serial executor, so it runs after any login tasks
		// already queued.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				resetLoginState();
			}
		});
	}

	/**
	 * 请求登陆操作
	 * 
	 * @param taskId
	 *            登陆事件的ID
	 * @param callback
	 *            登陆事件执行回调
	 */
	synchronized void requestLogin(final String taskId, final ILoginCallback callback) {
		H5Log.d(LOG_TAG, "new request " + taskId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					pendingCallbacks.put(taskId, callback);
					// Only a task that finds the controller idle launches the activity; tasks
					// queued after it reuse loginUI.
					if (state == 0) {
						state = 1;
						H5Log.d(LOG_TAG, "preparing login ui.");
						try {
							startAuthActivityAndWait(lock);
						} catch (InterruptedException e) {
							// 被中断跳过等待
							H5Log.d(LOG_TAG, "prepareUI unlocked by interruption");
						}
						H5Log.d(LOG_TAG, "prepared login ui.");
						state = 2;
					}
				}
				// Runs outside the lock so the callback's work does not hold it. The cast relies
				// on AuthHelperActivity being the ILoginUI that registers itself.
				callback.onPrepared((Activity) loginUI);
			}
		});
	}

	private void startAuthActivityAndWait(Object lock) throws InterruptedException {
		Intent intent = new Intent(context, AuthHelperActivity.class);
		// Android requires NEW_TASK when starting an activity from a non-Activity context such as
		// the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The caller holds lock, as wait requires. wait releases it so onPrepared can take it, and
		// returns after onPrepared calls notifyAll.
		lock.wait();
	}

}
