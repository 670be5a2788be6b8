/*
 * Binds a list of action strings to RecyclerView rows, one text view per row, and reports taps by
 * row index. Each bind sets the row text and replaces the row's click listener, so a recycled view
 * reports the position it was last bound to.
 */
package com.renrerio.mg.opsdk.webview.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.mg.opsdk.R;
import com.renrerio.mg.opsdk.webview.utils.OnActionItemClickListener;

import java.util.List;

public class JSHMgActionSheetAdapter extends RecyclerView.Adapter<JSHMgActionSheetAdapter.ActionSheetViewHolder> {

    /**
     * Held by reference from the constructor; its size is the row count and element i fills row i.
     */
    private List<String> mActionList;
    private OnActionItemClickListener onActionItemClickListener;

    public JSHMgActionSheetAdapter(List<String> actionItems, OnActionItemClickListener onActionItemClickListener) {
        this.mActionList = actionItems;
        this.onActionItemClickListener = onActionItemClickListener;
    }

    @Override
    public ActionSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jsh_mg_action_sheet_item, parent, false);
        return new ActionSheetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ActionSheetViewHolder holder, final int position) {
        holder.actionItemTv.setText(mActionList.get(position));
        holder.itemView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // The position captured here comes from this bind call, e.g. a view bound at row 2
            // reports 2 until it is rebound.
            onActionItemClickListener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return mActionList.size();
    }

    static class ActionSheetViewHolder extends RecyclerView.ViewHolder {

        TextView actionItemTv;

        public ActionSheetViewHolder(View itemView) {
            super(itemView);
            actionItemTv = itemView.findViewById(R.id.tv_action_item);
        }
    }

}
