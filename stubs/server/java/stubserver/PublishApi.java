package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Publishing: a post (addDynamic.htm, AddDynamicRequest) goes into Core's "posts" table of its circle, a vote
 * (theme/add, AddVoteRequest) into the "themes" table (topicId, memberId, content, option [{ID, summary}],
 * mediaList, createTime). Media must have been uploaded (MediaApi) under their url keys.
 */
final class PublishApi {

    static final String THEMES = "themes";

    private PublishApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("POST", "/addDynamic.htm", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            long topicId = req.lng("topicIds", 0);
            JsonArray media = media(store, req.json, topicId);
            String caption = req.str("caption", "");
            if (store.table(Core.CIRCLES).get(topicId) == null) return StubServer.fail("101", "圈子不存在");
            if (media == null) return StubServer.fail("102", "文件未上传");
            if (caption.trim().isEmpty() && media.size() == 0) return StubServer.fail("103", "内容不能为空");
            JsonObject post = new JsonObject();
            post.addProperty("memberId", req.memberId);
            post.addProperty("topicId", topicId);
            post.addProperty("entityType", 1);
            post.addProperty("type", req.num("dynamicType", 3));
            post.addProperty("caption", caption);
            post.add("mediaList", media);
            post.addProperty("createDate", System.currentTimeMillis());
            long id = Core.num(store.table(Core.POSTS).insert(post), "ID");
            for (JsonElement m : media) m.getAsJsonObject().addProperty("dynamicId", id);
            JsonObject result = new JsonObject();
            result.addProperty("dynamicId", id);
            result.addProperty("topicId", topicId);
            return withMessage(StubServer.ok(result), "发布成功");
        });
        s.api("POST", "/theme/add", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            long topicId = req.lng("topicId", 0);
            String content = req.str("content", "");
            JsonArray options = new JsonArray();
            if (req.json != null && req.json.has("option") && req.json.get("option").isJsonArray()) {
                for (JsonElement o : req.json.getAsJsonArray("option")) {
                    String summary = Core.str(o.getAsJsonObject(), "summary").trim();
                    if (!summary.isEmpty()) {
                        JsonObject option = new JsonObject();
                        option.addProperty("summary", summary);
                        options.add(option);
                    }
                }
            }
            JsonArray media = media(store, req.json, topicId);
            if (Core.num(store.table(Core.CIRCLES).get(topicId), "type") != 2) return StubServer.fail("101", "不是投票圈子");
            if (media == null) return StubServer.fail("102", "文件未上传");
            if (content.trim().isEmpty() || options.size() < 2) return StubServer.fail("103", "投票需要问题和至少两个选项");
            JsonObject theme = new JsonObject();
            theme.addProperty("topicId", topicId);
            theme.addProperty("memberId", req.memberId);
            theme.addProperty("content", content);
            theme.add("option", options);
            theme.add("mediaList", media);
            theme.addProperty("createTime", System.currentTimeMillis());
            long id = Core.num(store.table(THEMES).insert(theme), "ID");
            for (int i = 0; i < options.size(); i++) options.get(i).getAsJsonObject().addProperty("ID", id * 100 + i + 1);
            JsonObject result = new JsonObject();
            result.addProperty("ID", id);
            result.addProperty("createTime", Core.num(theme, "createTime"));
            result.add("option", options.deepCopy());
            return withMessage(StubServer.ok(result), "发布成功");
        });
    }

    /** The request's mediaList as MediaItem rows of the circle; null when a file was never uploaded. */
    private static JsonArray media(Store store, JsonObject body, long topicId) {
        JsonArray out = new JsonArray();
        if (body == null || !body.has("mediaList") || !body.get("mediaList").isJsonArray()) return out;
        for (JsonElement e : body.getAsJsonArray("mediaList")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            if (store.file(Core.str(m, "url")) == null) return null;
            m.addProperty("topicId", topicId);
            out.add(m);
        }
        return out;
    }

    private static JsonObject withMessage(JsonObject reply, String message) {
        reply.addProperty("retMessage", message);
        return reply;
    }
}
