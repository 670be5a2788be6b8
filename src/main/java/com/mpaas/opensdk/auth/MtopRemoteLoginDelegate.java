/*
 * Adapts the account strategy to the Mtop remote-login interface, so Mtop can start a login, check
 * the session and read user details. Login runs on the executor and reports through the listener,
 * while the session check and user details are answered directly.
 */
package com.mpaas.opensdk.auth;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.service.SessionService;
import com.ali.user.open.session.Session;
import com.mpaas.opensdk.util.ThreadExecutor;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;
import com.taobao.tao.remotebusiness.login.LoginContext;
import com.taobao.tao.remotebusiness.login.onLoginListener;

public class MtopRemoteLoginDelegate implements IRemoteLogin {
    private final TbAccountStrategy accountStrategy;
    private final ThreadExecutor executor;

    public MtopRemoteLoginDelegate(TbAccountStrategy accountStrategy, ThreadExecutor executor) {
        this.accountStrategy = accountStrategy;
        this.executor = executor;
    }

    /**
     * 登录
     */
    public void login(final onLoginListener onLoginListener, boolean parseSidFromHeader) {
        // The strategy's login blocks until the user finishes, so it runs on the executor rather
        // than on the caller's thread; the listener is then called from that worker thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                LoginResult result = accountStrategy.login();
                if (result.success) {
                    onLoginListener.onLoginSuccess();
                } else {
                    onLoginListener.onLoginFail();
                }
            }
        });
    }

    /**
     * 判断sid是否有效
     * @return 有效返回true, 否则返回false
     */
    public boolean isSessionValid() {
        return accountStrategy.isLogin();
    }

    public boolean isLogining() {
        return false;
    }

    /**
     * 从当前会话中获取针对此业务需要的User信息
     * @return 组装后的User信息
     */
    public LoginContext getLoginContext() {
        // Fields stay at their defaults if the session service or session cannot be read, because
        // any exception is caught and the partly filled context is still returned.
        LoginContext loginContext = new LoginContext();
        try {
            SessionService sessionService = AliMemberSDK.getService(SessionService.class);
            Session session = sessionService.getSession();
            loginContext.nickname = session.nick;
            loginContext.userId = session.hid;
            loginContext.sid = session.sid;
        } catch (Exception ex) {

        }
        return loginContext;
    }
}
