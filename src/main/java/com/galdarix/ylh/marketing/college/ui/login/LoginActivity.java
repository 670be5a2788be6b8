/*
 * Login screen with two modes: direct-seller account with password, and phone with verification
 * code. The radio group switches which input panel and underline are visible and records the
 * choice in mLoginWay. LoginPresenter reads the inputs through the LoginView getters and reports
 * back through loginSuccess, loginFailure, startCount and the other view methods. onCreate
 * registers a login-expired broadcast receiver and an EventBus subscriber, and onDestroy removes
 * both. A platform-updating event opens the maintenance page and closes this screen.
 */
package com.galdarix.ylh.marketing.college.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;
import com.galdarix.ylh.marketing.college.bean.PlatformUpdatingBean;
import com.galdarix.ylh.marketing.college.bean.RestLoginResponse;
import com.galdarix.ylh.marketing.college.dialog.LoginFailureDialog;
import com.galdarix.ylh.marketing.college.utils.CollegeTokenUtil;
import com.galdarix.ylh.marketing.college.utils.Configurations;
import com.galdarix.ylh.marketing.college.utils.JPushUtil;
import com.galdarix.ylh.marketing.college.utils.JSHUtils;
import com.galdarix.ylh.marketing.college.view.CountDownButton;
import com.renrerio.marketingcollege.MarketCollageRoute;
import com.renrerio.marketingcollege.base.BaseMvpActivity;
import com.renrerio.marketingcollege.utils.MarketToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends BaseMvpActivity<LoginPresenter, LoginView>
        implements LoginView, MarketCollageRoute.OnRouteCallbackListener {

    /**
     * Values returned by getLoginWay, from which the presenter can tell which login mode is
     * selected.
     */
    private static final int LOGIN_WAY_BY_DIRECT_SELLER = 100;
    private static final int LOGIN_WAY_BY_OTHER = 101;

    /**
     * Broadcasting this action while the screen exists shows the expiry message and starts a fresh
     * login screen.
     */
    public static final String RECEIVER_ACTION_LOGIN_EXPIRED = "receiver_action_login_expired";

    private RadioGroup mRgLoginWay;
    private RadioButton mRbtnLoginByDirectSellerAccount;
    private RadioButton mRbtnLoginByOtherAccount;
    private LinearLayout mLlLoginByDirectSellerAccount;
    private AppCompatEditText mEtAccount;  //直销账号
    private AppCompatEditText mEtPassword;  //密码
    private AppCompatCheckBox mCbRememberPassword;
    private LinearLayout mLlLoginByOtherAccount;
    private AppCompatEditText mEtPhone;  //手机号
    private AppCompatEditText mEtVerificationCode;
    private CountDownButton mBtnGetVerificationCode;
    private View mLoginDirectSellerBottom;  //“直销账号登录/密码登录”底部横线
    private View mLoginOtherBottom;  //“其他渠道手机登录/动态码登录”底部横线

    /**
     * Starts in account-and-password mode, and changes only when the radio group reports one of
     * its two buttons.
     */
    private int mLoginWay = LOGIN_WAY_BY_DIRECT_SELLER; //登录方式

    private LoginExpiredReceiver mReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mRgLoginWay = findViewById(R.id.rg_login_way);
        mRbtnLoginByDirectSellerAccount = findViewById(R.id.rbtn_login_by_direct_seller_account);
        mRbtnLoginByOtherAccount = findViewById(R.id.rbtn_login_by_other_account);

        mLlLoginByDirectSellerAccount = findViewById(R.id.ll_login_by_direct_seller_account);
        mEtAccount = findViewById(R.id.et_account);
        mEtPassword = findViewById(R.id.et_password);
        mCbRememberPassword = findViewById(R.id.cb_remember_password);

        mLlLoginByOtherAccount = findViewById(R.id.ll_login_by_other_account);
        mEtPhone = findViewById(R.id.et_phone);
        mEtVerificationCode = findViewById(R.id.et_verification_code);
        mBtnGetVerificationCode = findViewById(R.id.btn_get_verification_code);
        mLoginDirectSellerBottom = findViewById(R.id.view_login_direct_seller_bottom);
        mLoginOtherBottom = findViewById(R.id.view_login_other_bottom);

        AppCompatButton btnLogin = findViewById(R.id.btn_login);
        // Login only triggers the presenter, which pulls the account, password, phone, code and
        // mode back through the getters below.
        btnLogin.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            mPresenter.login();
        });
        mRgLoginWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                VdsAgent.onCheckedChanged(this, radioGroup, checkId);
                // Each branch shows one panel and its underline and hides the other pair,
                // mirroring each visibility change to VdsAgent. An id matching neither button
                // changes nothing.
                if (checkId == mRbtnLoginByDirectSellerAccount.getId()) {
                    mLoginWay = LOGIN_WAY_BY_DIRECT_SELLER;
                    mLlLoginByDirectSellerAccount.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mLlLoginByDirectSellerAccount, View.VISIBLE);
                    mLlLoginByOtherAccount.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mLlLoginByOtherAccount, View.GONE);

                    //底部线条
                    mLoginDirectSellerBottom.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mLoginDirectSellerBottom, View.VISIBLE);
                    mLoginOtherBottom.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mLoginOtherBottom, View.GONE);
                } else if (checkId == mRbtnLoginByOtherAccount.getId()) {
                    mLoginWay = LOGIN_WAY_BY_OTHER;
                    mLlLoginByDirectSellerAccount.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mLlLoginByDirectSellerAccount, View.GONE);
                    mLlLoginByOtherAccount.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mLlLoginByOtherAccount, View.VISIBLE);

                    mLoginDirectSellerBottom.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mLoginDirectSellerBottom, View.GONE);
                    mLoginOtherBottom.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mLoginOtherBottom, View.VISIBLE);
                }
            }
        });

        mBtnGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // When the request succeeds, the presenter is expected to call startCount, which
                // starts the button countdown.
                mPresenter.getVerificationCode();
            }
        });
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        // Registers this activity with MarketCollageRoute, so route callbacks such as onLoginOut
        // and changeGuideStatus are delivered here.
        MarketCollageRoute.getInstance().setOnRouteCallbackListener(this);

        /*
         * 检查上次是否勾选了记住密码，并在自动登录前先给用户名和密码赋值
         */
        mPresenter.checkLoginAndPassword();
        mPresenter.autoLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * 设置app状态栏
         */
        StatusBarCompat.setStatusBarColor(getWindow(), Color.parseColor("#FFFFFF"), true);

        // Asks for the permissions JPush needs as soon as the login screen is created.
        JPushUtil.requestPermission(this);

        // 监听登录过期
        registerLoginExpiredReceiver();

        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters the receiver registered in onCreate, so it stops receiving after the
        // activity is destroyed.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void showLoginFailureDialog(String msg, String phone) {
        new LoginFailureDialog(this, msg, phone).show();
    }

    /**
     * 描述：判断当前界面是否需要保存账号及密码
     *
     * @return true: 保存 ;  false: 不保存
     */
    @Override
    public boolean needSaveAccountAndPassword() {
        return mCbRememberPassword.isChecked();
    }

    @Override
    public String getVerifyCode() {
        // Unlike the account, password and phone getters, the verification code is returned
        // without trimming whitespace.
        return mEtVerificationCode.getText().toString();
    }

    @Override
    public String getAccount() {
        return mEtAccount.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mEtPassword.getText().toString().trim();
    }

    @Override
    public int getLoginWay() {
        return mLoginWay;
    }

    @Override
    public String getPhone() {
        return mEtPhone.getText().toString().trim();
    }

    @Override
    public void checkStatus(String account, String password, boolean isRememberPassword,
                            int loginWay) {
        /*
         * 回填保存的用户名、密码以及记住密码的状态
         */
        mEtAccount.setText(account);
        mEtPassword.setText(password);
        mCbRememberPassword.setChecked(isRememberPassword);
    }

    @Override
    public void showMsg(String msg) {
        // Inflates a new toast layout on each call and shows the message centred as a long toast.
        View customToastView = LayoutInflater.from(this).inflate(R.layout.custom_toast_view, null);
        TextView textView = customToastView.findViewById(R.id.tv_custom_toast);
        textView.setText(msg);
        MarketToastUtils.showLongToastView(Gravity.CENTER, customToastView);
    }

    @Override
    public void loginSuccess(RestLoginResponse respBean) {
        // Marks the user as logged in and stores both tokens. It then opens the home route with
        // the terminal code and the current guide flag as firstEnter, and finishes, so back does
        // not return to login.
        Configurations.setMarketCollegeLoginStatus(this, true);
        //存取数据
        CollegeTokenUtil.setAccessToken(respBean.getAccessToken());
        CollegeTokenUtil.setRefreshToken(respBean.getRefreshToken());
        HashMap<String, Object> params = new HashMap<>();
        params.put("studyTerminalCode", respBean.getStudyTerminalCode());
        params.put("firstEnter", Configurations.isShowGuideView(LoginActivity.this));
        MarketCollageRoute.getInstance().jumpMarketCollageHomeTwo(params);
        finish();
    }

    @Override
    public void loginFailure(String msg) {
        // Login and verification-code failures both just show the message from the presenter as a
        // toast.
        showMsg(msg);
    }

    @Override
    public void startCount() {
        mBtnGetVerificationCode.startCount();
    }

    @Override
    public void getVerificationCodeFailure(String msg) {
        showMsg(msg);
    }

    /**
     * 登出
     */
    @Override
    public void onLoginOut() {
        // Opens a new login screen and clears the stored login status; this instance is not
        // finished here.
        startActivity(new Intent(this, LoginActivity.class));
        Configurations.setMarketCollegeLoginStatus(this, false);
    }

    @Override
    public void changeGuideStatus() {
        // Clears the guide flag, so later logins pass firstEnter as false.
        Configurations.setShowGuideView(LoginActivity.this, false);
    }

    /**
     * 注册登录过期广播接收者
     */
    private void registerLoginExpiredReceiver() {
        mReceiver = new LoginExpiredReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION_LOGIN_EXPIRED);
        // Registered at runtime, so the receiver only hears this action between onCreate and
        // onDestroy.
        registerReceiver(mReceiver, filter);
    }

    private class LoginExpiredReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // The receiver's filter holds this one action, but the check keeps any other intent
            // from logging the user out.
            if (RECEIVER_ACTION_LOGIN_EXPIRED.equals(intent.getAction())) {
                showMsg(getString(R.string.college_login_expired));
                onLoginOut();
            }
        }
    }

    /**
     * Delivered on the main thread. It sets the app code to study-h5 before passing the data on to
     * the updating page, then closes the login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void platformUpdating(PlatformUpdatingBean.DataBean data) {
        data.setAppCode("study-h5");
        JSHUtils.showPlatformUpdatingPage(this, data);
        finish();
    }

}
