package com.galdarix.ylh.marketing.college.start;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setting (robolectric.properties): on a device Retrofit delivers Call.enqueue callbacks on
 * the main thread; it tells the device by the VM name ("Dalvik"), which the JVM under Robolectric
 * does not have, so it would call back on OkHttp's threads. This gives it the device's executor.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
