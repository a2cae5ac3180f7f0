package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The older version's *.htm endpoints (form posts, and GETs with the query in the URL, on its hosts), over the same
 * members, posts, likes, follows, comments and chats as the main version (its conversations, chat_list.htm, are
 * MessageApi's route). Its calls carry no token: after login the client makes signKey = "memberId|name|mobile|time" and
 * sign = MD5(signKey), and the calls that need a member send both with memberId ({@link #signed}).
 * Members keep their login password as loginPwd and their old game area as areaId; other platforms bound to a
 * member are rows of "platformBinds" (memberId, platformType 1 WeChat / 2 Weibo / 3 QQ, platformKey); feedback
 * goes to "advices", online reports to "onlineReports". Posts, likes, follows, comments ("reviews") and chats are
 * the main version's rows; a member's collected posts are rows of "collects" (memberId, dynamicId, createDate),
 * reports of posts rows of "reports" (memberId, dynamicId, memo, createDate).
 */
final class OldApi {

    static final String COLLECTS = "collects";
    private static final int PAGE = 10;
    private static final int MEMBER_PAGE = 20;

    private OldApi() {
    }

    static void register(StubServer s) {
        account(s);
        profile(s);
        settings(s);
        feed(s);
        detail(s);
        follows(s);
        zone(s);
        messages(s);
        publish(s);
    }

    // --- account: login, codes, registration, password and mobile ------------------------------------------------

    private static void account(StubServer s) {
        Store store = s.store;
        s.api("POST", "/member_login.htm", req -> {
            JsonObject m = byMobile(store, req.str("mobile", ""));
            if (m == null || !req.str("loginPwd", "").equals(Core.str(m, "loginPwd"))) {
                return StubServer.fail("101", "手机号或密码错误");
            }
            return StubServer.ok(personal(store, m, true));
        });
        // the main version's send.htm is a GET; the old client posts its form
        s.api("POST", "/send.htm", req -> {
            String mobile = req.str("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail("101", "手机号码格式不正确");
            }
            store.newVerifyCode(mobile);
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/mobile_exist.htm", req -> {
            JsonObject m = byMobile(store, req.str("mobile", ""));
            JsonObject o = new JsonObject();
            o.addProperty("exist", m != null);
            o.addProperty("memberId", Core.num(m, "ID"));
            return StubServer.ok(o);
        });
        s.api("POST", "/create_personal_member.htm", req -> {
            String mobile = req.str("mobile", "");
            String pwd = req.str("loginPwd", "");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail("101", "手机号码格式不正确");
            }
            if (byMobile(store, mobile) != null) {
                return StubServer.fail("102", "该手机号已注册");
            }
            if (pwd.isEmpty() || !pwd.equals(req.str("reLoginPwd"))) {
                return StubServer.fail("103", "两次密码输入不一致");
            }
            if (!store.takeVerifyCode(mobile, req.str("verifyCode"))) {
                return StubServer.fail("104", "验证码错误");
            }
            JsonObject m = new JsonObject();
            m.addProperty("mobile", mobile);
            m.addProperty("loginPwd", pwd);
            for (String k : new String[]{"memberName", "headerUrl", "address", "memberSign", "gameId", "serverName"}) {
                m.addProperty(k, "");
            }
            m.addProperty("genderCode", 1);
            m.addProperty("serverCode", 0);
            m.addProperty("receiveBarMessage", 1);
            m.addProperty("createTime", System.currentTimeMillis());
            store.table(Core.MEMBERS).insert(m);
            JsonObject o = new JsonObject();
            o.addProperty("memberId", Core.num(m, "ID"));
            return StubServer.ok(o);
        });
        s.api("POST", "/modify_login_password.htm", req -> {
            JsonObject m = Core.member(store, signed(store, req));
            if (m == null) {
                return StubServer.notLoggedIn();
            }
            String pwd = req.str("loginPwd", "");
            if (pwd.isEmpty() || !pwd.equals(req.str("reLoginPwd"))) {
                return StubServer.fail("103", "两次密码输入不一致");
            }
            if (!store.takeVerifyCode(Core.str(m, "mobile"), req.str("verifyCode"))) {
                return StubServer.fail("104", "验证码错误");
            }
            m.addProperty("loginPwd", pwd);
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/modify_mobile.htm", req -> {
            JsonObject m = Core.member(store, signed(store, req));
            if (m == null) {
                return StubServer.notLoggedIn();
            }
            String newMobile = req.str("newMobile", "");
            JsonObject holder = byMobile(store, newMobile);
            if (!newMobile.matches("1\\d{10}") || holder != null && holder != m) {
                return StubServer.fail("102", "该手机号已注册");
            }
            // the code went to the number the client names as the member's own
            if (!store.takeVerifyCode(req.str("mobile", ""), req.str("verifyCode"))) {
                return StubServer.fail("104", "验证码错误");
            }
            m.addProperty("mobile", newMobile);
            return StubServer.ok(JsonNull.INSTANCE);
        });
    }

    // --- profile: query, modify, nickname check, game account ---------------------------------------------------

    private static void profile(StubServer s) {
        Store store = s.store;
        s.api("POST", "/query_personal_member.htm", req -> {
            JsonObject m = Core.member(store, req.lng("memberId", 0));
            if (m == null) {
                return StubServer.fail("101", "用户不存在");
            }
            return StubServer.ok(personal(store, m, signed(store, req) == Core.num(m, "ID")));
        });
        s.api("POST", "/member_name_exist.htm", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("exist", byName(store, req.str("memberName", "").trim()) != null);
            return StubServer.ok(o);
        });
        s.api("POST", "/modify_personal_info.htm", req -> {
            JsonObject m = Core.member(store, signed(store, req));
            if (m == null) {
                return StubServer.notLoggedIn();
            }
            String name = req.str("memberName", "").trim();
            JsonObject holder = byName(store, name);
            if (name.isEmpty()) {
                return StubServer.fail("101", "昵称不能为空");
            }
            if (holder != null && holder != m) {
                return StubServer.fail("102", "昵称已存在");
            }
            m.addProperty("memberName", name);
            for (String k : new String[]{"address", "memberSign", "areaId", "gameId", "headerUrl"}) {
                if (req.str(k) != null) m.addProperty(k, req.str(k));
            }
            if (req.str("gender") != null) m.addProperty("genderCode", "女".equals(req.str("gender")) ? 0 : 1);
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/bind_game_account.htm", req -> {
            JsonObject m = Core.member(store, signed(store, req));
            if (m == null) {
                return StubServer.notLoggedIn();
            }
            m.addProperty("areaId", req.str("areaId", ""));
            m.addProperty("gameId", req.str("gameId", ""));
            return StubServer.ok(JsonNull.INSTANCE);
        });
    }

    // --- settings: other platforms, feedback, online report ----------------------------------------------------

    private static void settings(StubServer s) {
        Store store = s.store;
        s.api("POST", "/bind_list_other_platform.htm", req -> {
            long id = req.lng("memberId", 0);
            JsonArray out = new JsonArray();
            for (JsonObject b : store.table("platformBinds").where(r -> Core.num(r, "memberId") == id)) {
                JsonObject o = new JsonObject();
                o.addProperty("platformType", Core.num(b, "platformType"));
                o.addProperty("platformKey", Core.str(b, "platformKey"));
                out.add(o);
            }
            // a member who signed up through another platform in the main version is bound to it
            JsonObject m = Core.member(store, id);
            if (m != null && !Core.str(m, "platformKey").isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("platformType", Core.num(m, "platformType"));
                o.addProperty("platformKey", Core.str(m, "platformKey"));
                out.add(o);
            }
            return StubServer.ok(out);
        });
        s.api("POST", "/bind_other_platform.htm", req -> {
            long id = req.lng("memberId", 0);
            int type = req.num("platformType", 0);
            String key = req.str("platformKey", "");
            if (Core.member(store, id) == null || type < 1 || type > 3 || key.isEmpty()) {
                return StubServer.fail("101", "绑定失败");
            }
            if (store.table("platformBinds").first(r -> Core.num(r, "platformType") == type
                    && key.equals(Core.str(r, "platformKey"))) != null) {
                return StubServer.fail("102", "该账号已绑定");
            }
            JsonObject b = new JsonObject();
            b.addProperty("memberId", id);
            b.addProperty("platformType", type);
            b.addProperty("platformKey", key);
            store.table("platformBinds").insert(b);
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/unbind_other_platform.htm", req -> {
            long id = req.lng("memberId", 0);
            int type = req.num("platformType", 0);
            JsonObject b = store.table("platformBinds").first(r -> Core.num(r, "memberId") == id
                    && Core.num(r, "platformType") == type);
            JsonObject m = Core.member(store, id);
            if (b != null) {
                store.table("platformBinds").remove(Core.num(b, "ID"));
            } else if (m != null && Core.num(m, "platformType") == type) {
                m.addProperty("platformKey", "");
            } else {
                return StubServer.fail("101", "未绑定");
            }
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/advice_commit.htm", req -> {
            long id = signed(store, req);
            String text = req.str("adviceText", "").trim();
            if (id == 0) {
                return StubServer.notLoggedIn();
            }
            if (text.isEmpty()) {
                return StubServer.fail("101", "意见反馈信息不可为空");
            }
            JsonObject a = new JsonObject();
            a.addProperty("memberId", id);
            a.addProperty("adviceText", text);
            a.addProperty("createDate", System.currentTimeMillis());
            store.table("advices").insert(a);
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/online_report.htm", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("memberId", req.lng("memberId", 0));
            r.addProperty("memberName", req.str("memberName", ""));
            r.addProperty("createDate", System.currentTimeMillis());
            store.table("onlineReports").insert(r);
            return StubServer.ok(JsonNull.INSTANCE);
        });
    }


    // --- feed: the recommended posts -----------------------------------------------------------------------------

    private static void feed(StubServer s) {
        Store store = s.store;
        // the posts the client has not loaded yet (dynamicIds: the ids it holds, comma-separated), newest first
        s.api("GET", "/queryIndexRecommend.htm", req -> {
            List<String> loaded = Arrays.asList(req.str("dynamicIds", "").split(","));
            int size = req.num("pageSize", 12);
            List<JsonObject> rows = Core.newest(store.table(Core.POSTS).where(r -> Core.num(r, "entityType") <= 1
                    && !loaded.contains(String.valueOf(Core.num(r, "ID")))));
            return paged(oldPosts(store, Core.page(rows, 1, size), 0), rows.size(), size);
        });
    }

    // --- detail: a post, its comments, likes, collecting, reports ---------------------------------------------

    private static void detail(StubServer s) {
        Store store = s.store;
        s.api("GET", "/showDynamicDetails.htm", req -> {
            JsonObject row = store.table(Core.POSTS).get(req.lng("dynamicId", 0));
            if (row == null) {
                return StubServer.fail("101", "动态不存在");
            }
            JsonObject o = oldPost(store, row, signer(store, req));
            List<JsonObject> reviews = reviewsOf(store, Core.num(row, "ID"));
            JsonArray page = oldReviews(store, Core.page(reviews, req.num("pageNo", 1), PAGE));
            // none: no list (the screen shows the post itself only for a missing list or one with comments)
            o.add("reviewList", page.size() == 0 ? JsonNull.INSTANCE : page);
            o.addProperty("reviewPageNo", pages(reviews.size(), PAGE));
            return StubServer.ok(o);
        });
        // a post's comments, or with queryType 2 the comments and likes the signed member received
        s.api("*", "/query_review_by_dynamic_id.htm", req -> {
            List<JsonObject> rows;
            if (req.num("queryType", 1) == 2) {
                long me = signed(store, req);
                if (me == 0) {
                    return StubServer.notLoggedIn();
                }
                rows = received(store, me);
            } else {
                rows = reviewsOf(store, req.lng("dynamicId", 0));
            }
            JsonObject reply = paged(oldReviews(store, Core.page(rows, req.num("pageNo", 1), PAGE)), rows.size(), PAGE);
            reply.add("reviewPageNo", reply.get("pageCount"));
            return reply;
        });
        s.api("POST", "/add_review.htm", req -> {
            long me = signed(store, req);
            long dynamicId = req.lng("dynamicId", 0);
            String content = req.str("content", "").trim();
            if (me == 0) {
                return StubServer.notLoggedIn();
            }
            if (store.table(Core.POSTS).get(dynamicId) == null || content.isEmpty()) {
                return StubServer.fail("101", "评论失败");
            }
            JsonObject parent = store.table(MessageApi.REVIEWS).get(req.lng("parentReviewId", 0));
            long floor = 0;
            for (JsonObject o : reviewsOf(store, dynamicId)) {
                floor = Math.max(floor, Core.num(o, "floor"));
            }
            JsonObject r = new JsonObject();
            r.addProperty("dynamicId", dynamicId);
            r.addProperty("memberId", me);
            r.addProperty("content", content);
            r.addProperty("parentReviewId", parent == null ? 0 : Core.num(parent, "ID"));
            r.addProperty("targetMemberId", req.lng("targetMemberId", 0));
            r.addProperty("floor", parent == null ? floor + 1 : Core.num(parent, "floor"));
            r.addProperty("createDate", System.currentTimeMillis());
            r.addProperty("read", 0);
            r.add("mediaList", new JsonArray());
            store.table(MessageApi.REVIEWS).insert(r);
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/addGoodNum.htm", req -> {
            long me = signed(store, req);
            long dynamicId = req.lng("dynamicId", 0);
            if (me == 0) {
                return StubServer.notLoggedIn();
            }
            if (store.table(Core.POSTS).get(dynamicId) == null) {
                return StubServer.fail("101", "动态不存在");
            }
            if (Core.liked(store, me, "dynamic", dynamicId)) {
                return StubServer.fail("102", "只能6一次");
            }
            JsonObject like = new JsonObject();
            like.addProperty("memberId", me);
            like.addProperty("kind", "dynamic");
            like.addProperty("targetId", dynamicId);
            like.addProperty("createDate", System.currentTimeMillis());
            store.table(Core.LIKES).insert(like);
            return StubServer.ok(JsonNull.INSTANCE);
        });
        // the old client collects without a sign
        s.api("POST", "/dynamic_collect.htm", req -> {
            long me = req.lng("memberId", 0);
            long dynamicId = req.lng("dynamicId", 0);
            if (Core.member(store, me) == null || store.table(Core.POSTS).get(dynamicId) == null) {
                return StubServer.fail("101", "收藏失败");
            }
            if (collect(store, me, dynamicId) == null) {
                JsonObject c = new JsonObject();
                c.addProperty("memberId", me);
                c.addProperty("dynamicId", dynamicId);
                c.addProperty("createDate", System.currentTimeMillis());
                store.table(COLLECTS).insert(c);
            }
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/dynamic_collect_cancel.htm", req -> {
            JsonObject c = collect(store, req.lng("memberId", 0), req.lng("dynamicId", 0));
            if (c != null) {
                store.table(COLLECTS).remove(Core.num(c, "ID"));
            }
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/dynamic_report.htm", req -> {
            long me = signed(store, req);
            String memo = req.str("memo", "").trim();
            if (me == 0) {
                return StubServer.notLoggedIn();
            }
            if (memo.isEmpty() || store.table(Core.POSTS).get(req.lng("dynamicId", 0)) == null) {
                return StubServer.fail("101", "举报失败");
            }
            JsonObject r = new JsonObject();
            r.addProperty("memberId", me);
            r.addProperty("dynamicId", req.lng("dynamicId", 0));
            r.addProperty("memo", memo);
            r.addProperty("createDate", System.currentTimeMillis());
            store.table("reports").insert(r);
            return StubServer.ok(JsonNull.INSTANCE);
        });
    }

    // --- follows: follow, unfollow, a member's follows and fans, finding members ------------------------------

    private static void follows(StubServer s) {
        Store store = s.store;
        s.api("POST", "/add_attention.htm", req -> {
            long me = signed(store, req);
            long other = req.lng("attentionMemberId", 0);
            if (me == 0) {
                return StubServer.notLoggedIn();
            }
            if (other == me || Core.member(store, other) == null) {
                return StubServer.fail("101", "不能关注");
            }
            if (!Core.follows(store, me, other)) {
                JsonObject row = new JsonObject();
                row.addProperty("memberId", me);
                row.addProperty("attentionMemberId", other);
                row.addProperty("createDate", System.currentTimeMillis());
                store.table(Core.FOLLOWS).insert(row);
            }
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("POST", "/cancal_attention.htm", req -> {
            long me = signed(store, req);
            long other = req.lng("attentionMemberId", 0);
            if (me == 0) {
                return StubServer.notLoggedIn();
            }
            for (JsonObject r : store.table(Core.FOLLOWS).where(r -> Core.num(r, "memberId") == me
                    && Core.num(r, "attentionMemberId") == other)) {
                store.table(Core.FOLLOWS).remove(Core.num(r, "ID"));
            }
            return StubServer.ok(JsonNull.INSTANCE);
        });
        s.api("GET", "/member_attention_list.htm", req -> followList(store, req, "memberId", "attentionMemberId"));
        s.api("GET", "/member_funs_list.htm", req -> followList(store, req, "attentionMemberId", "memberId"));
        // members by a part of their name (all for none), as the signed member (else memberId) sees them
        s.api("*", "/query_member_attention_list.htm", req -> {
            long viewer = signer(store, req) > 0 ? signer(store, req) : req.lng("memberId", 0);
            String name = req.str("memberName", "").trim();
            List<JsonObject> rows = store.table(Core.MEMBERS).where(m -> !Core.str(m, "memberName").isEmpty()
                    && Core.str(m, "memberName").contains(name));
            return paged(listMembers(store, rows, viewer), rows.size(), Math.max(1, rows.size()));
        });
    }

    // --- zone: a member's page, the member's posts and collection ---------------------------------------------

    private static void zone(StubServer s) {
        Store store = s.store;
        s.api("*", "/queryMemberDynamicInfo.htm", req -> {
            long id = req.lng("memberId", 0);
            JsonObject m = Core.member(store, id);
            if (m == null) {
                return StubServer.fail("101", "用户不存在");
            }
            long viewer = signer(store, req);
            List<JsonObject> rows = postsOf(store, id);
            JsonObject o = personal(store, m, false);
            o.addProperty("isAttention", Core.attentionStatus(store, viewer, id));
            o.add("dynamicList", oldPosts(store, Core.page(rows, req.num("pageNo", 1), PAGE), viewer));
            JsonObject reply = StubServer.ok(o);
            reply.addProperty("pageCount", pages(rows.size(), PAGE));
            return reply;
        });
        s.api("GET", "/queryMyDynamicList.htm", req -> {
            List<JsonObject> rows = postsOf(store, req.lng("memberId", 0));
            return paged(oldPosts(store, Core.page(rows, req.num("pageNo", 1), PAGE), signer(store, req)), rows.size(), PAGE);
        });
        s.api("GET", "/dynamic_collect_list.htm", req -> {
            long me = signed(store, req);
            if (me == 0) {
                return StubServer.notLoggedIn();
            }
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> collects = store.table(COLLECTS).where(c -> Core.num(c, "memberId") == me);
            collects.sort((a, b) -> Long.compare(Core.num(b, "createDate"), Core.num(a, "createDate")));
            for (JsonObject c : collects) {
                JsonObject post = store.table(Core.POSTS).get(Core.num(c, "dynamicId"));
                if (post != null) rows.add(post);
            }
            return paged(oldPosts(store, Core.page(rows, req.num("pageNo", 1), PAGE), me), rows.size(), PAGE);
        });
    }

    // --- messages: a chat message (the conversations are MessageApi's chat_list.htm) ---------------------------

    private static void messages(StubServer s) {
        Store store = s.store;
        // the old client sends its chat messages without a sign
        s.api("POST", "/chat.htm", req -> {
            long me = req.lng("memberId", 0);
            long target = req.lng("targetMemberId", 0);
            String message = req.str("message", "");
            if (Core.member(store, me) == null || Core.member(store, target) == null || message.trim().isEmpty()) {
                return StubServer.fail("101", "消息无效");
            }
            long now = System.currentTimeMillis();
            for (JsonObject c : store.table(MessageApi.CHATS).all()) now = Math.max(now, Core.num(c, "createTime") + 1);
            JsonObject c = new JsonObject();
            c.addProperty("memberId", me);
            c.addProperty("targetMemberId", target);
            c.addProperty("messageType", 31);
            c.addProperty("message", message);
            c.addProperty("width", 0);
            c.addProperty("height", 0);
            c.addProperty("createTime", now);
            c.addProperty("read", 0);
            store.table(MessageApi.CHATS).insert(c);
            return StubServer.ok(JsonNull.INSTANCE);
        });
    }

    // --- publish: a post of uploaded pictures or a video ------------------------------------------------------

    private static void publish(StubServer s) {
        Store store = s.store;
        // mediaUrlList: the upload keys, comma-separated; dynamicType 1 pictures, 2 video
        s.api("POST", "/addPhotosDynamic.htm", req -> {
            long me = signed(store, req);
            int type = req.num("dynamicType", 1);
            JsonArray media = new JsonArray();
            for (String key : req.str("mediaUrlList", "").split(",")) {
                if (key.isEmpty()) continue;
                if (store.file(key) == null) {
                    return StubServer.fail("102", "文件未上传");
                }
                JsonObject m = new JsonObject();
                m.addProperty("url", key);
                m.addProperty("type", type == 2 ? 2 : 1);
                media.add(m);
            }
            if (me == 0) {
                return StubServer.notLoggedIn();
            }
            if (media.size() == 0) {
                return StubServer.fail("101", "内容不能为空");
            }
            JsonObject post = new JsonObject();
            post.addProperty("memberId", me);
            post.addProperty("topicId", 0);
            post.addProperty("entityType", 1);
            post.addProperty("type", type);
            post.addProperty("caption", req.str("caption", ""));
            post.addProperty("coverUrl", req.str("coverUrl", ""));
            post.add("mediaList", media);
            post.addProperty("createDate", System.currentTimeMillis());
            long id = Core.num(store.table(Core.POSTS).insert(post), "ID");
            for (JsonElement m : media) m.getAsJsonObject().addProperty("dynamicId", id);
            JsonObject reply = StubServer.ok(JsonNull.INSTANCE);
            reply.addProperty("retMessage", "发布成功");
            return reply;
        });
    }

    // --- shared -----------------------------------------------------------------------------------------------

    /** The member of a request's memberId when its sign is the MD5 of a signKey made for that member; else 0. */
    static long signed(Store store, StubServer.Req req) {
        long id = req.lng("memberId", 0);
        String signKey = req.str("signKey", "");
        if (id == 0 || !signKey.startsWith(id + "|") || !md5(signKey).equals(req.str("sign"))) {
            return 0;
        }
        return Core.member(store, id) == null ? 0 : id;
    }

    /** The member whose sign a request carries (signKey "memberId|..." and sign its MD5), whichever member it is
     * about; 0 when none. */
    static long signer(Store store, StubServer.Req req) {
        String signKey = req.str("signKey", "");
        try {
            long id = Long.parseLong(signKey.substring(0, signKey.indexOf('|')));
            return md5(signKey).equals(req.str("sign")) && Core.member(store, id) != null ? id : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The envelope of a list page, with the pages of the whole list. */
    private static JsonObject paged(JsonArray page, int total, int pageSize) {
        JsonObject reply = StubServer.ok(page);
        reply.addProperty("pageCount", pages(total, pageSize));
        return reply;
    }

    private static int pages(int total, int pageSize) {
        return (total + pageSize - 1) / pageSize;
    }

    /** A post as the old screens read it, seen by the viewer: the main version's view with the old names. */
    static JsonObject oldPost(Store store, JsonObject row, long viewer) {
        JsonObject o = Core.post(store, row, viewer);
        long id = Core.num(row, "ID");
        JsonArray urls = new JsonArray();
        for (JsonElement m : o.getAsJsonArray("mediaList")) urls.add(Core.str(m.getAsJsonObject(), "url"));
        String cover = Core.str(row, "coverUrl");
        if (cover.isEmpty() && urls.size() > 0) {
            cover = urls.get(0).getAsString() + (Core.num(row, "type") == 2 ? "?vframe/jpg/offset/2/" : "");
        }
        o.addProperty("dynamicId", id);
        o.addProperty("dynamicType", Core.num(row, "type"));
        o.add("mediaUrlList", urls);
        o.addProperty("coverUrl", cover);
        o.addProperty("isLiu", o.get("laudStatus").getAsInt());
        o.addProperty("attentionStatus", Core.attentionStatus(store, viewer, Core.num(row, "memberId")));
        o.addProperty("isCollected", viewer > 0 && collect(store, viewer, id) != null ? "1" : "0");
        return o;
    }

    private static JsonArray oldPosts(Store store, List<JsonObject> rows, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(oldPost(store, r, viewer));
        return out;
    }

    /** A member's own posts, newest first. */
    private static List<JsonObject> postsOf(Store store, long memberId) {
        return Core.newest(store.table(Core.POSTS).where(r -> Core.num(r, "memberId") == memberId
                && Core.num(r, "entityType") <= 1));
    }

    private static JsonObject collect(Store store, long memberId, long dynamicId) {
        return store.table(COLLECTS).first(c -> Core.num(c, "memberId") == memberId
                && Core.num(c, "dynamicId") == dynamicId);
    }

    /** A post's comments, newest first. */
    private static List<JsonObject> reviewsOf(Store store, long dynamicId) {
        return Core.newest(store.table(MessageApi.REVIEWS).where(r -> Core.num(r, "dynamicId") == dynamicId));
    }

    /** What others did to the member's posts and comments: their comments and replies, and their likes of the
     * member's posts (rows of kind "dynamic" from the likes table), newest first. */
    private static List<JsonObject> received(Store store, long me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : store.table(MessageApi.REVIEWS).all()) {
            long author = Core.num(store.table(Core.POSTS).get(Core.num(r, "dynamicId")), "memberId");
            if (Core.num(r, "memberId") != me && (author == me || Core.num(r, "targetMemberId") == me)) rows.add(r);
        }
        for (JsonObject l : store.table(Core.LIKES).where(l -> "dynamic".equals(Core.str(l, "kind"))
                && Core.num(l, "memberId") != me)) {
            JsonObject post = store.table(Core.POSTS).get(Core.num(l, "targetId"));
            if (Core.num(post, "memberId") != me) continue;
            JsonObject like = l.deepCopy();
            like.addProperty("ID", 0);
            like.addProperty("dynamicId", Core.num(l, "targetId"));
            like.addProperty("reviewType", 2);
            rows.add(like);
        }
        return Core.newest(rows);
    }

    /** Comments (or likes, reviewType 2) as the old screens read them. */
    private static JsonArray oldReviews(Store store, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject author = Core.member(store, Core.num(r, "memberId"));
            JsonObject target = Core.member(store, Core.num(r, "targetMemberId"));
            JsonObject post = store.table(Core.POSTS).get(Core.num(r, "dynamicId"));
            JsonObject o = new JsonObject();
            o.addProperty("reviewId", Core.num(r, "ID"));
            o.addProperty("reviewType", Math.max(1, Core.num(r, "reviewType")));
            o.addProperty("dynamicId", Core.num(r, "dynamicId"));
            o.addProperty("memberId", Core.num(r, "memberId"));
            o.addProperty("memberName", Core.str(author, "memberName"));
            o.addProperty("headerUrl", Core.str(author, "headerUrl"));
            o.addProperty("content", Core.str(r, "content"));
            o.addProperty("targetMemberId", Core.num(r, "targetMemberId"));
            if (target == null) o.add("targetMemberName", JsonNull.INSTANCE);
            else o.addProperty("targetMemberName", Core.str(target, "memberName"));
            o.addProperty("reviewDate", Core.num(r, "createDate"));
            o.addProperty("coverUrl", post == null ? "" : Core.str(oldPost(store, post, 0), "coverUrl"));
            out.add(o);
        }
        return out;
    }

    /** A page of the members one side of the follows of memberId (the follows or the fans), as the viewer sees
     * them. */
    private static JsonObject followList(Store store, StubServer.Req req, String side, String other) {
        long id = req.lng("memberId", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : store.table(Core.FOLLOWS).where(r -> Core.num(r, side) == id)) {
            JsonObject m = Core.member(store, Core.num(f, other));
            if (m != null) rows.add(m);
        }
        return paged(listMembers(store, Core.page(rows, req.num("pageNo", 1), MEMBER_PAGE), signer(store, req)),
                rows.size(), MEMBER_PAGE);
    }

    /** Members as the old member lists read them; attentionType is the viewer's relation to each. */
    private static JsonArray listMembers(Store store, List<JsonObject> members, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject m : members) {
            JsonObject o = new JsonObject();
            o.addProperty("memberId", Core.num(m, "ID"));
            o.addProperty("memberName", Core.str(m, "memberName"));
            o.addProperty("headerUrl", Core.str(m, "headerUrl"));
            o.addProperty("firstLetter", UserApi.firstLetter(Core.str(m, "memberName")));
            o.addProperty("attentionType", Core.attentionStatus(store, viewer, Core.num(m, "ID")));
            out.add(o);
        }
        return out;
    }

    /** A member as the old screens read it (login and query_personal_member); the mobile (null when none)
     * only to the member. */
    static JsonObject personal(Store store, JsonObject m, boolean own) {
        long id = Core.num(m, "ID");
        JsonObject o = new JsonObject();
        o.addProperty("memberId", id);
        String mobile = Core.str(m, "mobile");
        if (own && !mobile.isEmpty()) o.addProperty("mobile", mobile);
        else o.add("mobile", JsonNull.INSTANCE);
        for (String k : new String[]{"memberName", "headerUrl", "address", "memberSign", "areaId", "gameId"}) {
            o.addProperty(k, Core.str(m, k));
        }
        o.addProperty("gender", Core.num(m, "genderCode") == 0 ? "女" : "男");
        o.addProperty("dynamicNum", store.table(Core.POSTS).where(r -> Core.num(r, "memberId") == id).size());
        o.addProperty("attentionNum", Core.attentionNum(store, id));
        o.addProperty("fansNum", Core.fansNum(store, id));
        o.addProperty("goodNum", store.table(Core.LIKES).where(r -> "dynamic".equals(Core.str(r, "kind"))
                && Core.num(store.table(Core.POSTS).get(Core.num(r, "targetId")), "memberId") == id).size());
        return o;
    }

    static JsonObject byMobile(Store store, String mobile) {
        return mobile.isEmpty() ? null : store.table(Core.MEMBERS).first(r -> mobile.equals(Core.str(r, "mobile")));
    }

    static JsonObject byName(Store store, String name) {
        return name.isEmpty() ? null : store.table(Core.MEMBERS).first(r -> name.equals(Core.str(r, "memberName")));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
