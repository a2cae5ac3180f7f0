/*
 * Checks the main screen's Home tab with member 1 logged in: what each circle tab lists, how a
 * circle feed pages and refreshes, which screen a tapped post opens, and what the hot posts screen
 * lists. Rows go into the server's tables before the screen starts, because the tabs load when
 * Home is tapped in Home.start, which also clears the app's static caches. Tabs are found by index
 * and waited on by a text they must show; posts are counted on the list's inner adapter, without
 * header and footer rows.
 */
package com.lordenix.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleVoteDetailActivity_;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.HotChosenActivity_;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.tool.recorder.RecordActivity;
import android.support.v7.widget.RecyclerView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFeedTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so rows added here stay in this test.
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // Screens are left alive; Home.resetProcess, run at the next start, gives the next test a
        // new event bus so that they get no more events.
        server.stop();
    }

    /** Each tab shows its own list: followed members' posts, the chosen posts, a circle's posts, a vote circle's votes. */
    @Test
    public void circleTabsShowTheirFeeds() throws Exception {
        // Member 1 follows member 2, which decides what the 关注 tab lists.
        JsonObject follow = new JsonObject();
        follow.addProperty("memberId", 1);
        follow.addProperty("attentionMemberId", 2);
        server.store.table("follows").insert(follow);
        // fine = 1 marks the post as chosen, so it shows under 精选 as well as in its circle.
        Home.post(server, 1, 1, "精选的帖子", 1480000300000L).addProperty("fine", 1);
        // A vote theme with two options in topic 3, for the 大家来投票 tab.
        Home.theme(server, 3, "你喜欢哪个英雄", "亚索", "盖伦");

        Activity a = Home.start(server);

        // The two fixed tabs come first, then member 1's circles.
        assertEquals(Arrays.asList("关注", "精选", "英雄联盟", "大家来投票"), Home.tabs(a));
        View focus = Home.open(a, 0, "新皮肤好看吗");
        // The followed feed lacks the circle post 今晚五排…, so it is not just every post.
        assertFalse(TestSupport.visibleTexts(focus).contains("今晚五排，有人一起吗？"));
        Home.open(a, 1, "精选的帖子");
        View circle = Home.open(a, 2, "今晚五排，有人一起吗？");
        // A chosen post still shows in its own circle's feed.
        assertTrue(TestSupport.visibleTexts(circle).contains("精选的帖子"));
        Home.open(a, 3, "你喜欢哪个英雄");
    }

    /** A circle's feed comes in pages of 10: the end of the list loads the next, a pull reloads the first. */
    @Test
    public void circleFeedPagesRefreshesAndShowsEmptyState() throws Exception {
        // 12 posts in circle 1, one second apart, so 帖子12 is the newest and heads the first page.
        for (int i = 1; i <= 12; i++) Home.post(server, 2, 1, "帖子" + i, 1480000100000L + i * 1000);
        // Joining topic 4 with orderId 3 adds a fifth tab, index 4, used at the end.
        JsonObject join = new JsonObject();
        join.addProperty("memberId", 1);
        join.addProperty("topicId", 4);
        join.addProperty("orderId", 3);
        server.store.table("joins").insert(join);

        Activity a = Home.start(server);
        View page = Home.open(a, 2, "帖子12");
        RecyclerView list = page.findViewById(R.id.scroll);
        // One page is 10 rows.
        assertEquals(10, Home.items(list));

        list.scrollBy(0, 20000);
        // 13 = 10 + 3: the second page brings 帖子2, 帖子1 and the circle's older post 今晚五排….
        Home.until(() -> Home.items(list) == 13);
        list.scrollBy(0, 20000);
        assertTrue(TestSupport.visibleTexts(page).contains("今晚五排，有人一起吗？"));

        // Added after loading, so only a refresh can show it.
        Home.post(server, 2, 1, "新帖子", 1480000900000L);
        list.scrollToPosition(0);
        // The pull starts a refresh only with the list at its top, so the scroll is given time to
        // settle first.
        Home.clock(300);
        Home.pull(page.findViewById(R.id.swipe_refresh_layout));
        Home.until(() -> TestSupport.visibleTexts(page).contains("新帖子"));
        // A refresh replaces the list with the first page of 10 instead of adding to it.
        assertEquals(10, Home.items(list));

        // I follow nobody: the first tab recommends everybody's posts
        Home.open(a, 0, "你关注的人还没有新动态，先看看推荐的吧");
        // Circle 4 has no posts: the empty note shows and no rows are listed.
        View empty = Home.open(a, 4, "这里还没有内容，下拉刷新试试");
        assertEquals(0, Home.items(empty.findViewById(R.id.scroll)));
    }

    /** A tap on a post opens the screen its kind names: post detail, circle, user, vote circle, web page, tool. */
    @Test
    public void tappingAPostOpensTheScreenOfItsKind() throws Exception {
        // Each kind: entityType, caption, the screen expected, and an extra its Intent must carry
        // (null skips that check).
        Object[][] kinds = {
                {1, "帖子", DetailHtmlContentActivity.class, "dynamic_id"},
                {2, "圈子", CircleDetailActivity_.class, "key_topic_id"},
                {3, "用户", UserHomeActivity_.class, "queryMemberId"},
                {4, "投票圈", CircleVoteDetailActivity_.class, "key_topic_id"},
                {100, "网页", HtmlActivity.class, "hybrid_url"},
                {5, "录屏", RecordActivity.class, null},
        };
        for (Object[] k : kinds) {
            JsonObject p = Home.post(server, 2, 1, (String) k[1], 1480000300000L);
            // The kind and url are set on the row object after insert, as the feed is read only
            // when the screen starts.
            p.addProperty("entityType", (int) k[0]);
            p.addProperty("url", "http://app.example/page.html");
            // The 录屏 row is stored again under ID 103.
            if ((int) k[0] == 5) {
                server.store.table("posts").remove(p.get("ID").getAsLong());
                p.addProperty("ID", 103);
                server.store.table("posts").insert(p);
            }
        }
        Activity a = Home.start(server);
        // All six posts share one date, so the wait is only for the feed to show.
        View page = Home.open(a, 2, "帖子");
        RecyclerView list = page.findViewById(R.id.scroll);
        for (int i = 0; i < kinds.length; i++) {
            Object[] k = kinds[i];
            // Scrolls so the i-th row is bound and lets layout run before tapping the caption's
            // nearest clickable parent.
            list.scrollToPosition(i);
            Home.clock(100);
            Home.tap(page, (String) k[1]);
            // getNextStartedActivity takes the Intent off the queue, so each turn sees only its
            // own tap.
            Intent next = shadowOf(a).getNextStartedActivity();
            // The caption as the message names the kind that failed.
            assertEquals(k[1].toString(), ((Class<?>) k[2]).getName(), next.getComponent().getClassName());
            if (k[3] != null) assertTrue(k[1].toString(), next.hasExtra((String) k[3]));
        }
    }

    /** The hot posts screen, opened with the Intent the Find tab builds, lists the posts that got likes. */
    @Test
    public void hotPostsListsLikedPosts() throws Exception {
        JsonObject like = new JsonObject();
        like.addProperty("memberId", 1);
        like.addProperty("kind", "dynamic");
        like.addProperty("targetId", 2);
        // Member 1 liked post 2, the one the hot screen should list.
        server.store.table("likes").insert(like);
        // The screen is built here without Home.start, so the static caches are cleared by hand.
        Home.resetProcess();

        Intent hot = new Intent(RuntimeEnvironment.getApplication(), HotChosenActivity_.class).setAction("action_mode_hot");
        Activity a = Robolectric.buildActivity(HotChosenActivity_.class, hot).setup().get();
        // The liked post shows, and the post without likes does not.
        Home.until(() -> TestSupport.visibleTexts(a).contains("新皮肤好看吗"));
        assertFalse(TestSupport.visibleTexts(a).contains("今晚五排，有人一起吗？"));
    }
}
