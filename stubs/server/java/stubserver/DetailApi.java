/*
 * Registers request handlers on StubServer for a post's detail page, answering from the Store's
 * in-memory tables and returning each result wrapped by StubServer.ok or a fail/notLoggedIn reply.
 * Each handler reads its parameters from Req, looks rows up in the Store, and builds the JSON
 * through Core's views plus the local review and likers builders. The comment list shows floor-1
 * comments newest first, ten per page, each followed by its first two replies in floor order; an
 * empty page is sent as JSON null. addReview assigns cluster and floor only after inserting the
 * row, because a new comment's cluster is its own ID. getDynamicInfo raises the stored row's
 * accessCount on every call.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's detail page and what hangs on it: the post (dynamic/getDynamicInfo), its comments page by page
 * (dynamic/getReviewList), a comment's further floors (review/getFloorList), new comments (add_review), who liked a
 * post (dynamic/getLaudList), reports (etc/report), deleting one's own post (delete.htm) and a circle page's head
 * (topic/getTopicInfo). Likes (etc/laud), a circle's posts (home/getDynamicList) and its votes
 * (theme/getTopicThemeList) are HomeApi's; following (add_attention, cancal_attention) UserApi's; joining and
 * leaving circles (joinTheTopic.htm, quitTheTopic.htm) FindApi's.
 * <ul>
 * <li>reviews: dynamicId, memberId, content, parentReviewId, targetMemberId, floor (1 a comment, 2.. its replies),
 * cluster (the ID of the comment a reply belongs to), mediaList, createDate, read (0 until its receiver read it)</li>
 * <li>reports: memberId, type (1 post, 2 comment), targetId, memo, createDate</li>
 * </ul>
 */
final class DetailApi {

    static final String REVIEWS = "reviews";
    /** Comments (floor 1) on one page of the comment list. */
    private static final int PAGE = 10;
    /** Replies shown under a comment in the list; the rest come with review/getFloorList. */
    private static final int REPLIES_SHOWN = 2;
    /** Likes that make a comment a hot one; at most HOT_MAX of them head the list. */
    private static final int HOT_LIKES = 3;
    private static final int HOT_MAX = 3;

