/*
 * Stand-in for the mPaaS framework's micro application context (host framework, not served): the
 * registry of the services the host registers, looked up by interface name.
 */
package com.alipay.mobile.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContext {
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String interfaceName) {
        return (T) services.get(interfaceName);
    }
}
