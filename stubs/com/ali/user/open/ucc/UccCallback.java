/*
 * Stand-in for the Alibaba account SDK's login callback (account SDK, not served).
 */
package com.ali.user.open.ucc;

import java.util.Map;

public interface UccCallback {
    void onSuccess(String site, Map session);

    void onFail(String site, int code, String message);
}
