/*
 * Walks the settings screens under Robolectric against a StubServer started per test, where member
 * 1 is given the login password "mima123". Tests log in when needed and start each screen directly
 * or from the intent the previous screen recorded. They type and click, then check toasts, SPUtils
 * preferences, the application's chat notification flag and rows in the server store. Verification
 * codes are read from the store's verifyCode for the number the code was sent to. down() clears
 * UMShareAPI.signInAnswer, which one test sets so a platform sign-in succeeds.
 */
package com.lordenix.android.old;

import static com.lordenix.android.old.OldTests.app;
import static com.lordenix.android.old.OldTests.awaitToast;
import static com.lordenix.android.old.OldTests.click;
import static com.lordenix.android.old.OldTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordenix.activity.MainActivity;
import com.lordenix.activity.SettingActivity;
import com.lordenix.activity.login.LoginMobileActivity;
import com.lordenix.activity.setting.FeedbackActivity;
import com.lordenix.activity.setting.SettingAboutActivity;
import com.lordenix.activity.setting.SettingAccountManageActivity;
import com.lordenix.activity.setting.SettingChangeMobileActivity;
import com.lordenix.activity.setting.SettingNoticeActivity;
import com.lordenix.activity.setting.SettingPassWordActivity;
import com.lordenix.android.R;
import com.lordenix.config.YXQAapplication;
import com.lordenix.util.SPUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Job 5 of the older version: the settings screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * Started in up() and stopped in down(); tests read members, codes and bind rows from its
     * store.
     */
    StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
        // The change-mobile test retypes this password, so it has to be in the row before any
        // screen checks it.
        OldTests.member(server, 1).addProperty("loginPwd", "mima123");
    }

    @After
    public void down() {
        // signInAnswer is static, so resetting it keeps one test's successful sign-in from
        // reaching later tests. Left null, a sign-in ends in the "授权取消" toast.
        UMShareAPI.signInAnswer = null;
        OldTests.closeAll();
        server.stop();
    }

    @Test
    public void logoutForgetsTheMember() {
        // Member 6 gets a settings screen with Layout_setting_mmxg hidden, while member 1, whose
        // mobile is 13800000001, sees it.
        OldTests.login(server, 6);
        SettingActivity noMobile = OldTests.start(SettingActivity.class);
        assertEquals(View.GONE, noMobile.findViewById(R.id.Layout_setting_mmxg).getVisibility());

        OldTests.login(server, 1);
        SettingActivity settings = OldTests.start(SettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.Layout_setting_mmxg).getVisibility());
        // Logging out finishes the screen and resets "sign" and "memberId" in SPUtils to their
        // defaults. The server then receives an online report with memberId 0, which the test
        // polls for.
        click(settings, R.id.txt_setting_exit);
        assertTrue(settings.isFinishing());
        assertEquals("", SPUtils.get(app(), "sign", ""));
        assertEquals(0, SPUtils.get(app(), "memberId", 0));
        OldTests.await(() -> server.store.table("onlineReports").first(r -> r.get("memberId").getAsLong() == 0) != null);
    }

    @Test
    public void aboutAndNoticeToggles() {
        SettingAboutActivity about = OldTests.start(SettingAboutActivity.class);
        assertEquals("66Android版本号:1.0.0", text(about, R.id.set_about_version));

        SettingNoticeActivity notice = OldTests.start(SettingNoticeActivity.class);
        assertEquals("开", text(notice, R.id.set_notice_sy));
        // Each click flips one toggle. The sound toggle writes "notification_Sound" to SPUtils,
        // and the chat toggle sets the application's notification_ChatMessages field.
        click(notice, R.id.set_notice_sy);
        click(notice, R.id.set_notice_ltxxtz);
        assertEquals("关", text(notice, R.id.set_notice_sy));
        assertEquals(false, SPUtils.get(app(), "notification_Sound", true));
        assertEquals(false, ((YXQAapplication) app()).notification_ChatMessages);
        // A new instance reads the saved states back. The chat toggle stays "关", while
        // set_notice_zd, never clicked, keeps "开".
        SettingNoticeActivity again = OldTests.start(SettingNoticeActivity.class);
        assertEquals("关", text(again, R.id.set_notice_ltxxtz));
        assertEquals("开", text(again, R.id.set_notice_zd));
    }

    @Test
    public void changesPasswordWithCode() {
        OldTests.login(server, 1);
        SettingActivity settings = OldTests.start(SettingActivity.class);
        click(settings, R.id.txt_setting_xgmm);
        SettingPassWordActivity pw = OldTests.start(SettingPassWordActivity.class, OldTests.nextStarted());
        // The mobile field is filled from the logged-in member 1.
        assertEquals("13800000001", text(pw, R.id.txt_setpw_mobile));
        click(pw, R.id.btn_setpw_getyzm);
        awaitToast("验证码已发送，请查收");
        // The code is taken from the stub store for the number it was sent to.
        type(pw, R.id.txt_setpw_yzm, server.store.verifyCode("13800000001"));
        type(pw, R.id.txt_setpw_pw, "xin456");
        // A mismatched confirmation is refused with a toast first. Only the matching retype saves,
        // after which loginPwd is "xin456".
        type(pw, R.id.txt_setpw_newpw, "xin457");
        click(pw, R.id.btn_setpw_qrxg);
        awaitToast("两次密码输入不一致");
        type(pw, R.id.txt_setpw_newpw, "xin456");
        click(pw, R.id.btn_setpw_qrxg);
        awaitToast("修改成功");
        assertEquals("xin456", OldTests.member(server, 1).get("loginPwd").getAsString());
    }

    @Test
    public void forgottenPasswordIsResetWithoutLogin() {
        // Reached from the login screen with nobody logged in, so the mobile is typed by hand. An
        // unregistered number gets the "手机号尚未注册" toast instead of a code.
        LoginMobileActivity login = OldTests.start(LoginMobileActivity.class);
        click(login, R.id.btn_login_wjmm);
        SettingPassWordActivity pw = OldTests.start(SettingPassWordActivity.class, OldTests.nextStarted());
        type(pw, R.id.txt_setpw_mobile, "13900000000");
        click(pw, R.id.btn_setpw_getyzm);
        awaitToast("手机号尚未注册");
        type(pw, R.id.txt_setpw_mobile, "13800000002");
        click(pw, R.id.btn_setpw_getyzm);
        awaitToast("验证码已发送，请查收");
        type(pw, R.id.txt_setpw_yzm, server.store.verifyCode("13800000002"));
        type(pw, R.id.txt_setpw_pw, "lu2017");
        type(pw, R.id.txt_setpw_newpw, "lu2017");
        click(pw, R.id.btn_setpw_qrxg);
        awaitToast("修改成功");
        // 13800000002 belongs to member 2, so member 2's password is the one reset.
        assertEquals("lu2017", OldTests.member(server, 2).get("loginPwd").getAsString());
    }

    @Test
    public void changesMobileFromAccountManagement() {
        OldTests.login(server, 1);
        // The screen is started from a hand-built intent carrying memberId 1 as an int extra.
        SettingAccountManageActivity manage = OldTests.start(SettingAccountManageActivity.class,
                new Intent(app(), SettingAccountManageActivity.class).putExtra("memberId", 1));
        click(manage, R.id.btn_zhgl_sjh);
        SettingChangeMobileActivity change = OldTests.start(SettingChangeMobileActivity.class, OldTests.nextStarted());
        type(change, R.id.txt_set_change_mobile, "13900000001");
        click(change, R.id.btn_set_change_mobile_getyzm);
        awaitToast("验证码已发送，请查收");
        // the code goes to the member's present number
        type(change, R.id.txt_set_change_mobile_yzm, server.store.verifyCode("13800000001"));
        // Both password fields carry the current password set in up().
        type(change, R.id.txt_set_change_mobile_pw, "mima123");
        type(change, R.id.txt_set_change_mobile_repw, "mima123");
        click(change, R.id.btn_set_change_mobile_qrxg);
        // On success the screen starts MainActivity on tab 3, and the member's stored mobile
        // becomes the new number.
        Intent hub = OldTests.nextStarted();
        assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(3, hub.getIntExtra("tabhostIndex", 0));
        assertEquals("13900000001", OldTests.member(server, 1).get("mobile").getAsString());
    }

    @Test
    public void bindsAndUnbindsOtherPlatforms() {
        OldTests.login(server, 1);
        // A bind row with platformType 1 is what btn_zhgl_wx shows as bound ("解绑") once the screen
        // has loaded the binds.
        server.store.table("platformBinds").insert(OldTests.row("{\"memberId\": 1, \"platformType\": 1, \"platformKey\": \"wx-1\"}"));
        SettingAccountManageActivity manage = OldTests.start(SettingAccountManageActivity.class,
                new Intent(app(), SettingAccountManageActivity.class).putExtra("memberId", 1));
        OldTests.await(() -> "解绑".equals(text(manage, R.id.btn_zhgl_wx)));
        assertEquals("未绑定", text(manage, R.id.btn_zhgl_qq));

        // With signInAnswer null the sign-in is cancelled. Setting a map with uid "qq-9" makes the
        // next click succeed and store a bind row of platformType 3 with that key.
        click(manage, R.id.btn_zhgl_qq);
        awaitToast("授权取消");
        UMShareAPI.signInAnswer = Collections.singletonMap("uid", "qq-9");
        click(manage, R.id.btn_zhgl_qq);
        OldTests.await(() -> "解绑".equals(text(manage, R.id.btn_zhgl_qq)));
        // Exactly one matching row, so the successful sign-in writes once and the cancelled one
        // wrote nothing.
        assertEquals(1, server.store.table("platformBinds").where(r -> "qq-9".equals(r.get("platformKey").getAsString())
                && r.get("platformType").getAsInt() == 3).size());

        // Clicking a bound button unbinds. The label returns to "未绑定", and the platformType 1 row
        // is gone from the store.
        click(manage, R.id.btn_zhgl_wx);
        OldTests.await(() -> "未绑定".equals(text(manage, R.id.btn_zhgl_wx)));
        assertNull(server.store.table("platformBinds").first(r -> r.get("platformType").getAsInt() == 1));
    }

    @Test
    public void feedbackIsStored() {
        OldTests.login(server, 1);
        FeedbackActivity feedback = OldTests.start(FeedbackActivity.class);
        // Text of spaces only counts as empty and is refused before anything is sent.
        type(feedback, R.id.filter_edit_feedback, "   ");
        click(feedback, R.id.tv_submit);
        awaitToast("意见反馈信息不可为空");
        type(feedback, R.id.filter_edit_feedback, "希望加个夜间模式");
        click(feedback, R.id.tv_submit);
        // The screen finishes after a successful submit. Waiting for that keeps the advices lookup
        // from running before the row is stored.
        OldTests.await(feedback::isFinishing);
        assertEquals("希望加个夜间模式", server.store.table("advices").first(r -> r.get("memberId").getAsLong() == 1)
                .get("adviceText").getAsString());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
