package com.renrerio.marketingcollege.utils.permissions;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hooks around a permission request. Each hook receives the caller's callback, so an
 * implementation decides when and how results reach it.
 */
public interface IPermissionInterceptor {
    /**
     * 权限被拒绝时回调
     *
     * @param callback      权限申请监听
     * @param deniedList    申请失败的权限列表
     * @param doNotAskAgain 是否为不再询问的模式
     */
    default void deniedPermissions(FragmentActivity activity, OnPermissionCallback callback, List<String> deniedList, boolean doNotAskAgain) {
        callback.onDenied(deniedList, doNotAskAgain);
    }

    /**
     * 权限被授予时回调
     *
     * @param callback      权限申请监听
     * @param grantedList   申请成功的权限列表
     * @param allGranted    是否所有权限都申请成功
     */
    default void grantedPermissions(FragmentActivity activity, OnPermissionCallback callback, List<String> grantedList, boolean allGranted) {
        callback.onGranted(grantedList, allGranted);
    }

    /**
     * 开始执行申请权限请求
     *
     * @param activity           当前Activity
     * @param callback           权限申请监听
     * @param permissionList     请求的权限列表
     */
    default void requestPermissions(FragmentActivity activity, OnPermissionCallback callback, List<String> permissionList) {
        // The list is copied, so the request works on its own ArrayList and later changes to the
        // caller's list do not reach it.
        PermissionFragment.beginRequest(activity, new ArrayList<>(permissionList), callback);
    }
}
