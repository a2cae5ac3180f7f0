package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/**
 * The tools: the template picture editor (widget/synthesis/groupList, templateList, templateInfo, and the
 * template fonts on the media host), the random tool banner (widget/randomBanner), the player list of 玩家CP
 * (player/list), the share records of a tool (addRecord.htm) and the face-match tool's match (widget/matchFace).
 * <ul>
 * <li>synthesisGroups: ID, groupName, groupImg</li>
 * <li>synthesisBanners: ID, bannerType (1 group, 2 template), targetId, bannerName, bannerImg</li>
 * <li>templates: ID, groupId, name, title, width, height, sample, blank (media keys), hotspot [Hotspot]</li>
 * <li>tools (seed): ID, title, logo, memo, tag, type, url, bannerImg (a tool with a bannerImg can be the banner)</li>
 * <li>heroes: ID, heroName, heroUrl (media key)</li>
 * <li>shareRecords: ID, memberId, toolId, shareJson, createDate</li>
 * </ul>
 * The face match is a plain stand-in for a face-recognition service, which can't be had: it picks the hero
 * and the similarity from the photo's bytes, so one photo always gives the same hero.
 */
final class ToolApi {

    private static final Random RANDOM = new Random();

    private ToolApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        // the fonts templates name: copies of a font this machine has, served as fonts/<file>
        File[] fonts = new File(Store.stubsDir(), "server/fonts").listFiles();
        if (fonts != null) {
            for (File font : fonts) {
                try {
                    store.putFile("fonts/" + font.getName(), Files.readAllBytes(font.toPath()));
                } catch (IOException e) {
                    throw new IllegalStateException("font " + font, e);
                }
            }
        }

        s.api("GET", "/widget/synthesis/groupList", req -> {
            JsonObject o = new JsonObject();
            JsonArray banners = new JsonArray();
            for (JsonObject b : store.table("synthesisBanners").all()) {
                JsonObject v = new JsonObject();
                v.addProperty("bannerType", Core.num(b, "bannerType"));
                v.addProperty("targetId", Core.num(b, "targetId"));
                v.addProperty("bannerName", Core.str(b, "bannerName"));
                v.addProperty("bannerImg", Core.str(b, "bannerImg"));
                banners.add(v);
            }
            JsonArray groups = new JsonArray();
            for (JsonObject g : store.table("synthesisGroups").all()) {
                JsonObject v = new JsonObject();
                v.addProperty("groupId", Core.num(g, "ID"));
                v.addProperty("groupName", Core.str(g, "groupName"));
                v.addProperty("groupImg", Core.str(g, "groupImg"));
                groups.add(v);
            }
            o.add("banner", banners);
            o.add("group", groups);
            return StubServer.ok(o);
        });
        s.api("GET", "/widget/synthesis/templateList", req -> {
            long groupId = req.lng("ID", 0);
            JsonArray out = new JsonArray();
            for (JsonObject t : store.table("templates").where(r -> Core.num(r, "groupId") == groupId)) {
                JsonObject v = new JsonObject();
                v.addProperty("templateId", Core.num(t, "ID"));
                v.addProperty("templateName", Core.str(t, "name"));
                v.addProperty("templateImg", Core.str(t, "sample"));
                out.add(v);
            }
            return StubServer.ok(out);
        });
        s.api("GET", "/widget/synthesis/templateInfo", req -> {
            JsonObject t = store.table("templates").get(req.lng("ID", 0));
            if (t == null) {
                return StubServer.fail("101", "模板不存在");
            }
            JsonObject v = t.deepCopy();
            v.remove("ID");
            v.remove("groupId");
            v.addProperty("templateId", Core.num(t, "ID"));
            if (!v.has("hotspot")) v.add("hotspot", new JsonArray());
            return StubServer.ok(v);
        });
        s.api("GET", "/widget/randomBanner", req -> {
            List<JsonObject> tools = store.table("tools").where(r -> !Core.str(r, "bannerImg").isEmpty());
            if (tools.isEmpty()) {
                return StubServer.ok(null);
            }
            JsonObject t = tools.get(RANDOM.nextInt(tools.size()));
            JsonObject v = new JsonObject();
            v.addProperty("ID", Core.num(t, "ID"));
            v.addProperty("type", Core.num(t, "type"));
            v.addProperty("memo", Core.str(t, "memo"));
            v.addProperty("url", Core.str(t, "url"));
            v.addProperty("bannerImg", Core.str(t, "bannerImg"));
            return StubServer.ok(v);
        });
        s.api("GET", "/player/list", req -> {
            long before = req.lng("timestamp", -1);
            long system = Core.num(store.table("settings").get(1), "systemAccount");
            List<JsonObject> members = store.table(Core.MEMBERS).where(r -> Core.num(r, "ID") != system
                    && Core.num(r, "ID") != req.memberId && (before <= 0 || Core.num(r, "createTime") < before));
            members.sort((a, b) -> Long.compare(Core.num(b, "createTime"), Core.num(a, "createTime")));
            JsonArray out = new JsonArray();
            for (JsonObject m : Core.page(members, 1, 20)) {
                JsonObject v = new JsonObject();
                long id = Core.num(m, "ID");
                v.addProperty("ID", id);
                v.addProperty("name", Core.str(m, "memberName"));
                v.addProperty("headerUrl", Core.str(m, "headerUrl"));
                v.addProperty("genderCode", Core.num(m, "genderCode"));
                v.addProperty("memo", Core.str(m, "memberSign"));
                v.addProperty("attentionStatus", Core.attentionStatus(store, req.memberId, id));
                out.add(v);
            }
            return StubServer.ok(out);
        });
        s.api("POST", "/widget/matchFace", req -> {
            byte[] photo = req.body;
            List<JsonObject> heroes = store.table("heroes").all();
            if (photo == null || photo.length == 0 || heroes.isEmpty()) {
                return StubServer.fail("101", "匹配失败");
            }
            int h = java.util.Arrays.hashCode(photo) & 0x7fffffff;
            JsonObject hero = heroes.get(h % heroes.size());
            JsonObject v = new JsonObject();
            v.addProperty("heroName", Core.str(hero, "heroName"));
            v.addProperty("heroUrl", Core.str(hero, "heroUrl"));
            v.addProperty("similarity", 60 + h / heroes.size() % 40);
            return StubServer.ok(v);
        });
        s.api("GET", "/addRecord.htm", req -> {
            JsonObject row = new JsonObject();
            row.addProperty("memberId", req.memberId);
            row.addProperty("toolId", req.lng("toolId", 0));
            row.addProperty("shareJson", req.str("shareJson", ""));
            row.addProperty("createDate", System.currentTimeMillis());
            long id = Core.num(store.table("shareRecords").insert(row), "ID");
            JsonObject v = new JsonObject();
            v.addProperty("ID", id);
            v.addProperty("shareUrl", "http://www.app.example/share.html?recordId=" + id);
            return StubServer.ok(v);
        });
    }
}
