/*
 * Shows the live-class document on the watch page by switching between a document frame and a
 * no-document placeholder. A DocumentView is created with the view, but its active view is only
 * placed into the frame when the DocumentView's listener reports onShow. The listener's onDestroy
 * event and outside calls to offClass both clear the frame and bring the placeholder back.
 * Lifecycle and visibility changes are also passed to VdsAgent.
 */
package com.renrerio.marketingcollege.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.pelvador.classsdk.widget.DocumentView;


/**
 * 观看页---文档
 */
public class DocumentFragment extends Fragment {
    // 文档View
    private DocumentView mDocView;
    /**
     * Set in onCreateView and shown whenever the frame is cleared.
     */
    private LinearLayout mLyVhLiveClassDocNoData; //没有文档视图
    /**
     * Holds at most one child, the DocumentView's active view. It is null until onCreateView runs.
     */
    private FrameLayout mRlDocContent;//文档视图


    public static DocumentFragment newInstance() {
        return new DocumentFragment();
    }

    /**
     * Returns quietly if the view was never built. Removing all views detaches the active view, so
     * a later onShow sees no parent and adds it again.
     */
    public void offClass() {
        if (mRlDocContent == null) return;
        mRlDocContent.removeAllViews();
        // INVISIBLE keeps the frame's layout space. Each setVisibility here is paired with a
        // VdsAgent.onSetViewVisibility call for the same view and value.
        mRlDocContent.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mRlDocContent, View.INVISIBLE);
        mLyVhLiveClassDocNoData.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mLyVhLiveClassDocNoData, View.VISIBLE);
    }
    public DocumentFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v   = inflater.inflate(R.layout.marketing_college_fragment_watch_doc, null);
        mRlDocContent = v.findViewById(R.id.fl_doc);
        mLyVhLiveClassDocNoData = v.findViewById(R.id.ly_vh_live_class_doc_no_data);
        // A new DocumentView is built each time the view is created. It is not added to the
        // hierarchy here; onShow does that.
        mDocView = new DocumentView(getActivity());

        mDocView.setEventListener(new DocumentView.EventListener() {
            @Override
            public void onShow() {
                // 文档初始化
                if (mDocView.getActiveView() != null && mDocView.getActiveView().getParent() == null) {
                    mRlDocContent.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mRlDocContent, View.VISIBLE);
                    mLyVhLiveClassDocNoData.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(mLyVhLiveClassDocNoData, View.INVISIBLE);
                    // Clears any earlier document view so the frame holds only the current one.
                    mRlDocContent.removeAllViews();
                    mRlDocContent.addView(mDocView.getActiveView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            @Override
            public void onDestroy() {
                // The same clearing path is used for both the document's own destroy event and
                // outside calls.
                offClass();
            }
        });
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
