package com.qiniu.android.storage;

import java.util.Map;

/**
 * Stand-in for the Qiniu SDK's upload options (not the library): extra form fields, the file's
 * MIME type, the progress handler and the cancellation signal of one upload.
 */
public class UploadOptions {
    final Map<String, String> params;
    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
