package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A member's home and profile: member/getMemberInfo (with the bound game account), member/getMemberDynamicList,
 * dictionary/getAchievementTagList, member/bindGameAccount, member/modifyMemberInfo; follows: add_attention,
 * cancal_attention, member/getFansList, member/getAttentionMemberList.
 * <ul>
 * <li>achievementTags: ID, name, levels [{level, name, standard}] (the dictionary of achievement tags)</li>
 * <li>gameRoles: gameId, serverCode, tier, rank, winPoint, recent {...}, tag {attack, assist, statistics:
 * [{tagId, level}]}, oftenUsedHero [{url}]: a game account's statistics as the game reports them. A bound account
 * without a row here is still being collected: getMemberInfo answers "106" with the account alone.</li>
 * </ul>
 */
final class UserApi {

    /** Boundary characters of the pinyin initials, in the order of the Chinese collation. */
    private static final String PINYIN_BOUNDS = "阿芭擦搭蛾发噶哈讥咔垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private UserApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("GET", "/member/getMemberInfo", req -> {
            long id = req.lng("memberId", 0);
            JsonObject m = Core.member(store, id);
            if (m == null) return StubServer.fail("101", "用户不存在");
            JsonObject o = new JsonObject();
            o.addProperty("ID", id);
            o.addProperty("name", Core.str(m, "memberName"));
            o.addProperty("headerUrl", Core.str(m, "headerUrl"));
            o.addProperty("sign", Core.str(m, "memberSign"));
            o.addProperty("genderCode", Core.num(m, "genderCode"));
            o.addProperty("fansNum", Core.fansNum(store, id));
            o.addProperty("attentionNum", Core.attentionNum(store, id));
            o.addProperty("laudNum", store.table(Core.LIKES).where(r -> "dynamic".equals(Core.str(r, "kind"))
                    && Core.num(store.table(Core.POSTS).get(Core.num(r, "targetId")), "memberId") == id).size());
            o.addProperty("attentionStatus", Core.attentionStatus(store, req.memberId, id));
            String gameId = Core.str(m, "gameId");
            if (gameId.isEmpty()) return StubServer.ok(o);
            long serverCode = Core.num(m, "serverCode");
            JsonObject role = store.table("gameRoles").first(r -> gameId.equals(Core.str(r, "gameId"))
                    && Core.num(r, "serverCode") == serverCode);
            JsonObject game = role == null ? new JsonObject() : role.deepCopy();
            game.remove("ID");
            game.addProperty("gameId", gameId);
            game.addProperty("serverCode", serverCode);
            game.addProperty("serverName", Core.str(m, "serverName"));
            o.add("gameData", game);
            JsonObject reply = StubServer.ok(o);
            if (role == null) {
                reply.addProperty("retCode", "106");
                reply.addProperty("retMessage", "游戏数据获取中");
            }
            return reply;
        });
        s.api("GET", "/member/getMemberDynamicList", req -> {
            long id = req.lng("memberId", 0);
            long before = req.lng("timestamp", -1);
            List<JsonObject> rows = Core.newest(store.table(Core.POSTS).where(r -> Core.num(r, "memberId") == id
                    && (before <= 0 || Core.num(r, "createDate") < before)));
            return StubServer.ok(Core.posts(store, Core.page(rows, 1, 10), req.memberId));
        });
        s.api("GET", "/dictionary/getAchievementTagList", req ->
                StubServer.ok(Store.array(store.table("achievementTags").all())));
        s.api("POST", "/member/bindGameAccount", req -> {
            JsonObject m = Core.member(store, req.memberId);
            if (m == null) return StubServer.notLoggedIn();
            String gameId = req.str("gameId", "").trim();
            long serverCode = req.lng("serverCode", 0);
            String serverName = serverName(store, serverCode);
            boolean taken = store.table(Core.MEMBERS).first(r -> Core.num(r, "ID") != req.memberId
                    && gameId.equals(Core.str(r, "gameId")) && Core.num(r, "serverCode") == serverCode) != null;
            if (gameId.isEmpty() || serverName == null || taken) {
                return StubServer.fail("407", "游戏账号验证未通过");
            }
            m.addProperty("gameId", gameId);
            m.addProperty("serverCode", serverCode);
            m.addProperty("serverName", serverName);
            return StubServer.ok(new JsonObject());
        });
        s.api("POST", "/member/modifyMemberInfo", req -> {
            JsonObject m = Core.member(store, req.memberId);
            if (m == null) return StubServer.notLoggedIn();
            for (String k : new String[]{"headerUrl", "memberName", "address", "memberSign"}) {
                if (req.params.containsKey(k)) m.addProperty(k, req.str(k));
            }
            if (req.params.containsKey("genderCode")) m.addProperty("genderCode", req.lng("genderCode", 0));
            return StubServer.ok(new JsonObject());
        });
        s.api("POST", "/add_attention", req -> {
            long other = req.lng("attentionMemberId", 0);
            if (req.memberId == 0) return StubServer.notLoggedIn();
            if (other == req.memberId || Core.member(store, other) == null) return StubServer.fail("101", "不能关注");
            if (!Core.follows(store, req.memberId, other)) {
                JsonObject row = new JsonObject();
                row.addProperty("memberId", req.memberId);
                row.addProperty("attentionMemberId", other);
                row.addProperty("createDate", System.currentTimeMillis());
                store.table(Core.FOLLOWS).insert(row);
            }
            return message(StubServer.ok(new JsonObject()), "关注成功");
        });
        s.api("POST", "/cancal_attention", req -> {
            long other = req.lng("attentionMemberId", 0);
            if (req.memberId == 0) return StubServer.notLoggedIn();
            Store.Table follows = store.table(Core.FOLLOWS);
            for (JsonObject r : follows.where(r -> Core.num(r, "memberId") == req.memberId
                    && Core.num(r, "attentionMemberId") == other)) {
                follows.remove(Core.num(r, "ID"));
            }
            return message(StubServer.ok(new JsonObject()), "已取消关注");
        });
        s.api("GET", "/member/getFansList", req -> StubServer.ok(
                members(store, req.memberId, req.lng("memberId", 0), "attentionMemberId", "memberId")));
        s.api("GET", "/member/getAttentionMemberList", req -> StubServer.ok(
                members(store, req.memberId, req.lng("memberId", 0), "memberId", "attentionMemberId")));
    }

    private static JsonObject message(JsonObject reply, String text) {
        reply.addProperty("retMessage", text);
        return reply;
    }

    /** The name of a game server of the seed's areas, or null. */
    private static String serverName(Store store, long serverCode) {
        for (JsonObject area : store.table("gameAreas").all()) {
            for (JsonElement e : area.getAsJsonArray("server")) {
                if (Core.num(e.getAsJsonObject(), "serverCode") == serverCode) return Core.str(e.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    /**
     * The members on the other side of the member's follows (fans or followed), as FansOrAttentionEntity reads them,
     * ordered by their first letter; attentionStatus is the viewer's relation to each.
     */
    private static JsonArray members(Store store, long viewer, long memberId, String side, String other) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : store.table(Core.FOLLOWS).where(r -> Core.num(r, side) == memberId)) {
            JsonObject m = Core.member(store, Core.num(f, other));
            if (m == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ID", Core.num(m, "ID"));
            o.addProperty("name", Core.str(m, "memberName"));
            o.addProperty("headerUrl", Core.str(m, "headerUrl"));
            o.addProperty("firstLetter", firstLetter(Core.str(m, "memberName")));
            o.addProperty("attentionStatus", Core.attentionStatus(store, viewer, Core.num(m, "ID")));
            list.add(o);
        }
        // "#" after the letters
        list.sort(Comparator.comparing(o -> Core.str(o, "firstLetter").replace("#", "~")));
        // no one: no list (the app shows its empty view for a missing result only)
        return list.isEmpty() ? null : Store.array(list);
    }

    /** The upper-case initial of a name (the pinyin initial of a Chinese character), "#" for other characters. */
    static String firstLetter(String name) {
        if (name.isEmpty()) return "#";
        char c = name.charAt(0);
        if (c < 128) return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        Collator chinese = Collator.getInstance(Locale.CHINA);
        String s = String.valueOf(c);
        if (chinese.compare(s, PINYIN_BOUNDS.substring(0, 1)) < 0) return "#";
        for (int i = PINYIN_BOUNDS.length() - 1; i >= 0; i--) {
            if (chinese.compare(s, String.valueOf(PINYIN_BOUNDS.charAt(i))) >= 0) {
                return String.valueOf(PINYIN_LETTERS.charAt(i));
            }
        }
        return "#";
    }
}
