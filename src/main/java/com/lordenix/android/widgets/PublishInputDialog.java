/*
 * A dialog for composing a post: a caption editor with an emotion keyboard, a horizontal picker of
 * photos or videos, and a strip showing the current selection. The selection, the saved caption
 * and the video flag live in static Bimp fields, so they carry over from one dialog instance to
 * the next. Construction only stores arguments; onCreate builds the views, registers with EventBus
 * and requests the upload key, and dismissView saves the caption and unregisters. Pressing send
 * hands the post to PublishService. The upload path is separate: GetFaceDataTask fills mMediaList,
 * uploads each selected file with uploadData2, and once every file is done saveData sends the
 * addDynamic request.
 */
package com.lordenix.android.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.PublishStatusItem;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.request.AddDynamicRequest;
import com.lordenix.android.models.response.AddDynamicResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.publish.PublishService;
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
 * Most methods read or change Bimp.selectedPhotoList and then refresh both adapters and the
 * strip's visibility, in that order, so the views match the shared selection.
 */
public class PublishInputDialog extends Dialog {

    private final String TAG = "PublishInputDialog";
    private RecyclerView mShowImageRecyclerView;
    private View mShowImageRelayout;
    private EmotionEditText mEditText;
    private ProgressBar mProgressBar;
    private PublishInputLayout mChatSoft;
    private PublishPhotoAdapter mAdapter;
    /**
     * When false, the picker adapter is built with its six-argument constructor, which also
     * receives this flag; otherwise the five-argument form is used.
     */
    private boolean isShowRecord = true;
    private AlbumHelper helper;
    private PublishPhotoChooseGridAdapter cgAdapter;
    private List<PublishPhotoItem> dataList;
    private TextView choseNum;
    private TextView choseTitie;
    private String tempPath;
    private FaceCropper mFaceCropper;
    /**
     * Copied from the external progress bar in initViews and used to split the bar's range between
     * files during upload.
     */
    private int mProgressBarMax;
    /**
     * Counts successful uploads in uploadData2; saveData runs when it equals the selection size,
     * so a count that never reaches that size means saveData never runs.
     */
    private int uploadfinshNum;
    /**
     * Shared by every file in a send; the UPLOADFAILMSG message goes out only when the total
     * reaches exactly 3, so later failures post nothing more.
     */
    private int uploadFailCount;
    /**
     * Set asynchronously by getQiNiuSecretKey and passed as the upload token; it stays null until
     * that request succeeds.
     */
    private String secretKey;
    private String strCaption;
    private Activity mActivity;
    /**
     * Summed progress written by the upload callbacks and read by mHandler when it handles
     * PROGRESSMSG.
     */
    private int pro = 0;
    private final int PROGRESSMSG = 273;
    private final int UPLOADFAILMSG = 274;
    /**
     * Filled by joinData (one entity per face-crop result) and by addMediaList; saveData creates
     * it if it is still null.
     */
    private List<AddDynamicMediaEntity> mMediaList;
    private List<Bitmap> mBitmapList;
    private Handler mHandler;
    /**
     * Values used in the code: 2 selects videos (Bimp.isVideo, video list, a limit of 1); 3 opens
     * the keyboard first and resizes the window for it; 4 leaves selectedTopPhotoList unchanged;
     * any other value uses the photo list with a limit of 4.
     */
    private int showViewType = 1;
    private int mTopicId;
    private View mFilterGuideView;
    // 判断是否已经弹出过一次
    public static final String FIRST_PUBLISH = "first_publish";
    /**
     * Stays false until 2000 ms after showFilterGuide, so taps on the guide in that time do not
     * hide it.
     */
    private boolean mCanCloseGuide = false;
    /**
     * The list that cgAdapter shows; showTopSelectedView rebuilds it from the items in
     * Bimp.selectedPhotoList whose isSelected is true.
     */
    public List<PublishPhotoItem> selectedTopPhotoList = new ArrayList<PublishPhotoItem>();
    /**
     * Upload progress per upload key; the values are summed into pro so several files fill one
     * bar.
     */
    public Map<String, Integer> picUploadProMap = new HashMap<String, Integer>();
    private String tips = "录屏过程中无法使用66";

    /**
     * Leaves mActivity and mProgressBar null, and initViews reads both; only the constructors that
     * take a ProgressBar set them.
     */
    public PublishInputDialog(Context context) {
        super(context);
    }

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException here.
     */
    public PublishInputDialog(Context context, int theme, int showType, ProgressBar progressBar, int topicId) {
        super(context, theme);
        mActivity = (Activity) context;
        showViewType = showType;
        mProgressBar = progressBar;
        mTopicId = topicId;
    }

