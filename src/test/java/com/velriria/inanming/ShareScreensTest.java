package com.velriria.inanming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.mobShare.MobShareActivity;
import com.velriria.inanming.upVersion.SplashActivity;
import com.velriria.inanming.upVersion.UpVersion;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DownloadManager;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.TestActivity;
import com.velriria.inanming.utils.TestActivity2;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    /**
     * Share arguments: title T, content C, an image URL and a page URL, both on the loopback host.
     */
    private static final String JSON = "{\"shareTitle\":\"T\",\"shareContent\":\"C\","
            + "\"shareImageUrl\":\"http://127.0.0.1/i.png\",\"shareUrl\":\"http://127.0.0.1/p\"}";

    /**
     * Started by serve at most once per test, and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppHost.grantAll();
        AppHost.forgetFileProviderFolders();
        AppHost.setNetwork(true);
        // as the system does for an app whose target SDK is 24 or more
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
    }

    @After
    public void tearDown() throws Exception {
        // Resets the policy so that the death penalty does not carry into later tests in the same
        // process.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        server.shutdown();
    }

    private static WV0_ page() {
        Activity splash = AppHost.launch();
        AppHost.idleFor(5000);
        return AppHost.follow(splash);
    }

    /**
     * Reads the parameters the last share to that platform carried.
     */
    private static Platform.ShareParams shared(String platform) {
        return ShareSDK.getPlatform(platform).getLastShare();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static View byText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match, and throws if no view has that text.
        return views.get(0);
    }

    /** Lays out the share pop-up's grid and clicks the item named {@code name}; the item names in order. */
    private static String clickShareItem(String name) {
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView grid = popup.getContentView().findViewById(R.id.rv_share_view);
        // The RecyclerView creates no children until it is measured and laid out, so it is given a
        // fixed 3000 by 800 area.
        grid.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 3000, 800);
        StringBuilder names = new StringBuilder();
        View item = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            CharSequence text = ((TextView) grid.getChildAt(i).findViewById(R.id.share_text)).getText();
            // Each name is followed by a comma, trailing one included, as in the expected list.
            names.append(text).append(',');
            if (name.contentEquals(text)) {
                item = grid.getChildAt(i);
            }
        }
        // If no item had that name, item is still null and the click throws.
        item.performClick();
        AppHost.idle();
        return names.toString();
    }

    /** Runs the main looper until the download thread's work shows. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds. Idling between polls lets toasts
        // posted to the main looper appear.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The viewer that the intent asks for may read the file it hands on, whatever the app's target SDK. */
    private static void assertReadable(Intent open, File file) {
        // The URI must be a content URI with a read grant. Querying it through the provider must
        // give the file's own name and size.
        assertEquals("content", open.getData().getScheme());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor c = AppHost.app().getContentResolver().query(open.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    private String serve(MockResponse response) throws Exception {
        // The response is queued before start. Port 0 picks a free loopback port, and the path
        // /app.apk is what takeRequest later checks.
        server.enqueue(response);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort() + "/app.apk";
    }

    private static UpVersion upVersion(String state, String url) {
        // the app is running: the splash has opened the first page
        page();
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // "faster|safer" is split on "|" into one note per line. versionState "1" is the forced
        // form, and a URL of "null" means no link.
        Intent intent = new Intent(AppHost.app(), UpVersion.class).putExtra("version", "2.0")
                .putExtra("versionState", state).putExtra("versionURL", url)
                .putExtra("versionDescription", "faster|safer").putExtra("LocalVersionName", "1.0")
                .putExtra("contextFlag", "splash");
        return Robolectric.buildActivity(UpVersion.class, intent).setup().get();
    }

    private static File download(String name) {
        // Download target: the external storage folder named by CommonData.DOWNLOAD_DIR.
        return new File(Environment.getExternalStorageDirectory(), CommonData.DOWNLOAD_DIR + "/" + name);
    }

    @Test
    public void openMobShareListsThePlatformsAndSharesToTheChosenOne() {
        WV0_ page = page();
        // The expected list gives the pop-up's platforms in grid order. Clicking QQ shares the
        // JSON's fields, and the one share URL fills url, titleUrl and siteUrl.
        assertTrue(AppHost.phone(page).openMobShare(JSON));
        assertEquals("新浪微博,腾讯微博,QQ空间,微信好友,微信朋友圈,微信收藏,QQ,邮件,短信,豆瓣,有道云笔记,支付宝好友,支付宝生活圈,钉钉,抖音,",
                clickShareItem("QQ"));
        Platform.ShareParams sp = shared("QQ");
        assertEquals("T", sp.get("title"));
        assertEquals("C", sp.get("text"));
        assertEquals("http://127.0.0.1/i.png", sp.get("imageUrl"));
        assertEquals("http://127.0.0.1/p", sp.get("url"));
        assertEquals("http://127.0.0.1/p", sp.get("titleUrl"));
        assertEquals("http://127.0.0.1/p", sp.get("siteUrl"));
        assertEquals("分享成功！", toast());
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        // The cancel button hides the pop-up.
        popup.getContentView().findViewById(R.id.share_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void openMobShareToAPlatformSharesStraightThere() {
        WV_JavaScriptinterface phone = AppHost.phone(page());
        // The two-argument form skips the pop-up. Its toast names the platform, and the share
        // shows only after the looper is idled.
        assertTrue(phone.openMobShare("Douban", JSON.replace("\"T\"", "\"To Douban\"")));
        assertEquals("分享到Douban", toast());
        AppHost.idle();
        Platform.ShareParams sp = shared("Douban");
        assertEquals("To Douban", sp.get("title"));
        assertEquals("http://127.0.0.1/p", sp.get("url"));
        assertEquals("分享成功！", toast());
    }

    @Test
    public void missingOrUnreadableShareArgumentsAnswerFalse() {
        WV_JavaScriptinterface phone = AppHost.phone(page());
        // Each bad argument gets its own toast and false. An empty string, "null", an empty
        // platform, null JSON and blank JSON are all refused, and no pop-up is shown.
        assertFalse(phone.openMobShare(""));
        assertEquals("分享参数为空...", toast());
        assertFalse(phone.openMobShare("null"));
        assertEquals("分享参数解析错误...", toast());
        assertNull(shadowOf(AppHost.app()).getLatestPopupWindow());
        assertFalse(phone.openMobShare("", JSON));
        assertEquals("分享平台名称为空...", toast());
        assertFalse(phone.openMobShare("QQ", null));
        assertEquals("分享参数为空...", toast());
        assertFalse(phone.openMobShare("QQ", " "));
        assertEquals("分享参数解析错误...", toast());
    }

    @Test
    public void shareScreenSharesOneKeyPerPlatformAndFromItsPopUp() {
        MobShareActivity screen = Robolectric.buildActivity(MobShareActivity.class).setup().get();
        // Buttons are found by their text. One-key share reaches several platforms, and the
        // custom-content button gives QQ its own title and text.
        byText(screen, "一键分享").performClick();
        AppHost.idle();
        assertEquals("测试标题...", shared("SinaWeibo").get("title"));
        assertEquals("测试标题...", shared("Dingding").get("title"));
        assertEquals("分享完成...", toast());
        byText(screen, "为不同平台定制内容").performClick();
        AppHost.idle();
        assertEquals("测试分享链接...", shared("QQ").get("title"));
        assertEquals("百度一下", shared("QQ").get("text"));
        assertEquals("分享完成！", toast());
        // btn33 shares by mail. pw1 opens the same pop-up that clickShareItem drives, and the
        // moments share uses shareType 4.
        screen.findViewById(R.id.btn33).performClick();
        AppHost.idle();
        assertEquals("someone@mail.example", shared("Email").get("address"));
        assertEquals("测试邮件分享图文，", shared("Email").get("title"));
        assertEquals("分享成功！", toast());
        screen.findViewById(R.id.pw1).performClick();
        clickShareItem("微信朋友圈");
        assertEquals(4, shared("WechatMoments").get("shareType"));
        assertEquals("http://www.portal-a.example/", shared("WechatMoments").get("url"));
    }

    @Test
    public void pushTokenIsKeptAndTheRegistrationIdAndEachMessageReachThePage() {
        WV0_ page = page();
        SPUtils sp = new SPUtils(AppHost.app(), CommonData.OASPU_NAME_LASTONE);
        // A device token is saved during launch.
        assertFalse(sp.getDevice_Token().isEmpty());
        AppHost.phone(page).getPushDeviceRegID("onRegId");
        AppHost.idle();
        // The registration id is passed to the named method as a string argument.
        assertEquals("javascript:onRegId('" + JPushInterface.getRegistrationID(AppHost.app()) + "')",
                AppHost.lastJs(page));
        // The callback name is saved, and each MESSAGE_RECEIVED broadcast carrying the app's
        // category then reaches the page as one call.
        AppHost.phone(page).setPushCallbackMethod("onPush");
        assertEquals("onPush", sp.getJPushCallBackMethod());
        for (String message : new String[]{"hello", "news 2"}) {
            AppHost.app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                    .addCategory(AppHost.app().getPackageName()).putExtra("cn.jpush.android.MESSAGE", message));
            AppHost.idle();
            assertEquals("javascript:onPush('" + message + "')", AppHost.lastJs(page));
        }
    }

    @Test
    public void upVersionShowsBothVersionsAndItsNotesAndWithoutALinkOrOnCancelGoesOn() {
        // State "0" shows the optional layout. With no link, the update button toasts a failure,
        // and 500 ms later WV0_ starts and the screen finishes. Cancel also goes on to WV0_.
        UpVersion screen = upVersion("0", "null");
        assertEquals("V1.0", ((TextView) screen.findViewById(R.id.tv_nowversion)).getText().toString());
        assertEquals("V2.0", ((TextView) screen.findViewById(R.id.tv_upversion)).getText().toString());
        assertEquals("更新说明：\nfaster\nsafer\n", ((TextView) screen.findViewById(R.id.tv_uplog)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.version_update_ly).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.force_version_updvate_ly).getVisibility());
        screen.findViewById(R.id.version_update).performClick();
        assertEquals("下载链接失败！", toast());
        AppHost.idleFor(500);
        assertEquals(WV0_.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        screen.findViewById(R.id.version_cancel).performClick();
        AppHost.idleFor(500);
        assertEquals(WV0_.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDownloadsThePackageOpensItAndGoesOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 5000 zero bytes replace the stale file of the same name.
        String url = serve(new MockResponse().setBody(new Buffer().write(new byte[5000])));
        File apk = download("hdnzszsg2.0.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        UpVersion screen = upVersion("0", url);
        screen.findViewById(R.id.version_update).performClick();
        await(() -> "请15秒内安装APK包！".equals(toast()));
        assertEquals("/app.apk", server.takeRequest().getPath());
        assertArrayEquals(new byte[5000], Files.readAllBytes(apk.toPath()));
        // The package is opened with ACTION_VIEW and the package-archive type through a readable
        // content URI.
        Intent open = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertReadable(open, apk);
        assertEquals("请15秒内安装APK包！", toast());
        // 16500 ms covers the 15 s install window, after which WV0_ starts.
        AppHost.idleFor(16500);
        assertEquals(WV0_.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForcedUpdateShowsOnlyItsButtonAndAFailedDownloadStopsTheApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // back does not pass a forced update: the app stops instead of going on to the first page
        UpVersion back = upVersion("1", "null");
        // Back on a forced screen finishes it without starting anything.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idleFor(1000);
        assertTrue(back.isFinishing());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        // The forced layout shows only its button. A 404 toasts a failure, finishes both the
        // update screen and SplashActivity, starts nothing, and leaves no file behind.
        UpVersion forced = upVersion("1", serve(new MockResponse().setResponseCode(404)));
        assertEquals(View.GONE, forced.findViewById(R.id.version_update_ly).getVisibility());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.force_version_updvate_ly).getVisibility());
        forced.findViewById(R.id.force_version_update).performClick();
        await(() -> "下载失败，请检查手机网络是否连续稳定或重试！".equals(toast()));
        AppHost.idleFor(1000);
        assertTrue(forced.isFinishing());
        assertTrue(SplashActivity.sInstance.isFinishing());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertFalse(download("hdnzszsg2.0.apk").exists());
    }

    @Test
    public void downloadManagerKeepsAFileWhoseMd5MatchesAndFetchesOtherwise() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = serve(new MockResponse().setBody("fresh"));
        File file = download("notes.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        StringBuilder md5 = new StringBuilder();
        // Hex MD5 of "kept", two lowercase digits per byte; for example, byte 0x0a becomes "0a".
        for (byte b : MessageDigest.getInstance("MD5").digest("kept".getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file name and MD5 are joined by CommonData.MD5splite. A match opens the kept file
        // without any request to the server.
        new DownloadManager(activity, url, "notes.txt" + CommonData.MD5splite + md5).showDownloadDialog();
        await(() -> ("文件notes.txt已存在sd卡上" + CommonData.DOWNLOAD_DIR + "目录下").equals(toast()));
        assertEquals(0, server.getRequestCount());
        assertReadable(shadowOf(AppHost.app()).getNextStartedActivity(), file);

        // A mismatched MD5 makes the manager fetch, so the body "fresh" replaces "kept".
        new DownloadManager(activity, url, "notes.txt" + CommonData.MD5splite + "0123").showDownloadDialog();
        await(() -> toast().contains("下载完成"));
        assertEquals("fresh", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without mounted storage the download fails with its own toast.
        new DownloadManager(activity, url, "notes.txt").showDownloadDialog();
        await(() -> "下载失败，没有sd卡".equals(toast()));
    }

    @Test
    public void updateDownloadStartedByAServiceSavesTheFileAndSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Service service = Robolectric.setupService(UpdateService.class);
        String url = serve(new MockResponse().setBody("apk-bytes"));
        // The upVersion DownloadManager is given a Service, not an Activity, as its context.
        new com.velriria.inanming.upVersion.DownloadManager(service, url, "up.apk").downloadTheFile();
        await(() -> "文件up.apk下载完成，保存在sd卡上HDNZ_DownLoad目录下".equals(toast()));
        assertEquals("apk-bytes", new String(Files.readAllBytes(download("up.apk").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * A minimal service that exists only to serve as a context; nothing binds to it.
     */
    public static class UpdateService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void testActivityCopiesTheImageOnlyWithPermissionAndTestActivity2RemovesIt() throws Exception {
        // TestActivity copies login.jpg from SDPath into the files folder as login1.jpg during
        // setup when its permission is granted. Its first button opens TestActivity2, which
        // deletes the copy.
        File source = new File(CommonData.SDPath, "login.jpg");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        File copy = new File(AppHost.app().getFilesDir(), "login1.jpg");
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("jpeg", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        screen.findViewById(R.id.test_layout_button1).performClick();
        assertTrue(AppHost.follow(screen) instanceof TestActivity2);
        assertFalse(copy.exists());

        // With CAMERA denied, only CAMERA is requested. A denied result with request code 1 shows
        // a toast, and no copy is made.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CAMERA);
        TestActivity denied = Robolectric.buildActivity(TestActivity.class).setup().get();
        String[] asked = shadowOf(denied).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        denied.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝了权限，软件会无法正常使用", toast());
        assertFalse(copy.exists());
    }
}
