/*
 * Drives the live-class screen through VhLiveClassView, using two back ends: the VHClass SDK for
 * class info, public and private chat, and user info, and a Retrofit API for account settings and
 * progress reports. Every request is asynchronous. Each callback checks isViewAttached before
 * touching the view, so replies that arrive after detach are dropped. getAccountInfo fixes the
 * report interval and starts an RxJava timer that asks the view to save progress on each tick, and
 * uploadStudyProgress sends one report worth intervalTime seconds. Private chat first lists the
 * chat groups of the joined class, then reads or sends within one group. stopIntervalTime must be
 * called on teardown, or the timer subscription outlives the screen.
 */
package com.renrerio.marketingcollege.ui;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrerio.marketingcollege.MarketCollage;
import com.renrerio.marketingcollege.api.Constans;
import com.renrerio.marketingcollege.api.MarketCollageApi;
import com.renrerio.marketingcollege.base.IPresenter;
import com.renrerio.marketingcollege.base.http.BaseResponseHttpCallBack;
import com.renrerio.marketingcollege.base.http.RetrofitManager;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;
import com.renrerio.marketingcollege.bean.ChatGroupResponse;
import com.renrerio.marketingcollege.bean.SaveStudyProgressParam;
import com.renrerio.marketingcollege.bean.UploadTimeBean;
import com.renrerio.marketingcollege.bean.UserInfo;
import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.interfaces.ClassInfoCallback;
import com.pelvador.classsdk.interfaces.JSONCallback;
import com.pelvador.classsdk.interfaces.RequestCallback;
import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.vhallrtc.client.Stream;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VhLiveClassPresenter extends IPresenter<VhLiveClassView> {
    private static final String TAG = "VhLiveClassPresenter";
    /**
     * One API proxy per presenter instance. Both Retrofit calls go through it with enqueue, so
     * their results come back later through callbacks.
     */
    private MarketCollageApi api = RetrofitManager.build(MarketCollageApi.class, null);
    /**
     * The value is in seconds, because startIntervalTime uses TimeUnit.SECONDS. It stays at 60
     * until getAccountInfo succeeds, and it is also the amount each progress report claims.
     */
    private long intervalTime = 60;//上报时间间隔

    /**
     * The report timer starts on both outcomes: on failure with the current intervalTime, on
     * success with the server value. If the view has already detached, neither branch starts it,
     * so no reports run for that screen.
     */
    public void getAccountInfo() {
        api.getAccountInfo(Constans.GET_ACCOUNT_INFO).enqueue(new BaseResponseHttpCallBack<UploadTimeBean>() {
            @Override
            public void onFail(ErrorInfo info) {
                if (isViewAttached()) {
                    getView().showMsg(info.getErrorMessage());
                    startIntervalTime();
                }
            }

            @Override
            public void onSuccess(UploadTimeBean response) {
                if (isViewAttached()) {
                    // Must be assigned before startIntervalTime, because the timer reads
                    // intervalTime only once, when it subscribes. For example, a response of 30
                    // gives ticks at 30, 60, 90 seconds and so on.
                    intervalTime = response.getIntervalTime();
                    startIntervalTime();
                }
            }
        });
    }

    public void getClassInfo(String id) {
        // A loading indicator is shown first, and each callback cancels it only if the view is
        // still attached.
        if (isViewAttached()) getView().showLoading();
        VHClass.getInstance().getClassInfo(id, MarketCollage.getInstance().getDevice(), new ClassInfoCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                if (isViewAttached()) {
                    getView().cancelLoading();
                    getView().showMsg(msg);
                }
            }

            @Override
            public void onSuccess(ClassInfo.Webinar data) {
                if (isViewAttached()) {
                    getView().cancelLoading();
                    getView().setClassInfo(data);
                }
            }
        });
    }

    public void getLiveClassChat() {
        // Requests 20 chat records. An empty result is ignored so the view keeps what it already
        // shows, and SDK errors are ignored entirely.
        VHClass.getInstance().getChat(20, new ChatServer.ChatRecordCallback() {
            @Override
            public void onDataLoaded(int offset, int total, List<ChatServer.ChatInfo> list) {
                if (list.size() > 0) {
                    if (isViewAttached()) getView().setLiveClassChat(list);
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    public void getLiveUserInfo(String id, Stream stream) {
        // The stream argument is not used in the request. It is captured and handed back to the
        // view with the parsed user, so each result stays paired with the stream it was asked for.
        VHClass.getInstance().getUserInfo(id, new JSONCallback() {
            @Override
            public void onSuccess(String result) {
                // Parsing happens before the attach check, so a reply is always parsed, even when
                // the view is gone.
                UserInfo userInfo = new Gson().fromJson(result, UserInfo.class);
                if (isViewAttached()) getView().setLiveUserInfo(userInfo, stream);
            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    public void getPrivateLiveClassChat() {
        ClassInfo info = VHClass.getInstance().getInfo();
        // Without joined class info there is no webinar id, join id or token to list groups with,
        // so the view is told to exit the class instead.
        if (info == null) {
            getView().exitClass();
            return;
        }
        // Lists the chat groups of the joined class. Only the first group's history is then
        // loaded, 20 records from offset 0. An empty group list loads nothing, and errors from the
        // group request are ignored.
        VHClass.getInstance().getChatGroup(info.webinar.id, info.join.id, info.token, new JSONCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ChatGroupResponse>>() {
                }.getType();
                List<ChatGroupResponse> list = gson.fromJson(result, type);
                if (list.size() > 0) {
                    ChatGroupResponse response = list.get(0);
                    VHClass.getInstance().getPrivateChat(20, 0, response.getGroup_id(), new ChatServer.ChatRecordCallback() {
                        @Override
                        public void onDataLoaded(int offset, int total, List<ChatServer.ChatInfo> list) {
                            if (isViewAttached()) {
                                getView().setPrivateLiveClassChat(list);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            if (isViewAttached()) {
                                getView().showMsg(s);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    /**
     * Sends to the public chat and reports the outcome only as a message. Unlike sendPrivateChat,
     * it builds no local copy of the sent text for the view.
     */
    public void sendChat(String msg) {
        VHClass.getInstance().sendChat(msg, new RequestCallback() {
            @Override
            public void onError(int i, String msg) {
                if (isViewAttached()) {
                    getView().showMsg("发送失败 " + msg);
                }
            }

            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    getView().showMsg("发送成功");
                }
            }
        });
    }

    /**
     * Looks up the groups again on every send rather than caching them, then sends to the first
     * group with role_type 1. If no group matches, or the list is empty, nothing is sent and the
     * user sees no message.
     */
    public void sendPrivateChat(String msg) {
        //获取群组    调用发送接口  如果成功则更新私聊列表
        ClassInfo info = VHClass.getInstance().getInfo();
        VHClass.getInstance().getChatGroup(info.webinar.id, info.join.id, info.token, new JSONCallback() {
            @Override
            public void onError(int i, String s) {
                if (isViewAttached()) getView().showMsg(s);
            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ChatGroupResponse>>() {
                }.getType();
                List<ChatGroupResponse> list = gson.fromJson(result, type);
                //群聊列表
                if (list.size() > 0) {
                    for (ChatGroupResponse response : list) {
                        // The break stops after the first match, so a message goes to exactly one
                        // group even if several have role_type 1.
                        if (response.getRole_type() == 1) {
                            VHClass.getInstance().sendPrivateChat(msg, response.getGroup_id(), new RequestCallback() {
                                @Override
                                public void onError(int errorCode, String msg) {
                                    if (isViewAttached()) {
                                        getView().showMsg("发送失败 " + msg);
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    if (isViewAttached()) {
                                        getView().showMsg("发送成功");
                                        // The list is not refetched after a send. Instead, a local
                                        // ChatInfo mirrors the sent text, with event "msg", role
                                        // 2, the current join id and the nick name read from the
                                        // class info at this moment, and the view appends it
                                        // directly.
                                        ChatServer.ChatInfo chatInfo = new ChatServer.ChatInfo();
                                        chatInfo.event = "msg";
                                        chatInfo.role = 2;
                                        chatInfo.userId = VHClass.getInstance().getJoinId();
                                        ChatServer.ChatInfo.ChatData msgData = new ChatServer.ChatInfo.ChatData();
                                        msgData.text = msg;
                                        chatInfo.msgData = msgData;
                                        chatInfo.user_name = VHClass.getInstance().getInfo().join.nick_name;
                                        getView().sendPrivateChatSuccess(chatInfo);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            }
        });
    }

    //定时任务
    private Disposable disposable;

    /**
     * Restarts rather than stacks, because an existing timer is disposed first, so repeated calls
     * leave one timer. Flowable.interval waits a full period before its first tick. With
     * intervalTime 60, saveStudyProgress runs at 60, 120, 180 seconds on the main thread, and
     * ticks that find the view detached do nothing. Errors are only printed.
     */
    public void startIntervalTime() {
        if (disposable != null) {
            stopIntervalTime();
        }
        disposable = Flowable.interval(intervalTime, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (isViewAttached()) {
                        getView().saveStudyProgress();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Safe to call repeatedly. Clearing the field is what lets startIntervalTime see that no timer
     * is running.
     */
    public void stopIntervalTime() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    //上传学习进度

    /**
     * @param liveId   直播id
     * @param baseId   用户id
     * @param sourceId 企业id
     */
    public void uploadStudyProgress(String liveId, String baseId, String sourceId) {
        // Each report claims intervalTime seconds for both stay and study time, which assumes one
        // report per timer tick. For example, with intervalTime 30, three ticks send three reports
        // totalling 90 seconds. Failures are ignored, and success only writes a log line.
        SaveStudyProgressParam param = new SaveStudyProgressParam();
        param.setBaseId(baseId);
        param.setSourceId(sourceId);
        param.setStayTime(intervalTime);
        param.setStudyTime(intervalTime);
        param.setLiveId(liveId);
        api.saveStudyProgress(Constans.SAVE_STUDY_PROGRESS, param).enqueue(new BaseResponseHttpCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                if (isViewAttached()) {
                    Log.e(TAG, "上报成功");
                }
            }

            @Override
            public void onFail(ErrorInfo info) {

            }
        });
    }
}
