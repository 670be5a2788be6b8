/*
 * On success, gives both the series validator token and the course list in one call; failures go
 * to the inherited onError.
 */
package com.pelvador.classsdk.interfaces;

import com.pelvador.classsdk.data.model.SeriesClassInfo;

import java.util.List;

/**
 * 系列课登录回调：返回系列课校验 token 与课程列表
 */
public interface SeriesClassJoinCallback extends ErrorCallback {
    void onSuccess(String seriesValidatorToken, List<SeriesClassInfo> list);
}
