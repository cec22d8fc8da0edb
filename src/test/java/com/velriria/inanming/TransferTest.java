/*
 * Drives the app's JavaScript bridge, reached as AppHost.phone(page), through uploads, downloads
 * and offline resource updates against a local MockWebServer. It then checks the requests the
 * server recorded, the files written and the javascript: calls the page's WebView was asked to
 * run. The dispatcher set in setUp answers from the answers map, from the current zip, and with a
 * default version-check reply whose version grows with each call. Each test puts its answers up
 * before it calls the bridge. request() then reads the server's queue in order, and until() drives
 * the main looper task by task, so each test takes requests and callbacks in the order the code
 * makes them.
 */
package com.velriria.inanming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * PAGE_BASE plus a name from PAGES gives the activity class that the offline test loads with
     * Class.forName.
     */
    private static final String PAGE_BASE = "com.velriria.inanming.activity.";
    /** Every page whose receiver has the DOWNLOAD_OFFLINE_RESOURCE branch. */
    private static final String[] PAGES = {"WV0_", "WV1_QRCode", "WV2_Location", "WV3_Camera_Photo", "WV4_Camera_Photo",
            "WV5_Camera_Photo", "WV6_Camera_Photo", "WV7_", "WV8_", "WV9_", "WV10_", "WV11_", "WV12_", "WV13_", "WV14_",
            "WV15_", "WV16_", "WV17_", "WV18_", "WV19_", "WV20_", "WV21_", "WV22_", "WV23_", "WV24_", "WV25_",
            "SearchViewActivity"};

    private final MockWebServer server = new MockWebServer();
    /** The server's answers by path; HEAD gets the same headers without the body. */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Each default version-check answer increments this, so the nth one reports "1.0.n"; the
     * offline test reads it back with get() to learn the version it was just given.
     */
    private final AtomicInteger htmlVersion = new AtomicInteger();
    /**
     * Volatile because the test thread writes zip and zipMd5 while the server's dispatcher thread
     * reads them; the MD5 test changes only zipMd5, so the two no longer match.
     */
    private volatile byte[] zip;
    private volatile String zipMd5;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // The default check answer is used only when no test answer sits under that exact
                // path, so a test overrides it with answers.put and restores it with
                // answers.remove.
                if (path.endsWith("/getResourceByCurrentVersion") && !answers.containsKey(path)) {
                    // a newer package each time, with the MD5 the test put up
                    return new MockResponse().setBody("{\"version\":\"1.0." + htmlVersion.incrementAndGet() + "\",\"url\":\""
                            + url("/html.zip") + CommonData.MD5splite + zipMd5 + "\"}");
                }
                if (path.equals("/html.zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip));
                }
                MockResponse answer = answers.get(path);
                if (answer == null) {
                    return new MockResponse().setResponseCode(404);
                }
                // For HEAD, a copy of the answer with an empty body and the real body's length set
                // by hand is returned, e.g. Content-Length 20000 for the 20000-byte download
                // files, so a size check before a GET sees the true size.
                if (request.getMethod().equals("HEAD")) {
                    Buffer body = answer.getBody();
                    return answer.clone().setBody(new Buffer()).setHeader("Content-Length", body == null ? 0 : body.size());
                }
                return answer;
            }
        });
        // Port 0 lets the system pick a free port; url() reads it back with getPort().
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        zip = zipOf("index.html", "<html>v</html>");
        zipMd5 = md5(zip);
        AppHost.forgetFileProviderFolders();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Runs only if the download test replaced SDPath with a symbolic link: the link is
        // deleted, not its target, and the real folder moves back from ".aside", so later tests in
        // the JVM don't write through the link.
        Path sd = Paths.get(CommonData.SDPath);
        if (Files.isSymbolicLink(sd)) {
            Files.delete(sd);
            Files.move(Paths.get(CommonData.SDPath + ".aside"), sd);
        }
    }

    @Test
    public void uploadPostsTheFileUnderThePagesKeyAndNameWithTheInfoFieldsAndRunsTheCallback() throws Exception {
        Activity page = start();
        answers.put("/upload", new MockResponse().setBody("{\"id\":7}"));
        File file = write(new File(CommonData.SDPath, "IMG_0412.jpg"), "JPEG");
        // The six-argument form takes a JSON object whose fields must come out as form parts
        // beside the file part.
        assertTrue(AppHost.phone(page).uploadWithCallback(file.getPath(), url("/upload"),
                "attach", "avatar-u17.jpg", "uploaded", "{\"userId\":\"42\",\"kind\":\"avatar\"}"));
        String body = request("/upload").getBody().readUtf8();
        assertTrue(body, body.contains("name=\"userId\"") && body.contains("42") && body.contains("name=\"kind\""));
        assertTrue(body, body.contains("name=\"attach\"; filename=\"avatar-u17.jpg\"") && body.contains("JPEG"));
        assertEquals("javascript:uploaded('{\"id\":7}')", last(until(page, "uploaded(")));
        answers.put("/upload", new MockResponse().setBody("{\"id\":8}"));
        // The five-argument form sends the same file under the part name and file name given, so
        // the body holds "JPEG" but not the file's own name.
        assertTrue(AppHost.phone(page).uploadWithCallback(file.getPath(), url("/upload"), "doc", "scan.png", "sent"));
        body = request("/upload").getBody().readUtf8();
        assertTrue(body, body.contains("name=\"doc\"; filename=\"scan.png\"") && body.contains("JPEG") && !body.contains("IMG_0412"));
        assertEquals("javascript:sent('{\"id\":8}')", last(until(page, "sent(")));
    }

    @Test
    public void uploadAnswersFalseOnAMissingArgumentAndTheServerErrorReachesTheCallback() throws Exception {
        Activity page = start();
        File file = write(new File(CommonData.SDPath, "doc.txt"), "text");
        String upload = url("/upload");
        // An empty part name or a null callback gives false at once.
        assertFalse(AppHost.phone(page).uploadWithCallback(file.getPath(), upload, "", "doc.txt", "uploaded"));
        assertFalse(AppHost.phone(page).uploadWithCallback(file.getPath(), upload, "file", "doc.txt", null, "{}"));
        // a missing file, or info that is no JSON, sends nothing and the page hears it
        assertTrue(AppHost.phone(page).uploadWithCallback(file.getPath() + ".none", upload, "file", "doc.txt", "gone"));
        // Read without running the looper, so this callback has already been asked for by the time
        // uploadWithCallback returns.
        assertEquals("javascript:gone('')", AppHost.lastJs(page));
        assertTrue(AppHost.phone(page).uploadWithCallback(file.getPath(), upload, "file", "doc.txt", "bad", "not json"));
        assertEquals("javascript:bad('')", AppHost.lastJs(page));
        answers.put("/upload", new MockResponse().setResponseCode(500));
        assertTrue(AppHost.phone(page).uploadWithCallback(file.getPath(), upload, "file", "doc.txt", "uploaded"));
        request("/upload");
        // Only the 500 upload reached the server; the calls that gave false, the missing file and
        // the non-JSON info made no request.
        assertEquals(1, server.getRequestCount());
        String js = last(until(page, "uploaded("));
        // The error text handed to the callback is the response's toString, which starts
        // "Response{" and holds "code=500".
        assertTrue(js, js.startsWith("javascript:uploaded('Response{") && js.contains("code=500"));
    }

    @Test
    public void downloadSavesUnderSDPathWithProgressThenCallbackAndAFailureRunsError() throws Exception {
        Activity page = start();
        // CommonData.SDPath was fixed by the first test of this JVM; on a phone it lies in this app's files folder
        Path sd = Paths.get(CommonData.SDPath);
        Path here = new File(AppHost.app().getFilesDir(), CommonData.SDPath_After).toPath();
        // createDirectories makes the app's folder first; isSameFile is true when SDPath already
        // is that folder, and then nothing is moved or linked.
        if (!Files.isSameFile(sd, Files.createDirectories(here))) {
            Files.move(sd, Paths.get(CommonData.SDPath + ".aside"));
            Files.createSymbolicLink(sd, here);
        }
        answers.put("/files/report.pdf", new MockResponse().setBody("%PDF report"));
        assertTrue(AppHost.phone(page).downloadWithCallback(url("/files/report.pdf"), "saved", "loading", "failed"));
        // The download is sent as a POST, not a GET.
        assertEquals("POST", request("/files/report.pdf").getMethod());
        List<String> js = until(page, "saved(");
        File saved = new File(CommonData.SDPath, "report.pdf");
        // With so small a body the first call is progress at 100; the last is the callback with
        // the saved file's absolute path.
        assertEquals("javascript:loading('100')", js.get(0));
        assertEquals("javascript:saved('" + saved.getAbsolutePath() + "')", js.get(js.size() - 1));
        assertEquals("%PDF report", read(saved));
        // Saving the file also started an activity to open it, typed from the .pdf name.
        Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // no file type: the same form; a failed download runs error
        assertTrue(AppHost.phone(page).downloadWithCallback(url("/files/gone.pdf"), "saved", "loading", "failed", ""));
        request("/files/gone.pdf");
        assertEquals("javascript:failed('50')", until(page, "failed(").get(0));
        // A failed download leaves no file behind.
        assertFalse(new File(CommonData.SDPath, "gone.pdf").exists());
    }

    @Test
    public void downloadWithFileTypeGoesThroughOkDownloadOrOkUtilsIntoTheDownloadFolder() throws Exception {
        Activity page = start();
        // Android makes the manifest's providers before the app starts; okdownload takes its context from its own
        ProviderInfo info = AppHost.app().getPackageManager()
                .resolveContentProvider(AppHost.app().getPackageName() + ".com.liulishuo.okdownload", 0);
        assertNotNull(info);
        // create(info) attaches the provider info and runs its onCreate, which Robolectric would
        // otherwise not do for this provider.
        Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        File folder = new File(Environment.getExternalStorageDirectory(), "inanming/file");
        // Gives StatFs figures for the external storage path, so any code that asks StatFs about
        // that path gets numbers back.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        byte[] data = new byte[20000];
        // All three names are sent with fileType "pdf", yet each is saved under its own name in
        // the download folder.
        for (String name : new String[]{"manual.pdf", "photo.png", "app.apk"}) {
            answers.put("/d/" + name, new MockResponse().setBody(new Buffer().write(data)));
            assertTrue(AppHost.phone(page).downloadWithCallback(url("/d/" + name), "saved", "loading", "failed", "pdf"));
            // request() drops queued requests to other paths, so any extra asks okdownload made
            // for the previous file are skipped here.
            request("/d/" + name);
            List<String> js = until(page, "saved(");
            File saved = new File(folder, name);
            assertEquals(js.toString(), "javascript:saved('" + saved.getAbsolutePath() + "')", js.get(js.size() - 1));
            assertEquals("javascript:loading('100')", js.get(js.size() - 2));
            assertEquals(data.length, saved.length());
        }
        // The first activity started since start() cleared the list is the apk's installer, so the
        // pdf and png downloads on this path start none.
        Intent install = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The png must be announced with a media-scanner broadcast carrying its file URI.
        boolean scanned = false;
        for (Intent sent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
                    && Uri.fromFile(new File(folder, "photo.png")).equals(sent.getData());
        }
        assertTrue(scanned);
        // a server error ends the task with the page's error method
        assertTrue(AppHost.phone(page).downloadWithCallback(url("/d/lost.pdf"), "saved", "loading", "failed", "pdf"));
        request("/d/lost.pdf");
        String failed = until(page, "failed(").get(0);
        assertTrue(failed, failed.startsWith("javascript:failed('") && failed.contains("404"));
        // an https link without a known extension goes through OkUtils and is saved as <time>.<fileType>
        answers.put("/view", new MockResponse().setBody("sheet"));
        String url = url("/view?from=https://");
        assertTrue(AppHost.phone(page).downloadWithCallback(url, "saved", "loading", "failed", "xlsx"));
        request("/view");
        List<String> js = until(page, "saved(");
        assertEquals("javascript:loading('100')", js.get(0));
        // The saved name holds a time, so the path is recovered from the callback text by
        // stripping the javascript:saved(' prefix and the closing ').
        String path = js.get(1).replaceAll("^javascript:saved\\('(.*)'\\)$", "$1");
        assertTrue(path, path.startsWith(folder.getAbsolutePath() + "/") && path.endsWith(".xlsx"));
        assertEquals("sheet", read(new File(path)));
        // /none has no answer; on this path a failure gives the fixed text 'error' and shows a
        // toast.
        assertTrue(AppHost.phone(page).downloadWithCallback(url("/none?https://"), "saved", "loading", "failed", "doc"));
        request("/none");
        assertEquals("javascript:failed('error')", until(page, "failed(").get(0));
        assertEquals("文件下载失败...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineResourceIsCheckedDownloadedUnpackedAndSavedOnEveryPage() throws Exception {
        // This test doesn't use start(); it opens every page directly with the extras those pages
        // read.
        AppHost.grantAll();
        AppHost.setNetwork(true);
        // An empty stored version makes the first check send CommonData.defaultHtmlVersion.
        new SPUtils(AppHost.app(), CommonData.OASPU_NAME_LASTONE).setHtmlVersion("");
        String version = CommonData.defaultHtmlVersion;
        // The version carries from page to page: the first page sends defaultHtmlVersion and is
        // given 1.0.1, the second sends 1.0.1 and is given 1.0.2, and so on.
        for (String name : PAGES) {
            // opened as openView (openSearchViewWithCallback for the search page) opens a page
            Intent open = new Intent(AppHost.app(), Class.forName(PAGE_BASE + name))
                    .putExtra("URL", url("/" + name + ".html")).putExtra("JSname", name).putExtra("isCache", "false")
                    .putExtra("url", url("/search.html")).putExtra("searchJSMethod", "search");
            // setup() runs the page through create, start and resume, so its receiver is
            // registered before offline() looks for it.
            Activity page = Robolectric.buildActivity(Class.forName(PAGE_BASE + name).asSubclass(Activity.class), open).setup().get();
            AppHost.idle();
            File html = new File(CommonData.SDPath, "html/" + name + ".html");
            // Each page gets a package holding only <name>.html whose text is its name, so reading
            // that file back proves this page's package was unpacked.
            zip = zipOf(name + ".html", name);
            zipMd5 = md5(zip);
            offline(page, url("/api"), "updated", "loading");
            assertEquals(name, version, request("/api/m/staticResourceVersion/getResourceByCurrentVersion")
                    .getRequestUrl().queryParameter("currentVersion"));
            request("/html.zip");
            // Exactly two calls in this order: progress at 100, then the callback with '1'.
            assertEquals(name, "[javascript:loading('100'), javascript:updated('1')]", until(page, "updated(").toString());
            version = "1.0." + htmlVersion.get();
            assertEquals(name, version, AppHost.phone(page).getStaticResourceVersion());
            assertEquals(name, name, read(html));
            // The downloaded zip is removed once it is unpacked.
            assertFalse(new File(CommonData.SDPath, "html.zip").exists());
        }
    }

    @Test
    public void offlineResourceUpToDateBadMd5FailureAndEmptyArgumentsEachReachThePage() throws Exception {
        Activity page = start();
        SPUtils sp = new SPUtils(AppHost.app(), CommonData.OASPU_NAME_LASTONE);
        sp.setHtmlVersion("2.0.0");
        String check = "/m/staticResourceVersion/getResourceByCurrentVersion";
        answers.put(check, new MockResponse().setBody("{\"version\":\"2.0.0\",\"url\":\"\"}"));
        offline(page, url("/"), "done", "loading");
        assertEquals("2.0.0", request(check).getRequestUrl().queryParameter("currentVersion"));
        // When the server reports the stored version, the callback gets '0' and nothing is
        // downloaded, so no progress call is made.
        assertEquals("[javascript:done('0')]", until(page, "done(").toString());
        answers.remove(check);
        // An MD5 that doesn't match the zip: the package is still downloaded, but the callback
        // gets MD5_ERROR and the stored version stays 2.0.0.
        zipMd5 = "0123456789abcdef0123456789abcdef";
        offline(page, url("/"), "done", "loading");
        request(check);
        request("/html.zip");
        // last() is used because progress calls may come before the callback.
        assertEquals("javascript:done('MD5_ERROR')", last(until(page, "done(")));
        assertEquals("2.0.0", sp.getHtmlVersion());
        answers.put(check, new MockResponse().setResponseCode(500));
        // With an empty progress name and a 500 on the check, the only call is the callback with
        // 'ERROR'.
        offline(page, url("/"), "done", "");
        request(check);
        assertEquals("[javascript:done('ERROR')]", until(page, "done(").toString());
        // An empty URL shows a toast and sends no broadcast, so the count must not change.
        int sent = shadowOf(AppHost.app()).getBroadcastIntents().size();
        AppHost.phone(page).downloadAppOfflineResource("", "done", "loading");
        assertEquals("下载APP离线资源参数为空...", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, shadowOf(AppHost.app()).getBroadcastIntents().size());
    }

    /**
     * Opens the app at its splash page, lets 5 s of looper time pass so the splash moves on, and
     * returns the page it opened. The started-activity list is cleared so later checks see only
     * what the test's own calls start.
     */
    private Activity start() {
        AppHost.grantAll();
        AppHost.setNetwork(true);
        Activity splash = AppHost.launch();
        AppHost.idleFor(5000);
        Activity page = AppHost.follow(splash);
        shadowOf(AppHost.app()).clearNextStartedActivities();
        return page;
    }

    /**
     * The page asks for its offline resource; its receiver gets the broadcast with the page as the context, as
     * Android hands it to a receiver that an activity registered (Robolectric hands it the ContextImpl). Unlike
     * AppHost.asOnDevice this delivers at once, before the looper runs the download's first callbacks.
     */
    private void offline(Activity page, String url, String callback, String progress) {
        AppHost.phone(page).downloadAppOfflineResource(url, callback, progress);
        List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
        // The newest broadcast is the one downloadAppOfflineResource just sent.
        Intent intent = sent.get(sent.size() - 1);
        for (ShadowApplication.Wrapper w : shadowOf(AppHost.app()).getRegisteredReceivers()) {
            // Only receivers declared inside this page's class (names starting with "<Page>$")
            // whose filter takes the action are called, so receivers of other open pages are left
            // out.
            if (w.broadcastReceiver.getClass().getName().startsWith(page.getClass().getName() + "$")
                    && w.intentFilter.matchAction(intent.getAction())) {
                w.broadcastReceiver.onReceive(page, intent);
            }
        }
    }

    /** The next request to {@code path} that the server got (okdownload asks more than once for a file). */
    private RecordedRequest request(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            // Waits up to 10 s for each request; on a timeout the assertion fails with the awaited
            // path as its message. Requests to other paths are taken from the queue and dropped.
            request = server.takeRequest(10, TimeUnit.SECONDS);
            assertTrue(path, request != null);
        } while (!request.getRequestUrl().encodedPath().equals(path));
        return request;
    }

    /** Runs the main looper task by task, collecting what the page's WebView is asked to run, until {@code end}. */
    private static List<String> until(Activity page, String end) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        // Starts from the page's current call so an earlier one isn't counted; a call equal to the
        // one before is recorded once, so two loading('100') in a row appear as one.
        String last = AppHost.lastJs(page);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // While the looper is idle, background threads such as the HTTP clients may still post
            // work, so the loop sleeps 5 ms and looks again until the 10 s deadline.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            String js = AppHost.lastJs(page);
            if (js != null && !js.equals(last)) {
                seen.add(last = js);
                // The returned list ends with the call that starts with end.
                if (js.startsWith("javascript:" + end)) {
                    return seen;
                }
            }
        }
        throw new AssertionError("no " + end + " after " + seen);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] zipOf(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory; toByteArray is called after the
        // try so the bytes form a complete archive.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads it to 32 hex digits, so a digest
        // starting with byte 0x0a gives "0a…" rather than 31 characters.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
