/*
 * Stand-in for Alipay Inside's account status change result codes (Alipay Inside SDK, not served).
 */
package com.alipay.android.phone.inside.api.result.accountopenauth;

public enum McAccountChangeCode {
    SUCCESS("mc_account_change_success"),
    FAILED("mc_account_change_failed");

    private final String value;

    McAccountChangeCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
