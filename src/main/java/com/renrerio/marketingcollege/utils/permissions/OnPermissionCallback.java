package com.renrerio.marketingcollege.utils.permissions;

import java.util.List;

/**
 * Receives the outcome of a permission request. Interceptors are handed this callback alongside
 * each result.
 */
public interface OnPermissionCallback {

    /**
     * 权限被拒绝回调
     *
     * @param permissions 申请失败的权限列表
     * @param never       是否为不再询问的模式
     */
    default void onDenied(List<String> permissions, boolean never) {
        // A denial is ignored unless the callback overrides this.
    }

    /**
     * 权限被授予回调
     *
     * @param permissions 申请成功的权限列表
     * @param all         是否全部授予了
     */
    void onGranted(List<String> permissions, boolean all);
}
