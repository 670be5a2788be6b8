/*
 * Runs the login screen's logic: it reads and checks input from the attached LoginView, sends the
 * verification-code, password-login or code-check request, and reports each result back to the
 * view. Two login modes are told apart by LOGIN_BY_PASSWORD and LOGIN_BY_OTHER. After a successful
 * login the mode is saved in Configurations, and autoLogin replays that mode. A password login
 * also saves the account, and the password if asked, which checkLoginAndPassword later reads to
 * fill in the form. The Retrofit callbacks check isViewAttached before they touch the view.
 */
package com.galdarix.ylh.marketing.college.ui.login;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.ylh.marketing.college.App;
import com.galdarix.ylh.marketing.college.R;
import com.galdarix.ylh.marketing.college.api.CollegeApiService;
import com.galdarix.ylh.marketing.college.bean.CheckVerifyCodeRequest;
import com.galdarix.ylh.marketing.college.bean.RestLoginResponse;
import com.galdarix.ylh.marketing.college.listeners.OnNewAccessTokenListener;
import com.galdarix.ylh.marketing.college.manager.AccountManager;
import com.galdarix.ylh.marketing.college.utils.CollegeTokenUtil;
import com.galdarix.ylh.marketing.college.utils.Configurations;
import com.galdarix.ylh.marketing.college.utils.JPushUtil;
import com.galdarix.ylh.marketing.college.utils.JSHUtils;
import com.renrerio.marketingcollege.MarketCollageRoute;
import com.renrerio.marketingcollege.base.IPresenter;
import com.renrerio.marketingcollege.base.http.BaseResponseHttpCallBack;
import com.renrerio.marketingcollege.base.http.NoTokenRetrofitManager;
import com.renrerio.marketingcollege.base.http.RetrofitManager;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;

import java.util.HashMap;

public class LoginPresenter extends IPresenter<LoginView> {
    /**
     * Application context from App, used for every Configurations read and write and for string
     * resources.
     */
    private Context mContext;
    /**
     * Mode value for account and password; it is compared with the view's getLoginWay and saved
     * through setLoginWay after a password login succeeds.
     */
    public static final int LOGIN_BY_PASSWORD = 100;
    /**
     * Mode value for phone and code; any view or stored mode other than LOGIN_BY_PASSWORD is
     * handled as this one.
     */
    public static final int LOGIN_BY_OTHER = 101;

    public LoginPresenter() {
        mContext = App.getContext();
    }


    /**
     * An empty or malformed phone number stops before any request. On success the view starts its
     * countdown; otherwise the server's message is shown.
     */
    public void getVerificationCode() {
        String phone = getView().getPhone();
        if (TextUtils.isEmpty(phone)) {
            getView().showMsg("请输入手机号");
            return;
        }
        if (!JSHUtils.judgePhoneNum(phone)) {
            getView().showMsg("手机号码输入有误");
            return;
        }
        getView().showLoading();
        RetrofitManager.build(CollegeApiService.class)
                .sendVerifyCode("https://college.example/jsh-study-service-marketing/api/marketing/page/authorization/send-verify-code", phone)
                .enqueue(new BaseResponseHttpCallBack<RestLoginResponse>() {

                    @Override
                    public void onFail(ErrorInfo info) {
                        // The response can arrive after the view has been detached, so the
                        // callback returns before calling getView.
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().cancelLoading();
                        getView().getVerificationCodeFailure(info.getErrorMessage());
                    }

                    @Override
                    public void onSuccess(RestLoginResponse data) {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().cancelLoading();
                        boolean success = data.isSuccess();
                        int code = data.getCode();
                        String phone = data.getPhone();
                        if (success) {
                            getView().startCount();
                        } else {
                            // Only code 3 gets the dialog, which carries the phone from the
                            // response; every other failure code is shown as a plain message.
                            if (code != 3) {
                                getView().showMsg(data.getRestfulErrorMessage());
                            } else {
                                getView().showLoginFailureDialog(data.getRestfulErrorMessage(), phone);
                            }
                        }
                    }
                });
    }


