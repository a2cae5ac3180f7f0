/*
 * Writes a Serializable object to a private app file using Java object serialization and reads it
 * back; dser returns what serialize stored under the same filename, and the caller must cast it.
 */
package com.lordenix.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SerializeUtils {

	/**
	 * Any failure is printed and swallowed, so the caller cannot tell whether the write succeeded;
	 * the finally block closes the file even if writeObject throws.
	 */
	@SuppressLint({ "NewApi", "NewApi" }) public static void serialize(Context ctx, String filename, Serializable obj) {
		OutputStream file = null;
		try {
			file = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(file);
			oos.writeObject(obj);
			oos.close();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null) try { file.close(); } catch (Exception ignored) { }
		}
	}

	/**
	 * Returns null for a missing file, corrupt data or an unknown class, because every exception
	 * is caught, and also when the stored object was null.
	 */
	@SuppressLint({ "NewApi", "NewApi" }) public static Object dser(Context ctx,String filename) {
		Object obj = null;
		InputStream file = null;
		try {
			file=ctx.openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(file);
			obj = ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null) try { file.close(); } catch (Exception ignored) { }
		}
		return obj;
	}
}
