/*
 * Gate before a live class. It reads the class SDK settings from the app's manifest meta-data and
 * initializes VHClass once per process. It then asks VHClass to join and maps the RequestCallback
 * result to success or fail. A missing meta-data bundle fails the join with a resource message,
 * and init is retried on the next call because the flag is set only on success.
 */
package com.renrerio.marketingcollege;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.interfaces.RequestCallback;

/**
 * 直播课堂入口：首次使用时按应用设置（manifest meta-data）初始化课堂 SDK，再加入课堂。
 * Not the SDK's VHClass: this is the app's gate the college page passes before it opens
 * VhLiveClassActivity.
 */
public class VhClass {

    /**
     * Manifest meta-data names; a missing key reads as null but does not stop init.
     */
    private static final String KEY_APP_KEY = "vh_class_app_key";
    private static final String KEY_APP_SECRET = "vh_class_app_secret";
    private static final String KEY_BASE_URL = "vh_class_base_url";
    private static final String KEY_BASE_YUN_URL = "vh_class_base_yun_url";

    private static VhClass sInstance;

    /**
     * Set only after initExtra and init have both run.
     */
    private boolean mInitialized;

    public interface VhClassJoinCallBack {
        void fail(String msg);

        void success();
    }

    /**
     * synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized VhClass getInstance() {
        if (sInstance == null) {
            sInstance = new VhClass();
        }
        return sInstance;
    }

    private VhClass() {
    }

    /**
     * 加入课堂：eduId 为课堂 ID，invitationCode 为口令；加入成功（服务端应答后）才回调 success
     */
    public void isCanJoinClass(String eduId, String invitationCode, final VhClassJoinCallBack callBack) {
        // Needs MarketCollage.init to have run, because the context comes from there.
        Context context = MarketCollage.getInstance().getContext();
        if (!init(context)) {
            callBack.fail(context.getString(R.string.marketing_college_vh_class_settings_error));
            return;
        }
        // Passes the device id and a fixed nick-name string; the SDK's answer decides which of the
        // two callbacks fires.
        VHClass.getInstance().joinClass(eduId, MarketCollage.getInstance().getDevice(),
                context.getString(R.string.marketing_college_vh_class_nick_name), invitationCode, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        callBack.success();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        callBack.fail(errorMsg);
                    }
                });
    }

    /**
     * 初始化 SDK（只做一次）。initExtra 先于 init，app_id 才会生效
     */
    private boolean init(Context context) {
        if (mInitialized) {
            return true;
        }
        Bundle settings;
        try {
            // GET_META_DATA is required, otherwise metaData comes back null.
            settings = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Treated like absent meta-data, so the join fails instead of throwing.
            settings = null;
        }
        if (settings == null) {
            return false;
        }
        Bundle extra = new Bundle();
        extra.putString("baseUrl", settings.getString(KEY_BASE_URL));
        extra.putString("base_yun_url", settings.getString(KEY_BASE_YUN_URL));
        VHClass.getInstance().initExtra(extra);
        VHClass.getInstance().init(context, settings.getString(KEY_APP_KEY), settings.getString(KEY_APP_SECRET));
        mInitialized = true;
        return true;
    }
}
