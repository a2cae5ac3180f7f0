package com.lordenix.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.media.MediaUtils;
import com.lordenix.android.media.Sound;
import com.lordenix.android.media.YPlayer;
import com.lordenix.android.models.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/** Video: the player views with the shared YPlayer, VideoDownloader's cache, list autoplay on scroll. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoTest {
    private StubServer server;

    @Before
    public void up() throws Exception {
        WebPageTest.freshState();
        YPlayer.getMediaPlayer().reset(); // the shared player, as the screens of earlier tests left it
        server = StubServer.start();
    }

    @After
    public void down() {
        server.stop();
    }

    /** A video the media host serves, and the player's knowledge of the file it will be cached in. */
    private byte[] video(String key, int size) {
        byte[] bytes = new byte[size];
        new java.util.Random(key.hashCode()).nextBytes(bytes);
        server.store.putFile(key, bytes);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaUtils.getUnCompleteLocalUrl(key)),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        return bytes;
    }

    /** The full-screen player as a list opens it for the video, its surface ready. */
    private static DetailImageActivity openDetail(String key) {
        MediaItem item = new Gson().fromJson("{url:'" + key + "',type:2,width:640,height:360}", MediaItem.class);
        Activity list = Robolectric.setupActivity(Activity.class);
        new DynamicListAction(list, null).startMediaPlayActivity(item, 0);
        DetailImageActivity a = Robolectric.buildActivity(DetailImageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        SurfaceView surface = a.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        return a;
    }

    /**
     * A post's video opened full screen from a list: the player downloads it from the media host into the
     * cache, plays the cached file, and keeps the finished file as .mp4.
     */
    @Test
    public void detailDownloadsTheVideoAndPlaysItFromTheCache() throws Exception {
        String key = "video/detail-" + System.nanoTime() + ".mp4";
        byte[] bytes = video(key, 500_000);
        openDetail(key);
        TestSupport.idleUntil(() -> playing(MediaUtils.getUnCompleteLocalUrl(key)), 10000);
        TestSupport.idleUntil(() -> MediaUtils.isLocalCacheExisted(key), 10000);
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(MediaUtils.getCompleteLocalUrl(key)).toPath())));
    }

    /**
     * A partly cached video is fetched on from where the cache ends (Range); a video whose download failed is
     * downloaded when it is opened again.
     */
    @Test
    public void downloadResumesAPartCacheAndRetriesAFailedOne() throws Exception {
        String key = "video/part-" + System.nanoTime() + ".mp4";
        byte[] bytes = video(key, 300_000);
        File part = new File(MediaUtils.getUnCompleteLocalUrl(key));
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(bytes, 120_000));
        openDetail(key);
        TestSupport.idleUntil(() -> MediaUtils.isLocalCacheExisted(key), 10000);
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(MediaUtils.getCompleteLocalUrl(key)).toPath())));

        String late = "video/late-" + System.nanoTime() + ".mp4";
        openDetail(late).finish(); // not on the media host yet
        TestSupport.idleFor(1000);
        assertFalse(MediaUtils.isLocalCacheExisted(late));
        video(late, 100_000);
        openDetail(late);
        TestSupport.idleUntil(() -> playing(MediaUtils.getUnCompleteLocalUrl(late)), 10000);
    }

    /**
     * A circle's list on Wi-Fi: the video post starts playing (downloading into its cache) once a scroll brings
     * it to the top of the list, pauses when the next post takes the top, and plays again from the finished
     * cache file when it comes back to the top. A like on it plays the like sound (assets/dianzan.mp3).
     */
    @Test
    public void listPlaysTheVideoAtTheTopAndPausesItWhenScrolledOn() throws Exception {
        String key = "video/list-" + System.nanoTime() + ".mp4";
        video(key, 200_000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaUtils.getCompleteLocalUrl(key)),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        for (int i = 0; i < 6; i++) {
            JsonObject post = new JsonObject();
            post.addProperty("memberId", 2);
            post.addProperty("topicId", 1);
            post.addProperty("type", i == 1 ? 2 : 3);
            post.addProperty("caption", i == 1 ? "五杀集锦" : "第" + i + "条：今天谁一起开黑，来个辅助和打野");
            if (i == 1) {
                post.add("mediaList", JsonParser.parseString("[{url:'" + key + "',type:2,width:640,height:360}]"));
            }
            post.addProperty("createDate", 1490000000000L - i * 60_000L);
            server.store.table("posts").insert(post);
        }
        TestSupport.login(server, 1);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        CircleDetailActivity_ a = Robolectric.buildActivity(CircleDetailActivity_.class,
                new Intent(app, CircleDetailActivity_.class).putExtra("key_topic_id", 1)).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 7, 5000);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        MediaPlayer player = YPlayer.getMediaPlayer();
        assertFalse(player.isPlaying());

        scroll(list, rows.findViewByPosition(1).getTop(), 1);
        TestSupport.idleUntil(() -> playing(MediaUtils.getUnCompleteLocalUrl(key)), 10000);
        TestSupport.idleUntil(() -> MediaUtils.isLocalCacheExisted(key), 10000);

        scroll(list, rows.findViewByPosition(2).getTop() - 1, 2); // the video's row still shows a line
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());

        scroll(list, rows.findViewByPosition(1).getTop(), 1);
        TestSupport.idleUntil(() -> playing(MediaUtils.getCompleteLocalUrl(key)), 5000);

        rows.findViewByPosition(1).findViewById(R.id.praise).performClick();
        assertEquals(1, likeSoundsPlayed());
    }

    /** True while the shared player plays the file. */
    private static boolean playing(String path) {
        MediaPlayer player = YPlayer.getMediaPlayer();
        return player.isPlaying() && DataSource.toDataSource(path).equals(shadowOf(player).getDataSource());
    }

    /** Scrolls the list as a finger would, lets it come to rest, and checks the row now first fully shown. */
    private static void scroll(RecyclerView list, int dy, int first) {
        list.smoothScrollBy(0, dy);
        TestSupport.idleUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 3000);
        assertEquals(first, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        TestSupport.idleFor(200);
    }

    /** How often the like sound was played: the SoundPool Sound loaded dianzan.mp3 into. */
    private static int likeSoundsPlayed() throws Exception {
        java.lang.reflect.Field pool = Sound.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        java.lang.reflect.Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
        played.setAccessible(true);
        return ((java.util.List<?>) played.get(shadowOf((SoundPool) pool.get(Sound.getInstance())))).size();
    }
}
