/*
 * Handles three actions in a background IntentService. SET_REMINDER stores the reminder as a JSON
 * string in the "reminders" preferences, keyed by its type number, then schedules it. START
 * schedules every stored type again. REMIND, fired by the alarm, shows the notification when
 * signedToday is false and schedules the next day. Each type has its own one-shot alarm, with the
 * type as the PendingIntent request code, so scheduling a type again replaces its earlier alarm
 * instead of adding another.
 */
package com.lordenix.android.widgets.reminder;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lordenix.android.utils.L;
import com.lordenix.android.utils.NotificationJumpHelper;
import com.lordenix.android.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;

/**
 * Daily sign-in reminders set by web pages. A page that took a sign-in sets a reminder for its
 * sign-in type; every day at REMIND_HOUR the reminder shows a notification, unless that type was
 * signed in today. Tapping the notification opens the app on the reminder's page. Alarms do not
 * survive a reboot, so the app starts this service again on boot and on network changes to set
 * them anew.
 */
public class ReminderAlarmService extends IntentService {

    private static final String ACTION_SET_REMINDER = "com.lordenix.android.widgets.reminder.action.SET_REMINDER";
    private static final String ACTION_START = "com.lordenix.android.widgets.reminder.action.START";
    private static final String ACTION_REMIND = "com.lordenix.android.widgets.reminder.action.REMIND";

    /**
     * These names are also the JSON keys of the stored reminder, so renaming one stops reminders
     * already saved from being read back.
     */
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ENTITY_TYPE = "entityType";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_REMINDER_TITLE = "reminderTitle";
    private static final String EXTRA_REMINDER_CONTENT = "reminderContent";

    /**
     * The preferences file holds only reminders, because ACTION_START parses each of its keys as a
     * type number.
     */
    private static final String PREFS = "reminders";
    /**
     * Hour of day, on the device's local clock, at which reminders fire.
     */
    private static final int REMIND_HOUR = 10;

    public ReminderAlarmService() {
        super("ReminderAlarmService");
    }

    /**
     * Sets the reminder of one sign-in type; entityId is the page the reminder opens.
     */
    public static void startActionSetReminder(Context context, int type, int entityType, String title, String entityId,
                                              String reminderTitle, String reminderContent) {
        Intent intent = new Intent(context, ReminderAlarmService.class);
        intent.setAction(ACTION_SET_REMINDER);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ENTITY_TYPE, entityType);
        intent.putExtra(EXTRA_TITLE, title);
        // entityId is stored under the url key and is later handed to NotificationJumpHelper from
        // there.
        intent.putExtra(EXTRA_URL, entityId);
        intent.putExtra(EXTRA_REMINDER_TITLE, reminderTitle);
        intent.putExtra(EXTRA_REMINDER_CONTENT, reminderContent);
        context.startService(intent);
    }

    /**
     * Sets the alarms of all stored reminders again.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ReminderAlarmService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (ACTION_SET_REMINDER.equals(intent.getAction())) {
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            try {
                JSONObject reminder = new JSONObject();
                reminder.put(EXTRA_ENTITY_TYPE, intent.getIntExtra(EXTRA_ENTITY_TYPE, 0));
                reminder.put(EXTRA_TITLE, intent.getStringExtra(EXTRA_TITLE));
                reminder.put(EXTRA_URL, intent.getStringExtra(EXTRA_URL));
                reminder.put(EXTRA_REMINDER_TITLE, intent.getStringExtra(EXTRA_REMINDER_TITLE));
                reminder.put(EXTRA_REMINDER_CONTENT, intent.getStringExtra(EXTRA_REMINDER_CONTENT));
                // A later reminder for the same type overwrites the earlier one. apply writes to
                // disk in the background.
                prefs.edit().putString(String.valueOf(type), reminder.toString()).apply();
            } catch (JSONException e) {
                L.e("ReminderAlarmService", "reminder not stored: " + e.getMessage());
                return;
            }
            // This is reached only after the reminder was stored, so no alarm is set for a
            // reminder that failed to store.
            schedule(type);
        } else if (ACTION_START.equals(intent.getAction())) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                schedule(Integer.parseInt(entry.getKey()));
            }
        } else if (ACTION_REMIND.equals(intent.getAction())) {
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            String stored = prefs.getString(String.valueOf(type), null);
            // A reminder removed from the preferences returns here without rescheduling, which
            // ends its daily chain.
            if (stored == null) {
                return;
            }
            if (!signedToday(type)) {
                try {
                    notify(type, new JSONObject(stored));
                } catch (JSONException e) {
                    L.e("ReminderAlarmService", "reminder unreadable: " + e.getMessage());
                }
            }
            // Rescheduled whether or not a notification was shown, even when the JSON could not be
            // read, so the reminder keeps firing each day.
            schedule(type);
        }
    }

    /**
     * The page stores the time of each sign-in under its type.
     */
    private boolean signedToday(int type) {
        // Reads a Long through SPUtils with 0 as the default, so a type that was never signed in
        // counts as not signed today.
        long signTime = (Long) SPUtils.get(this, String.valueOf(type), Long.valueOf(0L));
        return signTime >= startOfToday();
    }

    private void schedule(int type) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, REMIND_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Before 10:00 the alarm is set for today at 10:00; at or after 10:00 it is set for
        // tomorrow. When the REMIND handler runs, 10:00 has already passed, so the next alarm
        // falls a day later.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(this, ReminderAlarmService.class);
        intent.setAction(ACTION_REMIND);
        intent.putExtra(EXTRA_TYPE, type);
        // FLAG_UPDATE_CURRENT keeps the type extra current on a reused PendingIntent;
        // FLAG_IMMUTABLE stops its receiver from altering it.
        PendingIntent operation = PendingIntent.getService(this, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set is one-shot, so each firing must schedule the next one. The system may also deliver
        // the alarm later than the requested time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), operation);
    }

    private void notify(int type, JSONObject reminder) {
        // optInt and optString fall back to defaults for missing keys, so a partly filled reminder
        // still posts.
        NotificationJumpHelper.notify(this, type, reminder.optInt(EXTRA_ENTITY_TYPE), 0, reminder.optString(EXTRA_TITLE),
                reminder.optString(EXTRA_URL), reminder.optString(EXTRA_REMINDER_TITLE),
                reminder.optString(EXTRA_REMINDER_CONTENT));
    }

    private static long startOfToday() {
        Calendar today = Calendar.getInstance();
        // Local midnight at the start of today. A sign-in stored at or after this time counts as
        // today's.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }
}
