/*
 * Lists the recording folders that AlbumHelper finds and opens one of them in
 * RecorderListActivity. onResume replaces the buckets field with a freshly scanned list and then
 * notifies BucketAdapter. The adapter reads that same field for its count, its rows and the
 * clicked position, so the field must be swapped before the notify call. A click passes only the
 * folder name, wrapped in a Bucket. Each row's icon is decoded from a PNG named after the folder
 * under Constants.SAVE_PATH.
 */
package com.lordenix.android.tool.recorder;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.tool.recorder.models.Bucket;
import com.lordenix.android.tool.recorder.models.ImageBucket;
import com.lordenix.android.tool.recorder.utils.AlbumHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * "录屏文件": the folders of recordings, one per recorded app, with the icon saved when that app
 * was picked. A folder opens RecorderListActivity. The list is read again on every return, so
 * deletions show at once.
 */
public class RecordFileListActivity extends AppCompatActivity {

    private ListView bucketListView;
    private TextView emptyView;
    /**
     * Starts empty, so the adapter set up in onCreate shows no rows until onResume puts the
     * scanned list in its place.
     */
    private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
    private BucketAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_recorder_activity_file_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolBar);
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.main_toolbarTitle);
        tv_title.setText("录屏文件");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = (TextView) findViewById(R.id.empty_view);
        bucketListView = (ListView) findViewById(R.id.bucket_listview);
        adapter = new BucketAdapter();
        bucketListView.setAdapter(adapter);
        bucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(RecordFileListActivity.this, RecorderListActivity.class);
                // The position indexes the current buckets list, which is the one the adapter
                // draws. A Bucket is built because ImageBucket does not implement Serializable and
                // so cannot go in the extra.
                it.putExtra("key_file_object", new Bucket(buckets.get(position).bucketName));
                startActivity(it);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Passing true makes AlbumHelper rescan storage instead of reusing its last grouping. The
        // result is a new list, so the field is replaced rather than refilled.
        buckets = helper.getVideoBucketList(true);
        adapter.notifyDataSetChanged();
        // The empty text shows only when no folder under the save path holds an .mp4 file.
        emptyView.setVisibility(buckets.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the up arrow enabled in onCreate. Finishing returns to the screen below, and
        // that screen's own onResume runs then.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class BucketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public ImageBucket getItem(int position) {
            return buckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(RecordFileListActivity.this)
                        .inflate(R.layout.tool_recorder_item_bucket, parent, false);
            }
            ImageBucket bucket = getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.bucket_icon);
            // The icon is decoded again on every bind, with no view holder or cache. A folder
            // named "Game" reads Constants.SAVE_PATH + "Game.png". When that file cannot be
            // decoded, BitmapFactory returns null and the icon is left blank.
            icon.setImageBitmap(BitmapFactory.decodeFile(Constants.SAVE_PATH + bucket.bucketName + ".png"));
            ((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.bucketName);
            ((TextView) convertView.findViewById(R.id.bucket_count)).setText(bucket.count + "个视频");
            return convertView;
        }
    }
}