    public PublishInputDialog(Context context, int theme, int showType, ProgressBar progressBar, int topicId, boolean isShowRecord) {
        super(context, theme);
        mActivity = (Activity) context;
        showViewType = showType;
        mProgressBar = progressBar;
        mTopicId = topicId;
        this.isShowRecord = isShowRecord;
    }

    protected PublishInputDialog(Context context, boolean cancelable,
                                 OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Uses the transparent frame style; isShowRecord keeps its default of true.
     */
    public PublishInputDialog(Context context, int showType, ProgressBar progressBar, int topicId) {
        this(context, R.style.transparentFramePopupWindowStyle, showType, progressBar, topicId);
    }

    public PublishInputDialog(Context context, int showType, ProgressBar progressBar, int topicId, boolean isShowRecord) {
        this(context, R.style.transparentFramePopupWindowStyle, showType, progressBar, topicId, isShowRecord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims the screen behind the dialog; the amount is set to 0.5 in
        // onWindowAttributesChanged.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Only type 3 opens with the keyboard, so only that type resizes the window to keep the
        // input above it.
        if (showViewType == 3) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // This setting is switched off by the action_start_record event and back on by
        // action_over_record.
        setCanceledOnTouchOutside(true);
        // A tap outside closes it as the back key does, through dismissView.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissView();
            }
        });

