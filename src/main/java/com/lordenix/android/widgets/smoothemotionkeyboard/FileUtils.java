package com.lordenix.android.widgets.smoothemotionkeyboard;

import java.io.File;

/**
 * File helpers of the picker.
 */
public class FileUtils {

    /**
     * Deletes the file at the given absolute path, if there is one.
     */
    public static void delAbsFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
