/*
 * Stand-in for the mPaaS licence control (com.mpaas.control.api.LicenceUtils), which no registry
 * serves. There is no licence on this machine, so the check always refuses.
 */
package com.mpaas.control.api;

import android.content.Context;

public class LicenceUtils {
    /** The error code for a missing licence. */
    public static final int ERROR_NO_LICENCE = 1;

    /** @return 0 when the licence is valid, else an error code; here always ERROR_NO_LICENCE */
    public static int licenceValid(Context context, int type, String version) {
        return ERROR_NO_LICENCE;
    }
}
