/*
 * Shows a dialog for writing a vote post: a question, two to four option fields and a horizontal
 * strip of selected photos. Options 3 and 4 are revealed one click at a time. On publish the
 * dialog checks that the question is non-empty and that at least two options are filled, then
 * hides itself, shows the caller's progress bar and sends the data to PublishService by intent.
 * Results come back as EventBus events: PublishStatusItem moves the progress bar or closes the
 * dialog, and the string "publish_photo_refresh" reloads the photos from Bimp.selectedPhotoList.
 * The close button, the back key and status events 2 and 3 all close the dialog through
 * dismissView, which undoes the EventBus registration made in onCreate.
 */
package com.lordenix.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lordenix.android.R;
import com.lordenix.android.activities.PublishPhotoGridActivity;
import com.lordenix.android.adapters.PublishVotePhotoAdapter;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.PublishStatusItem;
import com.lordenix.android.publish.PublishService;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollView;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PublishVoteDialog extends Dialog implements View.OnClickListener {

    /**
     * Built on the thread that constructs the dialog; scrolls are posted through it so they run on
     * a later message-loop turn, after the current click or focus change has been handled, for
     * example after an option field has just been made visible.
     */
    private Handler mHandler = new Handler();
    private ObservableScrollView mScrollView;
    private ImageView mClose;
    private ImageView mAddImage;
    private RelativeLayout mAddOptionLayout;
    private RelativeLayout mPublishVoteLayout;
    private RecyclerView mSelectedImageRecyclerView;
    /**
     * Owned by the caller, not by this dialog; it is shown on publish, moved forward by status
     * events and reset to 0 and hidden in dismissView.
     */
    private ProgressBar mProgressBar;

    private EditText mVoteContent;
    private EditText mVoteEdit1;
    private EditText mVoteEdit2;
    private EditText mVoteEdit3;
    private EditText mVoteEdit4;
    private View mVoteEditDivider3;
    private View mVoteEditDivider4;

    private PublishVotePhotoAdapter mVotePhotoAdapter;
    /**
     * Shared with mVotePhotoAdapter; it is refilled in place so the adapter keeps the same list
     * reference.
     */
    private List<PublishPhotoItem> mVotePhotoList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Number of visible option fields, from 2 to 4; only onClickAddOption raises it and nothing
     * lowers it.
     */
    private int mCurrentOptionSize = 2;
    private int mTopicId;

    public PublishVoteDialog(Context context, int theme, ProgressBar progressBar, int topicId){
        super(context, theme);
        // The cast needs an Activity context; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        mProgressBar = progressBar;
        mTopicId = topicId;
    }

    public PublishVoteDialog(Context context, ProgressBar progressBar, int topicId){
        this(context, R.style.vote_dialog_style, progressBar, topicId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //保证键盘不遮挡住输入框
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_publish_vote, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(view);

        // Paired with the unregister in dismissView; events are only received after onCreate,
        // which runs when the dialog is first shown.
        EventBus.getDefault().register(this);

        // Back presses and outside touches therefore do not cancel the dialog by themselves;
        // closing happens in dismissView, which the overridden onBackPressed calls before the
        // super call, which does nothing further on a non-cancelable dialog.
        setCancelable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag;
        // Action 0 is MotionEvent.ACTION_DOWN; only a press outside the window is consumed here,
        // and every other event gets the default Dialog handling.
        if (event.getAction() == 0 && isOutOfBounds(getContext(), event)) {
            KeyBoardUtils.closeKeybord(mVoteContent, mActivity);     //点击外部空白处隐藏软键盘
            flag = true;
        } else {
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        int x = (int) event.getX();    //触摸点的X坐标
        int y = (int) event.getY();   //触摸点的Y坐标
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();  //此方法可以获得能够进行手势滑动的距离
        View decorView = getWindow().getDecorView();   //获得对话框的decorView
        // Coordinates are relative to the dialog window, and the slop widens the bounds on each
        // side; with a slop of 16 and a width of 600, x = -10 counts as inside while x = -20 or x
        // = 620 counts as outside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    private void initView(View layout) {
        mScrollView = (ObservableScrollView) layout.findViewById(R.id.scrollview);
        mClose = (ImageView) layout.findViewById(R.id.vote_publish_close);
        mAddImage = (ImageView) layout.findViewById(R.id.vote_add_image);
        mAddOptionLayout = (RelativeLayout) layout.findViewById(R.id.add_option_layout);
        mPublishVoteLayout = (RelativeLayout) layout.findViewById(R.id.publish_vote_layout);
        mSelectedImageRecyclerView = (RecyclerView) layout.findViewById(R.id.vote_selected_image);

        mVoteContent = (EditText) layout.findViewById(R.id.vote_content);
        mVoteEdit1 = (EditText) layout.findViewById(R.id.vote_edit_1);
        mVoteEdit2 = (EditText) layout.findViewById(R.id.vote_edit_2);
        mVoteEdit3 = (EditText) layout.findViewById(R.id.vote_edit_3);
        mVoteEdit4 = (EditText) layout.findViewById(R.id.vote_edit_4);
        mVoteEditDivider3 = layout.findViewById(R.id.vote_edit_divider_3);
        mVoteEditDivider4 = layout.findViewById(R.id.vote_edit_divider_4);

        mClose.setOnClickListener(this);
        mAddImage.setOnClickListener(this);
        mAddOptionLayout.setOnClickListener(this);
        mPublishVoteLayout.setOnClickListener(this);

        // The question gets a limit of 280 and each option a limit of 32 through
        // StringUtils.EditTextLengthFilter.
        mVoteContent.setFilters(new InputFilter[]{new StringUtils.EditTextLengthFilter(280)});
        mVoteEdit1.setFilters(new InputFilter[]{new StringUtils.EditTextLengthFilter(32)});
        mVoteEdit2.setFilters(new InputFilter[]{new StringUtils.EditTextLengthFilter(32)});
        mVoteEdit3.setFilters(new InputFilter[]{new StringUtils.EditTextLengthFilter(32)});
        mVoteEdit4.setFilters(new InputFilter[]{new StringUtils.EditTextLengthFilter(32)});

        // All four option fields share one listener, which swaps the hint out while the field has
        // focus.
        mVoteEdit1.setOnFocusChangeListener(mEditOnFocusChangeListener);
        mVoteEdit2.setOnFocusChangeListener(mEditOnFocusChangeListener);
        mVoteEdit3.setOnFocusChangeListener(mEditOnFocusChangeListener);
        mVoteEdit4.setOnFocusChangeListener(mEditOnFocusChangeListener);

        setupRecyclerView();

        // When the question gets focus, the view scrolls to the top so the question is visible.
        mVoteContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    scrollUp();
                }
            }
        });

        mVoteContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.vote_content) {
                    if (canVerticalScroll(mVoteContent)) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);   //当EditText里面的内容可以上下滑动时，禁止父类scrollview属性的拦截
                        // On ACTION_UP the parent may intercept again, so later gestures that
                        // start outside the text scroll the outer ScrollView once more.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch itself, so the cursor
                // and text scrolling keep working.
                return false;
            }
        });

        mScrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (who.getScrollY() <= 0) {

                }
                // The view is at its lowest point when scrollY equals the child bottom plus bottom
                // padding minus the view height; with a child bottom of 1200, no padding and a
                // height of 800, that is scrollY 400.
                if (who.getScrollY() == (who.getChildAt(who.getChildCount() - 1).getBottom() + who
                        .getPaddingBottom()) - who.getHeight()) {
                    // Gives back the focusability that the option-3 focus handler removed before
                    // it scrolled down.
                    mVoteEdit4.setFocusable(true);
                    mVoteEdit4.setFocusableInTouchMode(true);
                    mVoteContent.setFocusable(true);
                    mVoteContent.setFocusableInTouchMode(true);
                }
            }
        });
    }

    //判断EditText能否继续上下滑动(已在最上面或最下方,不能拖动!)
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;
        // When the text exactly fills the visible area, there is nothing to scroll.
        if (scrollDifference == 0) {
            return false;
        }
        // With a content height of 500 and a visible height of 300 the difference is 200, so
        // scrollY 0 gives true (0 < 199), and any scrollY above 0 also gives true; with content
        // shorter than the view, for example a difference of -50, scrollY 0 gives false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectedImageRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter holds mVotePhotoList itself, so onEventMainThread only has to refill that
        // list and notify.
        mVotePhotoAdapter = new PublishVotePhotoAdapter(mActivity, mVotePhotoList);
        mSelectedImageRecyclerView.setAdapter(mVotePhotoAdapter);
    }

    @Override
    public void onClick(View view) {
        // The four click listeners set in initView all lead here; other ids do nothing.
        switch (view.getId()) {
            case R.id.vote_publish_close:
                onClickClose();
                break;
            case R.id.vote_add_image:
                onClickAddImage();
                break;
            case R.id.add_option_layout:
                onClickAddOption();
                break;
            case R.id.publish_vote_layout:
                onClickPublish();
                break;
            default:
                break;
        }
    }

    private void onClickClose() {
        dismissView();
    }

    /**
     * No result comes back to this dialog from the grid screen; the strip only changes when a
     * "publish_photo_refresh" event reloads Bimp.selectedPhotoList.
     */
    private void onClickAddImage() {
        Intent intent = new Intent(mActivity, PublishPhotoGridActivity.class);
        intent.putExtra("caption", "");
        intent.putExtra("showViewType", 1);
        intent.putExtra("publishType", 1);
        mActivity.startActivity(intent);
    }

    private void onClickAddOption() {
        // With 2 fields, a click shows option 3; with 3, it shows option 4 and hides the add
        // button, so the count cannot go past 4. Each step focuses the new field, opens the
        // keyboard and scrolls down.
        if (mCurrentOptionSize == 2) {
            mCurrentOptionSize = 3;
            mVoteEdit3.setVisibility(View.VISIBLE);
            mVoteEditDivider3.setVisibility(View.VISIBLE);
            mVoteEdit3.requestFocus();
            KeyBoardUtils.openKeybord(mVoteEdit3, getContext());
            scrollDown();
        } else if (mCurrentOptionSize == 3) {
            mCurrentOptionSize = 4;
            mVoteEdit4.setVisibility(View.VISIBLE);
            mVoteEditDivider4.setVisibility(View.VISIBLE);
            mAddOptionLayout.setVisibility(View.GONE);
            mVoteEdit4.requestFocus();
            KeyBoardUtils.openKeybord(mVoteEdit4, getContext());
            scrollDown();
        }
    }

    private void onClickPublish() {
        String content = mVoteContent.getText().toString().trim();
        String vote1 = mVoteEdit1.getText().toString().trim();
        String vote2 = mVoteEdit2.getText().toString().trim();
        String vote3 = mVoteEdit3.getText().toString().trim();
        String vote4 = mVoteEdit4.getText().toString().trim();
        // Values are trimmed first, so a question of only spaces counts as empty.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(mActivity, R.string.publish_vote_empty_content);
        } else {
            // Filled options are collected in field order and empty ones are skipped; for example
            // "A", "", "B", "" gives ["A", "B"], which is enough to publish.
            ArrayList<String> voteList = new ArrayList<>();
            if (!TextUtils.isEmpty(vote1)) {
                voteList.add(vote1);
            }
            if (!TextUtils.isEmpty(vote2)) {
                voteList.add(vote2);
            }
            if (!TextUtils.isEmpty(vote3)) {
                voteList.add(vote3);
            }
            if (!TextUtils.isEmpty(vote4)) {
                voteList.add(vote4);
            }

            if (voteList.size() < 2) {
                ToastUtil.show(mActivity, R.string.publish_vote_less_option);
            } else {
                KeyBoardUtils.closeKeybord(mVoteContent, mActivity);
                // hide() rather than dismiss(): the dialog stays registered with EventBus, so it
                // keeps receiving progress events until status 2 or 3 calls dismissView.
                hide();

                //调用服务
                mProgressBar.setVisibility(View.VISIBLE);
                // PublishService receives the action "action_add_vote" with the topic id, the
                // trimmed question and the filtered option list.
                Intent intent = new Intent(mActivity, PublishService.class);
                intent.setAction("action_add_vote");
                intent.putExtra("extra_topic_id", mTopicId);
                intent.putExtra("extra_content", content);
                intent.putStringArrayListExtra("extra_vote_list", voteList);
                mActivity.startService(intent);
                MobclickAgent.onEvent(mActivity, "qz_tp-fbtp");
            }
        }

    }

    /**
     * On focus gain the current hint is saved in the view tag and cleared; on focus loss it is
     * read back from the tag, which depends on a focus gain having stored it first.
     */
    private View.OnFocusChangeListener mEditOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            EditText editText = (EditText) view;
            if (hasFocus) {
                String hint = editText.getHint().toString();
                editText.setTag(hint);
                editText.setHint("");
                // If option 3 gets focus before the view is at its lowest point, the question and
                // option 4 are made non-focusable and the view scrolls down; the scroll listener
                // makes them focusable again once the lowest point is reached.
                if (view.getId() == R.id.vote_edit_3) {
                    if (!isBottom()) {
                        mVoteContent.setFocusable(false);
                        mVoteEdit4.setFocusable(false);
                        scrollDown();
                    }
                }
                if (view.getId() == R.id.vote_edit_4) {
                    if (!isBottom()) {
                        scrollDown();
                    }
                }
            } else {
                String hint = editText.getTag().toString();
                editText.setHint(hint);
            }
        }
    };

    private void dismissView() {
        // Unregistering first stops further events, so a later status event cannot call
        // dismissView a second time.
        EventBus.getDefault().unregister(this);
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.GONE);
        }
        //清除加载资源选择器
        Bimp.clearSelectedPhotoList();
        KeyBoardUtils.closeKeybord(mVoteContent, mActivity);
        // dismiss() is skipped when the activity is null or finishing, but the static reference is
        // still cleared.
        if (mActivity != null && !mActivity.isFinishing()) {
            dismiss();
        }
        YXQApplication.sPublishVoteDialog = null;
    }

    @Override
    public void onBackPressed() {
        dismissView();
        super.onBackPressed();
    }

    /**
     * Under EventBus's naming convention this runs on the main thread for every posted String;
     * only "publish_photo_refresh" is acted on.
     */
    public void onEventMainThread(String string) {
        if (string.equals("publish_photo_refresh")) {
            mVotePhotoList.clear();
            mVotePhotoList.addAll(Bimp.selectedPhotoList);
            mVotePhotoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Status 1 only moves the bar forward: at 40, a progress of 30 is ignored and 55 sets it to
     * 55. Statuses 2 and 3 both close the dialog, and any other status is ignored.
     */
    public void onEventMainThread(PublishStatusItem item) {
        switch (item.getStatus()) {
            case 1:
                if (mProgressBar != null && item.getProgress() > mProgressBar.getProgress()) {
                    mProgressBar.setProgress(item.getProgress());
                }
                break;
            case 2:
                dismissView();
                break;
            case 3:
                dismissView();
                break;
        }
    }

    private void scrollUp() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private void scrollDown() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private boolean isBottom() {
        // Uses the same lowest-point formula as the scroll listener, and returns false when the
        // scroll view has not been set up yet.
        return mScrollView != null && (mScrollView.getScrollY() == (mScrollView.getChildAt(mScrollView.getChildCount() - 1).getBottom()
                + mScrollView.getPaddingBottom()) - mScrollView.getHeight());
    }


}
