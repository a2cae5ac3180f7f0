/*
 * Lets the user pick pictures or a video from the device's albums into the shared selection list
 * held in Bimp.selectedPhotoList, with a spinner that filters the grid by album, a horizontal
 * strip of chosen items and a confirm button labelled with the count and the cap. onCreate reads
 * showViewType and publishType from the intent and loads the media lists from AlbumHelper;
 * initView then wires the views around them. The grid adapter reports selection counts through
 * TextCallback, which relabels the button and rebuilds the strip in resetBottomView. Camera shots
 * arrive either through onActivityResult (request 1068) or as an EventBus "publish_camera_done"
 * string, and both paths end in updateAdapter. The EventBus registration made in onCreate is
 * paired with the unregister in onDestroy.
 */
package com.lordenix.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.PhotoSelectSpinnerAdapter;
import com.lordenix.android.adapters.PublishPhotoChooseGridAdapter;
import com.lordenix.android.adapters.PublishPhotoGridAdapter;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.smoothemotionkeyboard.AlbumHelper;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.ImageBucket;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:选择图片上传
 */
public class PublishPhotoGridActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_LIST = "imagelist";
    /**
     * Items shown in the bottom strip; resetBottomView rebuilds it by filtering
     * Bimp.selectedPhotoList on the selected or chat-selected flag, and cgAdapter holds this same
     * list instance.
     */
    public List<PublishPhotoItem> selectedBottomPhotoList = new ArrayList<>();
    private GridView gridView;
    private PublishPhotoChooseGridAdapter cgAdapter;
    private PublishPhotoGridAdapter adapter;
    private AlbumHelper helper;
    private TextView bt;
    private TextView img_back;
    /**
     * The "all" list; the first spinner entry and every camera insert share this instance.
     */
    private List<PublishPhotoItem> allImageList;
    /**
     * The list the grid currently shows: either allImageList or one bucket's imageList, swapped by
     * the spinner.
     */
    private List<PublishPhotoItem> dataList;
    private RecyclerView mRecyclerView;
    private Spinner publish_photoGrid_spinner;
    private List<ImageBucket> spinner_data_list;
    /**
     * showTitle labels the first spinner entry; maxNum is the closing part of the button label, so
     * a count of 2 with "/4)" shows "完成(2/4)".
     */
    private String showTitle, maxNum;
    private PhotoSelectSpinnerAdapter photo_spinner_adapter;
    private List<ImageBucket> imageBucketList;
    /**
     * Toast text shown when the grid handler gets what 0.
     */
    private String maxSelectedNum;
    private int showViewType;// 1 表示发动态，2 表示跳转到视频,4 表示聊天
    private String caption;
    private int publishType;// 1 动态，2 评论
    /**
     * Main-thread handler passed to the grid adapter in initView; what 0 shows the count limit
     * text, 1 the video size limit and 2 the GIF size limit, and other codes are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(PublishPhotoGridActivity.this, maxSelectedNum);
                    break;
                case 1:
                    ToastUtil.show(PublishPhotoGridActivity.this, R.string.publish_maxsize_video);
                    break;
                case 2:
                    ToastUtil.show(PublishPhotoGridActivity.this, R.string.publish_maxsize_gif);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists so no event is missed; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_publish_image_grid);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Both extras default to 1, giving the regular photo picker with a cap of 4 when the
        // caller sends neither.
        showViewType = getIntent().getIntExtra("showViewType", 1);
        publishType = getIntent().getIntExtra("publishType", 1);
        // Video mode caps the label at 1; photo mode uses 3 for a comment (publishType 2) and 4
        // otherwise, which matches the caps that updateAdapter applies for publishType 1 and 2.
        if (showViewType == 2) {
            showTitle = "全部视频";
            maxNum = "/1)";
            maxSelectedNum = getResources().getString(R.string.publish_maxnum_video);
            allImageList = helper.getVideoUrlList(false);
            imageBucketList = helper.getVideoBucketList(false);
        } else {
            showTitle = "全部图片";
            if (publishType == 2) {
                maxNum = "/3)";
                maxSelectedNum = getResources().getString(R.string.publish_maxnum_photo_comment);
            } else {
                maxNum = "/4)";
                maxSelectedNum = getResources().getString(R.string.publish_maxnum_photo);
            }
            allImageList = helper.getThumbnailList();
            imageBucketList = helper.getImagesBucketList(false);
        }
        // The grid opens on the full list, matching spinner position 0.
        dataList = allImageList;

        caption = getIntent().getStringExtra("caption");
        // Must run after the lists above are set, because initView builds the spinner and grid
        // from them.
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.publish_photo_grid_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setImmerseLayout();
        bt = (TextView) findViewById(R.id.bt);
        bt.setOnClickListener(new View.OnClickListener() { //确定选择

            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot post the event or finish twice.
                bt.setEnabled(false);

                // True for every mode except chat (4).
                if (showViewType - 4 != 0) {
                    EventBus.getDefault().post("publish_photo_refresh");
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        img_back = (TextView) findViewById(R.id.img_back);
        if (showViewType == 4) {
            img_back.setText("选择图片");
        } else {
            img_back.setText("更多");
        }
        img_back.setOnClickListener(new View.OnClickListener() {//返回按钮监听

            @Override
            public void onClick(View v) {
                // Here the refresh is posted only in chat mode; the chat selection is cleared
                // whatever the mode.
                if (showViewType == 4) {
                    EventBus.getDefault().post("publish_photo_refresh");
                }
                Bimp.clearChatSelectedPhotoList();
                finish();
            }
        });
        publish_photoGrid_spinner = (Spinner) findViewById(R.id.publish_photoGrid_spinner);
        // Drop-down width and vertical offset setters need API 16; the offset is 50dp converted to
        // pixels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            publish_photoGrid_spinner.setDropDownWidth(getWindowManager().getDefaultDisplay().getWidth());
            publish_photoGrid_spinner.setDropDownVerticalOffset(DisplayUtils.dip2px(this, 50));
        }

        // Position 0 is a synthetic bucket wrapping allImageList and bucket i sits at position i +
        // 1, which is why onItemSelected reads imageBucketList.get(position - 1).
        spinner_data_list = new ArrayList<ImageBucket>();
        ImageBucket ib = new ImageBucket();
        ib.count = allImageList.size();
        ib.imageList = allImageList;
        ib.bucketName = showTitle;
        spinner_data_list.add(ib);
        spinner_data_list.addAll(imageBucketList);
        photo_spinner_adapter = new PhotoSelectSpinnerAdapter(PublishPhotoGridActivity.this, spinner_data_list);
        publish_photoGrid_spinner.setAdapter(photo_spinner_adapter);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_ppg_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // cgAdapter keeps a reference to selectedBottomPhotoList, so items added below before
        // setAdapter show on first layout.
        cgAdapter = new PublishPhotoChooseGridAdapter(PublishPhotoGridActivity.this, selectedBottomPhotoList, 1);
        // Outside chat mode the strip starts with the items already flagged selected; in chat mode
        // it starts empty.
        if (showViewType - 4 != 0) {
            for (PublishPhotoItem bitmap : Bimp.selectedPhotoList) {
                if (bitmap.getIsSelected()) {
                    selectedBottomPhotoList.add(bitmap);
                }
            }
        }
        mRecyclerView.setAdapter(cgAdapter);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(0));
        adapter = new PublishPhotoGridAdapter(this, dataList, mHandler, showViewType, publishType);
        gridView.setAdapter(adapter);
        adapter.setTextCallback(new PublishPhotoGridAdapter.TextCallback() {
            // A count of 0 shows the bare label; a count of 3 with maxNum "/4)" gives "完成(3/4)".
            // The strip and both grids are then refreshed.
            public void onListen(int count) {
                if (count == 0) {
                    bt.setText(getBtText());
                } else {
                    bt.setText(getBtText() + "(" + count + maxNum);
                }
                resetBottomView();
            }
        });
        // Chat mode always starts with the bare "发送" label; other modes show the count already
        // held in Bimp.
        if (showViewType == 4) {
            bt.setText(getBtText());
        } else if (Bimp.getSelectedPhotoListSize() > 0) {
            bt.setText(getBtText() + "(" + Bimp.getSelectedPhotoListSize() + maxNum);
        } else {
            bt.setText(getBtText());
        }
        publish_photoGrid_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, or a negative position, selects the full list.
                if (position <= 0) {
                    dataList = allImageList;
                } else {

                    dataList = imageBucketList.get(position - 1).imageList;
                }
                adapter.setDatalist(dataList);
                adapter.notifyDataSetChanged();
                // The scroll is posted so it runs after this callback returns, once the grid holds
                // the new data.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.smoothScrollToPosition(0);
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only forces the grid to redraw.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the bottom strip from the shared selection: chat mode keeps items flagged
     * chat-selected, other modes keep items flagged selected. Clearing first keeps an item from
     * appearing twice, and both adapters are notified afterwards.
     */
    private void resetBottomView() {
        if (showViewType == 4) {
            L.i("setTextCallback完成--------------" + Bimp.getChatSelectedPhotoListSize());
            selectedBottomPhotoList.clear();
            for (PublishPhotoItem bitmap : Bimp.selectedPhotoList) {
                if (bitmap.isChatSelected()) {
                    selectedBottomPhotoList.add(bitmap);
                }
            }
        } else {
            L.i("setTextCallback完成--------------" + Bimp.getSelectedPhotoListSize());
            selectedBottomPhotoList.clear();
            for (PublishPhotoItem bitmap : Bimp.selectedPhotoList) {
                if (bitmap.getIsSelected()) {
                    selectedBottomPhotoList.add(bitmap);
                }
            }
        }

        cgAdapter.setDatalist(selectedBottomPhotoList);
        cgAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Button label without the count: "发送" in chat mode, "完成" otherwise.
     */
    private String getBtText() {
        return showViewType == 4 ? "发送" : "完成";
    }


    /**
     * Handles camera request 1068. The path is taken, in order, from the returned Uri, from a
     * "data" bitmap extra saved as a JPEG, or from the camera path held by the grid adapter.
     * Results with other codes only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("" + requestCode + " " + resultCode + " " + data);
        if (resultCode == RESULT_OK && requestCode == 1068) {

            if (data != null) {

                Uri uri = data.getData();
                L.d("uri = " + uri);
                if (uri == null) {
                    //use bundle to get data
                    Bundle bundle = data.getExtras();
                    L.d("bundle = " + bundle);
                    if (bundle != null) {
                        Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
                        if (photo != null) {
                            File fp = new File(Constants.APP_PICS_FOLDER);
                            // Saved under Constants.APP_PICS_FOLDER; the path below adds a fixed
                            // subfolder between the folder and the file name, so it must match
                            // where saveToPictures writes.
                            String fileName = Constants.generateFileName() + ".jpg";
                            L.d("fileName = " + fileName);
                            // A null result from saveToPictures means no path is added.
                            if (FileUtil.saveToPictures(photo, fp, fileName) != null) {
                                String path = fp + File.separator + "lordenix" + File.separator + fileName;
                                updateAdapter(path);
                            }
                        } else {
                            // No bitmap in the extras, so the adapter's camera path is used when
                            // it is non-empty.
                            if (adapter.getCameraPicPath() != null && !StringUtils.isEmpty(adapter.getCameraPicPath())) {
                                updateAdapter(adapter.getCameraPicPath());
                            }
                        }
                    } else {
                        if (adapter.getCameraPicPath() != null && !StringUtils.isEmpty(adapter.getCameraPicPath())) {
                            updateAdapter(adapter.getCameraPicPath());
                        }
                    }
                } else {
                    updateAdapter(uri.getPath());
                }
            } else {
                if (adapter.getCameraPicPath() != null && !StringUtils.isEmpty(adapter.getCameraPicPath())) {
                    updateAdapter(adapter.getCameraPicPath());
                }
            }
            // Redraws the grid whichever branch ran.
            adapter.notifyDataSetChanged();
        }
        // Called for every result, including ones this activity ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("PublishPhotoGridActivity-------onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i("PublishPhotoGridActivity-------onPause");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStart() {

        super.onStart();
    }


    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * Unregistered before super so no event is delivered to a destroyed activity.
     */
    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the posting thread and only logs; onEventMainThread below receives the same strings
     * on the main thread. The activity also receives its own "publish_photo_refresh" posts while
     * it stays registered.
     */
    public void onEvent(String data) {
        L.e("PublishPhotoGridActivity onEvent:" + data);
    }

    public void onEventMainThread(String data) {
        L.e("PublishPhotoGridActivity onEvent:" + data);

        if (data.equals("publish_photo_refresh")) {
            // Unlike resetBottomView, the strip is pointed at the whole shared list with no flag
            // filter.
            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        } else if (data.equals("publish_camera_done")) {
            L.i("PublishPhotoGridActivity---cameraFilePath------- " + Bimp.cameraFilePath);
            String path = Bimp.cameraFilePath;
            // The shared path is reset to "" after use, so a repeated "publish_camera_done" adds
            // nothing.
            if (path != null && !StringUtils.isEmpty(path)) {
                updateAdapter(path);
                Bimp.cameraFilePath = "";
            }
        }

    }

    /**
     * Any PublishPhotoItem event relabels the button with the shared count and points the strip at
     * the whole shared list.
     */
    public void onEventMainThread(PublishPhotoItem pItem) {
        L.i("PublishPhotoGridActivity onEvent PublishPhotoItem:" + pItem.toString());
        setBtText(Bimp.getSelectedPhotoListSize());
        cgAdapter.setDatalist(Bimp.selectedPhotoList);
        cgAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();

    }


    /**
     * Wraps a file path in a PublishPhotoItem, using it as thumbnail, image path and id. The full
     * bitmap is decoded only to read its size; if decoding returns null, width and height stay
     * unset. The item is selected only under the cap: 4 in chat mode, else 4 for publishType 1 and
     * 3 for other types. With 3 items already selected in comment mode, the item is not selected
     * but still goes into the grid.
     */
    private void updateAdapter(String path) {
        PublishPhotoItem item = new PublishPhotoItem();
        if (showViewType == 2) {
            item.setImgType(2);
        }
        item.setThumbnailPath(path);
        item.setImagePath(path);
        item.setImageId(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            item.setWidth(bitmap.getWidth());
            item.setHeight(bitmap.getHeight());
        }

        if (showViewType == 4) {
            if (Bimp.getChatSelectedPhotoListSize() < 4) {
                item.setIsChatSelected(true);
                Bimp.selectedPhotoList.add(item);
                setBtText(Bimp.getChatSelectedPhotoListSize());
            }
        } else if (Bimp.getSelectedPhotoListSize() < (publishType == 1 ? 4 : 3)) {
            item.setIsSelected(true);
            Bimp.selectedPhotoList.add(item);
            setBtText(Bimp.getSelectedPhotoListSize());
        }

        // Inserted at index 1, so allImageList must already hold at least one item or add throws
        // IndexOutOfBoundsException. Buckets reached through the spinner are not updated.
        allImageList.add(1, item);
        resetBottomView();

        L.i("PublishPhotoGridActivity---updateAdapter------- " + path);
    }

    /**
     * Same label format as the TextCallback: 0 gives the bare label, otherwise "(size" plus
     * maxNum.
     */
    private void setBtText(int size) {
        if (size == 0) {
            bt.setText(getBtText());
        } else {
            bt.setText(getBtText() + "(" + size + maxNum);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 按下返回
                if (showViewType - 4 != 0) {
                    EventBus.getDefault().post("publish_photo_refresh");
                }
                Bimp.clearChatSelectedPhotoList();
                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the back key.
            case android.R.id.home:
                if (showViewType - 4 != 0) {
                    EventBus.getDefault().post("publish_photo_refresh");
                }
                Bimp.clearChatSelectedPhotoList();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
