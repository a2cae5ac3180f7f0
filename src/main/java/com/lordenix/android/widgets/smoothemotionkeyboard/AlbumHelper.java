/*
 * Keeps one shared instance that caches the image and video lists and their album groupings
 * between calls. init clears every cache and must come first: without a ContentResolver, query
 * returns null and the lists come back empty. getImages and getVideos each load the thumbnail
 * table into a map from id to path, then walk the media table. For each row they reuse a picked
 * item with the same path or build a new one, and record its album in bucketNames. toBuckets
 * groups a list by those names in the order the albums first appear.
 */
package com.lordenix.android.widgets.smoothemotionkeyboard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordenix.android.models.PublishPhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos and videos from the MediaStore for the pickers, newest first. The
 * "all" lists start with the camera tile (image id "0"); albums hold media only. An item that is
 * already picked (in Bimp.selectedPhotoList) is handed out as that same object, so grids show
 * and change its pick.
 */
public class AlbumHelper {

    /**
     * Created on the first getHelper call and kept for the life of the process.
     */
    private static AlbumHelper instance;
    private ContentResolver cr;
    private List<PublishPhotoItem> images;
    private List<PublishPhotoItem> videos;
    private List<ImageBucket> imageBuckets;
    private List<ImageBucket> videoBuckets;
    /**
     * Album name of each item read, for grouping.
     */
    private final Map<PublishPhotoItem, String> bucketNames = new IdentityHashMap<>();

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * Called by each picker as it opens; the media is read again from then on.
     */
    public void init(Context context) {
        cr = context.getContentResolver();
        // Dropping the caches makes the next call of each getter query the MediaStore again.
        images = null;
        videos = null;
        imageBuckets = null;
        videoBuckets = null;
        bucketNames.clear();
    }

    /**
     * The camera tile followed by every photo.
     */
    public List<PublishPhotoItem> getThumbnailList() {
        List<PublishPhotoItem> list = new ArrayList<>();
        list.add(cameraTile());
        // refresh is false here, so cached photos are reused and only init or a refreshing bucket
        // call reads them again.
        list.addAll(getImages(false));
        return list;
    }

    /**
     * The camera tile followed by every video. refresh reads the MediaStore again.
     */
    public List<PublishPhotoItem> getVideoUrlList(boolean refresh) {
        List<PublishPhotoItem> list = new ArrayList<>();
        list.add(cameraTile());
        list.addAll(getVideos(refresh));
        return list;
    }

    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || imageBuckets == null) {
            // A refresh also rereads the media. Without one, the cached list is grouped once and
            // the grouping is kept.
            imageBuckets = toBuckets(getImages(refresh));
        }
        // A copy is returned, so callers may reorder or drop albums without changing the cache.
        // The ImageBucket objects themselves are shared.
        return new ArrayList<>(imageBuckets);
    }

    public List<ImageBucket> getVideoBucketList(boolean refresh) {
        if (refresh || videoBuckets == null) {
            videoBuckets = toBuckets(getVideos(refresh));
        }
        return new ArrayList<>(videoBuckets);
    }

    private static PublishPhotoItem cameraTile() {
        PublishPhotoItem item = new PublishPhotoItem();
        // Only the id is set; path, thumbnail and type keep the defaults of PublishPhotoItem.
        item.setImageId("0");
        return item;
    }

    private List<PublishPhotoItem> getImages(boolean refresh) {
        if (refresh || images == null) {
            // Thumbnails are read first so each media row can look up its thumbnail path by id. A
            // photo with no thumbnail row gets null.
            Map<String, String> thumbnails = queryThumbnails(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA);
            images = new ArrayList<>();
            // The column order fixes the indexes read below: 0 id, 1 path, 2 album, 3 size, 4 MIME
            // type, 5 width, 6 height.
            Cursor cursor = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(1);
                        // A photo already picked keeps its object and the fields it had when
                        // picked, so its selection state stays visible.
                        PublishPhotoItem item = findPicked(path);
                        if (item == null) {
                            String id = cursor.getString(0);
                            item = new PublishPhotoItem();
                            item.setImageId(id);
                            item.setImagePath(path);
                            item.setThumbnailPath(thumbnails.get(id));
                            // Only GIFs get a type here; other photos keep the default.
                            if ("image/gif".equals(cursor.getString(4))) {
                                item.setImgType(4);
                            }
                            item.setAudioSize(cursor.getLong(3));
                            item.setWidth(cursor.getInt(5));
                            item.setHeight(cursor.getInt(6));
                        }
                        // Recorded for picked and new items alike, so a picked photo is still
                        // grouped into its album.
                        bucketNames.put(item, cursor.getString(2));
                        images.add(item);
                    }
                } finally {
                    // The finally block closes the cursor even when reading a row throws.
                    cursor.close();
                }
            }
        }
        return images;
    }

    private List<PublishPhotoItem> getVideos(boolean refresh) {
        if (refresh || videos == null) {
            Map<String, String> thumbnails = queryThumbnails(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA);
            videos = new ArrayList<>();
            // Same column layout as for photos, except that index 4 is the duration in
            // milliseconds.
            Cursor cursor = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT}, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(1);
                        PublishPhotoItem item = findPicked(path);
                        if (item == null) {
                            String id = cursor.getString(0);
                            item = new PublishPhotoItem();
                            item.setImageId(id);
                            item.setImagePath(path);
                            item.setThumbnailPath(thumbnails.get(id));
                            item.setImgType(2);
                            item.setAudioSize(cursor.getLong(3));
                            // Milliseconds become whole seconds, rounded down: 65,900 ms gives 65.
                            item.setDuration((int) (cursor.getLong(4) / 1000));
                            item.setWidth(cursor.getInt(5));
                            item.setHeight(cursor.getInt(6));
                        }
                        bucketNames.put(item, cursor.getString(2));
                        videos.add(item);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return videos;
    }

    /**
     * The picked item with this path, or null.
     */
    private static PublishPhotoItem findPicked(String path) {
        // A linear search for every row, so the cost grows with the number picked times the number
        // of media rows. A null path never matches.
        for (PublishPhotoItem picked : Bimp.selectedPhotoList) {
            if (path != null && path.equals(picked.getImagePath())) {
                return picked;
            }
        }
        return null;
    }

    private List<ImageBucket> toBuckets(List<PublishPhotoItem> items) {
        // LinkedHashMap keeps albums in first-appearance order. Items come newest first, so the
        // album holding the newest item leads.
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        for (PublishPhotoItem item : items) {
            String name = bucketNames.get(item);
            // A null album name forms a bucket of its own, since LinkedHashMap accepts a null key.
            ImageBucket bucket = buckets.get(name);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = name;
                bucket.imageList = new ArrayList<>();
                buckets.put(name, bucket);
            }
            bucket.imageList.add(item);
            bucket.count++;
        }
        return new ArrayList<>(buckets.values());
    }

    private Map<String, String> queryThumbnails(Uri uri, String idColumn, String dataColumn) {
        Map<String, String> thumbnails = new HashMap<>();
        // No sort order is given. If one id has several thumbnail rows, the last one read wins.
        Cursor cursor = query(uri, new String[]{idColumn, dataColumn}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    thumbnails.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return thumbnails;
    }

    private Cursor query(Uri uri, String[] columns, String order) {
        if (cr == null) {
            return null;
        }
        try {
            // A provider failure thrown as a RuntimeException, such as a SecurityException without
            // storage permission, is caught and treated as no rows.
            return cr.query(uri, columns, null, null, order);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
