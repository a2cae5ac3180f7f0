/*
 * Shows the selected photos, one GPUImageView page each, in a ViewPager beside a strip of five
 * filter tiles, and lets the user apply a filter to each photo, delete photos and then save the
 * filtered copies. Each page is tagged with its position and found again by that tag, so
 * mSelectedUriList, mGPUImageFilterList, mFilterTypeList and the shared static
 * Bimp.selectedPhotoList must stay aligned by index. A tile tap writes the chosen type into all of
 * them, and delete removes the index from each and renumbers later tags. On done, pages with a
 * type above 0 are saved through GPUImageView.saveToPictures, and the callbacks swap in the new
 * paths. After the last callback, startToNext posts "publish_photo_refresh" on EventBus and
 * finishes.
 */
package com.lordenix.android.activities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.widgets.GlideRoundTransform;
import com.lordenix.android.widgets.filters.IFEarlybirdFilter;
import com.lordenix.android.widgets.filters.IFHudsonFilter;
import com.lordenix.android.widgets.filters.IFInkwellFilter;
import com.lordenix.android.widgets.filters.IFNormalFilter;
import com.lordenix.android.widgets.filters.IFToasterFilter;
import com.lordenix.android.widgets.gpu.FilterAdjuster;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * PublishFilterActivity.java
 * Function: 滤镜界面
 */
public class PublishFilterActivity extends AppCompatActivity implements View.OnClickListener, GPUImageView.OnPictureSavedListener {

    /**
     * Scroll view around the tile strip; it is hidden for photos whose type is -1 and scrolled to
     * one end when a page is shown.
     */
    private HorizontalScrollView mFilterTypeHSV;
    /**
     * Container the five tiles are added to, in tile order, so tile i is child i.
     */
    private LinearLayout mFilterTypeGallery;
    private ViewPager mFilterViewPager;
    /**
     * mDisplayPosition is the page that tile taps edit; mSavePosition is the page that
     * onPictureSaved writes into, set in onPageSelected to the page being left.
     */
    private int mDisplayPosition = 0, mSavePosition;

    /**
     * Filter type per photo slot, four slots: 0 to 4 are tile numbers, -1 hides the strip, and any
     * value above 0 means the photo must be saved on done.
     */
    private Integer[] mFilterTypeList;

    /**
     * Selection frame of each tile, indexed by tile number; showFilterSelectedFrame indexes it by
     * the stored type, so stored types must stay between -1 and 4.
     */
    private List<ImageView> mFilterSeletedFrame;
    /**
     * Label resource of each tile; its length sets how many tiles initFilterType builds.
     */
    private Integer[] mFilterTypeTitle;

    /**
     * mSelectedUriList holds one file path per page and sets the adapter count; saved copies
     * replace entries. mSaveFileNameList holds names already written through onPictureSaved, so
     * saveFilterImage skips them.
     */
    private List<String> mSelectedUriList, mSaveFileNameList;
    /**
     * Filter per page; null means instantiateItem leaves the page unfiltered.
     */
    private List<GPUImageFilter> mGPUImageFilterList;

    /**
     * mFilter is reset to null on every page change, so the first switchFilterTo on a new page
     * always takes the filter it is given.
     */
    private GPUImageFilter
            mNoFilter, // initial filter, no effect
            mFilter; // filter currently set on the displayed image

    /**
     * Replaced each time setFilterAndAdjuster applies a filter.
     */
    private FilterAdjuster
            mFilterAdjuster;
    private FilterViewPagerAdapter mFilterViewPagerAdapter;
    /**
     * Taken once per screen and used as the prefix of every saved file name, so all copies saved
     * from one visit share it.
     */
    private long mTime;
    private TextView mDone, mBack;
    private ImageView mDelete;
    private CirclePageIndicator mPageIndicator;

