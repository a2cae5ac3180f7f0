/*
 * Shows one full-screen guide picture per page: newInstance stores the page index in the
 * fragment's arguments, and onCreateView reads it back to pick the picture from GUIDE_IMAGES.
 */
package com.lordenix.android.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordenix.android.R;

/**
 * 引导页前面的普通页：每页一张图，按页序取图。
 */
public class GuideNormalFragment extends Fragment {

    private static final String ARG_INDEX = "index";

    /**
     * The guide's pictures in page order; GuideActivity asks for pages 0 and 1.
     */
    private static final int[] GUIDE_IMAGES = {R.mipmap.img_guide_0, R.mipmap.img_guide_1};

    /**
     * The index goes into the arguments rather than a field, so it survives when the system
     * recreates the fragment.
     */
    public static GuideNormalFragment newInstance(int index) {
        GuideNormalFragment fragment = new GuideNormalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_guide_normal, container, false);
        // With no arguments the page falls back to the first picture; newInstance(1) gives index 1
        // and the second image.
        int index = getArguments() == null ? 0 : getArguments().getInt(ARG_INDEX);
        ImageView guideImage = (ImageView) layout.findViewById(R.id.guide_image);
        guideImage.setImageResource(GUIDE_IMAGES[index]);
        return layout;
    }
}
