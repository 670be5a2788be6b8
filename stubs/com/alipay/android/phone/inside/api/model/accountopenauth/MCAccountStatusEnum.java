/*
 * Stand-in for Alipay Inside's merchant-account status values (Alipay Inside SDK, not served).
 */
package com.alipay.android.phone.inside.api.model.accountopenauth;

public enum MCAccountStatusEnum {
    MC_LOGOUT,
    MC_UNBIND_ALIPAY
}
