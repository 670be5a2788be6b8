/*
 * Stand-in for Alipay Inside's operation service (Alipay Inside SDK, not served). Both actions
 * block and refuse the main thread.
 * - auth (AOAuthModel): without the Alipay app installed the answer is ALIPAY_VERSION_UNMATCH;
 *   else it opens the auth URL in the Alipay app and waits for the app's answer, a broadcast
 *   ACTION_AUTH_RESULT with extras "code" (an AOAuthCode name) and "result" (JSON with
 *   "auth_code"); an interrupted wait is INTERRUPTED.
 * - account status change (McAccountStatusChangeModel): keeps the status, answers SUCCESS.
 */
package com.alipay.android.phone.inside.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.alipay.android.phone.inside.api.model.accountopenauth.AOAuthModel;
import com.alipay.android.phone.inside.api.model.accountopenauth.MCAccountStatusEnum;
import com.alipay.android.phone.inside.api.model.accountopenauth.McAccountStatusChangeModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.accountopenauth.AOAuthCode;
import com.alipay.android.phone.inside.api.result.accountopenauth.McAccountChangeCode;

import java.util.concurrent.CountDownLatch;

public class InsideOperationService {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String ACTION_AUTH_RESULT = "com.alipay.android.phone.inside.AUTH_RESULT";

    private static final InsideOperationService INSTANCE = new InsideOperationService();

    private volatile MCAccountStatusEnum mcAccountStatus;

    public static InsideOperationService getInstance() {
        return INSTANCE;
    }

    public static class RunInMainThreadException extends RuntimeException {
        public RunInMainThreadException() {
            super("startAction cannot run on the main thread");
        }
    }

    public OperationResult startAction(Context context, AOAuthModel model) {
        checkThread();
        Context app = context.getApplicationContext();
        try {
            app.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new OperationResult(AOAuthCode.ALIPAY_VERSION_UNMATCH, null);
        }
        final CountDownLatch answered = new CountDownLatch(1);
        final Intent[] answer = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answer[0] = intent;
                answered.countDown();
            }
        };
        app.registerReceiver(receiver, new IntentFilter(ACTION_AUTH_RESULT));
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAuthUrl()));
            intent.setPackage(ALIPAY_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            answered.await();
        } catch (InterruptedException e) {
            return new OperationResult(AOAuthCode.INTERRUPTED, null);
        } finally {
            app.unregisterReceiver(receiver);
        }
        AOAuthCode code;
        try {
            code = AOAuthCode.valueOf(answer[0].getStringExtra("code"));
        } catch (RuntimeException e) {
            code = AOAuthCode.FAILED;
        }
        return new OperationResult(code, answer[0].getStringExtra("result"));
    }

    public OperationResult startAction(Context context, McAccountStatusChangeModel model) {
        checkThread();
        mcAccountStatus = model.getMcAccountStatus();
        return new OperationResult(McAccountChangeCode.SUCCESS, null);
    }

    public MCAccountStatusEnum getMcAccountStatus() {
        return mcAccountStatus;
    }

    private static void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RunInMainThreadException();
        }
    }
}
