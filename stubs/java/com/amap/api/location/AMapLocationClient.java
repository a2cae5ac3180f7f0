package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK's client (not the library). There is no positioning device or
 * AMap service here: the location reported is the one handed in with {@link #setDeviceLocation}
 * (by a test or the start command), else an AMapLocation whose error code is
 * {@link AMapLocation#ERROR_CODE_NO_LOCATION}. It is delivered on the main thread, once after
 * startLocation.
 */
public class AMapLocationClient {
    private static volatile AMapLocation deviceLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** Sets where this device is (null: no location can be had). */
    public static void setDeviceLocation(AMapLocation location) {
        deviceLocation = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(currentLocation());
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    /** Stops locating and lets go of the listener: this client reports nothing more. */
    public void onDestroy() {
        started = false;
        listener = null;
    }

    private AMapLocation currentLocation() {
        AMapLocation given = deviceLocation;
        if (given == null) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.setErrorCode(AMapLocation.ERROR_CODE_NO_LOCATION);
            failed.setErrorInfo("no location available");
            return failed;
        }
        return given;
    }
}
