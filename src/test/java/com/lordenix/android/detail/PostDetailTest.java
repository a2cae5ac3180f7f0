package com.lordenix.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.models.TopicDynamicEntity;
import com.umeng.socialize.UMShareAPI;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Post detail: the post, its comments page by page and their floors, likes, follow, share, report, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostDetailTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        UMShareAPI.shareSucceeds = false;
        UMShareAPI.shared.clear();
        server.stop();
    }

    @Test
    public void opensPostFromListWithCommentPagesAndFloors() {
        long first = review(1, 1, "先到先得", null, 1500000000000L);
        review(1, 2, "我来", first, 1500000000100L);
        review(1, 6, "算我一个", first, 1500000000200L);
        review(1, 2, "还有位置吗", first, 1500000000300L);
        for (int i = 1; i <= 10; i++) review(1, 2, "第" + i + "条", null, 1500000001000L + i);
        TestSupport.login(server, 2);

        DetailHtmlContentActivity a = open(1, 1);
        waitForText(a, "第10条");
        List<String> texts = TestSupport.visibleTexts(a);
        assertTrue(texts.contains("今晚五排，有人一起吗？"));
        assertFalse(String.join("|", texts).contains("先到先得"));

        // the next page comes with the scroll to the end: the oldest comment and its first two replies
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        for (int i = 0; i < 20 && !String.join("|", TestSupport.visibleTexts(a)).contains("算我一个"); i++) {
            list.scrollBy(0, 2000);
            TestSupport.idleFor(300);
        }
        waitForText(a, "先到先得");
        waitForText(a, "算我一个");
        assertFalse(String.join("|", TestSupport.visibleTexts(a)).contains("还有位置吗"));

        // the last reply shown offers the further floors
        shown(a.getWindow().getDecorView(), R.id.more_review).get(0).performClick();
        waitForText(a, "还有位置吗");
    }

    @Test
    public void likesPostAndCommentAndFollowsAuthor() {
        long comment = review(1, 1, "先到先得", null, 1500000000000L);
        TestSupport.login(server, 2);
        DetailHtmlContentActivity a = open(1, 1);
        waitForText(a, "先到先得");

        a.findViewById(R.id.detail_main_alikeBtn).performClick();
        TestSupport.idleUntil(() -> liked(2, "dynamic", 1), 10000);
        TestSupport.idleUntil(() -> "1".equals(text(a, R.id.detail_main_alikeNumberTv)), 10000);

        a.findViewById(R.id.praise).performClick();
        TestSupport.idleUntil(() -> liked(2, "comment", comment), 10000);
        assertEquals("1", text(a, R.id.praise));

        View follow = a.findViewById(R.id.detail_main_attentionBtn);
        follow.performClick();
        TestSupport.idleUntil(() -> server.store.table("follows").first(r -> r.get("memberId").getAsLong() == 2
                && r.get("attentionMemberId").getAsLong() == 1) != null, 10000);
        TestSupport.idleUntil(() -> !follow.isClickable(), 10000);
    }

    @Test
    public void sharesReportsAndDeletesFromTheShareMenu() {
        UMShareAPI.shareSucceeds = true;
        TestSupport.login(server, 2);
        DetailHtmlContentActivity a = open(1, 1);
        waitForText(a, "今晚五排，有人一起吗？");

        // share to WeChat: the post's text and its share page
        a.findViewById(R.id.detail_toolbar_right_btn).performClick();
        chooseInLatestDialog(1);
        TestSupport.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Map<String, String> share = UMShareAPI.shared.get(0);
        assertEquals("WEIXIN", share.get("platform"));
        assertEquals("今晚五排，有人一起吗？", share.get("text"));
        assertEquals("http://www.app.example/share.html?id=1", share.get("url"));

        // someone else's post: report it with a reason
        a.findViewById(R.id.detail_toolbar_right_btn).performClick();
        chooseInLatestDialog(5);
        chooseInLatestDialog(1);
        TestSupport.idleUntil(() -> server.store.table("reports").size() == 1, 10000);
        JsonObject report = server.store.table("reports").all().get(0);
        assertEquals("广告骚扰", report.get("memo").getAsString());
        assertEquals(1, report.get("targetId").getAsLong());
        assertEquals(2, report.get("memberId").getAsLong());

        // my own post: the same entry deletes it
        DetailHtmlContentActivity mine = open(2, 2);
        waitForText(mine, "新皮肤好看吗");
        mine.findViewById(R.id.detail_toolbar_right_btn).performClick();
        chooseInLatestDialog(5);
        TestSupport.idleUntil(mine::isFinishing, 10000);
        assertNull(server.store.table("posts").get(2));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the detail with the Intent DynamicListAction sends for a post of a list. */
    static DetailHtmlContentActivity open(int postId, int topicId) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        TopicDynamicEntity item = new TopicDynamicEntity();
        item.setID(postId);
        item.setTopicId(topicId);
        item.setEntityType(1);
        new DynamicListAction(list, null).startDetailActivity(item, null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(DetailHtmlContentActivity.class, intent).setup().get();
    }

    /** A comment (parent null) or a reply in the parent's cluster, stored as the server keeps them. */
    long review(long post, long member, String content, Long parent, long createDate) {
        JsonObject r = new JsonObject();
        r.addProperty("dynamicId", post);
        r.addProperty("memberId", member);
        r.addProperty("content", content);
        r.addProperty("createDate", createDate);
        r.addProperty("read", 0);
        r.add("mediaList", new com.google.gson.JsonArray());
        server.store.table("reviews").insert(r);
        long id = r.get("ID").getAsLong();
        if (parent == null) {
            r.addProperty("cluster", id);
            r.addProperty("floor", 1);
        } else {
            r.addProperty("parentReviewId", parent);
            r.addProperty("cluster", parent);
            r.addProperty("floor", server.store.table("reviews").where(x -> x.has("cluster")
                    && x.get("cluster").getAsLong() == parent).size() + 1);
        }
        return id;
    }

    boolean liked(long member, String kind, long target) {
        return server.store.table("likes").first(r -> r.get("memberId").getAsLong() == member
                && kind.equals(r.get("kind").getAsString()) && r.get("targetId").getAsLong() == target) != null;
    }

    static void waitForText(Activity a, String part) {
        TestSupport.idleUntil(() -> String.join("|", TestSupport.visibleTexts(a)).contains(part), 10000);
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static void chooseInLatestDialog(int position) {
        TestSupport.idleFor(100);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.longdialog_listview);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        TestSupport.idleFor(100);
    }

    /** The shown views with the id below root. */
    static List<View> shown(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(shown(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }
}
