package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The stand-in server's state: tables of JSON rows (each with a numeric "ID"), tokens, verify codes and uploaded
 * files. A new server starts from the seed rows of stubs/server/seed.json.
 */
public final class Store {

    /** Rows of one kind, in insertion order, keyed by their "ID"; tests read them while the server writes. */
    public static final class Table {
        private final Map<Long, JsonObject> rows = new LinkedHashMap<>();
        private long nextId = 1;

        public synchronized JsonObject insert(JsonObject row) {
            long id = row.has("ID") ? row.get("ID").getAsLong() : nextId;
            nextId = Math.max(nextId, id + 1);
            row.addProperty("ID", id);
            rows.put(id, row);
            return row;
        }

        public synchronized JsonObject get(long id) {
            return rows.get(id);
        }

        public synchronized JsonObject remove(long id) {
            return rows.remove(id);
        }

        public synchronized List<JsonObject> all() {
            return new ArrayList<>(rows.values());
        }

        public synchronized List<JsonObject> where(Predicate<JsonObject> test) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : rows.values()) if (test.test(row)) out.add(row);
            return out;
        }

        public synchronized JsonObject first(Predicate<JsonObject> test) {
            for (JsonObject row : rows.values()) if (test.test(row)) return row;
            return null;
        }

        public synchronized int size() {
            return rows.size();
        }
    }

    private final Map<String, Table> tables = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Boolean> uploadTokens = new HashMap<>();

    public static File stubsDir() {
        String dir = System.getProperty("stubs.dir");
        if (dir != null) return new File(dir);
        File here = new File("stubs").getAbsoluteFile();
        return here.isDirectory() ? here : new File("../stubs").getAbsoluteFile();
    }

    static Store seeded() {
        Store s = new Store();
        File seed = new File(stubsDir(), "server/seed.json");
        try {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                Table t = s.table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) t.insert(row.getAsJsonObject().deepCopy());
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seed, e);
        }
        return s;
    }

    public Table table(String name) {
        return tables.computeIfAbsent(name, k -> new Table());
    }

    // --- members, tokens, codes -------------------------------------------------------------------------------

    public String newToken(long memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, memberId);
        return token;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    public long memberOfToken(String token) {
        Long id = tokens.get(token);
        return id == null ? 0 : id;
    }

    /** A new four-digit code for the mobile, as the server would text it; logged, and readable by tests. */
    public String newVerifyCode(String mobile) {
        String code = String.format("%04d", new java.util.Random().nextInt(10000));
        verifyCodes.put(mobile, code);
        StubServer.log("verify code for " + mobile + ": " + code);
        return code;
    }

    public String verifyCode(String mobile) {
        return verifyCodes.get(mobile);
    }

    public boolean takeVerifyCode(String mobile, String code) {
        if (code == null || !code.equals(verifyCodes.get(mobile))) return false;
        verifyCodes.remove(mobile);
        return true;
    }

    // --- uploads ------------------------------------------------------------------------------------------------

    public String newUploadToken() {
        String token = "up-" + UUID.randomUUID();
        uploadTokens.put(token, true);
        return token;
    }

    public boolean isUploadToken(String token) {
        return token != null && uploadTokens.containsKey(token);
    }

    public void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    public byte[] file(String key) {
        return files.get(key);
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }
}
