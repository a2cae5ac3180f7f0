/*
 * Drives the login dialog of MainActivity_ under Robolectric against a StubServer and checks each
 * outcome on two sides: in the app's process-wide state (UserUtil, saved LoginEntity rows, toasts)
 * and in the server's store (verify codes, members, tokens). Every test begins logged out with
 * UMShareAPI.signInAnswer cleared. It opens the dialog from a main-screen entry that needs a
 * login, then clicks inside the dialog only through AccountSupport.tap, whose one-second spacing
 * the dialog requires. Third-party sign-in returns whatever map is put in UMShareAPI.signInAnswer
 * before the button is tapped; with null, the tap produces no login and no new member.
 */
package com.lordenix.android.account;

import static com.lordenix.android.account.AccountSupport.loginDialog;
import static com.lordenix.android.account.AccountSupport.tap;
import static com.lordenix.android.account.AccountSupport.type;
import static com.lordenix.android.account.AccountSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.LoginAgreementActivity_;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.LoginEntity;
import com.lordenix.android.utils.UserUtil;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The login dialog: by phone (known and new members), its refusals, third-party sign-in, the agreement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {
    /**
     * Started fresh for each test; tests read its store to get the code sent to a number and to
     * check members and tokens.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server comes up first; then the reset clears whatever login a previous test left in
        // UserUtil, HomeDataHolder and the Retrofit service.
        server = StubServer.start();
        AccountSupport.loggedOut();
        // With no answer set, a third-party sign-in tap gives no account, which the first
        // btn_login_qq tap in the QQ and Weibo test relies on.
        UMShareAPI.signInAnswer = null;
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the server stops, so none of them goes on loading or
        // listening into the next test; the answer is cleared again so it cannot carry over.
        AccountSupport.closeAll();
        UMShareAPI.signInAnswer = null;
        server.stop();
    }

    /** What asks a logged-out user for a login opens the dialog; "phone login" and the number lead to the code. */
    private View toCodeStep(MainActivity_ main, int entry, String mobile) {
        // A plain click is enough on the main screen; only clicks inside the dialog go through tap
        // and its one-second spacing.
        main.findViewById(entry).performClick();
        View dialog = loginDialog(main);
        tap(dialog.findViewById(R.id.loginByPhone));
        // type appends one character at a time with 100 ms of looper time between keys, so the
        // dialog sees the number grow as a user types it.
        type(dialog.findViewById(R.id.mobileEdi), mobile);
        // The code step appears only after the complete number is accepted, which may take a
        // server round trip, hence a wait of up to 10 s.
        waitFor(() -> dialog.findViewById(R.id.thirdStep).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /**
     * Reads a TextView of the dialog by id; the cast fails for any other view type.
     */
    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void knownMemberLogsInByPhoneFromTheMeTab() throws Exception {
        // startMain leaves the main screen one second of looper time for its first loads before
        // the test clicks.
        MainActivity_ main = AccountSupport.startMain().get();
        main.findViewById(R.id.tab_me).performClick();
        View dialog = loginDialog(main);
        tap(dialog.findViewById(R.id.loginByPhone));
        // Half a second for the switch to the phone step, then the number is set in one call, as a
        // paste, not key by key.
        TestSupport.idleFor(500);
        ((EditText) dialog.findViewById(R.id.mobileEdi)).setText("13800000001"); // pasted
        waitFor(() -> dialog.findViewById(R.id.thirdStep).getVisibility() == View.VISIBLE);
        // The prompt masks the middle four digits: 13800000001 is shown as 138****0001.
        assertTrue(TestSupport.visibleTexts(dialog).contains("手机号 138****0001 会收到验证码"));
        // Member 1 already has this number, so the nickname row stays hidden; a new number shows
        // it, as the registration test checks.
        assertEquals(View.GONE, dialog.findViewById(R.id.nickNameRe).getVisibility());
        // the countdown: no new code for 60 s, then one more
        View resend = dialog.findViewById(R.id.getVerifyCode);
        // Right after a code is sent, the resend button is disabled and shows the seconds left;
        // the pattern accepts 0 to 59.
        assertFalse(resend.isEnabled());
        assertTrue(text(dialog, R.id.getVerifyCode).matches("[1-5]?[0-9]"));
        // The looper clock is moved on directly, without wall time: after 30 s the button is still
        // disabled, and after 60 s it is enabled again and reads 重新获取.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(resend.isEnabled());
        assertEquals("重新获取", text(dialog, R.id.getVerifyCode));
        // The first code is taken out of the store, so verifyCode turning non-null again below
        // proves that a second code was sent.
        String first = server.store.verifyCode("13800000001");
        server.store.takeVerifyCode("13800000001", first);
        // tap places this click at least 1.05 s after the previous tap on the wall clock.
        tap(resend);
        // Both must hold: a new code is stored, and the button has gone back into its countdown.
        waitFor(() -> server.store.verifyCode("13800000001") != null && !resend.isEnabled());

        // For a known member, typing the full code logs in on its own; no commit click is made
        // here, unlike in the registration test.
        type(dialog.findViewById(R.id.verifyCodeEdi), server.store.verifyCode("13800000001"));
        waitFor(UserUtil::isLogin);
        assertEquals(1, UserUtil.getMemberId());
        assertEquals("阿木", UserUtil.getMemberName());
        // The token UserUtil now holds maps to member 1 in the server's store, so it is one the
        // server issued on this login.
        assertEquals(1, server.store.memberOfToken(UserUtil.getToken()));
        // The login was also persisted as a LoginEntity row.
        assertEquals(1, LoginEntity.listAll(LoginEntity.class).get(0).getMemberId());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The dialog is dismissed after login; the Me tab then switches the pager to page 3
        // instead of asking for a login.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("login") == null);
        main.findViewById(R.id.tab_me).performClick();
        assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void newMemberRegistersFromThePublishButtonAndThePublishGoesOn() throws Exception {
        MainActivity_ main = AccountSupport.startMain().get();
        // The publish button is the entry here; 13900000009 has no member in the store, so the
        // dialog runs registration.
        View dialog = toCodeStep(main, R.id.fabText, "13900000009");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nickNameRe).getVisibility());
        // A new member gives a code and a nickname; here it is the commit click that completes the
        // login.
        type(dialog.findViewById(R.id.verifyCodeEdi), server.store.verifyCode("13900000009"));
        type(dialog.findViewById(R.id.nickNameEdi), "新人abc");
        tap(dialog.findViewById(R.id.commit));
        waitFor(UserUtil::isLogin);
        // The new member row is found by its mobile; its memberName must be the typed nickname and
        // its ID the member now logged in.
        JsonObject member = server.store.table("members").first(r -> "13900000009".equals(r.get("mobile").getAsString()));
        assertEquals("新人abc", member.get("memberName").getAsString());
        assertEquals(member.get("ID").getAsInt(), UserUtil.getMemberId());
        // the text publish that asked for the login opens
        waitFor(() -> YXQApplication.sPublishDialog != null && YXQApplication.sPublishDialog.isShowing());
    }

    @Test
    public void wrongPhoneCodeOrNicknameShowsItsMessageAndSendsNothing() throws Exception {
        MainActivity_ main = AccountSupport.startMain().get();
        // The message tab is another entry that asks a logged-out user for a login.
        main.findViewById(R.id.tab_message).performClick();
        View dialog = loginDialog(main);
        tap(dialog.findViewById(R.id.loginByPhone));
        // This 11-digit number is refused with a toast, and no code is stored for it.
        type(dialog.findViewById(R.id.mobileEdi), "12345678901");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.verifyCode("12345678901"));

        // doClear empties the number field before a valid new number is typed.
        tap(dialog.findViewById(R.id.doClear));
        type(dialog.findViewById(R.id.mobileEdi), "13900000009");
        waitFor(() -> dialog.findViewById(R.id.thirdStep).getVisibility() == View.VISIBLE);
        // The member count is taken once the code has been sent and before any commit, so the end
        // of the test can show that the commits added no row.
        int members = server.store.table("members").size();
        // Commit with the code field still empty.
        tap(dialog.findViewById(R.id.commit));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(dialog.findViewById(R.id.verifyCodeEdi), server.store.verifyCode("13900000009"));
        // Code given but no nickname: refused with a toast, and the progress view is never shown.
        tap(dialog.findViewById(R.id.commit));
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.registProgress).getVisibility());
        EditText nickname = dialog.findViewById(R.id.nickNameEdi);
        // This nickname is refused by a toast that quotes it, and the field is emptied, so the
        // next nickname goes into an empty field.
        type(nickname, "小6");
        tap(dialog.findViewById(R.id.commit));
        assertEquals("昵称不能为小6", ShadowToast.getTextOfLatestToast());
        assertEquals("", nickname.getText().toString());
        // The ! character is outside the set of characters the toast lists.
        type(nickname, "ab!");
        tap(dialog.findViewById(R.id.commit));
        assertEquals("昵称只能输入中文、英文、数字、字母、-、_、.", ShadowToast.getTextOfLatestToast());
        // Half a second for any late request to land before the store and the login state are
        // checked.
        TestSupport.idleFor(500);
        assertEquals(members, server.store.table("members").size());
        assertFalse(UserUtil.isLogin());
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() throws Exception {
        MainActivity_ main = AccountSupport.startMain().get();
        View dialog = toCodeStep(main, R.id.tab_me, "13800000002");
        String code = server.store.verifyCode("13800000002");
        // A code one higher, wrapped to four digits: 1234 becomes 1235 and 9999 becomes 0000, so
        // it differs from any stored code of up to four digits; typing it in full submits it.
        type(dialog.findViewById(R.id.verifyCodeEdi), String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        // The refusal comes back from the server, so the toast is awaited rather than checked at
        // once.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The field is cleared, and the stored code stays unchanged, so a wrong try does not use
        // the code up.
        assertEquals("", text(dialog, R.id.verifyCodeEdi));
        assertFalse(UserUtil.isLogin());
        assertEquals(code, server.store.verifyCode("13800000002"));
    }

    @Test
    public void wechatSignInRegistersAndLogsIn() throws Exception {
        // The answer the sign-in returns, with the keys openid, nickname, headimgurl, sex,
        // province and city.
        Map<String, String> account = new HashMap<>();
        account.put("openid", "wx-openid-1");
        account.put("nickname", "微信 玩家!");
        account.put("headimgurl", "http://cdn.example/wx.png");
        account.put("sex", "2");
        account.put("province", "广东");
        account.put("city", "广州");
        UMShareAPI.signInAnswer = account;
        MainActivity_ main = AccountSupport.startMain().get();
        main.findViewById(R.id.tab_me).performClick();
        tap(loginDialog(main).findViewById(R.id.btn_login_wx));
        waitFor(UserUtil::isLogin);
        // The member row is looked up by the ID the app logged in as.
        JsonObject member = server.store.table("members").get(UserUtil.getMemberId());
        assertEquals("wx-openid-1", member.get("platformKey").getAsString());
        // platformType is 1 for btn_login_wx; the next test gets 3 for btn_login_qq and 2 for
        // btn_login_weibo.
        assertEquals("1", member.get("platformType").getAsString());
        // The space and the ! of the nickname are dropped before it is stored.
        assertEquals("微信玩家", member.get("memberName").getAsString());
        // sex 2 is stored as genderCode 0.
        assertEquals(0, member.get("genderCode").getAsInt());
        // The address is province and city joined by one space.
        assertEquals("广东 广州", UserUtil.getAddress());
    }

    @Test
    public void qqAndWeiboReadTheirOwnAnswersAndCancelledSignInSendsNothing() throws Exception {
        MainActivity_ main = AccountSupport.startMain().get();
        // Counted before any tap, so the check below can show that the answer-less sign-in added
        // no member.
        int members = server.store.table("members").size();
        main.findViewById(R.id.tab_me).performClick();
        View dialog = loginDialog(main);
        // No answer is set yet, so this sign-in returns nothing.
        tap(dialog.findViewById(R.id.btn_login_qq));
        TestSupport.idleFor(500);
        assertFalse(UserUtil.isLogin());
        assertEquals(members, server.store.table("members").size());

        // This answer uses its own keys (screen_name, profile_image_url, gender), not the ones of
        // btn_login_wx.
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "qq-1");
        qq.put("screen_name", "企鹅");
        qq.put("profile_image_url", "");
        qq.put("gender", "男");
        qq.put("province", "北京");
        qq.put("city", "北京");
        UMShareAPI.signInAnswer = qq;
        // A second tap of the same button, spaced by tap, now uses the new answer.
        tap(dialog.findViewById(R.id.btn_login_qq));
        waitFor(UserUtil::isLogin);
        assertEquals("企鹅", UserUtil.getMemberName());
        assertEquals("3", server.store.table("members").get(UserUtil.getMemberId()).get("platformType").getAsString());

        // Only the process-wide login state is reset; the dialog is then reopened from the Me tab.
        AccountSupport.loggedOut();
        Map<String, String> weibo = new HashMap<>();
        weibo.put("uid", "5001");
        // Here the profile arrives as a JSON string under result; 5001 appears both as uid and as
        // idstr, and gender f ends up as genderCode 0.
        weibo.put("result", "{\"idstr\":\"5001\",\"screen_name\":\"微博君\",\"gender\":\"f\","
                + "\"profile_image_url\":\"\",\"location\":\"浙江 杭州\"}");
        UMShareAPI.signInAnswer = weibo;
        main.findViewById(R.id.tab_me).performClick();
        tap(loginDialog(main).findViewById(R.id.btn_login_weibo));
        waitFor(UserUtil::isLogin);
        JsonObject member = server.store.table("members").get(UserUtil.getMemberId());
        assertEquals("微博君", member.get("memberName").getAsString());
        assertEquals("5001", member.get("platformKey").getAsString());
        assertEquals("2", member.get("platformType").getAsString());
        assertEquals(0, member.get("genderCode").getAsInt());
    }

    @Test
    public void agreementLinkOpensTheAgreement() throws Exception {
        MainActivity_ main = AccountSupport.startMain().get();
        main.findViewById(R.id.tab_me).performClick();
        tap(loginDialog(main).findViewById(R.id.agreement));
        // The tap only records the start; the agreement screen is built from that same Intent and
        // registered with show, so closeAll destroys it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginAgreementActivity_.class.getName(), started.getComponent().getClassName());
        LoginAgreementActivity_ agreement = AccountSupport.show(Robolectric.buildActivity(LoginAgreementActivity_.class, started)).get();
        // The full text of the agreement resource must be among the shown texts.
        assertTrue(TestSupport.visibleTexts(agreement).contains(agreement.getString(R.string.login_agreement_content)));
    }
}
