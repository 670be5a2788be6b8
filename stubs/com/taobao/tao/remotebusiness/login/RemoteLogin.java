/*
 * Stand-in for the mtop SDK's remote-login registry (mtop gateway SDK, not served): the login hook
 * per mtop instance.
 */
package com.taobao.tao.remotebusiness.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.intf.Mtop;

public class RemoteLogin {
    private static final Map<Mtop, IRemoteLogin> LOGINS = new ConcurrentHashMap<>();

    public static void setLoginImpl(Mtop mtop, IRemoteLogin login) {
        LOGINS.put(mtop, login);
    }

    public static IRemoteLogin getLogin(Mtop mtop) {
        return LOGINS.get(mtop);
    }
}
