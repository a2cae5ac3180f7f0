/*
 * Tests the member home screen against seeded server rows. One test covers another member's
 * header, game role tab with tier and achievement tag, and the posts and circles tabs. Another
 * binds a game account from an empty own home, with empty and duplicate id checks. Others cover a
 * circle joined from its page showing in the circles tab, and posts paging resuming after a
 * refresh that came after the end was reached. Data is seeded before login and before the screen
 * opens, since each screen loads when it opens.
 */
package com.lordenix.android.user;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.activities.fragments.UserHomeTopicFragment;
import com.lordenix.android.home.Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: a member's home, its posts, circles and game role tabs, and binding a game account there. */
public class UserHomeTest extends UserTestBase {

    @Test
    public void otherMembersHomeShowsProfilePostsCirclesAndGameRole() throws Exception {
        // Member 2's row is changed before the home opens, so the first load shows these values.
        JsonObject m = member(2);
        m.addProperty("memberSign", "爱打野");
        m.addProperty("gameId", "Faker");
        m.addProperty("serverCode", 257);
        m.addProperty("serverName", "艾欧尼亚");
        // The role row carries the member's gameId and serverCode.
        server.store.table("gameRoles").insert(JsonParser.parseString("{gameId:'Faker',serverCode:257,tier:'钻石',"
                + "rank:'I',winPoint:66,recent:{win:7,lost:3,maxPlayPerDay:5},tag:{attack:[{tagId:1,level:2}]}}")
                .getAsJsonObject());
        // Tag ID 1 at level 2 matches the role's attack tag, so the tab shows level 2's name,
        // 一代宗师.
        server.store.table("achievementTags").insert(JsonParser.parseString("{ID:1,name:'输出',levels:["
                + "{level:1,name:'小有名气'},{level:2,name:'一代宗师'}]}").getAsJsonObject());
        // Member 2 follows 1, which gives the expected counts: 关注 1 and 粉丝 0.
        follow(2, 1);
        TestSupport.login(server, 1);

        UserHomeActivity_ a = home(2);
        // The check uses contains because the tag name may sit inside a longer text.
        waitFor(() -> TestSupport.visibleTexts(a).stream().anyMatch(t -> t.contains("一代宗师")));
        TestSupport.screenshot(a, "user_home_other");
        // 胜率 70% comes from the recent record: 7 / (7 + 3) = 70%.
        for (String t : new String[]{"小鹿", "爱打野", "粉丝 0", "关注 1", "关注", "私信", // header, buttons
                "Faker", "艾欧尼亚", "钻石 I", "胜率 70%"}) { // game role tab
            assertTrue(t + " in " + TestSupport.visibleTexts(a), shows(a, t));
        }
        ((TabLayout) a.findViewById(R.id.uh_tab)).getTabAt(1).select();
        // Tab 1 is the posts tab and tab 2 is the circles tab.
        waitFor(() -> shows(a, "新皮肤好看吗"));
        ((TabLayout) a.findViewById(R.id.uh_tab)).getTabAt(2).select();
        waitFor(() -> shows(a, "女神"));
    }

    @Test
    public void bindGameAccountFromOwnHome() throws Exception {
        addMember(3, "Bob");
        // Member 3 already holds gameId Uzi on server 257.
        JsonObject taken = member(3);
        taken.addProperty("gameId", "Uzi");
        taken.addProperty("serverCode", 257);
        TestSupport.login(server, 1);
        UserHomeActivity_ a = home(1);
        // An own home with no gameId shows the empty binding prompt.
        assertTrue(shows(a, "你还没有绑定游戏账号"));

        click(a, R.id.empty_bind);
        // The dialog is polled because it may show only after asynchronous loading.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog wheels = ShadowDialog.getLatestDialog();
        // Next is pressed with the wheels' default choices.
        wheels.findViewById(R.id.dsgs_next).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.dbga_done_iv).performClick(); // nothing typed
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        EditText id = input.findViewById(R.id.dbga_et);
        id.setText("Uzi"); // bound by Bob on the same server
        input.findViewById(R.id.dbga_done_iv).performClick();
        TextView prompt = input.findViewById(R.id.dbga_prompt);
        // The server refuses an id already bound on that server; the prompt shows the refusal
        // text, and gameId stays empty.
        waitFor(() -> prompt.getText().toString().equals(a.getString(R.string.bind_game_account_not_pass)));
        assertEquals("", field(1, "gameId"));

        id.setText("Uzi2");
        input.findViewById(R.id.dbga_done_iv).performClick();
        waitFor(() -> shows(a, "你的游戏数据正在获取中，闪耀需要一点时间"));
        assertEquals("Uzi2", field(1, "gameId"));
        // The default wheel choice was saved as serverName 艾欧尼亚.
        assertEquals("艾欧尼亚", field(1, "serverName"));
        // After a successful bind, the wheels dialog is closed too.
        assertFalse(wheels.isShowing());
    }

    @Test
    public void aCircleJoinedFromItsPageShowsInMyCirclesTab() throws Exception {
        TestSupport.login(server, 1);
        UserHomeActivity_ a = home(1);
        ((TabLayout) a.findViewById(R.id.uh_tab)).getTabAt(2).select();
        // Member 1 is already in 英雄联盟 but not in 搞笑.
        waitFor(() -> shows(a, "英雄联盟"));
        assertFalse(shows(a, "搞笑"));
        // Opens circle 4's page alongside the home.
        CircleDetailActivity_ circle = open(CircleDetailActivity_.class, new Intent().putExtra("key_topic_id", 4));
        waitFor(() -> shows(circle, "搞笑"));
        click(circle, R.id.circle_jion_tv);
        // The home that is already open updates without being reopened.
        waitFor(() -> shows(a, "搞笑"));
    }

    @Test
    public void postsPageOnAgainAfterARefreshThatFollowedTheEnd() throws Exception {
        addMember(3, "Bob");
        // Twelve posts by member 3 with rising timestamps, more than the count the first load is
        // waited on.
        for (int i = 1; i <= 12; i++) Home.post(server, 3, 1, "旧" + i, 1480000000000L + i);
        TestSupport.login(server, 1);
        UserHomeActivity_ a = home(3);
        TabLayout tabs = a.findViewById(R.id.uh_tab);
        tabs.getTabAt(1).select();
        RecyclerView list = ((UserHomeTopicFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserHomeTopicFragment).findFirst().get()).getRecycleView();
        // The first page has loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        for (int i = 0; i < 3; i++) { // the second page, then an empty one: the end
            list.scrollBy(0, 100000);
            TestSupport.idleFor(1000);
        }
        // The count once the list has reached its end.
        int old = list.getAdapter().getItemCount();
        for (int i = 1; i <= 12; i++) Home.post(server, 3, 1, "新" + i, 1490000000000L + i);
        tabs.getTabAt(1).select(); // tapped again: back to the top and refreshed
        // 新12 has the latest timestamp among the new posts.
        waitFor(() -> shows(a, "新12"));
        list.scrollBy(0, 100000);
        // Growth after scrolling shows that paging resumed after the refresh cleared the end
        // state.
        waitFor(() -> list.getAdapter().getItemCount() > old);
    }
}
