/*
 * One test walks the hub's guards and tabs in order: a visitor tapping the settings tab is asked
 * to log in and stays on the home tab; a logged-in member with an empty nickname is sent to
 * complete the profile; once a nickname is saved, the friend, message and settings tabs show their
 * screens. tabScreen reads the current tab's content Intent through Robolectric shadows of the
 * static MainActivity.tabHost, and the Me screen is started from that Intent to check that it
 * shows the member's name.
 */
package com.lordenix.android.old;

import static com.lordenix.android.old.OldTests.awaitDialog;
import static com.lordenix.android.old.OldTests.click;
import static com.lordenix.android.old.OldTests.clickButton;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.lordenix.activity.MainActivity;
import com.lordenix.activity.MeActivity;
import com.lordenix.activity.funs.FunsActivity;
import com.lordenix.activity.index.RecommendActivity;
import com.lordenix.activity.login.LoginActivity;
import com.lordenix.activity.login.WriteRegistMsgActivity;
import com.lordenix.activity.message.CommentActivity;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Job 1 of the older version: the tab hub. Robolectric keeps a TabActivity's tabs as specs and starts no tab
 * screen, so the test reads the shown tab's Intent and starts that screen itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HubTest {
    /**
     * A new stub server per test; nobody is logged in until the test calls OldTests.login.
     */
    StubServer server;

    @Before
    public void up() throws Exception {
        // No login here, so the hub starts with a visitor.
        server = StubServer.start();
    }

    @After
    public void down() {
        OldTests.closeAll();
        server.stop();
    }

    @Test
    public void tabsOpenOnceLoggedIn() {
        MainActivity hub = OldTests.start(MainActivity.class);
        // The first tab shown is the recommended feed.
        assertEquals(RecommendActivity.class.getName(), tabScreen().getComponent().getClassName());

        // a visitor is asked to log in and stays on the home tab
        click(hub, R.id.main_tab_settings);
        clickButton(awaitDialog("您还没有登录，是否现在登录？"), "登录");
        // Choosing to log in only records a LoginActivity start.
        assertEquals(LoginActivity.class.getName(), OldTests.nextStarted().getComponent().getClassName());
        // The tab host stays on the home tab, and its radio button stays checked.
        assertEquals("首页", MainActivity.tabHost.getCurrentTabTag());
        assertEquals(true, ((RadioButton) hub.findViewById(R.id.main_tab_index)).isChecked());

        // a member without a nickname is asked to complete the profile
        OldTests.login(server, 1);
        SPUtils.put(hub, "memberName", "");
        click(hub, R.id.main_tab_friend);
        clickButton(awaitDialog("请先完善个人资料"), "完善资料");
        Intent info = OldTests.nextStarted();
        assertEquals(WriteRegistMsgActivity.class.getName(), info.getComponent().getClassName());
        // The profile screen is told which member to complete.
        assertEquals(1, info.getIntExtra("memberId", 0));

        // With a nickname saved again, the friend tab opens without a dialog.
        SPUtils.put(hub, "memberName", "阿木");
        click(hub, R.id.main_tab_friend);
        assertEquals(FunsActivity.class.getName(), tabScreen().getComponent().getClassName());
        click(hub, R.id.main_tab_message);
        // The message tab shows the comment screen.
        assertEquals(CommentActivity.class.getName(), tabScreen().getComponent().getClassName());
        click(hub, R.id.main_tab_settings);
        Intent me = tabScreen();
        assertEquals(MeActivity.class.getName(), me.getComponent().getClassName());
        // The tab screen is started by the test from the tab's own Intent.
        MeActivity meScreen = OldTests.start(MeActivity.class, me);
        // The Me screen shows the logged-in member's name, "阿木".
        OldTests.await(() -> TestSupport.visibleTexts(meScreen).contains("阿木"));
    }

    /** The Intent of the tab shown. */
    static Intent tabScreen() {
        // The tab host's shadow gives the current TabSpec, and that spec's shadow gives its
        // Intent; MainActivity.tabHost must already be set by a hub started in this test.
        return shadowOf(shadowOf(MainActivity.tabHost).getCurrentTabSpec()).getContentAsIntent();
    }
}
