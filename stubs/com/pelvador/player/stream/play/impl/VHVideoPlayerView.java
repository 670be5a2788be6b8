/*
 * Stand-in for the class SDK vendor's video view (not served): the surface a player draws into;
 * here a plain black placeholder.
 */
package com.pelvador.player.stream.play.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

public class VHVideoPlayerView extends SurfaceView {
    private int drawMode;

    public VHVideoPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setDrawMode(int mode) {
        drawMode = mode;
    }

    public int getDrawMode() {
        return drawMode;
    }
}
