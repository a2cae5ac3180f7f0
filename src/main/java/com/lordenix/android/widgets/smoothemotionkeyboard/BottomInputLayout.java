/*
 * Builds the comment bar's photo picker into the other panel and mirrors the picks in the strip
 * above the bar. Picks made in the picker adapter, in the grid activity or by the camera all land
 * in Bimp.selectedPhotoList. updateShowImageLayout then copies the items marked isSelected into
 * selectedList, toggles the edit container and send button, refreshes both adapters and rewrites
 * the counter. addPhotoShowLayout and addShowImageLayout set up the two lists. Until they run,
 * null checks make the refreshes skip the views they create.
 */
package com.lordenix.android.widgets.smoothemotionkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.PublishPhotoGridActivity;
import com.lordenix.android.adapters.PublishPhotoAdapter;
import com.lordenix.android.adapters.PublishPhotoChooseGridAdapter;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment input bar of the detail screens. Its other panel is a photo picker (camera tile, the
 * device's photos and a "more" button), and its edit container shows the photos picked for the
 * comment, at most three, kept in Bimp like the publish box's.
 */
public class BottomInputLayout extends ChatSoftInputLayout {

    public interface OnKeyboardShowListener {
        void onShow(boolean show);
    }

    /**
     * Preference key of the flag checkFirstComment reads, with true as the default when nothing is
     * stored.
     */
    private static final String FIRST_COMMENT = "first_comment";
    /**
     * Cap on picked comment photos, checked by updateCameraCapture before auto-picking and shown
     * as the denominator by updateTitle.
     */
    private static final int MAX_COMMENT_PHOTOS = 3;

    private OnKeyboardShowListener keyboardShowListener;
    private RecyclerView chooseImageRecyclerView;
    private PublishPhotoAdapter photoAdapter;
    /**
     * Album thumbnails from AlbumHelper, handed to photoAdapter; updateCameraCapture inserts new
     * photos into this list before refreshing the adapter.
     */
    private List<PublishPhotoItem> dataList;
    private PublishPhotoChooseGridAdapter showImageAdapter;
    /**
     * The isSelected items of Bimp.selectedPhotoList, for showImageAdapter; final, so it is
     * cleared and refilled in place, never replaced.
     */
    private final List<PublishPhotoItem> selectedList = new ArrayList<>();
    private TextView choseNum;
    private TextView choseTitle;

    public BottomInputLayout(Context context) {
        super(context);
    }

    public BottomInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the photo picker into the other panel.
     */
    public void addPhotoShowLayout() {
        // The hosting Activity, which the toasts, the grid activity's intent and the layout
        // manager all need.
        final Activity activity = getActivity();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.publish_photo_layout, getOtherView(), false);
        AlbumHelper helper = AlbumHelper.getHelper();
        // The helper is initialised with the application context before its thumbnail list is
        // read.
        helper.init(activity.getApplicationContext());
        dataList = helper.getThumbnailList();

        chooseImageRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chooseImageRecyclerView.setLayoutManager(layoutManager);
        // Limit messages come in by code: 0, 1 and 2 show the comment photo-count, video-size and
        // GIF-size toasts, and any other code shows nothing.
        WeakHandler handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        ToastUtil.show(activity, R.string.publish_maxnum_photo_comment);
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
        // Photos (view type 1) for a comment (publish type 2), which allows three.
        photoAdapter = new PublishPhotoAdapter(activity, dataList, handler, 1, 2);
        // Every count change in the picker re-reads Bimp, so the strip and counter follow picks
        // made in the panel.
        photoAdapter.setTextCallback(new PublishPhotoAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                updateShowImageLayout();
            }
        });
        // The path stored here is the one updateCameraCapture later reads and then clears.
        photoAdapter.setCameraCallback(new PublishPhotoAdapter.CameraCallback() {
            @Override
            public void setCameraPath(String cameraPath) {
                Bimp.cameraFilePath = cameraPath;
            }
        });
        chooseImageRecyclerView.setAdapter(photoAdapter);

        choseNum = (TextView) view.findViewById(R.id.id_publish_photo_chose_num);
        choseTitle = (TextView) view.findViewById(R.id.id_publish_photo_chose_text);
        // The grid activity gets the same view type and publish type as the panel's adapter, plus
        // an empty caption; its picks show up here through Bimp on the next updateShowImageLayout.
        view.findViewById(R.id.id_publish_photo_btnMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PublishPhotoGridActivity.class);
                intent.putExtra("caption", "");
                intent.putExtra("showViewType", 1);
                intent.putExtra("publishType", 2);
                activity.startActivity(intent);
            }
        });
        getOtherView().addView(view);
        // choseNum exists from here on, so this is the first updateTitle call that writes
        // anything.
        updateTitle();
    }

    /**
     * Shows the picked photos in the edit container.
     */
    public void addShowImageLayout() {
        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        showImageAdapter = new PublishPhotoChooseGridAdapter(getContext(), selectedList, 1);
        recyclerView.setAdapter(showImageAdapter);
        // Fills the strip right away with whatever Bimp already holds.
        updateShowImageLayout();
    }

    public RecyclerView getChooseImageRecyclerView() {
        return chooseImageRecyclerView;
    }

    /**
     * Shows the current picks again, after they changed here or elsewhere.
     */
    public void updateShowImageLayout() {
        // Rebuilt from scratch on every call, so items dropped from Bimp elsewhere also vanish
        // here.
        selectedList.clear();
        for (PublishPhotoItem item : Bimp.selectedPhotoList) {
            if (item.isSelected) {
                selectedList.add(item);
            }
        }
        // The strip is hidden when nothing is picked; the parent's text watcher reads this
        // visibility, so text alone still enables send.
        getEditContainer().setVisibility(selectedList.isEmpty() ? GONE : VISIBLE);
        getBtnSend().setEnabled(!selectedList.isEmpty() || getEditText().getText().length() > 0);
        if (showImageAdapter != null) {
            showImageAdapter.notifyDataSetChanged();
        }
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    /**
     * Adds the photo just taken (Bimp.cameraFilePath) after the camera tile and picks it while
     * fewer than three are picked.
     */
    public void updateCameraCapture() {
        String path = Bimp.cameraFilePath;
        if (path == null || path.length() == 0) {
            return;
        }
        // Cleared before use, so a second call finds the path empty and adds nothing.
        Bimp.cameraFilePath = "";
        if (path.startsWith("file:")) {
            path = Uri.parse(path).getPath();
        }
        PublishPhotoItem item = new PublishPhotoItem();
        item.setImageId(path);
        item.setImagePath(path);
        item.setThumbnailPath(path);
        // Only the bounds are decoded; width and height are set only when a size came back, so an
        // unreadable file leaves them unset.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            item.setWidth(options.outWidth);
            item.setHeight(options.outHeight);
        }
        // With three already picked, the photo still joins the picker list but is not marked or
        // added to Bimp.
        if (Bimp.getSelectedPhotoListSize() < MAX_COMMENT_PHOTOS) {
            item.setIsSelected(true);
            Bimp.selectedPhotoList.add(item);
        }
        if (dataList != null) {
            // Index 1 puts it right after the camera tile; on an empty list Math.min gives 0,
            // which keeps the insert in range.
            dataList.add(Math.min(1, dataList.size()), item);
        }
        updateShowImageLayout();
    }

    /**
     * True until setFirstComment: the first comment shows the photo hint.
     */
    public boolean checkFirstComment() {
        return (Boolean) SPUtils.get(getContext(), FIRST_COMMENT, Boolean.valueOf(true));
    }

    public void setFirstComment() {
        SPUtils.put(getContext(), FIRST_COMMENT, Boolean.valueOf(false));
    }

    public void setKeyboardShowListener(OnKeyboardShowListener listener) {
        keyboardShowListener = listener;
    }

    @Override
    protected void onKeyboardChanged(boolean shown) {
        // The parent switches the panel, buttons and showWhat first, then the listener hears of
        // the change.
        super.onKeyboardChanged(shown);
        if (keyboardShowListener != null) {
            keyboardShowListener.onShow(shown);
        }
    }

    private void updateTitle() {
        // choseTitle is assigned together with choseNum, so checking one covers both; two picks
        // show "(2/3)".
        if (choseNum != null) {
            choseTitle.setText("选择图片");
            choseNum.setText("(" + Bimp.getSelectedPhotoListSize() + "/" + MAX_COMMENT_PHOTOS + ")");
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper base contexts until an Activity turns up; the final cast requires
        // an Activity somewhere in that chain.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