    /**
     * Views must be looked up before initData, which uses them; click listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_filter);
        initView();
        initData();
        initListener();
    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.publish_filter_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //始终隐藏软键盘

        mFilterTypeHSV = (HorizontalScrollView) findViewById(R.id.filtertype_hsv);
        mFilterTypeGallery = (LinearLayout) findViewById(R.id.filtertype_hsv_gallery);
        mFilterViewPager = (ViewPager) findViewById(R.id.filter_viewpager);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mDone = (TextView) findViewById(R.id.confirm_btn);
        mBack = (TextView) findViewById(R.id.filter_toolbar_title);
        mDelete = (ImageView) findViewById(R.id.filter_toolbar_delete);
    }

    /**
     * Reads the intent extras "selectedUriList" and "selectedPosition", builds the tiles, then
     * restores each photo's stored type from Bimp before attaching the adapter. The tiles come
     * first because showFilterSelectedFrame, which pages call when shown, reads
     * mFilterSeletedFrame.
     */
    private void initData() {
        mTime = System.currentTimeMillis();

        mNoFilter = new GPUImageFilter();
        mGPUImageFilterList = new ArrayList<>();
        // Four nulls are added up front so set(i) below has an index to write to.
        for (int i = 0; i < 4; i++) {
            mGPUImageFilterList.add(null);
        }
        // Every slot starts at type 0, the first tile.
        mFilterTypeList = new Integer[]{0, 0, 0, 0};

        //mSelectedUriList是已选图片的路径
        mSelectedUriList = getIntent().getStringArrayListExtra("selectedUriList");
        mSaveFileNameList = new ArrayList<>();
        int selectedPosition = getIntent().getIntExtra("selectedPosition", 0);
        L.i("---------------selectedUriList---------------" + mSelectedUriList.size());
        L.i("mSelectedUriList = " + mSelectedUriList);

        initFilterType();
        /*
        mFilterTypeList储存四张当前图片的滤镜框状态
         */
        int filterType;
        // Restores each photo's filter from Bimp; a photo with image type 4 gets -1, which
        // getImageFilter turns into null. Example: Bimp types [2, 0], second with image type 4,
        // give mFilterTypeList [2, -1, 0, 0] and filters [Toaster, null, null, null].
        for (int i = 0; i < Bimp.selectedPhotoList.size(); i++) {
            filterType = Bimp.selectedPhotoList.get(i).getFilterType();
            if (Bimp.selectedPhotoList.get(i).getImgType() == 4) {
                filterType = -1;
            }
            GPUImageFilter filter = getImageFilter(filterType);
            mGPUImageFilterList.set(i, filter);
            mFilterTypeList[i] = filterType;
        }
        mFilterViewPagerAdapter = new FilterViewPagerAdapter();
        mFilterViewPager.setAdapter(mFilterViewPagerAdapter);
        // Keeps every page attached, so findViewWithTag finds each GPUImageView when saving; a
        // page without a view is skipped by the null checks.
        mFilterViewPager.setOffscreenPageLimit(mSelectedUriList.size());
        mFilterViewPager.addOnPageChangeListener(filterViewPagerChangeListener);
        mPageIndicator.setViewPager(mFilterViewPager);
        // Opens on the photo chosen by the caller, without animation.
        mFilterViewPager.setCurrentItem(selectedPosition, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    /**
     * Builds one tile per label; the image and the text of tile i both carry tag i, which onClick
     * reads back as the filter type.
     */
    private void initFilterType() {
        mFilterTypeTitle = new Integer[]{R.string.filter_0, R.string.filter_6,
                R.string.filter_10, R.string.filter_9, R.string.filter_11};
        Integer[] filterImageResId = new Integer[]{R.mipmap.filter_type_0,
                R.mipmap.filter_type_1, R.mipmap.filter_type_2, R.mipmap.filter_type_3,
                R.mipmap.filter_type_4};

        mFilterSeletedFrame = new ArrayList<>();

        for (int i = 0; i < mFilterTypeTitle.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.publish_filter_type, mFilterTypeGallery, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.ft_hsv_iv);
            TextView textView = (TextView) view.findViewById(R.id.ft_hsv_tv);
            ImageView selectedView = (ImageView) view.findViewById(R.id.selected_frame);
            mFilterSeletedFrame.add(selectedView);
            // Only the first tile's frame starts visible, matching the default type 0.
            if (i == 0) {
                selectedView.setVisibility(View.VISIBLE);
            }
            Glide.with(this).load(filterImageResId[i]).transform(new GlideRoundTransform(this, 5)).crossFade().into(imageView);
            textView.setText(mFilterTypeTitle[i]);
            imageView.setTag(i);
            textView.setTag(i);
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            mFilterTypeGallery.addView(view);
        }
    }

    private void initListener() {
        mDone.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    /**
     * Saves one page only if its file name is not yet in mSaveFileNameList and its type is above
     * 0; the result arrives in this activity's onPictureSaved, which writes to mSavePosition
     * rather than to position. Example: type 2 on page 1 gives "<mTime>_2_1.jpg".
     */
    private void saveFilterImage(int position) {
        String fileName = mTime + "_" + mFilterTypeList[position] + "_" + position + ".jpg";
        if (!mSaveFileNameList.contains(fileName)) {
            GPUImageView gpuImageView = (GPUImageView) mFilterViewPager.findViewWithTag(position);
            if (gpuImageView != null && mFilterTypeList[position] > 0) {
                gpuImageView.saveToPictures(".GPUImage",
                        mTime + "_" + mFilterTypeList[position] + "_" + position + ".jpg", this);
            }
        }
    }

    /**
     * totalSaveCount counts the saves started in the current pass and saveImageCount counts their
     * callbacks; when the two match, the screen closes.
     */
    private int saveImageCount = 0, totalSaveCount = 0;

    /**
     * Starts a save for every attached page with a type above 0 and clears the send path of the
     * others. Each callback uses its own captured pos. Example: types [0, 3, 1] start two saves,
     * page 0's send path is cleared, and startToNext runs when the second callback arrives. With
     * no saves at all it leaves at once.
     */
    private void saveAllFilterImages() {
        saveImageCount = 0;
        totalSaveCount = 0;
        for (int i = 0; i < mFilterViewPagerAdapter.getCount(); i++) {
            final int pos = i;
            GPUImageView gpuImageView = (GPUImageView) mFilterViewPager.findViewWithTag(i);
            if (gpuImageView != null && mFilterTypeList[i] > 0) {
                totalSaveCount++;
                gpuImageView.saveToPictures(".GPUImage", mTime + "_" + mFilterTypeList[i] + "_" + i + ".jpg",
                        new GPUImageView.OnPictureSavedListener() {
                            @Override
                            public void onPictureSaved(Uri uri) {
                                String filePath = uriToRealPath(uri);
                                L.i("onPictureSaved = " + filePath);
                                // The stored path is replaced only when the saved file's path is
                                // not already in the list, so a path that is already listed is
                                // left as it is.
                                if (!mSelectedUriList.contains(filePath)) {
                                    mSelectedUriList.set(pos, filePath);
                                    Bimp.selectedPhotoList.get(pos).setSendPath(filePath);
                                }
                                saveImageCount++;
                                if (saveImageCount == totalSaveCount) {
                                    startToNext();
                                }
                            }
                        });
            }else {
                Bimp.selectedPhotoList.get(i).setSendPath("");
            }
        }
        if (totalSaveCount == 0) {
            startToNext();
        }
    }

    /**
     * Callback for saveFilterImage; it records the saved path and file name for the page in
     * mSavePosition.
     */
    @Override
    public void onPictureSaved(Uri uri) {
        String filePath = uriToRealPath(uri);
        String fileName = StringUtils.getFileName(filePath);
        if (!mSelectedUriList.contains(filePath)) {
            mSelectedUriList.set(mSavePosition, filePath);
            mSaveFileNameList.add(fileName);
            Bimp.selectedPhotoList.get(mSavePosition).setSendPath(filePath);
        }
    }

    /**
     * Applies the stored filter of mDisplayPosition to the page the pager is showing.
     */
    private void switchToNextPic() {

        GPUImageFilter filter = mGPUImageFilterList.get(mDisplayPosition);
        switchFilterTo(filter);
    }

    /**
     * Turns a MediaStore content Uri into a file path by reading the DATA column of the first row;
     * it returns null when there is no ContentResolver.
     */
    private String uriToRealPath(Uri uri) {
        String path = null;

        String[] proj = {MediaStore.Images.Media.DATA};

        ContentResolver cr = getContentResolver();

        if (cr != null) {
            //好像是android多媒体数据库的封装接口，具体的看Android文档
            Cursor cursor = cr.query(uri, proj, null, null, null);
            //获得图片路径所在列的索引
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            //将光标移至开头 ，这个很重要，不小心很容易引起越界
            cursor.moveToFirst();
            //最后根据索引值获取图片路径
            path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_toolbar_title:
                finish();
                overridePendingTransition(0, 0);
                break;
            // Delete removes the current photo from every parallel list. The Bimp entry is marked
            // unselected and reset to type 0 before removal, so any other holder of that object
            // sees the reset. Example: with three photos, deleting index 1 retags page 2 as 1 and
            // turns types [a, b, c, 0] into [a, c, 0, 0].
            case R.id.filter_toolbar_delete:
                L.i("filter_buttonFloatSmall mDisplayPosition = " + mDisplayPosition);
                if (mSelectedUriList.size() > 0) {
                    int oldSize = mSelectedUriList.size();
                    mSelectedUriList.remove(mDisplayPosition);
                    mGPUImageFilterList.remove(mDisplayPosition);
                    Bimp.selectedPhotoList.get(mDisplayPosition).setIsSelected(false);
                    Bimp.selectedPhotoList.get(mDisplayPosition).setFilterType(0);
                    Bimp.selectedPhotoList.remove(mDisplayPosition);
                    View view = mFilterViewPager.findViewWithTag(mDisplayPosition);
                    if (view != null) {
                        mFilterViewPager.removeView(view);
                        resortViewPagerTag(mDisplayPosition);
                        resortFilterTypeList(mDisplayPosition);
                    }
                    // If the deleted photo was the last one, editing moves back to page 0;
                    // otherwise the same index now names the photo that moved down. Example:
                    // oldSize 3 and position 2 give 0.
                    if (mDisplayPosition + 1 >= oldSize) {
                        mDisplayPosition = 0;
                    }
                    // getItemPosition returns POSITION_NONE, so this makes the pager ask
                    // instantiateItem again for every page, and the pages reuse their retagged
                    // views.
                    mFilterViewPagerAdapter.notifyDataSetChanged();
                    if (mSelectedUriList.size() == 0) {
                        startToNext();
                    } else {
                        EventBus.getDefault().post("publish_photo_refresh");
                    }
                } else {
                    L.i("-----------全部删除以后关闭当前------------------");
                    startToNext();
                }
                break;
            case R.id.confirm_btn:
            case R.id.filter_toolbar_done:
                // When any slot has a filter type above 0 the images are saved first. Otherwise the
                // screen moves straight on.
                if (mFilterTypeList[0] > 0 || mFilterTypeList[1] > 0 || mFilterTypeList[2] > 0 || mFilterTypeList[3] > 0) {
                    saveAllFilterImages();
                } else {
                    startToNext();
                }
                // Disabled so another tap cannot start a second save pass while saves are still
                // coming back.
                mDone.setEnabled(false);
                break;
            // The tile's tag is its filter type: it moves the frame, applies the filter to the
            // current page and stores the type for the list, the slot and the Bimp entry.
            case R.id.ft_hsv_iv:
            case R.id.ft_hsv_tv:
                int tag = (int) v.getTag();
                L.i("onClick ft_hsv_iv ft_hsv_tv tag =" + tag);
                clearAllSelectedFrame();
                mFilterSeletedFrame.get(tag).setVisibility(View.VISIBLE);
                GPUImageFilter filter = getImageFilter(tag);
                switchFilterTo(filter);
                mGPUImageFilterList.set(mDisplayPosition, filter);
                mFilterTypeList[mDisplayPosition] = tag;
                Bimp.selectedPhotoList.get(mDisplayPosition).setFilterType(tag);
                break;
        }
    }

    /**
     * Called after the Uri list has shrunk, so getCount is already the new size and the inclusive
     * bound reaches the old last index; each later page's tag drops by one.
     */
    private void resortViewPagerTag(int position) {
        View child;
        for (int i = position + 1; i <= mFilterViewPagerAdapter.getCount(); i++) {
            child = mFilterViewPager.findViewWithTag(i);
            if (child != null) {
                child.setTag(i - 1);
            }
        }
    }

    /**
     * Shifts the types after the deleted slot down by one; slots at or past the new count are
     * reset to 0.
     */
    private void resortFilterTypeList(int position) {
        for (int i = position; i < 4; i++) {
            if (i < mFilterViewPagerAdapter.getCount()) {
                mFilterTypeList[i] = mFilterTypeList[i + 1];
            } else {
                mFilterTypeList[i] = 0;
            }
        }
    }


    /**
     * Maps tile numbers 0 to 4 to their filters; any other value, including -1, gives null, which
     * switchFilterTo treats as a plain GPUImageFilter and instantiateItem as no filter.
     */
    private GPUImageFilter getImageFilter(int index) {
        GPUImageFilter filter = null;
        switch (index) {
            case 0:
                filter = new IFNormalFilter(this);
                break;
            case 1:
                filter = new IFInkwellFilter(this);
                break;
            case 2:
                filter = new IFToasterFilter(this);
                break;
            case 3:
                filter = new IFHudsonFilter(this);
                break;
            case 4:
                filter = new IFEarlybirdFilter(this);
                break;
        }
        return filter;
    }

    private void clearAllSelectedFrame() {
        for (ImageView view : mFilterSeletedFrame) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used by done, by deleting the last photo and by the back key, so callers are told to refresh
     * before the screen closes without animation.
     */
    private void startToNext() {
        EventBus.getDefault().post("publish_photo_refresh");
        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Null puts mNoFilter on the current page. Otherwise mFilter takes the new filter unless it
     * has the same class as the last one, in which case the earlier instance is applied again.
     * Groups are always replaced, because two groups share one class but can hold different
     * filters.
     */
    private void switchFilterTo(GPUImageFilter filter) {
        if (filter == null) {
            GPUImageView gpuImageView = (GPUImageView) mFilterViewPager.findViewWithTag(mFilterViewPager.getCurrentItem());
            if (gpuImageView != null) {
                gpuImageView.setFilter(mNoFilter);
            }
        } else {
            if (mFilter == null) {
                mFilter = filter;
            } else if (!mFilter.getClass().equals(filter.getClass())) {
                L.i("not same filter");
                mFilter = filter;
            } else if ("class jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup".equals(filter.getClass().toString())) {
                mFilter = filter;
            } else {
                L.i("same filter");
            }
            setFilterAndAdjuster(filter);
        }
    }

    /**
     * Applies mFilter to the page tagged with the current item and gives it a FilterAdjuster. Only
     * the listed library classes, matched by their class string, get a preset amount; the tile
     * filters match none of them. requestRender redraws the page.
     */
    private void setFilterAndAdjuster(final GPUImageFilter filter) {
        mFilterViewPager.getCurrentItem();
        GPUImageView gpuImageView = (GPUImageView) mFilterViewPager.findViewWithTag(mFilterViewPager.getCurrentItem());
        if (gpuImageView != null) {
            gpuImageView.setFilter(mFilter); // we set filter to GPUImage
            mFilterAdjuster = new FilterAdjuster(mFilter);
            if (mFilterAdjuster != null) {
                String filterClass = filter.getClass().toString();
                L.i("filter class = " + filterClass);
                switch (filterClass) {
                    case "class jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter":
                        L.i("GPUImageVignetteFilter");
                        mFilterAdjuster.adjust(50);
                        break;
                    case "class jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter":
                        L.i("GPUImageSepiaFilter");
                        mFilterAdjuster.adjust(50);
                        break;
                    case "class jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter":
                        L.i("GPUImageContrastFilter");
                        mFilterAdjuster.adjust(50);
                        break;
                    case "class jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter":
                        L.i("GPUImageBulgeDistortionFilter");
                        mFilterAdjuster.adjust(60);
                        break;
                    case "class jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter":
                        L.i("GPUImagePixelationFilter");
                        mFilterAdjuster.adjust(10);
                        break;
                }
                gpuImageView.requestRender();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registration covers onStart to onStop, so this activity also receives the string events it
     * posts itself while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Both handlers only log: onEvent runs on the posting thread, onEventMainThread on the main
     * thread.
     */
    public void onEvent(String data) {
        L.e("PublishFilterActivity onEvent:" + data);
    }

    public void onEventMainThread(String data) {
        L.e("PublishFilterActivity onEvent:" + data);
    }

    /**
     * Back goes through startToNext, so callers get the refresh event, whereas the toolbar title
     * and up arrow only finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startToNext();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Page changes reset mFilter, then show the new page's selected tile.
     */
    ViewPager.OnPageChangeListener filterViewPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mFilter = null;
            showFilterSelectedFrame(position);
            // The test looks at the filter of the page being left: if it had one, that page
            // becomes mSavePosition; if not, the new page's stored filter is applied through
            // switchToNextPic.
            if (mGPUImageFilterList.get(mDisplayPosition) != null) {
                mSavePosition = mDisplayPosition;
                mDisplayPosition = position;
            } else {
                mDisplayPosition = position;
                switchToNextPic();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * For types 0 to 4 it shows the strip and that tile's frame, and scrolls to the right end for
     * tiles 3 and 4 and to the left end otherwise; type -1 hides the strip.
     */
    private void showFilterSelectedFrame(int position) {
        clearAllSelectedFrame();
        if (mFilterTypeList[position] >= 0) {
            mFilterTypeHSV.setVisibility(View.VISIBLE);
            mFilterSeletedFrame.get(mFilterTypeList[position]).setVisibility(View.VISIBLE);
            if (mFilterTypeList[position] > 2) {
                // Posting the scroll makes it run after the work now on the main thread, such as
                // pending layout.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mFilterTypeHSV.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mFilterTypeHSV.fullScroll(View.FOCUS_LEFT);
                    }
                });
            }
        } else {
            mFilterTypeHSV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a group of color balance adjusted to 30, then saturation adjusted to 40.
     */
    private GPUImageFilterGroup getFilter1() {
        List<GPUImageFilter> filters = new LinkedList<>();
        GPUImageColorBalanceFilter cbf = new GPUImageColorBalanceFilter();
        new FilterAdjuster(cbf).adjust(30);
        filters.add(cbf);
        GPUImageSaturationFilter sf = new GPUImageSaturationFilter();
        FilterAdjuster sfAdjuster = new FilterAdjuster(sf);
        sfAdjuster.adjust(40);
        filters.add(sf);
        return new GPUImageFilterGroup(filters);
    }

    /**
     * Builds a group of color balance 30, exposure 52 and saturation 40, in that order.
     */
    private GPUImageFilterGroup getFilter2() {
        List<GPUImageFilter> filters = new LinkedList<>();
        GPUImageColorBalanceFilter cbf = new GPUImageColorBalanceFilter();
        new FilterAdjuster(cbf).adjust(30);
        filters.add(cbf);
        GPUImageExposureFilter ef = new GPUImageExposureFilter();
        FilterAdjuster efAdjuster = new FilterAdjuster(ef);
        efAdjuster.adjust(52);
        filters.add(ef);
        GPUImageSaturationFilter sf = new GPUImageSaturationFilter();
        FilterAdjuster sfAdjuster = new FilterAdjuster(sf);
        sfAdjuster.adjust(40);
        filters.add(sf);
        return new GPUImageFilterGroup(filters);
    }

    /**
     * The group holds saturation adjusted to 70, then white balance adjusted to 40.
     */
    private GPUImageFilterGroup getFilter3() {

        List<GPUImageFilter> filters = new LinkedList<>();


        GPUImageColorBalanceFilter cbf = new GPUImageColorBalanceFilter();
        FilterAdjuster cbfAdjuster = new FilterAdjuster(cbf);
        cbfAdjuster.adjust(30);

        GPUImageSaturationFilter sf = new GPUImageSaturationFilter();
        FilterAdjuster sfAdjuster = new FilterAdjuster(sf);
        sfAdjuster.adjust(70);
        filters.add(sf);

        GPUImageWhiteBalanceFilter wbf = new GPUImageWhiteBalanceFilter();
        FilterAdjuster wfAdjuster = new FilterAdjuster(wbf);
        wfAdjuster.adjust(40);
        filters.add(wbf);

        return new GPUImageFilterGroup(filters);
    }

    /**
     * The group holds saturation adjusted to 40, then white balance adjusted to 40.
     */
    private GPUImageFilterGroup getFilter4() {
        List<GPUImageFilter> filters = new LinkedList<>();

        GPUImageColorBalanceFilter cbf = new GPUImageColorBalanceFilter();
        FilterAdjuster cbfAdjuster = new FilterAdjuster(cbf);
        cbfAdjuster.adjust(30);

        GPUImageSaturationFilter sf = new GPUImageSaturationFilter();
        FilterAdjuster sfAdjuster = new FilterAdjuster(sf);
        sfAdjuster.adjust(40);
        filters.add(sf);

        GPUImageWhiteBalanceFilter wbf = new GPUImageWhiteBalanceFilter();
        FilterAdjuster wfAdjuster = new FilterAdjuster(wbf);
        wfAdjuster.adjust(40);
        filters.add(wbf);

        return new GPUImageFilterGroup(filters);
    }

    /**
     * The group holds white balance adjusted to 40, then exposure adjusted to 52.
     */
    private GPUImageFilterGroup getFilter5() {
        List<GPUImageFilter> filters = new LinkedList<>();
        GPUImageWhiteBalanceFilter wbf = new GPUImageWhiteBalanceFilter();
        FilterAdjuster wfAdjuster = new FilterAdjuster(wbf);
        wfAdjuster.adjust(40);
        filters.add(wbf);

        GPUImageColorBalanceFilter cbf = new GPUImageColorBalanceFilter();
        FilterAdjuster cbfAdjuster = new FilterAdjuster(cbf);
        cbfAdjuster.adjust(30);

        GPUImageExposureFilter ef = new GPUImageExposureFilter();
        FilterAdjuster efAdjuster = new FilterAdjuster(ef);
        efAdjuster.adjust(52);
        filters.add(ef);

        return new GPUImageFilterGroup(filters);
    }

    /**
     * Builds a group of white balance 40, sepia 32, vignette 40 and gamma 30, in that order.
     */
    private GPUImageFilterGroup getFilter6() {
        List<GPUImageFilter> filters = new LinkedList<>();
        GPUImageWhiteBalanceFilter wbf = new GPUImageWhiteBalanceFilter();
        FilterAdjuster wfAdjuster = new FilterAdjuster(wbf);
        wfAdjuster.adjust(40);
        filters.add(wbf);

        GPUImageSepiaFilter sf = new GPUImageSepiaFilter();
        FilterAdjuster sfAdjuster = new FilterAdjuster(sf);
        sfAdjuster.adjust(32);
        filters.add(sf);

        GPUImageVignetteFilter vf = new GPUImageVignetteFilter();
        FilterAdjuster vfAdjuster = new FilterAdjuster(vf);
        vfAdjuster.adjust(40);
        filters.add(vf);

        GPUImageGammaFilter gf = new GPUImageGammaFilter();
        FilterAdjuster gfAdjuster = new FilterAdjuster(gf);
        gfAdjuster.adjust(30);
        filters.add(gf);

        return new GPUImageFilterGroup(filters);
    }

    /**
     * The up arrow finishes without posting the refresh event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                return true;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Pages are found by the tag equal to their position. destroyItem does nothing, so views stay
     * in the pager, and POSITION_NONE makes notifyDataSetChanged call instantiateItem again for
     * every page.
     */
    class FilterViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSelectedUriList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Reuses a page already tagged with this position and only refreshes the tile frame if it
         * is current; otherwise it builds a GPUImageView from the file path and applies the stored
         * filter.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View child = container.findViewWithTag(position);
            if (child != null) {
                if (mFilterViewPager.getCurrentItem() == position) {
                    showFilterSelectedFrame(position);
                }
            } else {
                GPUImageView gpuImageView = new GPUImageView(PublishFilterActivity.this);
                String path = mSelectedUriList.get(position);
                gpuImageView.setImage(new File(path));
                gpuImageView.setTag(position);
                GPUImageFilter filter = mGPUImageFilterList.get(position);
                if (filter != null) {
                    gpuImageView.setFilter(filter);
                }
                // On first display no page change fires for page 0, so its frame is shown here.
                if (position == 0 && mFilterViewPager.getCurrentItem() == 0) {
                    showFilterSelectedFrame(position);
                }
                container.addView(gpuImageView);
                child = gpuImageView;
            }

            return child;
        }
    }
}
