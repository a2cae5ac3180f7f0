package com.lordenix.android.find;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.UserUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the find tests share: the main screen, views by their text, the next screen, seed rows. */
final class FindTests {

    private FindTests() {
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return TestSupport.start(screen, intent);
    }

    /** Ends the started screens and logs out (the member is kept in a static, which outlives a test). */
    static void closeAll() {
        TestSupport.closeStarted();
        UserUtil.refreshUser(null);
        RetrofitFactory.refreshService();
    }

    static Activity mainActivity() {
        return start(MainActivity_.class, null);
    }

    /** The shown TextView below root whose text is the given one, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock going on (the app delays some steps), until the condition holds. */
    static void await(BooleanSupplier condition) {
        TestSupport.waitUntil(condition, 10000);
    }

    /** Waits until a TextView with the text shows below root, and returns it. */
    static TextView awaitText(View root, String text) {
        await(() -> text(root, text) != null);
        return text(root, text);
    }

    /** Waits for the next screen the app starts. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static JsonObject row(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
