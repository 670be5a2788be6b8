/*
 * Stand-in for the Nebula plug-in config (host container, not served): the plug-in's class, its
 * "|"-separated events, bundle and scope.
 */
package com.alipay.mobile.nebula.config;

public class H5PluginConfig {
    public String bundleName;
    public String scope;
    public boolean lazyInit;
    private String className;
    private String events;

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getEvents() {
        return events;
    }
}
