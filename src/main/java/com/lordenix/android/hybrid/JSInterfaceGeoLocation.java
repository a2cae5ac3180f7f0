/*
 * Gives page scripts a one-shot device location lookup. A call to getLocation posts setup work to
 * myHandler, which builds a fresh AMap client configured for battery saving, a single fix and
 * address lookup. The client's listener forwards each non-null fix to mHandler as
 * MSG_LOCATION_FINISH. That case converts the fix to JSON, hands it to the page's returnLocation
 * function through callJS, and stops the client. The locationClient field is shared between the
 * posted setup and mHandler, and every new request destroys the previous client first.
 */
package com.lordenix.android.hybrid;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lordenix.android.utils.L;

import org.json.JSONException;
import org.json.JSONStringer;

public class JSInterfaceGeoLocation extends JSInterface {

    /**
     * Message codes for mHandler. Only FINISH does any work; START and STOP are sent around a
     * request but are handled as no-ops.
     */
    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCATION_START:
                    break;
                case MSG_LOCATION_FINISH:
                    // The cast holds because the listener in getLocation is the only sender of
                    // FINISH, and it always puts the AMapLocation in msg.obj.
                    AMapLocation loc = (AMapLocation) msg.obj;
                    String result = getLocationJSONString(loc);
                    L.d("location", " result:" + result);
                    returnResult(result);
                    // Stopping after the result is delivered means no further fixes are reported
                    // for this request; the client is only destroyed when getLocation runs again.
                    locationClient.stopLocation();
                    mHandler.sendEmptyMessage(MSG_LOCATION_STOP);
                    break;
                case MSG_LOCATION_STOP:
                    break;
            }
        }
    };

    public JSInterfaceGeoLocation(Activity context, InvokeJsMethod invoker, Handler myHandler) {
        super(context, invoker, myHandler);
    }

    /**
     * Flattens the fix into one JSON object with lat, lng and the address fields (for example
     * {"lat":39.9,"lng":116.4,...}). Returns an empty string when the location is null or
     * JSONStringer throws, so the page then receives returnLocation('').
     */
    private String getLocationJSONString(AMapLocation location) {
        String result = "";
        try {
            if (location != null) {
                result = new JSONStringer()
                        .object()
                        .key("lat").value(location.getLatitude())
                        .key("lng").value(location.getLongitude())
                        .key("country").value(location.getCountry())
                        .key("province").value(location.getProvince())
                        .key("city").value(location.getCity())
                        .key("cityCode").value(location.getCityCode())
                        .key("district").value(location.getDistrict())
                        .key("adcode").value(location.getAdCode())
                        .key("street").value(location.getStreet())
                        .key("streetNum").value(location.getStreetNum())
                        .key("address").value(location.getAddress())
                        .key("provider").value(location.getProvider())
                        .endObject().toString();
            }
        } catch (JSONException joe) {
        }
        return result;
    }

    /**
     * Runs on the JavaScript bridge thread, so client creation is posted to myHandler. Destroying
     * any earlier client first means repeated calls do not leave older clients running.
     */
    @JavascriptInterface
    public void getLocation() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (locationClient != null) {
                    locationClient.onDestroy();
                }
                locationClient = new AMapLocationClient(context.getApplicationContext());
                locationOption = new AMapLocationClientOption();
                //设置定位模式为低功耗模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                // A single fix is requested, and address lookup is enabled so the country, city
                // and street fields in the JSON are filled.
                locationOption.setOnceLocation(true);
                locationOption.setNeedAddress(true);
                locationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // Null callbacks are dropped, so in that case the page receives no reply
                        // at all.
                        if (null != aMapLocation) {
                            Message message = mHandler.obtainMessage();
                            message.obj = aMapLocation;
                            message.what = MSG_LOCATION_FINISH;
                            mHandler.sendMessage(message);
                        }
                    }
                });
                //设置定位参数
                locationClient.setLocationOption(locationOption);
                locationClient.startLocation();
                mHandler.sendEmptyMessage(MSG_LOCATION_START);
            }
        });
    }

    /**
     * Backslashes are doubled before quotes are escaped; otherwise the backslash added before each
     * quote would itself be doubled. For example, a'b\c becomes a\'b\\c inside
     * returnLocation('...').
     */
    private void returnResult(String location) {
        //转义后放入 JS 单引号字符串
        String escaped = location.replace("\\", "\\\\").replace("'", "\\'");
        callJS("javascript:returnLocation('" + escaped + "')");
    }

}
