/*
 * Hosts the live-class watch page's chat list inside a ChatView and relies on its host being a
 * VhLiveClassActivity. Pull-to-refresh asks the activity's presenter for chat again, sends go
 * through the activity's sendChat, and the first list comes from the activity's getDataSourceList.
 * Chat permission is read from the fragment arguments once, when the view is built. Afterwards the
 * host drives the view through the public setters.
 */
package com.renrerio.marketingcollege.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.ui.VhLiveClassActivity;
import com.renrerio.marketingcollege.widget.ChatView;
import com.pelvador.classsdk.service.ChatServer;

import java.util.List;

/**
 * 观看页---聊天fragment
 */
public class ChatFragment extends Fragment {

    /**
     * Assigned only in onCreateView, so it is null before the view exists; insertData is the only
     * method here that checks for that.
     */
    private ChatView chatView;
    /**
     * Returns a fragment without arguments, but onCreateView calls getArguments(), so the caller
     * must set a Bundle before the view is created.
     */
    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    public ChatFragment() {
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view   = inflater.inflate(R.layout.marketing_college_fragment_watch_chat, null);
        chatView = view.findViewById(R.id.chat_view);
        // getActivity() is checked because the callback can fire after the fragment has detached;
        // the cast assumes the host is VhLiveClassActivity.
        chatView.setOnRefreshListener(() -> {
            if (getActivity()!=null) {
                ((VhLiveClassActivity)getActivity()).mPresenter.getLiveClassChat();
            }
        });
        chatView.setOnSendChatListener(content -> {
            if (getActivity() != null) {
                ((VhLiveClassActivity)getActivity()).sendChat(content);
            }
        });
        // No null check is needed here because the fragment is attached while onCreateView runs,
        // so getActivity() returns its host.
        chatView.updateDataSourceList(((VhLiveClassActivity)getActivity()).getDataSourceList());
        // Missing keys default to "may chat" and "no class-wide ban".
        boolean isCanChat = getArguments().getBoolean("isCanChat", true);
        boolean isTeachAllDisableChat = getArguments().getBoolean("isTeachAllDisableChat", false);
        // A class-wide ban wins over the per-user flag. For example, true/true calls
        // allChatDisable, while false/false calls disableChat(true).
        if (isTeachAllDisableChat) {
            chatView.allChatDisable();
        } else {
            chatView.disableChat(!isCanChat);
        }
        return view;
    }

    /**
     * 禁用所有人聊天
     */
    public void allChatDisable() {
        // 禁言，全员禁言隐藏输入框
        chatView.allChatDisable();
    }

    /**
     * 设置禁言状态
     */
    public void disableChat(boolean isDisable) {
        chatView.disableChat(isDisable);
    }

    /**
     * 更新数据
     *
     * @param infoList 聊天数据
     */
    public void updateDataSourceList(List<ChatServer.ChatInfo> infoList) {
        chatView.updateDataSourceList(infoList);
    }

    /**
     * Chat items that arrive before the view exists are dropped, not queued.
     */
    public void insertData(ChatServer.ChatInfo chatInfo) {
        if (chatView != null) {
            chatView.insertSource(chatInfo);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle override calls super first and then passes the same arguments to
        // VdsAgent.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
