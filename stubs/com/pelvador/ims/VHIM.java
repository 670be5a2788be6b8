/*
 * Stand-in for the class SDK vendor's IM client (com.pelvador.ims.VHIM, not served). It joins its
 * channel through PelvadorSDK, so it is refused unless the SDK passed its package check; the
 * connection states go to the listener given to setOnConnectChangedListener.
 */
package com.pelvador.ims;

import com.pelvador.framework.PelvadorSDK;
import com.pelvador.framework.connect.IVHService;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.message.ConnectServer;

public class VHIM implements IVHService {

    public interface OnMessageListener {
        void onMessage(String msg);

        void onChannelStatus(String status);
    }

    private final String channelId;
    private final String token;
    private OnMessageListener messageListener;
    private PelvadorConnectService.OnConnectStateChangedListener connectListener;

    public VHIM(String channelId, String token) {
        this.channelId = channelId;
        this.token = token;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    public void setOnConnectChangedListener(PelvadorConnectService.OnConnectStateChangedListener listener) {
        connectListener = listener;
    }

    public void join() {
        PelvadorSDK.getInstance().join(this);
    }

    public void leave() {
        PelvadorSDK.getInstance().leave(this);
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public void onMessage(String msg) {
        if (messageListener != null) {
            messageListener.onMessage(msg);
        }
    }

    @Override
    public void onConnectStateChanged(ConnectServer.State state, int code) {
        if (connectListener != null) {
            connectListener.onStateChanged(state, code);
        }
    }
}
