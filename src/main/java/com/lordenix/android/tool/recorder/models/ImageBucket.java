package com.lordenix.android.tool.recorder.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of recordings with its videos.
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<MediaItem> imageList = new ArrayList<MediaItem>();
}
