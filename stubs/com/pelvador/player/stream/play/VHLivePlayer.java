/*
 * Stand-in for the class SDK vendor's own (PaaS) live player (not served). It needs the SDK
 * core's authorisation: unless PelvadorSDK passed its package check, init reports
 * onError(ERROR_AUTH, PelvadorSDK.ERROR_UNAUTHORISED) and start does nothing, as an unauthorised
 * SDK does. Authorised, start reports the first frame and plays.
 */
package com.pelvador.player.stream.play;

import android.content.Context;

import com.pelvador.framework.PelvadorSDK;
import com.pelvador.player.BasePlayer;
import com.pelvador.player.Constants;

public class VHLivePlayer extends BasePlayer {
    private final Context context;
    private String roomId;
    private boolean ready;

    public VHLivePlayer(Context context) {
        this.context = context;
    }

    public void init(String roomId, String accessToken) {
        this.roomId = roomId;
        ready = PelvadorSDK.getInstance().isAuthorised();
        if (!ready) {
            error(Constants.ERROR_AUTH, PelvadorSDK.ERROR_UNAUTHORISED, "SDK not authorised");
        }
    }

    public void start() {
        if (state == Constants.State.PAUSE) {
            resume();
        } else if (ready) {
            event(Constants.EVENT_FIRST_FRAME, roomId);
            playing();
        }
    }
}
