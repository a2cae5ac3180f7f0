package com.lordenix.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.DetailAlikeActivity;
import com.lordenix.android.activities.DetailHtmlContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.StubServer;

/** Who liked a post: the list the detail's likers row opens, and following a member from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LikersTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsLikersAndFollowsOne() {
        like(2, 1500000000000L);
        like(6, 1500000001000L);
        TestSupport.login(server, 2);
        DetailHtmlContentActivity detail = PostDetailTest.open(1, 1);
        View likers = detail.findViewById(R.id.detail_main_ListAlikeView);
        TestSupport.idleUntil(() -> likers.isShown() && avatars(likers).getChildCount() > 0, 10000);
        avatars(likers).getChildAt(0).performClick();

        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailAlikeActivity.class.getName(), intent.getComponent().getClassName());
        DetailAlikeActivity a = Robolectric.buildActivity(DetailAlikeActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.alike_recyclerView);
        TestSupport.idleUntil(() -> rows.getChildCount() == 2, 10000);
        List<String> texts = TestSupport.visibleTexts(rows);
        assertTrue(texts.indexOf("小6") < texts.indexOf("小鹿"));

        // my own row has no follow button; the other's follows that member
        assertEquals(1, PostDetailTest.shown(rows, R.id.sucrv_attention).size());
        ImageView follow = (ImageView) PostDetailTest.shown(rows, R.id.sucrv_attention).get(0);
        follow.performClick();
        TestSupport.idleUntil(() -> server.store.table("follows").first(r -> r.get("memberId").getAsLong() == 2
                && r.get("attentionMemberId").getAsLong() == 6) != null, 10000);
        TestSupport.idleUntil(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.sucrv_attentioned, 10000);
    }

    /** The avatars of the likers row (the inflated copy that holds the adapter). */
    private static RecyclerView avatars(View likers) {
        List<View> lists = PostDetailTest.shown(likers, R.id.alike_recyclerView);
        return (RecyclerView) lists.get(lists.size() - 1);
    }

    private void like(long member, long date) {
        JsonObject like = new JsonObject();
        like.addProperty("memberId", member);
        like.addProperty("kind", "dynamic");
        like.addProperty("targetId", 1);
        like.addProperty("createDate", date);
        server.store.table("likes").insert(like);
    }
}
