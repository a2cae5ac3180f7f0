/*
 * Exercises the screen recorder under Robolectric: picking an installed app, recording through
 * overlay windows and a faked capture grant, playing, publishing to a circle, listing and deleting
 * recordings, and the settings switch. setUp points external storage at one fixed folder and
 * empties what is under Constants.SAVE_PATH, so each test starts with no recordings. Helpers here
 * also serve PictureTemplateToolTest: openTool builds the Intent a tool post opens, started waits
 * for a matching started Intent while keeping the rest queued, and MediaStoreStandIn is registered
 * as the media provider. Tests build each next screen from the Intent that started it.
 */
package com.lordenix.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleListActivity;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.tool.recorder.AboutActivity;
import com.lordenix.android.tool.recorder.Constants;
import com.lordenix.android.tool.recorder.FloatActivity;
import com.lordenix.android.tool.recorder.MediaPlayRecordActivity;
import com.lordenix.android.tool.recorder.RecordActivity;
import com.lordenix.android.tool.recorder.RecordFileListActivity;
import com.lordenix.android.tool.recorder.RecorderListActivity;
import com.lordenix.android.tool.recorder.SettingActivity;
import com.lordenix.android.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer;

/** The screen recorder (tool 103): pick an app, record it, play, publish, list and delete recordings, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecorderToolTest {

    /**
     * Label of the installed app and also the name of its recording folder under SAVE_PATH.
     */
    private static final String GAME = "王者荣耀";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // One storage for all tests: the recorder's folder (Constants.SAVE_PATH) is fixed when first used.
        File storage = new File(System.getProperty("screenshot.dir", "target"), "recorder-storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // mkdirs first so listFiles returns an array rather than null on a first run.
        File saved = new File(Constants.SAVE_PATH);
        saved.mkdirs();
        // Clears one level: the files inside each folder, then the folder itself; a loose file,
        // such as a saved app icon png, is removed by the same delete.
        for (File folder : saved.listFiles()) {
            for (File file : folder.isDirectory() ? folder.listFiles() : new File[0]) file.delete();
            folder.delete();
        }
        // The recorder deletes media rows and the photo picker asks for a camera output Uri, so a
        // provider must answer under "media".
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The device's media store, as far as the recorder and the photo picker meet it: deletes of rows (none are
     * kept here) and the content Uri a camera Intent's output file gets.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * All other operations do nothing: no rows, no type, no inserted Uri, zero rows changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The Intent a post of entityType 5 for the tool opens (DynamicListAction, as the lists call it). */
    static Intent openTool(int toolId, String title) {
        // A plain host activity just to capture what DynamicListAction starts; the second
        // constructor argument is null here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // entityType 5 marks a tool post; its ID becomes the tool id the opened screen gets.
        TopicDynamicEntity post = new Gson().fromJson("{entityType:5,ID:" + toolId + ",title:'" + title + "'}",
                TopicDynamicEntity.class);
        new DynamicListAction(host, null).startDetailActivity(post, null);
        // Only the Intent is returned; the caller builds the tool screen from it.
        return shadowOf(host).getNextStartedActivity();
    }

    /** The started Intents a wait has not taken yet, oldest first, and the application they belong to. */
    private static final List<Intent> pending = new ArrayList<>();
    /**
     * Robolectric gives each test a new Application, so a change here means an older test's
     * Intents are dropped from pending.
     */
    private static Object pendingApp;

    /** Waits for the first Intent the app starts that matches; the others stay for later waits. */
    static Intent started(Predicate<Intent> which) {
        // Wall-clock limit of 10 s; each pass advances the main looper 50 ms so posted starts can
        // happen.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (pendingApp != RuntimeEnvironment.getApplication()) {
                pending.clear();
                pendingApp = RuntimeEnvironment.getApplication();
            }
            // the shadow hands the latest first
            List<Intent> fresh = new ArrayList<>();
            // The shadow returns the latest start first, so inserting at index 0 restores order:
            // starts A then B come out B, A and end as [A, B].
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                fresh.add(0, i);
            }
            // Intents that did not match in earlier calls stay in pending, so one call can skip
            // past an Intent that a later call then takes.
            pending.addAll(fresh);
            for (Intent i : pending) {
                if (which.test(i)) {
                    // Removing while iterating is only done just before returning, so the iterator
                    // is never used again.
                    pending.remove(i);
                    return i;
                }
            }
            TestSupport.idleFor(20);
        }
        // Reached only after 10 s with no matching Intent.
        throw new AssertionError("not started");
    }

    static Intent started(Class<?> screen) {
        // Matches by component class name only; Intents that name just an action or a package
        // never match here.
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** An installed game with a launcher entry, as PackageManager lists it. */
    private static void installGame() {
        // Installs one package labelled GAME with a MAIN/LAUNCHER activity, so a query for
        // launcher apps lists exactly one entry.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = GAME;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    /** The overlay windows (the recorder's float views, the watermark). */
    private static List<View> overlays() {
        // Every view added through the WindowManager, which is where the recorder's float views
        // live.
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * First view with this id in any overlay window, or null when none has it; tests use null to
     * check the overlays were removed.
     */
    private static View overlay(int id) {
        for (View window : overlays()) {
            View found = window.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen-capture grant as the system hands it back: the projection token in the result. */
    private static Intent grant() {
        // Every method of the projection returns true for boolean, 0 for int and null for anything
        // else.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
                });
        Binder token = new Binder();
        // Attaching the interface under this descriptor makes a local lookup return the proxy
        // itself instead of a remote binder.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The extra key under which the system returns the projection token.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The recorder as the game picker starts it for the game's folder. */
    private static FloatActivity recorder() {
        // Same action, folder and package extras the game picker puts on its start, so no picker
        // is needed.
        Intent intent = new Intent("action_record_from_tool")
                .setClass(RuntimeEnvironment.getApplication(), FloatActivity.class)
                .putExtra("key_recorder_save_path", Constants.SAVE_PATH + GAME)
                .putExtra("key_app_info", "com.example.game");
        return Robolectric.buildActivity(FloatActivity.class, intent).setup().get();
    }

    /** A recording on storage, with the length and size its metadata gives. */
    private static File recording(String name, String length) throws Exception {
        // 4096 zero bytes: the file list shows this as 0.0M. Duration is in ms (65000 shows as
        // 01:05), and the width comes back as 720 when publishing.
        File video = new File(Constants.SAVE_PATH + GAME, name);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, length);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        // MediaPlayer info gives a 6000 ms duration so the player can prepare this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        return video;
    }

    /** The player of a recording, its video surface made as the view would. */
    private static MediaPlayRecordActivity player(Intent intent) {
        MediaPlayRecordActivity player = Robolectric.buildActivity(MediaPlayRecordActivity.class, intent).setup().get();
        SurfaceView surface = player.findViewById(R.id.surfaceView);
        // Robolectric creates no real surface, so surfaceCreated is fired by hand for each
        // callback the player registered.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        TestSupport.idleFor(200);
        return player;
    }

    private static void confirm() {
        // Positive button of the most recent custom dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
    }

    @Test
    public void recordsThePickedGameAndPublishesItToACircle() throws Exception {
        installGame();
        RecordActivity tool = Robolectric.buildActivity(RecordActivity.class, openTool(103, "录屏")).setup().get();
        // Record start opens a dialog whose game list is filled in the background; the one
        // installed game must show before it is tapped.
        tool.findViewById(R.id.record_start).performClick();
        ListView games = ShadowDialog.getLatestDialog().findViewById(R.id.listview_game);
        TestSupport.idleUntil(() -> games.getAdapter() != null && games.getAdapter().getCount() == 1, 10000);
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);

        Intent start = started(FloatActivity.class);
        assertEquals(Constants.SAVE_PATH + GAME, start.getStringExtra("key_recorder_save_path"));
        // Besides the folder path, the game's icon is written as GAME.png next to the folder.
        assertTrue("the game's icon is kept beside its folder", new File(Constants.SAVE_PATH + GAME + ".png").length() > 0);
        assertNotNull("the game is opened", started(i -> "com.example.game".equals(i.getPackage())));
        // The recorder first asks whether to show the face camera; confirming brings up the camera
        // overlay with the switch.
        FloatActivity rec = Robolectric.buildActivity(FloatActivity.class, start).setup().get();
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否露个脸"));
        confirm();

        // The first tap on the switch asks for screen capture and also starts an OPEN_FLOAT
        // Intent.
        overlay(R.id.switch_layout).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(rec).getNextStartedActivityForResult();
        Intent front = started(i -> "android.intent.action.OPEN_FLOAT".equals(i.getAction()));
        assertEquals("the start brings the running recorder to the front", FloatActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(front, 0).activityInfo.name);
        // The capture grant arrives only after the checks on the start Intents.
        shadowOf(rec).receiveResult(ask.intent, Activity.RESULT_OK, grant());
        // A stop tap less than 2 s after starting is ignored, so the clock is moved 2100 ms before
        // the real stop.
        overlay(R.id.switch_layout).performClick();
        assertFalse("a stop within 2 s is ignored", rec.isFinishing());
        TestSupport.idleFor(2100);
        overlay(R.id.switch_layout).performClick();

        Intent play = started(MediaPlayRecordActivity.class);
        String video = play.getStringExtra(MediaPlayRecordActivity.KEY_PLAY_URL);
        // Recordings are named recorder_ plus four numbers joined by underscores, with .mp4,
        // inside the game's folder.
        assertTrue(video, video.matches(java.util.regex.Pattern.quote(Constants.SAVE_PATH + GAME) + "/recorder_\\d+_\\d+_\\d+_\\d+\\.mp4"));
        assertTrue(rec.isFinishing());
        assertNull("the overlays are gone", overlay(R.id.switch_layout));
        // The player reads metadata for this path, so a file and its metadata are made under the
        // recorded name.
        recording(new File(video).getName(), "6000");
        MediaPlayRecordActivity player = player(play);
        assertTrue(TestSupport.visibleTexts(player).contains("发布至"));
        // Publishing starts the circle list with a PublishPhotoItem carrying the video's path,
        // type 2 and the 720 width from the metadata.
        player.findViewById(R.id.commit_to).performClick();

        Intent publish = started(CircleListActivity.class);
        PublishPhotoItem item = (PublishPhotoItem) publish.getSerializableExtra("key_publish_item");
        assertEquals(video, item.getImagePath());
        assertEquals(2, item.getImgType());
        assertEquals(720, item.getWidth());
        CircleListActivity circles = Robolectric.buildActivity(CircleListActivity.class, publish).setup().get();
        ListView list = circles.findViewById(R.id.circle_listview);
        // The server's circle list has 3 rows; tapping row 0 must pass topic id 1 and the same
        // item on to the circle screen.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
        list.performItemClick(null, 0, 0);
        Intent circle = started(CircleDetailActivity_.class);
        assertEquals(1, circle.getIntExtra("key_topic_id", -1));
        assertEquals(video, ((PublishPhotoItem) circle.getSerializableExtra("key_publish_item")).getImagePath());
    }

    @Test
    public void listsTheRecordingsAndDeletesOneThenAll() throws Exception {
        // Two recordings in one folder: the older is set 60 s before the newer so the list order
        // is fixed.
        File older = recording("recorder_2017010_9_0_0.mp4", "65000");
        File newer = recording("recorder_2017011_9_0_0.mp4", "3000");
        older.setLastModified(newer.lastModified() - 60000);
        RecordActivity tool = Robolectric.buildActivity(RecordActivity.class, openTool(103, "录屏")).setup().get();
        tool.findViewById(R.id.record_files).performClick();
        RecordFileListActivity folders = Robolectric.buildActivity(RecordFileListActivity.class,
                started(RecordFileListActivity.class)).setup().get();
        List<String> texts = TestSupport.visibleTexts(folders);
        // The folder list shows each folder's name and its number of videos.
        assertTrue(texts.toString(), texts.contains(GAME) && texts.contains("2个视频"));
        ListView bucketList = folders.findViewById(R.id.bucket_listview);
        bucketList.performItemClick(null, 0, 0);

        RecorderListActivity files = Robolectric.buildActivity(RecorderListActivity.class,
                started(RecorderListActivity.class)).setup().get();
        ListView list = files.findViewById(R.id.file_listview);
        assertEquals(2, list.getAdapter().getCount());
        // 65000 ms shows as 01:05 and 4096 bytes round to 0.0M.
        assertTrue(TestSupport.visibleTexts(files).contains("01:05  0.0M"));
        // Row 0 is the newest recording; a long press deletes it after confirming.
        list.getAdapter().getView(0, null, list).performLongClick();
        confirm();
        assertFalse("the newest one is deleted", newer.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Edit mode, then the select button marks the one remaining file.
        files.findViewById(R.id.record_edit).performClick();
        files.findViewById(R.id.mul_select_left).performClick();
        assertTrue(TestSupport.visibleTexts(files).contains("已选中1个文件"));
        files.findViewById(R.id.delete_iv).performClick();
        confirm();
        assertFalse(older.exists());
        // Deleting the last recording empties the folder, reports it by name and closes the list.
        assertEquals("已清空：" + GAME, ShadowToast.getTextOfLatestToast());
        assertTrue(files.isFinishing());
    }

    @Test
    public void settingsSwitchIsStoredAndRefusedWhileRecording() {
        // One ACTION_UP at 0,0, enough to flip the switch from its onTouchEvent.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View cameraSwitch = settings.findViewById(R.id.switchRight);
        cameraSwitch.onTouchEvent(tap);
        // The preference float_view_data defaults to true; one tap stores false.
        assertEquals(false, SPUtils.get(settings, "float_view_data", true));

        FloatActivity rec = recorder();
        // With the camera turned off the recorder shows the edge button rather than the camera
        // switch.
        assertNull("no camera: the edge button instead", overlay(R.id.switch_layout));
        assertNotNull(overlay(R.id.welt_btn));
        // Changing the setting while a recorder is running is refused, so the stored value stays
        // false.
        cameraSwitch.onTouchEvent(tap);
        TestSupport.idleFor(600);
        assertEquals("请在录屏前设置", ShadowToast.getTextOfLatestToast());
        assertEquals(false, SPUtils.get(settings, "float_view_data", true));

        // Tapping the edge button asks for capture; a canceled result finishes the recorder and
        // removes its overlays.
        overlay(R.id.welt_btn).performClick();
        shadowOf(rec).receiveResult(shadowOf(rec).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("录屏权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.isFinishing());
        assertNull("a refused capture takes the overlays away", overlay(R.id.welt_btn));

        settings.findViewById(R.id.setting_about_layout).performClick();
        // The about screen is started from settings and must show version text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        assertTrue(TestSupport.visibleTexts(about).toString().contains("版本"));
    }

    @Test
    public void playerRecordsAgainDeletesOrDropsAnUnreadableRecording() throws Exception {
        installGame();
        File video = recording("recorder_2017011_9_0_0.mp4", "6000");
        // The player is opened with the play path, its folder and the app's package, as the
        // recorder would pass them.
        Intent play = new Intent("action_record_from_tool").setClass(RuntimeEnvironment.getApplication(), MediaPlayRecordActivity.class)
                .putExtra("KEY_PLAY_URL", video.getPath()).putExtra("KEY_PATH_URL", video.getParent())
                .putExtra("key_app_info", "com.example.game");
        MediaPlayRecordActivity again = player(play);
        // Record again restarts the recorder on the same folder with the same action and reopens
        // the game.
        again.findViewById(R.id.record_again).performClick();
        Intent restart = started(FloatActivity.class);
        assertEquals(video.getParent(), restart.getStringExtra("key_recorder_save_path"));
        assertEquals("action_record_from_tool", restart.getAction());
        assertNotNull("the game is opened again", started(i -> "com.example.game".equals(i.getPackage())));

        MediaPlayRecordActivity close = player(play);
        // Exiting asks first; confirming deletes the recording and closes the player.
        close.findViewById(R.id.toolbar_exit).performClick();
        confirm();
        assertFalse(video.exists());
        assertTrue(close.isFinishing());

        File broken = recording("recorder_2017012_9_0_0.mp4", "6000");
        // Metadata of this path throws, so the player reports it cannot use the recording and
        // deletes the file.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
        player(new Intent(play).putExtra("KEY_PLAY_URL", broken.getPath()));
        assertEquals("录屏文件创建失败，请重新录制", ShadowToast.getTextOfLatestToast());
        assertFalse(broken.exists());
    }
}
