package com.lordenix.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.publish.PublishService;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.BottomInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/** Commenting on a post: photos from the camera tile, uploads, add_review, the new comment in the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        Bimp.clearSelectedPhotoList();
        server.stop();
    }

    @Test
    public void commentsWithThreePhotos() throws Exception {
        TestSupport.login(server, 2);
        DetailHtmlContentActivity a = PostDetailTest.open(1, 1);
        PostDetailTest.waitForText(a, "今晚五排，有人一起吗？");
        BottomInputLayout input = (BottomInputLayout) a.findViewById(R.id.face_layout);
        assertFalse("an empty comment can't be sent", input.getBtnSend().isEnabled());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        a.findViewById(R.id.btnOther).performClick();
        for (int i = 0; i < 3; i++) takePhoto(a, input, Color.rgb(200, 40 * i, 90));
        assertEquals(3, Bimp.getSelectedPhotoListSize());
        input.getEditText().setText("一起一起");
        input.getBtnSend().performClick();

        Intent publish = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(PublishService.ACTION_ADD_COMMENT, publish.getAction());
        Robolectric.buildService(PublishService.class, publish).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> server.store.table("reviews").size() == 1, 20000);
        JsonObject review = server.store.table("reviews").all().get(0);
        assertEquals("一起一起", review.get("content").getAsString());
        assertEquals(2, review.get("memberId").getAsLong());
        assertEquals(1, review.get("floor").getAsLong());
        JsonArray media = review.getAsJsonArray("mediaList");
        assertEquals(3, media.size());
        for (JsonElement m : media) assertNotNull(server.store.file(m.getAsJsonObject().get("url").getAsString()));
        View list = a.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(list).contains("一起一起"), 10000);
        assertEquals(1, PostDetailTest.shown(list, R.id.review_grid_photo3).size());
        assertEquals("", input.getEditText().getText().toString());
    }

    @Test
    public void repliesToAComment() throws Exception {
        JsonObject comment = new JsonObject();
        comment.addProperty("dynamicId", 1);
        comment.addProperty("memberId", 1);
        comment.addProperty("content", "先到先得");
        comment.addProperty("floor", 1);
        comment.addProperty("createDate", 1500000000000L);
        long id = server.store.table("reviews").insert(comment).get("ID").getAsLong();
        comment.addProperty("cluster", id);
        TestSupport.login(server, 2);
        DetailHtmlContentActivity a = PostDetailTest.open(1, 1);
        View list = a.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(list).contains("先到先得"), 10000);

        a.findViewById(R.id.comment_reLayout).performClick();
        BottomInputLayout input = (BottomInputLayout) a.findViewById(R.id.face_layout);
        assertEquals("回复：阿木", input.getEditText().getHint().toString());
        input.getEditText().setText("我来");
        input.getBtnSend().performClick();
        Robolectric.buildService(PublishService.class, shadowOf(a.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        TestSupport.idleUntil(() -> server.store.table("reviews").size() == 2, 20000);
        JsonObject reply = server.store.table("reviews").get(id + 1);
        assertEquals(id, reply.get("parentReviewId").getAsLong());
        assertEquals(id, reply.get("cluster").getAsLong());
        assertEquals(2, reply.get("floor").getAsLong());
        assertEquals(1, reply.get("targetMemberId").getAsLong());

        // the reply shows under a copy of its comment, at the top of the comments
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(list).contains("小鹿: 我来"), 10000);
        List<String> texts = TestSupport.visibleTexts(list);
        assertTrue(texts.indexOf("先到先得") < texts.indexOf("小鹿: 我来"));
    }

    /** The device's media scanner, as far as a camera Intent asks it: a file to be written is scanned in as itself. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the camera tile and answers as the camera does: the picture written where it was asked for. */
    static void takePhoto(Activity a, BottomInputLayout input, int color) throws Exception {
        TestSupport.idleFor(100);
        RecyclerView tiles = input.getChooseImageRecyclerView();
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_index_gallery_item_image).performClick();
        Intent camera;
        do {
            camera = shadowOf(a).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
