/*
 * Checks actions on lists under the Home tab with member 1 logged in: liking and unliking a post,
 * voting in a vote circle, and reordering and picking circles in the change-circle popup. Each
 * test checks what the screen shows at once and then what reaches the server's tables or local
 * storage, waiting for the latter. Gestures are built from MotionEvents, and Home.clock moves the
 * app's clock so long-press and animation delays pass.
 */
package com.lordenix.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.widgets.dynamicgrid.DynamicGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeListActionsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A tap on the heart likes the post (count and server row), a second tap takes the like back. */
    @Test
    public void likeAndUnlikeFromTheList() throws Exception {
        Activity a = Home.start(server);
        View page = Home.open(a, 2, "今晚五排，有人一起吗？");
        TextView praise = page.findViewById(R.id.praise);
        // With no likes the heart shows 赞 instead of a count.
        assertEquals("赞", praise.getText().toString());

        praise.performClick();
        // Checked at once: the count changes on screen before the server has answered.
        assertEquals("1", praise.getText().toString());
        // The server row follows later: member 1 liking post 1, the 今晚五排… post.
        Home.until(() -> server.store.table("likes").size() == 1);
        assertEquals(1, server.store.table("likes").all().get(0).get("memberId").getAsInt());
        assertEquals(1, server.store.table("likes").all().get(0).get("targetId").getAsInt());

        // A second tap takes the like back on screen first, then the row goes.
        praise.performClick();
        assertEquals("赞", praise.getText().toString());
        Home.until(() -> server.store.table("likes").size() == 0);
    }

    /** A vote counts at once on screen and in the server; the other options take no second vote; a reload shows the server's counts. */
    @Test
    public void voteInAVoteCircle() throws Exception {
        com.google.gson.JsonObject theme = Home.theme(server, 3, "你喜欢哪个英雄", "亚索", "盖伦");
        // Members 2 and 6 voted for option 2 (盖伦), so the theme starts at 2 voters.
        for (long member : new long[]{2, 6}) {
            com.google.gson.JsonObject vote = new com.google.gson.JsonObject();
            vote.addProperty("memberId", member);
            vote.addProperty("themeId", theme.get("ID").getAsLong());
            vote.addProperty("optionId", 2);
            server.store.table("votes").insert(vote);
        }
        Activity a = Home.start(server);
        View page = Home.open(a, 3, "2人参与投票");

        option(page, "亚索").performClick();
        // Voting for 亚索 gives 1 of 3 and 2 of 3; 2/3 shows as 66%, not 67%, so the shares are cut,
        // not rounded.
        assertTrue(TestSupport.visibleTexts(page).containsAll(Arrays.asList("3人参与投票", "33%", "66%")));
        Home.until(() -> server.store.table("votes").size() == 3);
        // The third row is member 1's vote for option 1.
        com.google.gson.JsonObject mine = server.store.table("votes").all().get(2);
        assertEquals(1, mine.get("memberId").getAsInt());
        assertEquals(1, mine.get("optionId").getAsInt());

        option(page, "盖伦").performClick();
        // A second full second on the clock gives any second vote time to reach the server; the
        // count stays at 3.
        Home.clock(1000);
        assertEquals(3, server.store.table("votes").size());
        assertTrue(TestSupport.visibleTexts(page).contains("3人参与投票"));

        // After a reload the list binds new views, so a changed option view shows the server's
        // answer has come.
        View voted = option(page, "亚索");
        Home.pull(page.findViewById(R.id.swipe_refresh_layout));
        Home.until(() -> option(page, "亚索") != voted);
        // The server's counts match those shown before the reload.
        assertTrue(TestSupport.visibleTexts(page).containsAll(Arrays.asList("3人参与投票", "33%", "66%")));
    }

    private static View option(View page, String summary) {
        // The option's parent takes the vote click.
        return (View) Home.find(page, summary).getParent();
    }

    /** The popup lists my circles; dragging one before another saves the order and the tabs follow; a tap picks a tab. */
    @Test
    public void reorderAndPickCircles() throws Exception {
        Activity a = Home.start(server);
        DynamicGridView grid = openPicker(a);
        // The popup lists the same four, in tab order.
        assertEquals(Arrays.asList("关注", "精选", "英雄联盟", "大家来投票"), TestSupport.visibleTexts(grid));

        // long press on 大家来投票, drag it onto 英雄联盟, let go
        View from = grid.getChildAt(3);
        // The centre of 英雄联盟, where 大家来投票 is dropped.
        View to = grid.getChildAt(2);
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 800 ms on the clock is longer than the long-press timeout, which starts the drag.
        Home.clock(800);
        float toX = to.getLeft() + to.getWidth() / 2f;
        float toY = to.getTop() + to.getHeight() / 2f;
        // Ten moves in equal steps 20 ms apart; at i = 5 the finger is halfway.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 20, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, toY, 0));
        // The tabs follow the new order.
        Home.until(() -> Home.tabs(a).equals(Arrays.asList("关注", "精选", "大家来投票", "英雄联盟")));

        // The saved order for member 1, sorted by orderId: topic 3 (大家来投票) now comes before topic
        // 1 (英雄联盟).
        List<ChannelItem> saved = ChannelItem.find(ChannelItem.class, "loginMemberId = ?", new String[]{"1"}, null, "orderId asc", null);
        assertEquals(3, saved.get(0).getTopicId());
        assertEquals(1, saved.get(1).getTopicId());

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Dragging leaves the popup open.
        assertTrue(popup.isShowing());
        // Position 3 now holds 英雄联盟: tapping it selects tab 3 and closes the popup.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Home.until(() -> Home.pager(a).getCurrentItem() == 3);
        Home.clock(300);
        assertFalse(popup.isShowing());
        // Tab 3 now shows 英雄联盟's post.
        Home.open(a, 3, "今晚五排，有人一起吗？");
    }

    private static DynamicGridView openPicker(Activity a) {
        a.findViewById(R.id.changeCircle).performClick();
        // Lets the popup show before Robolectric's latest popup window is read.
        Home.clock(500);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.dynamicGridView);
    }
}
