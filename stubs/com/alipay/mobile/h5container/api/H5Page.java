/*
 * Stand-in for the Nebula H5 container's page (host container, not served): the start parameters
 * the page was opened with (appId, nbsn, nbsource, ...).
 */
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

public class H5Page {
    private final Bundle params;

    public H5Page(Bundle params) {
        this.params = params;
    }

    public Bundle getParams() {
        return params;
    }
}
