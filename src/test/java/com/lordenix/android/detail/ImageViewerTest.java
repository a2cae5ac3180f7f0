/*
 * Drives the picture and video viewer under Robolectric against a StubServer. Each test stores
 * media bytes on the server and builds the launch Intent through DynamicListAction from a plain
 * host Activity. It then starts DetailImageActivity from that Intent and checks what the screen
 * and the file system end up holding. The picture test swipes the pager, saves the second picture
 * through the long-press dialog and compares the saved bytes with the stored ones. The video test
 * hands the player its surface by hand and waits for the cached download to play, with a fresh
 * server and closed screens around every test.
 */
package com.lordenix.android.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.media.MediaUtils;
import com.lordenix.android.media.YPlayer;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/** The full-screen viewer: swiping a post's pictures, saving one, playing a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageViewerTest {
    /**
     * Started anew before each test and stopped after it, so files stored by one test never reach
     * another.
     */
    private StubServer server;
    /**
     * A bare Activity used only to send launch Intents; the next Intent it started is read back
     * through its shadow and used to start the real screen.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        list = PostDetailTest.start(Activity.class, null);
    }

    @After
    public void tearDown() {
        PostDetailTest.closeAll();
        server.stop();
    }

    @Test
    public void swipesPicturesAndSavesOne() throws Exception {
        // Kept because the saved file must equal these exact bytes; the two pictures use different
        // fill colours so their JPEG bytes differ and the comparison shows which page was saved.
        byte[] second = jpeg(0xff3366cc);
        server.store.putFile("a.jpg", jpeg(0xffcc6633));
        server.store.putFile("b.jpg", second);
        new DynamicListAction(list, null).startDetailImageActivity(0, 1, new ArrayList<>(Arrays.asList(
                picture("a.jpg"), picture("b.jpg"))));
        DetailImageActivity a = PostDetailTest.start(DetailImageActivity.class, shadowOf(list).getNextStartedActivity());
        TextView number = (TextView) a.findViewById(R.id.pager_number);
        // The counter reads current page over total, one-based, so opening at index 0 of two
        // pictures shows "1/2".
        assertEquals("1/2", number.getText().toString());

        ViewPager pager = (ViewPager) a.findViewById(R.id.bi_viewpager);
        // Selecting index 1, the second picture, must move the counter to "2/2" once the 200 ms
        // idle has let the page change run.
        pager.setCurrentItem(1);
        TestSupport.idleFor(200);
        assertEquals("2/2", number.getText().toString());

        // a long press on the picture offers to save it to the pictures folder
        pager.getChildAt(1).findViewById(R.id.photoDraweeView).performLongClick();
        // In this dialog the negative button is the one that saves; the toast check then waits up
        // to ten seconds for the save to finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        TestSupport.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The save folder must hold exactly one file afterwards, so it has to start empty; any
        // leftover file would change the count.
        File[] saved = new File(FileUtil.SAVE_REAL_PATH).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // The saved file must hold the bytes stored for b.jpg, the second picture, not those of
        // a.jpg.
        assertArrayEquals(second, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void playsAVideo() throws Exception {
        // 200,000 bytes all set to 7: the shadow player takes its duration from the media-info
        // provider below, so the content only has to come back unchanged from the cache.
        byte[] video = new byte[200_000];
        Arrays.fill(video, (byte) 7);
        server.store.putFile("v.mp4", video);
        // Every data source reports a 3000 ms duration and a zero preparation delay, so the shadow
        // player can prepare and start without decoding anything.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaItem item = new MediaItem();
        // Type 2 marks the item as a video, where picture() uses type 1 for pictures.
        item.setType(2);
        item.setUrl("v.mp4");
        new DynamicListAction(list, null).startMediaPlayActivity(item, 0);
        DetailImageActivity a = PostDetailTest.start(DetailImageActivity.class, shadowOf(list).getNextStartedActivity());
        // The picture pager is hidden while a video is shown.
        assertEquals(View.GONE, a.findViewById(R.id.bi_viewpager).getVisibility());
        // the device gives the player its surface
        SurfaceView surface = surface(a.findViewById(R.id.detail_show_mediaPlayView));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric makes no real surface, so surfaceCreated is called on each registered
        // callback; looping over a copy keeps a callback that adds or removes callbacks from
        // breaking the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        // the video is fetched into the cache and played from there
        File cached = new File(MediaUtils.getCompleteLocalUrl("v.mp4"));
        // Both conditions are needed: the file existing shows the download landed, the player
        // state shows playback began; the wait allows up to 20 seconds.
        TestSupport.idleUntil(() -> cached.exists() && YPlayer.getMediaPlayer().isPlaying(), 20000);
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
    }

    /**
     * Depth-first search that returns the first SurfaceView at or below v, or null when there is
     * none, so the test needn't know how deep the play view nests it.
     */
    private static SurfaceView surface(View v) {
        if (v instanceof SurfaceView) return (SurfaceView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                SurfaceView s = surface(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /**
     * A picture item whose 64 by 48 size matches the bitmaps jpeg() encodes.
     */
    private static MediaItem picture(String key) {
        MediaItem m = new MediaItem();
        m.setType(1);
        m.setUrl(key);
        m.setWidth(64);
        m.setHeight(48);
        return m;
    }

    /**
     * Encodes a 64 by 48 bitmap filled with one ARGB colour as a JPEG at quality 90 and returns
     * its bytes.
     */
    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
