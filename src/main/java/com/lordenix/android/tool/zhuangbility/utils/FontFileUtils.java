/*
 * Maps a font URL to a local file name and path, and loads the font found there into a Typeface
 * that is cached in memory. getFontName builds the name from FileUtil.md5 of the URL plus the
 * URL's extension, and getLocalFontFilePath puts that name under FileUtil.getExternalFileDir.
 * renameFile moves a downloaded file to that path, and getFont later reads it from there. getFont
 * returns null until a file exists at that path.
 */
package com.lordenix.android.tool.zhuangbility.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;

import java.io.File;
import java.util.HashMap;

public class FontFileUtils {
    /**
     * Cache keyed by the getFontName result and shared by all callers; this class only adds
     * entries.
     */
    static HashMap<String, Typeface> fontsMaps = new HashMap<String, Typeface>();

    /**
     * 获得字体名称
     */
    public static String getFontName(String fontUrl) {
        String prefix = FileUtil.md5(fontUrl);
        if (fontUrl.endsWith(".ttf")) {
            prefix = prefix + ".ttf";
        } else if (fontUrl.endsWith(".ttc")) {
            prefix = prefix + ".ttc";
        } else {
            // Any other URL takes the text after its last dot, so a URL ending in "font.otf" gives
            // the md5 prefix plus ".otf"; the .ttf and .ttc branches give the same result as this
            // one would.
            String[] sourceStrArray = fontUrl.split("\\.");
            if (sourceStrArray.length > 0) {
                prefix = prefix + "." + sourceStrArray[sourceStrArray.length - 1];
            }
        }
        return prefix;
    }

    /**
     * 获得指定路径和字体类型的字体文件
     */
    public static Typeface getFont(Context context, String fontUrl) {
        Typeface typeface = null ;
        String fileName = getFontName(fontUrl) ;
        if (fontsMaps.get(fileName) != null) {
            typeface = fontsMaps.get(fileName);
        } else {
            String filePath = getLocalFontFilePath(context, fontUrl);
            if (filePath != null) {
                File fontFile = new File(filePath);
                if (fontFile.exists()) {
                    // Only a font that was found is cached, so a miss returns null and is retried
                    // on the next call once the file appears.
                    typeface = Typeface.createFromFile(fontFile);
                    fontsMaps.put(fileName, typeface);
                }
            }
        }
        return typeface;
    }

    //字体文件重命名
    public static String renameFile(Context context, String path, String fontUrl) {
        L.d("font", " rename file. path:" + path + " fontUrl:" + fontUrl);

        // This is null when there is no external files directory, and no path is returned then.
        String reNamePath = getLocalFontFilePath(context, fontUrl);
        if (reNamePath == null) {
            return null;
        }

        File file = new File(path);
        File renamed = new File(reNamePath);
        if (file.exists()) {
            // An existing target is kept as it is and its path is still returned, so repeated
            // downloads of the same URL reuse the first file.
            if (!renamed.exists()) {
                file.renameTo(renamed);
            }
            return  renamed.getAbsolutePath() ;
        } else {
            return null ;
        }
    }

    /**
     * 获得本地字体的存放位置
     */
    private static String getLocalFontFilePath(Context context, String fontUrl) {
        String fontName = getFontName(fontUrl);
        if (FileUtil.getExternalFileDir(context) != null) {
            return FileUtil.getExternalFileDir(context) + "/" + fontName;
        }
        return null;
    }
}
