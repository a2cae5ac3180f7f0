package com.lordenix.android;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.soloader.SoLoader;
import com.lordenix.android.media.Sound;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.ChatSendPicsService;
import com.lordenix.config.YXQAapplication;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The app's Application under Robolectric, with what the host lacks: Fresco's SoLoader has no native library
 * folder here, so it runs in test mode, and Fresco then keeps fetched images in Java buffers instead of native
 * memory; GPUImage views need an OpenGL ES 2 version to inflate (nothing renders); bindService hands over
 * no binder unless the service's is registered, as a device would hand it; and all tests share one JVM, so the
 * process-wide state a new process starts without (the event bus, the cached member, the REST service, the
 * like sound's player, the home tabs) is reset.
 */
public class TestApp extends YXQAapplication {
    @Override
    public void onCreate() {
        fresh(EventBus.class, "defaultInstance", null);
        fresh(UserUtil.class, "user", null);
        fresh(UserUtil.class, "loaded", false);
        fresh(RetrofitFactory.class, "service", null);
        fresh(Sound.class, "instance", null);
        HomeDataHolder.data = null;
        HomeDataHolder.ifShowLoginDialog = false;
        HomeDataHolder.ifHasGetDataSuccess = false;
        SoLoader.setInTestMode();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        super.onCreate();
        PoolFactory javaMemory = new PoolFactory(PoolConfig.newBuilder().build()) {
            @Override
            public PooledByteBufferFactory getPooledByteBufferFactory() {
                return getPooledByteBufferFactory(MemoryChunkType.BUFFER_MEMORY);
            }
        };
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setPoolFactory(javaMemory)
                .experiment().setNativeCodeDisabled(true).build());
        ChatSendPicsService chat = Robolectric.setupService(ChatSendPicsService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, ChatSendPicsService.class), chat.onBind(null));
    }

    private static void fresh(Class<?> owner, String field, Object value) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
