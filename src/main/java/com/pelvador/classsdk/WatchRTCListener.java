/*
 * Callback pair for the result of publishing the microphone; SimpleWatchRTCListener gives empty
 * bodies so callers override only the method they need.
 */
package com.pelvador.classsdk;

import android.os.Bundle;

/**
 * 上麦结果回调
 */
public interface WatchRTCListener {
    void onPublishMicSuccess();

    void onPublishMicError(String msg, Bundle extra);

    class SimpleWatchRTCListener implements WatchRTCListener {
        @Override
        public void onPublishMicSuccess() {
        }

        @Override
        public void onPublishMicError(String msg, Bundle extra) {
        }
    }
}
