/*
 * Stand-in for the class SDK vendor's RTC stream (not served): a local or remote audio/video
 * stream with its user, its mute state and the render views it is shown in. There is no media:
 * a stream only keeps its state; mute calls report 200 to their callback.
 */
package com.pelvador.vhallrtc.client;

import java.util.ArrayList;
import java.util.List;

public class Stream {

    public enum PelvadorFrameResolutionValue {
        PelvadorFrameResolution320x240(0),
        PelvadorFrameResolution640x480(1),
        PelvadorFrameResolution1280x720(2);

        private final int value;

        PelvadorFrameResolutionValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String userId;
    public String streamId;
    public final boolean local;
    public String userData;
    public boolean audioMuted;
    public boolean videoMuted;
    public boolean frontCamera = true;
    private final List<VHRenderView> renderViews = new ArrayList<>();

    public Stream(String streamId, String userId, boolean local) {
        this.streamId = streamId;
        this.userId = userId;
        this.local = local;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void muteVideo(FinishCallback callback) {
        videoMuted = true;
        done(callback);
    }

    public void unmuteVideo(FinishCallback callback) {
        videoMuted = false;
        done(callback);
    }

    public void muteAudio(FinishCallback callback) {
        audioMuted = true;
        done(callback);
    }

    public void unmuteAudio(FinishCallback callback) {
        audioMuted = false;
        done(callback);
    }

    public void addRenderView(VHRenderView view) {
        view.stream = this;
        renderViews.add(view);
    }

    public void removeAllRenderView() {
        for (VHRenderView view : renderViews) {
            view.stream = null;
        }
        renderViews.clear();
    }

    private static void done(FinishCallback callback) {
        if (callback != null) {
            callback.onFinish(200, "");
        }
    }
}
