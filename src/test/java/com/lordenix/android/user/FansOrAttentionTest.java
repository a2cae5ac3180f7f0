/*
 * Robolectric tests drive the fans and following list screen against the server data seeded
 * through the UserTestBase helpers. The first test seeds members and follow rows and opens member
 * 2's home as member 1. It taps the fans count, then checks the list order, the filter, each row's
 * follow button, opening a row's home, and switching to the following list. The second test opens
 * the screen directly with extras and checks that a row opens a chat and that an empty list shows
 * a hint. The two private helpers find rows by the name they show rather than by position.
 */
package com.lordenix.android.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.FansOrAttentionActivity_;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.activities.message.ChatActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the fans and following lists. */
public class FansOrAttentionTest extends UserTestBase {

    /** The shown view under root whose text is the given one. */
    private static TextView text(View root, String text) {
        // A view matches only if it is a visible TextView whose whole text equals the target, so
        // partial matches and hidden copies are skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
            return (TextView) root;
        }
        // The search is depth-first with children in order, so the first match in layout order
        // wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Returns null when nothing under root matches; row() then fails with a
        // NullPointerException as it climbs.
        return null;
    }

    /** The list row (the RecyclerView's child) that shows the text. */
    private static View row(FansOrAttentionActivity_ a, String name) {
        // The search runs only inside the list, so the same text in the header or filter isn't
        // picked. The climb stops at the view whose parent is the RecyclerView, which is the row's
        // own item view.
        View v = text(a.findViewById(R.id.foa_recyclerview), name);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void fansOfAMemberFilterFollowAndOpenHome() {
        // Members 1 and 2 are not added here, so they come from the server's own data.
        addMember(3, "Bob");
        addMember(4, "白云");
        // Members 1, 3 and 4 follow 2, giving three fans. Member 2 follows only 3, so the
        // following list later shows Bob but not 白云.
        follow(1, 2);
        follow(3, 2);
        follow(4, 2);
        follow(2, 3);
        TestSupport.login(server, 1);
        UserHomeActivity_ home = home(2);
        click(home, R.id.uh_fans_count);
        FansOrAttentionActivity_ a = next(home, FansOrAttentionActivity_.class);
        // The test waits for the last expected name so the whole list has loaded before the order
        // is checked.
        waitFor(() -> shows(a, "白云"));
        // The first six visible texts are the title, then the fans under letter headers, with the
        // Chinese names placed under the same Latin letters as Bob.
        assertEquals(java.util.Arrays.asList("粉丝列表", "A", "阿木", "B", "Bob", "白云"),
                TestSupport.visibleTexts(a).subList(0, 6));

        EditText filter = a.findViewById(R.id.foa_clearEditText);
        // "b" keeps Bob and 白云 and drops 阿木, so the filter follows the same letter grouping, not
        // only the literal text.
        filter.setText("b");
        waitFor(() -> !shows(a, "阿木"));
        assertTrue(shows(a, "Bob") && shows(a, "白云"));
        filter.setText("");
        waitFor(() -> shows(a, "阿木"));

        // Pressing the follow icon inside 白云's row should make member 1 follow member 4, which is
        // checked in the follows table.
        row(a, "白云").findViewById(R.id.foa_attention_type).performClick(); // I follow her from the list
        waitFor(() -> follows(1, 4));
        // 阿木 is the logged-in member 1, listed because 1 follows 2.
        ImageView mine = row(a, "阿木").findViewById(R.id.foa_attention_type);
        mine.performClick(); // my own row: the server refuses, the button stays
        waitFor(() -> "不能关注".equals(ShadowToast.getTextOfLatestToast()));
        // The icon still shows the not-following image, so a refused follow leaves the row as it
        // was.
        assertEquals(R.mipmap.foa_attention_not, shadowOf(mine.getDrawable()).getCreatedFromResId());

        // Tapping the row body, not its button, starts a home for that member, with the id passed
        // as queryMemberId.
        row(a, "Bob").performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(UserHomeActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("queryMemberId", 0));

        click(a, R.id.foa_head_switch); // whom member 2 follows
        // Waiting for both the new title and 白云's absence ensures the switched list has actually
        // reloaded.
        waitFor(() -> shows(a, "关注列表") && !shows(a, "白云"));
        assertTrue(shows(a, "Bob"));
    }

    @Test
    public void chatPickerOpensChatAndEmptyListShowsHint() {
        // Member 2 follows 1, so member 1's fans list (funsOrAttention 0) holds 小鹿.
        follow(2, 1);
        TestSupport.login(server, 1);
        // as the messages tab's top-right button opens it
        FansOrAttentionActivity_ a = open(FansOrAttentionActivity_.class, new Intent()
                .putExtra("queryMemberId", 1).putExtra("funsOrAttention", 0).putExtra("fromWhere", 1));
        waitFor(() -> shows(a, "小鹿"));
        // With fromWhere 1, a row tap starts a chat instead of a home, carrying the member's id
        // and name.
        row(a, "小鹿").performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("targetMemberId", 0));
        assertEquals("小鹿", chat.getStringExtra("targetMemberName"));

        click(a, R.id.foa_head_switch); // I follow no one
        // Member 1 follows no one here, so the following list shows this hint instead of rows.
        waitFor(() -> shows(a, "你还没有关注任何人"));
    }
}
