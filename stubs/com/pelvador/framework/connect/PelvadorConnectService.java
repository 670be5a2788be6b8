/*
 * Stand-in for the class SDK vendor's connection service (not served): the listener type through
 * which the SDK core reports connection states.
 */
package com.pelvador.framework.connect;

import com.pelvador.message.ConnectServer;

public class PelvadorConnectService {

    public interface OnConnectStateChangedListener {
        void onStateChanged(ConnectServer.State state, int errorCode);
    }
}
