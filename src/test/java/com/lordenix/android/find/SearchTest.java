/*
 * Drives the search screen reached from the Find tab, with member 2 logged in and a new StubServer
 * for each test. Each test goes main screen, Find tab, search icon, catches the Intent the app
 * started and starts SearchUserOrCircleActivity from it, then types keys into the search field and
 * waits on the texts of the result list. Every action is checked on both sides: the rows the app
 * wrote into the server's store tables (joins, follows, circles) and the next Intent the app
 * starts, with its extras. Teardown ends the started screens and clears the logged-in member
 * before the server stops.
 */
package com.lordenix.android.find;

import static com.lordenix.android.find.FindTests.awaitText;
import static com.lordenix.android.find.FindTests.nextStarted;
import static com.lordenix.android.find.FindTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CircleCreateActivity;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.SearchUserOrCircleActivity;
import com.lordenix.android.activities.UserHomeActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 2 and 3: searching circles and members from the Find tab, joining, following, creating a circle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    /**
     * The server for one test; assertions read its store tables to see what the app sent.
     */
    StubServer server;

    @Before
    public void up() throws Exception {
        // A new server for each test, so joins, follows or circles made by one test never reach
        // the next.
        server = StubServer.start();
    }

    @After
    public void down() {
        // The member is kept in a static and the started screens stay alive, so both are cleared
        // here or the next test would begin logged in, with old screens.
        FindTests.closeAll();
        server.stop();
    }

    /** The search screen as the Find tab's search icon opens it, showing the hot circles. */
    private Activity search() {
        Activity main = FindTests.mainActivity();
        main.findViewById(R.id.tab_find).performClick();
        main.findViewById(R.id.find_search).performClick();
        // The clicks only ask for the screen: Robolectric records the Intent, and the test starts
        // the activity from it by hand, so the extras the app put in reach the search screen.
        Intent intent = nextStarted();
        assertEquals(SearchUserOrCircleActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = FindTests.start(SearchUserOrCircleActivity.class, intent);
        // The hot circles, 英雄联盟 among them, must have arrived before anything is typed; the filter
        // checks later rely on that first list.
        awaitText(search.findViewById(R.id.suc_rv), "英雄联盟");
        return search;
    }

    private static View row(Activity search, String title) {
        // The title's parent is the row: it takes the row click and holds the sucrv_attention
        // icon.
        return (View) awaitText(search.findViewById(R.id.suc_rv), title).getParent();
    }

    private static void type(Activity search, String key) {
        ((EditText) search.findViewById(R.id.suc_et)).setText(key);
    }

    @Test
    public void findsCirclesAndMembersJoinsFollowsAndOpensThem() throws Exception {
        // Member 2; the join and follow rows below are matched on memberId 2.
        TestSupport.login(server, 2);
        Activity search = search();
        type(search, "英雄");
        // 英雄联盟 already shows among the hot circles, so only the absence of 搞笑 proves that the
        // results for 英雄 have replaced them.
        FindTests.await(() -> text(search.findViewById(R.id.suc_rv), "搞笑") == null
                && text(search.findViewById(R.id.suc_rv), "英雄联盟") != null);
        // Taps the join icon; the wait that follows needs both the server's join row for topic 1
        // and the joined drawable.
        row(search, "英雄联盟").findViewById(R.id.sucrv_attention).performClick();
        // the row shows the joined mark once the app has taken the reply
        FindTests.await(() -> server.store.table("joins").first(j -> j.get("memberId").getAsInt() == 2
                && j.get("topicId").getAsInt() == 1) != null
                && shadowOf(((ImageView) row(search, "英雄联盟").findViewById(R.id.sucrv_attention)).getDrawable())
                        .getCreatedFromResId() == R.mipmap.sucrv_attentioned);
        // The row itself opens the circle, and key_topic_id 1 is the same topic the join row
        // names.
        row(search, "英雄联盟").performClick();
        Intent circle = nextStarted();
        assertEquals(CircleDetailActivity_.class.getName(), circle.getComponent().getClassName());
        assertEquals(1, circle.getIntExtra("key_topic_id", 0));

        // Switching to members with the key still 英雄 finds no member, so suc_no_user has to show.
        search.findViewById(R.id.suc_user).performClick();
        View empty = search.findViewById(R.id.suc_no_user);
        FindTests.await(() -> empty.getVisibility() == View.VISIBLE);

        // 阿木 is member 1, as the follow row's attentionMemberId and the queryMemberId extra below
        // both show.
        type(search, "阿木");
        row(search, "阿木").findViewById(R.id.sucrv_attention).performClick();
        FindTests.await(() -> server.store.table("follows").first(f -> f.get("memberId").getAsInt() == 2
                && f.get("attentionMemberId").getAsInt() == 1) != null);
        // Once member results have arrived, the empty note is hidden again.
        assertEquals(View.GONE, empty.getVisibility());
        row(search, "阿木").performClick();
        Intent user = nextStarted();
        assertEquals(UserHomeActivity_.class.getName(), user.getComponent().getClassName());
        assertEquals(1, user.getIntExtra("queryMemberId", 0));
    }

    @Test
    public void createsTheCircleNoneMatchesAndOpensIt() throws Exception {
        TestSupport.login(server, 2);
        Activity search = search();
        type(search, "王者");
        // When no circle title equals the key, suc_below_search offers to create one with the key
        // in quotes.
        TextView create = awaitText(search.findViewById(R.id.suc_below_search), "创建\"王者\"的圈子");
        create.performClick();
        Intent intent = nextStarted();
        assertEquals(CircleCreateActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = FindTests.start(CircleCreateActivity.class, intent);
        // The create page is prefilled with the key, which the app passes in the Intent.
        assertEquals("王者", ((EditText) page.findViewById(R.id.circle_title_edit)).getText().toString());
        ((EditText) page.findViewById(R.id.circle_memo_edit)).setText("五排开黑");
        page.findViewById(R.id.circle_create_btn).performClick();

        // Waiting for the screen opened after creating means the server has already stored the
        // circle row read next.
        Intent opened = nextStarted();
        JsonObject made = server.store.table("circles").first(c -> "王者".equals(c.get("title").getAsString()));
        assertEquals("五排开黑", made.get("memo").getAsString());
        assertEquals(CircleDetailActivity_.class.getName(), opened.getComponent().getClassName());
        // The circle's server-given ID goes out as key_topic_id, and a join row ties the creator
        // to it.
        assertEquals(made.get("ID").getAsInt(), opened.getIntExtra("key_topic_id", 0));
        assertNotNull(server.store.table("joins").first(j -> j.get("memberId").getAsInt() == 2
                && j.get("topicId").getAsInt() == made.get("ID").getAsInt()));
        // The create page closes itself after opening the new circle.
        assertTrue(page.isFinishing());
    }

    @Test
    public void anExactMatchOffersNoCreationAndATakenNameIsRefused() throws Exception {
        TestSupport.login(server, 2);
        Activity search = search();
        // 搞笑 equals an existing circle title, so no creation offer should appear.
        type(search, "搞笑");
        // The vanishing of 英雄联盟 shows the results for 搞笑 have come in before the offer's
        // visibility is read.
        FindTests.await(() -> text(search.findViewById(R.id.suc_rv), "英雄联盟") == null);
        assertEquals(View.GONE, search.findViewById(R.id.suc_no_complete_match_circle).getVisibility());

        // Starts the create page as the search would, with CIRCLE_TITLE set to the taken name.
        Activity page = FindTests.start(CircleCreateActivity.class, new Intent().putExtra("CIRCLE_TITLE", "搞笑"));
        page.findViewById(R.id.circle_create_btn).performClick();
        FindTests.await(() -> "圈子已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The table keeps its 4 rows: the refused name added none.
        assertEquals(4, server.store.table("circles").size());
        assertNull(org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
    }
}
