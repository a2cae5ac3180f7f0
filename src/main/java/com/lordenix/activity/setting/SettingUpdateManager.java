package com.lordenix.activity.setting;

/**
 * The settings screen's update checker. SettingActivity holds a field of this type but checks
 * for updates through UmengUpdateAgent, so nothing of it is called.
 */
public class SettingUpdateManager {
}
