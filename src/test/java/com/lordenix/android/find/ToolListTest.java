/*
 * Checks the tool list screen's paging against a server given 31 extra web tools. The first page
 * of 30 fills the list and is also stored locally as ToolInfoEntity rows, scrolling to the end
 * loads the next page, and tapping a row starts the screen that its tool needs, with the tool's id
 * or url as an extra.
 */
package com.lordenix.android.find;

import static com.lordenix.android.find.FindTests.awaitText;
import static com.lordenix.android.find.FindTests.nextStarted;
import static com.lordenix.android.find.FindTests.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordenix.android.R;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.activities.ToolListActivity;
import com.lordenix.android.activities.ToolListActivity_;
import com.lordenix.android.activities.funnytools.matchface.MatchFaceActivity;
import com.lordenix.android.models.ToolInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Job 4: the tool list (pages of 30, the first kept in Sugar); a tool opens as the lists open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolListTest {
    StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
        // 31 rows are one more than a page of 30, so a second page must be asked for; each has
        // type 1 and its own url.
        for (int i = 1; i <= 31; i++) {
            server.store.table("tools").insert(row("{\"title\": \"网页工具" + i + "\", \"memo\": \"说明" + i
                    + "\", \"logo\": \"\", \"tag\": 3, \"type\": 1, \"url\": \"http://app.example/tool/" + i + "\"}"));
        }
    }

    @After
    public void down() {
        FindTests.closeAll();
        server.stop();
    }

    @Test
    public void pagesKeepsAndOpensTools() throws Exception {
        Activity list = FindTests.start(ToolListActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                ToolListActivity_.class).putExtra(ToolListActivity.TOOL_LIST_NAME, "全部工具"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        // A full first page.
        FindTests.await(() -> rv.getAdapter().getItemCount() == 30);
        awaitText(list.getWindow().getDecorView(), "全部工具");
        // The first page is kept in local storage, 30 entities.
        FindTests.await(() -> ToolInfoEntity.listAll(ToolInfoEntity.class).size() == 30);

        // Scrolling far past the end brings up the last row, which asks for the next page.
        rv.scrollBy(0, 100000);
        // 35 = 30 + 5: the second page carries the rest, the 31 added here and 4 tools the server
        // already had, such as 英雄脸.
        FindTests.await(() -> rv.getAdapter().getItemCount() == 35);

        // A RecyclerView binds only rows near the screen, so it goes back to the top before
        // looking for the first rows.
        rv.scrollToPosition(0);
        ((View) awaitText(rv, "英雄脸").getParent()).performClick();
        Intent face = nextStarted();
        assertEquals(MatchFaceActivity.class.getName(), face.getComponent().getClassName());
        // 英雄脸 opens its own screen, MatchFaceActivity, with its tool id 102.
        assertEquals(102, face.getIntExtra("toolId", 0));

        ((View) awaitText(rv, "网页工具1").getParent()).performClick();
        Intent web = nextStarted();
        assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
        // A web tool opens HtmlActivity with its stored url.
        assertEquals("http://app.example/tool/1", web.getStringExtra(HtmlActivity.HYBRID_PAGE_URL));
    }
}
