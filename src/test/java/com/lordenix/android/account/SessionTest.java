/*
 * Covers two ways a session changes outside the login dialog: logging out from
 * ModifyUserInfoActivity_, and, when the main screen starts, exchanging a signKey/sign pair kept
 * in SPUtils for a token. Each test starts logged out against a fresh StubServer and checks both
 * the server's token map and the app's UserUtil and LoginEntity state.
 */
package com.lordenix.android.account;

import static com.lordenix.android.account.AccountSupport.loginDialog;
import static com.lordenix.android.account.AccountSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.ModifyUserInfoActivity_;
import com.lordenix.android.models.LoginEntity;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Logout from the profile screen, and the old version's saved login exchanged for a token at start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SessionTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AccountSupport.loggedOut();
    }

    @After
    public void tearDown() {
        AccountSupport.closeAll();
        server.stop();
    }

    @Test
    public void logoutFromTheProfileScreenForgetsTheMember() throws Exception {
        // Member 2 is logged in before the main screen starts; the token is kept so the test can
        // check below that the server dropped it.
        String token = TestSupport.login(server, 2).getToken();
        MainActivity_ main = AccountSupport.startMain().get();
        main.findViewById(R.id.tab_me).performClick();
        // The profile screen is built directly and registered with show, so closeAll destroys it.
        ModifyUserInfoActivity_ profile = AccountSupport.show(Robolectric.buildActivity(ModifyUserInfoActivity_.class,
                new Intent(main, ModifyUserInfoActivity_.class))).get();
        profile.findViewById(R.id.mui_login_out).performClick();
        // Logout finishes the profile screen, and the checks wait for that.
        waitFor(profile::isFinishing);
        // memberOfToken gives 0 once the token no longer maps to a member.
        assertEquals(0, server.store.memberOfToken(token));
        assertFalse(UserUtil.isLogin());
        assertEquals(0, LoginEntity.count(LoginEntity.class));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        // the main screen is back on Home, logged out: the Me tab asks for a login again
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        main.findViewById(R.id.tab_me).performClick();
        assertNotNull(loginDialog(main));
    }

    @Test
    public void oldVersionsLoginIsExchangedForAToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // as the old version saved it after a login
        String signKey = StringUtils.getsignKey(2, "小鹿", "13800000002", "1480000000000");
        SPUtils.put(app, "signKey", signKey);
        SPUtils.put(app, "sign", StringUtils.getSign(signKey));
        AccountSupport.startMain();
        // The exchange happens after startMain returns, so the test waits for the login.
        waitFor(UserUtil::isLogin);
        assertEquals(2, UserUtil.getMemberId());
        assertEquals(2, server.store.memberOfToken(UserUtil.getToken()));
        // Both entries are emptied after the exchange.
        assertEquals("", SPUtils.get(app, "sign", "x"));
        assertEquals("", SPUtils.get(app, "signKey", "x"));
    }

    @Test
    public void forgedOldSignIsRefusedAndStillCleared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "signKey", StringUtils.getsignKey(2, "小鹿", "13800000002", "1480000000000"));
        // Here sign is derived from a different signKey, so the pair does not match.
        SPUtils.put(app, "sign", StringUtils.getSign(StringUtils.getsignKey(1, "阿木", "13800000001", "1")));
        AccountSupport.startMain();
        // The entry is cleared even for a refused pair; one more second lets any late login show
        // before the checks.
        waitFor(() -> "".equals(SPUtils.get(app, "sign", "x")));
        TestSupport.idleFor(1000);
        assertFalse(UserUtil.isLogin());
        assertEquals(0, LoginEntity.count(LoginEntity.class));
    }
}
