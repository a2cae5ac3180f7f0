/*
 * Registers the find-tab and circle-list handlers on StubServer over the same Store. hot() filters
 * circles by a title key and sorts them by join count, most joins first; find/index, the circle
 * search and topic/screenCut all page through its result. join() skips a circle the member already
 * joined and otherwise adds a row whose orderId is one past that member's highest orderId;
 * addTopic and joinTheTopic.htm both go through it. recommendTopicList.htm builds its own reply,
 * with a numeric retCode and the list under topicList, instead of using StubServer.ok.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The find tab and the circle lists: find/index (hot votes, hot circles, tools), recommend/list, the searches
 * find/hot/topic and find/hot/member, addTopic, find/widgetList, recommendTopicList.htm, joinTheTopic.htm,
 * quitTheTopic.htm and topic/screenCut.
 * <ul>
 * <li>tools (seed): ID, title (the name the app shows as memo), memo (the description), logo, tag, type
 * (101-104 the app's own tools, any other a web page at url), url, accessCount</li>
 * <li>themes: ID, topicId (a vote circle), memberId, content, createTime, option [{ID, summary}]</li>
 * <li>recommends: ID, mode, entityType, title, url, icon, image</li>
 * </ul>
 */
final class FindApi {

    static final String TOOLS = "tools";
    static final String THEMES = Core.THEMES;
    static final int PAGE = 20;

