/*
 * Holds permission name strings for the app as constants, so code can refer to them without
 * repeating the literal text.
 */
package com.lordenix.android;

public final class Manifest {
    public static final class permission {
        public static final String android = "getui.permission.GetuiService.com.lordenix.android";
        public static final String JPUSH_MESSAGE = "com.lordenix.android.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.lordenix.android.permission.MIPUSH_RECEIVE";
    }
}
