/*
 * Shows a bottom dialog for writing a post with a caption and selected images or a video, uploads
 * the chosen media to Qiniu storage, then submits the post through the Retrofit service. Selection
 * state lives in the static Bimp class, so it survives between openings and is also changed by
 * other screens, which report back through EventBus String and PublishPhotoItem events. On send,
 * videos upload straight away, while images first get a send path and face crop data in
 * GetFaceDataTask and upload afterwards. Each successful upload fills mMediaList, and the last one
 * triggers saveData. Progress reaches the caller's ProgressBar through mHandler, and dismissView
 * saves the caption, unregisters from EventBus and closes the dialog.
 */
package com.lordenix.android.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.PublishPhotoGridActivity;
import com.lordenix.android.adapters.PublishPhotoAdapter;
import com.lordenix.android.adapters.PublishPhotoChooseGridAdapter;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.AddDynamicMediaEntity;
import com.lordenix.android.models.AddDynamicResEntity;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.request.AddDynamicRequest;
import com.lordenix.android.models.response.AddDynamicResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.FaceCropper;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.smoothemotionkeyboard.AlbumHelper;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.PublishInputLayout;
import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.view.EmotionEditText;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The content the user sees is the Dialog created in the constructor. The instance registers
 * itself with EventBus there and unregisters in dismissView.
 */
public class PublishPopupWindow extends PopupWindow {

    private final String TAG = "PublishPopupWindow";

    private View mFilterGuideView;

    private TextView choseNum;

    private TextView choseTitie;

    private Dialog dialog;

    private Activity mActivity;

    /**
     * Upload token for Qiniu, filled asynchronously by getQiNiuSecretKey. Both upload methods pass
     * it as the token argument of UploadManager.put.
     */
    private String secretKey;

    private AlbumHelper helper;

    private PublishPhotoAdapter mAdapter;

    private RetrofitService mRetrofitService;

    /**
     * Progress value handed to mHandler with PROGRESSMSG. For a video it is the fraction of the
     * single file; for images it is the sum of the per-key values in picUploadProMap.
     */
    private int pro = 0;

    /**
     * Counts image uploads that returned status 200. uploadData2 calls saveData once this equals
     * the number of selected items.
     */
    private int uploadfinshNum;

    /**
     * Message codes for mHandler: one for a progress update and one for reaching the third upload
     * failure.
     */
    private final int PROGRESSMSG = 273;
    private final int UPLOADFAILMSG = 274;
    private ProgressBar mProgressBar;
    private int mProgressBarMax;
    /**
     * Created at the end of the constructor, so it is bound to that thread's looper. Upload
     * callbacks post here instead of touching views themselves.
     */
    private Handler mHandler;
    private PublishInputLayout mChatSoft;
    private EmotionEditText mEditText;
    private View mShowImageRelayout;
    private RecyclerView mShowImageRecyclerView;
    private FaceCropper mFaceCropper;
    private String strCaption;
    /**
     * Media entries sent with the post. For images, joinData creates one entry per crop result and
     * addMediaList later fills URL and type at the same index; for a video, addMediaList appends
     * one entry per finished upload.
     */
    private List<AddDynamicMediaEntity> mMediaList;
    /**
     * Album items shown in the horizontal strip built by getPhotoShow. Camera files and items from
     * events are inserted at index 1.
     */
    private List<PublishPhotoItem> dataList;
    /**
     * Bitmaps decoded from each selected image's send path; FaceCropper reads them in joinData.
     */
    private List<Bitmap> mBitmapList;
    /*
     * 2 为视频，其他为图片
     */
    private int showViewType = 3;

    /**
     * Topic id from the caller. It is sent with the post and, after success, in the
     * AddDynamicResEntity event.
     */
    private int topicId;
    /**
     * Failures counted across every file of one send. It is reset to 0 each time send is pressed.
     */
    private int uploadFailCount;
    public static final String FIRST_PUBLISH = "first_publish";
    /**
     * Becomes true 2 s after the filter guide appears. Until then, taps on the guide do not hide
     * it.
     */
    private boolean mCanCloseGuide = false;

