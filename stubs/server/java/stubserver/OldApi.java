package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The older version's *.htm endpoints (form posts on its hosts), over the same members, posts and follows as the
 * main version. Its calls carry no token: after login the client makes signKey = "memberId|name|mobile|time" and
 * sign = MD5(signKey), and the calls that need a member send both with memberId ({@link #signed}).
 * Members keep their login password as loginPwd and their old game area as areaId; other platforms bound to a
 * member are rows of "platformBinds" (memberId, platformType 1 WeChat / 2 Weibo / 3 QQ, platformKey); feedback
 * goes to "advices", online reports to "onlineReports".
 */
final class OldApi {

    private OldApi() {
    }

    static void register(StubServer s) {
        account(s);
        profile(s);
        settings(s);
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
