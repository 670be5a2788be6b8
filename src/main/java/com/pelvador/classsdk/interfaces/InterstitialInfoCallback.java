/*
 * Delivers an InterstitialInfo on success; errors come through the inherited onError.
 */
package com.pelvador.classsdk.interfaces;

import com.pelvador.classsdk.data.model.InterstitialInfo;

/**
 * 视频转场参数回调
 */
public interface InterstitialInfoCallback extends ErrorCallback {
    void onSuccess(InterstitialInfo info);
}
