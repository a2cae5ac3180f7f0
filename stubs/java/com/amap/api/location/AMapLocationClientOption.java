package com.amap.api.location;

/** Stand-in for the AMap location SDK's request options (not the library). */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    /**
     * Nothing reads these values here, unlike the SDK, where they shape each request.
     */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }
}
