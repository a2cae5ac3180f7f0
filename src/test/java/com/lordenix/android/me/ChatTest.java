/*
 * Exercises the chat screen against a stub server. openChat logs a member in, opens the Messages
 * tab, taps the conversation showing a text, and builds the ChatActivity_ that the tap started.
 * The listed messages are read back through the ListView's wrapped ChatAdapter. What the app sends
 * is checked in the server's chats table, where a new row is read as number 2 after one seeded
 * message. Messages are seeded with MessagesTest.chat.
 */
package com.lordenix.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.PublishPhotoGridActivity;
import com.lordenix.android.activities.message.ChatActivity_;
import com.lordenix.android.adapters.ChatAdapter;
import com.lordenix.android.models.ChatMessageItem;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.web.PushTest;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** A chat, opened from a conversation of the Messages tab: sending, history, new messages, copy and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {
    /**
     * Started in setUp and stopped in tearDown, so no test sees rows another test inserted.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Member memberId's chat with the member of the conversation showing the text. */
    private ChatActivity_ openChat(long memberId, String conversationText) {
        // The login comes first, so the main screen built next belongs to member memberId.
        TestSupport.login(server, memberId);
        MainActivity_ main = Screens.main(R.id.tab_message);
        Screens.waitFor(main, conversationText);
        Screens.row(main, conversationText).performClick();
        // Screens.open builds the activity from the last started Intent, so the chat gets the
        // extras the tapped row put in it.
        return Screens.open(main, ChatActivity_.class);
    }

    /** The messages the chat lists, top to bottom. */
    private static List<String> shown(ChatActivity_ chat) {
        List<String> out = new ArrayList<>();
        for (ChatMessageItem m : messages(chat)) out.add(m.getContent());
        return out;
    }

    private static List<ChatMessageItem> messages(ChatActivity_ chat) {
        ListAdapter a = ((ListView) chat.findViewById(R.id.chatLv)).getAdapter();
        // The ListView's adapter is a HeaderViewListAdapter, so the ChatAdapter has to be
        // unwrapped to reach its item list.
        return ((ChatAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter()).getData();
    }

    private static void send(ChatActivity_ chat, String text) {
        ((EditText) chat.findViewById(R.id.soft_edit_text)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        // The 300 ms idle lets the work posted by the click run before the caller checks anything.
        TestSupport.idleFor(300);
    }

    @Test
    public void aTextGoesToTheOtherMembersConversationsAndChat() {
        MessagesTest.chat(server, 2, 1, "在吗", 1480000100000L);
        ChatActivity_ chat = openChat(1, "在吗");
        Screens.waitUntil(() -> shown(chat).contains("在吗"));

        // Whitespace only must not be sent: the chats table still holds just the seeded row.
        send(chat, "   ");
        assertEquals(1, server.store.table("chats").size());
        send(chat, "八点开黑");
        // The send is asynchronous; the new row is number 2, after the seeded one.
        Screens.waitUntil(() -> server.store.table("chats").size() == 2);
        JsonObject sent = server.store.table("chats").get(2);
        assertEquals(1, sent.get("memberId").getAsInt());
        assertEquals(2, sent.get("targetMemberId").getAsInt());
        assertEquals("八点开黑", sent.get("message").getAsString());
        // After a successful send the input box is empty.
        assertEquals("", ((EditText) chat.findViewById(R.id.soft_edit_text)).getText().toString());
        assertTrue(shown(chat).contains("八点开黑"));
        chat.finish();

        // Member 2 now finds the conversation by the latest text, and the chat opens with member 1
        // as its target.
        ChatActivity_ other = openChat(2, "八点开黑");
        assertEquals(1, other.getIntent().getIntExtra("targetMemberId", 0));
        Screens.waitUntil(() -> shown(other).equals(Arrays.asList("在吗", "八点开黑")));
        // Opening the chat as the recipient marks the sent message, row 2, as read on the server.
        assertEquals(1, server.store.table("chats").get(2).get("read").getAsInt());
    }

    @Test
    public void historyComesPageByPageAndNewMessagesOnAPush() {
        for (int i = 1; i <= 15; i++) {
            // Fifteen messages on alternating sides, one minute apart. Even i goes from member 1
            // to member 2 and odd i from 2 to 1, so 消息15 is the newest.
            MessagesTest.chat(server, i % 2 == 0 ? 1 : 2, i % 2 == 0 ? 2 : 1, "消息" + i, 1480000000000L + i * 60000);
        }
        ChatActivity_ chat = openChat(1, "消息15");
        // Only the newest page of ten is loaded at first; 15 - 10 + 1 puts 消息6 at the top.
        Screens.waitUntil(() -> shown(chat).size() == 10);
        assertEquals("消息6", shown(chat).get(0));

        ListView list = chat.findViewById(R.id.chatLv);
        // setSelection(0) brings the list to its top, and onScrollStateChanged is called by hand
        // with SCROLL_STATE_IDLE so that the chat loads the older page.
        list.setSelection(0);
        TestSupport.idleFor(300);
        chat.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The remaining five messages go above the others, which puts 消息1 first.
        Screens.waitUntil(() -> shown(chat).size() == 15);
        assertEquals("消息1", shown(chat).get(0));

        MessagesTest.chat(server, 2, 1, "新消息", 1480001000000L);
        // After a push with msgType 31, the same type as the seeded text messages, the new message
        // must appear last, at index 15.
        PushTest.push("{\"data\":{\"msgType\":31}}");
        Screens.waitUntil(() -> shown(chat).size() == 16);
        assertEquals("新消息", shown(chat).get(15));
    }

    /**
     * Long-presses the message showing the text, clicks the given button in the dialog that opens,
     * and idles 300 ms for the action to take effect.
     */
    private static void deal(ChatActivity_ chat, String text, int button) {
        Screens.text(chat.getWindow().getDecorView(), text).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestSupport.idleFor(300);
    }

    @Test
    public void aMessageIsCopiedOrDeletedForGood() {
        MessagesTest.chat(server, 2, 1, "口令 6688", 1480000100000L);
        MessagesTest.chat(server, 2, 1, "别理这条", 1480000200000L);
        ChatActivity_ chat = openChat(1, "别理这条");
        Screens.waitFor(chat, "口令 6688");

        // In the chat's message dialog, doToTop puts the message text on the clipboard.
        deal(chat, "口令 6688", R.id.doToTop);
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("口令 6688", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Deleting takes the message off the list at once.
        deal(chat, "别理这条", R.id.doDelete);
        assertFalse(shown(chat).contains("别理这条"));
        chat.finish();
        // The reopened chat reloads its history, so this checks that the delete holds and does
        // more than hide the row.
        ChatActivity_ again = openChat(1, "别理这条");
        Screens.waitUntil(() -> shown(again).contains("口令 6688"));
        // The wait of another 1000 ms after the other message appears gives any later load time to
        // bring the deleted message back if it would.
        TestSupport.idleFor(1000);
        assertFalse(shown(again).contains("别理这条"));
    }

    @Test
    public void aPictureIsUploadedThenSent() throws Exception {
        MessagesTest.chat(server, 2, 1, "发张图看看", 1480000100000L);
        ChatActivity_ chat = openChat(1, "发张图看看");
        Screens.waitFor(chat, "发张图看看");

        // A real 300 x 200 PNG, so the width and height that are sent can be checked against the
        // bitmap.
        File photo = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.btnOther).performClick();
        // btnOther must start the photo grid picker.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(PublishPhotoGridActivity.class.getName(), pick.getComponent().getClassName());
        // what the picker hands back: the photo chosen for the chat in Bimp's list
        PublishPhotoItem item = new PublishPhotoItem();
        item.setImagePath(photo.getPath());
        item.setIsChatSelected(true);
        Bimp.selectedPhotoList.add(item);
        // RESULT_OK with an empty Intent is delivered; the photo itself is the one added to
        // Bimp.selectedPhotoList.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent());

        Screens.waitUntil(() -> server.store.table("chats").size() == 2);
        JsonObject sent = server.store.table("chats").get(2);
        // The picture message is stored with messageType 32, against 31 for the seeded text. It
        // carries the bitmap's size, and its message names a file that the upload stored on the
        // server.
        assertEquals(32, sent.get("messageType").getAsInt());
        assertEquals(300, sent.get("width").getAsInt());
        assertEquals(200, sent.get("height").getAsInt());
        assertNotNull(server.store.file(sent.get("message").getAsString()));
        Screens.waitUntil(() -> {
            // Index 1 is the picture, after the seeded message at index 0; the wait ends once its
            // item has type 32 and sended 0.
            ChatMessageItem last = messages(chat).get(1);
            return last.getMessageType() == 32 && last.getSended() == 0;
        });
    }
}
