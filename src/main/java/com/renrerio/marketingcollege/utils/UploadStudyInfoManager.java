/*
 * Drives periodic study-progress reporting for a live lesson through a single shared instance.
 * getIntervalTime fetches the upload period from the server, then starts a 60-second poll of the
 * live channel status. Once getLiveStatus sees status "1", it stops the poll and starts a second
 * timer that posts progress each period. Both timers deliver ticks on the Android main thread and
 * read the shared mUploadStudyBean, so setUploadStudyBean must be called before the first server
 * answer or tick. release sets a flag so late callbacks start no timers, and it disposes both
 * timers.
 */
package com.renrerio.marketingcollege.utils;

import android.util.Log;

import com.renrerio.marketingcollege.api.Constans;
import com.renrerio.marketingcollege.api.MarketCollageApi;
import com.renrerio.marketingcollege.base.http.BaseResponseHttpCallBack;
import com.renrerio.marketingcollege.base.http.RetrofitManager;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;
import com.renrerio.marketingcollege.bean.MuduLiveInfoBean;
import com.renrerio.marketingcollege.bean.SaveStudyProgressParam;
import com.renrerio.marketingcollege.bean.UploadStudyBean;
import com.renrerio.marketingcollege.bean.UploadTimeBean;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 描    述：定时上传学习信息的管理类
 * <p>
 * 上传学习信息流程：
 * 1、获取接口间隔时间。
 * 2、根据接口返回的时间开始开启定时器
 * 3、获取目睹直播间是否开放。
 * 4、满足条件后才进行上传学习进度。
 */
public class UploadStudyInfoManager {

    private static final long CHECK_STATUS_INTERVAL_TIME = 60; //60秒一次，查看直播状态
    private static final String TAG = "UploadStudyInfoManager";

    //默认60s执行一次。
    private long mUploadIntervalTime = 60;

    /**
     * Each disposable is null whenever its timer is not running; the start and stop methods rely
     * on this.
     */
    private Disposable mCheckDisposable;
    private Disposable mUploadDisposable;
    // Set by release: an answer that arrives after it starts no timer.
    private boolean mReleased;

    private UploadStudyBean mUploadStudyBean;

    private UploadStudyInfoManager() {

    }

    public static UploadStudyInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class defers creation until getInstance first touches it, and JVM class
     * initialisation makes that creation happen exactly once.
     */
    private static class SingletonHolder {
        private final static UploadStudyInfoManager INSTANCE = new UploadStudyInfoManager();
    }

    /**
     * 获取间隔时间
     */
    public void getIntervalTime() {
        mReleased = false;
        MarketCollageApi api = RetrofitManager.build(MarketCollageApi.class, null);
        api.getAccountInfo(Constans.GET_ACCOUNT_INFO).enqueue(new BaseResponseHttpCallBack<UploadTimeBean>() {
            @Override
            public void onFail(ErrorInfo error) {
                if (mReleased) {
                    return;
                }
                //获取接口间隔时间失败，则延用默认的时间
                //开启检查直播状态
                starCheckIntervalTime();
            }

            @Override
            public void onSuccess(UploadTimeBean result) {
                if (mReleased) {
                    return;
                }
                // From here on every upload tick reports this value; for example, 30 means a post
                // every 30 seconds carrying 30 seconds of study.
                mUploadIntervalTime = result.getIntervalTime();
                //获取直播状态
                getLiveStatus(mUploadStudyBean.getBaseId());
                //开启检查直播状态
                starCheckIntervalTime();
            }
        });
    }

    public void getLiveStatus(String baseId) {
        Log.e(TAG, "getLiveStatus: -----------------------");
        mReleased = false;
        RetrofitManager.build(MarketCollageApi.class, null)
                .getMuduChannel(Constans.GET_MUDU_CHANNEL, baseId)
                .enqueue(new BaseResponseHttpCallBack<MuduLiveInfoBean>() {
            @Override
            public void onSuccess(MuduLiveInfoBean result) {
                // Only the exact string "1" counts as live; any other value, including null,
                // leaves the poll running.
                boolean isLive = "1".equals(result.getLiveStatus());
                if (isLive && !mReleased) {
                    //如果已经处于直播状态，则取消检查直播状态的定时器。
                    stopCheckIntervalTime();
                    //开启定时上传学习进度。
                    starUploadIntervalTime();
                }
            }

            @Override
            public void onFail(ErrorInfo error) {

            }
        });
    }

    public void release() {
        mReleased = true;
        stopCheckIntervalTime();
        stopUploadIntervalTime();
    }

    public void setUploadStudyBean(UploadStudyBean uploadStudyBean) {
        mUploadStudyBean = uploadStudyBean;
    }

    /**
     * 开启检查直播状态定时器
     */
    public void starCheckIntervalTime() {
        // Disposing the old subscription first keeps at most one poll alive when this is called
        // again.
        if (mCheckDisposable != null) {
            stopCheckIntervalTime();
        }
        mCheckDisposable = Flowable.interval(CHECK_STATUS_INTERVAL_TIME, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> getLiveStatus(mUploadStudyBean.getBaseId()), Throwable::printStackTrace);
    }

    /**
     * 开启上传间隔定时器
     */
    public void starUploadIntervalTime() {
        if (mUploadDisposable != null) {
            stopUploadIntervalTime();
        }
        // As with the poll, the first upload comes one full period after start, not immediately.
        mUploadDisposable = Flowable.interval(mUploadIntervalTime, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> uploadStudyProgress(mUploadStudyBean.getEduId(), mUploadStudyBean.getBaseId(), mUploadStudyBean.getSourceId()), Throwable::printStackTrace);
    }


    /**
     * 停止检查直播状态定时器
     */
    public void stopCheckIntervalTime() {
        if (mCheckDisposable != null) {
            mCheckDisposable.dispose();
            mCheckDisposable = null;
        }
    }

    /**
     * 停止上传间隔定时器
     */
    public void stopUploadIntervalTime() {
        if (mUploadDisposable != null) {
            mUploadDisposable.dispose();
            mUploadDisposable = null;
        }
    }

    /**
     * 上传学习进度
     */
    public void uploadStudyProgress(String liveId, String baseId, String sourceId) {
        Log.e(TAG, "uploadStudyProgress: -----------------------");
        SaveStudyProgressParam param = new SaveStudyProgressParam();
        param.setBaseId(baseId);
        param.setSourceId(sourceId);
        param.setStayTime(mUploadIntervalTime);
        param.setStudyTime(mUploadIntervalTime);
        // The upload timer passes the bean's edu id in as this live id.
        param.setLiveId(liveId);

        MarketCollageApi api = RetrofitManager.build(MarketCollageApi.class, null);
        // Results are ignored on both paths, so a failed upload is not retried and its period is
        // not reported again.
        api.saveStudyProgress(Constans.SAVE_STUDY_PROGRESS, param).enqueue(new BaseResponseHttpCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onFail(ErrorInfo error) {

            }
        });
    }

}
