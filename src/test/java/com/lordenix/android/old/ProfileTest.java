/*
 * Drives the Me tab and the profile form under Robolectric against a StubServer that is started
 * fresh for each test. up() seeds two follows and a like by member 2, logs in member 1, opens
 * MeActivity and waits until the member name shows. Each test then opens MemberInfoActivity
 * through openProfile() and changes fields through edit(). It checks the member row in the server
 * store, and for the avatar it checks the uploaded file. down() closes the activities and then
 * stops the server.
 */
package com.lordenix.android.old;

import static com.lordenix.android.old.OldTests.awaitToast;
import static com.lordenix.android.old.OldTests.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.activity.MeActivity;
import com.lordenix.activity.MemberInfoActivity;
import com.lordenix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Job 4 of the older version: the Me tab's summary and the profile form behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {
    /**
     * Started in up() and stopped in down() for each test; its store holds the member rows, tables
     * and files that the assertions read.
     */
    StubServer server;
    /**
     * The Me tab, opened while logged in as member 1. openProfile() clicks through it, and the
     * first test reads both its summary and the result it receives back.
     */
    MeActivity me;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
        // Of the two follow rows by member 2, only this one has attentionMemberId 1. That fits the
        // "1" the first test expects in Text_me_funs, so the row for member 6 must not count.
        server.store.table("follows").insert(OldTests.row("{\"memberId\": 2, \"attentionMemberId\": 1}"));
        server.store.table("follows").insert(OldTests.row("{\"memberId\": 2, \"attentionMemberId\": 6}"));
        server.store.table("likes").insert(OldTests.row("{\"memberId\": 2, \"kind\": \"dynamic\", \"targetId\": 1}"));
        // Login must come before start so MeActivity loads member 1. The await holds until the
        // asynchronous load fills in the name, so the summary assertions read loaded values.
        OldTests.login(server, 1);
        me = OldTests.start(MeActivity.class);
        OldTests.await(() -> "阿木".equals(text(me, R.id.Text_me_member_name)));
    }

    @After
    public void down() {
        OldTests.closeAll();
        server.stop();
    }

    @Test
    public void meShowsSummaryAndEditsProfile() {
        assertEquals("1", text(me, R.id.Text_me_dt));
        assertEquals("0", text(me, R.id.Text_me_gz));
        assertEquals("1", text(me, R.id.Text_me_funs));
        assertEquals("1", text(me, R.id.me_text_allgoodnum));

        MemberInfoActivity info = openProfile();
        assertEquals("每天一局", text(info, R.id.text_member_info_qm));
        // The form saves a field when it loses focus. The "保存成功" toast is awaited as the sign that
        // this save finished; the stored sign is checked only after the other saves.
        edit(info, R.id.text_member_info_qm, "今晚上分");
        awaitToast("保存成功");
        edit(info, R.id.text_member_info_name, "阿木木木");
        // No toast is awaited for the name or the game id. Instead the test polls the server's
        // member row until the new value lands.
        OldTests.await(() -> "阿木木木".equals(OldTests.member(server, 1).get("memberName").getAsString()));
        edit(info, R.id.text_member_info_gameinfo_id, "AMU007");
        OldTests.await(() -> "AMU007".equals(OldTests.member(server, 1).get("gameId").getAsString()));
        // The area is picked through AccountTest.pickArea. The await tests has("areaId") first
        // because get() on an absent key returns null and getAsString would then throw.
        click(info, R.id.text_member_info_gameinfo_qf);
        AccountTest.pickArea("网通", "网通二区");
        OldTests.await(() -> OldTests.member(server, 1).has("areaId")
                && "网通二区".equals(OldTests.member(server, 1).get("areaId").getAsString()));
        assertEquals("今晚上分", OldTests.member(server, 1).get("memberSign").getAsString());

        // back hands the new name to the Me tab
        click(info, R.id.btn_dlhead_top);
        // Back finishes the form, but Robolectric does not deliver its result. The next line pops
        // the intent MeActivity started and hands it to MeActivity together with the form's result
        // code and intent.
        assertEquals(true, info.isFinishing());
        shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivityForResult().intent,
                shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // Checked with no await right after receiveResult, so the Me tab must update its name
        // synchronously from the delivered result.
        assertEquals("阿木木木", text(me, R.id.Text_me_member_name));
    }

    @Test
    public void takenNicknameIsRefused() {
        MemberInfoActivity info = openProfile();
        // Member 2's row, as returned by member(), gets the name after the form has opened. The
        // form only meets the clash when it saves.
        OldTests.member(server, 2).addProperty("memberName", "小鹿小鹿");
        edit(info, R.id.text_member_info_name, "小鹿小鹿");
        awaitToast("昵称已存在");
        // A refused save must leave member 1's stored name unchanged.
        assertEquals("阿木", OldTests.member(server, 1).get("memberName").getAsString());
    }

    @Test
    public void avatarUploadsThroughQiniu() {
        // Set before the form opens, so the form already sees external storage as mounted when it
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MemberInfoActivity info = openProfile();
        // The form fetches its upload token as it opens. Waiting until the private field is
        // non-null keeps the avatar flow from starting before the token exists.
        OldTests.await(() -> uploadToken(info) != null);
        click(info, R.id.layout_member_info_tx);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser dialog leads to the gallery pick, as the following asserts on
        // ACTION_PICK and the images URI show.
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Returning a content URI as the picked image makes the form start a crop request next.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // A 200x200 solid red bitmap is returned under the "data" extra of the crop result. The
        // form uploads this image.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // m is read once, and the lambda calls getAsString on its headerUrl. The row must
        // therefore carry that key, empty until the upload sets it to a key that the server's file
        // store holds.
        JsonObject m = OldTests.member(server, 1);
        OldTests.await(() -> !m.get("headerUrl").getAsString().isEmpty());
        assertNotNull(server.store.file(m.get("headerUrl").getAsString()));
    }

    /** Opens the profile form from the Me tab's member row. */
    private MemberInfoActivity openProfile() {
        // The click only records a started-for-result intent. peek leaves it queued so the first
        // test can later pop it with getNextStartedActivityForResult to route the result back.
        click(me, R.id.layout_me_userid);
        Intent intent = shadowOf(me).peekNextStartedActivityForResult().intent;
        assertEquals(MemberInfoActivity.class.getName(), intent.getComponent().getClassName());
        return OldTests.start(MemberInfoActivity.class, intent);
    }

    /** The upload token the form fetched from secretKey.htm as it opened. */
    private static Object uploadToken(Activity form) {
        try {
            // secretKey is read by reflection from BaseCommonActivity. A missing field or a
            // refused access becomes an AssertionError that fails the test.
            java.lang.reflect.Field key = BaseCommonActivity.class.getDeclaredField("secretKey");
            key.setAccessible(true);
            return key.get(form);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types into a field of the form and leaves it, as the form saves on leaving a field. */
    private static void edit(Activity a, int id, String value) {
        EditText field = (EditText) a.findViewById(id);
        // Focus goes to the field first so that leaving it later is a real focus change.
        // ll_member_info_tx is made focusable in touch mode so it can take focus; taking it pulls
        // focus off the field, and that triggers the form's save.
        field.requestFocus();
        field.setText(value);
        View other = a.findViewById(R.id.ll_member_info_tx);
        other.setFocusableInTouchMode(true);
        other.requestFocus();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
