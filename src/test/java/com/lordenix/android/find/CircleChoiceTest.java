/*
 * Covers ChooseCircleActivity_ and CircleListActivity against a StubServer, checking both the
 * screens and the server's "joins" table. The choice test starts from three circles checked by
 * default, confirms that two are refused, and after finishing checks the joins and the ChannelItem
 * titles saved on the device. The list test passes a recording item in the Intent and checks it is
 * handed on, unchanged, to the chosen circle's detail screen. Each test gets a new server, and
 * every screen it started is closed after it.
 */
package com.lordenix.android.find;

import static com.lordenix.android.find.FindTests.awaitText;
import static com.lordenix.android.find.FindTests.nextStarted;
import static com.lordenix.android.find.FindTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.ChooseCircleActivity_;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleListActivity;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.models.PublishPhotoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Jobs 5 and 6: choosing the first circles, and the circle list a screen recording is published to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleChoiceTest {
    StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
    }

    @After
    public void down() {
        FindTests.closeAll();
        server.stop();
    }

    /**
     * Topic ids of every join row for memberId, in the table's own order, which the list equality
     * checks below rely on.
     */
    private List<Integer> joinedBy(int memberId) {
        List<Integer> ids = new ArrayList<>();
        server.store.table("joins").where(j -> j.get("memberId").getAsInt() == memberId)
                .forEach(j -> ids.add(j.get("topicId").getAsInt()));
        return ids;
    }

    @Test
    public void choosesAtLeastThreeCirclesJoinsThemAndOpensTheMainScreen() throws Exception {
        TestSupport.login(server, 2);
        Activity choose = FindTests.start(ChooseCircleActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseCircleActivity_.class));
        GridView grid = (GridView) choose.findViewById(R.id.chc_gv);
        awaitText(grid, "搞笑");
        // the three default circles come checked; unchecking one leaves two, which is refused
        ((View) text(grid, "英雄联盟").getParent()).findViewById(R.id.chc_cb).performClick();
        View finish = choose.findViewById(R.id.chc_finish);
        assertFalse(finish.isEnabled());
        finish.performClick();
        TestSupport.idleFor(500);
        // The refused finish starts nothing and writes no joins, so member 2 is still in topic 2
        // only.
        assertNull(org.robolectric.Shadows.shadowOf(choose).getNextStartedActivity());
        assertEquals(Arrays.asList(2), joinedBy(2));

        View cell = (View) text(grid, "搞笑").getParent();
        // An item click on the cell, with its child index as position, checks "搞笑" and brings the
        // count back to three.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        assertTrue(finish.isEnabled());
        finish.performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // Finishing joins topics 2, 3 and 4, and the three titles are saved on the device for
        // member 2 in this order.
        assertEquals(Arrays.asList(2, 3, 4), joinedBy(2));
        List<String> saved = new ArrayList<>();
        for (ChannelItem item : ChannelItem.find(ChannelItem.class, "loginMemberId = ?", "2")) saved.add(item.getTitle());
        assertEquals(Arrays.asList("女神", "大家来投票", "搞笑"), saved);
    }

    @Test
    public void listsCirclesForARecordingAndOpensTheChosenOne() throws Exception {
        TestSupport.login(server, 1);
        PublishPhotoItem recording = new PublishPhotoItem();
        // Only this path is checked at the end, on the Intent the list hands on.
        recording.setImagePath("/sdcard/66/record.mp4");
        Activity list = FindTests.start(CircleListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CircleListActivity.class).putExtra("key_publish_item", recording));
        ListView circles = (ListView) list.findViewById(R.id.circle_listview);
        awaitText(circles, "搞笑");
        // "大家来投票" is missing from the first list and appears only once my_circle_layout switches
        // to the member's own circles.
        assertNull(text(circles, "大家来投票"));

        ((EditText) list.findViewById(R.id.wrapped_search)).setText("没有这个");
        // A search that matches nothing gives the not-found toast.
        FindTests.await(() -> "没有搜索到您要找的圈子".equals(ShadowToast.getTextOfLatestToast()));

        list.findViewById(R.id.my_circle_layout).performClick();
        awaitText(circles, "大家来投票");
        View mine = (View) text(circles, "英雄联盟").getParent();
        // ListView item positions count from the first row of the adapter, so the child index is
        // offset by getFirstVisiblePosition().
        circles.performItemClick(mine, circles.indexOfChild(mine) + circles.getFirstVisiblePosition(), 0);
        Intent opened = nextStarted();
        assertEquals(CircleDetailActivity_.class.getName(), opened.getComponent().getClassName());
        // "英雄联盟" is topic 1, and the recording item travels on under key_publish_item.
        assertEquals(1, opened.getIntExtra("key_topic_id", 0));
        assertEquals("/sdcard/66/record.mp4",
                ((PublishPhotoItem) opened.getSerializableExtra("key_publish_item")).getImagePath());
    }
}
