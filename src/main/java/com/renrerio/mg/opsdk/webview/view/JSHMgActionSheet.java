/*
 * Shows a dialog listing the given action strings in a vertical RecyclerView above a cancel
 * button. onCreate inflates the layout and wires two paths: the cancel button cancels the dialog
 * without calling the listener, while tapping a row dismisses the dialog first and then passes
 * that row's index in the supplied list to the listener.
 */
package com.renrerio.mg.opsdk.webview.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galdarix.ylh.marketing.college.dialog.BaseDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.mg.opsdk.R;
import com.renrerio.mg.opsdk.webview.utils.OnActionItemClickListener;

import java.util.List;

/**
 * 底部滑出dialog
 */

public class JSHMgActionSheet extends BaseDialog {

    /**
     * Strings shown one per row; a row's index in this list is the value handed to the listener.
     */
    private List<String> mActionList;
    private OnActionItemClickListener onActionItemClickListener;


    public JSHMgActionSheet(Context context, List<String> actionItems, OnActionItemClickListener onActionItemClickListener) {
        super(context);
        this.mActionList = actionItems;
        this.onActionItemClickListener = onActionItemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jsh_mg_action_sheet);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            cancel();
        });
        RecyclerView mRecyclerView = findViewById(R.id.rv_actions);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(new JSHMgActionSheetAdapter(mActionList,
                position -> {
                    dismiss();
                    onActionItemClickListener.onItemClick(position);
                })
        );
    }
}
