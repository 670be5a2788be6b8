/*
 * Callback for one login attempt: UI shown, or cancelled.
 */
package com.mpaas.opensdk.auth;

import android.app.Activity;

/**
 * 单个登录事件的回调
 */
public interface ILoginCallback {

    /**
     * 登录界面已经显示
     */
    void onPrepared(Activity activity);

    void onCancel();
}
