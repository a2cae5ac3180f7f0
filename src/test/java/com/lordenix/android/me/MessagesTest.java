/*
 * Checks the Messages tab of member 1 against a stub server. Each test seeds chat rows with chat,
 * builds the main screen on that tab and reads the conversation rows as text. A long press opens a
 * dialog whose buttons pin, screen or delete a conversation. The results are checked on screen and
 * again after the tab is loaded anew. ChatTest also uses chat to seed its messages.
 */
package com.lordenix.android.me;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.FansOrAttentionActivity_;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.message.ChatActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The Messages tab: the member's conversations, what a long press does to one, and picking a member to chat with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.login(server, 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Inserts one unread text message (messageType 31, width and height 0) from member from to
     * member to, with time in milliseconds as createTime.
     */
    static void chat(StubServer server, long from, long to, String text, long time) {
        Screens.row(server, "chats", "memberId", from, "targetMemberId", to, "messageType", 31, "message", text,
                "width", 0, "height", 0, "createTime", time, "read", 0);
    }

    /** The Messages tab's view. */
    private static View messages(MainActivity_ main) {
        // The Messages tab is taken as the fragment at index 2 of the main screen's fragment
        // manager.
        return main.getSupportFragmentManager().getFragments().get(2).getView();
    }

    /** The conversation rows' texts, top to bottom. */
    private static String names(MainActivity_ main) {
        // The rows' visible texts joined into one string, so the order of the names can be
        // compared with indexOf.
        return TestSupport.visibleTexts(messages(main).findViewById(R.id.recycler_message)).toString();
    }

    @Test
    public void conversationsShowTheLatestMessageOfEachAndOpenTheChat() {
        chat(server, 6, 1, "欢迎来到六六", 1480000000000L);
        chat(server, 2, 1, "在吗", 1480000100000L);
        chat(server, 1, 2, "在，什么事", 1480000200000L);
        MainActivity_ main = Screens.main(R.id.tab_message);
        Screens.waitFor(main, "在，什么事");
        String rows = names(main);
        // Each conversation shows only its latest message, so the older 在吗 with member 2 is
        // absent.
        assertEquals(rows, -1, rows.indexOf("在吗"));
        // The conversation with member 2 (小鹿) has the newer latest message, so it comes above
        // member 6's (小6).
        assertEquals(rows, true, rows.indexOf("小鹿") < rows.indexOf("小6"));

        Screens.row(main, "在，什么事").performClick();
        ChatActivity_ chat = Screens.open(main, ChatActivity_.class);
        assertEquals(2, chat.getIntent().getIntExtra("targetMemberId", 0));
        Screens.waitFor(chat, "在吗");

        server.stop(); // kept on the device: shown when the server can't be reached
        Screens.waitFor(Screens.main(R.id.tab_message), "在，什么事");
    }

    private static void deal(MainActivity_ main, String row, int button) {
        // The long press opens the conversation's dialog, the given button acts on that
        // conversation, and 500 ms of idling lets the change reach the list.
        Screens.row(main, row).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        TestSupport.idleFor(500);
    }

    @Test
    public void longPressPinsScreensAndDeletesAConversation() {
        chat(server, 6, 1, "欢迎来到六六", 1480000000000L);
        chat(server, 2, 1, "在吗", 1480000100000L);
        MainActivity_ main = Screens.main(R.id.tab_message);
        Screens.waitFor(main, "在吗");

        deal(main, "欢迎来到六六", R.id.doToTop);
        // Once pinned, the older conversation with 小6 moves above 小鹿's.
        Screens.waitUntil(() -> names(main).indexOf("小6") < names(main).indexOf("小鹿"));

        Screens.row(main, "在吗").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The report button is hidden in this conversation's dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.doReport).getVisibility());
        dialog.findViewById(R.id.doScreen).performClick();
        // Screening makes the screen icon visible on 小鹿's row.
        Screens.waitUntil(() -> Screens.row(main, "小鹿").findViewById(R.id.screenIcon).getVisibility() == View.VISIBLE);

        deal(main, "欢迎来到六六", R.id.doDelete);
        // Deleting removes the 小6 conversation from the list.
        Screens.waitUntil(() -> !names(main).contains("小6"));
        // loaded again from the server, it stays deleted until a newer message comes
        MainActivity_ again = Screens.main(R.id.tab_message);
        Screens.waitFor(again, "小鹿");
        assertEquals(-1, names(again).indexOf("小6"));
        // A message newer than the delete brings the conversation back.
        chat(server, 6, 1, "新活动", 1480000300000L);
        Screens.waitFor(Screens.main(R.id.tab_message), "新活动");
    }

    @Test
    public void theTopButtonPicksAFanToChatWith() {
        Screens.row(server, "follows", "memberId", 2, "attentionMemberId", 1);
        MainActivity_ main = Screens.main(R.id.tab_message);
        // The top-right button of the Messages tab opens the fans list, where member 2 appears
        // because it follows member 1.
        messages(main).findViewById(R.id.rightBtn).performClick();
        FansOrAttentionActivity_ fans = Screens.open(main, FansOrAttentionActivity_.class);
        Screens.waitFor(fans, "小鹿");
        Screens.row(fans, "小鹿").performClick();
        ChatActivity_ chat = Screens.open(fans, ChatActivity_.class);
        assertEquals(2, chat.getIntent().getIntExtra("targetMemberId", 0));
        Screens.waitFor(chat, "小鹿");
    }
}
