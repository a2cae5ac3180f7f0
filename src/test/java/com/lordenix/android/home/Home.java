package com.lordenix.android.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.fragments.HomeFragment;
import com.lordenix.android.cache.DoLikeCache;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.PromotionUtils;
import com.lordenix.android.widgets.ChatSendPicsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** The Home tests' shared steps: the main screen as the app shows it, rows of the stand-in server. */
public final class Home {

    private Home() {
    }

    /** The main screen with member 1 logged in, after the user tapped Home (which loads the circle tabs). */
    static Activity start(StubServer server) throws Exception {
        resetProcess();
        TestSupport.login(server, 1);
        // the host's part: the service MainActivity binds answers with its binder
        Application app = RuntimeEnvironment.getApplication();
        ChatSendPicsService service = Robolectric.setupService(ChatSendPicsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatSendPicsService.class),
                service.onBind(null));
        Activity a = Robolectric.buildActivity(MainActivity_.class).setup().get();
        a.findViewById(R.id.tab_home).performClick();
        until(() -> tabs(a).size() > 2);
        clock(500); // the app itself then selects the chosen tab
        return a;
    }

    /** Static state of the app's process, which Robolectric keeps from one test to the next. */
    static void resetProcess() throws Exception {
        HomeDataHolder.data = null;
        HomeDataHolder.ifHasGetDataSuccess = false;
        HomeFragment.showPop = false;
        PromotionUtils.promotions.clear();
        PromotionUtils.PROMOTION_INITED = false;
        DoLikeCache.getInstance().clear();
        java.lang.reflect.Field map = com.lordenix.android.cache.TopicCache.class.getDeclaredField("topicMap");
        map.setAccessible(true);
        ((android.util.SparseArray<?>) map.get(null)).clear();
        // the earlier tests' screens are never destroyed: a new bus, so that they get no events
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper, its clock going on (the app waits with delayed posts), until the condition holds. */
    static void until(java.util.function.BooleanSupplier condition) {
        TestSupport.waitUntil(condition, 15000);
    }

    /** Lets the app's clock run on by ms (its delayed posts run), whatever time the machine takes. */
    static void clock(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<String> tabs(Activity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View v = tabs.getTabAt(i).getCustomView();
            out.add(v == null ? String.valueOf(tabs.getTabAt(i).getText())
                    : String.valueOf(((TextView) v.findViewById(R.id.titleTv)).getText()));
        }
        return out;
    }

    static ViewPager pager(Activity a) {
        return a.findViewById(R.id.viewpager1);
    }

    /** Taps the circle tab and waits until its page shows the text. */
    static View open(Activity a, int tab, String text) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        View page = ((android.support.v4.app.FragmentStatePagerAdapter) pager(a).getAdapter()).getItem(tab).getView();
        until(() -> pager(a).getCurrentItem() == tab && TestSupport.visibleTexts(page).contains(text));
        return page;
    }

    /** Taps the text shown below the view, or the nearest of its parents that takes taps. */
    static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The shown TextView with the text below the view. */
    static TextView find(View root, String text) {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(Collections.singleton(root));
        for (View v; (v = todo.poll()) != null; ) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
                return (TextView) v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no text " + text);
    }

    /** The rows of the list's own adapter (the list wraps it with its header and footer rows). */
    static int items(android.support.v7.widget.RecyclerView list) {
        try {
            java.lang.reflect.Field inner = list.getAdapter().getClass().getDeclaredField("inner");
            inner.setAccessible(true);
            return ((android.support.v7.widget.RecyclerView.Adapter<?>) inner.get(list.getAdapter())).getItemCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger pulls the list down from its top and lets go. */
    static void pull(View refresh) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        // the host's part: the spinner's view animation ends (and calls the refresh listener) only as the
        // display draws frames, each at its drawing time
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                refresh.getWidth(), refresh.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attachInfo = info.get(refresh);
            java.lang.reflect.Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            for (int i = 0; i < 20; i++) {
                time.setLong(attachInfo, android.os.SystemClock.uptimeMillis());
                refresh.draw(canvas);
                clock(30);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static JsonObject post(StubServer server, long memberId, long topicId, String caption, long date) {
        JsonObject p = new JsonObject();
        p.addProperty("memberId", memberId);
        p.addProperty("topicId", topicId);
        p.addProperty("entityType", 1);
        p.addProperty("type", 3);
        p.addProperty("caption", caption);
        p.addProperty("createDate", date);
        return server.store.table("posts").insert(p);
    }

    static JsonObject theme(StubServer server, long topicId, String content, String... options) {
        JsonObject t = new JsonObject();
        t.addProperty("topicId", topicId);
        t.addProperty("memberId", 2);
        t.addProperty("content", content);
        t.addProperty("createTime", 1480000300000L);
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", i + 1);
            o.addProperty("summary", options[i]);
            list.add(o);
        }
        t.add("option", list);
        return server.store.table("themes").insert(t);
    }
}
