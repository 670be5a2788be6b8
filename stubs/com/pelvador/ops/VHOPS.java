/*
 * Stand-in for the class SDK vendor's (PaaS) document renderer VHOPS (not served). join needs the
 * SDK core's authorisation: unless PelvadorSDK passed its package check it reports
 * onError(PelvadorSDK.ERROR_UNAUTHORISED, ...) and shows nothing, as an unauthorised SDK does.
 * Authorised, join reports the document created and active. Its view is a plain white
 * placeholder that keeps the play time and cue points it is given.
 */
package com.pelvador.ops;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelvador.framework.PelvadorSDK;

public class VHOPS {
    public static final String KEY_OPERATE = "operate";
    public static final String TYPE_ACTIVE = "active";
    public static final String TYPE_CREATE = "create";
    public static final String TYPE_DESTROY = "destroy";
    public static final String TYPE_SWITCHOFF = "switchoff";
    public static final String TYPE_SWITCHON = "switchon";

    public interface EventListener {
        void onEvent(String type, String key, String channelId);

        void onError(int code, int subCode, String errMsg);
    }

    /** The document view: a placeholder */
    public static class DocView extends View {
        long time;
        String cuePoint;

        DocView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        public void clear() {
            time = 0;
            invalidate();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String channelId;
    private final DocView view;
    private EventListener listener;
    private boolean editable;
    private boolean joined;
    private int delay;

    /** replay of a VOD's document */
    public VHOPS(Context context, String vodId, String broadcastId) {
        this.channelId = broadcastId != null ? broadcastId : vodId;
        this.view = new DocView(context);
    }

    /** live document of a channel */
    public VHOPS(Context context, String channelId, String roomId, String token, boolean live) {
        this.channelId = channelId;
        this.view = new DocView(context);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void join() {
        joined = PelvadorSDK.getInstance().isAuthorised();
        handler.post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (joined) {
                    listener.onEvent(KEY_OPERATE, TYPE_CREATE, channelId);
                    listener.onEvent(KEY_OPERATE, TYPE_ACTIVE, channelId);
                } else {
                    listener.onError(PelvadorSDK.ERROR_UNAUTHORISED, 0, "SDK not authorised");
                }
            }
        });
    }

    public void leave() {
        if (!joined) {
            return;
        }
        joined = false;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onEvent(KEY_OPERATE, TYPE_DESTROY, channelId);
            }
        });
    }

    public DocView getActiveView() {
        return view;
    }

    public void seekTo(long time) {
        view.time = time;
    }

    public void setCue_point(String cuePoint) {
        view.cuePoint = cuePoint;
    }

    public void setDealTime(int delay) {
        this.delay = delay;
    }

    public void setTime(long time) {
        view.time = time;
    }
}