    private DetailApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("GET", "/dynamic/getDynamicInfo", req -> {
            JsonObject row = store.table(Core.POSTS).get(req.lng("dynamicId", 0));
            if (row == null) return StubServer.fail("101", "动态不存在或已删除");
            row.addProperty("accessCount", Core.num(row, "accessCount") + 1);
            return StubServer.ok(detail(store, row, req.memberId));
        });
        s.api("GET", "/dynamic/getReviewList", req -> {
            JsonArray page = reviewPage(store, req.lng("dynamicId", 0), req.lng("timestamp", 0), req.memberId);
            return StubServer.ok(page.size() == 0 ? JsonNull.INSTANCE : page);
        });
        s.api("GET", "/review/getFloorList", req -> {
            long cluster = req.lng("cluster", 0);
            long floor = req.lng("floor", 0);
            List<JsonObject> rows = store.table(REVIEWS).where(r -> Core.num(r, "cluster") == cluster
                    && Core.num(r, "floor") > floor);
            rows.sort((a, b) -> Long.compare(Core.num(a, "floor"), Core.num(b, "floor")));
            return StubServer.ok(reviews(store, rows, req.memberId));
        });
        s.api("POST", "/add_review", req -> addReview(store, req));
        s.api("GET", "/dynamic/getLaudList", req -> {
            long id = req.lng("dynamicId", 0);
            long before = req.lng("timestamp", 0);
            List<JsonObject> likes = store.table(Core.LIKES).where(r -> "dynamic".equals(Core.str(r, "kind"))
                    && Core.num(r, "targetId") == id && (before <= 0 || Core.num(r, "createDate") < before));
            likes.sort((a, b) -> Long.compare(Core.num(b, "createDate"), Core.num(a, "createDate")));
            return StubServer.ok(likers(store, Core.page(likes, 1, 20), req.memberId));
        });
        s.api("POST", "/etc/report", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            JsonObject report = new JsonObject();
            report.addProperty("memberId", req.memberId);
            report.addProperty("type", req.num("type", 1));
            report.addProperty("targetId", req.lng("ID", 0));
            report.addProperty("memo", req.str("memo", ""));
            report.addProperty("createDate", System.currentTimeMillis());
            store.table("reports").insert(report);
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("GET", "/delete.htm", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            long id = req.lng("dynamicId", 0);
            JsonObject post = store.table(Core.POSTS).get(id);
            if (post == null) return StubServer.fail("101", "动态不存在或已删除");
            if (Core.num(post, "memberId") != req.memberId) return StubServer.fail("101", "只能删除自己的动态");
            store.table(Core.POSTS).remove(id);
            for (JsonObject r : store.table(REVIEWS).where(r -> Core.num(r, "dynamicId") == id)) {
                store.table(REVIEWS).remove(Core.num(r, "ID"));
            }
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("GET", "/topic/getTopicInfo", req -> {
            JsonObject circle = store.table(Core.CIRCLES).get(req.lng("topicId", 0));
            if (circle == null) return StubServer.fail("101", "圈子不存在");
            return StubServer.ok(topicDetail(store, circle, req.memberId));
        });
    }

    /** The post as QueryDynamic reads it: author, counts, its circle, likers, hot comments and the first page. */
    private static JsonObject detail(Store s, JsonObject row, long viewer) {
        long id = Core.num(row, "ID");
        long author = Core.num(row, "memberId");
        JsonObject o = Core.post(s, row, viewer);
        o.addProperty("dynamicId", id);
        o.addProperty("dynamicType", Core.num(row, "type"));
        o.addProperty("accessCount", Core.num(row, "accessCount"));
        o.addProperty("attentionStatus", Core.attentionStatus(s, viewer, author));
        JsonArray topics = new JsonArray();
        JsonObject circle = s.table(Core.CIRCLES).get(Core.num(row, "topicId"));
        if (circle != null) topics.add(Core.circle(s, circle));
        o.add("topicList", topics);
        List<JsonObject> likes = s.table(Core.LIKES).where(r -> "dynamic".equals(Core.str(r, "kind"))
                && Core.num(r, "targetId") == id);
        likes.sort((a, b) -> Long.compare(Core.num(b, "createDate"), Core.num(a, "createDate")));
        o.add("laudList", likers(s, Core.page(likes, 1, 20), viewer));
        List<JsonObject> hot = s.table(REVIEWS).where(r -> Core.num(r, "dynamicId") == id && Core.num(r, "floor") == 1
                && Core.likes(s, "comment", Core.num(r, "ID")) >= HOT_LIKES);
        hot.sort((a, b) -> Integer.compare(Core.likes(s, "comment", Core.num(b, "ID")),
                Core.likes(s, "comment", Core.num(a, "ID"))));
        o.add("hotReviewList", reviews(s, Core.page(hot, 1, HOT_MAX), viewer));
        JsonArray first = reviewPage(s, id, 0, viewer);
        o.add("reviewList", first.size() == 0 ? JsonNull.INSTANCE : first);
        return o;
    }

    /** The comments older than the timestamp (all when it is 0), newest first, each followed by its first replies. */
    private static JsonArray reviewPage(Store s, long dynamicId, long before, long viewer) {
        List<JsonObject> comments = Core.newest(s.table(REVIEWS).where(r -> Core.num(r, "dynamicId") == dynamicId
                && Core.num(r, "floor") == 1 && (before <= 0 || Core.num(r, "createDate") < before)));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : Core.page(comments, 1, PAGE)) {
            rows.add(c);
            List<JsonObject> replies = s.table(REVIEWS).where(r -> Core.num(r, "cluster") == Core.num(c, "ID")
                    && Core.num(r, "floor") > 1);
            replies.sort((a, b) -> Long.compare(Core.num(a, "floor"), Core.num(b, "floor")));
            rows.addAll(Core.page(replies, 1, REPLIES_SHOWN));
        }
        return reviews(s, rows, viewer);
    }

    private static JsonArray reviews(Store s, List<JsonObject> rows, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(review(s, r, viewer));
        return out;
    }

    /** A comment as Review reads it. */
    static JsonObject review(Store s, JsonObject r, long viewer) {
        long id = Core.num(r, "ID");
        JsonObject author = Core.member(s, Core.num(r, "memberId"));
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        o.addProperty("reviewId", id);
        for (String k : new String[]{"dynamicId", "parentReviewId", "cluster", "floor", "memberId"}) {
            o.addProperty(k, Core.num(r, k));
        }
        o.addProperty("content", Core.str(r, "content"));
        o.addProperty("memberName", Core.str(author, "memberName"));
        o.addProperty("headerUrl", Core.str(author, "headerUrl"));
        long target = Core.num(r, "targetMemberId");
        if (target > 0) o.addProperty("targetMemberName", Core.str(Core.member(s, target), "memberName"));
        o.addProperty("reviewDate", Core.num(r, "createDate"));
        o.addProperty("alikeNumber", Core.likes(s, "comment", id));
        o.addProperty("laudStatus", Core.liked(s, viewer, "comment", id) ? 1 : 0);
        o.add("mediaList", r.has("mediaList") ? r.get("mediaList") : new JsonArray());
        return o;
    }

