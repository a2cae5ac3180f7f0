/*
 * Covers the older post screens against a stub server whose own seeded posts are also expected
 * here, such as "新皮肤好看吗" and post 2. post() and review() write rows straight into the store;
 * detail() opens a post's detail by ID and waits for a text; menu() opens the share popup and
 * returns the newest window. The tests cover the feed's pages of twelve, the staggered feed,
 * comment rules and replies, likes, following, the picture viewer, share, collect and report
 * through the menu, a video's double tap, and the messages for a missing gif or a missing post.
 */
package com.lordenix.android.old;

import static com.lordenix.android.old.OldTests.await;
import static com.lordenix.android.old.OldTests.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.activity.dynamic.ShowPicActivity;
import com.lordenix.activity.index.NewIndexActivity;
import com.lordenix.activity.index.RecommendActivity;
import com.lordenix.activity.setting.DynamicReportActivity;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older version's posts: the recommended feed, a post's detail with comments, likes, share, collect, report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostsTest {
    /**
     * A new stub server per test; posts, reviews, likes, follows, collects and reports are read
     * back from its tables.
     */
    StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
    }

    @After
    public void down() {
        OldTests.closeAll();
        server.stop();
    }

    /** A post of the member: type 1 pictures, 2 video, 3 text, 4 gif, with its media keys. */
    static long post(StubServer server, long memberId, int type, String caption, String... media) {
        // Every post starts with entityType 1, topicId 1 and an empty mediaList, which the loop
        // below fills.
        JsonObject row = OldTests.row("{\"entityType\":1,\"topicId\":1,\"mediaList\":[]}");
        row.addProperty("memberId", memberId);
        row.addProperty("type", type);
        row.addProperty("caption", caption);
        // Adding the table's current size keeps dates distinct and rising when posts are made in
        // the same millisecond: with 2 rows the date is now + 2, and the next post made that
        // millisecond gets now + 3.
        row.addProperty("createDate", System.currentTimeMillis() + server.store.table("posts").size());
        for (String key : media) {
            // Each media entry's type is min(type, 2): pictures give 1, video 2, and text or gif
            // also 2.
            row.getAsJsonArray("mediaList").add(OldTests.row("{\"url\":\"" + key + "\",\"type\":" + Math.min(type, 2) + "}"));
        }
        // The ID is the one the store gives the inserted row.
        return server.store.table("posts").insert(row).get("ID").getAsLong();
    }

    @Test
    public void feedShowsOnlyFullPagesOfTwelve() {
        // Twelve posts, 帖子3 to 帖子14, all by member 2.
        for (int i = 3; i <= 14; i++) post(server, 2, 1, "帖子" + i);
        RecommendActivity feed = OldTests.start(RecommendActivity.class);
        await(() -> TestSupport.visibleTexts(feed).contains("帖子14"));
        List<String> texts = TestSupport.visibleTexts(feed);
        assertTrue(texts.contains("帖子3"));
        assertFalse(texts.contains("新皮肤好看吗")); // the 13th and 14th posts wait for a page of their own

        // a refresh finds only the two posts not shown yet: no page of 12, nothing new is shown (and the client
        // counts them as loaded)
        click(feed, R.id.btn_leftTop);
        // A non-event cannot be awaited, so the test idles a fixed 1500 ms before checking that
        // nothing new appeared.
        TestSupport.idleFor(1500);
        assertFalse(TestSupport.visibleTexts(feed).contains("新皮肤好看吗"));
        // Twelve more posts by member 1, 帖子15 to 帖子26, make one full page.
        for (int i = 15; i <= 26; i++) post(server, 1, 1, "帖子" + i);
        click(feed, R.id.btn_leftTop);
        // The refresh now shows the new page, from 帖子26 back to 帖子15.
        await(() -> TestSupport.visibleTexts(feed).contains("帖子26"));
        assertTrue(TestSupport.visibleTexts(feed).contains("帖子15"));

        // a cover opens the post
        feed.findViewById(R.id.custom_listview).findViewById(R.id.news_pic0).performClick();
        Intent detail = OldTests.nextStarted();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // That post's ID is 26, passed as the dynamicId extra.
        assertEquals(26, detail.getIntExtra("dynamicId", 0));
    }

    @Test
    public void staggeredFeedOpensItsPosts() {
        NewIndexActivity feed = OldTests.start(NewIndexActivity.class);
        // The feed's seeded post text shows once loading is done.
        await(() -> TestSupport.visibleTexts(feed).contains("新皮肤好看吗"));
        // each post once, in the server's order: the newest first
        ViewGroup grid = (ViewGroup) ((ViewGroup) feed.findViewById(R.id.grid)).getChildAt(0);
        // The grid's first child holds two post views.
        assertEquals(2, grid.getChildCount());
        grid.findViewById(R.id.news_pic3).performClick();
        // news_pic3 in that child opens post 2.
        assertEquals(2, OldTests.nextStarted().getIntExtra("dynamicId", 0));
    }

    static void review(StubServer server, long dynamicId, long memberId, String content) {
        // Reviews start as top-level comments: no parent, no target member, floor 1, unread.
        JsonObject r = OldTests.row("{\"parentReviewId\":0,\"targetMemberId\":0,\"floor\":1,\"read\":0}");
        r.addProperty("dynamicId", dynamicId);
        r.addProperty("memberId", memberId);
        r.addProperty("content", content);
        r.addProperty("createDate", System.currentTimeMillis());
        server.store.table("reviews").insert(r);
    }

    static DynamicDetailActivity detail(long dynamicId, String shown) {
        // The post ID is sent as an int extra, and the caller passes a text to wait for.
        Intent intent = new Intent(OldTests.app(), DynamicDetailActivity.class).putExtra("dynamicId", (int) dynamicId);
        DynamicDetailActivity d = OldTests.start(DynamicDetailActivity.class, intent);
        await(() -> TestSupport.visibleTexts(d).contains(shown));
        return d;
    }

    @Test
    public void commentsKeepTheirLengthAndReplyToTheirAuthor() {
        // A text post by member 2, with one comment by member 6, viewed by member 1.
        long id = post(server, 2, 3, "周末开黑");
        review(server, id, 6, "我来");
        OldTests.login(server, 1);
        DynamicDetailActivity d = detail(id, "我来");

        String[][] refused = {{"", "评论内容不能少于1个字"}, {"添加评论", "评论内容不能为空"},
                {new String(new char[141]).replace('\0', '好'), "评论字数限制140字"}};
        for (String[] input : refused) {
            OldTests.type(d, R.id.et_message, input[0]);
            click(d, R.id.tv_send);
            // The toast is read at once, with no wait, so each of these checks happens on the
            // client before any request.
            assertEquals(input[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs was stored; only the seeded comment remains.
        assertEquals(1, server.store.table("reviews").size());

        // the comment tapped is answered: the reply names its author
        click(d, R.id.rl_parent_review);
        OldTests.type(d, R.id.et_message, "同意");
        click(d, R.id.tv_send);
        await(() -> TestSupport.visibleTexts(d).contains("回复 小6 ：同意"));
        // The count shown goes from 1 to 2 after the reply.
        assertEquals("2", ((TextView) d.findViewById(R.id.text_review_count)).getText().toString());
        JsonObject reply = server.store.table("reviews").get(2);
        assertEquals(1, reply.get("memberId").getAsLong());
        assertEquals(6, reply.get("targetMemberId").getAsLong());
        // The reply is row 2, from member 1 to member 6, with comment 1 as its parent.
        assertEquals(1, reply.get("parentReviewId").getAsLong());
    }

    @Test
    public void likeOnceFollowTheAuthorAndOpenThePictures() {
        // Both picture keys have files in the store, so the picture URLs can be fetched.
        server.store.putFile("p1", new byte[]{1});
        server.store.putFile("p2", new byte[]{2});
        long id = post(server, 2, 1, "两张图", "p1", "p2");
        OldTests.login(server, 1);
        DynamicDetailActivity d = detail(id, "两张图");

        // The like area is touched rather than clicked; the count goes to 1 and one likes row is
        // stored.
        ZoneTest.touchUp(d.findViewById(R.id.ll_good_6));
        await(() -> "1".equals(((TextView) d.findViewById(R.id.text_good_num)).getText().toString()));
        assertEquals(1, server.store.table("likes").size());
        ZoneTest.touchUp(d.findViewById(R.id.ll_good_6));
        // A second touch is refused at once on the client with a toast, and no request is awaited.
        assertEquals("只能6一次", ShadowToast.getTextOfLatestToast());

        click(d, R.id.text_anttention_status);
        // Following the author needs no dialog, and one follows row is stored.
        OldTests.awaitToast("关注成功");
        assertEquals(1, server.store.table("follows").size());
        click(d, R.id.text_anttention_status);
        // Unfollowing from the detail screen asks for confirmation.
        OldTests.clickButton(OldTests.awaitDialog("确定不在关注此人？"), "确定");
        OldTests.awaitToast("取消关注成功");
        // The follows table is empty again, so nothing else in it was seeded.
        assertEquals(0, server.store.table("follows").size());

        ((ViewGroup) ((ViewGroup) d.findViewById(R.id.slideshowView)).getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first slide opens the picture viewer with the list of picture URLs.
        Intent pics = OldTests.nextStarted();
        assertEquals(ShowPicActivity.class.getName(), pics.getComponent().getClassName());
        // Index 1 is the second picture, its key joined to the media host.
        assertEquals("http://media.sample.example/p2", pics.getStringArrayExtra("picUrl")[1]);
        ViewGroup shown = OldTests.start(ShowPicActivity.class, pics).findViewById(android.R.id.content);
        // The viewer's content root holds a ViewPager with one page per picture, here two.
        assertEquals(2, ((ViewPager) shown.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void shareCollectAndReportThroughTheMenu() {
        long id = post(server, 2, 3, "求组队");
        OldTests.login(server, 1);
        DynamicDetailActivity d = detail(id, "求组队");
        // UMShareAPI.shared and UMShareAPI.shareSucceeds are static, so the list is cleared before
        // sharing and the flag is reset in the finally block.
        UMShareAPI.shared.clear();
        UMShareAPI.shareSucceeds = true;
        try {
            menu(d).findViewById(R.id.rtl_share_view_wx_friend).performClick();
            OldTests.awaitToast("分享成功");
        } finally {
            UMShareAPI.shareSucceeds = false;
        }
        // The recorded share went to WEIXIN.
        assertEquals("WEIXIN", UMShareAPI.shared.get(0).get("platform"));
        // The shared link ends with the post's ID.
        assertEquals("http://app.example/shareInfo.html?shareId=" + id, UMShareAPI.shared.get(0).get("url"));

        // menu() is called again for each action and returns whatever window is newest.
        menu(d).findViewById(R.id.rtl_share_view_sc).performClick();
        // The collect request stores one collects row before the success toast is checked.
        await(() -> server.store.table("collects").size() == 1);
        OldTests.awaitToast("收藏成功");
        View menu = menu(d);
        // Once collected, the menu's label offers to cancel the collect.
        assertEquals("取消收藏", ((TextView) menu.findViewById(R.id.text_share_v2_feedback)).getText().toString());
        menu.findViewById(R.id.rtl_share_view_sc).performClick();
        // Clicking the same item again removes the collects row.
        await(() -> server.store.table("collects").size() == 0);

        menu(d).findViewById(R.id.rtl_share_view_jubao).performClick();
        // Report only records the report screen's Intent, so the test starts that screen itself.
        Intent report = OldTests.nextStarted();
        assertEquals(DynamicReportActivity.class.getName(), report.getComponent().getClassName());
        DynamicReportActivity r = OldTests.start(DynamicReportActivity.class, report);
        click(r, R.id.tv_submit);
        // An empty reason is refused at once on the client.
        assertEquals("举报原因不可为空", ShadowToast.getTextOfLatestToast());
        OldTests.type(r, R.id.filter_edit_feedback, "广告");
        click(r, R.id.tv_submit);
        OldTests.awaitToast("提交成功");
        // A successful report closes the report screen.
        assertTrue(r.isFinishing());
        JsonObject row = server.store.table("reports").get(1);
        assertEquals(id, row.get("dynamicId").getAsLong());
        // The stored report names the post and holds the reason as memo.
        assertEquals("广告", row.get("memo").getAsString());
    }

    /** Opens the share menu of the post. */
    static View menu(DynamicDetailActivity d) {
        click(d, R.id.ibnt_share_info);
        // A short idle lets the popup attach before latestWindow picks the newest root.
        TestSupport.idleFor(100);
        return OldTests.latestWindow();
    }

    @Test
    public void videoLikedByADoubleTapAndOpenedInThePlayer() {
        // Four bytes stand as the video file so its URL can be fetched.
        server.store.putFile("v1.mp4", new byte[]{0, 0, 0, 24});
        long id = post(server, 2, 2, "五杀集锦", "v1.mp4");
        OldTests.login(server, 1);
        DynamicDetailActivity d = detail(id, "五杀集锦");
        View video = d.findViewById(R.id.rl_vssf);
        // Two ACTION_DOWN events, both at time 0, make the double tap; the result is one likes
        // row.
        for (int i = 0; i < 2; i++) video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> server.store.table("likes").size() == 1);
        click(d, R.id.coverUrl_fd_play);
        Intent player = OldTests.nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://media.sample.example/v1.mp4", player.getDataString());
        assertEquals("video/*", player.getType());
    }

    @Test
    public void aGifThatCannotBeFetchedOrAPostThatIsGoneSaysSo() {
        // The gif key has no file in the store, and nobody is logged in for this test.
        long gif = post(server, 2, 4, "动图", "missing.gif");
        detail(gif, "动图");
        // The caption still shows, and a toast reports that the picture failed to load.
        OldTests.awaitToast("加载图片出错");

        // Post 999 is not in the store, so the detail screen shows its deleted-post text.
        detail(999, "该帖内容已被删除");
    }
}
