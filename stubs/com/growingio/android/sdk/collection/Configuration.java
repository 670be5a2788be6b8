/*
 * Stand-in for GrowingIO's Configuration (analytics SDK, not served): keeps the settings the app
 * gives; nothing reads them.
 */
package com.growingio.android.sdk.collection;

public class Configuration {
    boolean trackAllFragments;
    boolean testMode;
    boolean debugMode;
    boolean hashTagEnable;
    boolean mutiprocess;
    boolean multiProcessCircle;

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setHashTagEnable(boolean enable) {
        this.hashTagEnable = enable;
        return this;
    }

    public Configuration setMutiprocess(boolean mutiprocess) {
        this.mutiprocess = mutiprocess;
        return this;
    }

    public Configuration supportMultiProcessCircle(boolean support) {
        this.multiProcessCircle = support;
        return this;
    }
}
