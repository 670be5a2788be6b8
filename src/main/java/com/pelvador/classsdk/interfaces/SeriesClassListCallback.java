/*
 * Returns the series course list without a token, unlike the join callback.
 */
package com.pelvador.classsdk.interfaces;

import com.pelvador.classsdk.data.model.SeriesClassInfo;

import java.util.List;

/**
 * 系列课列表回调
 */
public interface SeriesClassListCallback extends ErrorCallback {
    void onSuccess(List<SeriesClassInfo> list);
}