    private FindApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("GET", "/find/index", req -> {
            JsonObject o = new JsonObject();
            JsonArray votes = new JsonArray();
            List<JsonObject> themes = store.table(THEMES).where(t ->
                    Core.num(store.table(Core.CIRCLES).get(Core.num(t, "topicId")), "type") == 2);
            themes.sort((a, b) -> Long.compare(Core.num(b, "createTime"), Core.num(a, "createTime")));
            for (JsonObject t : Core.page(themes, 1, 10)) votes.add(userVote(store, t, req.memberId));
            o.add("userVote", votes);
            JsonArray topics = new JsonArray();
            for (JsonObject c : Core.page(hot(store, ""), 1, 6)) topics.add(Core.circle(store, c));
            o.add("topic", topics);
            JsonArray widgets = new JsonArray();
            for (JsonObject t : store.table(TOOLS).all()) widgets.add(tool(t));
            o.add("widget", widgets);
            return StubServer.ok(o);
        });
        s.api("GET", "/recommend/list", req -> {
            int mode = req.num("mode", 0);
            List<JsonObject> rows = store.table("recommends").where(r -> Core.num(r, "mode") == mode);
            rows.sort((a, b) -> Long.compare(Core.num(b, "ID"), Core.num(a, "ID")));
            return StubServer.ok(Store.array(Core.page(rows, req.num("pageNo", 1), req.num("pageSize", 10))));
        });
        s.api("GET", "/find/hot/topic", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : Core.page(hot(store, req.str("key", "")), req.num("pageNo", 1), PAGE)) {
                JsonObject o = Core.circle(store, c);
                o.addProperty("ID", Core.num(c, "ID"));
                o.addProperty("attentionStatus", Core.joined(store, req.memberId, Core.num(c, "ID")) ? 1 : 0);
                out.add(o);
            }
            return StubServer.ok(out);
        });
        s.api("GET", "/find/hot/member", req -> {
            String key = req.str("key", "");
            List<JsonObject> members = store.table(Core.MEMBERS).where(m -> Core.str(m, "memberName").contains(key));
            members.sort((a, b) -> Integer.compare(Core.fansNum(store, Core.num(b, "ID")), Core.fansNum(store, Core.num(a, "ID"))));
            JsonArray out = new JsonArray();
            for (JsonObject m : Core.page(members, req.num("pageNo", 1), PAGE)) {
                long id = Core.num(m, "ID");
                JsonObject o = new JsonObject();
                o.addProperty("ID", id);
                o.addProperty("name", Core.str(m, "memberName"));
                o.addProperty("headerUrl", Core.str(m, "headerUrl"));
                o.addProperty("genderCode", Core.num(m, "genderCode"));
                o.addProperty("laudNum", store.table(Core.LIKES).where(r -> "dynamic".equals(Core.str(r, "kind"))
                        && Core.num(store.table(Core.POSTS).get(Core.num(r, "targetId")), "memberId") == id).size());
                o.addProperty("attentionStatus", Core.attentionStatus(store, req.memberId, id));
                out.add(o);
            }
            return StubServer.ok(out);
        });
        s.api("POST", "/addTopic", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            String title = req.str("title", "").trim();
            if (title.isEmpty()) return StubServer.fail("101", "请输入圈子名称");
            if (store.table(Core.CIRCLES).first(c -> title.equals(Core.str(c, "title"))) != null) {
                return StubServer.fail("102", "圈子已存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("title", title);
            c.addProperty("type", 1);
            c.addProperty("logoImg", "");
            c.addProperty("memo", req.str("memo", ""));
            c.addProperty("recommendDesc", "");
            c.addProperty("isDefault", 0);
            c.addProperty("createTime", System.currentTimeMillis());
            c.addProperty("memberId", req.memberId);
            store.table(Core.CIRCLES).insert(c);
            join(store, req.memberId, Core.num(c, "ID"));
            return StubServer.ok(Core.circle(store, c));
        });
        s.api("GET", "/find/widgetList", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : Core.page(store.table(TOOLS).all(), req.num("pageNo", 1), req.num("pageSize", 30))) {
                out.add(tool(t));
            }
            return StubServer.ok(out);
        });
        s.api("GET", "/recommendTopicList.htm", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : store.table(Core.CIRCLES).all()) out.add(Core.circle(store, c));
            // this older URL's envelope: retCode as a number, the list as topicList
            JsonObject o = new JsonObject();
            o.addProperty("retCode", 100);
            o.addProperty("retMessage", "成功");
            o.add("topicList", out);
            return o;
        });
        s.api("GET", "/joinTheTopic.htm", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            for (String id : req.str("topicIds", "").split(",")) {
                long topicId = id.trim().isEmpty() ? 0 : Long.parseLong(id.trim());
                if (store.table(Core.CIRCLES).get(topicId) == null) return StubServer.fail("101", "圈子不存在");
                join(store, req.memberId, topicId);
            }
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("GET", "/quitTheTopic.htm", req -> {
            long topicId = req.lng("topicId", 0);
            if (req.memberId == 0) return StubServer.notLoggedIn();
            for (JsonObject j : store.table(Core.JOINS).where(r -> Core.num(r, "memberId") == req.memberId
                    && Core.num(r, "topicId") == topicId)) {
                store.table(Core.JOINS).remove(Core.num(j, "ID"));
            }
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("GET", "/topic/screenCut", req -> {
            // the circles a recording may go to: the plain ones (vote circles take votes only)
            String key = req.str("key", "");
            JsonArray out = new JsonArray();
            for (JsonObject c : Core.page(hot(store, key), req.num("pageNo", 1), PAGE)) {
                if (Core.num(c, "type") != 2) out.add(Core.circle(store, c));
            }
            // an empty page has no result: the app reads that as "nothing (more) found"
            return StubServer.ok(out.size() == 0 ? JsonNull.INSTANCE : out);
        });
    }

    /** Circles whose title holds the key, most members first. */
    static List<JsonObject> hot(Store store, String key) {
        List<JsonObject> circles = store.table(Core.CIRCLES).where(c -> Core.str(c, "title").contains(key));
        circles.sort((a, b) -> Integer.compare(members(store, Core.num(b, "ID")), members(store, Core.num(a, "ID"))));
        return circles;
    }

    static int members(Store store, long topicId) {
        return store.table(Core.JOINS).where(j -> Core.num(j, "topicId") == topicId).size();
    }

    /** The member joins the circle (last in their order) unless joined already. */
    static void join(Store store, long memberId, long topicId) {
        if (Core.joined(store, memberId, topicId)) return;
        long order = 0;
        for (JsonObject j : store.table(Core.JOINS).where(r -> Core.num(r, "memberId") == memberId)) {
            order = Math.max(order, Core.num(j, "orderId"));
        }
        JsonObject j = new JsonObject();
        j.addProperty("memberId", memberId);
        j.addProperty("topicId", topicId);
        j.addProperty("orderId", order + 1);
        store.table(Core.JOINS).insert(j);
    }

    /** A tool as Tool and ToolInfoEntity read it. */
    static JsonObject tool(JsonObject row) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", Core.num(row, "ID"));
        o.addProperty("type", Core.num(row, "type"));
        o.addProperty("memo", Core.str(row, "title"));
        o.addProperty("desc", Core.str(row, "memo"));
        o.addProperty("logo", Core.str(row, "logo"));
        o.addProperty("listImg", Core.str(row, "logo"));
        o.addProperty("tag", Core.str(row, "tag"));
        o.addProperty("url", Core.str(row, "url"));
        o.addProperty("accessCount", Core.num(row, "accessCount"));
        return o;
    }

    /** A vote as UserVote reads it: options with their counts, supportList the viewer's choices. */
    static JsonObject userVote(Store store, JsonObject theme, long viewer) {
        return Core.theme(store, theme, viewer);
    }
}
