package com.lordenix.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.R;
import com.lordenix.android.tool.recorder.FloatActivity;
import com.lordenix.android.tool.recorder.RecordActivity;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecorderToolTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Intent a post of entityType 5 for the tool opens (DynamicListAction, as the lists call it). */
    static Intent openTool(int toolId, String title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TopicDynamicEntity post = new TopicDynamicEntity();
        post.setEntityType(5);
        post.setID(toolId);
        new DynamicListAction(host, null).startDetailActivity(post, null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Waits for the next Intent the app starts for the screen, passing over others (e.g. those started for a result). */
    static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        TestSupport.idleUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    private static void installGame(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void recordsTheAppPickedAndOpensThePlayer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        installGame("com.example.game", "王者荣耀");
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        System.out.println("ICON " + pm.getPackageInfo("com.example.game", 0).applicationInfo.loadIcon(pm));
        Intent open = openTool(103, "录屏");
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, open).setup().get();
        record.findViewById(com.lordenix.android.R.id.record_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView games = dialog.findViewById(com.lordenix.android.R.id.listview_game);
        TestSupport.idleUntil(() -> games.getAdapter() != null && games.getAdapter().getCount() == 1, 5000);
        System.out.println(TestSupport.visibleTexts(dialog.getWindow().getDecorView()));
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        System.out.println(started[0] + " " + started[0].getExtras());
        TestSupport.idleFor(300);
        System.out.println(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println(java.util.Arrays.toString(new java.io.File(com.lordenix.android.tool.recorder.Constants.SAVE_PATH).list()));
        FloatActivity rec = Robolectric.buildActivity(FloatActivity.class, started[0]).setup().get();
        System.out.println("DIALOG " + TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        System.out.println("WINDOWS " + overlays());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestSupport.idleFor(2100);
        android.view.View sw = findOverlay(R.id.switch_layout);
        sw.performClick();
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("FRONT " + front + " -> " + RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(front, 0));
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(rec).getNextStartedActivityForResult();
        System.out.println("ASK " + ask.intent);
        shadowOf(rec).receiveResult(ask.intent, Activity.RESULT_OK, grant());
        TestSupport.idleFor(2100);
        findOverlay(R.id.switch_layout).performClick();
        Intent play = shadowOf(rec).getNextStartedActivity();
        System.out.println("PLAY " + play + " " + play.getExtras());
        String video = play.getStringExtra("KEY_PLAY_URL");
        java.nio.file.Files.write(new java.io.File(video).toPath(), new byte[2048]);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(video),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(6000, 0));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        com.lordenix.android.tool.recorder.MediaPlayRecordActivity player = Robolectric.buildActivity(com.lordenix.android.tool.recorder.MediaPlayRecordActivity.class, play).setup().get();
        android.view.SurfaceView surface = player.findViewById(R.id.surfaceView);
        for (android.view.SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        TestSupport.idleFor(500);
        System.out.println("PLAYER " + TestSupport.visibleTexts(player));
        player.findViewById(R.id.commit_to).performClick();
        Intent circles = shadowOf(player).getNextStartedActivity();
        System.out.println("CIRCLES " + circles + " " + circles.getExtras());
    }

    private static java.util.List<android.view.View> overlays() {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
    }

    private static android.view.View findOverlay(int id) {
        for (android.view.View v : overlays()) {
            android.view.View found = v.findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    /** The screen-capture grant as the system hands it back: the projection token in the result. */
    private static Intent grant() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? Boolean.TRUE : r == int.class ? Integer.valueOf(0) : null;
                });
        Binder token = new Binder();
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
