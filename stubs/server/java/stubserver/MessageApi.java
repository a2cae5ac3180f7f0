package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Me tab, comments and messages: the member's own profile (member/getMineInfo), the comments others wrote to
 * the member (member/getMineReplyReviewList, member/getMineReplyReviewListByDynamic), the member's comments
 * (member/getMineReviewList), the posts the member liked (member/getMemberLaudDynamicList), the push setting
 * (member/modifyConfig), conversations and chats (chat_list.htm, POST chat).
 * <ul>
 * <li>chats: memberId (sender), targetMemberId, messageType (31 text, 32 picture: message is the upload key),
 * message, width, height, createTime, read (0 until the receiver loaded the conversation)</li>
 * <li>reviews: dynamicId, memberId, content, parentReviewId, targetMemberId, floor, createDate, read, mediaList</li>
 * </ul>
 */
final class MessageApi {

    static final String CHATS = "chats";
    static final String REVIEWS = "reviews";
    private static final int PAGE = 10;

    private MessageApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("GET", "/member/getMineInfo", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            JsonObject m = Core.member(store, req.memberId);
            JsonObject login = Core.loginEntity(store, req.memberId, false);
            JsonObject o = new JsonObject();
            o.addProperty("name", Core.str(m, "memberName"));
            o.addProperty("headerUrl", Core.str(m, "headerUrl"));
            o.addProperty("sign", Core.str(m, "memberSign"));
            o.addProperty("genderCode", Core.num(m, "genderCode"));
            for (String k : new String[]{"fansNum", "attentionNum", "laudNum"}) o.add(k, login.get(k));
            return StubServer.ok(o);
        });
        s.api("POST", "/member/modifyConfig", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            Core.member(store, req.memberId).addProperty("receiveBarMessage", req.num("receiveBarMessage", 1));
            return StubServer.ok(new JsonObject());
        });
        s.api("GET", "/member/getMineReplyReviewList", req -> {
            long me = member(req);
            Map<Long, List<JsonObject>> byPost = new LinkedHashMap<>();
            for (JsonObject r : Core.newest(received(store, me, 0))) {
                byPost.computeIfAbsent(Core.num(r, "dynamicId"), k -> new ArrayList<>()).add(r);
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, List<JsonObject>> e : byPost.entrySet()) {
                long latest = Core.num(e.getValue().get(0), "createDate");
                if (out.size() == PAGE || !before(latest, req)) continue;
                JsonObject o = postFields(store, e.getKey());
                o.addProperty("reviewCount", e.getValue().size());
                o.addProperty("createDate", latest);
                out.add(o);
                for (JsonObject r : e.getValue()) r.addProperty("read", 1);
            }
            return StubServer.ok(out);
        });
        s.api("GET", "/member/getMineReplyReviewListByDynamic", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : Core.newest(received(store, member(req), req.lng("dynamicId", 0)))) {
                if (out.size() == PAGE || !before(Core.num(r, "createDate"), req)) continue;
                out.add(review(store, r));
            }
            return StubServer.ok(out);
        });
        s.api("GET", "/member/getMineReviewList", req -> {
            long me = member(req);
            JsonArray out = new JsonArray();
            for (JsonObject r : Core.newest(store.table(REVIEWS).where(r -> Core.num(r, "memberId") == me))) {
                if (out.size() == PAGE || !before(Core.num(r, "createDate"), req)) continue;
                JsonObject o = review(store, r);
                o.addProperty("goodNum", Core.likes(store, "comment", Core.num(r, "ID")));
                JsonObject post = postFields(store, Core.num(r, "dynamicId"));
                for (String k : new String[]{"dynamicId", "dynamicType", "dynamicMemberName", "caption", "summary"}) {
                    o.add(k, post.get(k));
                }
                out.add(o);
            }
            return StubServer.ok(out);
        });
        s.api("GET", "/member/getMemberLaudDynamicList", req -> {
            long me = member(req);
            List<JsonObject> likes = Core.newest(store.table(Core.LIKES).where(r -> Core.num(r, "memberId") == me
                    && "dynamic".equals(Core.str(r, "kind"))));
            JsonArray out = new JsonArray();
            for (JsonObject like : likes) {
                JsonObject post = store.table(Core.POSTS).get(Core.num(like, "targetId"));
                if (post == null || out.size() == PAGE || !before(Core.num(like, "createDate"), req)) continue;
                JsonObject o = Core.post(store, post, req.memberId);
                o.addProperty("laudDate", Core.num(like, "createDate"));
                out.add(o);
            }
            return StubServer.ok(out);
        });
        s.api("GET", "/chat_list.htm", req -> {
            long me = req.memberId != 0 ? req.memberId : OldApi.signed(store, req); // the older version signs
            if (me == 0) return StubServer.notLoggedIn();
            int type = req.num("queryType", 1);
            long time = req.lng("timestamp", -1);
            JsonArray out = new JsonArray();
            if (type == 2) {
                Map<Long, List<JsonObject>> byMember = new LinkedHashMap<>();
                for (JsonObject c : newestChats(store.table(CHATS).where(c -> Core.num(c, "memberId") == me
                        || Core.num(c, "targetMemberId") == me))) {
                    long other = Core.num(c, "memberId") == me ? Core.num(c, "targetMemberId") : Core.num(c, "memberId");
                    byMember.computeIfAbsent(other, k -> new ArrayList<>()).add(c);
                }
                List<List<JsonObject>> all = new ArrayList<>(byMember.values());
                for (List<JsonObject> talk : Core.page(all, req.num("pageNo", 1), 20)) {
                    JsonObject o = chat(store, talk.get(0));
                    o.addProperty("messageContent", Core.str(talk.get(0), "message"));
                    o.addProperty("unreadMsgCount", talk.stream().filter(c -> Core.num(c, "targetMemberId") == me
                            && Core.num(c, "read") == 0).count());
                    out.add(o);
                }
                return olderForm(req, StubServer.ok(out), all.size(), 20);
            }
            long other = req.lng("targetMemberId", 0);
            List<JsonObject> talk = newestChats(store.table(CHATS).where(c ->
                    Core.num(c, "memberId") == me && Core.num(c, "targetMemberId") == other
                            || Core.num(c, "memberId") == other && Core.num(c, "targetMemberId") == me));
            List<JsonObject> rows;
            if (type == 10) {
                // new messages since the timestamp, oldest first
                rows = new ArrayList<>();
                for (int i = talk.size() - 1; i >= 0; i--) {
                    if (Core.num(talk.get(i), "createTime") > time) rows.add(talk.get(i));
                }
            } else {
                // history, newest first, page by page up to the timestamp (the newest row the screen holds)
                if (time > 0) talk.removeIf(c -> Core.num(c, "createTime") > time);
                rows = Core.page(talk, req.num("pageNo", 1), PAGE);
            }
            for (JsonObject c : rows) {
                if (Core.num(c, "targetMemberId") == me) c.addProperty("read", 1);
                out.add(chat(store, c));
            }
            return olderForm(req, StubServer.ok(out), talk.size(), PAGE);
        });
        s.api("POST", "/chat", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            long target = req.lng("targetMemberId", 0);
            String message = req.str("message", "");
            if (Core.member(store, target) == null || message.trim().isEmpty()) {
                return StubServer.fail("101", "消息无效");
            }
            long now = System.currentTimeMillis();
            for (JsonObject c : store.table(CHATS).all()) now = Math.max(now, Core.num(c, "createTime") + 1);
            JsonObject c = new JsonObject();
            c.addProperty("memberId", req.memberId);
            c.addProperty("targetMemberId", target);
            c.addProperty("messageType", req.num("messageType", 31));
            c.addProperty("message", message);
            c.addProperty("width", req.num("width", 0));
            c.addProperty("height", req.num("height", 0));
            c.addProperty("createTime", now);
            c.addProperty("read", 0);
            store.table(CHATS).insert(c);
            JsonObject o = new JsonObject();
            o.addProperty("ID", Core.num(c, "ID"));
            o.addProperty("timestamp", now);
            return StubServer.ok(o);
        });
    }

    /** The older version's signed form (no token) also reads the pages and each message as messageContent. */
    private static JsonObject olderForm(StubServer.Req req, JsonObject reply, int total, int pageSize) {
        if (req.memberId != 0) return reply;
        reply.addProperty("pageCount", (total + pageSize - 1) / pageSize);
        for (JsonElement e : reply.getAsJsonArray("result")) {
            e.getAsJsonObject().addProperty("messageContent", Core.str(e.getAsJsonObject(), "content"));
        }
        return reply;
    }

    /** The member a Me-tab list is about: its memberId parameter, else the caller. */
    private static long member(StubServer.Req req) {
        long id = req.lng("memberId", 0);
        return id > 0 ? id : req.memberId;
    }

    /** A cursor of -1 (or none) asks for the first page; else rows before it. */
    private static boolean before(long date, StubServer.Req req) {
        long cursor = req.lng("timestamp", -1);
        return cursor <= 0 || date < cursor;
    }

    /** Others' comments on the member's posts or replies to the member, of one post (dynamicId 0: all). */
    private static List<JsonObject> received(Store store, long me, long dynamicId) {
        return store.table(REVIEWS).where(r -> Core.num(r, "memberId") != me
                && (dynamicId == 0 || Core.num(r, "dynamicId") == dynamicId)
                && (Core.num(r, "targetMemberId") == me
                || Core.num(store.table(Core.POSTS).get(Core.num(r, "dynamicId")), "memberId") == me));
    }

    /** The post a comment belongs to, as the comment lists show it. */
    private static JsonObject postFields(Store store, long dynamicId) {
        JsonObject post = store.table(Core.POSTS).get(dynamicId);
        JsonObject o = new JsonObject();
        o.addProperty("dynamicId", dynamicId);
        o.addProperty("dynamicType", Core.num(post, "type"));
        o.addProperty("dynamicMemberName", Core.str(Core.member(store, Core.num(post, "memberId")), "memberName"));
        o.addProperty("caption", Core.str(post, "caption"));
        o.addProperty("summary", Core.str(post, "summary"));
        JsonElement media = post == null ? null : post.get("mediaList");
        o.addProperty("coverUrl", media != null && media.isJsonArray() && media.getAsJsonArray().size() > 0
                ? Core.str(media.getAsJsonArray().get(0).getAsJsonObject(), "url") : "");
        return o;
    }

    /** A comment as Review / ReceivedCommentsEntity / MyCommentsEntity read it. */
    private static JsonObject review(Store store, JsonObject r) {
        JsonObject author = Core.member(store, Core.num(r, "memberId"));
        JsonObject o = new JsonObject();
        o.addProperty("ID", Core.num(r, "ID"));
        o.addProperty("dynamicId", Core.num(r, "dynamicId"));
        o.addProperty("parentReviewId", Core.num(r, "parentReviewId"));
        o.addProperty("floor", Core.num(r, "floor"));
        o.addProperty("content", Core.str(r, "content"));
        o.addProperty("memberId", Core.num(r, "memberId"));
        o.addProperty("memberName", Core.str(author, "memberName"));
        o.addProperty("headerUrl", Core.str(author, "headerUrl"));
        o.addProperty("targetMemberName", Core.str(Core.member(store, Core.num(r, "targetMemberId")), "memberName"));
        o.addProperty("createDate", Core.num(r, "createDate"));
        o.addProperty("reviewDate", Core.num(r, "createDate"));
        o.add("mediaList", r.has("mediaList") ? r.get("mediaList") : new JsonArray());
        return o;
    }

    private static List<JsonObject> newestChats(List<JsonObject> rows) {
        rows.sort((a, b) -> Long.compare(Core.num(b, "createTime"), Core.num(a, "createTime")));
        return rows;
    }

    /** A chat as ChatMessageItem and HomeMessageItem read it. */
    private static JsonObject chat(Store store, JsonObject c) {
        JsonObject sender = Core.member(store, Core.num(c, "memberId"));
        JsonObject receiver = Core.member(store, Core.num(c, "targetMemberId"));
        JsonObject o = new JsonObject();
        o.addProperty("messageId", Core.num(c, "ID"));
        o.addProperty("messageType", Core.num(c, "messageType"));
        o.addProperty("content", Core.str(c, "message"));
        o.addProperty("width", Core.num(c, "width"));
        o.addProperty("height", Core.num(c, "height"));
        o.addProperty("receiveTime", Core.num(c, "createTime"));
        o.addProperty("senderMemberId", Core.num(c, "memberId"));
        o.addProperty("receiveMemberId", Core.num(c, "targetMemberId"));
        o.addProperty("memberName", Core.str(sender, "memberName"));
        o.addProperty("headerUrl", Core.str(sender, "headerUrl"));
        o.addProperty("receiveMemberName", Core.str(receiver, "memberName"));
        o.addProperty("receiveHeaderUrl", Core.str(receiver, "headerUrl"));
        return o;
    }
}
