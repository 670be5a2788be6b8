/*
 * Stand-in for the class SDK vendor's service interface (not served): a service the SDK core
 * joins to a channel and feeds messages and connection states.
 */
package com.pelvador.framework.connect;

import com.pelvador.message.ConnectServer;

public interface IVHService {
    String getChannelId();

    void onMessage(String msg);

    void onConnectStateChanged(ConnectServer.State state, int code);
}
