/*
 * Stand-in for Alipay Inside's merchant-account status change model (Alipay Inside SDK, not served).
 */
package com.alipay.android.phone.inside.api.model.accountopenauth;

public class McAccountStatusChangeModel {
    private MCAccountStatusEnum mcAccountStatus;

    public void setMcAccountStatus(MCAccountStatusEnum mcAccountStatus) {
        this.mcAccountStatus = mcAccountStatus;
    }

    public MCAccountStatusEnum getMcAccountStatus() {
        return mcAccountStatus;
    }
}