    /**
     * Camera output path reported by PublishPhotoAdapter. It is used on publish_camera_done when
     * Bimp.cameraFilePath is empty.
     */
    private String tempPath;
    private PublishPhotoChooseGridAdapter cgAdapter;
    /**
     * Selected items shown above the input in mShowImageRecyclerView. showTopSelectedView rebuilds
     * them from Bimp, and cgAdapter is built with this list.
     */
    public List<PublishPhotoItem> selectedTopPhotoList = new ArrayList<PublishPhotoItem>();
    /**
     * Per-upload-key progress for images, keyed by the UUID file name; summing all values gives
     * pro. Example: with a bar max of 100 and three files, each key tops out at 33, so the sum
     * reaches 99.
     */
    public Map<String, Integer> picUploadProMap = new HashMap<String, Integer>();
    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Builds and shows the dialog at once, then wires the input layout, album strip, send flow,
     * EventBus and token request. The progressBar belongs to the caller; this class only shows,
     * updates and hides it.
     */
    public PublishPopupWindow(final Activity activity, final View parent, ProgressBar progressBar, int showViewType,int topicId) {
        mActivity = activity;
        this.topicId = topicId;
        L.i("-----topicId-----------" + topicId);
        mRetrofitService = RetrofitFactory.getService(mActivity);
        L.i("---------------mActivity------------" + mActivity.getLocalClassName());
        this.showViewType = showViewType;
        final View view = activity.getLayoutInflater().inflate(
                R.layout.dialog_publish_choose, null);
        dialog = new Dialog(activity, R.style.transparentFramePopupWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // Sets fullscreen and dims the screen behind at half strength, with the width matching the
        // screen and the height wrapping the content.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();

        wl.dimAmount = 0.5f;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        RelativeLayout lay_index_add = (RelativeLayout) view
                .findViewById(R.id.lay_index_add);

        mFilterGuideView = view.findViewById(R.id.filter_guide_layout);
        // Taps on the filter guide are ignored until showFilterGuide's delay has set
        // mCanCloseGuide.
        mFilterGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanCloseGuide) {
                    mFilterGuideView.setVisibility(View.GONE);
                }
            }
        });
        mProgressBar = progressBar;
        mProgressBarMax = mProgressBar.getMax();

        mChatSoft = (PublishInputLayout) view.findViewById(R.id.softinputLayout);
        mEditText = mChatSoft.getEditText();
        // A back key press inside the edit text closes the whole dialog through dismissView and
        // consumes the event.
        mEditText.setmOnKeyPressedListener(new EmotionEditText.OnKeyPressedListener() {
            @Override
            public boolean onBackPressed() {
                dismissView();
                return true;
            }
        });
        // Send starts disabled. checkEnableBtnSend enables it once there is text or a visible
        // selected-media strip.
        mChatSoft.getBtnSend().setEnabled(false);
        // Bimp keeps the previous selection statically. When it holds video but this dialog is for
        // images, or the reverse, the selection and saved caption are cleared and isVideo is
        // switched, so one kind is not carried into a post of the other kind.
        if (Bimp.isVideo) {
            if (showViewType != 2) {
                Bimp.clearSelectedPhotoList();
                Bimp.saveCaption = "";
                Bimp.isVideo = false;
            }
        } else {
            if (showViewType == 2) {
                Bimp.clearSelectedPhotoList();
                Bimp.saveCaption = "";
                Bimp.isVideo = true;
            }
        }
        // Restores a caption saved by an earlier dismissView into the editor.
        if (!StringUtils.isEmpty(Bimp.saveCaption)) {
            if (mEditText == null) {
                return;
            }
            mEditText.setText(Bimp.saveCaption);
        }
        RelativeLayout rl = mChatSoft.getOtherView();
        // Puts the album strip from getPhotoShow into the input layout's other-panel area.
        // getPhotoShow also assigns choseNum and choseTitie, which every later initTitle call
        // needs.
        rl.addView(getPhotoShow(activity, showViewType));
        L.i(TAG,"-------------showViewType-----"+showViewType);
        if (showViewType == 3) {
            L.i(TAG,"-------------showViewType!= 3-----"+showViewType);
        }
        mChatSoft.setBtnOtherResource(showViewType);
        // Type 3 starts with a blank panel and opens the keyboard after 300 ms. Other types open
        // the media panel at once by simulating a click on its button.
        if (showViewType == 3) {
            mChatSoft.showBlankOtherView();
        } else {
            View btnOther = mChatSoft.getBtnOther();
            mChatSoft.onClick(btnOther);
        }

        if (showViewType == 3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatSoft.onClick(mChatSoft.getBtnKeyBoard());
                }
            },300);

        }

        mShowImageRelayout = mChatSoft.getEditContainer();
        mShowImageRecyclerView = mChatSoft.getRecyclerView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShowImageRecyclerView.setLayoutManager(linearLayoutManager);

        cgAdapter = new PublishPhotoChooseGridAdapter(activity,
                selectedTopPhotoList, 0);

        // Fills selectedTopPhotoList before the adapter that shows it is attached.
        showTopSelectedView(showViewType);

        mShowImageRecyclerView.setAdapter(cgAdapter);

        if (Bimp.getSelectedPhotoListSize() == 0) {
            mShowImageRelayout.setVisibility(View.GONE);
        } else {
            mShowImageRelayout.setVisibility(View.VISIBLE);
        }

        checkEnableBtnSend();

        lay_index_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i("mEditText == null-----------" + (mEditText == null));

                dismissView();
            }
        });

        // Key code 4 is the back key. Returning false lets the dialog go on to handle the key as
        // well.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    dismissView();
                }
                return false;
            }
        });

        mChatSoft.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!DeviceUtils.CheckNetwork(mActivity)) {
                    ToastUtil.show(mActivity, R.string.publish_network_error);
                }
                // Without a logged-in user, the login page opens instead. saveData later reads
                // this user's member id.
                if (UserUtil.getUser()!=null){
                    // The dialog is hidden rather than dismissed, so it can be shown again if the
                    // empty-post check fails.
                    dialog.hide();
                    mChatSoft.hideSoftInput();
                    uploadfinshNum = 0;
                    uploadFailCount=0;
                    mProgressBar.setVisibility(View.VISIBLE);
                    strCaption = mEditText.getText().toString().trim();

                    // A post needs caption text or at least one selected item. Otherwise the
                    // progress bar is hidden and the dialog comes back.
                    if (StringUtils.isEmpty(strCaption) && Bimp.getSelectedPhotoListSize() == 0) {
                        ToastUtil.show(mActivity, R.string.publish_caption_notEmpty);
                        mProgressBar.setVisibility(View.GONE);
                        dialog.show();
                    } else {
                        // FaceCropper is set up here; joinData later applies it to mBitmapList in
                        // the background task.
                        mFaceCropper = new FaceCropper(0.1f);
                        mFaceCropper.setFaceMinSize(0);
                        mFaceCropper.setDebug(true);

                        if (Bimp.getSelectedPhotoListSize() > 0) {
                            mMediaList = new ArrayList<AddDynamicMediaEntity>();
                            mBitmapList = new ArrayList<Bitmap>();
                            // In video mode, each selected file uploads immediately under a random
                            // UUID key. The index i ties the result back to its Bimp entry.
                            for (int i = 0; i < Bimp.getSelectedPhotoListSize(); i++) {

                                PublishPhotoItem item = Bimp.selectedPhotoList.get(i);
                                if (showViewType == 2) {
                                    String fileName = UUID.randomUUID().toString();
                                    uploadData(new File(item.getImagePath()), fileName, i);
                                } else {
                                    // In image mode, only items marked selected get a send path
                                    // and a bitmap. An existing send path is reused; imgType 4
                                    // goes through getimageWithoutCompress, and every other type
                                    // goes through Bimp.getimage.
                                    if (item.isSelected) {
                                        String filePath;
                                        if (!StringUtils.isEmpty(item.getSendPath())) {
                                            filePath = item.getSendPath();
                                        } else {
                                            if (item.getImgType() == 4) {
                                                filePath = Bimp.getimageWithoutCompress(item.getImagePath());
                                            } else {
                                                filePath = Bimp.getimage(item.getImagePath());
                                            }
                                        }

                                        L.i("setSendPath", "-----------" + filePath);
                                        // The path is stored on the Bimp item, so GetFaceDataTask
                                        // uploads from the same file and a later send reuses it.
                                        Bimp.selectedPhotoList.get(i).setSendPath(filePath);
                                        Bitmap tempBitmap = BitmapFactory.decodeFile(filePath);
                                        mBitmapList.add(tempBitmap);
                                    }
                                }
                            }
                            // Image uploads start only after GetFaceDataTask has created the
                            // mMediaList entries that addMediaList fills by index.
                            if (showViewType != 2) {
                                new GetFaceDataTask().execute();
                            }
                        } else {
                            // Caption-only post with nothing to upload. mMediaList may still be
                            // null here, in which case saveData creates an empty list.
                            saveData();
                        }
                    }
                }else {
                    GoPageUtil.jumpToLogin(activity);
                }

            }
        });
        // Touching outside or cancelling the dialog goes through the same cleanup as the close
        // button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissView();
            }
        });
        // Undone in dismissView. Each constructed window registers once.
        EventBus.getDefault().register(PublishPopupWindow.this);
        // The token request runs while the user is still composing; the upload methods read
        // secretKey only when send is pressed.
        getQiNiuSecretKey();
        L.i("-------------文字保持------------" + Bimp.saveCaption);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PROGRESSMSG:
                        // Progress only moves forward: a pro below the bar's current value is
                        // ignored, so a late callback does not push the bar back.
                        if (mProgressBar != null && pro > mProgressBar.getProgress()) {
                            mProgressBar.setProgress(pro);
                        }
                        break;
                    // The third failure shows a toast and closes the dialog without reopening it.
                    case UPLOADFAILMSG:
                        ToastUtil.show(mActivity, R.string.publish_send_fail);
                        dismissView();
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Send is allowed when the selected-media strip is visible or the editor holds at least one
     * character.
     */
    private void checkEnableBtnSend() {
        if (mShowImageRelayout.getVisibility() == View.VISIBLE || mEditText.getText().length() > 0) {
            mChatSoft.getBtnSend().setEnabled(true);
        } else {
            mChatSoft.getBtnSend().setEnabled(false);
        }
    }

    /**
     * Type 4 leaves selectedTopPhotoList as it is. Every other type replaces its contents in place
     * with the items of Bimp.selectedPhotoList whose selected flag is set, keeping the list object
     * cgAdapter was built with.
     */
    private void showTopSelectedView(int showViewType) {
        if (showViewType != 4) {
            selectedTopPhotoList.clear();
            for (PublishPhotoItem item : Bimp.selectedPhotoList) {
                if (item.getIsSelected()) {
                    selectedTopPhotoList.add(item);
                }
            }
        }
    }


    /**
     * Inflates the album strip, loads dataList and wires PublishPhotoAdapter. It assigns choseNum
     * and choseTitie before calling initTitle, which reads them.
     */
    @SuppressLint("NewApi")
    protected View getPhotoShow(final Activity activity, final int showViewType) {

        View view = activity.getLayoutInflater().inflate(
                R.layout.publish_photo_layout, null);

        initDatas(activity, showViewType);

        // Adapter messages: 0 means the count limit was reached (worded for video or photo by
        // showViewType), 1 means a video is too large, and 2 means a GIF is too large.
        final WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
            @Override

            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (showViewType == 2) {
                            ToastUtil.show(activity, R.string.publish_maxnum_video);
                        } else {
                            ToastUtil.show(activity, R.string.publish_maxnum_photo);
                        }
                        break;
                    case 1:
                        ToastUtil.show(activity, R.string.publish_maxsize_video);
                        break;
                    case 2:
                        ToastUtil.show(activity, R.string.publish_maxsize_gif);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        TextView btnMore = (TextView) view.findViewById(R.id.id_publish_photo_btnMore);
        choseNum = (TextView) view.findViewById(R.id.id_publish_photo_chose_num);
        choseTitie = (TextView) view.findViewById(R.id.id_publish_photo_chose_text);

        initTitle();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new PublishPhotoAdapter(activity,
                dataList, mHandler, showViewType, 1);

        mRecyclerView.setAdapter(mAdapter);

        // Opens the full grid picker with an empty caption, the same showViewType and publishType
        // 1.
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        PublishPhotoGridActivity.class);
                intent.putExtra("caption", "");
                intent.putExtra("showViewType", showViewType);
                intent.putExtra("publishType", 1);
                activity.startActivity(intent);
            }
        });

        // Called by the adapter with the new selection count. Example: a count of 2 in image mode
        // shows (2/4); a count of 0 resets the title from Bimp and hides the strip.
        mAdapter.setTextCallback(new PublishPhotoAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                L.i("----------setTextCallback--------------" + count);
                L.i("----------setTextCallback List--------------" + Bimp.getSelectedPhotoListSize());
                if (count == 0) {
                    initTitle();
                    mShowImageRelayout.setVisibility(View.GONE);
                } else {
                    if (showViewType == 2) {
                        choseTitie.setText("选择视频");
                        choseNum.setText("(" + count + "/1)");
                    } else {
                        choseTitie.setText("选择图片");
                        choseNum.setText("(" + count + "/4)");
                    }
                    mShowImageRelayout.setVisibility(View.VISIBLE);

                    // The filter guide appears only while the stored first_publish flag is true,
                    // and only in image mode. The flag is set to false right after, so the guide
                    // is not shown again.
                    if (checkFirstPublish() && showViewType != 2) {
                        showFilterGuide();
                        setFirstPublish();
                    }

                }
                // Keeps the send button, the top list and both adapters in step with Bimp after
                // each change.
                checkEnableBtnSend();
                showTopSelectedView(showViewType);
                cgAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();

            }
        });

        // Stores the camera target path so publish_camera_done can fall back to it.
        mAdapter.setCameraCallback(new PublishPhotoAdapter.CameraCallback() {
            @Override
            public void setCameraPath(String cameraPath) {
                if (cameraPath != null && !StringUtils.isEmpty(cameraPath)) {
                    tempPath = cameraPath;
                }
            }
        });
        return view;
    }

    /**
     * Uses the AlbumHelper instance with the application context. Video mode lists videos; any
     * other mode lists image thumbnails.
     */
    private void initDatas(Activity activity, int showViewType) {
        helper = AlbumHelper.getHelper();
        helper.init(activity.getApplicationContext());
        if (dataList != null) {
            dataList.clear();
        }
        if (showViewType == 2) {
            dataList = helper.getVideoUrlList(false);
        } else {
            dataList = helper.getThumbnailList();
        }
    }


    /**
     * EventBus delivers String events here on the posting thread; this handler only logs them.
     */
    public void onEvent(String data) {
        L.e(TAG + " onEvent收到的数据:" + data);
    }

    /**
     * String events on the main thread. publish_photo_refresh re-syncs the title, both adapters,
     * the strip's visibility and the send button from Bimp; publish_camera_done adds the new
     * camera file.
     */
    public void onEventMainThread(String data) {
        L.d(TAG + "---onEventMainThread------- ", data);
        if(data.equals("publish_photo_refresh")) {

            initTitle();

            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();

            mAdapter.notifyDataSetChanged();

            if (Bimp.getSelectedPhotoListSize() == 0) {
                mShowImageRelayout.setVisibility(View.GONE);
            } else {
                mShowImageRelayout.setVisibility(View.VISIBLE);
            }
            checkEnableBtnSend();
        } else if (data.equals("publish_camera_done")) {
            // Bimp.cameraFilePath takes priority over tempPath. Whichever is used is cleared
            // afterwards, so a repeated event does not add the same file again.
            L.i(TAG+"---cameraFilePath------- " + Bimp.cameraFilePath);
            String tempCameraFilePath = Bimp.cameraFilePath;
            if (tempCameraFilePath != null && !StringUtils.isEmpty(tempCameraFilePath)) {
                updateAdapter(tempCameraFilePath);
                Bimp.cameraFilePath = "";
            } else {
                if (tempPath != null && !StringUtils.isEmpty(tempPath) && !FileUtil.isNullForFile(tempPath)) {
                    updateAdapter(tempPath);
                    tempPath = "";
                }
            }
        }
    }

    /**
     * An empty path counts as already present, so nothing is added. Otherwise the path is compared
     * only with dataList index 1, where the newest inserted item sits. Example: after camera file
     * /a.jpg is inserted, a second event for /a.jpg returns true.
     */
    private synchronized boolean isExistDataList(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return true;
        } else {
            if (dataList.size() > 1) {
                String path = dataList.get(1).getImagePath();
                if (filePath.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds an item sent by another component. With an empty selection it becomes the selection;
     * otherwise it is marked unselected unless its path matches the first selected item. Either
     * way it is inserted at index 1 and the views are refreshed.
     */
    public void onEventMainThread(final PublishPhotoItem pItem) {
        L.i("PublishPopupWindos onEvent PublishPhotoItem:" + pItem.toString());
        if (!isExistDataList(pItem.getImagePath())) {
            if (Bimp.getSelectedPhotoListSize() == 0) {
                Bimp.selectedPhotoList.add(pItem);
                initTitle();
            } else {
                PublishPhotoItem item = Bimp.selectedPhotoList.get(0);
                if (item != null) {
                    if (!pItem.getImagePath().equals(item.getImagePath()))
                        pItem.setIsSelected(false);
                }
            }
            dataList.add(1, pItem);

            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();

            mAdapter.notifyDataSetChanged();

            if (Bimp.getSelectedPhotoListSize() == 0) {
                mShowImageRelayout.setVisibility(View.GONE);
            } else {
                mShowImageRelayout.setVisibility(View.VISIBLE);
            }
            checkEnableBtnSend();
        }
    }


    /**
     * Turns a camera path into a new item that uses the path as thumbnail, image and id. It joins
     * Bimp.selectedPhotoList only while fewer than 4 items are selected; with 4 already chosen, it
     * shows in the strip but is not added to the selection.
     */
    private void updateAdapter(String path) {
        L.i("updateAdapter :" + path);
        if (!isExistDataList(path)) {
            PublishPhotoItem cameraItem = new PublishPhotoItem();
            if (showViewType == 2) {
                cameraItem.setImgType(2);
            }
            cameraItem.setThumbnailPath(path);
            cameraItem.setImagePath(path);
            cameraItem.setImageId(path);

            if (Bimp.getSelectedPhotoListSize() < 4) {
                cameraItem.setIsSelected(true);
                Bimp.selectedPhotoList.add(cameraItem);
                initTitle();
            }
            dataList.add(1, cameraItem);

            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();

            mAdapter.notifyDataSetChanged();

            if (Bimp.getSelectedPhotoListSize() == 0) {
                mShowImageRelayout.setVisibility(View.GONE);
            } else {
                mShowImageRelayout.setVisibility(View.VISIBLE);
            }
            checkEnableBtnSend();
        }
    }

    /**
     * Gson parses the untyped response into a LinkedTreeMap, and its secretKey entry becomes the
     * upload token. The failure callback does nothing, so secretKey keeps its previous value.
     */
    private void getQiNiuSecretKey() {

        mRetrofitService.getQiNiuSecretKey(
                new retrofit.Callback<Object>() {
                    @Override
                    public void success(Object object, Response response) {
                        LinkedTreeMap<String, String> map = (LinkedTreeMap) object;
                        secretKey = map.get("secretKey");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                }
        );
    }


    /**
     * Uploads one image under strKey. index is the item's position in Bimp.selectedPhotoList and
     * in mMediaList. Results flow through addMediaList, uploadfinshNum and mHandler.
     */
    private void uploadData2(final File mFile, final String strKey, final int index) {

        String key = strKey;
        String token = secretKey;

        UploadManager uploadManager = new UploadManager();

        uploadManager.put(mFile, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String qiniuKey, ResponseInfo info, JSONObject response) {
                        if (null != info && !"".equals(info)) {
                            if (info.statusCode == 200) {
                                addMediaList(qiniuKey, index);
                                L.i("--------qiniu----200------", info.toString());
                                uploadfinshNum++;
                            } else {
                                // A non-200 reply puts the same file again under the same key and
                                // index until the third failure overall. uploadFailCount is shared
                                // by all files, so the third failure overall posts UPLOADFAILMSG
                                // whichever files failed.
                                uploadFailCount++;
                                if (uploadFailCount < 3) {
                                    uploadData2(mFile, strKey, index);
                                }
                                if (uploadFailCount == 3) {
                                    Message msg = new Message();
                                    msg.what = UPLOADFAILMSG;
                                    mHandler.sendMessage(msg);
                                }
                                L.i("--------qiniu----!200------", info.toString());
                            }

                            // Checked after every response, failures included. The post goes out
                            // only once every selected item has received a 200 reply.
                            if (uploadfinshNum == Bimp.getSelectedPhotoListSize()) {
                                saveData();
                            }
                        }
                        return;
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        L.i("qiniu----------", key + ": " + percent);
                        if (!Bimp.selectedPhotoList.isEmpty()) {
                            // Each file owns an equal share of the bar, with integer division done
                            // before multiplying by the fraction. Example: max 100, three files,
                            // 50% done gives 100/3 = 33, times 0.5 = 16.5, stored as 16.
                            int progress = (int) (mProgressBarMax / Bimp.getSelectedPhotoListSize() * percent);
                            picUploadProMap.put(key, progress);
                            // pro is recomputed from all keys on every callback, so files
                            // progressing in parallel add up.
                            pro = 0;
                            for (Integer prog:picUploadProMap.values()) {
                                pro = pro + prog;
                            }

                            Message msg = new Message();
                            msg.what = PROGRESSMSG;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, null));
    }

    /**
     * Uploads one video. Unlike uploadData2 it keeps no finish counter; it detects completion by
     * mMediaList size, because addMediaList appends one entry per successful video.
     */
    private void uploadData(final File mFile, final String strKey, final int index) {

        String key = strKey;
        String token = secretKey;

        UploadManager uploadManager = new UploadManager();

        uploadManager.put(mFile, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String qiniuKey, ResponseInfo info, JSONObject response) {
                        if (null != info && !"".equals(info)) {
                            if (info.statusCode == 200) {
                                addMediaList(qiniuKey, index);
                                // Example: with one selected video, its 200 reply appends an
                                // entry, the size of 1 equals the selection size of 1, and
                                // saveData runs.
                                if (mMediaList.size() == Bimp.getSelectedPhotoListSize()) {
                                    saveData();
                                }
                                L.i("--------qiniu----200------", info.toString());
                            } else {
                                // Same shared retry rule as uploadData2: the file is put again
                                // until uploadFailCount reaches 3, then UPLOADFAILMSG is posted.
                                uploadFailCount++;
                                if (uploadFailCount < 3) {
                                    uploadData(mFile, strKey, index);
                                }
                                if (uploadFailCount == 3) {
                                    Message msg = new Message();
                                    msg.what = UPLOADFAILMSG;
                                    mHandler.sendMessage(msg);
                                }
                                L.i("--------qiniu----!200------", info.toString());
                            }

                        }
                        return;
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        L.i("qiniu----------", key + ": " + percent);
                        // A single file fills the whole bar, e.g. max 100 at 0.42 gives 42.
                        pro = (int) (mProgressBarMax * percent);
                        Message msg = new Message();
                        msg.what = PROGRESSMSG;
                        mHandler.sendMessage(msg);
                    }
                }, null));
    }

    /**
     * Video mode builds a fresh entry from the Bimp item at index (size, duration, type) and
     * appends it; if index is out of range, the empty entry is still appended. Image mode only
     * fills the joinData entry at the same index, so both lists must be longer than index.
     */
    private void addMediaList(String qiniuKey, int index) {

        if (showViewType == 2) {
            AddDynamicMediaEntity mediaEntity = new AddDynamicMediaEntity();
            if (Bimp.getSelectedPhotoListSize() > index) {
                PublishPhotoItem item = Bimp.selectedPhotoList.get(index);
                if (item.getDuration() == 0) {
                    mediaEntity.setDuration(index);
                } else {
                    mediaEntity.setDuration(item.getDuration());
                }
                mediaEntity.setUrl(qiniuKey);
                mediaEntity.setHeight(item.getHeight());
                mediaEntity.setWidth(item.getWidth());
                L.i("addMediaList", "Height---" + item.getHeight());
                L.i("addMediaList", "Width---" + item.getWidth());
                mediaEntity.setType(item.getImgType());
            }
            mMediaList.add(mediaEntity);
        } else {
            if (Bimp.getSelectedPhotoListSize() > index) {
                if (mMediaList.size() > index) {
                    PublishPhotoItem item = Bimp.selectedPhotoList.get(index);
                    if (item.getDuration() == 0) {
                        mMediaList.get(index).setDuration(index);
                    } else {
                        mMediaList.get(index).setDuration(item.getDuration());
                    }
                    mMediaList.get(index).setUrl(qiniuKey);
                    // Image type 0 is sent as 1; other image types pass through unchanged.
                    if (item.getImgType() == 0) {
                        mMediaList.get(index).setType(1);
                    } else {
                        mMediaList.get(index).setType(item.getImgType());
                    }
                }
            }
        }
    }

    /**
     * Builds the post request from strCaption, mMediaList and topicId and submits it. It runs once
     * all uploads have finished, or directly for a caption-only post.
     */
    private void saveData() {
        if (!DeviceUtils.CheckNetwork(mActivity)) {
            ToastUtil.show(mActivity, R.string.publish_network_error);
        }

        AddDynamicRequest addDynamicRequest = new AddDynamicRequest();
        addDynamicRequest.setCaption(strCaption);

        if (mMediaList == null) {
            mMediaList = new ArrayList<AddDynamicMediaEntity>();
        } else {
            // Entries without a URL are removed, and i-- re-checks the element that slid into the
            // removed slot. Example: [a, empty, empty, d] leaves [a, d].
            for (int i = 0; i < mMediaList.size(); i++) {

                if (StringUtils.isEmpty(mMediaList.get(i).getUrl())) {
                    mMediaList.remove(i);
                    i--;
                }
            }

            // Ordering follows AddDynamicMediaEntity's own compareTo.
            Collections.sort(mMediaList);

            for (int i = 0; i < mMediaList.size(); i++) {
            }
        }

        // The post type follows the entries: the loop stops at the first type 2 or 4, otherwise
        // the last entry's type remains. Example: types [1, 4, 1] give 4, [1, 1] give 1, and no
        // media gives 3.
        if (!mMediaList.isEmpty()) {
            for (AddDynamicMediaEntity entity : mMediaList) {
                addDynamicRequest.setDynamicType(entity.getType());
                if (entity.getType() == 2 || entity.getType() == 4) {
                    break;
                }
            }
        } else {
            addDynamicRequest.setDynamicType(3);
        }

        addDynamicRequest.setMediaList(mMediaList);
        addDynamicRequest.setTopicIds(topicId);
        // Reads the user whose login was checked when send was pressed.
        addDynamicRequest.setMemberId(UserUtil.getUser().getMemberId());

        mRetrofitService.addDynamic(addDynamicRequest,
                new retrofit.Callback<AddDynamicResponse>() {
                    @Override
                    public void success(AddDynamicResponse o, Response response) {
                        // Ret code "100" counts as success: the caption and selection are cleared,
                        // the topic id is broadcast as AddDynamicResEntity, and the dialog closes.
                        // Any other code shows the server message and closes while keeping the
                        // selection.
                        if (o.getRetCode().equals("100")) {

                            AddDynamicResEntity resEntity = new AddDynamicResEntity();
                            resEntity.setTopicId(topicId);
                            mEditText.setText("");
                            Bimp.saveCaption = "";

                            Bimp.clearSelectedPhotoList();
                            ToastUtil.show(mActivity, o.getRetMessage());
                            EventBus.getDefault().post(resEntity);
                            dismissView();
                        } else {
                            ToastUtil.show(mActivity, o.getRetMessage());
                            dismissView();
                        }
                        L.i("-----addDynamic---o--------" + o.toString());
                        L.i("-----addDynamic---response--------" + response.toString());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        L.i("-----addDynamic---error--------" + error.toString());
                        // A request failure closes the dialog. dismissView keeps a non-empty
                        // caption in Bimp for the next opening.
                        dismissView();
                    }
                }
        );
    }

    /**
     * Runs on the AsyncTask's worker thread. Each crop result becomes one mMediaList entry in
     * order, holding crop size, bitmap size and start point; a null result still adds an empty
     * entry, so later results keep their positions. Exceptions and out-of-memory errors are only
     * logged.
     */
    private void joinData() {

        try {
            List<FaceCropper.CropResult> mCropResult = mFaceCropper.getCroppedImage(mBitmapList);

            if (mCropResult != null && mCropResult.size() > 0) {
                for (int i = 0; i < mCropResult.size(); i++) {

                    FaceCropper.CropResult mCrop = mCropResult.get(i);
                    AddDynamicMediaEntity mediaEntity = new AddDynamicMediaEntity();

                    if (mCrop != null) {
                        mediaEntity.setCropHeight(mCrop.getHeight());
                        mediaEntity.setCropWidth(mCrop.getWidth());

                        Bitmap mBitmap = mCrop.getBitmap();
                        if (mBitmap != null) {
                            mediaEntity.setHeight(mBitmap.getHeight());
                            mediaEntity.setWidth(mBitmap.getWidth());
                        }

                        Point mPoint = mCrop.getInit();
                        if (mPoint != null) {
                            mediaEntity.setStartX(mPoint.x);
                            mediaEntity.setStartY(mPoint.y);
                        }
                    }
                    mMediaList.add(mediaEntity);
                }
            }
        } catch (Exception e) {
            L.e("" + e.getStackTrace());
        } catch (OutOfMemoryError oo) {
            L.e("" + oo.getStackTrace());
        }
    }


    /**
     * 关闭对话框
     */
    private void dismissView() {
        // All cleanup below runs only when mEditText exists.
        if (mEditText != null) {
            strCaption = mEditText.getText().toString().trim();
            KeyBoardUtils.closeKeybord(mEditText, mActivity);
            L.i("-------------dismissView------------" + strCaption);
            // Only non-empty text overwrites the saved caption. After a successful post, saveData
            // has already emptied the editor, so the cleared saved caption stays empty.
            if (!StringUtils.isEmpty(strCaption)) {
                Bimp.saveCaption = strCaption;
            }
            EventBus.getDefault().unregister(PublishPopupWindow.this);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            // dialog.dismiss runs only while the activity is not finishing.
            if (mActivity != null && !mActivity.isFinishing())
                dialog.dismiss();
            // Clears the application's static reference to the open publish dialog.
            YXQApplication.sPublishDialog = null;
        }
    }

    /**
     * Shows the selection count against the limit: (n/1) for video and (n/4) for images, e.g. two
     * images give (2/4). It needs the views assigned in getPhotoShow.
     */
    private void initTitle() {
        int cnt = Bimp.getSelectedPhotoListSize();

        if (showViewType == 2) {
            choseTitie.setText("选择视频");
            choseNum.setText("(" + cnt + "/1)");
        } else {
            choseTitie.setText("选择图片");
            choseNum.setText("(" + cnt + "/4)");
        }
    }


    private void releaseResource() {
    }

    /**
     * Defaults to true when the key was never stored, so the first image selection shows the
     * guide.
     */
    private boolean checkFirstPublish() {
        return (boolean) SPUtils.get(mActivity, FIRST_PUBLISH, true);
    }

    private void setFirstPublish() {
        SPUtils.put(mActivity, FIRST_PUBLISH, false);
    }

    /**
     * Shows the guide at once, but taps can close it only after 2000 ms.
     */
    private void showFilterGuide() {
        mFilterGuideView.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCanCloseGuide = true;
            }
        }, 2000);
    }

    /**
     * Runs the face crop work off the main thread, then starts the image uploads from
     * onPostExecute back on the main thread, after mMediaList has its entries.
     */
    private class GetFaceDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Only types 1 and 3 get crop data. For other image types mMediaList stays empty, so
            // addMediaList fills nothing and saveData posts type 3.
            if (showViewType == 1 || showViewType == 3) {
                joinData();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            for (int i = 0; i < Bimp.getSelectedPhotoListSize(); i++) {
                String fileName = UUID.randomUUID().toString();
                PublishPhotoItem item = Bimp.selectedPhotoList.get(i);
                L.i("setSendPath", "-----------" + item.getSendPath());
                // Each upload key starts at 0 in picUploadProMap before its put, so the sum covers
                // every file from the start.
                picUploadProMap.put(fileName, 0);
                // Uploads the sendPath prepared in the send loop. i maps the result back to Bimp
                // and mMediaList.
                uploadData2(new File(item.getSendPath()), fileName, i);
            }
        }
    }
}
