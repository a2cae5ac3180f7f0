package com.qiniu.android.storage;

// SKELETON: to be written from its callers
public class UpCancellationSignal {
}
