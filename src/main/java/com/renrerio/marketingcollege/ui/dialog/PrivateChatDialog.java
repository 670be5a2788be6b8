/*
 * A private-chat dialog made of a message list backed by ChatAdapter, an empty-state panel, a
 * teacher name label and an InputView for sending. The owner fills it with setPrivateLiveClassChat
 * for existing messages and with insertData for each new one, and both switch between the list and
 * the empty panel. Sends from the input go to a listener set with setSendMsgClickListener unless
 * the class status blocks them. The height of the chat area is fixed or weighted depending on the
 * screen orientation at construction.
 */
package com.renrerio.marketingcollege.ui.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.adapter.ChatAdapter;
import com.renrerio.marketingcollege.base.BaseDialog;
import com.renrerio.marketingcollege.enums.ScreenOrientationEnum;
import com.renrerio.marketingcollege.utils.CommonUtils;
import com.renrerio.marketingcollege.utils.MarketCollageScreenUtils;
import com.renrerio.marketingcollege.utils.emoji.InputView;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.service.ChatServer;

import java.util.List;

public class PrivateChatDialog extends BaseDialog {
    private InputView.SendMsgClickListener sendMsgClickListener;
    private RecyclerView mChatList;
    private ChatAdapter chatAdapter;
    private TextView mTvTeachName;
    private LinearLayout lyPrivateChatNoData;

    public PrivateChatDialog(Context context) {
        super(context);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.marketing_college_dialog_vertical_private_chat;
    }

    private void initView() {
        ImageView tv_private_chat_message = findViewById(R.id.tv_private_chat_message);
        InputView input_view = findViewById(R.id.input_view);
        mTvTeachName = findViewById(R.id.tv_teacher_name);
        lyPrivateChatNoData = findViewById(R.id.ly_private_chat_no_date);
        FrameLayout fy_private_chat = findViewById(R.id.fy_private_chat);

        mChatList = findViewById(R.id.list_private_chat_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mChatList.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter();
        mChatList.setAdapter(chatAdapter);

        // In vertical orientation the chat area gets a fixed 300dp height; otherwise a zero height
        // with weight 1 lets the parent LinearLayout give it the space left by its siblings. The
        // orientation is read only once here, so a rotation after construction does not resize the
        // area.
        if (MarketCollageScreenUtils.getScreenOrientation(getContext()) == ScreenOrientationEnum.VERTICAL) {
            fy_private_chat.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.dp2px(getContext(), 300)
            ));
        } else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.dp2px(getContext(), 0)
            );
            p.weight = 1;
            fy_private_chat.setLayoutParams(p);
        }

        tv_private_chat_message.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dismiss();
        });
        input_view.setOnSendClickListener((msg, data) -> {
            // When getClassStatus() returns 2, the message is refused through showMsg and is not
            // forwarded; any other status passes it to the listener, if one is set.
            if (VHClass.getInstance().getClassStatus() == 2) {
                showMsg("还没开始上课，不能进行私聊哦~");
                return;
            }
            if (sendMsgClickListener != null) {
                sendMsgClickListener.onSendClick(msg, data);
            }
        });
    }

    /**
     * The item is inserted and the list then scrolls to its last index, getItemCount() - 1. The
     * empty-state check runs after the insert, on the adapter's updated data.
     */
    public void insertData(ChatServer.ChatInfo msg) {
        chatAdapter.insertSource(msg);
        mChatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
        if (chatAdapter.getData().size() == 0) {
            lyPrivateChatNoData.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(lyPrivateChatNoData, View.VISIBLE);
            mChatList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mChatList, View.GONE);
        } else {
            lyPrivateChatNoData.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lyPrivateChatNoData, View.GONE);
            mChatList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mChatList, View.VISIBLE);
        }
    }

    /**
     * An empty list only shows the empty panel and leaves the adapter as it is, so previously
     * loaded items stay in it while hidden. A non-empty list replaces the adapter's data and
     * scrolls to the last item, and a null list throws on size().
     */
    public void setPrivateLiveClassChat(List<ChatServer.ChatInfo> privateLiveClassChat) {
        if (privateLiveClassChat.size() == 0) {
            lyPrivateChatNoData.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(lyPrivateChatNoData, View.VISIBLE);
            mChatList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mChatList, View.GONE);
        } else {
            lyPrivateChatNoData.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lyPrivateChatNoData, View.GONE);
            mChatList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mChatList, View.VISIBLE);
            chatAdapter.updateDataSourceList(privateLiveClassChat);
            mChatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    /**
     * The listener is read at send time, so sends made before it is set, or while it is null, go
     * nowhere.
     */
    public void setSendMsgClickListener(InputView.SendMsgClickListener sendMsgClickListener) {
        this.sendMsgClickListener = sendMsgClickListener;
    }

    public void setTeachName(String teachName) {
        mTvTeachName.setText(teachName);
    }
}
