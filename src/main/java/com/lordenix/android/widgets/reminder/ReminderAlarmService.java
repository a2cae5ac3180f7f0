package com.lordenix.android.widgets.reminder;

// SKELETON: to be written from its callers
public class ReminderAlarmService {
}
