package com.lordenix.android.tool.recorder.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.lordenix.android.tool.recorder.Constants;
import com.lordenix.android.tool.recorder.models.ImageBucket;
import com.lordenix.android.tool.recorder.models.MediaItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the recordings: the .mp4 files in the folders under Constants.SAVE_PATH (one folder per
 * recorded app), newest first, with their length and size. The folders are read from storage
 * itself, so a recording shows as soon as it is written and goes as soon as it is deleted. The
 * grouping is kept until a caller asks for a refresh.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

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

    /**
     * Nothing to set up: the recordings are read from storage.
     */
    public void init(Context context) {
    }

    private void buildVideoBucketList() {
        bucketList.clear();
        File[] folders = new File(Constants.SAVE_PATH).listFiles();
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                File[] videos = folder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isFile() && file.getName().endsWith(".mp4");
                    }
                });
                if (videos == null || videos.length == 0) {
                    continue;
                }
                Arrays.sort(videos, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                ImageBucket bucket = new ImageBucket();
                bucket.bucketName = folder.getName();
                for (File video : videos) {
                    MediaItem item = new MediaItem();
                    item.setImagePath(video.getAbsolutePath());
                    item.setDuration(duration(video));
                    item.setSize(video.length());
                    bucket.imageList.add(item);
                    bucket.count++;
                }
                bucketList.put(bucket.bucketName, bucket);
            }
        }
        hasBuildVideoBucketList = true;
    }

    /**
     * The length in milliseconds, 0 when the file's metadata can't be read.
     */
    private static long duration(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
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
