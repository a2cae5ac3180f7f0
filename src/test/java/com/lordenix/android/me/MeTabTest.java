/*
 * Walks the Me tab of member 1 against a stub server that each test seeds with Screens.row. The
 * tests cover the counts in the header, the screen and extras each row starts, a reply to a
 * received comment, and opening a post or picture from the member's own comment. The reply goes
 * through PublishService, which the test runs itself with Screens.runService before it checks the
 * reviews table.
 */
package com.lordenix.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.FansOrAttentionActivity_;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.SettingsActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.activities.me.MyCommentActivity_;
import com.lordenix.android.activities.me.MyLiuActivity_;
import com.lordenix.android.activities.me.ReceivedCommentDetailsActivity_;
import com.lordenix.android.activities.me.ReceivedCommentListActivity_;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.publish.PublishService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.StubServer;

/** The Me tab: the member's header and the screens its rows open (comments received, own comments, liked posts). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeTabTest {
    /**
     * Started, with member 1 logged in, before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.login(server, 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void headerShowsTheServersCountsAndRowsOpenTheirScreens() {
        // Members 2 and 6 follow member 1, and member 1 follows member 2, so the header must read
        // 粉丝 2 and 关注 1.
        Screens.row(server, "follows", "memberId", 2, "attentionMemberId", 1);
        Screens.row(server, "follows", "memberId", 6, "attentionMemberId", 1);
        Screens.row(server, "follows", "memberId", 1, "attentionMemberId", 2);
        // A single like row on dynamic 1, which the header's praise count shows as 1.
        Screens.row(server, "likes", "memberId", 2, "kind", "dynamic", "targetId", 1, "createDate", 1);
        MainActivity_ main = Screens.main(R.id.tab_me);
        Screens.waitFor(main, "粉丝 2");
        assertNotNull(Screens.text(main.getWindow().getDecorView(), "关注 1"));
        assertEquals("1", ((TextView) main.findViewById(R.id.myself_praise)).getText().toString());

        // Each pair is a view id on the Me tab and the activity class that its click must start.
        Object[][] rows = {{R.id.received_comment_layout, ReceivedCommentListActivity_.class},
                {R.id.my_liu_layout, MyLiuActivity_.class}, {R.id.my_comment_layout, MyCommentActivity_.class},
                {R.id.settings_layout, SettingsActivity.class}, {R.id.my_info_layout, UserHomeActivity_.class},
                {R.id.myself_fans, FansOrAttentionActivity_.class}};
        for (Object[] r : rows) {
            main.findViewById((Integer) r[0]).performClick();
            // getNextStartedActivity takes the Intent off the queue, so each click is checked
            // against the Intent it started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            // The fans row must pass funsOrAttention 0, and the info row must open member 1's own
            // page through queryMemberId.
            if (r[1] == FansOrAttentionActivity_.class) assertEquals(0, next.getIntExtra("funsOrAttention", -1));
            if (r[1] == UserHomeActivity_.class) assertEquals(1, next.getIntExtra("queryMemberId", -1));
        }
    }

    @Test
    public void commentsOnMyPostsListPerPostThenAReplyIsStored() {
        // A top-level comment (parentReviewId 0) by member 2 on dynamic 1, unread; it becomes
        // review 1.
        Screens.row(server, "reviews", "dynamicId", 1, "memberId", 2, "content", "我来！", "parentReviewId", 0,
                "targetMemberId", 0, "floor", 1, "createDate", 1480000300000L, "read", 0);
        MainActivity_ main = Screens.main(R.id.tab_me);
        main.findViewById(R.id.received_comment_layout).performClick();
        ReceivedCommentListActivity_ list = Screens.open(main, ReceivedCommentListActivity_.class);
        // The received comments are listed per post, so the test waits for the post's row and then
        // taps it to open the details.
        Screens.waitFor(list, "今晚五排");
        Screens.row(list, "今晚五排").performClick();
        ReceivedCommentDetailsActivity_ details = Screens.open(list, ReceivedCommentDetailsActivity_.class);
        Screens.waitFor(details, "我来！");

        // reply_comment makes the input box reply to the comment shown.
        details.findViewById(R.id.reply_comment).performClick();
        ((EditText) details.findViewById(R.id.soft_edit_text)).setText("好，八点");
        details.findViewById(R.id.btnSend).performClick();
        // The reply is only stored once PublishService runs, so the test runs it from the last
        // Intent that started it.
        Screens.runService(PublishService.class);
        Screens.waitUntil(() -> server.store.table("reviews").size() == 2);
        JsonObject reply = server.store.table("reviews").get(2);
        assertEquals("好，八点", reply.get("content").getAsString());
        assertEquals(1, reply.get("memberId").getAsInt());
        // The reply hangs under review 1 and is addressed to that review's author, member 2.
        assertEquals(1, reply.get("parentReviewId").getAsInt());
        assertEquals(2, reply.get("targetMemberId").getAsInt());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myCommentsOpenTheirPostOrPicture() {
        // One media item of type 1 attached to the comment, which the comment row shows in
        // comment_icon_layout.
        JsonObject pic = new JsonObject();
        pic.addProperty("url", "review-pic.jpg");
        pic.addProperty("type", 1);
        JsonArray media = new JsonArray();
        media.add(pic);
        // A comment by member 1 on dynamic 2, whose post text 新皮肤好看吗 heads the row.
        Screens.row(server, "reviews", "dynamicId", 2, "memberId", 1, "content", "好看", "parentReviewId", 0,
                "targetMemberId", 0, "floor", 1, "createDate", 1480000300000L, "read", 0, "mediaList", media);
        MainActivity_ main = Screens.main(R.id.tab_me);
        main.findViewById(R.id.my_comment_layout).performClick();
        MyCommentActivity_ mine = Screens.open(main, MyCommentActivity_.class);
        Screens.waitFor(mine, "新皮肤好看吗");
        assertNotNull(Screens.text(mine.getWindow().getDecorView(), "好看"));

        Screens.row(mine, "新皮肤好看吗").performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(DetailHtmlContentActivity.class.getName(), detail.getComponent().getClassName());
        // The post row opens the post's detail with its id, 2.
        assertEquals(2, detail.getIntExtra("dynamic_id", 0));
        ((ViewGroup) mine.findViewById(R.id.comment_icon_layout)).getChildAt(0).performClick();
        Intent image = shadowOf(mine).getNextStartedActivity();
        assertEquals(DetailImageActivity.class.getName(), image.getComponent().getClassName());
        // The extra comes back as a Serializable, so the cast to List<MediaItem> is unchecked,
        // which the annotation on the method allows.
        assertEquals("review-pic.jpg", ((List<MediaItem>) image.getSerializableExtra("data")).get(0).getUrl());
    }

    @Test
    public void postsILikedAreListed() {
        // Member 1 likes only dynamic 2, so that post must be listed and the post 今晚五排 must not.
        Screens.row(server, "likes", "memberId", 1, "kind", "dynamic", "targetId", 2, "createDate", 1480000400000L);
        MainActivity_ main = Screens.main(R.id.tab_me);
        main.findViewById(R.id.my_liu_layout).performClick();
        MyLiuActivity_ liked = Screens.open(main, MyLiuActivity_.class);
        Screens.waitFor(liked, "新皮肤好看吗");
        assertNull(Screens.text(liked.getWindow().getDecorView(), "今晚五排"));
    }
}
