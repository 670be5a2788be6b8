/*
 * Process-wide holder of a single account string, created lazily on the first getInstance call
 * through the nested holder class; getAccount returns null until setAccount runs.
 */
package com.galdarix.ylh.marketing.college.manager;

public class AccountManager {
    private String mAccount;

    private static class SingletonHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return AccountManager.SingletonHolder.INSTANCE;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }
}
