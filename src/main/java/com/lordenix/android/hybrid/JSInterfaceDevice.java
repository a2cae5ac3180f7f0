/*
 * Exposes device and app identifiers to page script as strings: a derived UUID, a slash-separated
 * client info line, the telephony device id and the app version name. These methods return
 * synchronously and use neither the handler nor the invoker.
 */
package com.lordenix.android.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import com.lordenix.android.utils.DeviceUtils;

import java.util.UUID;

public class JSInterfaceDevice extends JSInterface {

    public JSInterfaceDevice(Activity activity, InvokeJsMethod jsMethod, Handler handler) {
        super(activity, jsMethod, handler);
    }

    @JavascriptInterface
    public String getDeviceUUID(){
        return getUUID();
    }

    @JavascriptInterface
    public String get_client_info() {

        return getClientInfo(context);
    }

    @JavascriptInterface
    public String get_device_id() {

        return getDeviceId();
    }

    @JavascriptInterface
    public String getApkVersion() {


        return getVersion();
    }

    private String getDeviceId() {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Concatenating with the empty string turns a null id into the text null rather than a
        // null reference.
        String tmDevice = "" + tm.getDeviceId();
        String device_id = tmDevice;

        return device_id;
    }

    private String getUUID(){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The Android id hash, sign-extended, fills the high 64 bits. The low 64 bits OR the
        // device id hash shifted left 32 with the SIM serial hash; that hash is sign-extended
        // first, so a negative one sets all upper 32 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        return uniqueId;
    }

    private String getVersion() {
        PackageManager manager = context.getPackageManager();
        // Stays empty if the package info cannot be found.
        String appVersionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * Builds android/<release>/<version name>/<model>/<device id>, with slashes in the model
     * replaced so it adds no fields; e.g. release 9, version 2.1 and model A/B give
     * android/9/2.1/A_B/ followed by the id.
     */
    public static String getClientInfo(Context context){
        StringBuilder sBuilder = new StringBuilder("android/");
        sBuilder.append(android.os.Build.VERSION.RELEASE).append('/');
        String version = DeviceUtils.getVersionName(context);
        sBuilder.append(version).append('/');
        sBuilder.append(android.os.Build.MODEL.replace('/', '_')).append('/');
        String deviceId = DeviceUtils.getDeviceId(context);
        sBuilder.append(deviceId);
        return sBuilder.toString();
    }
}
