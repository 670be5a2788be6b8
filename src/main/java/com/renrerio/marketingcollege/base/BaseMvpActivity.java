/*
 * Base activity for the MVP screens. onCreate first copies router parameters from the intent's
 * JSON into params, then builds the presenter from the subclass's first type argument and binds it
 * to this activity, then sets the layout and calls initView, addListener and initData in that
 * order. Through IView it offers a loading dialog that is built once and reused, plus the shared
 * custom toast. It can also send the user to the app's system settings page when a permission is
 * missing.
 */
package com.renrerio.marketingcollege.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.utils.MarketToastUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMvpActivity<P extends IPresenter, V extends IView> extends AppCompatActivity implements IView {

    /**
     * Created reflectively in onCreate. The concrete activity must directly extend this class with
     * a concrete presenter class that has a public no-argument constructor; otherwise
     * PresenterHelper throws IllegalArgumentException.
     */
    public P mPresenter; // 持有子类Presenter引用
    protected LoadingDialog mLoadingDialog;
    /**
     * Filled from the nativeRouteParam extra before initView runs. Gson parses it into a Map whose
     * JSON numbers arrive as Double, so {"id":3} yields 3.0.
     */
    protected HashMap<String, Object> params = new HashMap<>();

    /**
     * 当前跳转设置页面的请求码
     */
    protected static final int SETTING_REQUEST_CODE = 1;

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //router解析参数，设置之前的参数
        String nativeRouteParam = getIntent().getStringExtra("nativeRouteParam");
        if (!TextUtils.isEmpty(nativeRouteParam)) {
            Log.d("跳转传递参数", nativeRouteParam);
            params.putAll(new Gson().fromJson(nativeRouteParam, Map.class));
        }
        // Created before setContentView, so the presenter is already bound when initView,
        // addListener and initData use it.
        mPresenter = PresenterHelper.create(this, 0, this);
        setContentView(getLayoutId());
        initView();
        addListener();
        initData();
    }

    @Override
    public void showLoading() {
        if (mLoadingDialog != null) {
            // A dialog shown on a finishing or destroyed activity has no live window to attach to,
            // so showing is skipped.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
                VdsAgent.showDialog(mLoadingDialog);
            }
        } else {
            // Built on first use and kept in mLoadingDialog, so later calls only show it again.
            // Neither the back key nor an outside tap dismisses it, so cancelLoading must be
            // called.
            mLoadingDialog = new LoadingDialog.Builder(this)
                    .setMessage("正在加载...")
                    .setCancelable(false)
                    .setCancelOutside(false).create();
            if (isFinishing() || isDestroyed()) {
                return;
            }
            mLoadingDialog.show();
            VdsAgent.showDialog(mLoadingDialog);
        }
    }

    @Override
    public void cancelLoading() {
        // Does nothing if showLoading has never run.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 获取 Activity 对应的 LayoutId
     */
    protected abstract int getLayoutId();


    protected abstract void initView();

    protected abstract void addListener();

    protected abstract void initData();


    /**
     * 提示用户前往设置页面开启权限
     *
     * @param hint 提示语
     */
    protected void showMissingPermissionDialog(String hint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(hint);

        // 拒绝, 关闭当前页面
        builder.setNegativeButton("取消",
                (dialog, which) -> {
                    VdsAgent.lambdaOnDialogClick(dialog, which);
                    // Declining closes this activity.
                    finish();
                });

        builder.setPositiveButton("设置",
                (dialog, which) -> {
                    VdsAgent.lambdaOnDialogClick(dialog, which);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    // The result comes back to onActivityResult with SETTING_REQUEST_CODE, where a
                    // subclass can check the permission again.
                    startActivityForResult(intent, SETTING_REQUEST_CODE);
                });

        // The back key and outside taps are disabled, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false);

        builder.show();

    }

    /**
     * 自定义样式的 Toast
     */
    @Override
    public void showMsg(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.marketing_college_custom_toast_view, null);
        TextView content = view.findViewById(R.id.tv_custom_toast);
        content.setText(msg);
        MarketToastUtils.showShortToastView(Gravity.CENTER, view);
    }

}
