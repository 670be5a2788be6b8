/*
 * Stand-in for the class SDK vendor's player interface (not served): the controls every player
 * has.
 */
package com.pelvador.player;

import android.view.SurfaceView;

public interface VHPlayer {
    void stop();

    void release();

    void resume();

    void setDisplay(SurfaceView view);

    void seekto(long to);

    void pause();

    void setDrawMode(int mode);

    Constants.State getState();

    void setListener(VHPlayerListener listener);

    boolean isPlaying();

    long getDuration();

    long getPosition();

    float setSpeed(float rate);
}
