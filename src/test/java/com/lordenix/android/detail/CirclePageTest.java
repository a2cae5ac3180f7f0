/*
 * Checks the circle pages reached from posts: CircleDetailActivity_ with its head and posts,
 * CircleVoteDetailActivity_ with its votes, and joining and leaving each as member 2. Screens come
 * from PostDetailTest's helpers and are ended by its closeAll. A join is checked on two sides: a
 * row in the server's joins table and a local ChannelItem row with the circle's topicId. Joins and
 * leaves finish on background threads that post back to the main looper, so the tests wait with
 * TestSupport.idleUntil rather than idling once.
 */
package com.lordenix.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleVoteDetailActivity_;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.models.ChannelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The circle pages: a circle's head and posts, a vote circle's votes; joining and leaving them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CirclePageTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // No logout reset here; each test logs member 2 in itself.
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // Ends the screens started through PostDetailTest's helpers before the server stops.
        PostDetailTest.closeAll();
        server.stop();
    }

    @Test
    public void showsCircleFromAPostAndJoinsAndLeaves() {
        // Member 2 logs in so the join below is recorded under member 2.
        TestSupport.login(server, 2);
        // The post detail is opened through PostDetailTest.open; its circle name is awaited and
        // then clicked.
        DetailHtmlContentActivity detail = PostDetailTest.open(1, 1);
        PostDetailTest.waitForText(detail, "英雄联盟");
        detail.findViewById(R.id.detail_main_circleNameTv).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CircleDetailActivity_.class.getName(), intent.getComponent().getClassName());

        // The circle page is started with the Intent the post detail sent.
        CircleDetailActivity_ a = PostDetailTest.start(CircleDetailActivity_.class, intent);
        PostDetailTest.waitForText(a, "今晚五排，有人一起吗？");
        assertEquals("英雄联盟", PostDetailTest.text(a, R.id.circle_detail_toolbarTitle));
        assertEquals("召唤师们的聚集地", PostDetailTest.text(a, R.id.circle_desc));
        // A post text that must not appear on this circle's page.
        assertFalse(PostDetailTest.allText(a).contains("新皮肤好看吗"));

        // a post of the list opens its detail
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.description).performClick();
        // The first row's description opens the detail of post 1, passed as the dynamic_id extra.
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailHtmlContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1, post.getIntExtra("dynamic_id", 0));

        View join = a.findViewById(R.id.circle_jion_tv);
        join.performClick();
        // The join row is checked first and the toast second, each with up to 10 s.
        TestSupport.idleUntil(() -> joined(2, 1), 10000);
        TestSupport.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The local ChannelItem row for topic 1 is saved once the join succeeds.
        assertEquals(1, ChannelItem.find(ChannelItem.class, "topicId = ?", "1").size());

        // leaving asks first
        join.performClick();
        // Leaving goes through a confirm dialog; its positive button does the leave.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestSupport.idleUntil(() -> !joined(2, 1), 10000);
        // Leaving removes both the server row and the local ChannelItem row.
        TestSupport.idleUntil(() -> ChannelItem.find(ChannelItem.class, "topicId = ?", "1").isEmpty(), 10000);

        // an Intent without the circle's id: the toast, and leaving the empty page
        Robolectric.buildActivity(CircleDetailActivity_.class, new Intent()).setup().pause().stop().destroy();
        // The toast is the only trace left by the screen that was set up and destroyed just above
        // with an id-less Intent.
        assertEquals("内容获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsVoteCircleWithItsVotesAndJoinsAndLeaves() {
        // A vote theme in topic 3 by member 1 with two options; the store assigns its ID on
        // insert.
        JsonObject vote = new JsonObject();
        vote.addProperty("topicId", 3);
        vote.addProperty("memberId", 1);
        vote.addProperty("content", "周末去哪");
        vote.addProperty("createTime", 1500000000000L);
        vote.add("option", JsonParser.parseString("[{\"ID\":1,\"summary\":\"网吧\"},{\"ID\":2,\"summary\":\"在家\"}]"));
        long themeId = server.store.table("themes").insert(vote).get("ID").getAsLong();
        // One ballot by member 6 for option 1, which the page reports as 1人参与投票.
        JsonObject ballot = new JsonObject();
        ballot.addProperty("memberId", 6);
        ballot.addProperty("themeId", themeId);
        ballot.addProperty("optionId", 1);
        server.store.table("votes").insert(ballot);
        // The login comes after seeding, so the page opens for member 2.
        TestSupport.login(server, 2);

        // Started with an Intent built by PostDetailTest.fromList.
        CircleVoteDetailActivity_ a = PostDetailTest.start(CircleVoteDetailActivity_.class, PostDetailTest.fromList(4, 3, 3));
        PostDetailTest.waitForText(a, "周末去哪");
        String texts = PostDetailTest.allText(a);
        // The page's whole text is the assertion message, so a failure shows what was on screen.
        assertTrue(texts, texts.contains("大家来投票") && texts.contains("你选哪个"));
        assertTrue(texts, texts.contains("网吧") && texts.contains("在家") && texts.contains("1人参与投票"));

        View join = a.findViewById(R.id.circle_jion_tv);
        join.performClick();
        // Both the server join and the local row must exist before the row's type is read.
        TestSupport.idleUntil(() -> joined(2, 3) && !ChannelItem.find(ChannelItem.class, "topicId = ?", "3").isEmpty(), 10000);
        // The local row saved for this vote circle has type 2.
        assertEquals(2, ChannelItem.find(ChannelItem.class, "topicId = ?", "3").get(0).getType());
        join.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestSupport.idleUntil(() -> !joined(2, 3), 10000);

        // an Intent without the circle's id
        PostDetailTest.start(CircleVoteDetailActivity_.class, new Intent());
        // This screen is started through PostDetailTest.start, so closeAll ends it.
        assertEquals("内容获取失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * True when the joins table has a row with both this memberId and this topicId.
     */
    private boolean joined(long member, long topic) {
        return server.store.table("joins").first(r -> r.get("memberId").getAsLong() == member
                && r.get("topicId").getAsLong() == topic) != null;
    }
}
