/*
 * Combines a pull-to-refresh message list, an empty-state placeholder and an emoji-capable input
 * bar into one chat panel. Every constructor ends in initView, which inflates the layout into this
 * view and wires the refresh gesture, the list adapter and the send button. The host then
 * registers an OnRefreshListener and an OnSendChatListener. Messages come in through insertSource
 * and updateDataSourceList, which toggle the placeholder and scroll to the newest row. Typed text
 * goes out through send to the host's listener.
 */
package com.renrerio.marketingcollege.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.adapter.ChatAdapter;
import com.renrerio.marketingcollege.utils.MarketToastUtils;
import com.renrerio.marketingcollege.utils.emoji.InputView;
import com.pelvador.classsdk.service.ChatServer;

import java.util.List;

/**
 * 聊天view
 */
public class ChatView extends RelativeLayout {
    private final static String TAG = "ChatView";
    private RecyclerView mChatList;
    private ChatAdapter chatAdapter;
    private OnRefreshListener onRefreshListener;
    private OnSendChatListener onSendChatListener;
    private InputView inputView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout lyChatNoData;

    public ChatView(Context context) {
        // Delegates to the three-argument constructor with no attributes and a default style of 0,
        // so every construction path reaches initView.
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * 关闭所有人聊天
     */
    public void allChatDisable() {
        inputView.allChatDisable();
    }

    public void disableChat(boolean status) {
        inputView.disableChat(status);
    }

    /**
     * 初始化
     */
    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.marketing_college_chat_view, this);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        lyChatNoData = findViewById(R.id.ly_chat_no_date);
        swipeRefresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW);
        // The refresh gesture posts a task that waits 500 ms, calls the host listener if one is
        // set, and then stops the spinner in every case, so the indicator clears even when no
        // listener is registered.
        swipeRefresh.setOnRefreshListener(() -> new Handler().postDelayed(() -> {
            if (onRefreshListener != null) {
                onRefreshListener.refresh();
            }
            swipeRefresh.setRefreshing(false);
        }, 500));
        mChatList = view.findViewById(R.id.lv_chat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mChatList.setLayoutManager(linearLayoutManager);
        chatAdapter = new ChatAdapter();
        mChatList.setAdapter(chatAdapter);
        inputView = view.findViewById(R.id.input_view);
        inputView.setClickCallback(() -> Log.d(TAG, "onEmojiClick"));
        // Input that is empty after trimming only shows a toast. Otherwise the untrimmed text is
        // passed to send, and the second callback argument is not used.
        inputView.setOnSendClickListener((s, emojiText) -> {
            if (TextUtils.isEmpty(s.trim())) {
                MarketToastUtils.showShortToast("请输入您要发送的内容");
            } else {
                send(s);
            }

        });

    }

    /**
     * 增加聊天内容
     */
    public void insertSource(ChatServer.ChatInfo info) {
        // Hides the placeholder before adding the item, then scrolls to getItemCount() - 1, the
        // last row; with 5 items the list scrolls to position 4.
        lyChatNoData.setVisibility(View.GONE);
        // Each visibility change in this file is paired with a VdsAgent call that carries the same
        // view and value.
        VdsAgent.onSetViewVisibility(lyChatNoData, View.GONE);
        chatAdapter.insertSource(info);
        mChatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
    }


    /**
     * 发送
     */
    public void send(String message) {
        // Without a registered listener the message is dropped silently, so setOnSendChatListener
        // must be called before sending has any effect.
        if (onSendChatListener != null) {
            onSendChatListener.send(message);
        }

    }

    /**
     * 设置监听
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnSendChatListener(OnSendChatListener onSendChatListener) {
        this.onSendChatListener = onSendChatListener;
    }

    /**
     * 更新数据
     */
    public void updateDataSourceList(List<ChatServer.ChatInfo> dataSourceList) {
        // An empty list only shows the placeholder and leaves the adapter's current contents as
        // they are. A non-empty list hides the placeholder, hands the list to the adapter and
        // scrolls to the final row.
        if (dataSourceList.size() == 0) {
            lyChatNoData.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(lyChatNoData, View.VISIBLE);
        } else {
            lyChatNoData.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lyChatNoData, View.GONE);
            chatAdapter.updateDataSourceList(dataSourceList);
            mChatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    /**
     * Implemented by the host to reload or extend the history; called from the delayed task set up
     * in initView.
     */
    public interface OnRefreshListener {
        void refresh();
    }

    /**
     * Receives the text from the input bar or from direct send calls; text from the input bar is
     * never blank after trimming.
     */
    public interface OnSendChatListener {
        void send(String content);
    }

}
