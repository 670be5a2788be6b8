/*
 * Screen-side callbacks that VhLiveClassPresenter drives. Through them it pushes class info,
 * public and private chat lists, a user paired with its stream, a locally built echo of each sent
 * private message and an exit request. It also calls saveStudyProgress on every report-timer tick.
 */
package com.renrerio.marketingcollege.ui;

import com.renrerio.marketingcollege.base.IView;
import com.renrerio.marketingcollege.bean.UserInfo;
import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.vhallrtc.client.Stream;

import java.util.List;

public interface VhLiveClassView extends IView {
    void setClassInfo(ClassInfo.Webinar info);

    void setLiveClassChat(List<ChatServer.ChatInfo> msgData);

    void setLiveUserInfo(UserInfo userInfo, Stream stream);

    void setPrivateLiveClassChat(List<ChatServer.ChatInfo> msgData);

    void sendPrivateChatSuccess(ChatServer.ChatInfo info);

    void exitClass();

    void saveStudyProgress();
}
