/*
 * Tests the publishing screens and the push handling under Robolectric, with a fresh StubServer
 * per test. The chooser and hub test checks which activity each button starts, and that a
 * logged-out tap asks the member to log in. The video and photo tests seed the device media store
 * with clip() or an inline JPEG, walk the form through picking and submitting, and read the stored
 * post and uploaded file back from the server. The recorder test checks the two-second minimum.
 * The push tests pass "type|id|name|content" strings to NotifyMessageUtil.getIntent and to
 * Notifier2_bak.notify.
 */
package com.lordenix.android.old;

import static com.lordenix.android.old.OldTests.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lordenix.activity.MainActivity;
import com.lordenix.activity.PublisBtnActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.activity.message.ChatActivity;
import com.lordenix.activity.publish.PublishPhotoActivity;
import com.lordenix.activity.publish.PublishVedioActivity;
import com.lordenix.activity.publish.VideoActivity;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.config.YXQAapplication;
import com.lordenix.mediachooser.activity.BucketHomeFragmentActivity;
import com.lordenix.util.NotifyMessageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.elderen.client.Notifier2_bak;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The older version's publishing (the chooser, a video picked or recorded and uploaded, a photo post) and its push
 * texts ("type|id|name|content") with the notifications they become.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest {
    /**
     * Started in up() and stopped in down(); the publishing tests read posts and uploaded files
     * from its store.
     */
    StubServer server;

    @Before
    public void up() throws Exception {
        server = StubServer.start();
    }

    @After
    public void down() {
        OldTests.closeAll();
        server.stop();
    }

    @Test
    public void chooserAndHubPlusOpenTheVideoFormOnceLoggedIn() {
        PublisBtnActivity chooser = OldTests.start(PublisBtnActivity.class);
        // While logged out the tap only shows the login prompt dialog. After login the same tap
        // starts PublishVedioActivity. nextStarted() pops each started intent, so every tap is
        // checked on its own.
        click(chooser, R.id.main_tab_new_vedio);
        OldTests.awaitDialog("您还没有登录，是否现在登录？");
        OldTests.login(server, 1);
        click(chooser, R.id.main_tab_new_vedio);
        assertEquals(PublishVedioActivity.class.getName(), OldTests.nextStarted().getComponent().getClassName());
        click(chooser, R.id.main_tab_new_photo);
        assertEquals(PublishPhotoActivity.class.getName(), OldTests.nextStarted().getComponent().getClassName());

        MainActivity hub = OldTests.start(MainActivity.class);
        click(hub, R.id.main_tab_add);
        // The hub's add button opens a popup window. The test idles 100 ms for it to show, then
        // clicks its item_popupwindows_Photo entry, which the assert shows starts the video form.
        TestSupport.idleFor(100);
        OldTests.latestWindow().findViewById(R.id.item_popupwindows_Photo).performClick();
        assertEquals(PublishVedioActivity.class.getName(), OldTests.nextStarted().getComponent().getClassName());
    }

    /** A clip on the device, listed in its media store. */
    static Uri clip(String name) throws Exception {
        // Inserts a video row into the media store, then reads back the "_data" path the store
        // assigned. It writes 8 bytes there so the picked or captured URI has a real file behind
        // it. mkdirs creates the parent folder, which may not exist yet.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = OldTests.app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor c = OldTests.app().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        return uri;
    }

    @Test
    public void videoPickedUploadedAndPublished() throws Exception {
        OldTests.login(server, 1);
        // The clip's media store row is what the picker lists; it is the only video, so it is the
        // first list row.
        clip("clip1.mp4");
        PublishVedioActivity form = OldTests.start(PublishVedioActivity.class);
        // Submitting with no video is refused. The toast is read at once, so the check in the form
        // runs synchronously.
        click(form, R.id.tv_submit);
        assertEquals("视频不能为空", ShadowToast.getTextOfLatestToast());

        click(form, R.id.img_publish_vedio);
        TestSupport.idleFor(100);
        OldTests.latestWindow().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The popup's item records an intent for the media picker. The test starts the picker from
        // that intent itself and then drives its list.
        BucketHomeFragmentActivity picker = OldTests.start(BucketHomeFragmentActivity.class, OldTests.nextStarted());
        ListView videos = picker.findViewById(R.id.lv_media);
        // Selects row 0, which is clip1.mp4 because the store holds no other video.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        click(picker, R.id.btn_media_done);
        TestSupport.idleFor(100);

        OldTests.type(form, R.id.edit_publish_vedio, "我的五杀");
        click(form, R.id.tv_submit);
        OldTests.awaitToast("发布成功");
        assertTrue(form.isFinishing());
        // The new post is read as entry 3 of the posts table. Type 2 is what a video post gets
        // here, while the photo test expects 1.
        JsonObject post = server.store.table("posts").get(3);
        assertEquals("我的五杀", post.get("caption").getAsString());
        assertEquals(2, post.get("type").getAsInt());
        String key = post.getAsJsonArray("mediaList").get(0).getAsJsonObject().get("url").getAsString();
        // The upload under the media url key holds the 8 bytes clip() wrote. The cover is that key
        // with "?vframe/jpg/offset/2/" appended, so a key "k" gives "k?vframe/jpg/offset/2/".
        assertEquals(8, server.store.file(key).length);
        assertEquals(key + "?vframe/jpg/offset/2/", post.get("coverUrl").getAsString());
    }

    @Test
    public void videoRecordedByTheCameraIsTaken() throws Exception {
        OldTests.login(server, 1);
        // clip() gives the capture result a real file behind its URI, so the form can upload it
        // straight from the camera result.
        Uri recorded = clip("clip2.mp4");
        PublishVedioActivity form = OldTests.start(PublishVedioActivity.class);
        click(form, R.id.img_publish_vedio);
        TestSupport.idleFor(100);
        OldTests.latestWindow().findViewById(R.id.item_popupwindows_camera).performClick();
        // There is no picker step here. The capture intent's result carries the clip URI directly,
        // and the form can be submitted right after.
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(recorded));
        click(form, R.id.tv_submit);
        OldTests.awaitToast("发布成功");
    }

    @Test
    public void photosPickedUploadedAndPublished() throws Exception {
        OldTests.login(server, 1);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserts an image row and writes a 40x30 JPEG through the resolver, so the form can read
        // a real image from the picked URI.
        Uri photo = OldTests.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = OldTests.app().getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PublishPhotoActivity form = OldTests.start(PublishPhotoActivity.class);
        click(form, R.id.tv_submit);
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
        // After this click the test presses position 1 of the dialog's list directly, with a null
        // view; that item starts the ACTION_PICK checked next.
        click(form, R.id.img_publish_photo_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        OldTests.type(form, R.id.edit_publish_photo, "截图");
        click(form, R.id.tv_submit);
        OldTests.awaitToast("发布成功");
        // A single picked image gives one media entry, and a photo post is stored with type 1.
        JsonObject post = server.store.table("posts").get(3);
        assertEquals(1, post.get("type").getAsInt());
        assertEquals("截图", post.get("caption").getAsString());
        assertEquals(1, post.getAsJsonArray("mediaList").size());
    }

    @Test
    public void recorderRefusesAClipUnderTwoSeconds() {
        VideoActivity recorder = OldTests.start(VideoActivity.class);
        // Pressing finish straight after shoot is refused as too short, and the toast is there at
        // once.
        click(recorder, R.id.shoot_button);
        click(recorder, R.id.finish_button);
        assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());

        click(recorder, R.id.shoot_button);
        // 2300 ms of idle time passes the two-second minimum. The 100 ms after finish gives the
        // recorder time to set its result and finish.
        TestSupport.idleFor(2300);
        click(recorder, R.id.finish_button);
        TestSupport.idleFor(100);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The recorder returns the recorded file's path in the "mVecordFilePath" extra, ending in
        // ".mp4".
        assertTrue(shadowOf(recorder).getResultIntent().getStringExtra("mVecordFilePath").endsWith(".mp4"));
    }

    /**
     * Returns the intent NotifyMessageUtil builds from a push string, or null when it builds none,
     * as the last two checks below show.
     */
    static Intent intent(String push) {
        return NotifyMessageUtil.getIntent(OldTests.app(), push);
    }

    @Test
    public void pushTextsOpenTheirScreens() {
        // Type 11 opens MainActivity on tab 2 with "CommentActivity" as the next screen. Type 31
        // opens ChatActivity with the third field as the target member name.
        Intent comment = intent("11|5|小鹿|好看");
        assertEquals(MainActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(2, comment.getIntExtra("tabhostIndex", 0));
        assertEquals("CommentActivity", comment.getStringExtra("thirdActivity"));
        Intent chat = intent("31|2|小鹿|在吗");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("小鹿", chat.getStringExtra("targetMemberName"));
        // Type 99 is not handled, and "31|2" lacks the name and content fields. Both give null
        // rather than an exception.
        assertNull(intent("99|2|小鹿"));
        assertNull(intent("31|2"));
    }

    @Test
    public void notifierPostsTheNotificationOrHandsAChatToTheOpenScreen() {
        Context app = OldTests.app();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification title comes from the push type, not from the "title" argument. For type
        // 21 the text is the name followed by "关注了你", and tapping the notification opens
        // UserZoneActivity.
        new Notifier2_bak(app).notify("1", "key", "title", "21|2|小鹿", null);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("关注通知", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("小鹿关注了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(UserZoneActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // chat notifications off: the chat goes to the screen that shows the conversation
        ((YXQAapplication) app).notification_ChatMessages = false;
        new Notifier2_bak(app).notify("2", "key", "title", "31|2|小鹿|在吗", null);
        // Still one notification, because the chat push adds none. Instead it sends a broadcast
        // with action "com.66yxq.chat" that carries the fourth field as "messageContent".
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Broadcasts accumulate in the list, so the newest one is taken as the one from this
        // notify.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent chat = sent.get(sent.size() - 1);
        assertEquals("com.66yxq.chat", chat.getAction());
        assertEquals("在吗", chat.getStringExtra("messageContent"));
    }
}
