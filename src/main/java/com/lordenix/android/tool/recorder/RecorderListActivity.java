/*
 * Lists the screen-recorded videos of one bucket, received as a Serializable Bucket extra under
 * "key_file_object". The user can play a video, delete one by long press, or enter a multi-select
 * mode to delete several. AlbumHelper supplies the MediaItem list that backs both the
 * RecorderAdapter and every position lookup. deleteList gathers the items picked in multi-select
 * mode from three sources: row checkboxes, the select-all toggle and DeleteAction events delivered
 * through EventBus. Each deletion removes the MediaStore row and the file and asks the media
 * scanner to rescan the path, then initData reloads the list.
 */
package com.lordenix.android.tool.recorder;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.tool.recorder.adapter.RecorderAdapter;
import com.lordenix.android.tool.recorder.models.Bucket;
import com.lordenix.android.tool.recorder.models.DeleteAction;
import com.lordenix.android.tool.recorder.models.ImageBucket;
import com.lordenix.android.tool.recorder.models.MediaItem;
import com.lordenix.android.tool.recorder.utils.AlbumHelper;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.errorlog.ExceptionHandler;
import com.lordenix.android.widgets.CustomDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录屏文件列表界面
 **/
public class RecorderListActivity extends AppCompatActivity implements View.OnClickListener, RecorderAdapter.IClickItem
{


    private ListView file_listview;

    private TextView tv_title;
    private Toolbar toolbar;

    private RelativeLayout mul_select_layout, bottom_layout;
    private TextView recorder_mul_select_toolbarTitle, mul_select_left, mul_select_right, record_edit;
    private RecorderAdapter adapter;

    /**
     * Obtained and initialised in initData, which runs again after every deletion.
     */
    private AlbumHelper helper;
    private List<ImageBucket> imageBucketList;
    //当前列表数据源
    private List<MediaItem> list;
    //要删除的视频列表
    private List<MediaItem> deleteList;

    /**
     * Bucket taken from the launching intent; its name selects which videos are loaded and labels
     * both toolbar titles.
     */
    private Bucket bucket;
    private TextView choose_size_txt;
    private ImageView delete_iv;
    /**
     * Select-all toggle state, flipped by mul_select_left and reset by cancelBarMulSelectMode.
     */
    private boolean isAllSelect = false;
    /**
     * True between setBarMulSelectMode and cancelBarMulSelectMode; it gates checkbox handling,
     * long-press deletion, the extras sent on item click and what the back key does.
     */
    private boolean isMulMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //崩溃日志注册
        ExceptionHandler.register(this);
        // Registration lets onEventMainThread receive DeleteAction events; the matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this);

