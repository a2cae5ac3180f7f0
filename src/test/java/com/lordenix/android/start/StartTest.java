/*
 * Robolectric tests of the launch flow, each against a fresh StubServer. launch() builds
 * StartActivity_ with a given intent and polls the application's queue of started activities for
 * up to 10 s, returning the intent of the screen it opened. The "if_show_newuser_guide" preference
 * decides between the guide and the main screen; tests that want the main screen set it to false
 * before launching. The guide test lets the device registration reach the server while the guide
 * is only created, then brings it up and reads the last page.
 */
package com.lordenix.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.GuideActivity_;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.StartActivity_;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The launch: StartActivity_ reads the circles, then opens the guide on a first start, else the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
        // The holder is static, so circles left by an earlier test would otherwise still satisfy
        // titles().
        HomeDataHolder.data = null;
    }

    @After
    public void down() {
        server.stop();
    }

    /** Starts StartActivity_ with the intent and returns the screen it opens. */
    static Intent launch(Intent intent) {
        Robolectric.buildActivity(StartActivity_.class, intent).setup();
        // A lambda cannot assign a local, so the one-element array holds the intent it finds;
        // getNextStartedActivity removes the intent from the queue, which is why it is kept rather
        // than fetched again.
        final Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                10_000);
        return next[0];
    }

    /**
     * Titles of HomeDataHolder.data in list order; it throws NullPointerException if the data is
     * still null.
     */
    private static List<String> titles() {
        List<String> out = new ArrayList<>();
        for (ChannelItem c : HomeDataHolder.data) out.add(c.getTitle());
        return out;
    }

    @Test
    public void firstStartShowsTheGuideWithTheDeviceNumberThenTheMainScreen() {
        // With the preference unset this counts as a first start: the guide opens, and the circles
        // have already been loaded from the server.
        Intent next = launch(new Intent());
        assertEquals(GuideActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(titles().contains("英雄联盟"));

        // the server's reply comes before the last page exists, as on a fast network
        ActivityController<GuideActivity_> controller = Robolectric.buildActivity(GuideActivity_.class, next).create();
        // Waiting for exactly one devices row means the registration reply arrives while the guide
        // is only created; the extra 300 ms lets that reply be handled.
        TestSupport.idleUntil(() -> server.store.table("devices").size() == 1, 10_000);
        TestSupport.idleFor(300);
        // Only now does the guide start, resume and become visible.
        Activity guide = controller.start().resume().visible().get();
        ViewPager pager = guide.findViewById(R.id.mViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the third and last page without animation; the idle lets that page's views be
        // built.
        pager.setCurrentItem(2, false);
        TestSupport.idleFor(300);
        // the first device the server sees is number 1 of 1: the new-player page with its number
        assertEquals(View.VISIBLE, guide.findViewById(R.id.newUser).getVisibility());
        assertNotNull(((ImageView) guide.findViewById(R.id.img5H)).getDrawable());

        // toHome opens the main screen and finishes the guide.
        guide.findViewById(R.id.toHome).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartGoesToTheMainScreenWithTheServersOrTheSavedCircles() {
        // Marks the guide as already seen, so launches go straight to the main screen.
        SPUtils.put(RuntimeEnvironment.getApplication(), "if_show_newuser_guide", false);
        assertEquals(MainActivity_.class.getName(), launch(new Intent()).getComponent().getClassName());
        assertEquals(Arrays.asList("英雄联盟", "女神", "大家来投票"), titles());

        // the server no longer answers: the circles saved by the first start are shown
        server.stop();
        // Cleared so that data present after this launch can only come from the second launch.
        HomeDataHolder.data = null;
        assertEquals(MainActivity_.class.getName(), launch(new Intent()).getComponent().getClassName());
        assertNotNull(HomeDataHolder.data);
        assertTrue(titles().contains("大家来投票"));
    }

    @Test
    public void viewLinkReachesTheMainScreenInItsExtras() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "if_show_newuser_guide", false);
        // Host 8 becomes entityType 8, entityId 12 comes from the query, wapUrl is percent-decoded
        // into url, and wapTitle becomes title; messageType 60 is also set.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gj-yxq://8?entityId=12&wapUrl=http%3A%2F%2Fapp.example%2Fa.html&wapTitle=T"));
        Intent next = launch(link);
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(60, next.getIntExtra("messageType", 0));
        assertEquals(8, next.getIntExtra("entityType", 0));
        assertEquals(12, next.getIntExtra("entityId", 0));
        assertEquals("http://app.example/a.html", next.getStringExtra("url"));
        assertEquals("T", next.getStringExtra("title"));
        assertFalse(next.hasExtra("nothing"));

        // a link without a number still starts the app, with entity 0
        next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("gj-yxq://home")));
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        // The default given here is -1, so reading 0 shows the extra was actually written rather
        // than missing.
        assertEquals(0, next.getIntExtra("entityType", -1));
    }
}
