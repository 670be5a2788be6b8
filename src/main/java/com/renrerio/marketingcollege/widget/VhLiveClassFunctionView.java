/*
 * Renders a list of function entries as tappable items inside an inflated container and tracks
 * which one is selected. setVhLiveClassFunction rebuilds the items from a list, tags each with its
 * index and selects the first. Tapping an item or calling selectPosition restyles every item,
 * stores the chosen entry and notifies the optional callback. The list passed in is kept by
 * reference in mFunctionDtos, so selectPosition indexes into that same list and needs a position
 * within its bounds.
 */
package com.renrerio.marketingcollege.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.bean.VhLiveClassFunctionDto;

import java.util.ArrayList;
import java.util.List;

public class VhLiveClassFunctionView extends LinearLayout {
    private LinearLayout lyVhLiveClassFunction;
    private VhLiveClassFunctionDto vhLiveClassFunctionDto;
    private OnVhLiveClassFunctionCallback callback;
    /**
     * Starts as an empty list so that the field is never null before data arrives;
     * setVhLiveClassFunction replaces it with the caller's list rather than copying it.
     */
    private List<VhLiveClassFunctionDto> mFunctionDtos = new ArrayList<>();

    public VhLiveClassFunctionView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.marketing_college_layout_vh_live_class_function_view, this);
        lyVhLiveClassFunction = view.findViewById(R.id.ly_vh_live_class_function_contain);
    }

    public VhLiveClassFunctionDto getVhLiveClassFunctionDto() {
        return vhLiveClassFunctionDto;
    }

    /**
     * Loops over every child so that only the selected one gets the darker text and a visible
     * indicator. The others get the lighter text and an INVISIBLE indicator, which still keeps its
     * space. The entry is then recorded and reported. A position outside mFunctionDtos throws from
     * get, but only after the styling loop has already run.
     */
    public void selectPosition(int position) {
        for (int i = 0; i < lyVhLiveClassFunction.getChildCount(); i++) {
            TextView mTvVhLiveClassFunction = lyVhLiveClassFunction.getChildAt(i).findViewById(R.id.tv_vh_live_class_function);
            View mViewVhLiveClassFunction = lyVhLiveClassFunction.getChildAt(i).findViewById(R.id.view_vh_live_class_function);
            mTvVhLiveClassFunction.setTextColor(Color.parseColor(i == position ? "#323233" : "#646566"));
            int visibility = i == position ? VISIBLE : INVISIBLE;
            mViewVhLiveClassFunction.setVisibility(visibility);
            // Reports the visibility change to the GrowingIO agent alongside the real
            // setVisibility call.
            VdsAgent.onSetViewVisibility(mViewVhLiveClassFunction, visibility);
        }

        vhLiveClassFunctionDto = mFunctionDtos.get(position);
        // The callback is optional; the selected entry is still stored when no callback is set.
        if (callback != null) {
            callback.selectFunction(mFunctionDtos.get(position));
        }
    }

    public void setOnVhLiveClassFunctionCallback(OnVhLiveClassFunctionCallback callback) {
        this.callback = callback;
    }

    public void setVhLiveClassFunction(List<VhLiveClassFunctionDto> vhLiveClassFunction) {
        mFunctionDtos = vhLiveClassFunction;
        lyVhLiveClassFunction.removeAllViews();
        for (int i = 0; i < vhLiveClassFunction.size(); i++) {
            VhLiveClassFunctionDto vhLiveClassFunctionDto = vhLiveClassFunction.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.marketing_college_item_vh_live_class_function, lyVhLiveClassFunction, false);
            // The index stored as the tag is what the click handler reads back, so tag, child
            // order and list order stay aligned; for example, the third item has tag 2 and selects
            // mFunctionDtos.get(2).
            itemView.setTag(i);
            itemView.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                selectPosition(((int) v.getTag()));
            });
            TextView mTvVhLiveClassFunction = itemView.findViewById(R.id.tv_vh_live_class_function);
            mTvVhLiveClassFunction.setText(vhLiveClassFunctionDto.getFunctionName());
            lyVhLiveClassFunction.addView(itemView, i);
        }

        // An empty list leaves no items and selects nothing, so vhLiveClassFunctionDto keeps
        // whatever entry was selected before.
        if (!vhLiveClassFunction.isEmpty()) {
            selectPosition(0);
        }
    }

    public interface OnVhLiveClassFunctionCallback {
        void selectFunction(VhLiveClassFunctionDto vhLiveClassFunctionDto);
    }

    public VhLiveClassFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VhLiveClassFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
