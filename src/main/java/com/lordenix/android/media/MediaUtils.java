/*
 * Builds cache paths for downloaded videos under a configurable root plus /VideoCache/, naming
 * each file by FileUtil.md5 of the video key. getUnCompleteLocalUrl gives that name without an
 * extension and getCompleteLocalUrl adds .mp4. renameFile moves the first form to the second, and
 * isLocalCacheExisted checks only the .mp4 path.
 */
package com.lordenix.android.media;

import android.os.Environment;
import android.text.TextUtils;

import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.StringUtils;

import java.io.File;

public class MediaUtils {
    /**
     * Read once at class load; setVideoCacheDir replaces it, and every getter appends SUB_FOLDER.
     */
    private static String VIDEO_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String SUB_FOLDER = "/VideoCache/";

 
    /**
     * Renames only when the source exists and the .mp4 target does not, so an existing .mp4 is
     * never overwritten.
     */
    public static void renameFile(String url){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File file = new File(url);
        File file1 = new File(url + ".mp4");

        if (file.exists() && !file1.exists()) {
            file.renameTo(file1);
        }
    }



 
    private static String getFileName(String url) {
        String fName = FileUtil.md5(url);


        return fName;
    }  
  
    public static void setVideoCacheDir(String dir) {  
        VIDEO_CACHE_DIR = dir;  
    }  
  
    public static String getVideoCacheDir() {  
        return VIDEO_CACHE_DIR + SUB_FOLDER;  
    }  
  
    public static String getRemoteUrl(String videokey){
    	return StringUtils.getPicHttpUrl(videokey);
    }
    
	public static boolean isLocalCacheExisted(String videokey){
    	String localCompleteUrl = getCompleteLocalUrl(videokey);
		 File file = new File(localCompleteUrl);
		 if(file.exists())
			 return true;
		 else
			 return false;
    }

	
	public static String getUnCompleteLocalUrl(String videokey){
    	return VIDEO_CACHE_DIR+SUB_FOLDER + getFileName(videokey);
	}
	
	public static String getCompleteLocalUrl(String videokey){
    	return VIDEO_CACHE_DIR+SUB_FOLDER + getFileName(videokey)+".mp4";
	}
}
