/*
 * Headless fragment that carries one system permission request. beginRequest adds it with the
 * permission list in its arguments and the callback in a field. onResume fires the request once,
 * and onRequestPermissionsResult removes the fragment and splits the results into granted and
 * denied lists for the shared interceptor.
 */
package com.renrerio.marketingcollege.utils.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面的申请权限 Fragment：加入 Activity 后发起系统申请，结果交给拦截器后移除自身。
 */
public final class PermissionFragment extends Fragment {

    private static final String REQUEST_PERMISSIONS = "request_permissions";
    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 1024;

    private OnPermissionCallback mCallBack;
    /**
     * Prevents a second request each time the fragment resumes, such as when the permission dialog
     * closes and the host resumes.
     */
    private boolean mRequested;

    /**
     * 开启权限申请
     */
    public static void beginRequest(FragmentActivity activity, ArrayList<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(REQUEST_PERMISSIONS, permissions);
        fragment.setArguments(bundle);
        // Retained so the in-memory callback survives an activity recreation while the dialog is
        // showing.
        fragment.setRetainInstance(true);
        fragment.mCallBack = callback;
        // commitAllowingStateLoss lets the add go through even after state is saved. The
        // fragment's own toString serves as a unique tag.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequested) {
            return;
        }
        mRequested = true;
        List<String> permissions = getArguments().getStringArrayList(REQUEST_PERMISSIONS);
        // The system returns its result arrays in this same order.
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        FragmentActivity activity = getActivity();
        OnPermissionCallback callback = mCallBack;
        // Cleared before dispatch so a repeated result cannot reach the callback twice.
        mCallBack = null;
        if (activity != null) {
            // Removed before the callback check, so the fragment goes away even when no callback
            // remains.
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (callback == null || activity == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Set as soon as any denied permission reports no rationale; one such permission marks the
        // whole denied batch.
        boolean doNotAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // 拒绝且不再显示理由：用户选了“不再询问”
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    doNotAskAgain = true;
                }
            }
        }
        IPermissionInterceptor interceptor = EasyPermissions.getInterceptor();
        // Granted results are reported first, with the completeness flag true only if nothing was
        // denied. For example, A granted and B denied gives grantedPermissions([A], false) and
        // then deniedPermissions([B], ...). An empty result array triggers neither call.
        if (!granted.isEmpty()) {
            interceptor.grantedPermissions(activity, callback, granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            interceptor.deniedPermissions(activity, callback, denied, doNotAskAgain);
        }
    }
}
