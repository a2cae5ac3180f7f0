package com.lordenix.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import android.support.v7.widget.RecyclerView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Each tab shows its own list: followed members' posts, the chosen posts, a circle's posts, a vote circle's votes. */
    @Test
    public void circleTabsShowTheirFeeds() throws Exception {
        JsonObject follow = new JsonObject();
        follow.addProperty("memberId", 1);
        follow.addProperty("attentionMemberId", 2);
        server.store.table("follows").insert(follow);
        Home.post(server, 1, 1, "精选的帖子", 1480000300000L).addProperty("fine", 1);
        Home.theme(server, 3, "你喜欢哪个英雄", "亚索", "盖伦");

        Activity a = Home.start(server);

        assertEquals(Arrays.asList("关注", "精选", "英雄联盟", "大家来投票"), Home.tabs(a));
        View focus = Home.open(a, 0, "新皮肤好看吗");
        assertTrue(!TestSupport.visibleTexts(focus).contains("今晚五排，有人一起吗？"));
        Home.open(a, 1, "精选的帖子");
        View circle = Home.open(a, 2, "今晚五排，有人一起吗？");
        assertTrue(TestSupport.visibleTexts(circle).contains("精选的帖子"));
        Home.open(a, 3, "你喜欢哪个英雄");
    }

    /** A circle's feed comes in pages of 10: the end of the list loads the next, a pull reloads the first. */
    @Test
    public void circleFeedPagesRefreshesAndShowsEmptyState() throws Exception {
        for (int i = 1; i <= 12; i++) Home.post(server, 2, 1, "帖子" + i, 1480000100000L + i * 1000);
        JsonObject join = new JsonObject();
        join.addProperty("memberId", 1);
        join.addProperty("topicId", 4);
        join.addProperty("orderId", 3);
        server.store.table("joins").insert(join);

        Activity a = Home.start(server);
        View page = Home.open(a, 2, "帖子12");
        RecyclerView list = page.findViewById(R.id.scroll);
        assertEquals(10, Home.items(list));

        list.scrollBy(0, 20000);
        Home.until(() -> Home.items(list) == 13);
        list.scrollBy(0, 20000);
        assertTrue(TestSupport.visibleTexts(page).contains("今晚五排，有人一起吗？"));

        Home.post(server, 2, 1, "新帖子", 1480000900000L);
        list.scrollToPosition(0);
        Home.clock(300);
        Home.pull(page.findViewById(R.id.swipe_refresh_layout));
        Home.until(() -> TestSupport.visibleTexts(page).contains("新帖子"));
        assertEquals(10, Home.items(list));

        View empty = Home.open(a, 4, "这里还没有内容，下拉刷新试试");
        assertEquals(0, Home.items(empty.findViewById(R.id.scroll)));
    }

}
