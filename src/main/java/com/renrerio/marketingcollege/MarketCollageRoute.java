/*
 * Singleton that opens the college home page in CollegeWebViewActivity and stores one host
 * listener for logout and guide-status events; setting a new listener replaces the old one.
 */
package com.renrerio.marketingcollege;

import android.content.Context;
import android.content.Intent;

import com.renrerio.marketingcollege.ui.web.CollegeWebViewActivity;
import com.renrerio.marketingcollege.ui.web.H5Page;

import java.util.HashMap;
import java.util.Map;

/**
 * 营销学院路由：打开学院首页，并把学院页的退出登录、引导状态回调交给宿主
 */
public class MarketCollageRoute {

    private static volatile MarketCollageRoute sInstance;

    private OnRouteCallbackListener mOnRouteCallbackListener;

    private MarketCollageRoute() {
    }

    public static MarketCollageRoute getInstance() {
        if (sInstance == null) {
            synchronized (MarketCollageRoute.class) {
                if (sInstance == null) {
                    sInstance = new MarketCollageRoute();
                }
            }
        }
        return sInstance;
    }

    public void setOnRouteCallbackListener(OnRouteCallbackListener listener) {
        mOnRouteCallbackListener = listener;
    }

    public OnRouteCallbackListener getOnRouteCallbackListener() {
        return mOnRouteCallbackListener;
    }

    /**
     * 打开学院首页 /#/public/homeTwo?key1=value1&key2=value2...
     */
    public void jumpMarketCollageHomeTwo(HashMap<String, Object> params) {
        // Builds the query as key=value& per entry. Values use toString and are not URL-encoded,
        // and HashMap gives no fixed order.
        StringBuilder sb = new StringBuilder(H5Page.MARKET_COLLAGE_URL_TWO).append("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the last character: the trailing & after the entries, or the ? itself when params
        // is empty. For example, {a=1} gives URL?a=1.
        sb.deleteCharAt(sb.length() - 1);
        // Uses the context set by MarketCollage.init, so init must run first.
        Context context = MarketCollage.getInstance().getContext();
        Intent intent = new Intent(context, CollegeWebViewActivity.class);
        intent.putExtra("url", sb.toString());
        // Needed because the application context has no task to start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface OnRouteCallbackListener {
        void onLoginOut();

        void changeGuideStatus();
    }
}