    /** The members of the like rows as Liu reads them. */
    private static JsonArray likers(Store s, List<JsonObject> likes, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject like : likes) {
            long memberId = Core.num(like, "memberId");
            JsonObject m = Core.member(s, memberId);
            JsonObject o = new JsonObject();
            o.addProperty("memberId", memberId);
            o.addProperty("name", Core.str(m, "memberName"));
            o.addProperty("headerUrl", Core.str(m, "headerUrl"));
            o.addProperty("genderCode", Core.num(m, "genderCode"));
            o.addProperty("laudNum", s.table(Core.LIKES).where(r -> "dynamic".equals(Core.str(r, "kind"))
                    && Core.num(s.table(Core.POSTS).get(Core.num(r, "targetId")), "memberId") == memberId).size());
            o.addProperty("attentionStatus", Core.attentionStatus(s, viewer, memberId));
            o.addProperty("laudDate", Core.num(like, "createDate"));
            out.add(o);
        }
        return out;
    }

    private static JsonObject addReview(Store s, StubServer.Req req) {
        if (req.memberId == 0) return StubServer.notLoggedIn();
        long dynamicId = req.lng("dynamicId", 0);
        if (s.table(Core.POSTS).get(dynamicId) == null) return StubServer.fail("101", "动态不存在或已删除");
        JsonElement media = req.json != null && req.json.has("mediaList") && req.json.get("mediaList").isJsonArray()
                ? req.json.get("mediaList") : new JsonArray();
        if (req.str("content", "").trim().isEmpty() && media.getAsJsonArray().size() == 0) {
            return StubServer.fail("101", "评论内容不能为空");
        }
        JsonObject parent = s.table(REVIEWS).get(req.lng("parentReviewId", 0));
        if (parent != null && Core.num(parent, "dynamicId") != dynamicId) parent = null;
        JsonObject r = new JsonObject();
        r.addProperty("dynamicId", dynamicId);
        r.addProperty("memberId", req.memberId);
        r.addProperty("content", req.str("content", ""));
        r.addProperty("parentReviewId", parent == null ? 0 : Core.num(parent, "ID"));
        long target = req.lng("targetMemberId", 0);
        r.addProperty("targetMemberId", parent == null ? 0 : target > 0 ? target : Core.num(parent, "memberId"));
        r.add("mediaList", JsonParser.parseString(media.toString()));
        r.addProperty("createDate", System.currentTimeMillis());
        r.addProperty("read", 0);
        s.table(REVIEWS).insert(r);
        if (parent == null) {
            r.addProperty("cluster", Core.num(r, "ID"));
            r.addProperty("floor", 1);
        } else {
            long cluster = Core.num(parent, "cluster");
            r.addProperty("cluster", cluster);
            r.addProperty("floor", s.table(REVIEWS).where(x -> Core.num(x, "cluster") == cluster)
                    .stream().mapToLong(x -> Core.num(x, "floor")).max().orElse(0) + 1);
        }
        return StubServer.ok(review(s, r, req.memberId));
    }

    /** A circle's head as TopicDetail reads it: the viewer's membership and its newest members. */
    private static JsonObject topicDetail(Store s, JsonObject circle, long viewer) {
        long id = Core.num(circle, "ID");
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        for (String k : new String[]{"title", "logoImg", "memo"}) o.addProperty(k, Core.str(circle, k));
        List<JsonObject> joins = s.table(Core.JOINS).where(r -> Core.num(r, "topicId") == id);
        o.addProperty("attentionCount", joins.size());
        o.addProperty("attentionStatus", Core.joined(s, viewer, id) ? 1 : 0);
        JsonArray members = new JsonArray();
        for (int i = joins.size() - 1; i >= 0 && members.size() < 5; i--) {
            long memberId = Core.num(joins.get(i), "memberId");
            JsonObject m = new JsonObject();
            m.addProperty("ID", memberId);
            m.addProperty("headerUrl", Core.str(Core.member(s, memberId), "headerUrl"));
            // type 1: the circle's creator, shown with a crown
            m.addProperty("type", Core.num(circle, "memberId") == memberId ? 1 : 0);
            members.add(m);
        }
        o.add("memberList", members);
        return o;
    }
}
