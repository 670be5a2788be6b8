/*
 * Stand-in for the mPaaS MultimediaVideoService (platform SDK, not served): creates the camera
 * view stand-in; the host registers it with the framework's service registry.
 */
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.CameraParams;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;

public class MultimediaVideoService {
    public SightCameraView createCameraView(Object host, Context context, CameraParams params) {
        return new SightCameraView(context, params);
    }
}
