/*
 * Lets a component receive its host page's activity results and resume events.
 */
package com.renrerio.mg.opsdk.webview;

import android.content.Intent;

/**
 * web容器页面的生命周期与页面返回结果
 */
public interface ActivityResultInterface {

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onResume();
}
