/*
 * Builds an editable picture from a template: the template's id comes in through the intent, its
 * data is loaded from the network or from a local database cache, and each hotspot becomes an
 * input row plus a matching view placed on the canvas. After the template loads, each font it
 * names that cannot be found locally is downloaded one at a time. Each result arrives by EventBus
 * and passes through handler, which advances the queue. Combining is allowed only when every input
 * is valid, all fonts are present and the blank image has loaded. The canvas is then captured as a
 * bitmap, saved on a background thread and handed to the next screen.
 */
package com.lordenix.android.tool.zhuangbility;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.lordenix.android.Download.DownloadResult;
import com.lordenix.android.Download.DownloadThread;
import com.lordenix.android.R;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.SelectPhotoGridActivity;
import com.lordenix.android.activities.base.AutoStackBaseActivity;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.tool.zhuangbility.model.Hotspot;
import com.lordenix.android.tool.zhuangbility.model.Template;
import com.lordenix.android.tool.zhuangbility.model.TemplateInfoResponse;
import com.lordenix.android.tool.zhuangbility.utils.FontFileUtils;
import com.lordenix.android.tool.zhuangbility.widget.ChosenImageItem;
import com.lordenix.android.tool.zhuangbility.widget.HotSpotEditText;
import com.lordenix.android.tool.zhuangbility.widget.HotSpotTextView;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.FastBlur;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.PhotoUtil;
import com.lordenix.android.utils.ScreenManager;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_zhuang_ps)
public class PSActivity extends AutoStackBaseActivity
{
    
    /**
     * Intent extra key for the template id. It is read in onCreate and written again when moving
     * on to the next screen.
     */
    public final static String TEMPLATE_ID     = "mTemplateId";
    private static final String TAG            = "Template";
    /**
     * Where clause with one placeholder, bound to the template id. The same clause is used to
     * find, delete and replace cached Template rows, so each id keeps at most the row saved last.
     */
    protected static final String WHERE2       = "templateId = ? ";
    @ViewById(R.id.toolbar)
    Toolbar                     toolbar;
    @ViewById(R.id.toolbar_exit)
    ImageView                   toolbarExit;
    @ViewById(R.id.toolbar_title)
    TextView                    toolbarTitle;
    @ViewById(R.id.ps_model)
    SimpleDraweeView            ps_model;
    @ViewById(R.id.canvas_layout)
    RelativeLayout              canvas_layout;
    @ViewById(R.id.edit_container)
    LinearLayout                edit_container;
    @ViewById(R.id.blank_model)
    SimpleDraweeView            blank_model;
    @ViewById(R.id.download_progressBar)
    ProgressBar                 progressBar;
    @ViewById(R.id.start_combining)
    TextView                    start_combining;
    /**
     * Queue of font URLs still to download. Its head is the download in progress, and loadNextFont
     * removes a URL once its result arrives.
     */
    ArrayList<String>           downloadFontsName = new ArrayList<String>();
    /**
     * Fonts whose download failed. If this list is not empty when the queue drains,
     * allFontsDownload stays false and combining stays blocked.
     */
    ArrayList<String>           failedFontsName   = new ArrayList<String>();
    /**
     * Becomes true only once the download queue has drained with no failures, including the case
     * where no font needed downloading.
     */
    boolean                     allFontsDownload  = false;
    /**
     * Handles font download events and progress updates, keyed on what. 1001 means no network or a
     * network error, 1002 a finished download, and 1003 a download error. Any other value is taken
     * as a progress number for progressBar.
     */
    WeakHandler                 handler           = new WeakHandler(new Handler.Callback()
                                                  {
                                                      
                                                      @Override
                                                      public boolean handleMessage(Message msg)
                                                      {
                                                          String fontUrl = msg.getData().getString("download_file_url");
                                                          if (msg.what == 1001)
                                                          {
                                                              // A failure still advances the queue, so one bad
                                                              // font never stalls the rest. It is recorded in
                                                              // failedFontsName.
                                                              loadNextFont(fontUrl, true);
                                                              ToastUtil.show(PSActivity.this, R.string.error_msg);
                                                              L.d("font", " font download net error:" + fontUrl);
                                                          }
                                                          else if (msg.what == 1002)
                                                          {
                                                              String filePath = msg.getData().getString("saved_file_path");
                                                              // The download was written under a temporary ".tmp"
                                                              // name, and this renames it for this URL before the
                                                              // next font starts.
                                                              FontFileUtils.renameFile(PSActivity.this, filePath, fontUrl);
                                                              loadNextFont(fontUrl, false);
                                                              L.d("font", " font success:" + fontUrl);
                                                          }
                                                          else if (msg.what == 1003)
                                                          {
                                                              loadNextFont(fontUrl, true);
                                                              ToastUtil.show(PSActivity.this, R.string.update_download_error);
                                                              L.d("font", " font download error:" + fontUrl);
                                                          }
                                                          else
                                                          {
                                                              // Progress events are sent with
                                                              // sendEmptyMessage(progress), so the percentage
                                                              // itself is the what value.
                                                              int progress = msg.what;
                                                              progressBar.setProgress(progress);
                                                          }
                                                          return false;
                                                      }
                                                  });
    /**
     * The template being edited, set by update() from either the network or the cache. Until it is
     * set, most methods here must not run.
     */
    Template                    mTemplate;
    /**
     * 0 means no id was passed, and setupView then skips loading entirely.
     */
    int                         mTemplateId;
    /**
     * Set once the blank background image's final image is delivered. A load failure leaves it
     * false.
     */
    boolean                     blank_pic_ready   = false;
    private String              loadingFilePath;
    /**
     * The picture row whose button was tapped last, so that onActivityResult knows which row
     * receives the cropped bitmap.
     */
    private ChosenImageItem     currentImageChoseItem = null;

