/*
 * Wraps a Handler so that queued work reaches the callback only through a weak reference. A static
 * ExecHandler is the target of every message and runnable, and it looks the callback up only when
 * a message arrives. The WeakHandler holds the strong reference, so messages are delivered for as
 * long as the owner keeps this object.
 */
package com.lordenix.android.application;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler whose queued messages hold its callback only weakly, so a pending message does not
 * keep a finished screen alive. The owner keeps the callback through this object.
 */
public class WeakHandler {

    /**
     * Strong reference that keeps the callback alive for this object's lifetime; with only the
     * weak reference, an anonymous callback could be collected at once.
     */
    private final Handler.Callback mCallback;
    private final ExecHandler mExec;

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        // Handler's no-argument constructor binds to the calling thread's Looper, so this must be
        // created on a looper thread such as the main thread.
        mExec = new ExecHandler(new WeakReference<>(callback));
    }

    public final boolean sendMessage(Message msg) {
        return mExec.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return mExec.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean post(Runnable r) {
        return mExec.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mExec.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        mExec.removeCallbacks(r);
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        mExec.removeCallbacksAndMessages(token);
    }

    /**
     * Static so that queued messages do not reach the owner through an implicit outer reference.
     */
    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the callback has been collected, the message is dropped silently; posted
            // runnables bypass handleMessage and still run.
            Handler.Callback callback = mCallback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
