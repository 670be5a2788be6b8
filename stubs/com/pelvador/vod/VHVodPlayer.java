/*
 * Stand-in for the class SDK vendor's own (PaaS) VOD player (not served). It needs the SDK core's
 * authorisation: unless PelvadorSDK passed its package check, init reports
 * onError(ERROR_AUTH, PelvadorSDK.ERROR_UNAUTHORISED) and start does nothing, as an unauthorised
 * SDK does. Authorised, init reports the ready event (-273) and start plays.
 */
package com.pelvador.vod;

import android.content.Context;

import com.pelvador.framework.PelvadorSDK;
import com.pelvador.player.BasePlayer;
import com.pelvador.player.Constants;

public class VHVodPlayer extends BasePlayer {
    private final Context context;
    private String vodId;
    private String dpi = "";
    private boolean ready;

    public VHVodPlayer(Context context) {
        this.context = context;
    }

    public void init(String vodId, String token) {
        this.vodId = vodId;
        ready = PelvadorSDK.getInstance().isAuthorised();
        if (ready) {
            event(Constants.EVENT_VOD_READY, vodId);
        } else {
            error(Constants.ERROR_AUTH, PelvadorSDK.ERROR_UNAUTHORISED, "SDK not authorised");
        }
    }

    public void start() {
        if (state == Constants.State.PAUSE) {
            resume();
        } else if (ready) {
            playing();
        }
    }

    public long getBufferedPosition() {
        return getPosition();
    }

    public void setDPI(String dpi) {
        this.dpi = dpi;
    }

    /** the cue points come with the PaaS record; without a PaaS service there are none */
    public String getCurePoint() {
        return null;
    }
}
