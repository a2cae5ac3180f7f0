/*
 * Robolectric tests that drive MainActivity_ against a StubServer that is started before each test
 * and stopped after it, so each test sees its own seeded store. Every test reaches the activity
 * through open(), which lets 500 ms of looper time pass so startup requests can get their replies
 * before any assertion. Logins go through TestSupport.login with the server and a member number.
 * The red-dot test seeds tables and logs in before opening, so the first replies already carry the
 * counts.
 */
package com.lordenix.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.application.Constants;
import com.lordenix.android.models.RefreshCircleModel;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The main screen: four tabs, the login gate of Messages and Me, Home's refresh, the red dots, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    private StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
    }

    @After
    public void down() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the 500 ms idle then
     * runs the work it posted to the looper.
     */
    private static MainActivity_ open() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestSupport.idleFor(500);
        return main;
    }

    /**
     * Finds the fragment added under the tag "login"; it is null when no login dialog has been
     * shown.
     */
    private static Fragment loginDialog(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentByTag("login");
    }

    @Test
    public void tabsSwitchAndMessagesAndMeAskForALoginFirst() {
        MainActivity_ main = open();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        // Find needs no login, so the pager moves to page 1 at once.
        main.findViewById(R.id.tab_find).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Without a login, Messages leaves the pager on page 1 and opens the login dialog instead;
        // the 200 ms idle lets the fragment transaction commit before the lookup.
        main.findViewById(R.id.tab_message).performClick();
        TestSupport.idleFor(200);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull("the login dialog opens", loginDialog(main));

        // Once member 1 is logged in, the same tab moves to page 2, and Me and Home switch
        // directly.
        TestSupport.login(server, 1);
        main.findViewById(R.id.tab_message).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.tab_me).performClick();
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.tab_home).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Subscriber that follows EventBus's onEvent naming and keeps the last RefreshCircleModel
     * posted; a null field means no refresh was posted.
     */
    public static class Refreshes {
        RefreshCircleModel got;

        public void onEvent(RefreshCircleModel m) {
            got = m;
        }
    }

    @Test
    public void tappingHomeOnHomeRefreshesTheCurrentCircle() {
        MainActivity_ main = open();
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        try {
            // The activity opens on Home, so this click is a second tap on the current tab; the
            // field is checked straight after the click, with no idling.
            main.findViewById(R.id.tab_home).performClick();
            assertNotNull(refreshes.got);
        } finally {
            // Unregistered in finally so a failed assertion does not leave this subscriber on the
            // shared default bus for later tests.
            EventBus.getDefault().unregister(refreshes);
        }
    }

    @Test
    public void redDotsFollowTheServersCounts() {
        // Seeds an unread chat from member 2 to member 1, an unread review by member 2 on member
        // 1's post, and a funnyNotification count of 5 in member 1's settings row; each should
        // light one dot.
        JsonObject chat = new JsonObject();
        chat.addProperty("memberId", 2);
        chat.addProperty("targetMemberId", 1);
        chat.addProperty("read", 0);
        server.store.table("chats").insert(chat);
        JsonObject review = new JsonObject();
        review.addProperty("dynamicId", 1); // member 1's seeded post
        review.addProperty("memberId", 2);
        review.addProperty("read", 0);
        server.store.table("reviews").insert(review);
        server.store.table("settings").get(1).addProperty("funnyNotification", 5);
        TestSupport.login(server, 1);

        MainActivity_ main = open();
        // each dot comes with its own reply
        TestSupport.idleUntil(() -> main.findViewById(R.id.newMsgFlag).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.newReviewFlag).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.newFindFlag).getVisibility() == View.VISIBLE, 10_000);

        // the find dot goes once the Find tab is seen, and stays gone on the next start
        main.findViewById(R.id.tab_find).performClick();
        // Checked right after the click, so the find dot is hidden without waiting on the looper.
        assertEquals(View.GONE, main.findViewById(R.id.newFindFlag).getVisibility());
        // A second activity in the same test; the 2500 ms idle gives its count requests time to
        // answer, so a dot still gone means the seen state outlasts the first activity.
        MainActivity_ again = open();
        TestSupport.idleFor(2500);
        assertEquals(View.GONE, again.findViewById(R.id.newFindFlag).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity_ main = open();
        // The first back press only shows the exit_info toast and keeps the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_info), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // No time passes between the presses, so the second falls inside the two-second window,
        // finishes the activity and sets the global Constants.isExit.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(Constants.isExit);
    }
}
