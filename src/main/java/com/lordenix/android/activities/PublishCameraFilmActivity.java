/*
 * Runs a panel that picks photos, or a single video, for publishing, built around a
 * ChatSoftInputLayout that holds an album strip and a strip of chosen items. The chosen items live
 * in the shared static Bimp.selectedPhotoList, which the second strip's adapter, the mode checks
 * and the EventBus refresh all read. onCreate sets window attributes, then calls initView,
 * initData and initListener in that order. The album strip's count callback uses
 * mShowImageRelayout and cgAdapter, which initData assigns, so initView must not run after it.
 * Camera and gallery results are inserted into dataList at index 1, and a "publish_photo_refresh"
 * event received between onStart and onStop resyncs both strips.
 */
package com.lordenix.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.PublishPhotoAdapter;
import com.lordenix.android.adapters.PublishPhotoChooseGridAdapter;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.smoothemotionkeyboard.AlbumHelper;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.ChatSoftInputLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PublishCameraFilmActivity extends BaseActivity {
    private final String TAG = "PublishCameraFilmActivity";
    private ChatSoftInputLayout charsoft;
    private PublishPhotoChooseGridAdapter cgAdapter;
    private RelativeLayout lay_index_add;
    /**
     * Mode value: 2 selects videos with a limit of 1, any other value selects photos with a limit
     * of 4, and 3 alone keeps the keyboard mode and leaves the other panel closed.
     */
    private int showViewType = 3;
    private View mShowImageRelayout;
    private RecyclerView mShowImageRecyclerView;
    private ContentResolver cr;
    private EditText mEditText;
    private PublishPhotoAdapter mAdapter;
    List<PublishPhotoItem> dataList;
    AlbumHelper helper;
    private RetrofitService mRetrofitService;
    private String secretKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_publish_choose);
        // With no extra the mode becomes 1, which behaves as photo mode.
        showViewType = getIntent().getIntExtra("showViewType", 1);

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The y offset is set to the full display height; wl is the window's own attribute object,
        // and onWindowAttributesChanged below is handed the edited copy.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (showViewType == 3) {
            // In mode 3 the keyboard resizes the layout instead of covering it, because this mode
            // starts on the text input rather than the photo panel.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        this.onWindowAttributesChanged(wl);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        lay_index_add = (RelativeLayout) findViewById(R.id.lay_index_add);

        charsoft = (ChatSoftInputLayout) findViewById(R.id.softinputLayout);
        mEditText = charsoft.getEditText();
        RelativeLayout rl = charsoft.getOtherView();
        // getPhotoShow also fills dataList and creates mAdapter, so both exist once initView
        // returns.
        rl.addView(getPhotoShow(this, showViewType));

        L.i(TAG, "-------------showViewType-----" + showViewType);
        if (showViewType != 3) {
            L.i(TAG, "-------------showViewType!= 3-----" + showViewType);
            View btnOther = charsoft.getBtnOther();
            // For modes other than 3, this runs the layout's own click handling for its other
            // button, as if it were tapped, so the panel opens without user input.
            charsoft.onClick(btnOther);
        }
    }

    private void initData() {
        // The selection is shared static state, so it is cleared whenever its media kind differs
        // from the current mode, which keeps photos and videos from mixing. For example, with
        // isVideo true and mode 1 the list is emptied and isVideo becomes false. With an empty
        // list, neither flag changes.
        if (Bimp.selectedPhotoList.size() > 0) {
            if (Bimp.isVideo) {
                //已选的是视频，但当前不是选择视频
                if (showViewType != 2) {
                    Bimp.clearSelectedPhotoList();
                    Bimp.isVideo = false;
                }
            } else {//已选的是图片，但当前是选择视频
                if (showViewType == 2) {
                    Bimp.clearSelectedPhotoList();
                    Bimp.isVideo = true;
                }
            }
        }

        mShowImageRelayout = charsoft.getEditContainer();
        mShowImageRecyclerView = charsoft.getRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShowImageRecyclerView.setLayoutManager(linearLayoutManager);
        cgAdapter = new PublishPhotoChooseGridAdapter(this, Bimp.selectedPhotoList, 0);

        mShowImageRecyclerView.setAdapter(cgAdapter);

        // The chosen-items container is hidden whenever nothing is selected; the count callback
        // and the refresh event apply the same rule later.
        if (Bimp.selectedPhotoList.size() == 0) {
            mShowImageRelayout.setVisibility(View.GONE);
        } else {
            mShowImageRelayout.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        lay_index_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(this);

                PublishCameraFilmActivity.this.finish();
                if (mEditText != null) {
                    mEditText.requestFocus();
                    // The activity is finished before the keyboard request, so focus and
                    // showSoftInput act on the edit text of a finishing window.
                    InputMethodManager imm = (InputMethodManager) getBaseContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditText, 0);
                }
            }
        });

        charsoft.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the application reports a floating activity, a toast is shown and the
                // action is blocked.
                if (YXQApplication.getInstance().getFloatActivity() != null) {
                    ToastUtil.showToast(YXQApplication.getInstance(), "录屏过程中无法使用66");
                } else {
                    Intent intent = new Intent(PublishCameraFilmActivity.this, PublishCameraFilmActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    protected View getPhotoShow(final Activity activity, final int showViewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.publish_photo_layout, null);
        initDatas(activity, showViewType);
        WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (showViewType == 2) {
                            ToastUtil.show(activity, "最多选择1个视频");
                        } else {
                            ToastUtil.show(activity, "最多选择4张图片");
                        }
                        break;
                }
                return false;
            }
        });

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        TextView btnMore = (TextView) view.findViewById(R.id.id_publish_photo_btnMore);
        final TextView choseNum = (TextView) view.findViewById(R.id.id_publish_photo_chose_num);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new PublishPhotoAdapter(activity, dataList, mHandler, showViewType, 1);
        mRecyclerView.setAdapter(mAdapter);
        // Opens PublishPhotoGridActivity in the same mode with an empty caption and publishType 1.
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PublishPhotoGridActivity.class);
                intent.putExtra("caption", "");
                intent.putExtra("showViewType", showViewType);
                intent.putExtra("publishType", 1);
                activity.startActivity(intent);
            }
        });

        // Turns the adapter's selection count into a label with the mode's limit. For example, 2
        // chosen photos gives "(2/4)" and 0 in video mode gives "(0/1)". A count of 0 also hides
        // the chosen-items container. Either way the chosen strip is redrawn.
        mAdapter.setTextCallback(new PublishPhotoAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                if (count == 0) {
                    if (showViewType == 2) {
                        choseNum.setText("(0/1)");
                    } else {
                        choseNum.setText("(0/4)");
                    }

                    mShowImageRelayout.setVisibility(View.GONE);
                } else {
                    if (showViewType == 2) {
                        choseNum.setText("(" + count + "/1)");
                    } else {
                        choseNum.setText("(" + count + "/4)");
                    }

                    mShowImageRelayout.setVisibility(View.VISIBLE);
                }

                cgAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Gets the AlbumHelper from getHelper and initialises it with the application context, then
     * loads the video list for mode 2 or the image thumbnails otherwise.
     */
    private void initDatas(Activity activity, int showViewType) {
        helper = AlbumHelper.getHelper();
        helper.init(activity.getApplicationContext());

        if (showViewType == 2) {
            dataList = helper.getVideoUrlList(false);
        } else {
            dataList = helper.getThumbnailList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        L.d(requestCode + " " + resultCode + " " + data);
        PublishPhotoItem cameraItem = new PublishPhotoItem();

        //拍照的请求返回码
        if (requestCode == 1068 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                L.d("uri = " + uri);

                // A camera result can carry a content URI, a bitmap in the "data" extra, or no
                // intent at all. These are handled in that order of checks, and the last case uses
                // the path the adapter recorded before launching the camera.
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    L.d("bundle = " + bundle);

                    if (bundle != null) {
                        Bitmap bitmap = (Bitmap) bundle.get("data");

                        // The bitmap is written under Constants.APP_PICS_FOLDER with a generated
                        // .jpg name. The item is added only if that file now exists, so a failed
                        // write adds nothing.
                        File path = new File(Constants.APP_PICS_FOLDER);
                        String fileName =
                                Constants.generateFileName() + ".jpg";
                        L.d("fileName = " + fileName);
                        //保存文件
                        saveToPictures(bitmap, path, fileName);

                        // This must match the file saveToPictures writes:
                        // APP_PICS_FOLDER/lordenix/fileName.
                        if (new File(path, "lordenix" + File.separator + fileName).exists()) {
                            cameraItem.setThumbnailPath(path + File.separator + "lordenix" + File.separator + fileName);

                            dataList.add(1, cameraItem);
                        }
                    }
                } else {
                    // The URI is kept in its string form as the thumbnail path.
                    cameraItem.setThumbnailPath(uri + "");
                    dataList.add(1, cameraItem);
                }
            } else {
                // An item is added only when the adapter holds a non-null, non-empty camera path;
                // otherwise the list is just redrawn.
                if (mAdapter.getCameraPicPath() != null && !StringUtils.isEmpty(mAdapter.getCameraPicPath())) {
                    cameraItem.setThumbnailPath(mAdapter.getCameraPicPath());
                    dataList.add(1, cameraItem);
                }
            }
            mAdapter.notifyDataSetChanged();

            //打开本地相册的请求返回码
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1069) {
            Uri uri = data.getData();
            ContentResolver contentResolver = getContentResolver();

            if (contentResolver == null) {
                return;
            }

            // Only the first row is read: its MediaStore _ID becomes the image id string and its
            // DATA column becomes the file path. If the query returns no row, nothing is added,
            // and the cursor is closed whether or not a row was found.
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                cameraItem.setImgType(2);
                cameraItem.setImagePath(filePath);
                cameraItem.setImageId("" + id);
                dataList.add(1, cameraItem);
                mAdapter.notifyDataSetChanged();
            }
            if (cursor != null) {
                cursor.close();
            }

        }
        // The superclass sees every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes a JPEG at quality 100 into a "lordenix" subfolder of path and creates missing
     * folders. Errors are only printed; the caller checks that the file exists before recording
     * its path.
     */
    private void saveToPictures(Bitmap isBitmap, File path, String fileName) {
        File file = new File(path, "lordenix" + File.separator + fileName);
        // mkdirs creates the lordenix subfolder, and its result is ignored. If the folder still
        // cannot be created, the failure shows up as a FileNotFoundException when the stream is
        // opened.
        file.getParentFile().mkdirs();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            isBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when compress or flush
            // fails.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so refresh events sent while the activity is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(String data) {
        L.e("HomeFragment onEvent:" + data);
    }

    /**
     * On "publish_photo_refresh", points cgAdapter at Bimp.selectedPhotoList again, redraws both
     * strips, and shows or hides the chosen container by the list size; any other string is only
     * logged.
     */
    public void onEventMainThread(String data) {
        L.d("PubListPopup---------- ", data);
        if (data.equals("publish_photo_refresh")) {
            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();

            if (Bimp.selectedPhotoList.size() == 0) {
                mShowImageRelayout.setVisibility(View.GONE);
            } else {
                mShowImageRelayout.setVisibility(View.VISIBLE);
            }
        }
    }
    private void getQiNiuSecretKey(){
        mRetrofitService.getQiNiuSecretKey(new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                LinkedTreeMap<String,String>map = (LinkedTreeMap<String,String>)object;
                secretKey = map.get("secretKey");
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }
}
