package com.lordenix.android.adapters;

import android.content.Context;

import com.lordenix.android.models.PublishPhotoItem;

import java.util.List;

/**
 * Strip of the photos chosen for a vote. It is the chosen-photo grid in its preview mode: a tap
 * opens the photo preview.
 */
public class PublishVotePhotoAdapter extends PublishPhotoChooseGridAdapter {

    public PublishVotePhotoAdapter(Context context, List<PublishPhotoItem> datas) {
        super(context, datas, 1);
    }
}
