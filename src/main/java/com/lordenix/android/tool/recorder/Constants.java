package com.lordenix.android.tool.recorder;

import android.os.Environment;

/**
 * Paths of the screen recorder.
 */
public class Constants {

    /**
     * Recordings go under DCIM, one folder per recorded app (SAVE_PATH + app name), with the app's
     * icon beside it as SAVE_PATH + app name + ".png". It ends with "/" so names can be appended.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + Environment.DIRECTORY_DCIM + "/66/Recorder/";
}
