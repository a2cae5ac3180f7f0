package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The Home tab: circle feeds (home/getDynamicList), the feed of followed members (home/getAttentionDynamicList),
 * the chosen posts (home/getFineSelectionList), hot posts (find/hot/dynamic), likes (etc/laud), a vote circle's
 * votes (theme/getTopicThemeList) and voting (theme/{id}/vote/{voteId}).
 * Paging: a first page is asked for with timestamp -1; a next page with the date of the last item it got.
 */
final class HomeApi {

    static final int PAGE = 10;
    static final int CHOSEN_PAGE = 20;

    private HomeApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.api("GET", "/home/getDynamicList", req -> {
            long topicId = req.lng("topicId", 0);
            long before = req.lng("timestamp", -1);
            // cacheVersion: the newest post id when the first page was served; later pages keep to that list
            long version = req.lng("cacheVersion", -1);
            long newest = 0;
            for (JsonObject p : store.table(Core.POSTS).all()) newest = Math.max(newest, Core.num(p, "ID"));
            long upTo = version > 0 ? version : newest;
            List<JsonObject> rows = store.table(Core.POSTS).where(r -> Core.num(r, "topicId") == topicId
                    && Core.num(r, "ID") <= upTo && (before <= 0 || updated(r) < before));
            rows.sort((a, b) -> Long.compare(updated(b), updated(a)));
            JsonObject o = new JsonObject();
            o.add("dynamic", Core.posts(store, Core.page(rows, 1, PAGE), req.memberId));
            o.addProperty("cacheVersion", upTo);
            o.addProperty("adSort", 0);
            return StubServer.ok(o);
        });
        s.api("GET", "/home/getAttentionDynamicList", req -> {
            long me = req.memberId;
            long before = req.lng("timestamp", -1);
            List<JsonObject> followed = store.table(Core.POSTS).where(r -> Core.follows(store, me, Core.num(r, "memberId")));
            // nobody followed posts anything (or a guest): the newest posts of everybody, as recommendations
            boolean has = !followed.isEmpty();
            List<JsonObject> rows = has ? followed : store.table(Core.POSTS).all();
            rows.removeIf(r -> before > 0 && Core.num(r, "createDate") >= before);
            JsonObject o = new JsonObject();
            o.add("dynamic", Core.posts(store, Core.page(Core.newest(rows), 1, PAGE), me));
            o.addProperty("hasAttentionDynamic", has);
            return StubServer.ok(o);
        });
        // chosen: the posts marked "fine" (an editor's pick), newest first, with the promotions
        s.api("GET", "/home/getFineSelectionList", req -> selection(store, req, r -> Core.num(r, "fine") == 1, true));
        // hot: posts that got likes or comments, newest first
        s.api("GET", "/find/hot/dynamic", req -> selection(store, req, r -> Core.likes(store, "dynamic", Core.num(r, "ID")) > 0
                || store.table("reviews").first(v -> Core.num(v, "dynamicId") == Core.num(r, "ID")) != null, false));
        s.api("POST", "/etc/laud", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            String kind = req.num("type", 1) == 2 ? "comment" : "dynamic";
            long target = req.lng("ID", 0);
            Store.Table likes = store.table(Core.LIKES);
            JsonObject mine = likes.first(r -> Core.num(r, "memberId") == req.memberId
                    && kind.equals(Core.str(r, "kind")) && Core.num(r, "targetId") == target);
            if (req.num("laudStatus", 1) == 1 && mine == null) {
                JsonObject row = new JsonObject();
                row.addProperty("memberId", req.memberId);
                row.addProperty("kind", kind);
                row.addProperty("targetId", target);
                row.addProperty("createDate", System.currentTimeMillis());
                likes.insert(row);
            } else if (req.num("laudStatus", 1) == 0 && mine != null) {
                likes.remove(Core.num(mine, "ID"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("goodNum", Core.likes(store, kind, target));
            o.addProperty("laudStatus", Core.liked(store, req.memberId, kind, target) ? 1 : 0);
            return StubServer.ok(o);
        });
        s.api("GET", "/theme/getTopicThemeList", req -> {
            long topicId = req.lng("topicId", 0);
            long before = req.lng("timestamp", -1);
            List<JsonObject> rows = store.table(Core.THEMES).where(r -> Core.num(r, "topicId") == topicId
                    && (before <= 0 || Core.num(r, "createTime") < before));
            rows.sort((a, b) -> Long.compare(Core.num(b, "createTime"), Core.num(a, "createTime")));
            JsonArray out = new JsonArray();
            for (JsonObject r : Core.page(rows, 1, PAGE)) out.add(Core.theme(store, r, req.memberId));
            JsonObject o = new JsonObject();
            o.add("theme", out);
            return StubServer.ok(o);
        });
        s.api("POST", "/theme/{id}/vote/{voteId}", req -> {
            if (req.memberId == 0) return StubServer.notLoggedIn();
            JsonObject theme = store.table(Core.THEMES).get(Long.parseLong(req.pathVars.get("id")));
            long option = Long.parseLong(req.pathVars.get("voteId"));
            if (theme == null) return StubServer.fail("404", "投票不存在");
            boolean known = false;
            for (int i = 0; i < theme.getAsJsonArray("option").size(); i++) {
                known |= Core.num(theme.getAsJsonArray("option").get(i).getAsJsonObject(), "ID") == option;
            }
            if (!known) return StubServer.fail("404", "选项不存在");
            long themeId = Core.num(theme, "ID");
            if (store.table(Core.VOTES).first(r -> Core.num(r, "themeId") == themeId
                    && Core.num(r, "memberId") == req.memberId) != null) {
                return StubServer.fail("300", "你已经投过票了");
            }
            JsonObject row = new JsonObject();
            row.addProperty("memberId", req.memberId);
            row.addProperty("themeId", themeId);
            row.addProperty("optionId", option);
            row.addProperty("createDate", System.currentTimeMillis());
            store.table(Core.VOTES).insert(row);
            return StubServer.ok(Core.theme(store, theme, req.memberId));
        });
    }

    private static long updated(JsonObject post) {
        long u = Core.num(post, "updateDate");
        return u > 0 ? u : Core.num(post, "createDate");
    }

    /** The chosen and hot lists (FineSelectionResult): a page of posts older than timestamp. */
    private static JsonObject selection(Store store, StubServer.Req req, java.util.function.Predicate<JsonObject> pick,
                                        boolean promotions) {
        long before = req.lng("timestamp", -1);
        List<JsonObject> rows = store.table(Core.POSTS).where(r -> pick.test(r)
                && (before <= 0 || Core.num(r, "createDate") < before));
        List<JsonObject> page = Core.page(Core.newest(rows), 1, CHOSEN_PAGE);
        JsonObject o = new JsonObject();
        o.add("dynamic", Core.posts(store, page, req.memberId));
        long last = page.isEmpty() ? before : Core.num(page.get(page.size() - 1), "createDate");
        o.addProperty("timestamp", last);
        o.addProperty("attentionTimestamp", last);
        o.addProperty("adSort", 0);
        o.add("activity", promotions ? Store.array(store.table("promotions").all()) : new JsonArray());
        return StubServer.ok(o);
    }
}
