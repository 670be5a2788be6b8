package com.renrerio.marketingcollege.utils.permissions;

import java.util.List;

/**
 * Static default for OnPermissionCallback.onDenied: a denial is ignored unless the callback
 * overrides it.
 */
public final class OnPermissionCallbackDefaults {

    public static void onDenied(OnPermissionCallback callback, List<String> permissions,
        boolean never) {
    }
}