    /**
     * Fills in the form from saved settings. The password is blanked unless remember is on. The
     * third argument is true when remember is on or no account is stored: for example, account "a"
     * with remember off gives password "" and false.
     */
    public void checkLoginAndPassword() {
        String storedAccount = Configurations.getMarketCollegeLoginAccount(mContext);
        String storedPassword = Configurations.getMarketCollegeLoginPassword(mContext);
        boolean rememberPassword = Configurations.isRememberMarketCollegePassword(mContext);
        int loginWay = Configurations.getLoginWay(mContext);

        if (isViewAttached()) {
            getView().checkStatus(storedAccount, !rememberPassword ? "" : storedPassword, rememberPassword || TextUtils.isEmpty(storedAccount), loginWay);
        }
    }

    /**
     * Both branches pass autoLogin false, so the input comes from the view rather than from
     * storage.
     */
    public void login() {
        boolean loginByPassword = getView().getLoginWay() == LoginPresenter.LOGIN_BY_PASSWORD;
        if (loginByPassword) {
            loginByPassword(false);
        } else {
            loginByPhone(false);
        }
    }

    /**
     * With autoLogin the stored account and password are used, and a missing one ends the call
     * silently. Otherwise the view's input is checked and saved before the request, so the account
     * stays stored even if the login then fails.
     */
    private void loginByPassword(boolean autoLogin) {
        final String account;
        final String password;
        if (autoLogin) {
            account = Configurations.getMarketCollegeLoginAccount(mContext);
            password = Configurations.getMarketCollegeLoginPassword(mContext);
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                return;
            }
        } else {
            account = getView().getAccount();
            if (TextUtils.isEmpty(account)) {
                getView().showMsg("请输入账号");
                return;
            }
            password = getView().getPassword();
            if (TextUtils.isEmpty(password)) {
                getView().showMsg("请输入密码");
                return;
            }
            Configurations.setMarketCollegeLoginAccount(mContext, account);
            // the password is kept only when the user asks to remember it
            Configurations.setMarketCollegeLoginPassword(mContext, getView().needSaveAccountAndPassword() ? password : "");
            // The remember flag follows the same choice, which lets checkLoginAndPassword tell a
            // blanked password from a remembered one.
            if (getView().needSaveAccountAndPassword()) {
                Configurations.rememberMarketCollegePassword(mContext, true);
            } else {
                Configurations.rememberMarketCollegePassword(mContext, false);
            }
        }

