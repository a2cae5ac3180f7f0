/*
 * Tests the profile editor as opened from the logged-in member's own home toolbar, and how its
 * result flows back to that home. openFromMyHome stores the home and the captured start in fields,
 * and backToHome later feeds the editor's result into that same home, so a test calls them in that
 * order. The tests cover nickname rules and input filtering, the locked gender and unset gender,
 * saving the signature on focus loss, and the address wheels. They also cover the avatar pick,
 * crop and upload chain, and binding a game account through two dialogs. Saved values are read
 * back from the server's members table.
 */
package com.lordenix.android.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CropImageActivity;
import com.lordenix.android.activities.ModifyUserInfoActivity_;
import com.lordenix.android.activities.SelectPhotoGridActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.models.GameServerEntity;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 4: editing my profile, opened from my own home. */
public class ModifyUserInfoTest extends UserTestBase {

    /**
     * Set by openFromMyHome and used by backToHome and later checks; JUnit makes a new instance
     * per test, so tests don't share it.
     */
    UserHomeActivity_ home;
    /**
     * The captured start-for-result from home; its intent is passed back with the result so home
     * can match the request.
     */
    ShadowActivity.IntentForResult edit;

    /** My home's edit entry, as its toolbar menu opens it. */
    private ModifyUserInfoActivity_ openFromMyHome(int me) {
        TestSupport.login(server, me);
        home = home(me);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.userhome_menu_modidy_info, 0);
        // The menu action starts the editor for a result, with request code 888, rather than just
        // starting it.
        edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(888, edit.requestCode);
        ModifyUserInfoActivity_ a = open(ModifyUserInfoActivity_.class, edit.intent);
        // Waits until at least one game server entity is stored, so the editor's fetch is done
        // before any wheel needs it.
        waitFor(() -> GameServerEntity.count(GameServerEntity.class) > 0); // the game servers it fetched
        return a;
    }

    /** Hands the profile screen's result back to my home, as the system does when it closes. */
    private void backToHome(Activity a) {
        // A result is read only after the editor has finished.
        assertTrue(a.isFinishing());
        // Robolectric doesn't deliver the result on its own; this hands home the editor's result
        // code and data for the captured request.
        shadowOf(home).receiveResult(edit.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    private static void toastIs(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nicknameRulesThenSavedAndShownOnHome() {
        ModifyUserInfoActivity_ a = openFromMyHome(1);
        // The nickname field is prefilled with member 1's stored name.
        EditText name = a.findViewById(R.id.mui_content0);
        assertEquals("阿木", name.getText().toString());

        name.setText("");
        // Back validates first: an empty name gets a toast, and the screen stays open.
        a.onBackPressed();
        toastIs("抱歉，昵称不能为空");
        name.setText("小6");
        a.onBackPressed();
        // A reserved name is rejected the same way, and the screen isn't finishing.
        toastIs("抱歉，昵称不能叫“小6”");
        assertFalse(a.isFinishing());

        // Input is cut at 16 units with each Chinese character counting 2, so 18 characters become
        // 8.
        name.setText("一二三四五六七八九十一二三四五六七八");
        assertEquals("一二三四五六七八", name.getText().toString()); // 16, a Chinese character counting 2
        name.setText("新 名字!"); // shorter than the name it replaces
        // The space and "!" are stripped as they are typed, and a toast names the allowed
        // characters.
        assertEquals("新名字", name.getText().toString());
        toastIs("抱歉，只能输入中文、字母、数字和._-");

        a.onBackPressed(); // asks whether to save
        // Confirming saves to the server and closes the screen; the stored name is checked
        // afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        waitFor(a::isFinishing);
        assertEquals("新名字", field(1, "memberName"));
        backToHome(a);
        // Home redraws with the new name once it gets the result.
        waitFor(() -> shows(home, "新名字"));
    }

    @Test
    public void genderLockedSignatureEmptiedAddressPicked() {
        ModifyUserInfoActivity_ a = openFromMyHome(1);
        click(a, R.id.mui_content1); // 男, set at registration
        toastIs("不能修改性别");

        EditText sign = a.findViewById(R.id.mui_content3);
        sign.requestFocus();
        sign.setText(""); // may be empty
        a.findViewById(R.id.mui_content0).requestFocus(); // sent as it loses focus
        // The signature is stored as an empty string rather than rejected.
        waitFor(() -> field(1, "memberSign").isEmpty());

        click(a, R.id.mui_content2);
        // The address picker is a popup window, not a dialog, so it is fetched through the
        // application's shadow.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.address_province)).setCurrentItem(4);
        ((WheelView) picker.findViewById(R.id.address_city)).setCurrentItem(1);
        // Confirming writes the chosen province and city into the field, joined by a space;
        // nothing is stored until the save on back.
        picker.findViewById(R.id.address_confirm).performClick();
        assertTrue(shows(a, "河北省 唐山市"));
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        waitFor(a::isFinishing);
        assertEquals("河北省 唐山市", field(1, "address"));
        // Both the gender text and genderCode 1 remain as they were despite the earlier tap.
        assertEquals("男", ((TextView) a.findViewById(R.id.mui_content1)).getText().toString());
        assertEquals(1, member(1).get("genderCode").getAsInt());
    }

    @Test
    public void unsetGenderTakesOnlyMaleOrFemale() {
        // genderCode 2 makes the gender field editable, unlike code 1 in the previous test.
        member(1).addProperty("genderCode", 2);
        ModifyUserInfoActivity_ a = openFromMyHome(1);
        EditText gender = a.findViewById(R.id.mui_content1);
        EditText name = a.findViewById(R.id.mui_content0);
        gender.requestFocus();
        gender.setText("猫");
        // Moving focus to another field triggers the gender check.
        name.requestFocus();
        toastIs("抱歉，性别只能填“男”或“女”");
        // Idles 300 so that a save, had one been sent, would reach the server before the code is
        // checked.
        TestSupport.idleFor(300);
        assertEquals(2, member(1).get("genderCode").getAsInt());

        gender.requestFocus();
        gender.setText("女");
        name.requestFocus();
        // "女" is saved as genderCode 0.
        waitFor(() -> member(1).get("genderCode").getAsInt() == 0);
    }

    @Test
    public void avatarPickedCroppedUploadedAndSaved() throws Exception {
        // The photo goes into the media store so the picker's grid can list it.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); // a photo on the phone
        String path;
        // The DATA column gives the row's file path; the row alone has no image, so a 400×300 red
        // JPEG is written there.
        try (Cursor c = resolver.query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The path's directories may not exist yet.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ModifyUserInfoActivity_ a = openFromMyHome(1);
        click(a, R.id.mui_avatar);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        SelectPhotoGridActivity grid = open(SelectPhotoGridActivity.class, pick.intent);
        GridView photos = grid.findViewById(R.id.gridview);
        waitFor(() -> photos.getChildCount() == 2); // the camera tile and my photo
        // Index 0 is the camera tile, so index 1 is the photo.
        photos.getChildAt(1).findViewById(R.id.publish_item_grid_image).performClick();

        ShadowActivity.IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        CropImageActivity cropper = open(CropImageActivity.class, crop.intent);
        click(cropper, R.id.btn_ok);
        // Results are chained by hand: the cropper's result goes to the grid, the grid finishes,
        // and the grid's result goes to the editor.
        shadowOf(grid).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(grid.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        // A non-empty local header URL shows that the upload finished.
        waitFor(() -> !UserUtil.getHeaderUrl().isEmpty());
        // The uploaded bytes are fetched from the server's file store by the saved URL.
        byte[] uploaded = server.store.file(field(1, "headerUrl"));
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(avatar.getWidth(), avatar.getHeight()); // the square crop
        a.onBackPressed();
        backToHome(a);
        // After home handles the result, the local header URL still matches the stored one.
        assertEquals(field(1, "headerUrl"), UserUtil.getHeaderUrl());
    }

    @Test
    public void gameAccountBoundFromProfileShowsOnHome() {
        // Adds area 1024 with an empty server list, used to check binding without a server.
        server.store.table("gameAreas").insert(com.google.gson.JsonParser.parseString(
                "{code:1024,name:'电信三区',server:[]}").getAsJsonObject());
        ModifyUserInfoActivity_ a = openFromMyHome(1);
        click(a, R.id.mui_item45);
        Dialog wheels = ShadowDialog.getLatestDialog();
        // an area without servers: binding asks for a server
        ((WheelView) wheels.findViewById(R.id.dsgs_network_operator)).setCurrentItem(3);
        // Item 3 of the operator wheel is that serverless area.
        wheels.findViewById(R.id.dsgs_next).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        ((EditText) empty.findViewById(R.id.dbga_et)).setText("Mlxg");
        empty.findViewById(R.id.dbga_done_iv).performClick();
        // Done with no server shows a toast asking for a server choice, and the id check doesn't
        // run.
        assertEquals("选择区服", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.dbga_prompt).getVisibility()); // no check runs
        // Back returns to the still-open wheels dialog to choose again.
        empty.findViewById(R.id.dbga_back).performClick();
        ((WheelView) wheels.findViewById(R.id.dsgs_network_operator)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.dsgs_server)).setCurrentItem(1);
        // Area item 1 and server item 1 give 网通一区 德玛西亚.
        wheels.findViewById(R.id.dsgs_next).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dbga_et)).setText("Mlxg");
        input.findViewById(R.id.dbga_done_iv).performClick();
        waitFor(() -> shows(a, "网通一区 德玛西亚") && shows(a, "Mlxg"));
        assertEquals("Mlxg", field(1, "gameId"));
        // The code saved for that choice is 514.
        assertEquals(514, member(1).get("serverCode").getAsInt());

        a.onBackPressed();
        backToHome(a);
        // Home, after getting the result, shows the note for a newly bound account.
        waitFor(() -> shows(home, "你的游戏数据正在获取中，闪耀需要一点时间"));
    }
}
