package com.lordenix.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the account tests share: a logged-out start, the main screen, the login dialog, waiting. */
final class AccountSupport {

    private AccountSupport() {
    }

    /** Nobody logged in: the process-wide state a previous test may have left. */
    static void loggedOut() {
        UserUtil.refreshUser(null);
        HomeDataHolder.ifShowLoginDialog = false;
        RetrofitFactory.refreshService();
    }

    /** The main screen as the app starts it, after its first second. */
    static ActivityController<MainActivity_> startMain() {
        ActivityController<MainActivity_> main = show(Robolectric.buildActivity(MainActivity_.class));
        TestSupport.idleFor(1000); // the user looks at it a moment: its first loads come in
        return main;
    }

    private static final List<ActivityController<?>> shown = new ArrayList<>();

    /** Sets the screen up; {@link #closeAll} destroys it, so that it hears no later test's events. */
    static <T extends Activity> ActivityController<T> show(ActivityController<T> screen) {
        shown.add(screen);
        return screen.setup();
    }

    static void closeAll() {
        for (ActivityController<?> screen : shown) {
            screen.pause().stop().destroy();
        }
        shown.clear();
    }

    /** The login dialog's view, once shown. */
    static View loginDialog(MainActivity_ main) {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("login") != null);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("login")).getView();
    }

    /** Types the text into the field key by key, as a user does, a tenth of a second apart. */
    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.getText().append(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static long lastTap;

    /**
     * Clicks the view as a user does: the login dialog takes one click a second (TimeUtils.isFastClick_1s, on the
     * wall clock), so this waits for that second.
     */
    static void tap(View view) {
        long wait = lastTap + 1050 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastTap = System.currentTimeMillis();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
