/*
 * Robolectric tests that drive HtmlActivity, the app's web screen, against a StubServer started
 * per test, checking what the JavaScript interface objects do when a page calls them. open()
 * builds the activity, records the URL it asked the WebView to load, then reports the page as
 * finished; afterwards lastJs() reads the WebView's latest loaded URL, which is how each
 * "javascript:..." call back into the page is observed. Static state that Robolectric keeps
 * between tests (the EventBus default instance, the login dialog flag, the user, the share log and
 * its success switch, the device location) is reset in up() and down(), so the tests need no
 * particular order. DeviceMedia is registered as the media store provider only in the camera and
 * album case.
 */
package com.lordenix.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.activities.MainActivity_;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.adapters.PackageState;
import com.lordenix.android.hybrid.JSInterfaceCamera;
import com.lordenix.android.hybrid.JSInterfaceDevice;
import com.lordenix.android.hybrid.JSInterfaceEvents;
import com.lordenix.android.hybrid.JSInterfaceGeoLocation;
import com.lordenix.android.hybrid.JSInterfaceLucky;
import com.lordenix.android.hybrid.JsInterfaceAccount;
import com.lordenix.android.models.Promotion;
import com.lordenix.android.models.TopicDynamicEntity;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** HtmlActivity: the page it loads, the JS objects a page calls, gj-yxq links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebPageTest {
    /**
     * The promotion's page and share URL; the in-place link case appends "#rules" to it.
     */
    private static final String PAGE = "http://app.example/activity/7.html";
    private StubServer server;
    /**
     * Set only by open(): the URL the WebView was asked for during create, before later steps can
     * load other URLs over it.
     */
    private String pageUrl;

    @Before
    public void up() throws Exception {
        // Runs before the server starts and before any activity registers on the bus, so both see
        // a logged-out state and an empty bus.
        freshState();
        server = StubServer.start();
        // UMShareAPI.shared records each share as a map with keys such as "platform" and "url";
        // shares fail unless a test sets shareSucceeds.
        UMShareAPI.shared.clear();
        UMShareAPI.shareSucceeds = false;
    }

    @After
    public void down() {
        server.stop();
        // Reset again after each test, so a test that turned sharing on or set a device location
        // does not carry it into the next one.
        UMShareAPI.shareSucceeds = false;
        AMapLocationClient.setDeviceLocation(null);
    }

    /**
     * Robolectric keeps the app's and the libraries' statics from test to test: a new EventBus without the
     * screens of earlier tests, no login dialog counted as open, nobody logged in.
     */
    static void freshState() throws Exception {
        // EventBus.getDefault() builds a new bus when defaultInstance is null, so clearing the
        // field drops every subscriber that earlier tests' screens registered.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        com.lordenix.android.utils.HomeDataHolder.ifShowLoginDialog = false;
        // Null leaves no member logged in, which is the guest state that
        // pageAsksForALoginAndReloadsAfterIt starts from.
        com.lordenix.android.utils.UserUtil.refreshUser(null);
        com.lordenix.android.network.RetrofitFactory.refreshService();
    }

    /** The screen as the app opens it; the page it asked the WebView for is kept in pageUrl. */
    private HtmlActivity open(Intent intent) {
        // Only create() runs first: the shadow WebView keeps just the last loaded URL, so it is
        // read before start and resume can load anything else.
        ActivityController<HtmlActivity> c = Robolectric.buildActivity(HtmlActivity.class, intent).create();
        WebView web = c.get().findViewById(R.id.webview);
        pageUrl = shadowOf(web).getLastLoadedUrl();
        c.start().resume().visible();
        // The shadow WebView loads nothing itself, so the screen's client is told by hand that the
        // recorded page finished; the 100 ms idle lets work it posts run.
        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
        TestSupport.idleFor(100);
        return c.get();
    }

    private static ShadowWebView web(HtmlActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    @SuppressWarnings("unchecked")
    private static <T> T js(HtmlActivity a, String name) {
        // The cast is unchecked, so a wrong type fails with ClassCastException where the caller
        // assigns or casts the result.
        return (T) web(a).getJavascriptInterface(name);
    }

    private static String lastJs(HtmlActivity a) {
        // Each javascript: URL the screen passes to loadUrl replaces this value, so it holds the
        // most recent call into the page.
        return web(a).getLastLoadedUrl();
    }

    /** A promotion of the server, opened as HomeFragment's promotion button opens it. */
    private Intent promotionPage() {
        // The same JSON fills the server's promotions table and the Promotion in the intent, so
        // activityId 7 is what the share report later carries as targetId.
        JsonObject row = JsonParser.parseString("{activityId:7,title:'周末抽奖',url:'" + PAGE + "',shareTitle:'来抽奖',"
                + "shareSummary:'每天一次，分享再抽一次',shareUrl:'" + PAGE + "'}").getAsJsonObject();
        server.store.table("promotions").insert(row);
        Promotion promotion = new Gson().fromJson(row, Promotion.class);
        return new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("hybrid_url", promotion.getUrl())
                .putExtra("hybrid_title", promotion.getTitle()).putExtra("hybrid_promotion", promotion);
    }

    /**
     * A promotion page: loaded with its title; the page reads the member; a share through "lucky" goes to the
     * share service and the server's callback gives one more draw, handed to the page; back keeps the
     * promotion as opened.
     */
    @Test
    public void promotionPageSharesAndGetsOneMoreDraw() throws Exception {
        // The token returned here is what getMemberInfo must hand to the page.
        String token = TestSupport.login(server, 1).getToken();
        HtmlActivity a = open(promotionPage());
        assertEquals(PAGE, pageUrl);
        assertTrue(TestSupport.visibleTexts(a).contains("周末抽奖"));

        JSONObject member = new JSONObject(((JsInterfaceAccount) js(a, "account")).getMemberInfo());
        assertEquals(1, member.getInt("memberId"));
        assertEquals(token, member.getString("token"));

        // With sharing made to succeed, share(2) reaches the share service as WEIXIN, the share is
        // reported to the server, and the reply comes back through refreshActivity.
        UMShareAPI.shareSucceeds = true;
        ((JSInterfaceLucky) js(a, "lucky")).share(2);
        TestSupport.idleUntil(() -> lastJs(a).startsWith("javascript:refreshActivity"), 5000);
        assertEquals("javascript:refreshActivity('2')", lastJs(a));
        assertEquals("WEIXIN", UMShareAPI.shared.get(0).get("platform"));
        assertEquals(PAGE, UMShareAPI.shared.get(0).get("url"));
        // The share report carries the promotion's activityId (7) as targetId and the logged-in
        // member (1).
        JsonObject row = server.store.table("shares").all().get(0);
        assertEquals(7, row.get("targetId").getAsInt());
        assertEquals(1, row.get("memberId").getAsInt());

        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Back finishes the screen but leaves the stored promotion active.
        assertTrue(Promotion.listAll(Promotion.class).get(0).isActive());
    }

    /** A link post (entity type 8) opened from a list: its page, and a share of its content reported for the post. */
    @Test
    public void linkPostPageSharesItsContent() throws Exception {
        TestSupport.login(server, 2);
        // The post's ID 5 becomes the share row's targetId and its entityType 8 becomes the row's
        // type.
        TopicDynamicEntity post = new Gson().fromJson("{ID:5,entityType:8,title:'新版本攻略',"
                + "url:'http://www.app.example/share.html?id=5'}", TopicDynamicEntity.class);
        Activity list = Robolectric.setupActivity(Activity.class);
        new DynamicListAction(list, null).startHtmlPage(post);
        HtmlActivity a = open(shadowOf(list).getNextStartedActivity());
        assertEquals("http://www.app.example/share.html?id=5", pageUrl);
        assertTrue(TestSupport.visibleTexts(a).contains("新版本攻略"));

        ((JSInterfaceLucky) js(a, "lucky")).shareContent(3, "新版本攻略", "看看", "http://www.app.example/share.html?id=5", "");
        // The report reaches the server asynchronously, so the test waits for the row before
        // reading it.
        TestSupport.idleUntil(() -> server.store.table("shares").size() == 1, 5000);
        JsonObject row = server.store.table("shares").all().get(0);
        assertEquals(5, row.get("targetId").getAsInt());
        assertEquals(8, row.get("type").getAsInt());
        assertEquals(3, row.get("channel").getAsInt());
        assertEquals(2, row.get("memberId").getAsInt());
        assertEquals("QQ", UMShareAPI.shared.get(0).get("platform"));
    }

    /** A page asks a guest to log in ("lucky"): the login dialog, then the page loads again for the member. */
    @Test
    public void pageAsksForALoginAndReloadsAfterIt() {
        HtmlActivity a = open(promotionPage());
        ((JSInterfaceLucky) js(a, "lucky")).userLogin();
        TestSupport.idleFor(200);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("login"));
        TestSupport.login(server, 1);
        // After login_success is posted on the bus, the last loaded URL is PAGE again rather than
        // a javascript: call, so the page was loaded once more.
        de.greenrobot.event.EventBus.getDefault().post("login_success");
        TestSupport.idleFor(100);
        assertEquals(PAGE, lastJs(a));
    }

    /** HomeFragment's promotion button with no promotion page: the screen says the address is empty. */
    @Test
    public void noAddressShowsTheEmptyPage() {
        // An empty hybrid_url hides the WebView and shows the hybrid_empty text instead.
        HtmlActivity a = open(new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("hybrid_url", ""));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.webview).getVisibility());
        assertTrue(TestSupport.visibleTexts(a).contains(a.getString(R.string.hybrid_empty)));
    }

    /**
     * "device" tells the page the client; "events": the page names the title, copies text, goes back a page of
     * its own, closes the screen.
     */
    @Test
    public void deviceAndPageEvents() {
        HtmlActivity a = open(promotionPage());
        JSInterfaceDevice device = js(a, "device");
        assertEquals("1.0.0", device.getApkVersion());
        // The client string has five slash-separated parts: "android", any value, the version
        // 1.0.0, any value, then the rest.
        assertTrue(device.get_client_info().matches("android/[^/]+/1\\.0\\.0/[^/]+/.*"));
        // 36 characters is the length of a UUID written as 32 hex digits with four hyphens.
        assertEquals(36, device.getDeviceUUID().length());
        JSInterfaceEvents events = js(a, "events");
        events.web_title_update("{\"title\":\"我的奖品\"}");
        TestSupport.idleFor(600);
        assertTrue(TestSupport.visibleTexts(a).contains("我的奖品"));

        events.copy_string("{\"string\":\"CODE-66\",\"tip\":\"兑换码已复制\"}");
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("CODE-66", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("兑换码已复制", ShadowToast.getTextOfLatestToast());

        // After update(2), the toolbar's ImageButton calls the page's go_back() and the screen
        // stays open; only backbutton() closes it.
        events.update(2);
        android.view.ViewGroup bar = a.findViewById(R.id.detail_toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        }
        assertEquals("javascript:go_back()", lastJs(a));
        assertFalse(a.isFinishing());
        events.backbutton();
        assertTrue(a.isFinishing());
    }

    /**
     * "events" downloads a game's APK: an ongoing notification while it runs; done, the page is told and the
     * installer opens (MainActivity below hands the result on); a tap on the notification's close stops one.
     */
    @Test
    public void apkDownloadWithItsNotificationAndCancel() throws Exception {
        // Seeded random bytes give the same 300,000-byte APK each run; the server serves it under
        // apk/six.apk, which the cdn.example URL below resolves to.
        byte[] apk = new byte[300_000];
        new java.util.Random(6).nextBytes(apk);
        server.store.putFile("apk/six.apk", apk);
        // MainActivity is set up first because it is the one expected to start the installer once
        // a download completes.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestSupport.idleFor(300);
        HtmlActivity a = open(promotionPage());
        JSInterfaceEvents events = js(a, "events");
        NotificationManager nm = (NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE);
        String ask = "{\"apkUrl\":\"http://cdn.example/apk/six.apk\",\"packageName\":\"%s\","
                + "\"notifyTitle\":\"六六英雄\",\"notifyIcon\":\"\"}";

        // While this block holds the lock the first download cannot finish, so it is still running
        // when the notification is counted, when package state 2 is read, and when the
        // "click_action" broadcast removes the notification.
        synchronized (server.store) { // the server holds the reply back until the tap
            events.download_apk_notify(String.format(ask, "com.six.one"));
            assertEquals(1, shadowOf(nm).size());
            assertEquals(2, PackageState.getPackageState(a, "com.six.one"));
            a.sendBroadcast(new Intent("click_action"));
            TestSupport.idleFor(100);
            assertEquals(0, shadowOf(nm).size());
        }
        // Once the lock is released, the cancelled download ends in state 1 with the error toast
        // and an empty local file.
        TestSupport.idleUntil(() -> PackageState.getPackageState(a, "com.six.one") == 1, 5000);
        assertEquals(a.getString(R.string.update_download_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(PackageState.getLocalFilePath(a, "com.six.one")).length());

        // The second package downloads in full: a download_apk toast and one notification, and a
        // repeated request while it runs does not start another.
        events.download_apk_notify(String.format(ask, "com.six.two"));
        assertEquals(a.getString(R.string.download_apk), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(nm).size());
        events.download_apk_notify(String.format(ask, "com.six.two")); // already downloading: no second one
        // On success the page receives download_success with the package name, the notification
        // goes, and the package reaches state 3.
        TestSupport.idleUntil(() -> lastJs(a).equals("javascript:download_success('com.six.two')"), 10000);
        File saved = new File(PackageState.getLocalFilePath(a, "com.six.two"));
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(3, PackageState.getPackageState(a, "com.six.two"));
        // The installer opens from MainActivity only after a delay, so the looper is idled before
        // reading its next started activity.
        TestSupport.idleFor(600);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(saved.getAbsolutePath(), install.getData().getPath());
    }

    /** "geoo" hands the page the device's location; "camera" takes a photo and gives the page its path. */
    @Test
    public void locationAndCamera() throws Exception {
        HtmlActivity a = open(promotionPage());
        AMapLocation here = new AMapLocation("lbs");
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setCity("深圳市");
        // The location client returns this fixed location until down() clears it.
        AMapLocationClient.setDeviceLocation(here);
        ((JSInterfaceGeoLocation) js(a, "geoo")).getLocation();
        TestSupport.idleUntil(() -> lastJs(a).startsWith("javascript:returnLocation"), 3000);
        // Cutting the "javascript:returnLocation('" prefix and the closing "')" (two characters)
        // leaves the JSON argument.
        JSONObject loc = new JSONObject(lastJs(a).substring("javascript:returnLocation('".length(), lastJs(a).length() - 2));
        assertEquals(22.54, loc.getDouble("lat"), 1e-9);
        assertEquals("深圳市", loc.getString("city"));

        // Registered under MediaStore.AUTHORITY, so the camera's and album's media store calls and
        // queries are answered by DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        JSInterfaceCamera camera = js(a, "camera");
        camera.capturePhoto();
        TestSupport.idleFor(100);
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(camera.getPhotoPath().matches(".*/webview_camera/\\d+\\.jpg"));
        // The capture result carries no data; the page gets the path chosen before the camera was
        // started.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("javascript:showPhoto('" + camera.getPhotoPath() + "')", lastJs(a));

        camera.openAlbum();
        TestSupport.idleFor(100);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI ends in 3, and DeviceMedia.query turns that into /sdcard/DCIM/3.jpg.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        assertEquals("javascript:showPhoto('/sdcard/DCIM/3.jpg')", lastJs(a));
        // A cancelled pick still calls showPhoto, with the literal prompt text as its argument.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:showPhoto('Please select your photo')", lastJs(a));
    }

    /** The device's media store: a photo a camera app saves gets an entry, a picked photo has its file path. */
    public static class DeviceMedia extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Inserts store nothing and return null; delete and update report 0 rows.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] args) { return 0; }
    }

    /**
     * A gj-yxq:// link opens its entity through NotificationJumpHelper; any other link loads in place; a
     * download link goes to the system's viewer.
     */
    @Test
    public void appLinksOpenTheirEntity() {
        HtmlActivity a = open(promotionPage());
        WebView web = a.findViewById(R.id.webview);
        // Returning true means the WebView does not load the link; host 1 with entityId=12 opens
        // DetailHtmlContentActivity with dynamic_id 12.
        assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(web, "gj-yxq://1?entityId=12"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailHtmlContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("dynamic_id", 0));

        // Host 100 carries a URL-encoded wapUrl and wapTitle, which arrive decoded as hybrid_url
        // and hybrid_title of a new HtmlActivity.
        web(a).getWebViewClient().shouldOverrideUrlLoading(web, "gj-yxq://100?wapUrl=http%3A%2F%2Fapp.example%2Factivity%2F8.html&wapTitle=%E6%96%B0%E6%B4%BB%E5%8A%A8");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals("http://app.example/activity/8.html", next.getStringExtra("hybrid_url"));
        assertEquals("新活动", next.getStringExtra("hybrid_title"));

        // An ordinary http link is loaded in the same WebView and no activity is started.
        web(a).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "#rules");
        assertEquals(PAGE + "#rules", lastJs(a));
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // A file the page offers for download is handed to ACTION_VIEW with its URL as the intent
        // data.
        web(a).getDownloadListener().onDownloadStart("http://cdn.example/apk/six.apk", "", "", "application/vnd.android.package-archive", 1);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://cdn.example/apk/six.apk", next.getDataString());
    }
}
