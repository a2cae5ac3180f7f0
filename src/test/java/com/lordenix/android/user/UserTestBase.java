/*
 * Base class for the user screen tests. Before each test it starts a StubServer, clears the
 * logged-in user, turns off the automatic login dialog, and rebuilds the Retrofit service for the
 * new server. Activities opened through open are recorded and torn down after the test, before the
 * server stops. The other helpers wait on the main looper, click then idle, open the screen
 * another has started, and read or seed the server's members and follows tables while holding the
 * store's lock.
 */
package com.lordenix.android.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The user screens' tests: a fresh stand-in server, nobody logged in, and the screens they open closed after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class UserTestBase {

    /**
     * A new server is assigned before each test.
     */
    StubServer server;
    /**
     * Controllers for every activity started through open, kept for teardown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Clears any user from an earlier test; each test logs in itself.
        UserUtil.refreshUser(null);
        HomeDataHolder.ifShowLoginDialog = false;
        // Rebuilt after the server starts, so requests go to this test's server.
        RetrofitFactory.refreshService();
    }

    @After
    public void stopServer() {
        // Closes the screens in the order they were opened; one that throws is skipped, so the
        // rest still close.
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // The server stops only after the screens are closed.
        server.stop();
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass sets the component, so an intent from any source starts cls.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
        opened.add(c);
        // setup takes the activity through create, start and resume and makes it visible.
        return c.setup().get();
    }

    /** A member's home as the feed's DynamicListAction opens it. */
    UserHomeActivity_ home(int memberId) {
        UserHomeActivity_ a = open(UserHomeActivity_.class, new Intent().putExtra("queryMemberId", memberId));
        // The 动态 label is the sign that the home has loaded.
        waitFor(() -> shows(a, "动态"));
        return a;
    }

    /** Opens the screen the activity started last, with the Intent it sent. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the next started intent and checks that it targets cls before opening it.
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), sent.getComponent().getClassName());
        return open(cls, sent);
    }

    static boolean shows(Activity a, String text) {
        // Matches a whole visible text, not a substring.
        return TestSupport.visibleTexts(a).contains(text);
    }

    /** Runs the main looper, its clock going on (the screens post delayed work), until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The limit passed to waitUntil is 8000.
        TestSupport.waitUntil(condition, 8000);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles for 200 after the click, so work the click posted gets to run.
        TestSupport.idleFor(200);
    }

    JsonObject member(long id) {
        // Each helper here holds the store's lock while reading or writing it.
        synchronized (server.store) {
            return server.store.table("members").get(id);
        }
    }

    String field(long memberId, String name) {
        // Fails if the member or field is absent; addMember sets every string field this class
        // reads.
        return member(memberId).get(name).getAsString();
    }

    /** A new member row, as registration would store it. */
    void addMember(long id, String name) {
        JsonObject m = new JsonObject();
        m.addProperty("ID", id);
        m.addProperty("memberName", name);
        // Empty strings, so field() can read them before anything is set.
        for (String k : new String[]{"headerUrl", "address", "memberSign", "gameId", "serverName"}) m.addProperty(k, "");
        // genderCode 1 is shown as 男 elsewhere in these tests.
        m.addProperty("genderCode", 1);
        synchronized (server.store) {
            server.store.table("members").insert(m);
        }
    }

    void follow(long memberId, long other) {
        JsonObject f = new JsonObject();
        f.addProperty("memberId", memberId);
        // memberId follows attentionMemberId.
        f.addProperty("attentionMemberId", other);
        synchronized (server.store) {
            server.store.table("follows").insert(f);
        }
    }

    boolean follows(long memberId, long other) {
        synchronized (server.store) {
            // first yields null when no row has both ids, giving false.
            return server.store.table("follows").first(r -> r.get("memberId").getAsLong() == memberId
                    && r.get("attentionMemberId").getAsLong() == other) != null;
        }
    }
}
