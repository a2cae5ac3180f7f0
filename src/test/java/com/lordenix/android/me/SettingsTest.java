/*
 * Drives the settings screen against a stub server that is started fresh for each test, with
 * member 1 logged in. Each test opens the main screen on the Me tab, clicks the settings row and
 * checks one area: where the two switch values end up, clearing the picture and video caches, and
 * the feedback row that opens a chat. Results that depend on a server reply are checked with
 * Screens.waitUntil rather than at once.
 */
package com.lordenix.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.SettingsActivity;
import com.lordenix.android.activities.message.ChatActivity_;
import com.lordenix.android.application.Constants;
import com.lordenix.android.media.MediaUtils;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.SettingUtils;
import com.lordenix.android.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The settings screen, opened from the Me tab: switches, caches, feedback, version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * One server per test, replaced in setUp; the tests read its store tables back to see what the
     * screen sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Member 1 is logged in against this server, so every screen opened below acts as that
        // member.
        TestSupport.login(server, 1);
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, failed or not, so no stub server stays running into the
        // next test.
        server.stop();
    }

    private static SettingsActivity open(MainActivity_ main) {
        // settings_layout is looked up on the main screen, so the caller must pass a MainActivity_
        // already showing the Me tab.
        main.findViewById(R.id.settings_layout).performClick();
        return Screens.open(main, SettingsActivity.class);
    }

    private static void tap(SettingsActivity settings, int row) {
        // The switch is found inside the given row layout, so one helper serves every row that
        // uses the switchRight id.
        View sw = settings.findViewById(row).findViewById(R.id.switchRight);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP at (5, 5) is sent, with no ACTION_DOWN before it and with down time
        // and event time both set to now, so the switch has to react to the up event alone.
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void switchesAreStoredAndReadBack() {
        SettingsActivity settings = open(Screens.main(R.id.tab_me));
        // The version label is read before any switch is touched.
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.version_info)).getText().toString());

        tap(settings, R.id.save_data_usage_layout);
        // After one tap on its row, the save-data flag reads false.
        assertFalse(SettingUtils.getIsSaveDataUsage());
        // the notification setting keeps its own value
        assertEquals(true, SPUtils.get(settings, SettingsActivity.SETTING_RECEIVE_NOTIFICATION, true));

        // Unlike the save-data switch, this switch goes through the server: the wait passes only
        // when member 1's stored receiveBarMessage is 0 and the local UserUtil copy is also 0.
        tap(settings, R.id.notification_layout);
        // the reply is taken on the main thread after the server has stored the value
        Screens.waitUntil(() -> server.store.table("members").get(1).get("receiveBarMessage").getAsInt() == 0
                && UserUtil.getReceiveBarMessage() == 0);
    }

    @Test
    public void clearingTheCachesEmptiesThemAndShowsTheNewSize() throws Exception {
        // The picture cache is Fresco's main disk cache; a 40 KB entry under a made-up URL key
        // makes its size non-zero.
        FileCache pictures = Fresco.getImagePipelineFactory().getMainFileCache();
        CacheKey picture = new SimpleCacheKey("http://cdn.example/cover.jpg");
        pictures.insert(picture, out -> out.write(new byte[40 * 1024]));
        File video = new File(MediaUtils.getVideoCacheDir(), "clip.mp4");
        // mkdirs creates the video cache directory if it is missing, so the FileOutputStream below
        // can create the 1 KB file.
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }

        SettingsActivity settings = open(Screens.main(R.id.tab_me));
        String before = Screens.text(settings.findViewById(R.id.clear_cache_layout), "清除缓存").getText().toString();
        // Only the "KB" unit is checked, not the number, and the row text is passed as the failure
        // message.
        assertTrue(before, before.contains("KB"));
        settings.findViewById(R.id.clear_cache_layout).performClick();
        // Clearing runs in the background, so the test waits until the video file is deleted and
        // the picture key is gone before reading the label.
        Screens.waitUntil(() -> !video.exists() && !pictures.hasKey(picture));
        // Once both caches are cleared the label shows a size of 0, written with "K" rather than
        // "KB".
        assertEquals("清除缓存(0K)", Screens.text(settings.findViewById(R.id.clear_cache_layout), "清除缓存").getText().toString());
    }

    @Test
    public void feedbackIsAChatWithTheSystemAccount() {
        // Member 7 is added with an empty header URL, and settings row 1 names it as the system
        // account before the main screen starts.
        Screens.row(server, "members", "ID", 7, "memberName", "六六客服", "headerUrl", "");
        server.store.table("settings").get(1).addProperty("systemAccount", 7);
        MainActivity_ main = Screens.main(R.id.tab_me);
        // Waiting here means the feedback row reads 7 and not whatever Constants.LIU_ID held
        // before.
        Screens.waitUntil(() -> Constants.LIU_ID == 7); // the main screen's start-up data names the system account
        SettingsActivity settings = open(main);
        settings.findViewById(R.id.suggestion_layout).performClick();
        ChatActivity_ chat = Screens.open(settings, ChatActivity_.class);
        // The chat is addressed by its Intent extra, which must be the system account's ID.
        assertEquals(7, chat.getIntent().getIntExtra("targetMemberId", 0));
        // The chat shows member 7's name.
        Screens.waitFor(chat, "六六客服");
    }
}
