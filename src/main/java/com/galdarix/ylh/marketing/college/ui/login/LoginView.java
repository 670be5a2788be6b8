/*
 * Contract between LoginPresenter and the login screen: the getters supply typed input and the
 * chosen mode, and the other methods let the presenter show results, errors, the countdown and
 * saved credentials.
 */
package com.galdarix.ylh.marketing.college.ui.login;

import com.galdarix.ylh.marketing.college.bean.RestLoginResponse;
import com.renrerio.marketingcollege.base.IView;

public interface LoginView extends IView {
    String getPhone();

    String getVerifyCode();

    String getAccount();

    String getPassword();

    boolean needSaveAccountAndPassword();

    void getVerificationCodeFailure(String error);

    void loginFailure(String error);

    void showLoginFailureDialog(String msg,String phone);

    void startCount();

    void loginSuccess(RestLoginResponse data);

    void checkStatus(String account, String password, boolean isRememberPassword, int loginWay);

    int getLoginWay();
}
