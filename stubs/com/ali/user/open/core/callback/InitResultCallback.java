/*
 * Stand-in for the Alibaba account SDK's init callback (account SDK, not served).
 */
package com.ali.user.open.core.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
