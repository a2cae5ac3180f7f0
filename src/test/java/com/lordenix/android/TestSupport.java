package com.lordenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordenix.android.models.LoginEntity;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests and the start command share: waiting on the main looper, visible texts, screenshots. */
public final class TestSupport {

    private TestSupport() {
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the screen; {@link #closeStarted()} ends it, so that it hears no later test's events. */
    public static <T extends Activity> T start(Class<T> screen, android.content.Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Ends the started screens: no player, background load or EventBus subscriber of theirs goes on into a later test. */
    public static void closeStarted() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
    }

    /** Runs the main looper, its clock going on with the real one (the screens post delayed work), until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            idleFor(50);
        }
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds; background threads
     * post to it meanwhile.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs the member in as the app does after a successful login (the saved LoginEntity, UserUtil, a new
     * RetrofitService that sends the token), with a token of the stand-in server.
     */
    public static LoginEntity login(stubserver.StubServer server, long memberId) {
        LoginEntity entity = new Gson().fromJson(server.loginJson(memberId), LoginEntity.class);
        entity.save();
        UserUtil.refreshUser(entity);
        RetrofitFactory.refreshService();
        return entity;
    }

    /** Lets queued work and short delays run: the main looper for the given time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (and their subclasses) below the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, null, out);
        return out;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * The texts a user sees: the window is drawn first, as a frame would, so that scrolls in progress settle,
     * and views outside the window (other pages of a pager, rows scrolled away) are left out.
     */
    public static List<String> textsOnScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        List<String> out = new ArrayList<>();
        collect(root, root, out);
        return out;
    }

    private static void collect(View v, View window, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (window != null) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (at[0] >= window.getWidth() || at[0] + v.getWidth() <= 0
                    || at[1] >= window.getHeight() || at[1] + v.getHeight() <= 0) {
                return;
            }
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), window, out);
            }
        }
    }

    /** Draws the activity's window into target/<name>.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target"));
        dir.mkdirs();
        File shot = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }
}
