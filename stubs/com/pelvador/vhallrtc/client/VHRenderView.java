/*
 * Stand-in for the class SDK vendor's RTC render view (not served): shows a plain dark
 * placeholder in place of the stream's video.
 */
package com.pelvador.vhallrtc.client;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.webrtc.RendererCommon;

public class VHRenderView extends View {
    public Stream stream;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

    public VHRenderView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    /** eglContext and renderer events of the real view; the placeholder needs neither */
    public void init(Object eglContext, Object rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType type) {
        scalingType = type;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void release() {
        stream = null;
    }
}
