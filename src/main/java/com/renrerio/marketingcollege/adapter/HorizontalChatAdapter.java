/*
 * Shows chat messages as single horizontal lines of sender name and text, keeping its own list of
 * entries. New entries are appended with insertSource, or the list is replaced with
 * updateDataSourceList, and each change redraws all rows. getData exposes the backing list itself.
 */
package com.renrerio.marketingcollege.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrerio.marketingcollege.R;
import com.pelvador.classsdk.service.ChatServer;

import java.util.ArrayList;
import java.util.List;

//聊天
public class HorizontalChatAdapter extends RecyclerView.Adapter<HorizontalChatAdapter.ViewHolder> {

    private final List<ChatServer.ChatInfo> mDataSourceList = new ArrayList<>();

    public List<ChatServer.ChatInfo> getData(){
        return mDataSourceList;
    }

    @Override
    public int getItemCount() {
        return mDataSourceList.size();
    }

    public void insertSource(ChatServer.ChatInfo chatInfo) {
        mDataSourceList.add(chatInfo);
        notifyDataSetChanged();
    }

    /**
     * Clears and then copies the given elements, so the caller's list stays independent. A null
     * argument throws after the clear.
     */
    public void updateDataSourceList(List<ChatServer.ChatInfo> dataList) {
        mDataSourceList.clear();
        mDataSourceList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatServer.ChatInfo info = mDataSourceList.get(position);
        // A null event throws here. Only "msg" and "private" entries set text on the row.
        switch (info.event) {
            case "msg":
            case "private"://私播消息
                    holder.tv_chat_user_content.setText(info.msgData.text);
                    // A full-width colon is appended, so a sender "Li" is shown as "Li：" before
                    // the message text.
                    holder.tv_chat_user_name.setText(info.user_name + "："  );
                break;
            default:
                break;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.marketing_college_chat_item_horizontal, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_chat_user_content;
        TextView tv_chat_user_name;

        public ViewHolder(View view) {
            super(view);
            tv_chat_user_content = view.findViewById(R.id.tv_chat_user_content);
            tv_chat_user_name = view.findViewById(R.id.tv_chat_user_name);
        }

    }
}
