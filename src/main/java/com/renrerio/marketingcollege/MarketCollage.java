/*
 * Process-wide holder for the app Context and an environment code. init must run before
 * getContext, getDevice or anything that relies on them, because both stay null or at their
 * default until then. The access token comes from SharedPreferenceUtil, not from this object.
 */
package com.renrerio.marketingcollege;

import android.content.Context;

import com.renrerio.marketingcollege.utils.CommonUtils;
import com.renrerio.marketingcollege.utils.SharedPreferenceExtraKeys;
import com.renrerio.marketingcollege.utils.SharedPreferenceUtil;

/**
 * 营销学院模块入口：保存应用上下文与运行环境。
 * The build type picks the environment: "release" is production (0); anything else is the
 * default development environment (-1).
 */
public class MarketCollage {

    private static final String RELEASE = "release";

    /**
     * volatile together with the double check in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile MarketCollage sInstance;

    private Context mContext;
    private int mEnvType = -1;

    private MarketCollage() {
    }

    public static MarketCollage getInstance() {
        if (sInstance == null) {
            synchronized (MarketCollage.class) {
                if (sInstance == null) {
                    sInstance = new MarketCollage();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, String buildType) {
        // Keeps the application context so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        // init only ever yields 0 or -1; for example, "debug" gives -1.
        mEnvType = RELEASE.equals(buildType) ? 0 : -1;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * -1 默认开发环境，0 生产，1 预发布，2-8 其它开发环境
     */
    public int getEnvType() {
        return mEnvType;
    }

    /**
     * 服务名后缀，生产环境为空
     */
    public String getServiceSuffix() {
        return "";
    }

    public String getAccessToken() {
        return (String) SharedPreferenceUtil.getData(SharedPreferenceExtraKeys.ACCESS_TOKEN_KEY, "");
    }

    public String getDevice() {
        return CommonUtils.getDeviceId(mContext);
    }
}
