/*
 * Robolectric tests of publishing from the main screen. Each test builds the main screen with
 * chosen circle tabs, taps the publish button and an icon, and fills the dialog that opens.
 * Started services are only recorded, so the test then runs the PublishService the app asked for
 * itself. Results are read from the stub server's posts and themes tables and its received files,
 * plus toasts and visible texts. setUp resets static state kept by Bimp, HomeDataHolder,
 * YXQApplication and UserUtil and installs DeviceMedia; tearDown idles, destroys every screen
 * opened through show and unregisters shown dialogs from the EventBus. Timing relies on idling for
 * fixed spans or until a condition holds.
 */
package com.lordenix.android.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.PublishFilterActivity;
import com.lordenix.android.activities.PublishMediaRecordActivity;
import com.lordenix.android.activities.PublishPhotoGridActivity;
import com.lordenix.android.activities.PublishVideoPreviewActivity;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.media.YPlayer;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.ChatSendPicsService;
import com.lordenix.android.widgets.PublishMovieRecorderView;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Publishing from the Home tab's publish button: photo, video, text and vote posts, and what is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowGifViewUtils.class)
public class PublishTest {
    /**
     * Started new for each test; awaitRow("posts", 3) after a single post means the posts table
     * starts with two rows.
     */
    private StubServer server;
    private Application app;
    /**
     * Set by openHome; publish and start act on it.
     */
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        DeviceMedia.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bimp.clearSelectedPhotoList();
        // These static fields keep their values between tests in one process, so each is reset
        // before any screen is opened.
        Bimp.saveCaption = "";
        Bimp.isVideo = false;
        HomeDataHolder.ifShowLoginDialog = false;
        YXQApplication.sPublishDialog = null;
        UserUtil.refreshUser(null);
        com.lordenix.android.network.RetrofitFactory.refreshService();
    }

    @After
    public void tearDown() {
        TestSupport.idleFor(500); // what the screens still load comes in before they close
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // A shown dialog may still be subscribed to the EventBus; it is unregistered so it
        // receives nothing posted by later tests.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (EventBus.getDefault().isRegistered(d)) EventBus.getDefault().unregister(d);
        }
        server.stop();
    }

    /** The screens shown, closed after the test so that they hear no later test's events. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        // Kept so that tearDown can destroy it.
        screens.add(c);
        return c.get();
    }

    /** The main screen on the circle's tab (the circle, then the default ones, as the start screen left them); logged in unless 0. */
    private void openHome(long memberId, int topicId) {
        // memberId 0 skips login, as loggedOutMemberIsAskedToLogInFirst needs.
        if (memberId > 0) TestSupport.login(server, memberId);
        List<ChannelItem> tabs = new ArrayList<>();
        for (JsonObject row : server.store.table("circles").all()) {
            // Default circles and the asked one become tabs. The asked circle is put at index 0
            // and the others are appended in table order, so circles A (default), C (asked), B
            // (default) give [C, A, B]; a circle both default and asked is added once.
            if (row.get("isDefault").getAsInt() == 1 || row.get("ID").getAsInt() == topicId) {
                ChannelItem c = new ChannelItem();
                c.setTopicId(row.get("ID").getAsInt());
                c.setTitle(row.get("title").getAsString());
                c.setType(row.get("type").getAsInt());
                tabs.add(c.getTopicId() == topicId ? 0 : tabs.size(), c);
            }
        }
        // Set before MainActivity_ is built so that it finds these tabs.
        HomeDataHolder.data = tabs;
        // the system binds the chat picture service the main screen asks for
        ChatSendPicsService chat = Robolectric.buildService(ChatSendPicsService.class).create().get();
        // Makes the main screen's bind to ChatSendPicsService connect to the binder of the service
        // built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatSendPicsService.class), chat.onBind(null));
        main = show(MainActivity_.class, null);
        TestSupport.idleFor(700);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        TestSupport.idleFor(300);
    }

    /** Taps the publish button, then the icon (R.id.fabPic, fabVideo, fabText; 0 in a vote circle), and gives the dialog. */
    private Dialog publish(int icon) {
        // Opens the publish menu; the 600 ms idle lets it settle before an icon is tapped.
        main.findViewById(R.id.ft_icon).performClick();
        TestSupport.idleFor(600);
        if (icon != 0) main.findViewById(icon).performClick();
        TestSupport.idleFor(300);
        // The most recent dialog, which is the publish dialog only if nothing was shown after it.
        return ShadowDialog.getLatestDialog();
    }

    /** The PublishService the app asked for last, or null. */
    private Intent startedPublishService() {
        Intent last = null;
        // Drains every recorded start, so a later call sees only services started since; the last
        // PublishService among them wins.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().endsWith("PublishService")) last = i;
        }
        return last;
    }

    /** Runs the PublishService the app started, as the system would. */
    private ServiceController<PublishService> runPublishService() {
        Intent intent = startedPublishService();
        assertNotNull("no publish started", intent);
        // Flags 0, start id 1.
        return Robolectric.buildService(PublishService.class, intent).create().startCommand(0, 1);
    }

    private Activity start(Class<? extends Activity> screen) {
        // Consumes main's next started activity and fails if it is another screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return show(screen, intent);
    }

    private static View cell(RecyclerView list, int position, int id) {
        // Measured exactly at 2000x300 so the cells the tests use (up to position 6) are laid out;
        // findViewByPosition returns null for a cell that is not.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        return list.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private static View strip(Dialog d, int position, int id) {
        // Position 0 is the camera or record tile, followed by the device media newest first.
        return cell(d.findViewById(R.id.id_recyclerview_horizontal), position, id);
    }

    private static List<String> texts(Dialog d) {
        return TestSupport.visibleTexts(d.getWindow().getDecorView());
    }

    private static void tap(View v) {
        v.performClick();
        TestSupport.idleFor(600);
    }

    private JsonObject awaitRow(String table, int size) {
        // Waits up to 20000 ms for the table to reach size, then 500 ms more for the screens to
        // handle the answer, and returns the newest row at index size - 1.
        TestSupport.idleUntil(() -> server.store.table(table).size() == size, 20000);
        TestSupport.idleFor(500);
        return server.store.table(table).all().get(size - 1);
    }

    private void assertUploaded(JsonArray media, int type) {
        for (int i = 0; i < media.size(); i++) {
            JsonObject m = media.get(i).getAsJsonObject();
            assertEquals(type, m.get("type").getAsInt());
            // Each entry's url must name a file the stub server holds; the url itself is the
            // failure message.
            assertNotNull(m.get("url").getAsString(), server.store.file(m.get("url").getAsString()));
        }
    }

    @Test
    public void photoPost() throws Exception {
        DeviceMedia.addPhoto("Camera", "a.jpg", 800, 600, 0);
        // b.jpg is inserted last, so it is listed first, at strip position 1.
        DeviceMedia.addPhoto("Screenshots", "b.jpg", 600, 900, 0);
        openHome(1, 1);
        Dialog d = publish(R.id.fabPic);
        tap(strip(d, 1, R.id.isselected));
        // the camera tile: the camera writes its shot where the app asked and hands back OK
        strip(d, 0, R.id.id_index_gallery_item_image).performClick();
        // The camera tile asks for a result with an EXTRA_OUTPUT uri; DeviceMedia.file resolves it
        // to a path through the row's DATA column, or to the uri's path when no row exists.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Bitmap shot = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(DeviceMedia.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.idleFor(300);
        // (2/4): the picked photo plus the camera shot.
        assertTrue(texts(d).contains("(2/4)"));

        // a chosen photo opens the filters; the choice is kept on the photo (no GL here: nothing renders)
        cell(d.findViewById(R.id.soft_selected_recycler), 0, R.id.item_choose_grid_image).performClick();
        PublishFilterActivity filter = (PublishFilterActivity) start(PublishFilterActivity.class);
        assertTrue(TestSupport.visibleTexts(filter).containsAll(java.util.Arrays.asList("原图", "黑白", "暖阳", "复古", "清晨")));
        ViewGroup kinds = filter.findViewById(R.id.filtertype_hsv_gallery);
        kinds.getChildAt(1).findViewById(R.id.ft_hsv_iv).performClick();
        assertEquals(View.VISIBLE, kinds.getChildAt(1).findViewById(R.id.selected_frame).getVisibility());
        // Filter 1 is stored on the first selected photo.
        assertEquals(1, Bimp.selectedPhotoList.get(0).getFilterType());
        filter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(filter.isFinishing());

        ((EditText) d.findViewById(R.id.soft_edit_text)).setText("two shots");
        tap(d.findViewById(R.id.btnSend));
        // Send closes the dialog before the service is run.
        assertFalse(d.isShowing());
        runPublishService();
        JsonObject post = awaitRow("posts", 3);
        assertEquals("two shots", post.get("caption").getAsString());
        assertEquals(1, post.get("topicId").getAsInt());
        assertEquals(1, post.get("type").getAsInt());
        assertEquals(2, post.getAsJsonArray("mediaList").size());
        assertUploaded(post.getAsJsonArray("mediaList"), 1);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The new post is also shown in the main screen's list.
        assertTrue(TestSupport.visibleTexts(main).contains("two shots"));

        // the server is gone: no upload token comes, and the next photo post ends as failed
        server.stop();
        Dialog again = publish(R.id.fabPic);
        tap(strip(again, 1, R.id.isselected));
        tap(again.findViewById(R.id.btnSend));
        runPublishService();
        View progress = main.findViewById(R.id.publish_upload_progressBar);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE, 20000);
        // sPublishDialog is back to null, as it was after setUp.
        assertNull(YXQApplication.sPublishDialog);
    }

    @Test
    public void videoPost() throws Exception {
        // 20 << 20 is 20 MiB, listed as the clip's size.
        DeviceMedia.addVideo("clip.mp4", 20 << 20);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera with id 0 for the recorder screen.
        ShadowCamera.addCameraInfo(0, back);
        openHome(1, 1);
        Dialog d = publish(R.id.fabVideo);
        // (0/1): a video post takes at most one clip.
        assertTrue(texts(d).contains("(0/1)"));

        // record: the device's recorder writes the clip while the seconds count
        strip(d, 0, R.id.camera_layout).performClick();
        PublishMediaRecordActivity recorder = (PublishMediaRecordActivity) start(PublishMediaRecordActivity.class);
        recorder.findViewById(R.id.shoot_button).performClick();
        tap(recorder.findViewById(R.id.finish_button)); // under a second: dropped
        assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.shoot_button).getVisibility());
        // The second recording's file is written by hand, 2048 bytes, and its metadata registered
        // so it reads as the 1280x720, 90 degree, 5 s clip.
        recorder.findViewById(R.id.shoot_button).performClick();
        File clip = ((PublishMovieRecorderView) recorder.findViewById(R.id.movieRecorderView)).getmVecordFile();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        DeviceMedia.describeVideo(clip.getAbsolutePath());
        // 3.5 s of main looper time makes the counter show 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(TestSupport.visibleTexts(recorder).contains("00:03"));
        tap(recorder.findViewById(R.id.finish_button));
        assertTrue(recorder.isFinishing());
        assertTrue(texts(d).contains("(1/1)"));

        // the preview plays it once its surface is there, and deletes it
        cell(d.findViewById(R.id.soft_selected_recycler), 0, R.id.item_choose_grid_image).performClick();
        Activity preview = start(PublishVideoPreviewActivity.class);
        SurfaceView surface = surface(preview.findViewById(R.id.id_publish_preview_vedio));
        // The fake surface holder does not report creation by itself, so each registered callback
        // is told the surface exists; the player must then be in STARTED.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        TestSupport.idleFor(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(YPlayer.getMediaPlayer()).getState());
        tap(preview.findViewById(R.id.id_publish_preview_vedio_del));
        assertTrue(preview.isFinishing());
        assertTrue(texts(d).contains("(0/1)"));
        // With the clip deleted the send button is disabled.
        assertFalse(d.findViewById(R.id.btnSend).isEnabled());

        // or pick one of the device's videos (the recording stands at 1, the stored clip after it)
        tap(strip(d, 2, R.id.isselected));
        assertTrue(texts(d).contains("(1/1)"));
        tap(d.findViewById(R.id.btnSend));
        runPublishService();
        JsonObject post = awaitRow("posts", 3);
        assertEquals(2, post.get("type").getAsInt());
        JsonObject video = post.getAsJsonArray("mediaList").get(0).getAsJsonObject();
        assertUploaded(post.getAsJsonArray("mediaList"), 2);
        // a 1280x720 clip turned 90 degrees stands upright, 5 s long
        assertEquals(720, video.get("width").getAsInt());
        assertEquals(1280, video.get("height").getAsInt());
        assertEquals(5, video.get("duration").getAsInt());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first SurfaceView at or under v, or null.
     */
    private static SurfaceView surface(View v) {
        if (v instanceof SurfaceView) return (SurfaceView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SurfaceView s = surface(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    @Test
    public void textPost() throws Exception {
        openHome(1, 1);
        Dialog d = publish(R.id.fabText);
        ((EditText) d.findViewById(R.id.soft_edit_text)).setText("今晚开黑");
        tap(d.findViewById(R.id.btnSend));
        runPublishService();
        JsonObject post = awaitRow("posts", 3);
        assertEquals("今晚开黑", post.get("caption").getAsString());
        assertEquals(3, post.get("type").getAsInt());
        // A text post has type 3 and no media.
        assertEquals(0, post.getAsJsonArray("mediaList").size());
        assertTrue(TestSupport.visibleTexts(main).contains("今晚开黑"));
    }

    @Test
    public void votePost() throws Exception {
        DeviceMedia.addPhoto("Camera", "a.jpg", 800, 600, 0);
        DeviceMedia.addPhoto("Screenshots", "b.jpg", 600, 900, 0);
        openHome(1, 3);
        Dialog d = publish(0);
        ((EditText) d.findViewById(R.id.vote_content)).setText("哪张图好玩？");
        ((EditText) d.findViewById(R.id.vote_edit_1)).setText("召唤师峡谷");
        // Adds a third option; option 2 stays empty, so only two options reach the server.
        d.findViewById(R.id.add_option_layout).performClick();
        ((EditText) d.findViewById(R.id.vote_edit_3)).setText("嚎哭深渊");

        // a photo from the "Camera" album of the picker
        d.findViewById(R.id.vote_add_image).performClick();
        Activity grid = start(PublishPhotoGridActivity.class);
        ((Spinner) grid.findViewById(R.id.publish_photoGrid_spinner)).setSelection(2);
        TestSupport.idleFor(300);
        GridView photos = grid.findViewById(R.id.gridview);
        assertEquals(1, photos.getAdapter().getCount());
        photos.getChildAt(0).findViewById(R.id.publish_item_grid_isselected).performClick();
        assertTrue(TestSupport.visibleTexts(grid).contains("完成(1/4)"));
        // bt closes the grid with the pick.
        tap(grid.findViewById(R.id.bt));

        tap(d.findViewById(R.id.publish_vote_layout));
        runPublishService();
        JsonObject theme = awaitRow("themes", 1);
        assertEquals("哪张图好玩？", theme.get("content").getAsString());
        assertEquals(3, theme.get("topicId").getAsInt());
        assertEquals(1, theme.get("memberId").getAsInt());
        JsonArray options = theme.getAsJsonArray("option");
        assertEquals(2, options.size());
        assertEquals("召唤师峡谷", options.get(0).getAsJsonObject().get("summary").getAsString());
        assertEquals("嚎哭深渊", options.get(1).getAsJsonObject().get("summary").getAsString());
        assertEquals(1, theme.getAsJsonArray("mediaList").size());
        assertUploaded(theme.getAsJsonArray("mediaList"), 1);
        // Width 800 shows that the uploaded picture is a.jpg.
        assertEquals(800, theme.getAsJsonArray("mediaList").get(0).getAsJsonObject().get("width").getAsInt());
        assertFalse(d.isShowing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPostsAndVotesAreRefused() throws Exception {
        openHome(1, 1);
        Dialog d = publish(R.id.fabText);
        // The empty text dialog opens with send disabled; text of spaces enables it but is refused
        // when sent.
        assertFalse(d.findViewById(R.id.btnSend).isEnabled());
        ((EditText) d.findViewById(R.id.soft_edit_text)).setText("   ");
        tap(d.findViewById(R.id.btnSend));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.publish_upload_progressBar).getVisibility());
        // No PublishService start was recorded.
        assertNull(startedPublishService());
        // a tap outside closes it as the back key does: it stops listening and keeps the text
        ((EditText) d.findViewById(R.id.soft_edit_text)).setText("今晚");
        d.cancel();
        TestSupport.idleFor(300);
        assertFalse(EventBus.getDefault().isRegistered(d));
        // Opening the text dialog again shows the kept text.
        assertEquals("今晚", ((EditText) publish(R.id.fabText).findViewById(R.id.soft_edit_text)).getText().toString());

        // A second main screen on vote circle 3; show records it as well, so tearDown destroys
        // both.
        openHome(1, 3);
        Dialog vote = publish(0);
        ((EditText) vote.findViewById(R.id.vote_edit_1)).setText("A");
        ((EditText) vote.findViewById(R.id.vote_edit_2)).setText("B");
        tap(vote.findViewById(R.id.publish_vote_layout));
        assertEquals("请输入投票内容", ShadowToast.getTextOfLatestToast());
        ((EditText) vote.findViewById(R.id.vote_content)).setText("选哪个？");
        ((EditText) vote.findViewById(R.id.vote_edit_2)).setText(" ");
        tap(vote.findViewById(R.id.publish_vote_layout));
        assertEquals("至少需要填写两个选项", ShadowToast.getTextOfLatestToast());
        assertTrue(vote.isShowing());
        assertNull(startedPublishService());
        assertEquals(0, server.store.table("themes").size());
    }

    @Test
    public void countAndSizeLimitsAreKept() throws Exception {
        // A 10x10 GIF listed as 7 MiB and five small JPEGs. Newest first, 4.jpg to 0.jpg take
        // strip positions 1 to 5 and the GIF position 6.
        DeviceMedia.addPhoto("Camera", "big.gif", 10, 10, 7 << 20);
        for (int i = 0; i < 5; i++) DeviceMedia.addPhoto("Camera", i + ".jpg", 40, 30, 0);
        openHome(1, 1);
        Dialog d = publish(R.id.fabPic);
        // Positions 1 to 4 reach the four-picture limit; position 5 is then refused with a toast.
        for (int i = 1; i <= 4; i++) tap(strip(d, i, R.id.isselected));
        assertTrue(texts(d).contains("(4/4)"));
        tap(strip(d, 5, R.id.isselected));
        assertEquals("最多选择4张图片", ShadowToast.getTextOfLatestToast());
        // Unpicking position 4 frees a slot, but the GIF at 6 is still refused for its size,
        // leaving three picked.
        tap(strip(d, 4, R.id.isselected));
        tap(strip(d, 6, R.id.isselected));
        assertEquals("GIF图片太大了，换一张吧", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(d).contains("(3/4)"));
        d.dismiss();

        DeviceMedia.addVideo("long.mp4", 400L << 20);
        // Newest first, short.mp4 (10 MiB) stands at position 1 and long.mp4 (400 MiB) at position
        // 2, after the record tile.
        DeviceMedia.addVideo("short.mp4", 10 << 20);
        Dialog v = publish(R.id.fabVideo);
        tap(strip(v, 2, R.id.isselected));
        assertEquals("视频太大了，换一个吧", ShadowToast.getTextOfLatestToast());
        tap(strip(v, 1, R.id.isselected));
        assertTrue(texts(v).contains("(1/1)"));
    }

    @Test
    public void secondPublishWaitsForTheFirst() throws Exception {
        openHome(1, 1);
        // With the application's sending flag set, tapping the text icon only shows the waiting
        // toast; the flag is cleared before the real run.
        YXQApplication.getInstance().setIsPublishComment(true);
        main.findViewById(R.id.ft_icon).performClick();
        TestSupport.idleFor(600);
        tap(main.findViewById(R.id.fabText));
        assertEquals("上一条内容还在发送中，请稍候", ShadowToast.getTextOfLatestToast());
        YXQApplication.getInstance().setIsPublishComment(false);

        ServiceController<PublishService> service;
        // Everything in this block runs while the test holds the store's lock; the posts table is
        // checked only after the lock is released.
        synchronized (server.store) { // the server is slow: the first post is still on its way
            Dialog first = publish(R.id.fabText);
            ((EditText) first.findViewById(R.id.soft_edit_text)).setText("first");
            tap(first.findViewById(R.id.btnSend));
            service = runPublishService();
            Dialog second = publish(R.id.fabText);
            ((EditText) second.findViewById(R.id.soft_edit_text)).setText("second");
            tap(second.findViewById(R.id.btnSend));
            // The second request goes to the same running service as start id 2, using the intent
            // recorded after the first one was drained.
            service.withIntent(startedPublishService()).startCommand(0, 2);
            TestSupport.idleUntil(() -> "上一条内容还在发送中，请稍候".equals(ShadowToast.getTextOfLatestToast()), 5000);
        }
        // The first post is stored, and 500 ms later the table still holds three rows, so no
        // second post was added.
        assertEquals("first", awaitRow("posts", 3).get("caption").getAsString());
        TestSupport.idleFor(500);
        assertEquals(3, server.store.table("posts").size());
    }

    @Test
    public void loggedOutMemberIsAskedToLogInFirst() throws Exception {
        // memberId 0: nobody is logged in.
        openHome(0, 1);
        main.findViewById(R.id.ft_icon).performClick();
        TestSupport.idleFor(600);
        tap(main.findViewById(R.id.fabPic));
        // The fragment tagged "login" is shown and no publish dialog is kept.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("login"));
        assertNull(YXQApplication.sPublishDialog);
    }
}
