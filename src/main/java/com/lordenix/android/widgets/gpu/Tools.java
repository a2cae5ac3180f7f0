/*
 * Static helpers for converting dip values to pixels and for deleting a directory tree
 * recursively.
 */
package com.lordenix.android.widgets.gpu;

import android.content.Context;

import com.lordenix.android.utils.L;

import java.io.File;

public class Tools {
    /**
     * Multiplies by the display density and adds 0.5 before the int cast, so positive results
     * round to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
     */
    public static int dip2px(Context mContext, float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Does nothing unless the path names a directory; otherwise it deletes each plain file,
     * recurses into each subdirectory, then removes the now-emptied directory itself.
     */
    public static  void deleteDir(String isGpuImagePath) {
        File gpuImagefile = new File(isGpuImagePath);

        if (gpuImagefile != null && gpuImagefile.isDirectory()) {
            String[] fileStrings = gpuImagefile.list();
            if (fileStrings.length == 0) {
                boolean succ = gpuImagefile.delete();
                L.d(""+succ);
            } else {
                for (int i = 0; i < fileStrings.length; i++) {
                    String path = isGpuImagePath + File.separator+ fileStrings[i];
                    L.d("path = " + path);
                    File file = new File(isGpuImagePath, fileStrings[i]);
                    if (file.isDirectory()) {
                        L.d(file.getAbsolutePath());
                        deleteDir(file.getAbsolutePath());
                    } else {
                        boolean succ = file.delete();
                        L.d(""+succ);
                    }
                }
                gpuImagefile.delete();
            }
        }
    }
}
