/*
 * Stand-in for the class SDK vendor's message connection (com.pelvador.message.ConnectServer, not
 * served): only the connection states the SDK reads.
 */
package com.pelvador.message;

public class ConnectServer {

    public enum State {
        /** 连接中或连接失败 */
        STATE_CONNECTIONG,
        STATE_CONNECTED,
        STATE_DISCONNECT
    }
}
