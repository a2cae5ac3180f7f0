/*
 * Exercises DetailHtmlContentActivity and DetailAlikeActivity under Robolectric against a
 * StubServer whose tables the tests seed and then inspect. A test seeds rows through review() or
 * like() and logs a member in through TestSupport. It then opens the post with the Intent that
 * fromList() gets from DynamicListAction, taps views, and waits on server rows or visible text.
 * Comment sends go out as a service Intent that runPublishService runs by hand, and camera photos
 * are answered by takePhoto() with MediaScan registered as the media provider. start() and
 * closeAll() also serve ImageViewerTest.
 */
package com.lordenix.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.DetailAlikeActivity;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.publish.PublishService;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.BottomInputLayout;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * A post's detail, opened from a list: its comments page by page and their floors, likes, following the author,
 * share, report and delete, commenting (with camera photos, or as a reply), and the list of who liked it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostDetailTest {
    /**
     * A fresh server per test; tearDown stops it only after every started screen is closed.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // The share stub's flag and recorded shares and Bimp's selected photos are static, so they
        // are reset here or the next test would inherit a succeeding share or leftover photos.
        UMShareAPI.shareSucceeds = false;
        UMShareAPI.shared.clear();
        Bimp.clearSelectedPhotoList();
        closeAll();
        server.stop();
    }

    @Test
    public void opensPostFromListWithCommentPagesAndFloors() {
        // One top-level comment by member 1 and three replies in its thread, all older than the
        // ten top-level comments added next.
        long first = review(1, "先到先得", 0, 1500000000000L);
        review(2, "我来", first, 1500000000100L);
        review(6, "算我一个", first, 1500000000200L);
        review(2, "还有位置吗", first, 1500000000300L);
        // Ten top-level comments dated 1500000001001 to 1500000001010, each newer than the thread
        // above, so the newest, "第10条", comes first.
        for (int i = 1; i <= 10; i++) review(2, "第" + i + "条", 0, 1500000001000L + i);
        TestSupport.login(server, 2);

        DetailHtmlContentActivity a = open(1, 1);
        waitForText(a, "第10条");
        assertTrue(TestSupport.visibleTexts(a).contains("今晚五排，有人一起吗？"));
        // The oldest comment must not be among any visible text yet.
        assertFalse(allText(a).contains("先到先得"));

        // the next page comes with the scroll to the end: the oldest comment and its first two replies
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // Scrolls at most 20 times by 2000 px, idling 300 ms after each so a page load can land,
        // and stops as soon as the second reply is shown.
        for (int i = 0; i < 20 && !allText(a).contains("算我一个"); i++) {
            list.scrollBy(0, 2000);
            TestSupport.idleFor(300);
        }
        waitForText(a, "先到先得");
        assertFalse(allText(a).contains("还有位置吗"));

        // the last reply shown offers the further floors
        shown(list, R.id.more_review).get(0).performClick();
        waitForText(a, "还有位置吗");
    }

    @Test
    public void aDeletedPostShowsTheServersMessage() {
        // With post 1 gone from the table, the screen must show the server's message text.
        server.store.table("posts").remove(1);
        waitForText(open(1, 1), "动态不存在或已删除");
    }

    @Test
    public void aPostWhoseCircleIsGoneShowsAndCloses() {
        server.store.table("circles").remove(1);
        // opened as a notification opens it: no circle id
        DetailHtmlContentActivity a = start(DetailHtmlContentActivity.class, new Intent().putExtra("dynamic_id", 1));
        waitForText(a, "今晚五排，有人一起吗？");
        // The screen is closed and given 300 ms of idle time, so any error raised while it closes
        // happens inside this test.
        a.finish();
        TestSupport.idleFor(300);
    }

    @Test
    public void likesPostAndCommentAndFollowsAuthor() {
        long comment = review(1, "先到先得", 0, 1500000000000L);
        TestSupport.login(server, 2);
        DetailHtmlContentActivity a = open(1, 1);
        waitForText(a, "先到先得");

        a.findViewById(R.id.detail_main_alikeBtn).performClick();
        // Waits for both sides: a likes row for member 2 on dynamic 1, and the counter text
        // becoming "1".
        TestSupport.idleUntil(() -> liked("dynamic", 1) && "1".equals(text(a, R.id.detail_main_alikeNumberTv)), 10000);
        // a second tap takes the like back
        a.findViewById(R.id.detail_main_alikeBtn).performClick();
        // With no likes left the counter shows the label "赞" rather than "0".
        TestSupport.idleUntil(() -> !liked("dynamic", 1) && "赞".equals(text(a, R.id.detail_main_alikeNumberTv)), 10000);

        // findViewById returns the first praise view, here the like button of the only comment;
        // its text becomes that comment's like count.
        a.findViewById(R.id.praise).performClick();
        TestSupport.idleUntil(() -> liked("comment", comment), 10000);
        assertEquals("1", text(a, R.id.praise));

        View follow = a.findViewById(R.id.detail_main_attentionBtn);
        follow.performClick();
        // The wait needs both a follows row from member 2 to member 1 and the button no longer
        // being clickable.
        TestSupport.idleUntil(() -> follows(2, 1) && !follow.isClickable(), 10000);
    }

    @Test
    public void sharesReportsAndDeletesFromTheShareMenu() {
        // Makes the share stub report success, so the flow reaches the success toast and the share
        // shows up in UMShareAPI.shared.
        UMShareAPI.shareSucceeds = true;
        TestSupport.login(server, 2);
        DetailHtmlContentActivity a = open(1, 1);
        waitForText(a, "今晚五排，有人一起吗？");

        // share to WeChat: the post's text and its share page
        a.findViewById(R.id.detail_toolbar_right_btn).performClick();
        // Position 1 of the share dialog's list is the platform recorded as "WEIXIN".
        chooseInLatestDialog(1);
        TestSupport.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Map<String, String> share = UMShareAPI.shared.get(0);
        assertEquals("WEIXIN", share.get("platform"));
        assertEquals("今晚五排，有人一起吗？", share.get("text"));
        assertEquals("http://www.app.example/share.html?id=1", share.get("url"));

        // someone else's post: report it with a reason
        a.findViewById(R.id.detail_toolbar_right_btn).performClick();
        // Position 5 on another member's post opens a second list of reasons, where position 1
        // gives the memo checked below.
        chooseInLatestDialog(5);
        chooseInLatestDialog(1);
        TestSupport.idleUntil(() -> server.store.table("reports").size() == 1, 10000);
        JsonObject report = server.store.table("reports").all().get(0);
        assertEquals("广告骚扰", report.get("memo").getAsString());
        assertEquals(1, report.get("targetId").getAsLong());
        // The report names post 1 as target and the logged-in member 2 as reporter.
        assertEquals(2, report.get("memberId").getAsLong());

        // my own post: the same entry deletes it
        DetailHtmlContentActivity mine = open(2, 2);
        waitForText(mine, "新皮肤好看吗");
        mine.findViewById(R.id.detail_toolbar_right_btn).performClick();
        chooseInLatestDialog(5);
        // Deleting finishes the screen; the row must then be gone from "posts".
        TestSupport.idleUntil(mine::isFinishing, 10000);
        assertNull(server.store.table("posts").get(2));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsWithThreePhotos() throws Exception {
        TestSupport.login(server, 2);
        DetailHtmlContentActivity a = open(1, 1);
        waitForText(a, "今晚五排，有人一起吗？");
        BottomInputLayout input = (BottomInputLayout) a.findViewById(R.id.face_layout);
        assertFalse("an empty comment can't be sent", input.getBtnSend().isEnabled());

        // The camera flow needs mounted external storage and a provider answering at
        // MediaStore.AUTHORITY; MediaScan supplies that answer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        // Opens the panel holding the picture chooser that takePhoto() taps.
        a.findViewById(R.id.btnOther).performClick();
        // Each photo's colour is 0x400000 higher than the one before, so the three files differ.
        for (int i = 0; i < 3; i++) takePhoto(a, input, 0xff003399 + 0x400000 * i);
        assertEquals(3, Bimp.getSelectedPhotoListSize());
        input.getEditText().setText("一起一起");
        input.getBtnSend().performClick();
        // The send only starts PublishService; nothing reaches the server until runPublishService
        // runs it.
        runPublishService(a);

        View list = a.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(list).contains("一起一起"), 20000);
        JsonObject review = server.store.table("reviews").all().get(0);
        assertEquals("一起一起", review.get("content").getAsString());
        assertEquals(2, review.get("memberId").getAsLong());
        // The first comment on the post gets floor 1.
        assertEquals(1, review.get("floor").getAsLong());
        JsonArray media = review.getAsJsonArray("mediaList");
        assertEquals(3, media.size());
        // Each media url must name a file the server stored, so the photos were uploaded and not
        // just referenced.
        for (JsonElement m : media) assertNotNull(server.store.file(m.getAsJsonObject().get("url").getAsString()));
        // Exactly one three-photo grid is visible: the new comment's.
        assertEquals(1, shown(list, R.id.review_grid_photo3).size());
        // A successful send empties the input box.
        assertEquals("", input.getEditText().getText().toString());
    }

    @Test
    public void repliesToAComment() {
        long comment = review(1, "先到先得", 0, 1500000000000L);
        TestSupport.login(server, 2);
        DetailHtmlContentActivity a = open(1, 1);
        View list = a.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(list).contains("先到先得"), 10000);

        // Tapping the comment's row turns the input into a reply to it; the hint names the
        // comment's author, member 1.
        a.findViewById(R.id.comment_reLayout).performClick();
        BottomInputLayout input = (BottomInputLayout) a.findViewById(R.id.face_layout);
        assertEquals("回复：阿木", input.getEditText().getHint().toString());
        input.getEditText().setText("我来");
        input.getBtnSend().performClick();
        runPublishService(a);
        // the reply shows under a copy of its comment, at the top of the comments
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(list).contains("小鹿: 我来"), 20000);
        List<String> texts = TestSupport.visibleTexts(list);
        // In visible text order the comment copy precedes the reply line, which is prefixed with
        // the replier's name.
        assertTrue(texts.indexOf("先到先得") < texts.indexOf("小鹿: 我来"));
        // The reply is the next row after the comment, hence the id comment + 1.
        JsonObject reply = server.store.table("reviews").get(comment + 1);
        assertEquals(comment, reply.get("parentReviewId").getAsLong());
        // The reply shares its parent's cluster, takes floor 2 as the thread's second entry, and
        // targets the comment's author, member 1.
        assertEquals(comment, reply.get("cluster").getAsLong());
        assertEquals(2, reply.get("floor").getAsLong());
        assertEquals(1, reply.get("targetMemberId").getAsLong());
    }

    @Test
    public void listsLikersAndFollowsOne() {
        // Member 6 likes later than member 2, so the likers screen is expected to list member 6
        // first.
        like(2, 1500000000000L);
        like(6, 1500000001000L);
        TestSupport.login(server, 2);
        DetailHtmlContentActivity detail = open(1, 1);
        View likers = detail.findViewById(R.id.detail_main_ListAlikeView);
        // the likers row (the inflated copy that holds the adapter) opens the list
        TestSupport.idleUntil(() -> likers.isShown() && avatars(likers).getChildCount() > 0, 10000);
        // Tapping an avatar starts the likers screen; the test takes its Intent from the shadow
        // and starts it itself.
        avatars(likers).getChildAt(0).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailAlikeActivity.class.getName(), intent.getComponent().getClassName());

        DetailAlikeActivity a = start(DetailAlikeActivity.class, intent);
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.alike_recyclerView);
        // One row per like, two in all.
        TestSupport.idleUntil(() -> rows.getChildCount() == 2, 10000);
        List<String> texts = TestSupport.visibleTexts(rows);
        assertTrue(texts.indexOf("小6") < texts.indexOf("小鹿"));

        // my own row has no follow button; the other's follows that member
        assertEquals(1, shown(rows, R.id.sucrv_attention).size());
        ImageView follow = (ImageView) shown(rows, R.id.sucrv_attention).get(0);
        follow.performClick();
        // The follow counts once a follows row from 2 to 6 exists and the button's drawable has
        // switched to sucrv_attentioned.
        TestSupport.idleUntil(() -> follows(2, 6)
                && shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.sucrv_attentioned, 10000);
    }

    /**
     * Thin wrappers over TestSupport, so this package's tests start and close screens in one way.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return TestSupport.start(screen, intent);
    }

    static void closeAll() {
        TestSupport.closeStarted();
    }

    /** The Intent DynamicListAction sends for a list item of the entity type. */
    static Intent fromList(int entityType, int id, int topicId) {
        // A bare host Activity sends the Intent, and its shadow hands back that Intent instead of
        // starting the screen.
        Activity list = start(Activity.class, null);
        TopicDynamicEntity item = new TopicDynamicEntity();
        item.setID(id);
        item.setTopicId(topicId);
        item.setEntityType(entityType);
        new DynamicListAction(list, null).startDetailActivity(item, null);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Opens post postId in circle topicId as entity type 1, the type used here for posts.
     */
    static DetailHtmlContentActivity open(int postId, int topicId) {
        return start(DetailHtmlContentActivity.class, fromList(1, postId, topicId));
    }

    /** A comment on post 1 (parent 0) or a reply in the parent's cluster, stored as the server keeps them. */
    private long review(long member, String content, long parent, long createDate) {
        JsonObject r = new JsonObject();
        r.addProperty("dynamicId", 1);
        r.addProperty("memberId", member);
        r.addProperty("content", content);
        r.addProperty("createDate", createDate);
        r.addProperty("parentReviewId", parent);
        // The row is inserted first because a top-level comment's cluster is its own new id.
        long id = server.store.table("reviews").insert(r).get("ID").getAsLong();
        // Cluster is the own id for a top-level comment and the parent's id for a reply.
        r.addProperty("cluster", parent == 0 ? id : parent);
        // Floor is 1 for a top-level comment; for a reply it is one more than the count of rows
        // whose cluster equals the parent, with rows lacking a cluster skipped by the has() check.
        r.addProperty("floor", parent == 0 ? 1 : server.store.table("reviews").where(x -> x.has("cluster")
                && x.get("cluster").getAsLong() == parent).size() + 1);
        return id;
    }

    /**
     * Every like made here is on post 1, of kind "dynamic".
     */
    private void like(long member, long date) {
        JsonObject like = new JsonObject();
        like.addProperty("memberId", member);
        like.addProperty("kind", "dynamic");
        like.addProperty("targetId", 1);
        like.addProperty("createDate", date);
        server.store.table("likes").insert(like);
    }

    /**
     * True when member 2, the member these tests log in as, has a like of this kind on this
     * target.
     */
    private boolean liked(String kind, long target) {
        return server.store.table("likes").first(r -> r.get("memberId").getAsLong() == 2
                && kind.equals(r.get("kind").getAsString()) && r.get("targetId").getAsLong() == target) != null;
    }

    private boolean follows(long member, long other) {
        return server.store.table("follows").first(r -> r.get("memberId").getAsLong() == member
                && r.get("attentionMemberId").getAsLong() == other) != null;
    }

    /** Runs the PublishService with the Intent the screen sent (Robolectric starts no services itself). */
    private static void runPublishService(Activity a) {
        Intent publish = shadowOf(a.getApplication()).getNextStartedService();
        // Checks that the screen asked to add a comment, then creates the service and delivers one
        // start command with flags 0 and start id 1.
        assertEquals(PublishService.ACTION_ADD_COMMENT, publish.getAction());
        Robolectric.buildService(PublishService.class, publish).create().startCommand(0, 1);
    }

    /** Taps the camera tile and answers as the camera does: the picture written where it was asked for. */
    private static void takePhoto(Activity a, BottomInputLayout input, int color) throws Exception {
        // Lets the chooser list lay out so position 0 has a view holder to tap.
        TestSupport.idleFor(100);
        input.getChooseImageRecyclerView().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.id_index_gallery_item_image).performClick();
        Intent camera;
        // Skips any other activity started for a result before the camera Intent.
        do {
            camera = shadowOf(a).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        // The picture goes exactly where EXTRA_OUTPUT asked and the result carries no data, so the
        // screen must read the file from that path.
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The device's media scanner, as far as a camera Intent asks it: the file to be written is scanned in as itself. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining operations do nothing: null cursors, types and uris, and zero rows
         * changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Takes the last visible alike_recyclerView below the likers row, since more than one copy can
     * be shown.
     */
    private static RecyclerView avatars(View likers) {
        List<View> lists = shown(likers, R.id.alike_recyclerView);
        return (RecyclerView) lists.get(lists.size() - 1);
    }

    /**
     * Joins every visible text with "|" so one contains() call checks the whole screen.
     */
    static String allText(Activity a) {
        return String.join("|", TestSupport.visibleTexts(a));
    }

    static void waitForText(Activity a, String part) {
        // Gives the text up to ten seconds to appear.
        TestSupport.idleUntil(() -> allText(a).contains(part), 10000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void chooseInLatestDialog(int position) {
        TestSupport.idleFor(100);
        // Serves any dialog built on longdialog_listview: the share menu, the reasons list and the
        // delete entry alike.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.longdialog_listview);
        // Goes through the list's own item-click path with a view freshly built by the adapter,
        // passing the position as the id too.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        TestSupport.idleFor(100);
    }

    /** The shown views with the id below root. */
    static List<View> shown(View root, int id) {
        List<View> out = new ArrayList<>();
        // An invisible or gone view adds nothing, and neither do its children; the walk is
        // depth-first in tree order.
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(shown(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }
}
