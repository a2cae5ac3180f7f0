package com.lordenix.android;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.facebook.soloader.SoLoader;
import com.lordenix.android.widgets.ChatSendPicsService;
import com.lordenix.config.YXQAapplication;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The app's Application under Robolectric: Fresco's SoLoader has no native library folder here, so it runs
 * in test mode, GPUImage views need an OpenGL ES 2 version to inflate (nothing renders), and Robolectric binds no
 * service by itself, so the chat picture service the main and chat screens bind is created and handed to them.
 */
public class TestApp extends YXQAapplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        super.onCreate();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ChatSendPicsService.class),
                Robolectric.buildService(ChatSendPicsService.class).create().get().onBind(null));
    }
}
