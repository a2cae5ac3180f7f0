package com.lordenix.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.widgets.dynamicgrid.DynamicGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeCirclePickerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The popup lists my circles; dragging one before another saves the order and the tabs follow; a tap picks a tab. */
    @Test
    public void reorderAndPickCircles() throws Exception {
        Activity a = Home.start(server);
        DynamicGridView grid = openPicker(a);
        assertEquals(Arrays.asList("关注", "精选", "英雄联盟", "大家来投票"), TestSupport.visibleTexts(grid));

        // long press on 大家来投票, drag it onto 英雄联盟, let go
        View from = grid.getChildAt(3);
        View to = grid.getChildAt(2);
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Home.clock(800);
        float toX = to.getLeft() + to.getWidth() / 2f;
        float toY = to.getTop() + to.getHeight() / 2f;
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 20, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, toY, 0));
        Home.until(() -> Home.tabs(a).equals(Arrays.asList("关注", "精选", "大家来投票", "英雄联盟")));

        List<ChannelItem> saved = ChannelItem.find(ChannelItem.class, "loginMemberId = ?", new String[]{"1"}, null, "orderId asc", null);
        assertEquals(3, saved.get(0).getTopicId());
        assertEquals(1, saved.get(1).getTopicId());

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Home.until(() -> Home.pager(a).getCurrentItem() == 3);
        Home.clock(300);
        assertFalse(popup.isShowing());
        Home.open(a, 3, "今晚五排，有人一起吗？");
    }

    private static DynamicGridView openPicker(Activity a) {
        a.findViewById(R.id.changeCircle).performClick();
        Home.clock(500);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.dynamicGridView);
    }
}
