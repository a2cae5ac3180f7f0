package com.lordenix.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Going through the app as a user does: the main screen's tabs, the screens a tap opens, rows with a text. */
final class Screens {

    private Screens() {
    }

    /** The main screen on the given tab (2 Messages, 3 Me). */
    static MainActivity_ main(int tabId) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(tabId).performClick();
        TestSupport.idleFor(300);
        return main;
    }

    /** The screen the activity started last (others before it are passed over), checked to be of the class, created as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) next = i;
        assertNotNull("no screen started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The last Intent that started the service, run as the system would run it. */
    static <T extends android.app.Service> T runService(Class<T> service) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) found = i;
        }
        assertNotNull(service.getSimpleName() + " not started", found);
        return Robolectric.buildService(service, found).create().startCommand(0, 1).get();
    }

    /** Waits until a shown text contains the part. */
    static void waitFor(Activity a, String part) {
        waitUntil(() -> text(a.getWindow().getDecorView(), part) != null);
    }

    /** Runs the main looper, its clock going on with the real one (the screens post delayed work), until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        TestSupport.waitUntil(condition, 20000);
    }

    /** The first shown TextView whose text contains the part, or null. */
    static TextView text(View v, String part) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The list row that shows the text. */
    /** The list row that shows the text (on the main screen: a conversation). */
    static View row(Activity a, String part) {
        View list = a.findViewById(R.id.recycler_message);
        View v = text(list != null ? list : a.getWindow().getDecorView(), part);
        assertNotNull("no row with " + part, v);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        return v;
    }

    static JsonObject row(StubServer server, String table, Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof JsonArray) o.add((String) kv[i], (JsonArray) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        synchronized (server.store) {
            return server.store.table(table).insert(o);
        }
    }
}
