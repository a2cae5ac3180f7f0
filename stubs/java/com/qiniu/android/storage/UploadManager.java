/*
 * Each put becomes one multipart form POST on a new thread: the head fields, the data in 32 KiB
 * blocks, then a closing boundary, with the parsed JSON reply handed to the completion handler
 * through the main looper.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Qiniu SDK's UploadManager (not the library; the real one reaches Qiniu's fixed
 * upload addresses and DNS resolver, which must not be contacted). It really uploads: each put runs
 * on its own thread and sends one multipart/form-data POST with the fields token, key and file to
 * {@link #UP_URL}, the upload stand-in on the media host (stubs/hosts maps cdn.example to this
 * machine; it stores the file under the key and serves it back at http://cdn.example/&lt;key&gt;).
 * Progress goes to the UpProgressHandler, the UpCancellationSignal is asked before each block, and
 * the UpCompletionHandler gets (key, ResponseInfo, the JSON reply or null) on the main thread.
 */
public final class UploadManager {
    public static final String UP_URL = "http://cdn.example/";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Configuration config;

    public UploadManager() {
        this(new Configuration.Builder().build());
    }

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(File file, String key, String token, UpCompletionHandler complete, UploadOptions options) {
        start(file, null, key, token, complete, options);
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler complete, UploadOptions options) {
        start(null, data, key, token, complete, options);
    }

    private void start(final File file, final byte[] data, final String key, final String token,
                       final UpCompletionHandler complete, UploadOptions options) {
        final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        if (token == null || token.isEmpty()) {
            deliver(complete, key, new ResponseInfo(ResponseInfo.InvalidToken, "no upload token"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject reply = null;
                HttpURLConnection conn = null;
                try {
                    // Every file or byte array goes out in a single form POST whatever its size,
                    // unlike the Qiniu SDK, which switches large uploads to resumable block
                    // uploads.
                    InputStream in = file != null ? new FileInputStream(file) : new ByteArrayInputStream(data);
                    long length = file != null ? file.length() : data.length;
                    String name = file != null ? file.getName() : (key != null ? key : "file");
                    String boundary = "----upload" + UUID.randomUUID().toString().replace("-", "");
                    StringBuilder head = new StringBuilder();
                    if (opts.params != null) {
                        for (Map.Entry<String, String> p : opts.params.entrySet()) {
                            field(head, boundary, p.getKey(), p.getValue());
                        }
                    }
                    field(head, boundary, "token", token);
                    if (key != null) {
                        field(head, boundary, "key", key);
                    }
                    head.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(name).append("\"\r\n")
                            .append("Content-Type: ").append(opts.mimeType != null ? opts.mimeType : "application/octet-stream")
                            .append("\r\n\r\n");
                    byte[] headBytes = head.toString().getBytes(UTF8);
                    byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(UTF8);

                    conn = (HttpURLConnection) new URL(UP_URL).openConnection();
                    // The connect timeout is fixed here and only the response timeout comes from
                    // Configuration, whereas the Qiniu SDK's Configuration lets the connect
                    // timeout be set too.
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(config.responseTimeout * 1000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setFixedLengthStreamingMode(headBytes.length + length + tailBytes.length);
                    boolean cancelled = false;
                    try {
                        OutputStream out = conn.getOutputStream();
                        out.write(headBytes);
                        byte[] buf = new byte[32 * 1024];
                        long sent = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            if (opts.cancellationSignal != null && opts.cancellationSignal.isCancelled()) {
                                cancelled = true;
                                break;
                            }
                            out.write(buf, 0, n);
                            sent += n;
                            progress(opts.progressHandler, key, (double) sent / length);
                        }
                        if (!cancelled) {
                            out.write(tailBytes);
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    if (cancelled) {
                        info = new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user");
                    } else {
                        int status = conn.getResponseCode();
                        InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                        reply = json(body);
                        String error = null;
                        if (status != 200) {
                            // (the JVM's HttpURLConnection drops a 401 reply's body in streaming mode)
                            error = reply != null && reply.has("error") ? reply.optString("error")
                                    : "HTTP " + status + " " + conn.getResponseMessage();
                        }
                        info = new ResponseInfo(status, error);
                    }
                } catch (IOException e) {
                    // A network failure ends the upload at once with no retry, unlike the Qiniu
                    // SDK, which retries failed requests.
                    info = new ResponseInfo(ResponseInfo.NetworkError, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                deliver(complete, key, info, reply);
            }
        }, "upload " + key).start();
    }

    private static void field(StringBuilder sb, String boundary, String name, String value) {
        sb.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value).append("\r\n");
    }

    private static JSONObject json(InputStream body) throws IOException {
        if (body == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = body.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        body.close();
        try {
            return new JSONObject(new String(bytes.toByteArray(), UTF8));
        } catch (JSONException e) {
            return null;
        }
    }

    private static void progress(final UpProgressHandler handler, final String key, final double percent) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.progress(key, percent);
            }
        });
    }

    private static void deliver(final UpCompletionHandler complete, final String key, final ResponseInfo info, final JSONObject reply) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                complete.complete(key, info, reply);
            }
        });
    }
}
