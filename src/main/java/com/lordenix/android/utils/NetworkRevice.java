/*
 * Broadcast receiver that registers MiPushClient with the app's id and key and starts
 * ReminderAlarmService when the device comes online or finishes booting. Push registration happens
 * only when shouldInit finds that the receiving process is the app's main process. The reminder
 * service is started in either case. A connectivity change with neither mobile nor Wi-Fi connected
 * only logs.
 */
package com.lordenix.android.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lordenix.android.application.Constants;
import com.lordenix.android.widgets.reminder.ReminderAlarmService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * Description : 判断网络状态的变化，并及时开启提醒服务
 */
public class NetworkRevice extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        /**
         * 网络状态改变广播
         */

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Treated as offline when neither network is connected. A missing network info counts
            // as not connected.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                L.i("网络断开");
            } else {
                L.i("网络打开");
                // Every connectivity broadcast that finds a network repeats the registration and
                // the service start, not just the first one.
                if (shouldInit(context)) {
                    L.i("开启小米推送");
                    MiPushClient.registerPush(context, Constants.XIAOMI_APP_ID, Constants.XIAOMI_APP_KEY);
                } else {
                    L.i("不开启小米推送");
                }

                ReminderAlarmService.startSelf(context);
            }


        }
        /*用户开机完成广播*/
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Boot completion does the same work without checking the network.
            if (shouldInit(context)) {
                L.i("开启小米推送");
                MiPushClient.registerPush(context, Constants.XIAOMI_APP_ID, Constants.XIAOMI_APP_KEY);
            } else {
                L.i("不开启小米推送");
            }
            ReminderAlarmService.startSelf(context);
        }

    }

    /*
    * 判断进程是否是建立小米推送通道的进程，如果是就注册小米推送，防止注册两次
    * */
    private boolean shouldInit(Context context) {
        // The main process is the one whose name equals the package name; a process with any other
        // name fails the match, and the method returns false.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
