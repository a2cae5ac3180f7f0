/*
 * Tests following from a member's home. The follow button's text colour tracks the follow state,
 * and unfollowing asks through a dialog first. A tap while logged out shows the login fragment,
 * and the follow goes through once a login_success event is posted. Results are checked in the
 * server's follows table.
 */
package com.lordenix.android.user;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.UserHomeActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** Job 2: following and unfollowing from a member's home. */
public class FollowTest extends UserTestBase {

    @Test
    public void followThenUnfollowFromUserHome() {
        TestSupport.login(server, 1);
        UserHomeActivity_ a = home(2);
        TextView button = a.findViewById(R.id.uh_attention);
        // Yellow text means not followed; after following, the text turns white.
        assertEquals(Color.parseColor("#ffcc00"), button.getCurrentTextColor());

        click(a, R.id.uh_attention);
        waitFor(() -> follows(1, 2));
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.WHITE, button.getCurrentTextColor());

        // A fresh home loads from the server, so its fans count of 1 comes from the stored follow.
        UserHomeActivity_ again = home(2);
        assertTrue(shows(again, "粉丝 1"));
        click(again, R.id.uh_attention); // followed: asks first
        // The dialog's positive button confirms the unfollow.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        waitFor(() -> !follows(1, 2));
        TextView againButton = again.findViewById(R.id.uh_attention);
        // The colour is polled because it changes only after the server replies.
        waitFor(() -> againButton.getCurrentTextColor() == Color.parseColor("#ffcc00"));
    }

    @Test
    public void followWhileLoggedOutFollowsAfterLogin() {
        UserHomeActivity_ a = home(2);
        click(a, R.id.uh_attention);
        // With no one logged in, the tap opens the login fragment instead of sending a follow.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("login"));
        assertFalse(follows(1, 2));

        TestSupport.login(server, 1);
        EventBus.getDefault().post("login_success"); // what the login dialog posts
        // The pending follow runs on the event, without a second tap.
        waitFor(() -> follows(1, 2));
    }
}
