/*
 * Exercises the older follow, fan and find-people lists, with following, unfollowing and search.
 * up() seeds follow rows 1→2, 2→1, 1→6 and 7→1, adds member 7 "Bob" and logs in member 1, so
 * member 1 follows 2 and 6 and has fans 2 and 7. list() starts a screen and waits for a name;
 * row() finds a visible list child by its text; follows() reads the store to check what each click
 * changed.
 */
package com.lordenix.android.old;

import static com.lordenix.android.old.OldTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lordenix.activity.attention.FindFriendActivity;
import com.lordenix.activity.attention.FriendActivity;
import com.lordenix.activity.attention.FriendOtherActivity;
import com.lordenix.activity.funs.FunsActivity;
import com.lordenix.activity.funs.FunsOtherActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** The older version's follow and fan lists (own and another member's), with following, unfollowing and search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowsTest {
    /**
     * A new stub server per test, seeded in up() with the follow graph the assertions rely on.
     */
    StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
        // follow(a, b) stores "a follows b"; these two rows make members 1 and 2 follow each
        // other.
        follow(1, 2);
        follow(2, 1);
        follow(1, 6);
        // Bob is member 7, added with empty mobile and header URL.
        server.store.table("members").insert(OldTests.row("{\"ID\":7,\"memberName\":\"Bob\",\"mobile\":\"\",\"headerUrl\":\"\"}"));
        // Member 1 does not follow Bob back, so Bob is a fan who is not followed.
        follow(7, 1);
        OldTests.login(server, 1);
    }

    @After
    public void down() {
        OldTests.closeAll();
        server.stop();
    }

    void follow(long memberId, long other) {
        // The row is inserted without checking for duplicates.
        server.store.table("follows").insert(OldTests.row("{\"memberId\":" + memberId + ",\"attentionMemberId\":" + other + "}"));
    }

    boolean follows(long memberId, long other) {
        // True when any follows row matches both IDs.
        return server.store.table("follows").first(r -> r.get("memberId").getAsLong() == memberId
                && r.get("attentionMemberId").getAsLong() == other) != null;
    }

    static <T extends Activity> T list(Class<T> screen, long memberId, String shown) {
        Intent intent = new Intent(OldTests.app(), screen);
        // With memberId 0 no extra is sent, and the screen lists the logged-in member's own
        // people.
        if (memberId > 0) intent.putExtra("memberId", (int) memberId);
        T a = OldTests.start(screen, intent);
        // Waiting for a known name makes sure the list has loaded before the caller reads it.
        await(() -> TestSupport.visibleTexts(a).contains(shown));
        return a;
    }

    /** The list row of the member with the name. */
    static View row(Activity a, String name) {
        // Follow and fan lists use android.R.id.list; the find screen uses findfriend_list.
        ListView list = a.findViewById(android.R.id.list) != null ? a.findViewById(android.R.id.list) : a.findViewById(R.id.findfriend_list);
        // Only children currently laid out are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.visibleTexts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void myFollowsByLetterWithUnfollowConfirmedAndSearch() {
        FriendActivity friends = list(FriendActivity.class, 0, "小鹿");
        // The whole visible text is matched in order: the two headers, a letter heading, then 小6
        // and 小鹿.
        assertEquals(java.util.Arrays.asList("关注", "粉丝", "X", "小6", "小鹿"), TestSupport.visibleTexts(friends));

        row(friends, "小6").findViewById(R.id.img_attention_item_jia).performClick();
        // Unfollowing asks for confirmation first.
        OldTests.clickButton(OldTests.awaitDialog("确定不再关注此人？"), "确定");
        OldTests.awaitToast("取消关注成功");
        // The store row for 1→6 is gone after the confirmed unfollow.
        assertFalse(follows(1, 6));
        // Tapping the same icon again follows member 6 with no dialog.
        row(friends, "小6").findViewById(R.id.img_attention_item_jia).performClick();
        OldTests.awaitToast("关注成功");
        assertTrue(follows(1, 6));

        ListView list = friends.findViewById(android.R.id.list);
        View second = row(friends, "小鹿");
        // Clicking 小鹿's row opens that member's zone; the memberId extra 2 shows 小鹿 is member 2.
        list.performItemClick(second, list.getPositionForView(second), 0);
        Intent zone = OldTests.nextStarted();
        assertEquals(UserZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(2, zone.getIntExtra("memberId", 0));

        // Filtering by "Bo" shows Bob and hides 小鹿.
        OldTests.type(friends, R.id.attention_filter_edit, "Bo");
        await(() -> TestSupport.visibleTexts(friends).contains("Bob"));
        assertFalse(TestSupport.visibleTexts(friends).contains("小鹿"));
        // Clearing the filter brings back the full list.
        OldTests.type(friends, R.id.attention_filter_edit, "");
        await(() -> TestSupport.visibleTexts(friends).contains("小鹿"));
    }

    @Test
    public void fansAndAnotherMembersLists() {
        // Member 1's fans list shows Bob (member 7) and 小鹿 (member 2).
        FunsActivity fans = list(FunsActivity.class, 0, "Bob");
        assertTrue(TestSupport.visibleTexts(fans).contains("小鹿"));
        // a fan followed back and a fan not followed
        row(fans, "Bob").findViewById(R.id.img_attention_item_jia).performClick();
        // Following back a fan needs no confirmation.
        OldTests.awaitToast("关注成功");
        // A 1→7 row now exists in the store.
        assertTrue(follows(1, 7));
        OldTests.type(fans, R.id.funs_filter_edit, "小");
        // Typing "小" into the fans filter brings 小6 into view.
        await(() -> TestSupport.visibleTexts(fans).contains("小6"));

        // Member 2's fans list shows 阿木, member 1, who follows member 2.
        list(FunsOtherActivity.class, 2, "阿木");
        FriendOtherActivity none = list(FriendOtherActivity.class, 6, "关注列表");
        // Member 6 follows nobody, so the empty-state layout is shown.
        await(() -> none.findViewById(R.id.layout_attention_content1).getVisibility() == View.VISIBLE);
        none.findViewById(R.id.btn_attention_no_item).performClick();
        // The empty state's button opens the find-people screen.
        assertEquals(FindFriendActivity.class.getName(), OldTests.nextStarted().getComponent().getClassName());
    }

    @Test
    public void findPeopleByName() {
        FindFriendActivity find = list(FindFriendActivity.class, 0, "Bob");
        OldTests.type(find, R.id.findfriend_filter_edit, "6");
        // Searching "6" removes Bob and shows 小6.
        await(() -> !TestSupport.visibleTexts(find).contains("Bob"));
        assertTrue(TestSupport.visibleTexts(find).contains("小6"));
        OldTests.type(find, R.id.findfriend_filter_edit, "无此人");
        // A name that matches no one gives the not-found toast.
        OldTests.awaitToast("未查询到相应用户");

        OldTests.type(find, R.id.findfriend_filter_edit, "");
        // Clearing the search shows Bob again.
        await(() -> TestSupport.visibleTexts(find).contains("Bob"));
        ListView list = find.findViewById(R.id.findfriend_list);
        View bob = row(find, "Bob");
        list.performItemClick(bob, list.getPositionForView(bob), 0);
        // Bob's row opens a screen with memberId 7.
        assertEquals(7, OldTests.nextStarted().getIntExtra("memberId", 0));
    }
}
