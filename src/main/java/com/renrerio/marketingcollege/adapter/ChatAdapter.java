/*
 * Binds a list of chat entries to RecyclerView rows, putting each message either in a left-hand
 * layout or, when it came from the user whose id matches the SDK join id, in a right-hand layout.
 * Entries arrive one at a time through insertSource or all at once through updateDataSourceList,
 * and both refresh the whole list. getData returns the live backing list. Rows are recycled, so
 * onBindViewHolder sets every visibility flag on each bind: it chooses the layout by event type,
 * then by role and sender id.
 */
package com.renrerio.marketingcollege.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.service.ChatServer;

import java.util.ArrayList;
import java.util.List;

//聊天
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * The adapter owns this list and getData returns the same instance, so a caller that changes
     * it directly must call notifyDataSetChanged itself, or the RecyclerView will read a size that
     * no longer matches.
     */
    private final List<ChatServer.ChatInfo> mDataSourceList = new ArrayList<>();
    public List<ChatServer.ChatInfo> getData(){
        return mDataSourceList;
    }

    @Override
    public int getItemCount() {
        return mDataSourceList.size();
    }

    /**
     * Appends at the end, then redraws every row instead of notifying only the new position.
     */
    public void insertSource(ChatServer.ChatInfo chatInfo) {
        mDataSourceList.add(chatInfo);
        notifyDataSetChanged();
    }

    /**
     * Clearing and then adding copies the elements, so later changes to dataList do not reach the
     * adapter. A null dataList makes addAll throw after the clear, which leaves the adapter empty.
     */
    public void updateDataSourceList(List<ChatServer.ChatInfo> dataList) {
        mDataSourceList.clear();
        mDataSourceList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatServer.ChatInfo info = mDataSourceList.get(position);
        // A string switch throws NullPointerException on a null event. Only "msg" and "private"
        // render text; any other event hides both layouts.
        switch (info.event) {
            case "msg":
            case "private"://私播消息
                // role 1: teacher, role 2: student
                if (info.role == 1) {
                    holder.layout_chat_left.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.layout_chat_left, View.VISIBLE);
                    holder.layout_chat_right.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.layout_chat_right, View.GONE);
                    holder.image_chat_role.setVisibility(View.VISIBLE);
                    holder.image_chat_role_self.setVisibility(View.GONE);
                    holder.tv_chat_content.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.tv_chat_content, View.VISIBLE);
                    holder.tv_chat_name.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.tv_chat_name, View.VISIBLE);
                    holder.tv_chat_content_self.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.tv_chat_content_self, View.GONE);
                    holder.tv_chat_name_self.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.tv_chat_name_self, View.GONE);
                    holder.image_chat_role.setImageResource(R.drawable.marketing_college_techer);
                    // Both chat events read msgData.text, so every "msg" or "private" entry needs
                    // a non-null msgData.
                    holder.tv_chat_content.setText(info.msgData.text);
                    holder.tv_chat_name.setText(info.user_name);
                } else if (info.role == 2) {
                    // The call is made on userId, so a null userId throws, while a null join id
                    // only returns false. With a join id of "123" and userId "123", the message
                    // shows on the right as the current user's own. Any other id shows on the
                    // left.
                    if (info.userId.equals(VHClass.getInstance().getJoinId())){
                        holder.layout_chat_left.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.layout_chat_left, View.GONE);
                        holder.layout_chat_right.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.layout_chat_right, View.VISIBLE);
                        holder.image_chat_role_self.setVisibility(View.GONE);
                        holder.image_chat_role.setVisibility(View.GONE);
                        holder.tv_chat_content.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.tv_chat_content, View.GONE);
                        holder.tv_chat_name.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.tv_chat_name, View.GONE);
                        holder.tv_chat_content_self.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.tv_chat_content_self, View.VISIBLE);
                        holder.tv_chat_name_self.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.tv_chat_name_self, View.VISIBLE);
                        // The right-hand pair of text views is filled here, and the left-hand pair
                        // is hidden above, so text left over from an earlier bind of this row
                        // cannot show.
                        holder.tv_chat_content_self.setText(info.msgData.text);
                        holder.tv_chat_name_self.setText(info.user_name);
                    }else {
                        holder.layout_chat_left.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.layout_chat_left, View.VISIBLE);
                        holder.layout_chat_right.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.layout_chat_right, View.GONE);
                        holder.image_chat_role.setVisibility(View.GONE);
                        holder.image_chat_role_self.setVisibility(View.GONE);
                        holder.tv_chat_name_self.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.tv_chat_name_self, View.GONE);
                        holder.tv_chat_content_self.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.tv_chat_content_self, View.GONE);
                        holder.tv_chat_content.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.tv_chat_content, View.VISIBLE);
                        holder.tv_chat_name.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.tv_chat_name, View.VISIBLE);
                        holder.tv_chat_content.setText(info.msgData.text);
                        holder.tv_chat_name.setText(info.user_name);
                    }
                } else {
                    // An unknown role is drawn exactly like another student's message: on the left
                    // with no avatar.
                    holder.layout_chat_left.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.layout_chat_left, View.VISIBLE);
                    holder.layout_chat_right.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.layout_chat_right, View.GONE);
                    holder.image_chat_role.setVisibility(View.GONE);
                    holder.image_chat_role_self.setVisibility(View.GONE);
                    holder.tv_chat_name_self.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.tv_chat_name_self, View.GONE);
                    holder.tv_chat_content_self.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.tv_chat_content_self, View.GONE);
                    holder.tv_chat_content.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.tv_chat_content, View.VISIBLE);
                    holder.tv_chat_name.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.tv_chat_name, View.VISIBLE);
                    holder.tv_chat_content.setText(info.msgData.text);
                    holder.tv_chat_name.setText(info.user_name);
                }
                break;
            default:
                // Not a chat line: the recycled row shows nothing of the previous entry.
                holder.layout_chat_left.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.layout_chat_left, View.GONE);
                holder.layout_chat_right.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.layout_chat_right, View.GONE);
                break;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot takes layout params from the parent without attaching the
        // view, because the RecyclerView adds the row itself.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.marketing_college_chat_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the eight child views once per inflated row so that each bind does no searching.
     * Every id must exist in marketing_college_chat_item, or the field stays null and the first
     * bind that touches it throws.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_chat_left;
        RelativeLayout layout_chat_right;

        ImageView image_chat_role;
        ImageView image_chat_role_self;
        TextView tv_chat_content;
        TextView tv_chat_name;
        TextView tv_chat_content_self;
        TextView tv_chat_name_self;

        public ViewHolder(View view) {
            super(view);
            layout_chat_left = view.findViewById(R.id.layout_chat_left);
            layout_chat_right = view.findViewById(R.id.layout_chat_right);
            image_chat_role = view.findViewById(R.id.image_chat_role);
            image_chat_role_self = view.findViewById(R.id.image_chat_role_self);
            tv_chat_content = view.findViewById(R.id.tv_chat_content);
            tv_chat_name = view.findViewById(R.id.tv_chat_name);
            tv_chat_content_self = view.findViewById(R.id.tv_chat_content_self);
            tv_chat_name_self = view.findViewById(R.id.tv_chat_name_self);
        }

    }
}
