package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * What the start and the main screen call: the circle tabs (member/getTopicList, home/getDefaultTopicList), the
 * device's sequence number (home/getNewDeviceSequence), the start-up data (home/getInitData) and the game areas
 * (dictionary/getGameServerList).
 */
final class StartApi {

    private StartApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("GET", "/member/getTopicList", req -> StubServer.ok(Core.circlesOf(store, req.lng("memberId", req.memberId))));
        s.api("GET", "/home/getDefaultTopicList", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : store.table(Core.CIRCLES).where(r -> Core.num(r, "isDefault") == 1)) {
                out.add(Core.circle(store, c));
            }
            return StubServer.ok(out);
        });
        s.api("GET", "/home/getNewDeviceSequence", req -> {
            // client-info: android/<release>/<version>/<model>/<deviceId>
            String info = String.valueOf(req.header("client-info"));
            String device = info.substring(info.lastIndexOf('/') + 1);
            Store.Table devices = store.table("devices");
            JsonObject row = devices.first(r -> device.equals(Core.str(r, "deviceId")));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("deviceId", device);
                devices.insert(row);
            }
            JsonObject o = new JsonObject();
            o.addProperty("sequence", Core.num(row, "ID"));
            o.addProperty("total", devices.size());
            return StubServer.ok(o);
        });
        s.api("GET", "/home/getInitData", req -> {
            String token = req.header("auth-token");
            if (token != null && !token.isEmpty() && req.memberId == 0) {
                return StubServer.notLoggedIn();
            }
            long me = req.memberId;
            JsonObject settings = store.table("settings").get(1);
            JsonObject o = new JsonObject();
            o.addProperty("newMessageCount", me == 0 ? 0 : store.table("chats").where(r ->
                    Core.num(r, "targetMemberId") == me && Core.num(r, "read") == 0).size());
            o.addProperty("newReviewCount", me == 0 ? 0 : store.table("reviews").where(r ->
                    Core.num(r, "memberId") != me && Core.num(r, "read") == 0
                            && (Core.num(r, "targetMemberId") == me
                            || Core.num(store.table(Core.POSTS).get(Core.num(r, "dynamicId")), "memberId") == me)).size());
            o.addProperty("funnyNotification", Core.num(settings, "funnyNotification"));
            JsonObject system = Core.member(store, Core.num(settings, "systemAccount"));
            JsonObject account = new JsonObject();
            account.addProperty("ID", Core.num(system, "ID"));
            account.addProperty("name", Core.str(system, "memberName"));
            account.addProperty("headerUrl", Core.str(system, "headerUrl"));
            o.add("systemAccount", account);
            JsonObject version = new JsonObject();
            for (String k : new String[]{"androidVersion", "androidDesc", "apkSize", "apkUrl"}) {
                version.addProperty(k, Core.str(settings, k));
            }
            version.addProperty("androidIgnore", Core.num(settings, "androidIgnore"));
            o.add("lastVersion", version);
            return StubServer.ok(o);
        });
        s.api("GET", "/dictionary/getGameServerList", req -> {
            JsonObject o = new JsonObject();
            o.add("area", Store.array(store.table("gameAreas").all()));
            o.addProperty("factor", Core.num(store.table("settings").get(1), "gameAreaFactor"));
            return StubServer.ok(o);
        });
    }
}
