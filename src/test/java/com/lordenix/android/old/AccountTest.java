/*
 * Covers the older login and registration screens against a fresh stub server in which member 1 is
 * given the password "mima123". Screens are started straight from Intents through OldTests; text
 * is entered with setText and buttons are clicked, and results are checked through toasts and
 * recorded Intents. Started screens are only recorded by Robolectric, so the registration test
 * starts the profile screen itself from the captured Intent. Each test checks both the client's
 * saved preferences (SPUtils) and the rows the stub server holds.
 */
package com.lordenix.android.old;

import static com.lordenix.android.old.OldTests.awaitToast;
import static com.lordenix.android.old.OldTests.click;
import static com.lordenix.android.old.OldTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lordenix.activity.MainActivity;
import com.lordenix.activity.login.LoginMobileActivity;
import com.lordenix.activity.login.RegisterActivity;
import com.lordenix.activity.login.WriteRegistMsgActivity;
import com.lordenix.android.R;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Jobs 2 and 3 of the older version: log in with mobile and password; register, then complete the profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {
    /**
     * A new stub server per test; its store's members table is read for passwords, IDs and profile
     * fields.
     */
    StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
        // Only member 1 gets a password here; the login tests use it.
        OldTests.member(server, 1).addProperty("loginPwd", "mima123");
    }

    @After
    public void down() {
        // Screens and preferences are cleared before the server stops, so one test's login does
        // not carry into the next.
        OldTests.closeAll();
        server.stop();
    }

    @Test
    public void logsInWithMobileAndPassword() {
        LoginMobileActivity login = OldTests.start(LoginMobileActivity.class);
        type(login, R.id.txt_login_mobile, "13800000001");
        type(login, R.id.txt_login_mobile_pw, "mima123");
        click(login, R.id.btn_login_mobile_ljdl);
        // A successful login finishes the login screen, so the test waits for isFinishing instead
        // of a toast.
        OldTests.await(login::isFinishing);

        String signKey = (String) SPUtils.get(login, "signKey", "");
        // The sign key begins with member ID, name and mobile joined by '|': for member 1 that is
        // "1|阿木|13800000001|", followed by more text that is not checked.
        assertTrue(signKey, signKey.startsWith("1|阿木|13800000001|"));
        // The saved sign is the MD5 of the saved sign key.
        assertEquals(StringUtils.MD5(signKey), SPUtils.get(login, "sign", ""));
        assertEquals("阿木", SPUtils.get(login, "memberName", ""));
        // After login the client also reports the member online; the wait passes once the store
        // holds an onlineReports row for member 1.
        OldTests.await(() -> server.store.table("onlineReports").first(r -> r.get("memberId").getAsLong() == 1) != null);
    }

    @Test
    public void loginRefusesBadInput() {
        LoginMobileActivity login = OldTests.start(LoginMobileActivity.class);
        // Ten digits, one short, so the phone check fails before the password is looked at.
        type(login, R.id.txt_login_mobile, "1380000000");
        click(login, R.id.btn_login_mobile_ljdl);
        awaitToast("请输入正确的11位手机号");
        type(login, R.id.txt_login_mobile, "13800000001");
        // A valid mobile with an empty password field reaches the next rule, the empty-password
        // toast.
        click(login, R.id.btn_login_mobile_ljdl);
        awaitToast("密码不能为空");
        // "mima124" differs from the stored "mima123" by one character, so the server refuses the
        // pair.
        type(login, R.id.txt_login_mobile_pw, "mima124");
        click(login, R.id.btn_login_mobile_ljdl);
        awaitToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // No sign is saved after a refused login; the empty string is the get default.
        assertEquals("", SPUtils.get(login, "sign", ""));
    }

    @Test
    public void registersThenCompletesProfile() {
        RegisterActivity reg = OldTests.start(RegisterActivity.class);
        type(reg, R.id.txt_reg_mobile, "13900000009");
        // Requesting a code works for a mobile that has no member yet.
        click(reg, R.id.btn_reg_getyzm);
        awaitToast("验证码已发送，请查收");
        Button send = (Button) reg.findViewById(R.id.btn_reg_getyzm);
        // Right after sending, the button is disabled and its label counts down.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重发"));
        // The code is read from the stub store for that mobile, as the server issued it.
        type(reg, R.id.txt_reg_yzm, server.store.verifyCode("13900000009"));
        // the password fields drop Chinese letters as they are typed
        for (char c : "pass密99".toCharArray()) ((EditText) reg.findViewById(R.id.txt_reg_pw)).append(String.valueOf(c));
        // Each character is appended on its own so the field's input filtering sees it; "pass密99"
        // becomes "pass99".
        assertEquals("pass99", ((EditText) reg.findViewById(R.id.txt_reg_pw)).getText().toString());
        type(reg, R.id.txt_reg_repw, "pass99");
        click(reg, R.id.btn_reg_ljzc);

        // The registration result is a recorded Intent for the profile screen, not a started
        // screen.
        Intent next = OldTests.nextStarted();
        assertEquals(WriteRegistMsgActivity.class.getName(), next.getComponent().getClassName());
        // The new member is found in the store by mobile, and its stored password is the filtered
        // "pass99".
        JsonObject m = server.store.table("members").first(r -> "13900000009".equals(r.get("mobile").getAsString()));
        assertEquals("pass99", m.get("loginPwd").getAsString());
        // The profile screen's memberId extra must be the new member's stored ID.
        assertEquals(m.get("ID").getAsInt(), next.getIntExtra("memberId", 0));

        // The profile screen is started by the test from the captured Intent, so it keeps that
        // Intent's memberId.
        WriteRegistMsgActivity info = OldTests.start(WriteRegistMsgActivity.class, next);
        type(info, R.id.txt_consummate_memberName, "新来的玩家");
        // Choosing female leads to genderCode 0 in the store, checked below.
        click(info, R.id.radioFemale);
        // Clicking the address field opens the area picker popup that pickArea works in.
        click(info, R.id.txt_consummate_address);
        pickArea("广东省", "深圳市");
        // The address field shows the province and city joined by one space.
        assertEquals("广东省 深圳市", ((EditText) info.findViewById(R.id.txt_consummate_address)).getText().toString());
        click(info, R.id.btn_consummate_next);

        // Completing the profile moves on to the tab hub.
        Intent hub = OldTests.nextStarted();
        assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("新来的玩家", m.get("memberName").getAsString());
        assertEquals("广东省 深圳市", m.get("address").getAsString());
        assertEquals(0, m.get("genderCode").getAsInt());
        // The new nickname is also saved locally.
        assertEquals("新来的玩家", SPUtils.get(info, "memberName", ""));
    }

    @Test
    public void registerRulesAndResendTimer() {
        // 13800000001 is member 1's mobile, yet a code is still sent for it; the duplicate is
        // caught only at registration.
        RegisterActivity reg = OldTests.start(RegisterActivity.class);
        type(reg, R.id.txt_reg_mobile, "13800000001");
        click(reg, R.id.btn_reg_getyzm);
        awaitToast("验证码已发送，请查收");
        // the code can be sent again after 40 s
        Button send = (Button) reg.findViewById(R.id.btn_reg_getyzm);
        // The seconds are parsed from the label; if it reads "40秒后重发", left is 40.
        int left = Integer.parseInt(send.getText().toString().replace("秒后重发", ""));
        // Idling left − 1 seconds, 39 in that example, keeps the button disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left - 1));
        assertFalse(send.isEnabled());
        // Two more seconds (41 in all) pass the end of the countdown, so the button is enabled
        // again and its label is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(send.isEnabled());
        assertEquals("发送验证码", send.getText().toString());

        type(reg, R.id.txt_reg_yzm, server.store.verifyCode("13800000001"));
        type(reg, R.id.txt_reg_pw, "abc123");
        type(reg, R.id.txt_reg_repw, "abc124");
        click(reg, R.id.btn_reg_ljzc);
        // Mismatched passwords are refused before the mobile is checked.
        awaitToast("两次密码输入不一致");
        type(reg, R.id.txt_reg_repw, "abc123");
        click(reg, R.id.btn_reg_ljzc);
        // With matching passwords the request reaches the server, which refuses a mobile that is
        // already registered.
        awaitToast("该手机号已注册");
    }

    @Test
    public void profileFormChecksNickname() {
        // Member 2 is logged in, and then its saved nickname is emptied so the form starts with no
        // name.
        OldTests.login(server, 2);
        SPUtils.put(OldTests.app(), "memberName", "");
        WriteRegistMsgActivity info = OldTests.start(WriteRegistMsgActivity.class);
        click(info, R.id.btn_consummate_next);
        // With the nickname empty, the other fields are not checked yet.
        awaitToast("昵称不能为空");
        type(info, R.id.txt_consummate_memberName, "小鹿");
        // A two-character nickname is refused.
        click(info, R.id.btn_consummate_next);
        awaitToast("网络异常,请稍后再试"); // ToastUtil shows texts over 15 characters as its network notice
        type(info, R.id.txt_consummate_memberName, "小鹿1234");
        click(info, R.id.btn_consummate_next);
        // "小鹿1234", six characters, passes the nickname check, so the missing area is reported
        // next.
        awaitToast("地区不能为空");
        // Member 1 is renamed in the store so the new nickname is taken by another member.
        OldTests.member(server, 1).addProperty("memberName", "小鹿1234");
        type(info, R.id.txt_consummate_address, "上海市 上海市");
        click(info, R.id.btn_consummate_next);
        // With every field filled, the server refuses the nickname as a duplicate.
        awaitToast("昵称已存在");
        // The refused save leaves member 2's stored name unchanged.
        assertEquals("小鹿", OldTests.member(server, 2).get("memberName").getAsString());
    }

    /** Picks a province and a city in the shown area picker. */
    static void pickArea(String province, String city) {
        // The popup is taken as the most recently added window root, so it must be the last window
        // opened.
        android.view.View popup = OldTests.latestWindow();
        ListView groups = (ListView) popup.findViewById(R.id.lv_area_group);
        ListView children = (ListView) popup.findViewById(R.id.lv_area_child);
        // The province is clicked first; only then is the city looked for in the child list.
        clickItem(groups, province);
        clickItem(children, city);
    }

    /**
     * Items are compared with equals against the adapter's own objects, so only items equal to the
     * String match; the first match wins.
     */
    static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                // The view is passed as null, and the position is used as the row ID.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing item fails the test with its text.
        throw new AssertionError("no item " + text);
    }
}
