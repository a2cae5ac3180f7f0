/*
 * Holds one shared record of the current screen name, which starts as "mainActivity"; callers get
 * the single instance through newInstance and read or set the name.
 */
package com.lordenix.util;

/**
 * 记录当前界面
 */
public class NowActivity {

    private static NowActivity instance;
    private String nowActivity = "mainActivity";

    public static NowActivity newInstance() {
        // Creates the instance lazily under a class lock, so concurrent first calls get the same
        // object.
        synchronized (NowActivity.class) {
            if (instance == null) {
                instance = new NowActivity();
            }
        }
        return instance;
    }

    public String getNowActivity() {
        return nowActivity;
    }

    public void setNowActivity(String nowActivity) {
        this.nowActivity = nowActivity;
    }

}
