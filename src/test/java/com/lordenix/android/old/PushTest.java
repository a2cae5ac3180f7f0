package com.lordenix.android.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lordenix.activity.MainActivity;
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.activity.message.ChatActivity;
import com.lordenix.config.YXQAapplication;
import com.lordenix.util.NotifyMessageUtil;

import java.util.List;

import org.elderen.client.Notifier2_bak;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older version's push texts ("type|id|name|content") and the notifications they become. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static Intent intent(String push) {
        return NotifyMessageUtil.getIntent(OldTests.app(), push);
    }

    @Test
    public void pushTextsOpenTheirScreens() {
        Intent comment = intent("11|5|小鹿|好看");
        assertEquals(MainActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(2, comment.getIntExtra("tabhostIndex", 0));
        assertEquals("CommentActivity", comment.getStringExtra("thirdActivity"));
        Intent post = intent("13|5|小鹿");
        assertEquals(DynamicDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(5, post.getIntExtra("dynamicId", 0));
        Intent fan = intent("21|2|小鹿");
        assertEquals(UserZoneActivity.class.getName(), fan.getComponent().getClassName());
        assertEquals(2, fan.getIntExtra("memberId", 0));
        Intent chat = intent("31|2|小鹿|在吗");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("小鹿", chat.getStringExtra("targetMemberName"));
        assertNull(intent("99|2|小鹿"));
        assertNull(intent("31|2"));
    }

    @Test
    public void notifierPostsTheNotificationOrHandsAChatToTheOpenScreen() {
        Context app = OldTests.app();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new Notifier2_bak(app).notify("1", "key", "title", "21|2|小鹿", null);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("关注通知", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("小鹿关注了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(UserZoneActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // chat notifications off: the chat goes to the screen that shows the conversation
        ((YXQAapplication) app).notification_ChatMessages = false;
        new Notifier2_bak(app).notify("2", "key", "title", "31|2|小鹿|在吗", null);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        List<Intent> sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent chat = sent.get(sent.size() - 1);
        assertEquals("com.66yxq.chat", chat.getAction());
        assertEquals("在吗", chat.getStringExtra("messageContent"));
    }
}
