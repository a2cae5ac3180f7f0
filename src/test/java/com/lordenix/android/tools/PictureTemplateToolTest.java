/*
 * Drives the template picture editor under Robolectric against a StubServer seeded in setUp with
 * one group, one banner and template 21. Template 21 has a text hotspot (type 20, 2 to 8
 * characters, a remote font) and a picture hotspot (type 10). Each test builds the next screen
 * itself from the Intent the previous one started, found with RecorderToolTest.started or
 * openTool. Results are fed back by hand with shadowOf(...).receiveResult, innermost screen first.
 * The editor helper waits for the template and fonts to load, and compose taps the combine button.
 * A fresh server runs for each test.
 */
package com.lordenix.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CropSquareImageActivity;
import com.lordenix.android.activities.SelectPhotoGridActivity;
import com.lordenix.android.tool.recorder.RecordActivity;
import com.lordenix.android.tool.zhuangbility.AfterSynsActivity_;
import com.lordenix.android.tool.zhuangbility.CategoryDetailActivity_;
import com.lordenix.android.tool.zhuangbility.PSActivity_;
import com.lordenix.android.tool.zhuangbility.ZhuangbilityMainActivity_;
import com.lordenix.android.tool.zhuangbility.model.SynthesisGroupEntity;
import com.lordenix.android.tool.zhuangbility.model.Template;
import com.umeng.socialize.UMShareAPI;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;

