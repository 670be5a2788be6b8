/*
 * Stand-in for GrowingIO's entry point (analytics SDK, not served): starting it keeps the
 * configuration and sends nothing.
 */
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO {
    private static GrowingIO sInstance;
    private final Configuration mConfiguration;

    private GrowingIO(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        if (sInstance == null) {
            sInstance = new GrowingIO(configuration);
        }
        return sInstance;
    }
}
