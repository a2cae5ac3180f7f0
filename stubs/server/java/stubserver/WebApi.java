package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The web pages the app opens in HtmlActivity and shares, on the share hosts (app.example, www.app.example, port 80):
 * a post's share page (share.html?id=, the older version's shareInfo.html?shareId=) and a promotion's page
 * (activity/{activityId}.html, rows of the "promotions" table), which call the app's JS objects; and the share
 * callbacks the pages' "lucky" object reports: widget/shareCallback (a shared post or tool) and
 * activity/shareCallback.htm (a shared promotion: each share gives the member one more draw).
 */
final class WebApi {

    static final String SHARES = "shares";
    static final String PROMOTIONS = "promotions";

    private WebApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.media("GET", "/share.html", req -> postPage(store, req.lng("id", 0)));
        s.media("GET", "/shareInfo.html", req -> postPage(store, req.lng("shareId", 0)));
        s.media("GET", "/activity/{id}.html", req -> {
            String id = req.pathVars.get("id");
            JsonObject p = store.table(PROMOTIONS).first(r -> Core.str(r, "activityId").equals(id));
            if (p == null) return page(404, "活动已结束", "<p>活动已结束</p>");
            return page(200, Core.str(p, "title"), "<h1>" + esc(Core.str(p, "title")) + "</h1>"
                    + "<p>" + esc(Core.str(p, "shareSummary")) + "</p><p id=rest></p>"
                    + "<button onclick='lucky.userLogin()'>登录</button>"
                    + "<button onclick='lucky.share(1)'>分享到朋友圈</button><button onclick='lucky.share(2)'>分享给微信好友</button>"
                    + "<button onclick='lucky.share(3)'>分享到QQ</button><button onclick='events.backbutton()'>返回</button>"
                    + "<script>function refreshActivity(n){document.getElementById('rest').innerText='剩余抽奖次数：'+n;lucky.setRestCount(+n)}"
                    + "var me=JSON.parse(account.getMemberInfo()||'{}');if(me.memberName)document.title=me.memberName;</script>");
        });
        // a circle's posts, newest first, in pages of 10 before the timestamp (the video lists play from it);
        // HomeApi and DetailApi serve the same list: one is kept
        // a shared post or tool: ID, type (its entity type), memberId (0: the caller), channel (1..5)
        s.api("GET", "/widget/shareCallback", req -> {
            JsonObject row = share(req, "widget");
            row.addProperty("targetId", req.lng("ID", 0));
            row.addProperty("type", req.num("type", 0));
            store.table(SHARES).insert(row);
            return StubServer.ok(shares(store, "widget", r -> Core.num(r, "targetId") == Core.num(row, "targetId")
                    && Core.num(r, "type") == Core.num(row, "type")));
        });
        // a shared promotion: the member's draws left are the promotion's free draws (1 unless set) plus one a share
        s.api("GET", "/activity/shareCallback.htm", req -> {
            long activityId = req.lng("activityId", 0);
            JsonObject p = promotion(store, activityId);
            if (p == null) return StubServer.fail("101", "活动不存在");
            JsonObject row = share(req, "activity");
            if (Core.num(row, "memberId") == 0) return StubServer.notLoggedIn();
            row.addProperty("targetId", activityId);
            store.table(SHARES).insert(row);
            long member = Core.num(row, "memberId");
            int rest = (p.has("freeCount") ? (int) Core.num(p, "freeCount") : 1)
                    + shares(store, "activity", r -> Core.num(r, "targetId") == activityId && Core.num(r, "memberId") == member);
            JsonObject o = StubServer.ok(rest);
            o.addProperty("restCount", rest);
            return o;
        });
    }

    private static JsonObject share(StubServer.Req req, String kind) {
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        long member = req.lng("memberId", 0);
        row.addProperty("memberId", member > 0 ? member : req.memberId);
        row.addProperty("channel", req.num("channel", 0));
        row.addProperty("createDate", System.currentTimeMillis());
        return row;
    }

    private static int shares(Store store, String kind, java.util.function.Predicate<JsonObject> which) {
        return store.table(SHARES).where(r -> kind.equals(Core.str(r, "kind")) && which.test(r)).size();
    }

    private static JsonObject promotion(Store store, long activityId) {
        return store.table(PROMOTIONS).first(r -> Core.num(r, "activityId") == activityId);
    }

    /** A post as its share page shows it: author, text, pictures or video, likes and comments. */
    private static StubServer.Raw postPage(Store store, long id) {
        JsonObject row = store.table(Core.POSTS).get(id);
        if (row == null) return page(404, "内容不存在", "<p>内容不存在</p>");
        JsonObject post = Core.post(store, row, 0);
        StringBuilder body = new StringBuilder("<h3>").append(esc(Core.str(post, "memberName"))).append("</h3>");
        String title = Core.str(post, "title");
        if (!title.isEmpty()) body.append("<h1>").append(esc(title)).append("</h1>");
        body.append("<p>").append(esc(Core.str(post, "caption"))).append("</p>");
        for (JsonElement m : post.getAsJsonArray("mediaList")) {
            String url = "http://cdn.example/" + Core.str(m.getAsJsonObject(), "url");
            body.append(Core.num(m.getAsJsonObject(), "type") == 2 ? "<video controls src='" : "<img src='").append(esc(url)).append("'>");
        }
        body.append("<p>赞 ").append(Core.num(post, "goodNum")).append(" · 评论 ").append(Core.num(post, "reviewNum")).append("</p>");
        return page(200, title.isEmpty() ? Core.str(post, "caption") : title, body.toString());
    }

    private static StubServer.Raw page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new StubServer.Raw(status, "text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
