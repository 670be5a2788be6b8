/*
 * Listener the message connection reports to: one call per received MsgInfo, plus numeric errors
 * and connection events keyed by type code.
 */
package com.pelvador.classsdk.interfaces;

import com.pelvador.classsdk.service.MessageServer;

/**
 * 课堂消息回调。onEvent 的连接状态：65536 已连接，65537 连接失败，65538 已关闭
 */
public interface ClassCallback {
    void onMessageReceived(MessageServer.MsgInfo msgInfo);

    void onError(int errorCode, String errorMsg);

    void onEvent(int type, String msg);
}
