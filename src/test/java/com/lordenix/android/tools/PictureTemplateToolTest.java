package com.lordenix.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CropSquareImageActivity;
import com.lordenix.android.activities.SelectPhotoGridActivity;
import com.lordenix.android.tool.zhuangbility.AfterSynsActivity_;
import com.lordenix.android.tool.zhuangbility.CategoryDetailActivity_;
import com.lordenix.android.tool.zhuangbility.PSActivity_;
import com.lordenix.android.tool.zhuangbility.ZhuangbilityMainActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureTemplateToolTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StubServer.start();
        server.store.putFile("tpl/sample.png", png(Color.GRAY, 300, 200));
        server.store.putFile("tpl/blank.png", png(Color.WHITE, 300, 200));
        server.store.table("synthesisGroups").insert(json("{ID:7,groupName:'表情包',groupImg:'tpl/sample.png'}"));
        server.store.table("synthesisBanners").insert(json("{bannerType:2,targetId:21,bannerName:'今日推荐',bannerImg:'tpl/sample.png'}"));
        server.store.table("templates").insert(json("{ID:21,groupId:7,name:'证书',title:'荣誉证书',width:300,height:200,"
                + "sample:'tpl/sample.png',blank:'tpl/blank.png',hotspot:["
                + "{type:20,startX:10,startY:10,width:200,height:40,desc:'名字',lowerLimit:2,upperLimit:8,fontSize:24,"
                + "fontColor:'ff0000',fontUrl:'http://cdn.example/fonts/DejaVuSansMono-Oblique.ttf'},"
                + "{type:10,startX:200,startY:100,width:80,height:80,desc:'头像',shape:2}]}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static byte[] png(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The device's media store as a camera Intent meets it: it hands out a content Uri for the file to be shot. */
    public static class MediaScan extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void composesATemplateAndSavesThePicture() throws Exception {
        Intent open = RecorderToolTest.openTool(104, "装逼神器");
        Activity main = Robolectric.buildActivity(ZhuangbilityMainActivity_.class, open).setup().get();
        RecyclerView groups = main.findViewById(R.id.column_select_layout);
        TestSupport.idleUntil(() -> groups.getAdapter().getItemCount() == 1, 15000);
        System.out.println("MAIN " + TestSupport.visibleTexts(main));
        row(groups, 0).itemView.performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(CategoryDetailActivity_.class, category).setup().get();
        RecyclerView templates = detail.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> templates.getAdapter().getItemCount() == 1, 5000);
        System.out.println("DETAIL " + TestSupport.visibleTexts(detail));
        row(templates, 0).itemView.performClick();
        Intent psIntent = shadowOf(detail).getNextStartedActivity();
        Activity ps = Robolectric.buildActivity(PSActivity_.class, psIntent).setup().get();
        LinearLayout inputs = ps.findViewById(R.id.edit_container);
        TestSupport.idleUntil(() -> inputs.getChildCount() == 2, 5000);
        TestSupport.idleUntil(() -> ps.findViewById(R.id.download_progressBar).getVisibility() == View.GONE, 5000);
        System.out.println("PS " + TestSupport.visibleTexts(ps));
        java.lang.reflect.Field ready = com.lordenix.android.tool.zhuangbility.PSActivity.class.getDeclaredField("blank_pic_ready");
        ready.setAccessible(true);
        try { TestSupport.idleUntil(() -> { try { return ready.getBoolean(ps); } catch (Exception e) { return false; } }, 10000); } catch (AssertionError e) { System.out.println("BLANK NOT READY"); }
        ps.findViewById(R.id.start_combining).performClick();
        TestSupport.idleFor(200);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        ((EditText) inputs.getChildAt(0)).setText("阿木");
        inputs.getChildAt(1).findViewById(R.id.chose_image_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ps).getNextStartedActivityForResult();
        System.out.println("PICK " + pick.intent);
        Activity grid = Robolectric.buildActivity(SelectPhotoGridActivity.class, pick.intent).setup().get();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaScan.class).create("media");
        GridView cells = grid.findViewById(R.id.gridview);
        System.out.println("GRID " + cells.getAdapter().getCount());
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.publish_item_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(grid).getNextStartedActivityForResult();
        System.out.println("CAMERA " + camera.intent + " " + camera.intent.getExtras());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(png(Color.BLUE, 400, 400)); }
        shadowOf(grid).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        System.out.println("CROP " + crop.intent);
        Activity cropper = Robolectric.buildActivity(CropSquareImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_ok).performClick();
        TestSupport.idleUntil(cropper::isFinishing, 5000);
        shadowOf(grid).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(grid.isFinishing());
        shadowOf(ps).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        ps.findViewById(R.id.start_combining).performClick();
        TestSupport.idleFor(300);
        System.out.println("TOAST2 " + ShadowToast.getTextOfLatestToast() + " " + shadowOf(grid).getResultCode() + " " + com.lordenix.android.widgets.smoothemotionkeyboard.Bimp.cropBitmap);
        Intent[] after = {RecorderToolTest.started(AfterSynsActivity_.class)};
        System.out.println("AFTER " + after[0] + " " + after[0].getExtras());
        Activity done = Robolectric.buildActivity(AfterSynsActivity_.class, after[0]).setup().get();
        TestSupport.idleFor(500);
        System.out.println("DONE " + TestSupport.visibleTexts(done));
        done.findViewById(R.id.save_to_gallery).performClick();
        System.out.println("SAVED " + java.util.Arrays.toString(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).list()));
    }
}