        // Inflated with a null parent, so the layout parameters are supplied in setContentView:
        // full width, content height.
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_publish_choose, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        initViews(view);
    }

    private void initViews(View view) {

        mChatSoft = (PublishInputLayout) view.findViewById(R.id.softinputLayout);
        // The input layout gets the decor view, presumably to measure the keyboard against the
        // window; the same view is looked up again below.
        if (mChatSoft != null)
            mChatSoft.init(getWindow().getDecorView());

        RelativeLayout lay_index_add = (RelativeLayout) view.findViewById(R.id.lay_index_add);
        mFilterGuideView = view.findViewById(R.id.filter_guide_layout);
        // A tap hides the guide only after showFilterGuide's delay has set mCanCloseGuide.
        mFilterGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanCloseGuide)
                    mFilterGuideView.setVisibility(View.GONE);
            }
        });

        // mProgressBar must be non-null here, which only the progress-bar constructors ensure.
        mProgressBarMax = mProgressBar.getMax();

        mChatSoft = (PublishInputLayout) view.findViewById(R.id.softinputLayout);
        mEditText = mChatSoft.getEditText();
        // Returning true consumes the back key in the edit text. While the floating activity
        // exists (the screen-recording state) the dialog stays open and shows the tip instead.
        mEditText.setmOnKeyPressedListener(new EmotionEditText.OnKeyPressedListener() {

            @Override
            public boolean onBackPressed() {
                if (YXQApplication.getInstance().getFloatActivity() == null)
                    dismissView();
                else
                    ToastUtil.showToast(YXQApplication.getInstance(), tips);
                return true;
            }
        });

        // 默认发送按钮为不可点击
        mChatSoft.getBtnSend().setEnabled(false);

        // 涉及到多种发布类型，必须清空
        if (Bimp.isVideo) {
            // The shared selection cannot mix kinds: opening a video dialog after a photo one, or
            // the other way round, clears the selection and caption and flips Bimp.isVideo.
            // Opening the same kind again keeps both.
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

        // Restores the caption that dismissView saved. A missing edit text returns early, which
        // skips the rest of the setup, including the send handler and the EventBus registration.
        if (!StringUtils.isEmpty(Bimp.saveCaption)) {

            if (mEditText == null)
                return;
            mEditText.setText(Bimp.saveCaption);
        }

        // The picker from getPhotoShow goes into the input layout's extra panel; getPhotoShow also
        // fills dataList and mAdapter, which later code uses.
        RelativeLayout rl = mChatSoft.getOtherView();
        rl.addView(getPhotoShow(mActivity, showViewType));
        L.i(TAG, "-------------showViewType-----" + showViewType);
        mChatSoft.setBtnOtherResource(showViewType);

        // Simulates a tap on the keyboard button for type 3, or on the extra-panel button for
        // other types, so the dialog opens with that panel active.
        if (showViewType == 3) {
            mChatSoft.onClick(mChatSoft.getBtnKeyBoard());
        } else {
            View btnOther = mChatSoft.getBtnOther();
            mChatSoft.onClick(btnOther);
        }

        mShowImageRelayout = mChatSoft.getEditContainer();
        mShowImageRecyclerView = mChatSoft.getRecyclerView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShowImageRecyclerView.setLayoutManager(linearLayoutManager);
        // The last argument, 0, is passed through to the adapter as given.
        cgAdapter = new PublishPhotoChooseGridAdapter(mActivity, selectedTopPhotoList, 0);

        // Filters the list before the adapter is attached, so the first layout already shows only
        // the selected items.
        showTopSelectedView(showViewType);
        mShowImageRecyclerView.setAdapter(cgAdapter);

        // The strip is hidden while nothing is selected; checkEnableBtnSend below relies on this
        // visibility.
        if (Bimp.getSelectedPhotoListSize() == 0)
            mShowImageRelayout.setVisibility(View.GONE);
        else
            mShowImageRelayout.setVisibility(View.VISIBLE);

        checkEnableBtnSend();
        // A tap on the area around the panel closes the dialog, except while recording.
        lay_index_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i("mEditText == null-----------" + (mEditText == null));
                if (YXQApplication.getInstance().getFloatActivity() == null)
                    dismissView();
                else
                    ToastUtil.showToast(YXQApplication.getInstance(), tips);

            }
        });

        // Returns false even for back, so the key then reaches onKeyDown and onBackPressed, which
        // also call dismissView.
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (YXQApplication.getInstance().getFloatActivity() == null)
                        dismissView();
                    else
                        ToastUtil.showToast(YXQApplication.getInstance(), tips);
                }
                return false;
            }
        });

        mChatSoft.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //录屏状态时点击发送，提示，并返回录屏状态
                if (YXQApplication.getInstance().getFloatActivity() != null) {
                    ToastUtil.showToast(YXQApplication.getInstance(), tips);
                    return;
                }

                // Only shows a warning; the send goes ahead without a network.
                if (!DeviceUtils.CheckNetwork(mActivity)) {
                    ToastUtil.show(mActivity, R.string.publish_network_error);
                }

                // With no user the login screen opens and nothing is sent.
                if (UserUtil.getUser() != null) {

                    // The dialog is hidden before validation and shown again only when both the
                    // caption and the selection are empty; a valid send leaves it hidden until a
                    // status event dismisses it.
                    hide();
                    mChatSoft.hideSoftInput();
                    uploadfinshNum = 0;
                    uploadFailCount = 0;
                    mProgressBar.setVisibility(View.VISIBLE);
                    strCaption = mEditText.getText().toString().trim();
                    if (StringUtils.isEmpty(strCaption) && Bimp.getSelectedPhotoListSize() == 0) {
                        ToastUtil.show(mActivity, R.string.publish_caption_notEmpty);
                        mProgressBar.setVisibility(View.GONE);
                        show();
                    } else {
                        // 发起服务发送
                        Intent intent = new Intent(mActivity, PublishService.class);
                        intent.setAction("action_add_dynamic");
                        intent.putExtra("extra_publish_type", showViewType);
                        intent.putExtra("extra_topic_id", mTopicId);
                        intent.putExtra("extra_content", strCaption);
                        mActivity.startService(intent);
                        // Other subscribers learn that a send has started;
                        // onEventMainThread(String) here ignores this value.
                        EventBus.getDefault().post("publish_click_send");
                    }
                } else {
                    GoPageUtil.jumpToLogin(mActivity);
                }

            }
        });

        // Must be balanced by the unregister in dismissView; the onEvent methods below receive the
        // events.
        EventBus.getDefault().register(this);

        // 获取七牛秘钥
        getQiNiuSecretKey();
        L.i("-------------文字保持------------" + Bimp.saveCaption);
        // Created on the thread that runs onCreate, so upload callbacks can post messages here to
        // change views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PROGRESSMSG:
                        // 一次性更新ui进度条
                        if (mProgressBar != null) {
                            // The bar only moves forward, so a smaller sum never makes it jump
                            // back.
                            if (pro > mProgressBar.getProgress())
                                mProgressBar.setProgress(pro);
                        }
                        break;
                    case UPLOADFAILMSG:
                        //图片上传失败3次后，提示发布失败
                        ToastUtil.show(mActivity, R.string.publish_send_fail);
                        // Dismissing resets the bar and saves the caption, so the text survives
                        // the failure.
                        dismissView();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Send is enabled when the selection strip is visible or the caption has text; for example, no
     * media and an empty caption leave it disabled.
     */
    private void checkEnableBtnSend() {
        if (mShowImageRelayout.getVisibility() != View.VISIBLE && mEditText.getText().length() == 0) {
            mChatSoft.getBtnSend().setEnabled(false);
        } else {
            mChatSoft.getBtnSend().setEnabled(true);
        }
    }

    // 对Bimp.selectedPhotoList数据进行过滤
    private void showTopSelectedView(int showViewType) {
        // Type 4 keeps whatever selectedTopPhotoList already holds; other types copy only the Bimp
        // items still marked selected, so an unticked item leaves the strip.
        if (showViewType != 4) {
            selectedTopPhotoList.clear();
            for (PublishPhotoItem item : Bimp.selectedPhotoList)
                if (item.getIsSelected()) {
                    selectedTopPhotoList.add(item);
                }
        }
    }

    @SuppressLint("NewApi")
    protected View getPhotoShow(final Activity activity, final int showViewType) {
        // Inflated with no parent because the caller adds it to the input layout's extra panel.
        View view = activity.getLayoutInflater().inflate(R.layout.publish_photo_layout, null);
        initDatas(activity, showViewType);
        // The adapter sends what.0 when the count limit is reached, 1 when a video is too large
        // and 2 when a GIF is too large; returning false lets the handler go on with its default
        // handling.
        WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (showViewType == 2)
                            ToastUtil.show(activity, R.string.publish_maxnum_video);
                        else
                            ToastUtil.show(activity, R.string.publish_maxnum_photo);
                        break;
                    case 1:
                        ToastUtil.show(activity, R.string.publish_maxsize_video);
                        break;
                    case 2:
                        ToastUtil.show(activity, R.string.publish_maxsize_gif);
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
        // The adapter shares dataList, so later inserts at position 1 followed by
        // notifyDataSetChanged show up in the picker.
        if (isShowRecord)
            mAdapter = new PublishPhotoAdapter(activity, dataList, mHandler, showViewType, 1);
        else
            mAdapter = new PublishPhotoAdapter(activity, dataList, mHandler, showViewType, 1, isShowRecord);
        mRecyclerView.setAdapter(mAdapter);
        // While recording, the full grid is blocked; otherwise it opens with an empty caption and
        // this dialog's type.
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (YXQApplication.getInstance().getFloatActivity() != null) {
                    ToastUtil.showToast(YXQApplication.getInstance(), "录屏过程中无法使用66");
                    return;
                }
                Intent intent = new Intent(activity, PublishPhotoGridActivity.class);
                intent.putExtra("caption", "");
                intent.putExtra("showViewType", showViewType);
                intent.putExtra("publishType", 1);
                activity.startActivity(intent);

            }
        });

        // Runs after the adapter changes the selection. A count of 2 photos shows "(2/4)"; a count
        // of 0 resets the title and hides the strip. The filter guide appears once, on the first
        // photo selection (never for video), because setFirstPublish stores false right after.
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

                    if (checkFirstPublish() && showViewType != 2) {
                        showFilterGuide();
                        setFirstPublish();
                    }
                }
                checkEnableBtnSend();

                showTopSelectedView(showViewType);
                cgAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
            }
        });

        // Keeps the camera output path so publish_camera_done can fall back to it when
        // Bimp.cameraFilePath is empty.
        mAdapter.setCameraCallback(new PublishPhotoAdapter.CameraCallback() {

            @Override
            public void setCameraPath(String cameraPath) {

                if (cameraPath == null || StringUtils.isEmpty(cameraPath))
                    return;

                tempPath = cameraPath;

            }
        });
        return view;
    }

    /**
     * dataList is replaced, not merged: the old list is cleared and then the helper's video or
     * thumbnail list becomes the new one.
     */
    public void initDatas(Activity activity, int showViewType) {

        helper = AlbumHelper.getHelper();
        helper.init(activity.getApplicationContext());
        if (dataList != null)
            dataList.clear();
        if (showViewType == 2) {
            dataList = helper.getVideoUrlList(false);
        } else {
            dataList = helper.getThumbnailList();
        }
    }

    // EventBus事件
    public void onEvent(String data) {
        L.e("PublishPopupWindow onEvent收到的数据:" + data);
    }

    /**
     * Runs on the main thread, so it may touch views. Four values are handled and any other string
     * is ignored.
     */
    public void onEventMainThread(String data) {
        L.d("PublishPopupWindow---onEventMainThread------- ", data);
        if (data.equals("publish_photo_refresh")) {

            initTitle();
            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            if (Bimp.getSelectedPhotoListSize() == 0)
                mShowImageRelayout.setVisibility(View.GONE);
            else
                mShowImageRelayout.setVisibility(View.VISIBLE);
            checkEnableBtnSend();
        } else if (data.equals("publish_camera_done")) {

            // Bimp.cameraFilePath wins over tempPath; each is cleared once used, so the same
            // capture is not added again on a repeated event.
            L.i("PublishPopupWindow---cameraFilePath------- " + Bimp.cameraFilePath);
            String tempCameraFilePath = Bimp.cameraFilePath;
            if (tempCameraFilePath != null && !StringUtils.isEmpty(tempCameraFilePath)) {
                updateAdapter(tempCameraFilePath);
                Bimp.cameraFilePath = "";
            } else if (tempPath != null && !StringUtils.isEmpty(tempPath)) {
                // tempPath is used only if the file exists.
                if (!FileUtil.isNullForFile(tempPath)) {
                    updateAdapter(tempPath);
                    tempPath = "";
                }
            }
        } else if (data.equals("action_start_record")) {
            //标记开始录屏
            setCanceledOnTouchOutside(false);
        } else if (data.equals("action_over_record")) {
            //标记结束录屏
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * An empty path counts as present, so callers add nothing. Only position 1 is compared, the
     * slot where every new item is inserted: once /a.jpg has been inserted, a second /a.jpg
     * returns true, but an older path that has moved to position 2 does not.
     */
    private synchronized boolean isExistDataList(final String filePath) {

        if (StringUtils.isEmpty(filePath))
            return true;

        boolean isFlag = false;

        if (dataList.size() > 1) {
            String path = dataList.get(1).getImagePath();
            if (filePath.equals(path)) {
                isFlag = true;
            }
        }

        return isFlag;
    }

    /**
     * If the path is already at position 1, that entry is selected only when the selection is
     * empty, and is marked selected in the picker; otherwise the item is added to the selection
     * and inserted at position 1.
     */
    public void getRecordFileFormDataList(final PublishPhotoItem pItem) {
        // 如果包含重复的数据就不再添加到集合里面
        if (isExistDataList(pItem.getImagePath())) {
            if (Bimp.selectedPhotoList.size() == 0)
                Bimp.selectedPhotoList.add(dataList.get(1));
            initTitle();
            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();
            dataList.get(1).setIsSelected(true);
            mAdapter.notifyDataSetChanged();
        } else {
            Bimp.selectedPhotoList.add(pItem);
            initTitle();
            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();
            dataList.add(1, pItem);
            mAdapter.notifyDataSetChanged();
        }

        if (Bimp.getSelectedPhotoListSize() == 0)
            mShowImageRelayout.setVisibility(View.GONE);
        else
            mShowImageRelayout.setVisibility(View.VISIBLE);
        checkEnableBtnSend();
    }

    /**
     * A new item is inserted at position 1 and stays selected only if the selection was empty and
     * the item has the record default flag. If something was already selected and the first
     * selected path differs, the item is marked unselected.
     */
    public void onEventMainThread(final PublishPhotoItem pItem) {
        L.i("PublishPopupWindos onEvent PublishPhotoItem:" + pItem.toString());

        if (!isExistDataList(pItem.getImagePath())) {
            if (Bimp.getSelectedPhotoListSize() == 0) {
                Bimp.selectedPhotoList.add(pItem);
                initTitle();
            } else {
                final PublishPhotoItem item = Bimp.selectedPhotoList.get(0);
                if (item != null && !pItem.getImagePath().equals(item.getImagePath())) {
                    pItem.setIsSelected(false);
                }
            }

            dataList.add(1, pItem);
            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            if (!pItem.isDefautSelectForRecord()) {
                // An item added to the selection above without the record flag is taken out again
                // after the adapters refresh.
                Bimp.selectedPhotoList.remove(pItem);
            }

            if (Bimp.getSelectedPhotoListSize() == 0)
                mShowImageRelayout.setVisibility(View.GONE);
            else
                mShowImageRelayout.setVisibility(View.VISIBLE);
            checkEnableBtnSend();
        }
    }

    /**
     * Status events from the publish flow: 1 moves the bar forward only; 2 clears the text before
     * dismissing, so dismissView saves an empty caption; 3 dismisses and keeps the caption for the
     * next dialog.
     */
    public void onEventMainThread(PublishStatusItem item) {

        switch (item.getStatus()) {
            case 1:

                if (mProgressBar != null)
                    if (item.getProgress() > mProgressBar.getProgress())
                        mProgressBar.setProgress(item.getProgress());
                break;
            case 2:

                mEditText.setText("");
                dismissView();
                break;

            case 3:
                dismissView();
                break;
            default:
                break;
        }
    }

    /**
     * Builds an item for a newly captured file, using the path as thumbnail, image path and id.
     * The bitmap is decoded only to read its size; when decoding fails, width and height keep
     * their defaults.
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

            Bitmap tempBitmap = BitmapFactory.decodeFile(path);

            if (tempBitmap != null) {
                cameraItem.setWidth(tempBitmap.getWidth());
                cameraItem.setHeight(tempBitmap.getHeight());
            }

            // Auto-selects only while fewer than 4 are selected; with 4 already selected the
            // capture is shown in the picker but left unselected.
            if (Bimp.getSelectedPhotoListSize() < 4) {
                cameraItem.setIsSelected(true);
                Bimp.selectedPhotoList.add(cameraItem);
                initTitle();
            }

            dataList.add(1, cameraItem);
            cgAdapter.setDatalist(Bimp.selectedPhotoList);
            cgAdapter.notifyDataSetChanged();

            mAdapter.notifyDataSetChanged();

            if (Bimp.getSelectedPhotoListSize() == 0)
                mShowImageRelayout.setVisibility(View.GONE);
            else
                mShowImageRelayout.setVisibility(View.VISIBLE);
            checkEnableBtnSend();
        }
    }

    /**
     * Gson turns an Object-typed JSON object into a LinkedTreeMap, which is why the cast works. On
     * failure the key stays null.
     */
    private void getQiNiuSecretKey() {

        RetrofitFactory.getService(mActivity)
                .getQiNiuSecretKey(new retrofit.Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        @SuppressWarnings("unchecked")
                        LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) o;
                        secretKey = map.get("secretKey");
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });
    }

    /**
     * Uploads one file under strKey for a multi-file send. A status 200 records the URL through
     * addMediaList and counts the file as done; any other status retries the same file and key and
     * counts a failure. The completion check runs after each result that has info.
     */
    private void uploadData2(final File mFile, final String strKey, final int index) {

        String key = strKey;

        String token = secretKey;
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(mFile, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        // 有可能出现error对象为空的情况
                        if (info == null || "".equals(info)) {
                            // A null info ends the callback early, so the completion check below
                            // is skipped for that result.
                            return;
                        } else if (info.statusCode == 200) {

                            addMediaList(key, index);
                            L.i("--------qiniu----200------", info.toString());
                            uploadfinshNum++;
                        } else {
                            uploadData2(mFile, strKey, index);
                            uploadFailCount++;
                            if (uploadFailCount == 3) {

                                Message msg = new Message();
                                msg.what = UPLOADFAILMSG;
                                mHandler.sendMessage(msg);
                            }

                            L.i("--------qiniu----!200------", info.toString());
                        }

                        // With 3 files selected, saveData runs on the third success, whatever
                        // order the files finish in.
                        if (uploadfinshNum == Bimp.getSelectedPhotoListSize()) {
                            saveData();
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {

                                L.i("qiniu----------", key + ": " + percent);

                                // Each file gets mProgressBarMax / count of the bar, using integer
                                // division. For example, with a max of 100 and 3 files each share
                                // is 33, so 50% on one file puts 16 in the map. The sum over all
                                // keys becomes pro.
                                if (!Bimp.selectedPhotoList.isEmpty()) {
                                    // 多图分配
                                    int progress = (int) ((mProgressBarMax / Bimp.getSelectedPhotoListSize()) * percent);
                                    picUploadProMap.put(key, progress);
                                    pro = 0;
                                    for (Integer prog : picUploadProMap.values()) {
                                        pro += prog;
                                    }

                                    // 消息发出，显示上传进度
                                    Message msg = new Message();
                                    msg.what = PROGRESSMSG;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }, null));
    }

    /**
     * Single-file form of the upload: progress uses the whole bar range, and saveData runs once
     * mMediaList is as long as the selection.
     */
    private void uploadData(final File mFile, final String strKey, final int index) {

        String key = strKey;

        String token = secretKey;
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(mFile, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        // 有可能出现error对象为空的情况
                        if (info == null || "".equals(info)) {

                        } else if (info.statusCode == 200) {

                            addMediaList(key, index);

                            if (mMediaList.size() == Bimp.getSelectedPhotoListSize()) {
                                saveData();
                            }

                            L.i("--------qiniu----200------", info.toString());
                        } else {
                            uploadData(mFile, strKey, index);
                            uploadFailCount++;
                            if (uploadFailCount == 3) {

                                Message msg = new Message();
                                msg.what = UPLOADFAILMSG;
                                mHandler.sendMessage(msg);
                            }

                            L.i("--------qiniu----!200------", info.toString());
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {

                                L.i("qiniu----------", key + ": " + percent);

                                // For example, a max of 100 at 0.42 sets pro to 42.
                                pro = (int) (mProgressBarMax * percent);
                                Message msg = new Message();
                                msg.what = PROGRESSMSG;
                                mHandler.sendMessage(msg);
                            }
                        }, null));
    }

    /**
     * For video, a new entity is appended for each finished upload, filled from the selected item
     * at index when that index exists. For other types, the entity that joinData created at the
     * same index is updated in place; if either list is too short, nothing is recorded.
     */
    private void addMediaList(String key, int index) {

        if (showViewType == 2) {

            AddDynamicMediaEntity mediaEntity = new AddDynamicMediaEntity();

            if (Bimp.getSelectedPhotoListSize() > index) {
                PublishPhotoItem item = Bimp.selectedPhotoList.get(index);
                if (item.getDuration() == 0) {
                    mediaEntity.setDuration(index);
                } else {
                    mediaEntity.setDuration(item.getDuration());
                }
                mediaEntity.setUrl(key);
                mediaEntity.setHeight(item.getHeight());
                mediaEntity.setWidth(item.getWidth());
                L.i("addMediaList", "Height---" + item.getHeight());
                L.i("addMediaList", "Width---" + item.getWidth());
                mediaEntity.setType(item.getImgType());
            }
            mMediaList.add(mediaEntity);

        } else {
            if (Bimp.getSelectedPhotoListSize() > index && mMediaList.size() > index) {
                PublishPhotoItem item = Bimp.selectedPhotoList.get(index);
                if (item.getDuration() == 0) {
                    mMediaList.get(index).setDuration(index);
                } else {
                    mMediaList.get(index).setDuration(item.getDuration());
                }
                mMediaList.get(index).setUrl(key);
                // An item type of 0 is sent as type 1; any other item type is copied as is.
                if (item.getImgType() == 0) {
                    mMediaList.get(index).setType(1);
                } else {
                    mMediaList.get(index).setType(item.getImgType());
                }
            }
        }
    }

    /**
     * Builds and sends the addDynamic request from mMediaList and strCaption. A missing network
     * only shows a warning.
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
            // Removes entities that have no URL; i is stepped back after each removal so the
            // element that moves into position i is still checked.
            for (int i = 0; i < mMediaList.size(); i++) {
                if (StringUtils.isEmpty(mMediaList.get(i).getUrl())) {
                    mMediaList.remove(i);
                    i--;
                }
            }

            // The entity type's own ordering decides the media order in the request.
            Collections.sort(mMediaList);

            for (int i = 0; i < mMediaList.size(); i++) {
            }
        }

        // The dynamic type is the first entity type that is 2 or 4, or else the last entity's
        // type. For example, types [1,1,2,1] give 2, [1,1] gives 1, and an empty list gives 3.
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
        addDynamicRequest.setTopicIds(mTopicId);
        // UserUtil.getUser() is not checked for null here.
        addDynamicRequest.setMemberId(UserUtil.getUser().getMemberId());

        RetrofitFactory.getService(mActivity)
                .addDynamic(addDynamicRequest,
                        new retrofit.Callback<AddDynamicResponse>() {
                            @Override
                            public void success(AddDynamicResponse o,
                                                Response response) {

                                // Only the code "100" counts as success; then the caption and the
                                // shared selection are cleared before the new post is broadcast.
                                if (o.getRetCode().equals("100")) {
                                    AddDynamicResEntity resEntity = o.getResult();

                                    resEntity.setTopicId(mTopicId);
                                    mEditText.setText("");
                                    Bimp.saveCaption = "";
                                    Bimp.clearSelectedPhotoList();
                                    ToastUtil.show(mActivity, o.getRetMessage());

                                    addDynamicInfo(resEntity, addDynamicRequest);

                                    // Subscribers get a response entity that already holds a
                                    // locally built dynamic, from addDynamicInfo.
                                    EventBus.getDefault().post(resEntity);
                                    dismissView();
                                } else {
                                    ToastUtil.show(mActivity, o.getRetMessage());
                                    dismissView();
                                }

                                L.i("-----addDynamic---o--------"
                                        + o.toString());
                                L.i("-----addDynamic---response--------"
                                        + response.toString());
                            }

                            @Override
                            public void failure(RetrofitError error) {

                                L.i("-----addDynamic---error--------"
                                        + error.toString());
                                // Any failure closes the dialog; dismissView keeps the caption,
                                // and the selection is left as it was.
                                dismissView();
                            }
                        });
    }

    /**
     * Builds a TopicDynamicEntity from the request and the response id, so listeners can show the
     * new post at once: the like and review counts start at 0, both dates are the current time,
     * and each media entity is copied into a MediaItem with its crop data.
     */
    private void addDynamicInfo(AddDynamicResEntity resEntity, AddDynamicRequest request) {

        resEntity.dynamicEntity = new TopicDynamicEntity();
        resEntity.dynamicEntity.setID(resEntity.getDynamicId());
        resEntity.dynamicEntity.setTopicId(request.getTopicIds());
        resEntity.dynamicEntity.setEntityType(1);
        resEntity.dynamicEntity.setType(request.getDynamicType());
        resEntity.dynamicEntity.setCaption(request.getCaption());
        resEntity.dynamicEntity.setReviewNum(0);
        resEntity.dynamicEntity.setGoodNum(0);
        resEntity.dynamicEntity.setCreateDate(System.currentTimeMillis());
        resEntity.dynamicEntity.setUpdateDate(System.currentTimeMillis());
        resEntity.dynamicEntity.setMemberId(UserUtil.getMemberId());
        resEntity.dynamicEntity.setMemberName(UserUtil.getMemberName());
        resEntity.dynamicEntity.setHeaderUrl(UserUtil.getHeaderUrl());
        resEntity.dynamicEntity.setLaudStatus(0);

        List<MediaItem> mediaList = new ArrayList<MediaItem>();
        for (AddDynamicMediaEntity entity : request.getMediaList()) {
            MediaItem item = new MediaItem();
            item.setTopicId(request.getTopicIds());
            item.setDynamicId(resEntity.getDynamicId());
            item.setUrl(entity.getUrl());
            item.setWidth(entity.getWidth());
            item.setHeight(entity.getHeight());
            item.setType(entity.getType());
            item.setDuration(entity.getDuration());
            item.setStartX(entity.getStartX());
            item.setStartY(entity.getStartY());
            item.setCropWidth(entity.getCropWidth());
            item.setCropHeight(entity.getCropHeight());
            mediaList.add(item);
        }
        resEntity.dynamicEntity.setMediaList(mediaList);
    }

    /**
     * Runs face cropping over mBitmapList and adds one media entity per result, in result order,
     * so the list index matches the index that addMediaList uses later. A null result still adds
     * an empty entity to keep positions aligned. Any exception, or running out of memory, stops
     * the loop and leaves the entities made so far.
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
            L.e(e.getStackTrace() + "");
        } catch (OutOfMemoryError oo) {
            L.e(oo.getStackTrace() + "");
        }
    }

    /**
     * Nothing happens when the edit text was never set up. The caption is saved to
     * Bimp.saveCaption so the next dialog restores it; the keyboard closes, the shared bar is
     * reset and hidden, and the dialog is removed only if its activity is not finishing.
     */
    private void dismissView() {
        if (mEditText != null) {

            strCaption = mEditText.getText().toString().trim();
            KeyBoardUtils.closeKeybord(mEditText, mActivity);
            L.i("-------------dismissView------------" + strCaption);
            Bimp.saveCaption = strCaption;
            EventBus.getDefault().unregister(this);
            if (mProgressBar != null) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
            }

            if (mActivity != null && !mActivity.isFinishing()) {
                dismiss();
            }

            // Clears the application's reference to the current dialog.
            YXQApplication.sPublishDialog = null;
        }
    }

    /**
     * Shows the selected count against the limit: 1 for video, 4 otherwise. For example, 3 photos
     * read "(3/4)".
     */
    private void initTitle() {

        int cnt = Bimp.getSelectedPhotoListSize();
        if (showViewType == 2) {
            choseTitie.setText("选择视频");
            choseNum.setText("(" + cnt + "/" + 1 + ")");
        } else {
            choseTitie.setText("选择图片");
            choseNum.setText("(" + cnt + "/" + 4 + ")");
        }
    }

    private void releaseResource() {
    }

    /**
     * mChatSoft exists only after onCreate, so this must be called after the dialog has been
     * shown.
     */
    public void setRecordMode() {

        mChatSoft.openKeyboardForRecord();
    }

    /**
     * The preference defaults to true, so a fresh install counts as a first publish until
     * setFirstPublish stores false.
     */
    private boolean checkFirstPublish() {

        return (boolean) SPUtils.get(mActivity, FIRST_PUBLISH, true);
    }

    private void setFirstPublish() {

        SPUtils.put(mActivity, FIRST_PUBLISH, false);
    }

    /**
     * The Handler is created on the calling thread, so the flag is set on that thread's looper
     * after 2000 ms.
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
     * Background step of the multi-file upload: face-crop data is built for types 1 and 3 only,
     * then on the main thread each selected file is uploaded under a random UUID key.
     */
    private class GetFaceDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Other types skip face cropping; for type 2, addMediaList appends entities as uploads
            // finish.
            if (showViewType == 3 || showViewType == 1) {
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
                // Each key is added to the progress map at 0 before its upload starts, so the
                // summed bar counts every file from the start.
                picUploadProMap.put(fileName, 0);
                // 上传
                uploadData2(new File(item.getSendPath()), fileName, i);
            }

        }
    }

    /**
     * Puts the dialog at the bottom: y is set to the display height, dim is 0.5 (0 is no dimming,
     * 1 is fully dark), the width fills the screen and the height wraps the content.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        //一个关于座标的属性值
        params.x  = 0;
        //一个关于座标的属性值
        params.y  = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        //dim 代表Dialog Window之外区域的昏暗程度。从0～1，值越小，昏暗程度越小
        params.dimAmount = 0.5f;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.onWindowAttributesChanged(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Calls dismissView and then lets super run, so back is handled here as well as by the key
        // listener and onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (YXQApplication.getInstance().getFloatActivity() == null)
                dismissView();
            else
                ToastUtil.showToast(YXQApplication.getInstance(), tips);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // While recording, returning early skips super, so the dialog stays open and only the tip
        // is shown.
        if (YXQApplication.getInstance().getFloatActivity() == null)
            dismissView();
        else {
            ToastUtil.showToast(YXQApplication.getInstance(), tips);
            return;
        }
        super.onBackPressed();
    }

}
