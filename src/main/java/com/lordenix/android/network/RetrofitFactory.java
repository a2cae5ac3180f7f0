/*
 * Builds and caches one RetrofitService whose interceptor adds client-info, JSON content-type and
 * auth-token headers to each request. getService creates it lazily on first use. refreshService
 * rebuilds it. Each rebuild reads the token and client string once and captures them, so a changed
 * token is only sent after a rebuild.
 */
package com.lordenix.android.network;

import android.content.Context;
import android.os.Build;

import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.UserUtil;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * 描述表述功能：请求的客户端信息
 */
public class RetrofitFactory {
    
    private static RetrofitService service = null;
    /**
     * Yields android/release/versionName/model/deviceId. Any slash in the model becomes an
     * underscore, so a model A/B is sent as A_B and the value keeps five fields.
     */
    private static String getClientInfo(Context context) {
        final StringBuilder sBuilder = new StringBuilder("android/");
        sBuilder.append(Build.VERSION.RELEASE).append('/');
        String version = DeviceUtils.getVersionName(context);
        sBuilder.append(version).append('/');
        sBuilder.append(Build.MODEL.replace('/', '_')).append('/');
        String deviceId = DeviceUtils.getDeviceId(context);
        sBuilder.append(deviceId);
        
        return sBuilder.toString();
    }
    
    public static RetrofitService getService(Context context){
        // The context argument is never used. The service is always built from the application
        // instance.
        if (service == null)
            service = getRetrofitService(YXQApplication.getInstance());
        return service;
    }
    
    public static void refreshService(){
        L.e("refreshService");
        getRetrofitService(YXQApplication.getInstance());
    }
    
    /**
     * Synchronized so that concurrent rebuilds run one at a time. The last one to finish sets the
     * service that getService returns.
     */
    private static synchronized RetrofitService getRetrofitService(Context context){
        final String token = UserUtil.getToken();
        L.e("getRetrofitService");
        final String clientInfo = getClientInfo(context);
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                try {
                    request.addHeader("client-info", clientInfo);
                    request.addHeader("Content-Type", "application/json");
                    request.addHeader("auth-token",token );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.gameapp.example:8075/gateway-web/")
                .setRequestInterceptor(requestInterceptor)
                .build();
        RetrofitService apiService = restAdapter.create(RetrofitService.class);
        service = apiService;
        return apiService;
    }

}
