package com.renrerio.marketingcollege.utils.permissions;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionInterceptorDefaults {

    /**
     * Static default behaviour for IPermissionInterceptor. `that` and `activity` are passed
     * through unused except where shown.
     */
    public static void requestPermissions(IPermissionInterceptor that, FragmentActivity activity,
        OnPermissionCallback callback, List<String> permissions) {
        // The list is copied, so the request works on its own ArrayList and later changes to the
        // caller's list do not reach it.
        PermissionFragment.beginRequest(activity, new ArrayList<>(permissions), callback);
    }

    public static void grantedPermissions(IPermissionInterceptor that, FragmentActivity activity,
        OnPermissionCallback callback, List<String> permissions, boolean all) {
        callback.onGranted(permissions, all);
    }

    public static void deniedPermissions(IPermissionInterceptor that, FragmentActivity activity,
        OnPermissionCallback callback, List<String> permissions, boolean never) {
        callback.onDenied(permissions, never);
    }
}
