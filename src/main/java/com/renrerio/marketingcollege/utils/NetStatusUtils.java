/*
 * Reports connectivity using the MarketCollage singleton's context, so callers pass no context of
 * their own.
 */
package com.renrerio.marketingcollege.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrerio.marketingcollege.MarketCollage;

/**
 * 网络状态
 */
public class NetStatusUtils {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetConnect() {
        ConnectivityManager manager = (ConnectivityManager) MarketCollage.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false. A network that is still
        // connecting also gives false, because isConnected requires an established link.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
