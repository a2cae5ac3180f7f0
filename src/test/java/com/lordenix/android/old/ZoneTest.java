/*
 * Robolectric tests of the member pages and the message screens. Each test starts a new stub
 * server and calls the login helper for member 1, and every screen is closed and the server
 * stopped afterwards. zone opens a member's page and waits for a known post text; touchUp and
 * pullUp send raw touch events to views instead of clicks. Several tests remove a member row from
 * the server's members table, check how the screen responds, then insert the row again before
 * going on, so later steps see the seeded data.
 */
package com.lordenix.android.old;

import static com.lordenix.android.old.OldTests.await;
import static com.lordenix.android.old.OldTests.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordenix.activity.ShowUserInfoActivity;
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.activity.funs.FunsOtherActivity;
import com.lordenix.activity.index.MineActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.activity.message.ChatActivity;
import com.lordenix.activity.message.CommentActivity;
import com.lordenix.activity.message.MyMessageActivity;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older version's member pages (user zone, profile, my posts and collection) and messages (chats, comments). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZoneTest {
    /**
     * Passed to every zone page as its fetchDateUrl extra, the address the page fetches its list
     * from.
     */
    static final String ZONE = "http://api.example:8075/gateway-web/queryMemberDynamicInfo.htm";
    /**
     * A new server for each test, started in up() and stopped in down(); tests read and change its
     * store tables directly.
     */
    StubServer server;

    @Before
    public void up() throws Exception {
        // Started before the login helper runs, because that helper is given the server.
        server = StubServer.start();
        OldTests.login(server, 1);
    }

    @After
    public void down() {
        // Closes the screens before stopping the server, the reverse of the order used in up().
        OldTests.closeAll();
        server.stop();
    }

    /**
     * Starts the zone page for a member and returns only after the given text is among its visible
     * texts, so callers can check the loaded page at once. The memberId extra is narrowed to int;
     * the ids used here (1 and 2) fit unchanged.
     */
    static UserZoneActivity zone(long memberId, String shown) {
        Intent intent = new Intent(OldTests.app(), UserZoneActivity.class).putExtra("memberId", (int) memberId)
                .putExtra("fetchDateUrl", ZONE);
        UserZoneActivity z = OldTests.start(UserZoneActivity.class, intent);
        await(() -> TestSupport.visibleTexts(z).contains(shown));
        return z;
    }

    static void touchUp(View v) {
        // A lone ACTION_UP at (1,1) with no down event before it; the tests use it on the follow
        // and chat buttons instead of performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A finger pulls the list up from its end and lets go. */
    static void pullUp(PullToRefreshScrollView v) {
        // Scrolls the inner view to its end first (100000 is past any content height here), so the
        // drag that follows starts at the bottom of the list.
        v.getRefreshableView().scrollTo(0, 100000);
        // Down at y=600, moves to 300 and then 0, up at 0: a 600 pixel upward drag at x=10, with
        // every event time set to 0.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
    }

    @Test
    public void userZoneFollowsChatsAndShowsTheProfile() {
        // Member 2's page, waited on by one of that member's posts; the name checked next is the
        // one later passed as the chat target.
        UserZoneActivity z = zone(2, "新皮肤好看吗");
        assertTrue(TestSupport.visibleTexts(z).contains("小鹿"));
        // The first touch follows, and the fans count on the page then reads 1.
        touchUp(z.findViewById(R.id.bt_attention));
        OldTests.awaitToast("关注成功");
        assertEquals("1", ((TextView) z.findViewById(R.id.tv_funs_number)).getText().toString());
        // The second touch unfollows behind a confirm dialog; afterwards the server's follows
        // table is empty again.
        touchUp(z.findViewById(R.id.bt_attention));
        OldTests.clickButton(OldTests.awaitDialog("确定不再关注此人？"), "确定");
        OldTests.awaitToast("取消关注成功");
        assertEquals(0, server.store.table("follows").size());

        // The chat button starts ChatActivity with the page's member id (2) and name as extras.
        touchUp(z.findViewById(R.id.bt_chat));
        Intent chat = OldTests.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("targetMemberId", 0));
        assertEquals("小鹿", chat.getStringExtra("targetMemberName"));

        click(z, R.id.tv_funs_number);
        assertEquals(FunsOtherActivity.class.getName(), OldTests.nextStarted().getComponent().getClassName());
        click(z, R.id.rl_img_me_logo);
        // The profile screen is started from the intent the avatar tap produced, then waited on
        // until the member's region text shows.
        ShowUserInfoActivity info = OldTests.start(ShowUserInfoActivity.class, OldTests.nextStarted());
        await(() -> TestSupport.visibleTexts(info).contains("上海 上海"));
        assertTrue(TestSupport.visibleTexts(info).contains("女"));

        // one's own page offers neither
        UserZoneActivity own = zone(1, "今晚五排，有人一起吗？");
        // ll_jiaohu is GONE on member 1's own page.
        assertEquals(View.GONE, own.findViewById(R.id.ll_jiaohu).getVisibility());
    }

    @Test
    public void myPostsAndMyCollection() {
        // Started without extras; the wait text is member 1's post, the same one seen on member
        // 1's zone page.
        MineActivity mine = OldTests.start(MineActivity.class);
        await(() -> TestSupport.visibleTexts(mine).contains("今晚五排，有人一起吗？"));
        assertTrue(TestSupport.visibleTexts(mine).contains("阿木"));

        // The same screen pointed at the collection list; with an empty collects table the first
        // start shows the empty text.
        Intent collection = new Intent(OldTests.app(), MineActivity.class).putExtra("memberId", 1)
                .putExtra("fetchDateUrl", "http://api.example:8075/gateway-web/dynamic_collect_list.htm");
        MineActivity empty = OldTests.start(MineActivity.class, collection);
        await(() -> TestSupport.visibleTexts(empty).contains("暂无收藏"));
        // A collect row for post 2 is inserted, and a new screen is started so the list is loaded
        // again.
        server.store.table("collects").insert(OldTests.row("{\"memberId\":1,\"dynamicId\":2,\"createDate\":1}"));
        MineActivity kept = OldTests.start(MineActivity.class, collection);
        await(() -> TestSupport.visibleTexts(kept).contains("新皮肤好看吗"));
        // Tapping the caption opens the post with dynamicId 2.
        kept.findViewById(R.id.text_caption).performClick();
        assertEquals(2, OldTests.nextStarted().getIntExtra("dynamicId", 0));
    }

    /**
     * Inserts a text chat row directly into the server's chats table. message is joined into the
     * JSON without escaping, so it must not contain quotes or backslashes.
     */
    void chat(long from, long to, String message, long time) {
        server.store.table("chats").insert(OldTests.row("{\"messageType\":31,\"width\":0,\"height\":0,\"read\":0,"
                + "\"memberId\":" + from + ",\"targetMemberId\":" + to + ",\"message\":\"" + message + "\",\"createTime\":" + time + "}"));
    }

    @Test
    public void conversationsAndAChatWithItsLimitsAndResend() {
        // my account is gone from the server for a moment: its answer shows
        com.google.gson.JsonObject me = server.store.table("members").remove(1);
        // With member 1 missing from the server, opening the message list shows the toast; the row
        // is inserted again before the real run.
        OldTests.start(MyMessageActivity.class);
        OldTests.awaitToast("请先登录");
        server.store.table("members").insert(me);

        // One chat from member 2 to member 1, so the conversation list has a row showing that
        // message.
        chat(2, 1, "在吗", 1480000300000L);
        MyMessageActivity talks = OldTests.start(MyMessageActivity.class);
        await(() -> TestSupport.visibleTexts(talks).contains("在吗"));
        talks.findViewById(R.id.rl_chat_detail).performClick();
        Intent open = OldTests.nextStarted();
        assertEquals("小鹿", open.getStringExtra("targetMemberName"));

        ChatActivity c = OldTests.start(ChatActivity.class, open);
        await(() -> TestSupport.visibleTexts(c).contains("在吗"));
        // Pairs of input and expected toast: empty text, and 141 copies of one character, one past
        // the 140 limit. new char[141] holds 141 '\0' characters, which replace turns into that
        // character.
        String[][] refused = {{"", "内容不能为空"}, {new String(new char[141]).replace('\0', '啊'), "内容字数限制140字"}};
        for (String[] input : refused) {
            OldTests.type(c, R.id.et_message, input[0]);
            click(c, R.id.tv_send);
            assertEquals(input[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither refused send reached the server: the table still holds only the seeded chat.
        assertEquals(1, server.store.table("chats").size());

        // the other member is gone for a moment: the message fails and is sent again by hand
        com.google.gson.JsonObject other = server.store.table("members").remove(2);
        OldTests.type(c, R.id.et_message, "你好");
        click(c, R.id.tv_send);
        View resend = c.findViewById(R.id.iv_message_resend);
        // The resend icon appears once the send fails.
        await(() -> resend.getVisibility() == View.VISIBLE);
        server.store.table("members").insert(other);
        resend.performClick();
        // It hides again after the resend succeeds; get(2) then reads the chat that was sent.
        await(() -> resend.getVisibility() == View.GONE);
        com.google.gson.JsonObject sent = server.store.table("chats").get(2);
        assertEquals("你好", sent.get("message").getAsString());
        assertEquals(2, sent.get("targetMemberId").getAsLong());
    }

    @Test
    public void receivedCommentsAndLikes() {
        // Seeds a comment through PostsTest.review and a like row from member 6 on dynamic 1, so
        // the received list holds both kinds of entry.
        PostsTest.review(server, 1, 2, "算我一个");
        server.store.table("likes").insert(OldTests.row("{\"memberId\":6,\"kind\":\"dynamic\",\"targetId\":1,\"createDate\":1}"));
        com.google.gson.JsonObject me = server.store.table("members").remove(1);
        // The same missing-member check as in the chat test, here for the comments screen.
        OldTests.start(CommentActivity.class);
        OldTests.awaitToast("请先登录");
        server.store.table("members").insert(me);

        CommentActivity comments = OldTests.start(CommentActivity.class);
        await(() -> TestSupport.visibleTexts(comments).contains("算我一个"));
        assertTrue(TestSupport.visibleTexts(comments).contains("小6给了你一个6"));
        // Tapping the entry opens the post's detail, with post 1 and the commenter's name as the
        // reply target.
        comments.findViewById(R.id.rl_chat_detail).performClick();
        Intent reply = OldTests.nextStarted();
        assertEquals(DynamicDetailActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(1, reply.getIntExtra("dynamicId", 0));
        assertEquals("小鹿", reply.getStringExtra("targetMemberName"));

        // a second page that is refused leaves the first one shown
        for (int i = 0; i < 9; i++) PostsTest.review(server, 1, 2, "第" + i + "楼");
        CommentActivity more = OldTests.start(CommentActivity.class);
        await(() -> TestSupport.visibleTexts(more).contains("第8楼"));
        // Member 1 is not inserted again this time, so the request made by the pull is refused.
        server.store.table("members").remove(1);
        PullToRefreshScrollView list = more.findViewById(R.id.pull_refresh_scrollview);
        // Clears earlier toasts, so the toast awaited next can only come from the pull.
        ShadowToast.reset();
        pullUp(list);
        OldTests.awaitToast("请先登录");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(TestSupport.visibleTexts(more).contains("第8楼"));
    }
}
