/*
 * Fluent entry point for runtime permission requests. with() captures a context, permission()
 * collects unique names in order, and request() finds the hosting FragmentActivity and checks that
 * every name is declared in the manifest. It then either reports the whole list as already granted
 * or hands it to the shared interceptor. That single default interceptor is also what
 * PermissionFragment gets from getInterceptor, so results from both paths reach the callback the
 * same way. The collected list is never reset, and each request() call checks grant state again.
 */
package com.renrerio.marketingcollege.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限申请入口：with(activity).permission(...).request(callback)
 * 全部已授予时直接回调 onGranted(list, true)；否则交给拦截器发起申请（PermissionFragment）。
 * 申请的权限必须在清单文件中注册，否则抛出 ManifestRegisterException。
 */
public final class EasyPermissions {

    /** 默认拦截器：各方法走 IPermissionInterceptor 的默认实现 */
    private static final IPermissionInterceptor INTERCEPTOR = new IPermissionInterceptor() {
    };

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private EasyPermissions(Context context) {
        mContext = context;
    }

    public static EasyPermissions with(Context context) {
        return new EasyPermissions(context);
    }

    public EasyPermissions permission(String permission) {
        // Duplicates are ignored, so permission(A).permission(A) requests A once.
        if (!mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        FragmentActivity activity = findActivity(mContext);
        if (activity == null) {
            // Thrown for application or service contexts, and for an Activity that is not a
            // FragmentActivity.
            throw new IllegalArgumentException("The context must be a FragmentActivity");
        }
        // Runs before any grant check, so an undeclared permission throws even when every other
        // permission is already granted.
        checkManifest(activity, mPermissions);

        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing grant sends the full list, including already-granted entries, to the
                // interceptor.
                INTERCEPTOR.requestPermissions(activity, callback, mPermissions);
                return;
            }
        }
        // Reached only when every name is granted or the list is empty; true marks the set as
        // complete.
        INTERCEPTOR.grantedPermissions(activity, callback, mPermissions, true);
    }

    static IPermissionInterceptor getInterceptor() {
        return INTERCEPTOR;
    }

    private static FragmentActivity findActivity(Context context) {
        while (context != null) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            // Unwraps ContextWrapper layers, e.g. a ContextThemeWrapper around the activity. It
            // stops at a plain Activity or a non-wrapper context, since neither can lead to a
            // FragmentActivity.
            if (context instanceof Activity || !(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void checkManifest(Context context, List<String> permissions) {
        String[] registered;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            registered = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            registered = null;
        }
        // An app that declares no permissions at all fails here, before any single name is
        // checked.
        if (registered == null || registered.length == 0) {
            throw new ManifestRegisterException();
        }
        List<String> list = Arrays.asList(registered);
        for (String permission : permissions) {
            if (!list.contains(permission)) {
                throw new ManifestRegisterException(permission);
            }
        }
    }
}
