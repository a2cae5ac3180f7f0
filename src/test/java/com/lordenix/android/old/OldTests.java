package com.lordenix.android.old;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordenix.android.TestSupport;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What the older version's tests share: its screens by their own Intent, its login, toasts, dialogs. */
final class OldTests {

    private OldTests() {
    }


    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return TestSupport.start(screen, intent);
    }

    /** Ends the started screens and forgets the login (the preferences outlive a test's Application). */
    static void closeAll() {
        TestSupport.closeStarted();
        SPUtils.clear(app());
    }

    /** Logs the member in as LoginMobileActivity does: the member's values and a sign made on the client. */
    static void login(StubServer server, long memberId) {
        JsonObject m = server.store.table("members").get(memberId);
        String name = m.get("memberName").getAsString();
        String mobile = m.get("mobile").getAsString();
        String signKey = StringUtils.getsignKey((int) memberId, name, mobile, "1480000000000");
        SPUtils.put(app(), "memberId", (int) memberId);
        SPUtils.put(app(), "mobile", mobile);
        SPUtils.put(app(), "memberName", name);
        SPUtils.put(app(), "signKey", signKey);
        SPUtils.put(app(), "sign", StringUtils.getSign(signKey));
    }

    static void await(BooleanSupplier condition) {
        TestSupport.idleUntil(condition, 10000);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for a toast with the text. */
    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next screen the app starts. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The shown dialog's message, after waiting for one. */
    static Dialog awaitDialog(String message) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's button with the text. */
    static void clickButton(Dialog dialog, String text) {
        View root = dialog.getWindow().getDecorView();
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The root view of the window shown last (a popup). */
    static View latestWindow() {
        android.view.WindowManagerGlobal g = android.view.WindowManagerGlobal.getInstance();
        String[] names = g.getViewRootNames();
        return g.getRootView(names[names.length - 1]);
    }

    static JsonObject row(String json) {
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject();
    }

    static JsonObject member(StubServer server, long id) {
        return server.store.table("members").get(id);
    }
}
