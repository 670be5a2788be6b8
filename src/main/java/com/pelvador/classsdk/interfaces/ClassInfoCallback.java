/*
 * Success returns the class's Webinar; failures arrive through the inherited onError.
 */
package com.pelvador.classsdk.interfaces;

import com.pelvador.classsdk.ClassInfo;

/**
 * 课堂信息回调
 */
public interface ClassInfoCallback extends ErrorCallback {
    void onSuccess(ClassInfo.Webinar webinar);
}
