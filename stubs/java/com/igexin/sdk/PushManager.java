package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK's PushManager (not the library). The push service is not
 * rebuilt: initialising registers nothing outside this device and no message ever arrives.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }
}
