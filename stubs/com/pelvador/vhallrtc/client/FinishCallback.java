/*
 * Stand-in for the class SDK vendor's RTC result callback (not served): code 200 is success.
 */
package com.pelvador.vhallrtc.client;

public interface FinishCallback {
    void onFinish(int code, String msg);
}
