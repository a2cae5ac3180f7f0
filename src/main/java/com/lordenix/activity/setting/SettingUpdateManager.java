package com.lordenix.activity.setting;

// SKELETON: to be written from its callers
public class SettingUpdateManager {
}
