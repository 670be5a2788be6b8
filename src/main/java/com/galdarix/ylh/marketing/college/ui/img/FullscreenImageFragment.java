/*
 * Shows one image, loaded by Glide from a URL, filling the fragment. newInstance stores the URL in
 * the arguments, onCreate reads it back, and onCreateView loads it into the view. A click listener
 * takes effect only if it is set before the view is created. The lifecycle overrides only forward
 * each event to VdsAgent after the default handling.
 */
package com.galdarix.ylh.marketing.college.ui.img;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;

public class FullscreenImageFragment extends Fragment {

    /**
     * Key under which the image URL is kept in the fragment arguments.
     */
    private static final String IMAGE_URL = "IMAGE_URL";

    private String mImageUrl;
    private ImageView mScreenSaverIv;
    /**
     * Attached to the image only inside initViewsAndEvents, so setting it after onCreateView has
     * no effect on the current view.
     */
    private View.OnClickListener onClickListener;

    public FullscreenImageFragment() {
        // Required empty public constructor
    }

    private void initViewsAndEvents(View view, Bundle savedInstanceState) {
        mScreenSaverIv = view.findViewById(R.id.iv_screen_saver);

        // With a null or empty URL, or a layout lacking the image view, nothing is loaded and no
        // click listener is attached.
        if (!TextUtils.isEmpty(mImageUrl) && (mScreenSaverIv != null)) {
            // RESOURCE caches the decoded image on disk, not the original download.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // Passing the fragment ties the Glide request to its lifecycle, so the load is cleared
            // along with the fragment.
            Glide.with(this)
                    .load(mImageUrl)
                    .apply(options)
                    .into(mScreenSaverIv);
            if (onClickListener != null) {
                mScreenSaverIv.setOnClickListener(onClickListener);
            }

        }

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param imageUrl the image to show
     * @return A new instance of fragment FullscreenImageFragment.
     */
    public static FullscreenImageFragment newInstance(String imageUrl) {
        // The URL goes through the arguments bundle, which the framework keeps when it recreates
        // the fragment; the click listener is not kept this way.
        FullscreenImageFragment fragment = new FullscreenImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mImageUrl stays null and the fragment shows no image.
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
        initViewsAndEvents(view, savedInstanceState);
        return view;
    }

    /**
     * Call before the fragment's view is created; the listener is held in memory only and is lost
     * if the fragment is recreated.
     */
    public void setOnImageViewClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,hidden);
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
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }
}