        getView().showLoading();
        NoTokenRetrofitManager.build(CollegeApiService.class)
                .restLogin("https://college.example/jsh-study-service-marketing/api/marketing/page/authorization/rest-login", account, password, "zxy")
                .enqueue(new BaseResponseHttpCallBack<RestLoginResponse>() {
                    @Override
                    public void onFail(ErrorInfo info) {
                        if (isViewAttached()) {
                            getView().cancelLoading();
                            getView().loginFailure(info.getErrorMessage());
                        }
                    }

                    @Override
                    public void onSuccess(RestLoginResponse data) {
                        boolean success = data.isSuccess();
                        int code = data.getCode();
                        String phone = data.getPhone();
                        // The mode is saved as password so autoLogin takes this path next time.
                        // The push tag and AccountManager are keyed by the account that was sent:
                        // for example, account "abc" gives the tag "user_abc".
                        if (success) {
                            if (isViewAttached()) {
                                getView().cancelLoading();
                                getView().loginSuccess(data);
                                Configurations.setLoginWay(mContext, LOGIN_BY_PASSWORD);
                                JPushUtil.setTags("user_" + account);
                                AccountManager.getInstance().setAccount(account);
                            }
                        } else {
                            if (isViewAttached()) {
                                getView().cancelLoading();
                                // Same split as in getVerificationCode: code 3 opens the dialog
                                // with the returned phone.
                                if (code != 3) {
                                    getView().showMsg(data.getRestfulErrorMessage());
                                } else {
                                    getView().showLoginFailureDialog(data.getRestfulErrorMessage(), phone);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * With autoLogin no code is checked. A usable refresh token is required. A usable access token
     * goes straight to the home route, and otherwise a new access token is fetched first. Either
     * way the method returns before reading any input.
     */
    private void loginByPhone(boolean autoLogin) {
        if (autoLogin) {
            boolean refreshTokenCanUse = CollegeTokenUtil.refreshTokenCanUse();
            if (!refreshTokenCanUse) {
                getView().showMsg(mContext.getString(R.string.college_login_expired));
                return;
            }
            boolean accessTokenCanUse = CollegeTokenUtil.accessTokenCanUse();
            if (accessTokenCanUse) {
                HashMap<String, Object> map = new HashMap<>();
                // Route parameters for the home screen; firstEnter carries the guide flag from
                // Configurations.
                map.put("studyTerminalCode", 3);
                map.put("firstEnter", Configurations.isShowGuideView(mContext));
                MarketCollageRoute.getInstance().jumpMarketCollageHomeTwo(map);
            } else {
                getView().showLoading();
                CollegeTokenUtil.getNewAccessToken(new OnNewAccessTokenListener() {
                    @Override
                    public void onSuccess() {
                        getView().cancelLoading();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("studyTerminalCode", 3);
                        map.put("firstEnter", Configurations.isShowGuideView(mContext));
                        MarketCollageRoute.getInstance().jumpMarketCollageHomeTwo(map);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        getView().cancelLoading();
                        getView().showMsg(mContext.getString(R.string.college_login_expired));
                    }
                });
            }
            // Auto-login ends here, so the manual phone and code checks below do not run.
            return;
        }

        // Manual path: the phone and the code only need to be non-empty here; the phone format is
        // checked in getVerificationCode.
        final String phone = getView().getPhone();
        if (TextUtils.isEmpty(phone)) {
            getView().showMsg("请输入手机号");
            return;
        }
        String verifyCode = getView().getVerifyCode();
        if (TextUtils.isEmpty(verifyCode)) {
            getView().showMsg("请输入验证码");
            return;
        }

        getView().showLoading();

        // The phone and the code go to the server together in one request body instead of as
        // separate parameters.
        CheckVerifyCodeRequest request = new CheckVerifyCodeRequest();
        request.setPhone(phone);
        request.setVerifyCode(verifyCode);

        NoTokenRetrofitManager.build(CollegeApiService.class)
                .checkVerifyCode("https://college.example/jsh-study-service-marketing/api/marketing/page/authorization/check-verify-code", request)
                .enqueue(new BaseResponseHttpCallBack<RestLoginResponse>() {
                    @Override
                    public void onFail(ErrorInfo info) {
                        if (isViewAttached()) {
                            getView().cancelLoading();
                            getView().loginFailure(info.getErrorMessage());
                        }
                    }

                    @Override
                    public void onSuccess(RestLoginResponse data) {
                        if (isViewAttached()) {
                            getView().cancelLoading();
                            // Every unsuccessful response goes to loginFailure; this path has no
                            // code-3 dialog.
                            if (!data.isSuccess()) {
                                getView().loginFailure(data.getRestfulErrorMessage());
                            } else {
                                getView().loginSuccess(data);
                                Configurations.setLoginWay(mContext, LOGIN_BY_OTHER);
                                // The push tag uses the user id from the response, not the phone
                                // that was typed.
                                JPushUtil.setTags("user_" + data.getUserId());
                            }
                        }
                    }
                });
    }


    /**
     * Runs only when the stored login status is true, then replays the stored mode; any value
     * other than LOGIN_BY_PASSWORD takes the phone and token path.
     */
    public void autoLogin() {
        boolean loginStatus = Configurations.getMarketCollegeLoginStatus(mContext);
        if (!loginStatus) {    //不能自动登录
            return;
        }
        int loginWay = Configurations.getLoginWay(mContext);
        if (loginWay == LoginPresenter.LOGIN_BY_PASSWORD) {
            loginByPassword(true);
        } else {
            loginByPhone(true);
        }
    }


}
