package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (not the library). Umeng's update service
 * is not rebuilt: no update is ever offered; a check the user asks for says so.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }

    public static void forceUpdate(Context context) {
        Toast.makeText(context, "无法检查更新", Toast.LENGTH_SHORT).show();
    }
}
