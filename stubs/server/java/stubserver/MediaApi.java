package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Uploads and media: the upload token (secretKey.htm), Qiniu-style form uploads (POST / on the media host with
 * token, key and file), and the stored files served back on the media hosts, with byte ranges.
 */
final class MediaApi {

    private MediaApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("*", "/secretKey.htm", req -> { // a GET from the main version, a form post from the older one
            JsonObject o = new JsonObject();
            o.addProperty("retCode", "100");
            o.addProperty("secretKey", store.newUploadToken());
            return o;
        });
        s.media("POST", "/", req -> {
            JsonObject o = new JsonObject();
            byte[] file = req.files.get("file");
            String key = req.str("key");
            if (!store.isUploadToken(req.str("token"))) {
                o.addProperty("error", "bad token");
                return new StubServer.Raw(401, "application/json", StubServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            }
            if (file == null || key == null || key.isEmpty()) {
                o.addProperty("error", "file or key missing");
                return new StubServer.Raw(400, "application/json", StubServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            }
            store.putFile(key, file);
            o.addProperty("key", key);
            // Qiniu's own upload reply gives its etag as the hash, a URL-safe Base64 string built
            // on SHA-1; this stub gives the plain lowercase hexadecimal SHA-1 of the whole file
            // instead.
            o.addProperty("hash", sha1(file));
            return o;
        });
        s.media("GET", "/*", req -> file(store, req));
        s.media("HEAD", "/*", req -> file(store, req));
    }

    /** A stored file by its key (the path without its leading "/" and without a Qiniu "?..." suffix). */
    private static Object file(Store store, StubServer.Req req) {
        String key = req.path.substring(1);
        byte[] data = store.file(key);
        if (data == null) {
            return new StubServer.Raw(404, "text/plain", ("no file " + key).getBytes(StandardCharsets.UTF_8));
        }
        String type = type(key);
        String range = req.header("range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            long start = Long.parseLong(se[0]);
            long end = se.length > 1 && !se[1].isEmpty() ? Long.parseLong(se[1]) : data.length - 1;
            if (start >= data.length) {
                return new StubServer.Raw(416, type, new byte[0]).header("Content-Range", "bytes */" + data.length);
            }
            end = Math.min(end, data.length - 1);
            byte[] part = java.util.Arrays.copyOfRange(data, (int) start, (int) end + 1);
            return new StubServer.Raw(206, type, part)
                    .header("Content-Range", "bytes " + start + "-" + end + "/" + data.length)
                    .header("Accept-Ranges", "bytes");
        }
        return new StubServer.Raw(200, type, data).header("Accept-Ranges", "bytes");
    }

    private static String type(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".ttf")) return "font/ttf";
        if (k.endsWith(".html")) return "text/html; charset=UTF-8";
        return "image/jpeg";
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
