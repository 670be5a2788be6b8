/*
 * Sets up the app's libraries when each process starts. It keeps the Application in a static field
 * so that getContext can return the application context from anywhere. xUtils is set up in every
 * process. The main process then turns WebView debugging on or off from BuildConfig.DEBUG,
 * initializes the marketing college SDK, push, GrowingIO analytics and Bugly crash reporting.
 * Other processes only give WebView a data directory suffix, on Android P and later.
 */
package com.galdarix.ylh.marketing.college;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.galdarix.ylh.marketing.college.utils.JPushUtil;
import com.galdarix.ylh.marketing.college.utils.ProcessUtil;
import com.renrerio.marketingcollege.MarketCollage;
import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.x;

public class App extends Application {

    private static final String DEBUG = "debug";
    private static final String RELEASE = "release";
    private static Context sContext;

    /**
     * Returns the application context of the instance stored in onCreate. Calling it before
     * onCreate has set sContext throws a NullPointerException.
     */
    public static Context getContext() {
        return sContext.getApplicationContext();
    }

    private void initMarketCollage() {
        MarketCollage.getInstance().init(getApplicationContext(), BuildConfig.DEBUG ? DEBUG : RELEASE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        x.Ext.init(this);
        x.Ext.setDebug(true);
        // Everything in this branch runs once, in the main process only, so each SDK is not
        // started again in every extra process.
        if (ProcessUtil.isMainProcess(this)) {
            try {
                WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initMarketCollage();
            JPushUtil.initJPush(this);
            GrowingIO.startWithConfiguration(this, new Configuration()
                    .trackAllFragments()
                    .setTestMode(BuildConfig.DEBUG)
                    .setDebugMode(false)
                    .setHashTagEnable(true)
                    .setMutiprocess(true)
                    .supportMultiProcessCircle(true)
            );
            CrashReport.initCrashReport(getApplicationContext(), getString(R.string.bugly_id), false);
        } else {
            // WebView data directories must differ between processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The suffix is the process name, so each non-main process gets its own directory.
                WebView.setDataDirectorySuffix(ProcessUtil.getCurrentProcessName(this));
            }
        }
    }
}
