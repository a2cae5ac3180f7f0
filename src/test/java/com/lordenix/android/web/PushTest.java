package com.lordenix.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.StartActivity_;
import com.lordenix.android.hybrid.JsInterfaceAccount;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.widgets.ReminderNotifyDialog;
import com.lordenix.android.widgets.reminder.ReminderAlarmService;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import stubserver.StubServer;

/**
 * Push and reminders: the sign-in reminder a page sets, renewed on a network change (NetworkRevice), its
 * notification opening the page through the launch and NotificationJumpHelper; push messages through the
 * app's receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {
    private static final String PAGE = "http://app.example/activity/7.html";
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void up() throws Exception {
        WebPageTest.freshState();
        server = StubServer.start();
        SPUtils.put(app, "if_show_newuser_guide", false);
    }

    @After
    public void down() {
        server.stop();
    }

    /** Runs the service the app started last, as the system would, and waits for its work. */
    private static void runService(Intent started, java.util.function.BooleanSupplier done) {
        assertEquals(ReminderAlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ReminderAlarmService.class, started).create().startCommand(0, 1);
        TestSupport.idleUntil(done, 5000);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * A page's sign-in sets a daily reminder (the dialog tells it once); a network change registers push and
     * sets the reminder's alarm anew; on a day without a sign-in the alarm shows the reminder, whose tap opens
     * the page through the launch screen and the main screen.
     */
    @Test
    public void signInReminderRenewedOnANetworkChangeOpensItsPage() throws Exception {
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class,
                new Intent(app, HtmlActivity.class).putExtra("hybrid_url", PAGE)).setup().get();
        JsInterfaceAccount account = (JsInterfaceAccount) shadowOf((android.webkit.WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("account");
        Thread bridge = new Thread(() -> account.signSuccess("{\"type\":1,\"entityType\":100,\"title\":\"每日签到\",\"url\":\""
                + PAGE + "\",\"reminderTitle\":\"签到提醒\",\"reminderContent\":\"今天还没签到哦\"}"));
        bridge.start(); // as the page's script calls it, on the web view's bridge thread
        bridge.join();
        TestSupport.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderNotifyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runService(shadowOf(app).getNextStartedService(), () -> alarms().peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // the alarm is lost (as at a reboot); the network comes back
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertNull(alarms().peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleFor(100);
        assertNotNull(MiPushClient.getRegId(app));
        runService(shadowOf(app).getNextStartedService(), () -> alarms().peekNextScheduledAlarm() != null);

        // signed today: the alarm shows nothing
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        runService(shadowOf(app).getNextStartedService(), () -> alarms().peekNextScheduledAlarm() != null);
        TestSupport.idleFor(300);
        assertEquals(0, shadowOf(nm).size());

        // the last sign-in was yesterday: the reminder shows, and its tap opens the page
        SPUtils.put(app, "1", System.currentTimeMillis() - 24 * 3600_000L);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        runService(shadowOf(app).getNextStartedService(), () -> shadowOf(nm).size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("签到提醒", shadowOf(shown).getContentTitle().toString());
        Intent open = opened(shown);
        assertEquals(HtmlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PAGE, open.getStringExtra("hybrid_url"));
        assertEquals("每日签到", open.getStringExtra("hybrid_title"));
    }

    /** Taps the notification: the launch screen, then the main screen, which opens what it points at. */
    private Intent opened(Notification shown) {
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(StartActivity_.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity_.class, tap).setup();
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10_000);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next[0]).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Sends a payload the way the push service hands it to the app's receiver. */
    public static void push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.igexin.sdk.action.lordenixGetuiAppId").setPackage(app.getPackageName())
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        TestSupport.idleFor(100);
    }

    /**
     * Pushes through the app's receiver: a payload that isn't JSON or has no data changes nothing; a new
     * comment (type 11) shows the red dot; a pushed jump to a post shows a notification that opens its detail.
     */
    @Test
    public void pushesShowTheRedDotAndAJumpOpensThePost() {
        TestSupport.login(server, 1);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestSupport.idleFor(300);
        View dot = main.findViewById(R.id.newReviewFlag);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("新评论");
        push("{\"msgType\":11}");
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(0, shadowOf(nm).size());
        push("{\"data\":{\"msgType\":11}}");
        assertEquals(View.VISIBLE, dot.getVisibility());

        push("{\"data\":{\"msgType\":60,\"entityType\":1,\"entityId\":1,\"title\":\"新帖\",\"content\":\"快来看\"}}");
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新帖", shadowOf(shown).getContentTitle().toString());
        assertEquals("快来看", shadowOf(shown).getContentText().toString());
        Intent open = opened(shown);
        assertEquals(DetailHtmlContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("dynamic_id", 0));
    }
}
