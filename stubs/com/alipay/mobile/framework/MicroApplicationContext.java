/*
 * Stand-in for the mPaaS framework's micro-application context (platform host, not served): the
 * service registry; the host registers each service under its interface's class name.
 */
package com.alipay.mobile.framework;

import java.util.HashMap;
import java.util.Map;

public class MicroApplicationContext {
    private final Map<String, Object> services = new HashMap<>();

    public synchronized void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    public synchronized Object findServiceByInterface(String interfaceName) {
        return services.get(interfaceName);
    }
}
