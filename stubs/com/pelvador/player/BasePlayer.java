/*
 * Part of the stand-ins for the class SDK vendor's players (not served): the state and the
 * play clock the stand-in players share. There is no decoder: the position runs with the clock
 * at the set speed while playing, up to the duration when one is known. Listener calls are
 * posted to the main looper.
 */
package com.pelvador.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

public abstract class BasePlayer implements VHPlayer {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected VHPlayerListener listener;
    protected Constants.State state = Constants.State.IDLE;
    protected SurfaceView display;
    protected int drawMode;
    /** ms, 0 while unknown (live) */
    protected long duration;
    private long base;
    private long startedAt;
    private float speed = 1f;

    /** Starts the clock from the current position */
    protected void playing() {
        startedAt = SystemClock.elapsedRealtime();
        setState(Constants.State.START);
    }

    protected void setState(final Constants.State newState) {
        state = newState;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onStateChanged(newState);
            }
        });
    }

    protected void event(final int what, final String msg) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onEvent(what, msg);
            }
        });
    }

    protected void error(final int category, final int what, final String msg) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onError(category, what, msg);
            }
        });
    }

    @Override
    public long getPosition() {
        if (state != Constants.State.START) {
            return base;
        }
        long now = base + (long) ((SystemClock.elapsedRealtime() - startedAt) * speed);
        if (duration > 0 && now >= duration) {
            base = duration;
            setState(Constants.State.END);
            return duration;
        }
        return now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void seekto(long to) {
        base = Math.max(0, duration > 0 ? Math.min(to, duration) : to);
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public float setSpeed(float rate) {
        base = getPosition();
        startedAt = SystemClock.elapsedRealtime();
        speed = rate;
        return speed;
    }

    @Override
    public void pause() {
        if (state == Constants.State.START) {
            base = getPosition();
            setState(Constants.State.PAUSE);
        }
    }

    @Override
    public void resume() {
        if (state == Constants.State.PAUSE) {
            playing();
        }
    }

    @Override
    public void stop() {
        base = 0;
        setState(Constants.State.STOP);
    }

    @Override
    public void release() {
        stop();
        listener = null;
        display = null;
    }

    @Override
    public boolean isPlaying() {
        return state == Constants.State.START;
    }

    @Override
    public Constants.State getState() {
        return state;
    }

    @Override
    public void setListener(VHPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDisplay(SurfaceView view) {
        display = view;
    }

    @Override
    public void setDrawMode(int mode) {
        drawMode = mode;
    }
}
