package stubserver;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Login, registration and account: verify codes (send.htm), login by mobile and code, which registers a new
 * mobile under the given nickname (member/login), login through WeChat (platformType 1), Weibo (2) or QQ (3)
 * (member_login_other_platform.htm), the old version's sign/signKey swapped for a token (member/exchangeToken)
 * and logout (member/logout). Members live in Core's members table; a third-party account is kept on its member
 * row as platformType and platformKey.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("GET", "/send.htm", req -> {
            String mobile = req.str("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail("101", "手机号码格式不正确");
            }
            store.newVerifyCode(mobile);
            // VerifyCode reads isNew beside retCode: a new mobile registers, so the app asks for a nickname
            JsonObject o = StubServer.ok(JsonNull.INSTANCE);
            o.addProperty("isNew", memberByMobile(store, mobile) == null);
            return o;
        });
        s.api("POST", "/member/login", req -> {
            String mobile = req.str("mobile", "");
            JsonObject member = memberByMobile(store, mobile);
            String name = req.str("memberName", "").trim();
            if (member == null && name.isEmpty()) {
                return StubServer.fail("102", "请输入您的昵称");
            }
            if (!store.takeVerifyCode(mobile, req.str("verifyCode"))) {
                return StubServer.fail("103", "验证码错误");
            }
            if (member != null) {
                return StubServer.ok(Core.loginEntity(store, Core.num(member, "ID"), false));
            }
            member = newMember(store, name, "", 1, "");
            member.addProperty("mobile", mobile);
            return StubServer.ok(Core.loginEntity(store, Core.num(member, "ID"), true));
        });
        s.api("GET", "/member_login_other_platform.htm", req -> {
            String type = req.str("platformType", "");
            String key = req.str("platformKey", "");
            if (key.isEmpty() || !type.matches("[123]")) {
                return StubServer.fail("101", "授权失败");
            }
            JsonObject member = store.table(Core.MEMBERS).first(r -> type.equals(Core.str(r, "platformType"))
                    && key.equals(Core.str(r, "platformKey")));
            if (member != null) {
                return StubServer.ok(Core.loginEntity(store, Core.num(member, "ID"), false));
            }
            member = newMember(store, req.str("memberName", ""), req.str("headerUrl", ""),
                    "女".equals(req.str("gender")) ? 0 : 1, req.str("address", "").trim());
            member.addProperty("platformType", type);
            member.addProperty("platformKey", key);
            return StubServer.ok(Core.loginEntity(store, Core.num(member, "ID"), true));
        });
        s.api("POST", "/member/exchangeToken", req -> {
            // the old client's pair: signKey = "memberId|name|mobile|time", sign = its MD5
            String signKey = req.str("signKey", "");
            long memberId;
            try {
                memberId = Long.parseLong(signKey.substring(0, signKey.indexOf('|')));
            } catch (RuntimeException e) {
                memberId = 0;
            }
            if (!md5(signKey).equals(req.str("sign")) || Core.member(store, memberId) == null) {
                return StubServer.fail("205", "认证已失效，请重新登录");
            }
            return StubServer.ok(Core.loginEntity(store, memberId, false));
        });
        s.api("POST", "/member/logout", req -> {
            if (req.memberId == 0 || req.memberId != req.lng("memberId", 0)) {
                return StubServer.notLoggedIn();
            }
            store.dropToken(req.header("auth-token"));
            return StubServer.ok(JsonNull.INSTANCE);
        });
    }

    static JsonObject memberByMobile(Store store, String mobile) {
        return mobile.isEmpty() ? null : store.table(Core.MEMBERS).first(r -> mobile.equals(Core.str(r, "mobile")));
    }

    /** genderCode: 0 female, 1 male. */
    private static JsonObject newMember(Store store, String name, String headerUrl, int genderCode, String address) {
        JsonObject m = new JsonObject();
        m.addProperty("mobile", "");
        m.addProperty("memberName", name);
        m.addProperty("headerUrl", headerUrl);
        m.addProperty("genderCode", genderCode);
        m.addProperty("address", address);
        m.addProperty("memberSign", "");
        m.addProperty("gameId", "");
        m.addProperty("serverCode", 0);
        m.addProperty("serverName", "");
        m.addProperty("receiveBarMessage", 1);
        m.addProperty("createTime", System.currentTimeMillis());
        return store.table(Core.MEMBERS).insert(m);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
