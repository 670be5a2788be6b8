/*
 * Both methods default to no-ops, so implementers override only what they support.
 */
package com.pelvador.classsdk.service;

/**
 * 消息连接服务
 */
public interface IConnectService {
    default void connect() {
    }

    default void disconnect() {
    }
}
