/*
 * Tests the Find tab of the main screen against a StubServer seeded with one vote theme, ID 7 in
 * topic 3, with options 71 and 72. findTab() opens the tab and waits until the theme's text is
 * shown. The tests then tap rows and headers and check the server's "votes" table or the Intent
 * started next. Vote shares appear as whole percentages of the votes cast. After each test every
 * started screen is closed and the server stopped.
 */
package com.lordenix.android.find;

import static com.lordenix.android.find.FindTests.awaitText;
import static com.lordenix.android.find.FindTests.nextStarted;
import static com.lordenix.android.find.FindTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleVoteDetailActivity_;
import com.lordenix.android.activities.SearchUserOrCircleActivity;
import com.lordenix.android.tool.recorder.RecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Job 1: the Find tab of the main screen (hot votes, hot circles, tools, the floating recommendation). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FindTabTest {
    StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
        // The theme's options are what vote rows reference through optionId; the tests tap them by
        // their summary text.
        server.store.table("themes").insert(row("{\"ID\": 7, \"topicId\": 3, \"memberId\": 2, \"content\": \"谁最强\","
                + " \"createTime\": 1, \"option\": [{\"ID\": 71, \"summary\": \"盖伦\"}, {\"ID\": 72, \"summary\": \"亚索\"}]}"));
    }

    @After
    public void down() {
        FindTests.closeAll();
        server.stop();
    }

    /**
     * The tab's content is taken as the toolbar's parent, so lookups and text waits stay inside
     * the Find tab.
     */
    private View findTab() {
        Activity main = FindTests.mainActivity();
        main.findViewById(R.id.tab_find).performClick();
        View find = (View) main.findViewById(R.id.find_toolbar).getParent();
        awaitText(find, "谁最强");
        return find;
    }

    @Test
    public void showsHotVotesCirclesAndToolsAndVotesInline() throws Exception {
        TestSupport.login(server, 1);
        View find = findTab();
        List<String> texts = TestSupport.visibleTexts(find);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "玩家CP", "录屏", "投票", "热门圈子", "英雄联盟", "热门")));

        ((View) awaitText(find, "亚索").getParent()).performClick();
        FindTests.await(() -> server.store.table("votes").size() == 1);
        assertEquals(72, server.store.table("votes").all().get(0).get("optionId").getAsInt());
        assertEquals(1, server.store.table("votes").all().get(0).get("memberId").getAsInt());
        // One vote cast, for option 72: 1 of 1 gives 100% to it and 0% to option 71.
        awaitText(find, "100%");
        awaitText(find, "0%");
    }

    @Test
    public void recommendationToolsAndHeadersOpenTheirScreens() throws Exception {
        // A recommendation with entityType 2 and ID 4 makes the floating image open circle 4; this
        // test never logs in.
        server.store.table("recommends").insert(row("{\"mode\": 11, \"entityType\": 2, \"ID\": 4, \"title\": \"搞笑\","
                + " \"url\": \"http://app.example/r/4\", \"icon\": \"\"}"));
        View find = findTab();
        View flt = find.findViewById(R.id.find_float_layout);
        // Waits for the floating layout to become visible before tapping its image.
        FindTests.await(() -> flt.getVisibility() == View.VISIBLE);
        find.findViewById(R.id.find_float_image).performClick();
        Intent circle = nextStarted();
        assertEquals(CircleDetailActivity_.class.getName(), circle.getComponent().getClassName());
        assertEquals(4, circle.getIntExtra("key_topic_id", 0));

        ((View) awaitText(find, "录屏").getParent()).performClick();
        assertEquals(RecordActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The more button is looked up inside the votes header row, since each section header has
        // its own find_more_btn.
        View votesMore = ((View) awaitText(find, "投票").getParent()).findViewById(R.id.find_more_btn);
        votesMore.performClick();
        Intent vote = nextStarted();
        assertEquals(CircleVoteDetailActivity_.class.getName(), vote.getComponent().getClassName());
        // Topic 3 is the circle the theme belongs to.
        assertEquals(3, vote.getIntExtra("key_topic_id", 0));

        ((View) awaitText(find, "热门圈子").getParent()).findViewById(R.id.find_more_btn).performClick();
        Intent search = nextStarted();
        assertEquals(SearchUserOrCircleActivity.class.getName(), search.getComponent().getClassName());
        // The hot-circles header opens the search screen with searchType 1.
        assertEquals(1, search.getIntExtra("searchType", 0));

        // logged out, a vote asks for the login first and casts nothing
        ((View) awaitText(find, "亚索").getParent()).performClick();
        TestSupport.idleFor(300);
        // The login prompt is the fragment tagged "login".
        assertNotNull(((AppCompatActivity) find.getContext()).getSupportFragmentManager().findFragmentByTag("login"));
        assertEquals(0, server.store.table("votes").size());
    }

    @Test
    public void aVoteAlreadyCastShowsEachOptionsShare() throws Exception {
        // Members 1 to 4 vote for option 71 and 5 to 7 for 72: 4 of 7 is 57.1%, shown as 57%, and
        // 3 of 7 is 42.9%, shown as 43%.
        for (int member = 1; member <= 7; member++) {
            server.store.table("votes").insert(row("{\"themeId\": 7, \"memberId\": " + member + ", \"optionId\": "
                    + (member <= 4 ? 71 : 72) + "}"));
        }
        TestSupport.login(server, 1);
        View find = findTab();
        awaitText(find, "57%");
        awaitText(find, "43%");
        ((View) awaitText(find, "亚索").getParent()).performClick();
        TestSupport.idleFor(300);
        // Member 1 has already voted, so the tap adds no row and the count stays 7.
        assertEquals(7, server.store.table("votes").size());
    }
}
