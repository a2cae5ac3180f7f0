package com.qiniu.android.storage;

/** Stand-in for the Qiniu SDK's cancellation signal (not the library): asked while the file is sent. */
public interface UpCancellationSignal {
    boolean isCancelled();
}
