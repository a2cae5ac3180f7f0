/*
 * A media provider registered under the MediaStore authority for the tests. install registers it;
 * addPhoto and addVideo write real files under the external storage DCIM folder and insert
 * matching rows through the app's ContentResolver, which routes them to insert here. Rows are kept
 * in memory per uri path with 1-based _id values in insertion order, and query returns them newest
 * first, or a single row when given a row uri. describeVideo registers decoder and player metadata
 * for a path, and call answers "scan_file" by adding a row for the path it is given.
 */
package com.lordenix.android.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media for the tests: a media store (Robolectric has no provider of its own) whose rows are inserted
 * through the ContentResolver and read back newest first, files in its DCIM folder, and what its decoder reads of
 * a video.
 */
public class DeviceMedia extends ContentProvider {

    /**
     * Keyed by uri path, for example the images table path; within a list the index is _id minus
     * 1.
     */
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    static void install() {
        // Must run before the helpers below, which insert through the resolver under this
        // authority.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** A picture in the album; size, when not 0, is the length the media store gives. */
    static File addPhoto(String album, String name, int width, int height, long size) throws Exception {
        // The album name is used as the folder name, matching BUCKET_DISPLAY_NAME below.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + name);
        file.getParentFile().mkdirs();
        // A bitmap of the requested size filled with one colour; PickAndCropTest compares its crop
        // against the same colour value.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        // For example, size 7 << 20 lists a 10x10 GIF as 7 MiB, which PublishTest uses to reach
        // the GIF size limit; 0 keeps the real file length.
        v.put(MediaStore.Images.Media.SIZE, size > 0 ? size : file.length());
        // Only the .gif suffix gives image/gif; every other name is listed as JPEG.
        v.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".gif") ? "image/gif" : "image/jpeg");
        v.put(MediaStore.Images.Media.WIDTH, width);
        v.put(MediaStore.Images.Media.HEIGHT, height);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    /** A clip in the "Camera" album whose length the media store gives as bytes. */
    static File addVideo(String name, long bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4096 zero bytes: the file only needs to exist, and the length the store reports
            // comes from bytes instead.
            out.write(new byte[4096]);
        }
        // Width, height and rotation read from this path come from describeVideo, while the row
        // carries the unrotated 1280x720 and 5000 ms.
        describeVideo(file.getAbsolutePath());
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Camera");
        v.put(MediaStore.Video.Media.SIZE, bytes);
        v.put(MediaStore.Video.Media.DURATION, 5000);
        v.put(MediaStore.Video.Media.WIDTH, 1280);
        v.put(MediaStore.Video.Media.HEIGHT, 720);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    /** What the decoder reads of a clip shot upright: 1280x720 turned 90 degrees, 5 s. */
    static void describeVideo(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // MediaInfo(5000, 0): a 5000 ms duration and no preparation delay for a player given this
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** The file of a media store row. */
    static File file(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Falls back to the uri's own path when the query finds no row.
            return new File(c.moveToFirst() ? c.getString(0) : uri.getPath());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each uri path gets its own list. The new _id is the list size after the add, so the
        // third image inserted gets _id 3 and a uri ending in /3.
        List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
        // Copied so that later changes to the caller's ContentValues do not reach the stored row.
        ContentValues row = new ContentValues(values);
        row.put("_id", (long) rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /** A table newest first, or the one row of a row's uri. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A row uri such as .../media/3 has no list of its own, so the row is taken from the
        // parent path's list at index 3 - 1 = 2; an id past the end of that list throws
        // IndexOutOfBoundsException.
        List<ContentValues> rows = new ArrayList<>(tables.getOrDefault(uri.getPath(), Collections.emptyList()));
        String table = uri.getPath().substring(0, uri.getPath().lastIndexOf('/'));
        if (rows.isEmpty() && tables.containsKey(table)) {
            rows.add(tables.get(table).get((int) ContentUris.parseId(uri) - 1));
        }
        // Reversed so the newest insert comes first, which the strip positions in PublishTest
        // depend on.
        Collections.reverse(rows);
        // Columns follow the projection exactly, and a column a row lacks is null; projection must
        // not be null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /** A file the camera is to write is listed first ("scan_file"), as the media provider does. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Any other method gets back an empty bundle.
        if ("scan_file".equals(method)) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DATA, arg);
            // The new row's uri is handed back under EXTRA_STREAM; DeviceMedia.file later resolves
            // it to this path.
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), v));
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
