package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The tables most endpoint groups share, and the JSON views the app's models read of their rows.
 * Row fields are named like the models' fields.
 * <ul>
 * <li>members: ID, mobile, memberName, headerUrl, genderCode, address, memberSign, gameId, serverCode,
 * serverName, receiveBarMessage, createTime</li>
 * <li>circles: ID, title, type (2 = vote circle), logoImg, memo, recommendDesc, isDefault, createTime</li>
 * <li>joins: memberId, topicId, orderId (a member's circles)</li>
 * <li>follows: memberId, attentionMemberId</li>
 * <li>posts: ID, memberId, topicId, entityType (1 post, 4 vote circle entry, 5 tool, 8-10/100 web page), type
 * (1 pictures, 2 video, 3 text, 4 gif), title, caption, summary, url, mediaList [MediaItem], createDate,
 * updateDate (createDate when absent)</li>
 * <li>likes: memberId, kind ("dynamic" or "comment"), targetId, createDate</li>
 * <li>themes (the votes of a vote circle): ID, topicId, memberId, content, createTime, mediaList [MediaItem],
 * option [{ID, summary}]</li>
 * <li>votes: memberId, themeId, optionId, createDate</li>
 * </ul>
 */
final class Core {

    static final String MEMBERS = "members";
    static final String CIRCLES = "circles";
    static final String JOINS = "joins";
    static final String FOLLOWS = "follows";
    static final String POSTS = "posts";
    static final String LIKES = "likes";
    static final String THEMES = "themes";
    static final String VOTES = "votes";

    private Core() {
    }

    static JsonObject member(Store s, long id) {
        return s.table(MEMBERS).get(id);
    }

    static String str(JsonObject row, String name) {
        JsonElement e = row == null ? null : row.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject row, String name) {
        JsonElement e = row == null ? null : row.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** 0 none, 1 I follow them, 2 they follow me, 3 both (the app's attentionStatus). */
    static int attentionStatus(Store s, long viewer, long other) {
        boolean mine = follows(s, viewer, other);
        boolean theirs = follows(s, other, viewer);
        return mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 0;
    }

    static boolean follows(Store s, long memberId, long other) {
        return memberId > 0 && s.table(FOLLOWS).first(r -> num(r, "memberId") == memberId
                && num(r, "attentionMemberId") == other) != null;
    }

    static int fansNum(Store s, long memberId) {
        return s.table(FOLLOWS).where(r -> num(r, "attentionMemberId") == memberId).size();
    }

    static int attentionNum(Store s, long memberId) {
        return s.table(FOLLOWS).where(r -> num(r, "memberId") == memberId).size();
    }

    static boolean joined(Store s, long memberId, long topicId) {
        return s.table(JOINS).first(r -> num(r, "memberId") == memberId && num(r, "topicId") == topicId) != null;
    }

    static int likes(Store s, String kind, long targetId) {
        return s.table(LIKES).where(r -> kind.equals(str(r, "kind")) && num(r, "targetId") == targetId).size();
    }

    static boolean liked(Store s, long memberId, String kind, long targetId) {
        return memberId > 0 && s.table(LIKES).first(r -> num(r, "memberId") == memberId
                && kind.equals(str(r, "kind")) && num(r, "targetId") == targetId) != null;
    }

    /** A member as LoginEntity reads it, with a new token (the reply of the login calls). */
    static JsonObject loginEntity(Store s, long memberId, boolean isNew) {
        JsonObject m = member(s, memberId);
        JsonObject o = new JsonObject();
        o.addProperty("memberId", memberId);
        o.addProperty("token", s.newToken(memberId));
        o.addProperty("isNew", isNew);
        for (String k : new String[]{"memberName", "headerUrl", "memberSign", "address", "gameId", "serverName"}) {
            o.addProperty(k, str(m, k));
        }
        o.addProperty("genderCode", num(m, "genderCode"));
        o.addProperty("serverCode", num(m, "serverCode"));
        o.addProperty("receiveBarMessage", num(m, "receiveBarMessage"));
        o.addProperty("fansNum", fansNum(s, memberId));
        o.addProperty("attentionNum", attentionNum(s, memberId));
        o.addProperty("laudNum", s.table(LIKES).where(r -> "dynamic".equals(str(r, "kind"))
                && num(s.table(POSTS).get(num(r, "targetId")), "memberId") == memberId).size());
        JsonObject config = new JsonObject();
        config.addProperty("receiveBarMessage", num(m, "receiveBarMessage"));
        o.add("config", config);
        return o;
    }

    /** A circle as CircleEntity reads it. */
    static JsonObject circle(Store s, JsonObject row) {
        JsonObject o = new JsonObject();
        long id = num(row, "ID");
        o.addProperty("topicId", id);
        o.addProperty("title", str(row, "title"));
        o.addProperty("type", num(row, "type"));
        o.addProperty("logoImg", str(row, "logoImg"));
        o.addProperty("memo", str(row, "memo"));
        o.addProperty("recommendDesc", str(row, "recommendDesc"));
        o.addProperty("isDefault", num(row, "isDefault"));
        o.addProperty("attentionCount", s.table(JOINS).where(r -> num(r, "topicId") == id).size());
        return o;
    }

    /** The circles a member joined, in their order. */
    static JsonArray circlesOf(Store s, long memberId) {
        List<JsonObject> joins = s.table(JOINS).where(r -> num(r, "memberId") == memberId);
        joins.sort((a, b) -> Long.compare(num(a, "orderId"), num(b, "orderId")));
        JsonArray out = new JsonArray();
        for (JsonObject j : joins) {
            JsonObject c = s.table(CIRCLES).get(num(j, "topicId"));
            if (c != null) out.add(circle(s, c));
        }
        return out;
    }

    /** A post as TopicDynamicEntity reads it, seen by the viewer (laudStatus 1 when the viewer liked it). */
    static JsonObject post(Store s, JsonObject row, long viewer) {
        JsonObject o = row.deepCopy();
        long id = num(row, "ID");
        JsonObject author = member(s, num(row, "memberId"));
        o.addProperty("memberName", str(author, "memberName"));
        o.addProperty("headerUrl", str(author, "headerUrl"));
        o.addProperty("goodNum", likes(s, "dynamic", id));
        o.addProperty("reviewNum", s.table("reviews").where(r -> num(r, "dynamicId") == id).size());
        o.addProperty("laudStatus", liked(s, viewer, "dynamic", id) ? 1 : 0);
        if (!o.has("mediaList")) o.add("mediaList", new JsonArray());
        if (!o.has("entityType")) o.addProperty("entityType", 1);
        if (!o.has("updateDate")) o.addProperty("updateDate", num(row, "createDate"));
        return o;
    }

    /** A vote as ThemeEntity reads it: each option with its votes, supportList the options the viewer chose. */
    static JsonObject theme(Store s, JsonObject row, long viewer) {
        JsonObject o = row.deepCopy();
        long id = num(row, "ID");
        JsonObject author = member(s, num(row, "memberId"));
        o.addProperty("entityType", 4);
        o.addProperty("memberName", str(author, "memberName"));
        o.addProperty("headerUrl", str(author, "headerUrl"));
        if (!o.has("mediaList")) o.add("mediaList", new JsonArray());
        List<JsonObject> votes = s.table(VOTES).where(r -> num(r, "themeId") == id);
        JsonArray mine = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("option")) {
            JsonObject option = e.getAsJsonObject();
            long optionId = num(option, "ID");
            option.addProperty("votes", votes.stream().filter(r -> num(r, "optionId") == optionId).count());
            if (votes.stream().anyMatch(r -> num(r, "optionId") == optionId && viewer > 0 && num(r, "memberId") == viewer)) {
                mine.add(optionId);
            }
        }
        o.add("supportList", mine);
        return o;
    }

    static JsonArray posts(Store s, List<JsonObject> rows, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(post(s, r, viewer));
        return out;
    }

    /** Newest first. */
    static List<JsonObject> newest(List<JsonObject> rows) {
        rows.sort((a, b) -> Long.compare(num(b, "createDate"), num(a, "createDate")));
        return rows;
    }

    /** The page (1-based) of a list. */
    static <T> List<T> page(List<T> rows, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= rows.size() ? rows.subList(0, 0) : rows.subList(from, Math.min(rows.size(), from + pageSize));
    }
}
