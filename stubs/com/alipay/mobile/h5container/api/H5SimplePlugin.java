/*
 * Stand-in for the Nebula H5 container's plug-in base (host container, not served): a plug-in
 * names its actions in onPrepare and handles them; by default it handles nothing.
 */
package com.alipay.mobile.h5container.api;

public abstract class H5SimplePlugin {
    public void onPrepare(H5EventFilter filter) {
    }

    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }
}
