/*
 * Stand-in for the Nebula H5 service (host container, not served): keeps the plug-in configs
 * registered with it and dispatches a page's bridge event to the plug-in whose config lists the
 * action; the plug-in is created from its class name on first use and prepared once.
 */
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.alipay.mobile.nebula.util.H5Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5Service {
    private static final String TAG = "H5Service";

    private final List<H5PluginConfig> configs = new CopyOnWriteArrayList<>();
    private final Map<String, H5SimplePlugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, H5EventFilter> filters = new ConcurrentHashMap<>();

    public void addPluginConfig(H5PluginConfig config) {
        configs.add(config);
    }

    /** Sends the event to the plug-ins that take it; an action nobody takes gets error 1. */
    public boolean sendEvent(H5Event event, H5BridgeContext bridgeContext) {
        for (H5PluginConfig config : configs) {
            if (config.getEvents() == null
                    || !Arrays.asList(config.getEvents().split("\\|")).contains(event.getAction())) {
                continue;
            }
            H5SimplePlugin plugin = plugin(config.getClassName());
            if (plugin == null || !filters.get(config.getClassName()).hasAction(event.getAction())) {
                continue;
            }
            if (plugin.interceptEvent(event, bridgeContext) || plugin.handleEvent(event, bridgeContext)) {
                return true;
            }
        }
        bridgeContext.sendError(1, "invalid api: " + event.getAction());
        return false;
    }

    private synchronized H5SimplePlugin plugin(String className) {
        H5SimplePlugin plugin = plugins.get(className);
        if (plugin == null) {
            try {
                plugin = (H5SimplePlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                H5Log.w(TAG, "plugin not available: " + className);
                return null;
            }
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            filters.put(className, filter);
            plugins.put(className, plugin);
        }
        return plugin;
    }
}
