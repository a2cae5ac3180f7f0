package com.qiniu.android.storage;

/** Stand-in for the Qiniu SDK's upload progress callback (not the library): percent from 0 to 1. */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
