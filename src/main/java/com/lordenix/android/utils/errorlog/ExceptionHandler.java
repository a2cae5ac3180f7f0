package com.lordenix.android.utils.errorlog;

import android.content.Context;

import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Error log of the screen recorder: a crash of the app is written, with its stack trace, to
 * errorlog/crash_<time>.txt in the app's external folder before the process goes down as usual.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String logDir;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(String logDir, Thread.UncaughtExceptionHandler previous) {
        this.logDir = logDir;
        this.previous = previous;
    }

    /** Installs the handler once per process; later calls change nothing. */
    public static synchronized void register(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        String dir = FileUtil.getExternalFileDir(context);
        if (current instanceof ExceptionHandler || dir == null) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(dir + "/errorlog", current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File folder = new File(logDir);
        if (folder.exists() || folder.mkdirs()) {
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(new FileWriter(new File(folder, "crash_" + System.currentTimeMillis() + ".txt")));
                writer.println("thread: " + thread.getName());
                ex.printStackTrace(writer);
            } catch (IOException e) {
                L.e("ExceptionHandler", e.toString());
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