/** The template picture editor (tool 104): groups, templates, fonts, text and picture hotspots, compose, save, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureTemplateToolTest {

    /**
     * Font of template 21's text hotspot; the first test expects the download under md5 of this
     * exact string plus ".ttf", so the seed and that check must use the same value.
     */
    private static final String FONT = "http://cdn.example/fonts/DejaVuSansMono-Oblique.ttf";
    /**
     * Started anew before each test and stopped after it, so seed rows never leak between tests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Cleared so the share test can read entry 0 as its own share rather than one recorded by
        // an earlier test.
        UMShareAPI.shared.clear();
        // The paths stored here are the ones the seed rows name in groupImg, bannerImg, sample and
        // blank.
        server.store.putFile("tpl/sample.png", png(Color.GRAY, 300, 200));
        server.store.putFile("tpl/blank.png", png(Color.WHITE, 300, 200));
        server.store.table("synthesisGroups").insert(json("{ID:7,groupName:'表情包',groupImg:'tpl/sample.png'}"));
        server.store.table("synthesisBanners").insert(json("{bannerType:2,targetId:21,bannerName:'今日推荐',bannerImg:'tpl/sample.png'}"));
        // Width 300 and height 200 are what the composed picture must measure; lowerLimit 2 is
        // what makes an empty name fail; the picture hotspot sits at 200,100 with size 80.
        server.store.table("templates").insert(json("{ID:21,groupId:7,name:'证书',title:'荣誉证书',width:300,height:200,"
                + "sample:'tpl/sample.png',blank:'tpl/blank.png',hotspot:["
                + "{type:20,startX:10,startY:10,width:200,height:40,desc:'名字',lowerLimit:2,upperLimit:8,fontSize:24,"
                + "fontColor:'ff0000',fontUrl:'" + FONT + "'},"
                + "{type:10,startX:200,startY:100,width:80,height:80,desc:'头像',shape:2}]}"));
        // Registers RecorderToolTest's provider under the "media" authority, so saving to the
        // gallery and the photo picker find a media provider.
        Robolectric.buildContentProvider(RecorderToolTest.MediaStoreStandIn.class).create("media");
        // Storage must read as mounted, or saving to the public Pictures folder cannot be checked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * JsonParser.parseString parses leniently, which is why the seed texts can use bare keys and
     * single-quoted strings.
     */
    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * A solid one-colour image of the given size, PNG encoded (the quality 100 is ignored for
     * PNG); used for server files and for the camera's photo.
     */
    static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps a row of a list once it is laid out. */
    private static void tapRow(RecyclerView list, int position) {
        // A detached RecyclerView has no view holders until measured and laid out; 720×1280 px is
        // the 360dp×640dp screen at xhdpi (2×). Without it findViewHolderForAdapterPosition
        // returns null and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The editor of template 21, its template loaded and its fonts fetched. */
    private static Activity editor(Intent intent) {
        // setup() runs create, start and resume; the template is then fetched in the background.
        Activity ps = Robolectric.buildActivity(PSActivity_.class, intent).setup().get();
        LinearLayout inputs = ps.findViewById(R.id.edit_container);
        // Ready means at least one hotspot input row exists and the font download progress bar has
        // gone; a failed download also hides it, which the offline test relies on.
        TestSupport.idleUntil(() -> inputs.getChildCount() > 0
                && ps.findViewById(R.id.download_progressBar).getVisibility() == View.GONE, 15000);
        return ps;
    }

    private static void compose(Activity ps) {
        // The short idle lets the posted toast or the started result screen appear before the
        // caller checks.
        ps.findViewById(R.id.start_combining).performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void composesATemplateOfAGroupAndSavesThePicture() throws Exception {
        // Opened with the Intent a tool post of id 104 would start, as a user reaches it from a
        // list.
        Activity main = Robolectric.buildActivity(ZhuangbilityMainActivity_.class, RecorderToolTest.openTool(104, "装逼神器")).setup().get();
        RecyclerView groups = main.findViewById(R.id.column_select_layout);
        // Waits for one group row and also for one SynthesisGroupEntity in the local table, so the
        // group has been stored as well as shown.
        TestSupport.idleUntil(() -> groups.getAdapter().getItemCount() == 1
                && SynthesisGroupEntity.listAll(SynthesisGroupEntity.class).size() == 1, 15000);
        assertTrue(TestSupport.visibleTexts(main).containsAll(java.util.Arrays.asList("装逼神器", "表情包")));
        tapRow(groups, 0);
        // The tap only started an Intent; the category screen is built from it here.
        Activity category = Robolectric.buildActivity(CategoryDetailActivity_.class,
                RecorderToolTest.started(CategoryDetailActivity_.class)).setup().get();
        RecyclerView templates = category.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> templates.getAdapter().getItemCount() == 1, 10000);
        assertTrue(TestSupport.visibleTexts(category).contains("证书"));
        tapRow(templates, 0);

        Activity ps = editor(RecorderToolTest.started(PSActivity_.class));
        // The font is cached in the external files dir under md5(FONT).ttf and must not be empty.
        assertTrue(new File(ps.getExternalFilesDir(null), com.lordenix.android.utils.FileUtil.md5(FONT) + ".ttf").length() > 0);
        LinearLayout inputs = ps.findViewById(R.id.edit_container);
        // Name field is still empty, below lowerLimit 2, so composing is refused with the
        // minimum-length toast.
        compose(ps);
        assertEquals("字数未达最低限制，还可以继续输入！", ShadowToast.getTextOfLatestToast());
        ((EditText) inputs.getChildAt(0)).setText("阿木");
        // Two characters fall inside the 2 to 8 limits; the same text must also be drawn inside
        // the canvas layout.
        assertTrue("the text is drawn on the template", TestSupport.visibleTexts(ps.findViewById(R.id.canvas_layout)).contains("阿木"));
        // Text now passes, but the picture hotspot has no image, so composing asks for a picture.
        compose(ps);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        // The picture path runs editor → photo grid → camera → cropper, and each result travels
        // back one screen at a time.
        inputs.getChildAt(1).findViewById(R.id.chose_image_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ps).getNextStartedActivityForResult();
        Activity grid = Robolectric.buildActivity(SelectPhotoGridActivity.class, pick.intent).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        // Cell 0 of the grid holds the camera button.
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.publish_item_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(grid).getNextStartedActivityForResult();
        // A 400×400 square photo returned as the camera's data Uri; its size differs from the
        // 80×80 hotspot and the 300×200 template.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(Color.BLUE, 400, 400));
        }
        shadowOf(grid).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropSquareImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_ok).performClick();
        // The cropper's result code and Intent are only final once it is finishing.
        TestSupport.idleUntil(cropper::isFinishing, 10000);
        shadowOf(grid).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Grid's result goes back to the editor last, completing the picture hotspot.
        shadowOf(ps).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        compose(ps);
        // Despite the extra's name, mTemplateId carries the path of the composed picture file.
        Intent after = RecorderToolTest.started(AfterSynsActivity_.class);
        File made = new File(after.getStringExtra("mTemplateId"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded: the output must be the template's 300×200, whatever the
        // 400×400 photo was.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(made.getPath(), size);
        assertEquals(300, size.outWidth);
        assertEquals(200, size.outHeight);
        Activity done = Robolectric.buildActivity(AfterSynsActivity_.class, after).setup().get();
        done.findViewById(R.id.save_to_gallery).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving moves the picture: the working file is gone and exactly one file sits in the
        // public Pictures folder.
        assertFalse(made.exists());
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
    }

    @Test
    public void sharesThePictureAndFollowsTheBannerToATool() throws Exception {
        // Gives tool 103 a banner image, which the finished-picture screen shows as its bottom
        // banner.
        server.store.table("tools").get(103).addProperty("bannerImg", "tpl/sample.png");
        // Stands in for a composed picture: a red 300×200 file in the app's external files dir.
        File made = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "21_made.jpg");
        java.nio.file.Files.write(made.toPath(), png(Color.RED, 300, 200));
        Intent after = new Intent(RuntimeEnvironment.getApplication(), AfterSynsActivity_.class)
                .putExtra("mTemplateId", made.getPath())
                .putExtra("template", new com.google.gson.Gson().fromJson("{templateId:21,name:'证书'}", Template.class));
        Activity done = Robolectric.buildActivity(AfterSynsActivity_.class, after).setup().get();
        View banner = done.findViewById(R.id.bottom_ad_view);
        // The banner only turns visible once its data has loaded from the server.
        TestSupport.idleUntil(() -> banner.getVisibility() == View.VISIBLE, 10000);

        done.findViewById(R.id.share).performClick();
        // Entry 0 of the share dialog's list is the QQ target, as the assertions below expect.
        android.widget.ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.longdialog_listview);
        targets.performItemClick(null, 0, 0);
        TestSupport.idleFor(100);
        // The share recorded by UMShareAPI.shared must name the platform and the picture's file
        // path.
        Map<String, String> share = UMShareAPI.shared.get(0);
        assertEquals("QQ", share.get("platform"));
        assertEquals(made.getPath(), share.get("image"));

        // The banner leads to the recorder tool; leaving this way drops the picture that was never
        // saved.
        banner.performClick();
        RecorderToolTest.started(RecordActivity.class);
        assertFalse("the unsaved picture is dropped", made.exists());
    }

    @Test
    public void refusesWithoutFontsAndReadsTheCachedTemplateOffline() throws Exception {
        // Template 22 points at a font file the server does not hold, and has no lowerLimit, so
        // one character is enough text.
        server.store.table("templates").insert(json("{ID:22,groupId:7,name:'签名',title:'签名',width:300,height:100,"
                + "sample:'tpl/sample.png',blank:'tpl/blank.png',hotspot:[{type:20,startX:0,startY:0,width:300,height:100,"
                + "desc:'签名',upperLimit:8,fontSize:24,fontUrl:'http://cdn.example/fonts/missing.ttf'}]}"));
        // Opened straight by template id, without passing through the group screens.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PSActivity_.class).putExtra("mTemplateId", 22);
        Activity ps = editor(open);
        // The failed font download is reported at once.
        assertEquals("下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        ((EditText) ((LinearLayout) ps.findViewById(R.id.edit_container)).getChildAt(0)).setText("木");
        // Text and template are fine, yet composing is refused because the font is missing.
        compose(ps);
        assertEquals("字体还没下载完，请稍候", ShadowToast.getTextOfLatestToast());

        // No active network and no server row: the second editor can only get template 22 from the
        // copy stored during the first open.
        shadowOf((ConnectivityManager) ps.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.store.table("templates").remove(22);
        Activity offline = editor(open);
        assertTrue("the template comes from the cache", TestSupport.visibleTexts(offline).contains("签名"));
        // One hotspot in template 22 gives exactly one input row.
        assertEquals(1, ((LinearLayout) offline.findViewById(R.id.edit_container)).getChildCount());
    }
}
