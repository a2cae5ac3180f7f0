package com.lordenix.android.tool.recorder.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lordenix.android.tool.recorder.Constants;
import com.lordenix.android.tool.recorder.models.ImageBucket;
import com.lordenix.android.tool.recorder.models.MediaItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the recordings from the media store: the videos under Constants.SAVE_PATH, grouped by
 * their folder (the recorded app's name), newest first. The recorder broadcasts a media scan for
 * every file it writes or deletes, so the store follows the folder. The grouping is kept until a
 * caller asks for a refresh.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver cr;
    private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    private boolean hasBuildVideoBucketList = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    private void buildVideoBucketList() {
        bucketList.clear();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.DATA + " like ?", new String[]{Constants.SAVE_PATH + "%"},
                MediaStore.Video.Media.DATE_ADDED + " desc");
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String bucketName = cur.getString(1);
                    ImageBucket bucket = bucketList.get(bucketName);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = bucketName;
                        bucketList.put(bucketName, bucket);
                    }
                    MediaItem item = new MediaItem();
                    item.setImagePath(cur.getString(0));
                    item.setDuration(cur.getLong(2));
                    item.setSize(cur.getLong(3));
                    bucket.imageList.add(item);
                    bucket.count++;
                }
            } finally {
                cur.close();
            }
        }
        hasBuildVideoBucketList = true;
    }

    public List<ImageBucket> getVideoBucketList(boolean refresh) {
        if (refresh || !hasBuildVideoBucketList) {
            buildVideoBucketList();
        }
        return new ArrayList<ImageBucket>(bucketList.values());
    }

    /**
     * The videos of one folder; an unknown folder gives an empty list.
     */
    public List<MediaItem> getVideoUrlList(boolean refresh, String bucketName) {
        if (refresh || !hasBuildVideoBucketList) {
            buildVideoBucketList();
        }
        ImageBucket bucket = bucketList.get(bucketName);
        return bucket == null ? new ArrayList<MediaItem>() : bucket.imageList;
    }
}
