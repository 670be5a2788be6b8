/*
 * Stand-in for WebRTC's RendererCommon (org.webrtc, not served on Maven Central): the scaling
 * types a render view is given.
 */
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }
}