    /**
     * One reused runnable, so removing its callbacks cancels any toast still pending.
     */
    EditLengthRunnable          editToastRunnable = new EditLengthRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent() != null)
        {

            // Missing extra defaults to 0, which setupView treats as "nothing to load".
            mTemplateId = getIntent().getIntExtra(TEMPLATE_ID, 0);
        }
        // Registered before any font download can start, so DownloadResult events reach onEvent.
        // It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    protected void setupView()
    {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                L.d("setNavigationOnClickListener");
                finish();
            }
        });

        toolbarExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the navigation button, which closes only this screen, this pops every
                // activity the screen manager tracks.
                ScreenManager.getScreenManager().popAllActivities();
            }
        });

        // With a valid id, loading starts here. getTemplateInfo chooses between the network and
        // the DB cache.
        if (mTemplateId != 0)
        {
            showRefresh();
            getTemplateInfo();
        }
        else
        {
            L.d("font", " @@@@@@@ error mTemplateId: " + 0);
        }

        start_combining.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                combineComponents();
            }
        });

        // Making the container focusable lets it hold focus itself, instead of focus falling on
        // the first input created later.
        edit_container.setFocusable(true);
        edit_container.setFocusableInTouchMode(true);
    }

    /**
     * The checks run in a fixed order: input content first, then fonts, then the blank image. The
     * user sees only the first problem found.
     */
    private void combineComponents()
    {
        // Returns false after showing a toast, so the branches below need no message for bad
        // input.
        boolean checked = checkInputData();
        if (checked)
        {
            if (!allFontsDownload)
            {
                Toast.makeText(this, R.string.zhuang_please_load_fonts, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!blank_pic_ready)
            {
                Toast.makeText(this, R.string.zhuang_please_load_pic, Toast.LENGTH_SHORT).show();
                return;
            }
            getDrawingBitmap();
        }
    }

    /**
     * Walks the input rows in the order they were added, which is the template's hotspot order. It
     * stops at the first text row under its minimum length or picture row the user has not
     * changed, and shows one toast for that row only. The result is true when every row passes or
     * there are no rows.
     */
    private boolean checkInputData()
    {
        int childSize = edit_container.getChildCount();
        boolean checked = true;
        for (int i = 0; i < childSize; i++)
        {
            View view = edit_container.getChildAt(i);
            if (view instanceof HotSpotEditText)
            {
                int lessCount = ((HotSpotEditText) view).checkLowerInput();
                if (lessCount > 0)
                {
                    toastInputMessage("字数未达最低限制，还可以继续输入！");
                    return false;
                }
            }
            else if (view instanceof ChosenImageItem)
            {
                boolean userChanged = ((ChosenImageItem) view).isUserChanged();
                if (!userChanged)
                {
                    toastInputMessage("请选择图片");
                    return false;
                }
            }

        }
        return checked;
    }

    /**
     * Captures the canvas as it is on screen: template background, text views and chosen images
     * together. The drawing cache is tried first. If it is null, the view is drawn manually into a
     * new bitmap.
     */
    private void getDrawingBitmap()
    {
        canvas_layout.invalidate();
        canvas_layout.setDrawingCacheEnabled(true);
        Bitmap bitmap = canvas_layout.getDrawingCache();
        if (bitmap == null)
        {
            bitmap = loadBitmapFromView(canvas_layout);
            if (bitmap == null)
            {
                Toast.makeText(PSActivity.this, "合成图片失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        saveImageToLocal(bitmap);
    }

    /**
     * Draws v into an ARGB_8888 bitmap of its current size. Translating by the negative scroll
     * offset makes the visible area land at the bitmap origin; for example, with scrollY 30 the
     * row at y 30 is drawn at y 0. Returns null for a null view.
     */
    public static Bitmap loadBitmapFromView(View v)
    {

        if (v == null)
        {
            return null;
        }
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return screenshot;
    }

    /**
     * Runs off the UI thread because writing a JPEG can be slow. The file name combines the
     * template id and a random UUID, for example "42_<uuid>.jpg", so repeated saves never
     * overwrite each other.
     */
    @Background
    protected void saveImageToLocal(Bitmap bitmap)
    {

        String filePath = PhotoUtil.saveToLocal(bitmap, String.valueOf(mTemplateId) + "_" + UUID.randomUUID() + ".jpg");
        // Posted back to the UI thread by its @UiThread annotation, because it starts an activity.
        afterCombined(filePath);
    }

    /**
     * Produces a frosted background for view from bkg. bkg is drawn at half scale, shifted by the
     * view's left and top, so the overlay holds only the part behind the view. For example, a view
     * at left 100 with measured width 300 gives a 150-pixel-wide overlay shifted by -50. FastBlur
     * then blurs it with radius rad, and the result becomes the view's background.
     */
    private void blur(Bitmap bkg, View view, int rad)
    {
        float radius = rad;
        float scaleFactor = 2;

        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
    }

    @UiThread
    protected void afterCombined(String filePath)
    {
        // Drops any pending input toast so it does not show after leaving this screen.
        handler.removeCallbacks(editToastRunnable);
        Intent it = new Intent();
        it.putExtra(TEMPLATE_ID, mTemplateId);
        it.putExtra(TEMPLATE_ID, filePath);
        // The template goes along with the saved file path so the next screen can use the
        // template's data.
        it.putExtra("template", mTemplate);
        GoPageUtil.jumpToActivity(PSActivity.this, AfterSynsActivity_.class, it);
    }

    public void showRefresh()
    {

    }

    public void hideRefresh()
    {

    }

    class TemplateInfoCallback implements retrofit.Callback<TemplateInfoResponse>
    {

        /**
         * Only ret code "100" with a non-null result counts as success. Any other response just
         * hides the refresh indicator and leaves the screen unfilled.
         */
        @Override
        public void success(TemplateInfoResponse templateInfoResponse, Response response)
        {
            L.d(TAG, " url:" + response.getUrl());

            hideRefresh();
            if (templateInfoResponse.getRetCode().equals("100") && templateInfoResponse.getResult() != null)
            {
                update(templateInfoResponse.getResult(), true);
            }
        }

        @Override
        public void failure(RetrofitError error)
        {
            hideRefresh();
        }
    }

    /**
     * Runs on the UI thread because it builds views, and the DB cache path calls it from a
     * background thread. The views are built before fonts load; setTypeFaceToTexts applies fonts
     * to the text views once every download has succeeded.
     */
    @UiThread
    protected void update(Template result, boolean updateDB)
    {
        mTemplate = result;
        updateViews();

        // Only network results are written back. When update is called from the cache, updateDB is
        // false, so the row it was read from is not deleted and rewritten.
        if (updateDB)
        {
            Template.deleteAll(Template.class, WHERE2, String.valueOf(mTemplateId));
            if (result.getHotspot() != null)
                mTemplate.setHotspotListJsonString(JsonUtil.jsonFromObject(result.getHotspot()));
            Template.save(mTemplate);
        }

        ArrayList<String> fonts = result.getFontsNameList();

        loadFonts(fonts);
    }

    /**
     * Splits the template's font URLs into local fonts, which are only logged, and missing ones,
     * which are appended to the download queue. A null list simply leads to an empty queue, which
     * completes at once.
     */
    private void loadFonts(ArrayList<String> fonts)
    {
        if (fonts != null)
        {
            for (String url : fonts)
            {
                Typeface typeface = FontFileUtils.getFont(PSActivity.this, url);
                if (typeface != null)
                {
                    L.d("font", "load local typeface success:" + FontFileUtils.getFontName(url));
                }
                else
                {
                    downloadFontsName.add(url);
                }
            }
        }

        DownloadFonts(downloadFontsName);
    }

    /**
     * Processes the queue one font at a time. It starts the head entry, and each result calls back
     * here through loadNextFont. For example, with fonts A and B missing, A downloads, then
     * loadNextFont(A) removes it and B starts, and the empty queue then decides allFontsDownload.
     */
    private void DownloadFonts(ArrayList<String> fontsDownloadList)
    {
        if (fontsDownloadList.size() > 0)
        {
            startDownloadFonts(fontsDownloadList.get(0));
        }
        else
        {
            if (failedFontsName.size() > 0)
            {
                allFontsDownload = false;
                L.d("font", " failed download fonts:" + failedFontsName.size());
            }
            else
            {
                allFontsDownload = true;
                L.d("font", " download all fonts success." + downloadFontsName.size());
                setTypeFaceToTexts();
            }
            // Hidden only when the queue is empty, so the bar stays visible between consecutive
            // downloads.
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadNextFont(String fontUrl, boolean downloadFailed)
    {
        // Removing by URL rather than by index keeps this correct even if results arrive in a
        // different order from the queue.
        downloadFontsName.remove(fontUrl);
        if (downloadFailed)
            failedFontsName.add(fontUrl);
        DownloadFonts(downloadFontsName);
    }

    /**
     * Only direct children of canvas_layout that are HotSpotTextView get fonts. These are the
     * views inflateHotSpotView adds for text hotspots.
     */
    private void setTypeFaceToTexts()
    {
        int childSize = canvas_layout.getChildCount();
        for (int i = 0; i < childSize; i++)
        {
            View view = canvas_layout.getChildAt(i);
            if (view instanceof HotSpotTextView)
            {
                ((HotSpotTextView) view).loadTypeFace();
            }
        }
    }

    private void startDownloadFonts(String fontUrl)
    {
        L.d("font", " start download font:" + fontUrl);
        // With no network, a 1001 message is posted instead of starting a thread. The font is
        // recorded as failed, and the queue moves on through the usual handler path.
        if (!DeviceUtils.CheckNetwork(PSActivity.this))
        {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("download_file_url", fontUrl);
            msg.what = 1001;
            msg.setData(b);
            handler.sendMessage(msg);
        }
        else
        {
            // Holds the URL of the font currently being downloaded.
            loadingFilePath = fontUrl;
            DownloadThread downloadThread = new DownloadThread();
            // Tagged before it starts, so even an early result carries the sender onEvent filters on.
            downloadThread.setSender(String.valueOf(mTemplateId));
            downloadThread.setAction("font_download");
            // The download is written to a ".tmp" name, and the handler's 1002 branch renames the
            // finished file.
            downloadThread.startDownload(fontUrl, createTempFontFileName(fontUrl));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Paired with the register call in onCreate, so no DownloadResult is delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private String createTempFontFileName(String url)
    {
        String fileName = FontFileUtils.getFontName(url);
        return fileName + ".tmp";
    }

    /**
     * Called by EventBus on the thread that posted the result, for every DownloadResult. Only
     * results whose sender equals this template's id, set in startDownloadFonts, are handled. The
     * work goes through handler instead of touching views here.
     */
    public void onEvent(DownloadResult result)
    {
        L.d("font", "on download result:" + result.mDownloadUrl);
        if (String.valueOf(mTemplateId).equals(result.mSender))
            sendDownloadResultMessage(result);
    }

    /**
     * Maps the status string to a handler message: "finish" becomes 1002 with the saved path,
     * "error_net" 1001, "error_download" 1003, and "progress" the number parsed from mExtra. Any
     * other status is ignored, so the queue does not move on.
     */
    private void sendDownloadResultMessage(DownloadResult downloadResult)
    {
        String status = downloadResult.mStatus;
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("download_file_url", downloadResult.mDownloadUrl);
        L.d("font", "get back result! download url:" + downloadResult.mDownloadUrl + "  status:" + status);
        // 加载完成后给handler发送消息
        if ("finish".equals(status))
        {
            msg.what = 1002;
            b.putString("saved_file_path", downloadResult.mSavedFile);
            msg.setData(b);
            handler.sendMessage(msg);
        }
        else if ("error_net".equals(status))
        {
            msg.what = 1001;
            msg.setData(b);
            handler.sendMessage(msg);
        }
        else if ("error_download".equals(status))
        {
            msg.what = 1003;
            msg.setData(b);
            handler.sendMessage(msg);
        }
        else if ("progress".equals(status))
        {
            int i = Integer.parseInt(downloadResult.mExtra);
            L.d("font", "下载进度：" + i);
            // 如果在下载中，则给handler发送进度消息
            handler.sendEmptyMessage(i);
        }
    }

    /**
     * Applies template data to the screen. The canvas is sized to the template's pixel width and
     * height so hotspot coordinates line up. Then the sample image is shown, the blank image
     * starts loading, and one input/canvas pair is created per hotspot.
     */
    private void updateViews()
    {

        List<Hotspot> hotSpots = mTemplate.getHotspot();
        if (!TextUtils.isEmpty(mTemplate.getTitle()))
        {
            toolbarTitle.setText(mTemplate.getTitle());
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) canvas_layout.getLayoutParams();
        lp.width = mTemplate.getWidth();
        lp.height = mTemplate.getHeight();
        canvas_layout.setLayoutParams(lp);

        ps_model.setImageURI(Uri.parse(StringUtils.getFormattedPicUrl(mTemplate.getSample())));
        ps_model.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startImagePreview();
            }
        });

        blankImageLoadListener();

        if (hotSpots != null && hotSpots.size() > 0)
        {
            this.inflateHotSpotView(hotSpots);
        }
    }

    /**
     * Opens the sample image in DetailImageActivity as type 1, starting at index 0.
     */
    private void startImagePreview()
    {
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.putExtra("index", 0);

        intent.putExtra("data", createImageMedia(mTemplate, mTemplate.getSample()));
        GoPageUtil.jumpToActivity(PSActivity.this, DetailImageActivity.class, intent);
    }

    /**
     * Loads the blank background through a controller with a listener, so that blank_pic_ready is
     * set when the final image arrives. The flag is set even if imageInfo is null.
     */
    private void blankImageLoadListener()
    {
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>()
        {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim)
            {
                blank_pic_ready = true;
                if (imageInfo == null)
                {
                    return;
                }
                QualityInfo qualityInfo = imageInfo.getQualityInfo();
                FLog.d("Final image received! " +
                        "Size %d x %d",
                        "Quality level %d, good enough: %s, full quality: %s",
                        imageInfo.getWidth(),
                        imageInfo.getHeight(),
                        qualityInfo.getQuality(),
                        qualityInfo.isOfGoodEnoughQuality(),
                        qualityInfo.isOfFullQuality());
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo)
            {
            }

            @Override
            public void onFailure(String id, Throwable throwable)
            {
                FLog.e(getClass(), throwable, "Error loading %s", id);
            }
        };
        Uri uri = Uri.parse(StringUtils.getFormattedPicUrl(mTemplate.getBlank()));
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(uri)
                .build();

        blank_model.setController(controller);
    }

    /**
     * Places a hotspot absolutely inside the RelativeLayout. It is anchored to the parent's left
     * and top (-1 is RelativeLayout.TRUE) and offset by margins. For example, startX 40, startY 60
     * and size 200x50 give a box whose top-left corner is at (40, 60).
     */
    private RelativeLayout.LayoutParams getComponentParams(Hotspot hotspot)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(hotspot.getWidth(), hotspot.getHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

        lp.setMargins(hotspot.getStartX(), hotspot.getStartY(), 0, 0);
        return lp;
    }

    /**
     * Full-width input row of fixed height. The left-margin dimension is reused for the left, top
     * and right margins, with no bottom margin.
     */
    private LinearLayout.LayoutParams getInputComponentParams()
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.zhuang_ps_input_height));
        lp.setMargins((int) getResources().getDimension(R.dimen.zhuang_ps_input_left_margin),
                (int) getResources().getDimension(R.dimen.zhuang_ps_input_left_margin),
                (int) getResources().getDimension(R.dimen.zhuang_ps_input_left_margin), 0);

        return lp;
    }

    /**
     * Accepts colors with or without a leading "#"; for example, "ff0000" becomes "#ff0000".
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    private int parseColor(String color)
    {
        String c = color;
        if (!c.startsWith("#"))
            c = "#" + c;
        return Color.parseColor(c);
    }

    /**
     * For each hotspot, this adds an input row to edit_container and a display view at the
     * hotspot's position in canvas_layout, and links the two. Hotspots of any type other than 20
     * or 10 are skipped.
     */
    private void inflateHotSpotView(List<Hotspot> hotspots)
    {
        for (final Hotspot hotspot : hotspots)
        {
            // type 20: text hotspot
            if (hotspot.getType() == 20)
            {
                final HotSpotEditText editText = new HotSpotEditText(PSActivity.this, hotspot);
                editText.setBackgroundResource(R.drawable.zhuang_input_shape);
                editText.setTextSize(15);
                editText.setTextColor(getResources().getColor(R.color.bg_a0a0a0));
                editText.setSingleLine();
                editText.setPadding(DisplayUtils.dip2px(this, 20), 0, 0, 0);
                LinearLayout.LayoutParams editLp = getInputComponentParams();
                editText.setLayoutParams(editLp);
                edit_container.addView(editText);

                final HotSpotTextView textView = new HotSpotTextView(PSActivity.this, hotspot);
                RelativeLayout.LayoutParams lp = getComponentParams(hotspot);
                textView.setLayoutParams(lp);
                canvas_layout.addView(textView);
                // The hotspot font size is given in pixels. It is converted to dip before being
                // passed to setTextSize, which expects scaled units.
                textView.setTextSize(DisplayUtils.px2dip(this, hotspot.getFontSize()));
                if (!TextUtils.isEmpty(hotspot.getFontColor()))
                {
                    textView.setTextColor(parseColor(hotspot.getFontColor()));
                }

                TextPaint tp = textView.getPaint();
                if (hotspot.getRotation() != 0)
                {
                    textView.setRotation(hotspot.getRotation());
                }

                if (hotspot.isBold())
                {
                    tp.setFakeBoldText(true);
                }
                if (!TextUtils.isEmpty(hotspot.getBorderColor()) && hotspot.getBolderSize() != 0)
                {
                    // TODO 文字描边
                }

                // Zero is taken to mean "not set", so the paint keeps full opacity. Otherwise the
                // 0–1 value scales to 0–255; for example, 0.5 gives alpha 127.
                if (hotspot.getPellucidity() != 0.0)
                {
                    tp.setAlpha((int) (255 * hotspot.getPellucidity()));
                }

                // Align 0 is left and 2 is center. Any other value, including 1, falls through to
                // right.
                if (hotspot.getAlign() == 0)
                {
                    // Paint.Align.LEFT
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                else if (hotspot.getAlign() == 2)
                {
                    // Paint.Align.CENTER
                    textView.setGravity(Gravity.CENTER);
                }
                else
                {
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }

                // Stays 0 unless the hotspot has a positive upper limit. In that case the hint
                // also shows the limit; for example, desc "Name" with upper limit 8 gives
                // "Name(最多8个字符)".
                int maxLen = 0;
                StringBuilder sb = new StringBuilder();
                sb.append(hotspot.getDesc());
                if (hotspot.getLowerLimit() >= 0 && hotspot.getUpperLimit() > 0)
                {
                    hotspot.getLowerLimit();
                    sb.append("(最多");
                    maxLen = hotspot.getUpperLimit();
                    sb.append("" + maxLen);
                    sb.append("个字符)");
                }

                editText.setHint(sb.toString());
                editText.setFilters(new InputFilter[] { new StringUtils.EditTextLengthFilter(maxLen) });

                editText.addTextChangedListener(new TextWatcher()
                {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // Each edit is copied into the canvas text view, so the canvas always
                        // shows the current input.
                        String input = editText.getText().toString();
                        textView.setText(input);
                    }
                });
            }
            // type 10: picture hotspot
            else if (hotspot.getType() == 10)
            {
                // A picture hotspot gets a chooser row titled with its description, or a default
                // prompt when that is empty. It also gets an ImageView at the hotspot position
                // that the row updates once an image is chosen.
                final ChosenImageItem item = new ChosenImageItem(PSActivity.this);
                if (TextUtils.isEmpty(hotspot.getDesc()))
                {
                    item.setItemTitle("请上传一张图片");
                }
                else
                {
                    item.setItemTitle(hotspot.getDesc());
                }
                item.setHotspot(hotspot);
                item.setButtonClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Recorded before the picker opens, so the result is applied to this row
                        // even with several picture hotspots.
                        currentImageChoseItem = item;
                        sentCropRequest(hotspot);
                    }
                });
                edit_container.addView(item);

                ImageView imageView = new ImageView(PSActivity.this);
                RelativeLayout.LayoutParams lp = getComponentParams(hotspot);
                imageView.setLayoutParams(lp);
                canvas_layout.addView(imageView);
                item.setImageChangeListener(imageView);
            }
        }
    }

    /**
     * Cancels any toast not yet shown and posts the new message. Quick repeated calls therefore
     * show only the latest message.
     */
    private void toastInputMessage(String message)
    {
        handler.removeCallbacks(editToastRunnable);
        editToastRunnable.setMessage(message);
        handler.post(editToastRunnable);
    }

    class EditLengthRunnable implements Runnable
    {
        String message;

        public void setMessage(String msg)
        {
            message = msg;
        }

        @Override
        public void run()
        {
            if (!TextUtils.isEmpty(message))
                Toast.makeText(PSActivity.this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Request code 20 is the one onActivityResult checks. The hotspot is passed along to the
     * picker.
     */
    private void sentCropRequest(Hotspot hotspot)
    {
        Intent intent = new Intent(PSActivity.this, SelectPhotoGridActivity.class);
        intent.setAction("action_zhuangability_selectpic");
        intent.putExtra("hotspot", hotspot);
        startActivityForResult(intent, 20);
    }

    private void setLogoImage(Bitmap bitmap)
    {
        currentImageChoseItem.setItemImage(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case 20:
                if (resultCode == RESULT_OK)
                {
                    // The picker passes the cropped image through the static Bimp.cropBitmap field
                    // rather than the result intent. A null bitmap leaves the row unchanged.
                    Bitmap bitmap = Bimp.cropBitmap;
                    if (bitmap != null)
                    {
                        setLogoImage(bitmap);
                    }
                }
                break;
        }
    }

    /**
     * Without a network connection, the cached copy from the DB is used. Otherwise the template is
     * requested, and TemplateInfoCallback handles the reply.
     */
    private void getTemplateInfo()
    {
        if (!DeviceUtils.CheckNetwork(PSActivity.this))
        {
            hideRefresh();
            // 获取缓存
            getTemplateFromDB();
        }
        else
        {
            RetrofitFactory.getService(PSActivity.this).getTemplateInfo(mTemplateId, new TemplateInfoCallback());
        }
    }

    // 获取本地数据库缓存
    @Background
    protected void getTemplateFromDB()
    {
        // Runs off the UI thread because it queries the DB. Only the first matching row is used,
        // and with no row nothing is shown. The stored hotspot JSON is parsed back into the list
        // before update runs, with updateDB false.
        List<Template> templates = Template.find(Template.class, WHERE2, String.valueOf(mTemplateId));
        if (templates != null && templates.size() > 0)
        {
            Template template = templates.get(0);
            if (template.getHostspotListJsonString() != null)
            {
                List<Hotspot> hotSpots = JsonUtil.readJsonArray(template.getHostspotListJsonString(), Hotspot.class);
                template.setHotspot(hotSpots);
            }
            update(template, false);
        }
    }

}
