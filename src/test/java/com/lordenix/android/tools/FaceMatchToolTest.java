/*
 * Robolectric tests of the face-match tool against a fresh StubServer, with the shared UMShareAPI
 * list emptied before each test. pickPhoto() opens the tool as tool 102, closes its info dialog,
 * taps match and answers the gallery pick with a yellow PNG written to the cache directory. When a
 * hero is seeded on the server, the result screen starts and a share record is stored; with no
 * hero, the tool shows a failure toast and stores nothing.
 */
package com.lordenix.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.funnytools.matchface.MatchFaceActivity;
import com.lordenix.android.activities.funnytools.matchface.MatchFaceResultActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaceMatchToolTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Cleared so that get(0) later returns this test's share, not one left by an earlier test.
        UMShareAPI.shared.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the face-match tool from its post and hands back a photo from the gallery. */
    private MatchFaceActivity pickPhoto() throws Exception {
        Intent open = RecorderToolTest.openTool(102, "英雄脸");
        MatchFaceActivity match = Robolectric.buildActivity(MatchFaceActivity.class, open).setup().get();
        // The tool opens with an info dialog; okBtn closes it first, as a user would.
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.okBtn).performClick();
        match.findViewById(R.id.doMatch).performClick();
        // doMatch asks for a photo with an ACTION_PICK activity started for a result.
        ShadowActivity.IntentForResult pick = shadowOf(match).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PictureTemplateToolTest.png(Color.YELLOW, 120, 160));
        }
        // Delivers RESULT_OK with the photo's file Uri, as if the gallery had returned it.
        shadowOf(match).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return match;
    }

    @Test
    public void matchesTheFaceAndSharesTheRecord() throws Exception {
        // One hero with a blue 60x60 image, so the match has exactly one candidate.
        server.store.putFile("hero/ezreal.png", PictureTemplateToolTest.png(Color.BLUE, 60, 60));
        server.store.table("heroes").insert(PictureTemplateToolTest.json("{heroName:'探险家',heroUrl:'hero/ezreal.png'}"));
        pickPhoto();
        Intent result = RecorderToolTest.started(MatchFaceResultActivity.class);
        int similarity = result.getIntExtra("similarity", 0);
        // The reported similarity must fall between 60 and 99 inclusive.
        assertTrue(similarity >= 60 && similarity < 100);
        JsonObject record = server.store.table("shareRecords").all().get(0);
        assertEquals(102, record.get("toolId").getAsInt());
        // The share record holds the tool id and a JSON text with the same similarity value.
        assertTrue(record.get("shareJson").getAsString().contains("\"similarity\":" + similarity));
        // The share page URL is built from the stored record's ID.
        String page = "http://www.app.example/share.html?recordId=" + record.get("ID").getAsLong();
        assertEquals(page, result.getStringExtra("shareUrl"));

        MatchFaceResultActivity shown = Robolectric.buildActivity(MatchFaceResultActivity.class, result).setup().get();
        assertTrue(TestSupport.visibleTexts(shown).containsAll(Arrays.asList("探险家", similarity + "%")));
        shown.findViewById(R.id.doShare).performClick();
        // The QQ friend button in the share dialog; the 100 ms idle lets the share be handed to
        // UMShareAPI.
        ShadowDialog.getLatestDialog().findViewById(R.id.toQQHy).performClick();
        TestSupport.idleFor(100);
        Map<String, String> share = UMShareAPI.shared.get(0);
        assertEquals("QQ", share.get("platform"));
        // The share title is "66" followed by the tool name.
        assertEquals("66英雄脸", share.get("title"));
        assertEquals(page, share.get("url"));
    }

    @Test
    public void withoutAMatchNothingIsRecorded() throws Exception {
        MatchFaceActivity match = pickPhoto();
        // No heroes are seeded, so the match fails and the failure toast must appear within 10 s.
        TestSupport.idleUntil(() -> "匹配失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue("the user can try again", match.findViewById(R.id.doMatch).isEnabled());
        assertEquals(0, server.store.table("shareRecords").size());
    }
}
