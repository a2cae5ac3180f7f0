package com.lordenix.android.widgets.smoothemotionkeyboard;

import com.lordenix.android.models.PublishPhotoItem;

import java.util.List;

/**
 * One album of the device's photos or videos: its name and its items.
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<PublishPhotoItem> imageList;
}
