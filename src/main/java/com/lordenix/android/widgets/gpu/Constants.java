package com.lordenix.android.widgets.gpu;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where photos taken for publishing are written, and how they are named.
 */
public class Constants {

    /**
     * The app's camera folder on external storage, the same one the avatar and crop screens use.
     */
    public static final String APP_PICS_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "66" + File.separator + "Camera";

    /**
     * A name made of the current time down to the millisecond, without extension. The folder is
     * created here, because the camera can only write its output into a folder that exists.
     */
    public static String generateFileName() {
        File folder = new File(APP_PICS_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
