package com.qiniu.android.http;

/** Stand-in for the Qiniu SDK's reply summary (not the library): the HTTP status and the error, if any. */
public final class ResponseInfo {
    /** The upload was cancelled through its UpCancellationSignal. */
    public static final int Cancelled = -2;
    /** The upload server could not be reached or the connection broke. */
    public static final int NetworkError = -1;
    /** No upload token was given. */
    public static final int InvalidToken = -5;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
