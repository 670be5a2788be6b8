/*
 * Stand-in for the class service's message server (the vendor's socket.io service, not
 * reachable): a socket.io server (netty-socketio) on 127.0.0.1. A client connects with the
 * message token of a join (query "token"); any other token is refused at the handshake. A client
 * is put in its class's room, and ClassApi sends the class's "cmd" and "flashMsg" events to it.
 */
package com.example.standin;

import com.corundumstudio.socketio.AuthorizationListener;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class MessageChannel {
    private final SocketIOServer server;
    private final int port;

    public MessageChannel(final ClassApi api) throws IOException {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public boolean isAuthorized(HandshakeData data) {
                return api.joinByMessageToken(data.getSingleUrlParam("token")) != null;
            }
        });
        server = new SocketIOServer(config);
        server.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                ClassApi.Join join = api.joinByMessageToken(client.getHandshakeData().getSingleUrlParam("token"));
                if (join == null) {
                    client.disconnect();
                } else {
                    client.joinRoom(join.webinarId);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Sends an event with a JSON text payload to the clients of a class */
    public void send(String webinarId, String event, String json) {
        server.getRoomOperations(webinarId).sendEvent(event, json);
    }

    public void stop() {
        server.stop();
    }
}
