package com.lordenix.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeLikeVoteTest {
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
        assertEquals("赞", praise.getText().toString());

        praise.performClick();
        assertEquals("1", praise.getText().toString());
        Home.until(() -> server.store.table("likes").size() == 1);
        assertEquals(1, server.store.table("likes").all().get(0).get("memberId").getAsInt());
        assertEquals(1, server.store.table("likes").all().get(0).get("targetId").getAsInt());

        praise.performClick();
        assertEquals("赞", praise.getText().toString());
        Home.until(() -> server.store.table("likes").size() == 0);
    }

    /** A vote counts at once on screen and in the server; the other options take no second vote; a reload shows the server's counts. */
    @Test
    public void voteInAVoteCircle() throws Exception {
        com.google.gson.JsonObject theme = Home.theme(server, 3, "你喜欢哪个英雄", "亚索", "盖伦");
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
        assertTrue(TestSupport.visibleTexts(page).containsAll(Arrays.asList("3人参与投票", "33%", "66%")));
        Home.until(() -> server.store.table("votes").size() == 3);
        com.google.gson.JsonObject mine = server.store.table("votes").all().get(2);
        assertEquals(1, mine.get("memberId").getAsInt());
        assertEquals(1, mine.get("optionId").getAsInt());

        option(page, "盖伦").performClick();
        Home.clock(1000);
        assertEquals(3, server.store.table("votes").size());
        assertTrue(TestSupport.visibleTexts(page).contains("3人参与投票"));

        View voted = option(page, "亚索");
        Home.pull(page.findViewById(R.id.swipe_refresh_layout));
        Home.until(() -> option(page, "亚索") != voted);
        assertTrue(TestSupport.visibleTexts(page).containsAll(Arrays.asList("3人参与投票", "33%", "66%")));
    }

    /** The row of a vote option, found by its text. */
    private static View option(View page, String summary) {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(page);
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof TextView && summary.equals(((TextView) v).getText().toString())) return (View) v.getParent();
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no option " + summary);
    }
}
