package com.lordenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The picture cache of the recommended list, in 66/.cache on external storage. */
public class FileUtil {

	private static final String CACHE_FOLDER = ".cache";

	private static File getFolder(String folder) {
		return new File(Environment.getExternalStorageDirectory(), "66" + File.separator + folder);
	}

	/** The cached picture of that name, or null when there is none or storage is not mounted. */
	public static Bitmap getFile(String fileName) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File file = new File(getFolder(CACHE_FOLDER), fileName);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Stores the bitmap as a JPEG under 66/folder/fileName; recycle frees it afterwards. Does
	 * nothing for a null bitmap or unmounted storage.
	 */
	public static void saveFile(Bitmap bitmap, String fileName, String folder, Context context, boolean recycle) {
		if (bitmap == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = getFolder(folder);
		if (!dir.exists() && !dir.mkdirs()) {
			L.e("FileUtil", "cannot create " + dir);
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			L.e("FileUtil", e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		if (recycle) {
			bitmap.recycle();
		}
	}
}
