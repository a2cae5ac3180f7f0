/*
 * Robolectric tests of the photo picker and its two croppers, plus two publish screens started
 * directly with the extras a caller would pass. Each test starts from one 800x600 photo in the
 * Camera album of DeviceMedia, with Bimp's static selection and crop cleared. pickAndCrop drives
 * the picker grid, follows the crop request it starts, presses OK in the cropper and delivers the
 * result back to the grid, leaving the cropped bitmap in Bimp.cropBitmap for the tests to check.
 */
package com.lordenix.android.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.CropImageActivity;
import com.lordenix.android.activities.CropSquareImageActivity;
import com.lordenix.android.activities.PublishCameraFilmActivity;
import com.lordenix.android.activities.PublishPicActivity;
import com.lordenix.android.activities.SelectPhotoGridActivity;
import com.lordenix.android.tool.zhuangbility.model.Hotspot;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Picking and cropping a picture (the avatar and a template's hotspot), and the two publish screens only started by hand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowGifViewUtils.class)
public class PickAndCropTest {
    /**
     * The photo added in setUp; the last test passes it to the picture screen both as a file uri
     * and as a plain path.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The provider must be installed before addPhoto inserts through the resolver.
        DeviceMedia.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Bimp keeps static state between tests, so the selection and the last crop are cleared
        // first.
        Bimp.clearSelectedPhotoList();
        Bimp.cropBitmap = null;
        photo = DeviceMedia.addPhoto("Camera", "a.jpg", 800, 600, 0);
    }

    /** Picks the device's photo in the picker the intent opens, crops it, and gives the picker back. */
    private Activity pickAndCrop(Intent picker, Class<? extends Activity> cropper) {
        Activity grid = Robolectric.buildActivity(SelectPhotoGridActivity.class, picker).setup().get();
        GridView photos = grid.findViewById(R.id.gridview);
        assertEquals(2, photos.getAdapter().getCount()); // the camera tile and the photo
        // Child 1 is the photo; child 0 is the camera tile.
        photos.getChildAt(1).findViewById(R.id.publish_item_grid_image).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(cropper.getName(), crop.intent.getComponent().getClassName());
        // Both croppers are asked for with request code 9.
        assertEquals(9, crop.requestCode);
        Activity c = Robolectric.buildActivity(cropper, crop.intent).setup().get();
        c.findViewById(R.id.btn_ok).performClick();
        // Waits up to 5000 ms for the cropper to finish after OK.
        TestSupport.idleUntil(c::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Activities built this way do not pass results to each other, so the cropper's result is
        // delivered to the grid by hand; the grid must then finish with OK as well.
        shadowOf(grid).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertTrue(grid.isFinishing());
        return c;
    }

    @Test
    public void avatarIsPickedAndCroppedSquare() {
        // as the profile screen asks for it
        Intent picker = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoGridActivity.class);
        picker.putExtra("caption", "");
        // showViewType 4 with an empty caption is what this test expects to lead to
        // CropImageActivity.
        picker.putExtra("showViewType", 4);
        pickAndCrop(picker, CropImageActivity.class);
        assertNotNull(Bimp.cropBitmap);
        assertEquals(Bimp.cropBitmap.getWidth(), Bimp.cropBitmap.getHeight());
        // Both ints are widened to double, so the whole packed pixel may differ from the fill
        // value by up to 0x0a0a0a (657930) in total; this allows small JPEG changes in the low
        // channels.
        assertEquals(0xff3366cc, Bimp.cropBitmap.getPixel(Bimp.cropBitmap.getWidth() / 2, Bimp.cropBitmap.getHeight() / 2), 0x0a0a0a);
    }

    @Test
    public void hotspotIsCroppedToItsShapeAndSize() {
        // as the template editor asks for a round 200x200 picture
        Hotspot round = new Gson().fromJson("{\"width\":200,\"height\":200,\"shape\":2}", Hotspot.class);
        Intent picker = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoGridActivity.class);
        // This action together with the hotspot extra leads to CropSquareImageActivity.
        picker.setAction("action_zhuangability_selectpic");
        picker.putExtra("hotspot", round);
        pickAndCrop(picker, CropSquareImageActivity.class);
        // 200 wide and high, within 1 pixel either way.
        assertEquals(200, Bimp.cropBitmap.getWidth(), 1);
        assertEquals(200, Bimp.cropBitmap.getHeight(), 1);
        // The top 8 bits hold alpha; the top-left corner of a round crop must be fully
        // transparent.
        assertEquals(0, Bimp.cropBitmap.getPixel(0, 0) >>> 24); // outside the circle
        // The crop is also saved, and its path is kept in Bimp.cropBitmapPath.
        Bitmap saved = BitmapFactory.decodeFile(Bimp.cropBitmapPath);
        assertNotNull(saved);
        assertTrue(new File(Bimp.cropBitmapPath).getParent().endsWith("66/Camera"));
    }

    @Test
    public void handStartedPublishScreensDoWhatTheirCodeDoes() {
        // the picker screen: a photo picked in its strip shows above, its send button opens it again
        Intent film = new Intent(RuntimeEnvironment.getApplication(), PublishCameraFilmActivity.class);
        film.putExtra("showViewType", 1);
        Activity picker = Robolectric.buildActivity(PublishCameraFilmActivity.class, film).setup().get();
        android.support.v7.widget.RecyclerView strip = picker.findViewById(R.id.id_recyclerview_horizontal);
        // The strip has no layout yet, so it is measured and laid out by hand before
        // findViewByPosition can return a cell; position 1 is the first photo after the camera
        // tile.
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 300);
        strip.getLayoutManager().findViewByPosition(1).findViewById(R.id.isselected).performClick();
        TestSupport.idleFor(300);
        // (1/4): one picked out of at most four.
        assertTrue(TestSupport.visibleTexts(picker).contains("(1/4)"));
        picker.findViewById(R.id.btnSend).performClick();
        assertEquals(PublishCameraFilmActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // lay_index_add finishes the picker screen.
        picker.findViewById(R.id.lay_index_add).performClick();
        assertTrue(picker.isFinishing());

        // the picture screen shows the pictures it is given, one per slot
        Intent pics = new Intent(RuntimeEnvironment.getApplication(), PublishPicActivity.class);
        // Two entries, so only the first two slots show a picture: iv1 is visible and iv2 is GONE.
        pics.putStringArrayListExtra("pic", new ArrayList<>(Arrays.asList(Uri.fromFile(photo).toString(), photo.getPath())));
        Activity shown = Robolectric.buildActivity(PublishPicActivity.class, pics).setup().get();
        assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.iv1).getVisibility());
        assertEquals(android.view.View.GONE, shown.findViewById(R.id.iv2).getVisibility());
        assertNotNull(((ImageView) shown.findViewById(R.id.iv0)).getDrawable());
    }
}