        setContentView(R.layout.tool_recorder_activity_recorder_list);
        bucket = (Bucket) getIntent().getSerializableExtra("key_file_object");
        // Setup runs only when a bucket was passed, since the toolbar titles and the data query
        // both need its name.
        if (bucket != null)
        {
            setAppBarView();
            initViews();
            initData();
        }

    }

    private void setAppBarView()
    {
        toolbar = (Toolbar) findViewById(R.id.recorder_toolBar);
        toolbar.setTitle("");
        tv_title = (TextView) findViewById(R.id.recorder_toolbarTitle);
        tv_title.setText(bucket.getBucketName());
        tv_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        recorder_mul_select_toolbarTitle = (TextView) findViewById(R.id.recorder_mul_select_toolbarTitle);
        recorder_mul_select_toolbarTitle.setText(bucket.getBucketName());
        record_edit = (TextView) findViewById(R.id.record_edit);
        record_edit.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // With up enabled, the home arrow is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initViews()
    {
        file_listview = (ListView) findViewById(R.id.file_listview);
        adapter = new RecorderAdapter(YXQApplication.getInstance());
        file_listview.setAdapter(adapter);
        // Checkbox, click and long-click callbacks from the adapter come back to this activity
        // through IClickItem, each carrying a position into list.
        adapter.setiClickItem(this);

        mul_select_layout = (RelativeLayout) findViewById(R.id.mul_select_layout);
        mul_select_left = (TextView) findViewById(R.id.mul_select_left);
        mul_select_left.setOnClickListener(this);
        recorder_mul_select_toolbarTitle = (TextView) findViewById(R.id.recorder_mul_select_toolbarTitle);
        mul_select_right = (TextView) findViewById(R.id.mul_select_right);
        mul_select_right.setOnClickListener(this);

        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        choose_size_txt = (TextView) findViewById(R.id.choose_size_txt);
        delete_iv = (ImageView) findViewById(R.id.delete_iv);
        delete_iv.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    public void initData()
    {
        // Reloads the whole list from the helper and replaces deleteList with a new empty list, so
        // any selection is dropped on each reload.
        helper = AlbumHelper.getHelper();
        helper.init(YXQApplication.getInstance());
        list = helper.getVideoUrlList(true, bucket.bucketName);
        // When the bucket has no videos, for example after its last one was deleted, a toast
        // naming the bucket is shown and the activity finishes.
        if (list == null || list.size() == 0)
        {
            ToastUtil.show(this, "已清空：" + bucket.getBucketName());
            this.finish();
        }
        imageBucketList = helper.getVideoBucketList(true);
        // Positions the adapter reports later index into this same list instance.
        adapter.setDatas(list);
        deleteList = new ArrayList<MediaItem>();
    }


    /**
     * 设置标题栏批量选择状态显示
     */
    public void setBarMulSelectMode()
    {
        // Entering multi-select hides the action bar, shows the bottom bar with the selection
        // count and delete icon, and relabels the right button as cancel.
        getSupportActionBar().hide();
        bottom_layout.setVisibility(View.VISIBLE);
        mul_select_right.setText("取消");
        isMulMode = true;
    }

    /**
     * 取消批量选择状态显示
     */
    public void cancelBarMulSelectMode()
    {
        getSupportActionBar().show();
        bottom_layout.setVisibility(View.GONE);

        // When an adapter exists, its checked states are cleared, it leaves multi-select mode and
        // the selection is emptied.
        if (adapter != null)
        {
            adapter.setAllSelectFalse();
            adapter.setMulMode(false);
            deleteList.clear();
        }
        // With deleteList now empty, the count text is cleared.
        setTopRightBtnStatus();
        isMulMode = false;
        isAllSelect = false;
    }

    /**
     * 设置各个按钮显示情况
     */
    private void setTopRightBtnStatus()
    {
        // For example, three selected items show "已选中3个文件"; an empty or null list shows empty
        // text.
        if (deleteList != null && deleteList.size() > 0)
            choose_size_txt.setText("已选中" + deleteList.size() + "个文件");
        else
            choose_size_txt.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClickCheckBox(RecorderAdapter.FileHolder fileHolder, int position)
    {
        // Checkbox taps outside multi-select mode are ignored.
        if (isMulMode)
        {
            MediaItem item = list.get(position);
            // A checked box adds the item at most once; otherwise the item is removed from the
            // selection.
            if (fileHolder.checkBox.isChecked() && !deleteList.contains(item))
                deleteList.add(item);
            else
                deleteList.remove(item);
            // Keeps the adapter's per-position checked state in step with deleteList.
            adapter.putHashMapStatus(position, fileHolder.checkBox.isChecked());
            setTopRightBtnStatus();
        }
    }

    @Override
    public void onClickItem(RecorderAdapter.FileHolder fileHolder, int position)
    {
        MediaItem imageItem = list.get(position);
        Intent it = new Intent();
        it.setAction("full_screen_play_local_video");
        it.putExtra("play_url", imageItem.getImagePath());
        // In multi-select mode the opened screen also receives the row's current checked state and
        // the mode flag.
        if (isMulMode)
        {
            it.putExtra("is_select", fileHolder.checkBox.isChecked());
            it.putExtra("select_mode", isMulMode);
        }
        GoPageUtil.jumpToActivity(this, DetailImageActivity.class, it);
    }

    @Override
    public void onLongClickItem(RecorderAdapter.FileHolder fileHolder, final int position)
    {
        // Long-press deletion is offered only outside multi-select mode.
        if (!isMulMode)
        {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            Dialog alertDialog = builder.setMessage("确定删除视频？").setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // The final position captured at long-press time is used to look up the item
                    // only when the user confirms.
                    MediaItem item = list.get(position);
                    String path = item.getImagePath();
                    // The path is bound as the LIKE argument of the MediaStore DATA column with no
                    // wildcards added.
                    String where = MediaStore.Video.Media.DATA + " like?";
                    String[] selectionArgs = new String[]{path};
                    ContentResolver contentResolver = getContentResolver();
                    contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);

                    // After the MediaStore row is removed, the file itself is deleted if it is
                    // still on disk.
                    File file = new File(path);
                    if (file.exists())
                        file.delete();
                    // Asks the media scanner to rescan the path so the media database reflects the
                    // removal.
                    RecorderListActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + item.getImagePath())));
                    // Reloading refreshes the adapter and finishes the activity if the bucket is
                    // now empty.
                    initData();
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The edit button switches both the activity bars and the adapter into multi-select
            // mode.
            case R.id.record_edit:
                if (adapter != null)
                {
                    setBarMulSelectMode();
                    adapter.setMulMode(true);
                }
                break;
            case R.id.mul_select_left:
                if (adapter != null)
                {
                    // The first press checks every row and fills deleteList with all of list; the
                    // next press unchecks everything. With five videos, the count reads 5 and then
                    // becomes empty.
                    if (!isAllSelect)
                    {
                        adapter.setAllSelectTrue();
                        isAllSelect = true;
                        // The list is cleared before refilling so items already picked one by one
                        // are not added twice.
                        clearDeleteList();

                        for (MediaItem item : list)
                            deleteList.add(item);
                    } else
                    {
                        adapter.setAllSelectFalse();
                        isAllSelect = false;
                        clearDeleteList();
                    }
                    setTopRightBtnStatus();
                }

                break;
            case R.id.mul_select_right:
                cancelBarMulSelectMode();
                break;
            case R.id.delete_iv:
                // The delete icon does nothing while the selection is empty.
                if (deleteList.size() > 0)
                {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    Dialog alertDialog = builder.setMessage("确定删除视频？").setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Each selected item goes through the same row removal, file deletion
                            // and rescan as a single delete.
                            for (int x = 0; x < deleteList.size(); x++)
                            {
                                MediaItem item = deleteList.get(x);
                                String path = item.getImagePath();
                                String where = MediaStore.Video.Media.DATA + " like?";
                                String[] selectionArgs = new String[]{path};
                                ContentResolver contentResolver = getContentResolver();
                                contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                                File file = new File(path);
                                if (file.exists())
                                    file.delete();
                                RecorderListActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + item.getImagePath())));

                            }
                            // The reload comes after all the deletions so the new list reflects
                            // them; clearing the selection and refreshing the status then leave
                            // the count text empty.
                            initData();
                            dialog.dismiss();
                            clearDeleteList();
                            setTopRightBtnStatus();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog.show();
                }
                break;
        }
    }

    /**
     * Finds the first entry in list whose path equals the event's media path and applies the
     * event's checked state to deleteList and the adapter, as a checkbox tap would. If no path
     * matches, nothing changes.
     */
    public void onEventMainThread(DeleteAction entity)
    {
        for (int x = 0; x < list.size(); x++)
        {
            MediaItem item = list.get(x);
            if (item.getImagePath().equals(entity.getMediaPath()))
            {
                // A checked event adds the item only if it is absent, and an unchecked event
                // removes it.
                if (entity.isChecked() && !deleteList.contains(item))
                    deleteList.add(item);
                else if (!entity.isChecked())
                    deleteList.remove(item);
                adapter.putHashMapStatus(x, entity.isChecked());
                setTopRightBtnStatus();
                break;
            }
        }
    }

    /**
     * The null check covers the case where initData never ran, because deleteList is only created
     * there.
     */
    private void clearDeleteList()
    {
        if (deleteList != null)
            deleteList.clear();
    }

    @Override
    protected void onDestroy()
    {
        clearDeleteList();
        // Matches the register call in onCreate; without it EventBus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // While in multi-select mode, back leaves that mode instead of closing the screen.
        if (isMulMode)
        {
            cancelBarMulSelectMode();
            clearDeleteList();
        } else
        {
            this.finish();
            super.onBackPressed();
        }
    }
}
