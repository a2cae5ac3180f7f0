package com.lordenix.android.adapters;

/**
 * EventBus event telling that a package was downloaded, added, replaced or removed. The action is
 * one of "action_package_downloaded", "action_package_added", "action_package_replaced" and
 * "action_package_removed".
 */
public class PackageStateChange {

    private String action;
    private String packageName;

    public PackageStateChange(String action, String packageName) {
        this.action = action;
        this.packageName = packageName;
    }

    public String getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }
}
