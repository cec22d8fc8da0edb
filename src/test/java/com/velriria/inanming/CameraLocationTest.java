/*
 * Robolectric tests that drive the app's JavaScript bridge from pages opened through openView, and
 * check the javascript: URL each page last ran. setUp grants permissions, turns the network on,
 * launches the splash screen, idles 5000 ms and follows it to the home activity, so every test
 * starts from that activity. A test opens a page with open(), calls one bridge method, and answers
 * whatever the page started for a result with helpers that play the system's part: runForResult,
 * refuse, pick-like receiveResult calls, picture for content URIs and at for GPS fixes. Camera
 * loops open each page from the previous one, so they walk WV3 to WV6 of the camera pages in
 * order. Results are also checked through static fields of CommonData and BaiduFileUtil, which the
 * pages write when they answer.
 */
package com.velriria.inanming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velriria.inanming.activity.WV2_Location;
import com.velriria.inanming.dialog.CommonDialog;
import com.velriria.inanming.dialog.CommonDialogBean;
import com.velriria.inanming.utils.BaiduFileUtil;
import com.velriria.inanming.utils.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Camera, ID card, album, image edit, QR scan and location, from the bridge of the pages openView hands out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraLocationTest {

    /**
     * The URL given to openView and as the URL extra of built pages; the tests only pass it on and
     * compare against it.
     */
    private static final String URL = "https://127.0.0.1/page.html";
    /**
     * The activity the splash leads to; every test's first open() starts from it.
     */
    private Activity home;

    @Before
    public void setUp() {
        // Permissions are granted before launch so no runtime prompt stands between the splash and
        // the home activity.
        AppHost.grantAll();
        AppHost.setNetwork(true);
        Activity splash = AppHost.launch();
        // Idles 5000 ms so the splash has time to start its next activity before follow() takes it
        // up.
        AppHost.idleFor(5000);
        home = AppHost.follow(splash);
    }

    @Test
    public void idCardAndPlainPhotoOnEachCameraPage() throws IOException {
        // Each pair maps the first bridge argument to the content type the camera intent must
        // carry: "1" front of the card, "2" back, and both "3" and the empty string the general
        // camera.
        String[][] cases = {{"1", CameraActivity.CONTENT_TYPE_ID_CARD_FRONT}, {"2", CameraActivity.CONTENT_TYPE_ID_CARD_BACK},
                {"3", CameraActivity.CONTENT_TYPE_GENERAL}, {"", CameraActivity.CONTENT_TYPE_GENERAL}};
        Activity page = home;
        // Each pass opens the next page from the current one, so n = 3 expects WV3_Camera_Photo, n
        // = 4 expects WV4_Camera_Photo, and so on to 6.
        for (int n = 3; n <= 6; n++) {
            page = open(page, "camera");
            assertEquals("WV" + n + "_Camera_Photo", page.getClass().getSimpleName());
            for (String[] c : cases) {
                assertTrue(AppHost.phone(page).openCameraWithCallback(c[0], "onPhoto"));
                AppHost.idle();
                // peek leaves the intent queued, so runForResult can still take it with
                // getNextStartedActivityForResult.
                Intent camera = shadowOf(page).peekNextStartedActivityForResult().intent;
                assertEquals(c[1], camera.getStringExtra(CameraActivity.KEY_CONTENT_TYPE));
                String photo = camera.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH);
                // A photo file is written at the output path the page chose; without it the page
                // runs no callback, as the next test shows.
                write(new File(photo), new byte[]{1, 2, 3});
                runForResult(page);
                // The callback receives the output path quoted as a single JavaScript string
                // argument.
                assertEquals(page + " " + c[0], "javascript:onPhoto('" + photo + "')", AppHost.lastJs(page));
                // The page also records the path in BaiduFileUtil.nowPath, and the file sits
                // directly in CommonData.SDPath.
                assertEquals(photo, BaiduFileUtil.nowPath);
                assertEquals(CommonData.SDPath, new File(photo).getParent());
            }
        }
    }

    @Test
    public void cameraAnswersFalseWithoutCallbackAndRunsNothingWhenNoPhotoWasTaken() {
        Activity page = open(home, "camera");
        // An empty callback makes the bridge answer false.
        assertFalse(AppHost.phone(page).openCameraWithCallback("1", ""));
        AppHost.idle();
        // Even so an activity is started for a result, and its component is the page's own class.
        assertEquals(page.getClass().getName(), shadowOf(page).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        AppHost.phone(page).openCameraWithCallback("1", "onPhoto");
        AppHost.idle();
        // No file was written at any output path before the result comes back, so no JavaScript
        // may have run and lastJs stays null.
        runForResult(page);
        assertNull(AppHost.lastJs(page));
    }

    @Test
    public void albumPictureIsCroppedCompressedAndHandedOnOnEachCameraPage() throws IOException {
        Activity page = home;
        for (int n = 3; n <= 6; n++) {
            page = open(page, "camera");
            // The page answers the album request with an ACTION_GET_CONTENT picker started for a
            // result.
            assertTrue(AppHost.phone(page).openPhotoalbumWithCallback("onAlbum"));
            AppHost.idle();
            ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
            // n keeps each page's content URI distinct; the 2000 x 1000 plain picture is
            // registered behind it so the page can read it.
            Uri picked = picture(page, "content://media/external/images/media/" + n, plain(2000, 1000));
            shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
            AppHost.idle();
            // After a picked picture the page starts a crop on that same URI before answering
            // JavaScript.
            ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            assertEquals(picked, crop.intent.getData());
            // The crop result is put behind the EXTRA_OUTPUT URI the page chose, as a 1500 x 1500
            // picture, since the crop returns no data intent.
            picture(page, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), plain(1500, 1500));
            shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);
            AppHost.idle();
            // The page publishes the compressed result path in CommonData.local_picture_path; it
            // must be a decodable image inside SDPath.
            String path = CommonData.local_picture_path;
            assertEquals(page.toString(), "javascript:onAlbum('" + path + "')", AppHost.lastJs(page));
            assertEquals(CommonData.SDPath, new File(path).getParent());
            try (FileInputStream in = new FileInputStream(path)) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        }
    }

    @Test
    public void albumAnswersErrorWhenRefusedOrCancelledOnEachCameraPage() {
        Activity page = home;
        for (int n = 3; n <= 6; n++) {
            page = open(page, "camera");
            // Denying myPermissions before the call makes the page ask for them, and refuse() then
            // answers with a refusal.
            shadowOf(AppHost.app()).denyPermissions(CommonData.myPermissions);
            AppHost.phone(page).openPhotoalbumWithCallback("onAlbum");
            AppHost.idle();
            refuse(page);
            // A refused permission makes the callback receive the literal 'ERROR'.
            assertEquals(page.toString(), "javascript:onAlbum('ERROR')", AppHost.lastJs(page));
            // Permissions are granted again so the cancel case below reaches the picker.
            AppHost.grantAll();
            AppHost.phone(page).openPhotoalbumWithCallback("onCancel");
            AppHost.idle();
            // A cancelled picker with no data also answers 'ERROR'.
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            AppHost.idle();
            assertEquals(page.toString(), "javascript:onCancel('ERROR')", AppHost.lastJs(page));
        }
        // An empty callback makes the album call answer false.
        assertFalse(AppHost.phone(page).openPhotoalbumWithCallback(""));
    }

    @Test
    public void editedImageIsHandedOnOnEachCameraPage() throws IOException {
        Activity page = home;
        for (int n = 3; n <= 6; n++) {
            page = open(page, "camera");
            // The input lives in the page's files dir and ends in n, so each page edits a
            // different file.
            File in = new File(page.getFilesDir(), "in" + n + ".jpg");
            write(in, new byte[]{4, 5, (byte) n});
            assertTrue(AppHost.phone(page).editImageWithCallback(in.getPath(), "onEdit"));
            // The editor intent names its output path in the "extra_output" extra; it is read
            // before runForResult pops the intent.
            String out = shadowOf(page).peekNextStartedActivityForResult().intent.getStringExtra("extra_output");
            runForResult(page);
            assertEquals(page.toString(), "javascript:onEdit('" + out + "')", AppHost.lastJs(page));
            // The edited file lands in the edit folder under SDPath, with the same bytes as the
            // input since the editor made no changes.
            assertEquals(CommonData.SDPath + "/edit", new File(out).getParent());
            assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(new File(out).toPath()));
            // nothing was edited: the page answers an empty path
            AppHost.phone(page).editImageWithCallback(new File(page.getFilesDir(), "none.jpg").getPath(), "onNone");
            runForResult(page);
            assertEquals(page.toString(), "javascript:onNone('')", AppHost.lastJs(page));
            // the editor left with back gives no result intent: the page answers an empty path too
            AppHost.phone(page).editImageWithCallback(in.getPath(), "onLeft");
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals(page.toString(), "javascript:onLeft('')", AppHost.lastJs(page));
        }
        // An empty image path or an empty callback makes the edit call answer false.
        assertFalse(AppHost.phone(page).editImageWithCallback("", "onEdit"));
        // /x.jpg only serves as a non-empty path, so that the empty callback alone decides the
        // answer.
        assertFalse(AppHost.phone(page).editImageWithCallback("/x.jpg", ""));
    }

    @Test
    public void qrCodeFromCameraPreviewRunsCallbackAndCloses() throws Exception {
        Activity page = open(home, "qr_code");
        // The qr_code function opens the page class WV1_QRCode.
        assertEquals("WV1_QRCode", page.getClass().getSimpleName());
        assertTrue(AppHost.phone(page).scanQRCodeWithCallback("onScan"));
        // The scan starts a capture activity, which follow() returns.
        Activity capture = AppHost.follow(page);
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // The capture layout's root holds only the preview surface when the album argument is not
        // given.
        assertEquals(1, root.getChildCount()); // no album button unless asked for
        // Robolectric's fake surface holder is used, and its callbacks are fired by hand so the
        // capture screen opens its camera as on a real surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The capture activity's private camera field is read through reflection, so the test can
        // feed it a preview frame.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at exactly the preview size, so one matrix cell maps to one luma
        // byte.
        BitMatrix code = qr("order-42", size.width, size.height);
        // An NV21 frame is width*height luma bytes followed by half as many chroma bytes; a 320 x
        // 240 preview, for example, takes 76800 + 38400 = 115200 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is filled: dark modules become 0 and light ones 255, and the
                // chroma bytes stay 0.
                nv21[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // the frame is decoded on a worker thread that hands the text back to the main looper
        for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
            // At most 500 rounds of 10 ms, about five seconds, are allowed for decoding before the
            // asserts run.
            Thread.sleep(10);
            AppHost.idle();
        }
        assertEquals("javascript:onScan('order-42')", AppHost.lastJs(page));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void qrCodeFromAlbumSaysSoWhenThePictureHasNoCode() throws Exception {
        Activity page = open(home, "qr_code");
        // The second argument "true" adds an album button as the root's second child.
        AppHost.phone(page).scanQRCodeWithCallback("onScan", "true");
        Activity capture = AppHost.follow(page);
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the album button starts the picker for a result, which the test answers twice
        // with the same intent.
        root.getChildAt(1).performClick();
        Intent album = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(picture(capture, "content://media/external/images/media/1", plain(600, 400))));
        // The capture screen only shows a toast and stays open, and no callback runs.
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());
        assertNull(AppHost.lastJs(page));
        BitMatrix code = qr("https://127.0.0.1/o?id=7", 400, 400);
        int[] pixels = new int[400 * 400];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i lies at x = i % 400 and y = i / 400; i = 401, for example, is cell (1, 1).
            // Dark cells become opaque black and light cells opaque white.
            pixels[i] = code.get(i % 400, i / 400) ? 0xff000000 : 0xffffffff;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
        shadowOf(capture).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(picture(capture, "content://media/external/images/media/2", bitmap)));
        // A readable code runs the scan callback with the decoded text and closes the capture
        // screen.
        assertEquals("javascript:onScan('https://127.0.0.1/o?id=7')", AppHost.lastJs(page));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void locationIsHandedToTheLocationPage() {
        Activity page = open(home, "location");
        assertTrue(page instanceof WV2_Location);
        LocationManager lm = locationManager();
        // GPS is enabled and a fix simulated before the call, so the page can answer at once.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(at(31.25, 121.5));
        // The JSON lists longitude before latitude, and success is the string "1", not a number.
        assertEquals("javascript:onLoc('{\"longitude\":121.5,\"latitude\":31.25,\"success\":\"1\"}')", locate(page, "onLoc"));
    }

    @Test
    public void locationFixGpsSettingsAndRefusalOnEveryPageThatHandlesIt() throws Exception {
        List<Activity> pages = new ArrayList<>();
        // All 25 pool pages are built directly with the extras openView gives: 1 is the QR page, 2
        // the location page, 3 to 6 the camera pages, and 7 to 25 plain WV<n>_ pages.
        for (int n = 1; n <= 25; n++) {
            String name = n == 1 ? "WV1_QRCode" : n == 2 ? "WV2_Location" : n <= 6 ? "WV" + n + "_Camera_Photo" : "WV" + n + "_";
            Class<? extends Activity> cls = Class.forName("com.velriria.inanming.activity." + name).asSubclass(Activity.class);
            pages.add(Robolectric.buildActivity(cls, new Intent(AppHost.app(), cls).putExtra("URL", URL)
                    .putExtra("JSname", "js" + n).putExtra("isCache", "false")).setup().get());
        }
        // The search page opened from home is checked as a 26th page.
        AppHost.phone(home).openSearchViewWithCallback(URL, "onSearch", "onBack");
        pages.add(AppHost.follow(home));
        LocationManager lm = locationManager();
        for (Activity page : pages) {
            String name = page.getClass().getSimpleName();
            // no fix known yet: the next fix is handed on; one west and south of 0,0 is a fix too
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // With no last known fix, the page must wait for the next one instead of answering at
            // once.
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            // The value returned here is not checked, since the fix only arrives on the next line.
            locate(page, "onFix");
            // A fix south and west of 0,0 has negative numbers, and the page passes them on as
            // -20.0 and -10.0.
            shadowOf(lm).simulateLocation(at(-10, -20));
            AppHost.idle();
            assertEquals(name, "javascript:onFix('{\"longitude\":-20.0,\"latitude\":-10.0,\"success\":\"1\"}')", AppHost.lastJs(page));
            // GPS off: the page offers the settings and locates when they return with GPS on
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            locate(page, "onGps");
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle();
            ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(name, Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
            // GPS is turned on and a fix set before the settings screen returns, so the page can
            // locate on its return.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(lm).simulateLocation(at(22.5, 114.0));
            // The settings screen returns RESULT_CANCELED, yet the page still locates and answers.
            shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            AppHost.idle();
            assertEquals(name, "javascript:onGps('{\"longitude\":114.0,\"latitude\":22.5,\"success\":\"1\"}')", AppHost.lastJs(page));
            // refused: the page's location callback hears ERROR
            shadowOf(AppHost.app()).denyPermissions(CommonData.LOCATION_PERMISSIONS);
            locate(page, "onDeny");
            refuse(page);
            assertEquals(name, "javascript:onDeny('ERROR')", AppHost.lastJs(page));
            // Permissions are granted again so the next page starts from the same state.
            AppHost.grantAll();
        }
    }

    @Test
    public void commonDialogClosesTheCameraPageThatOpenedItOnOkOnly() {
        Activity page = home;
        for (int n = 3; n <= 6; n++) {
            page = open(page, "camera");
            CommonDialogBean bean = new CommonDialogBean();
            bean.setTitle("提示");
            bean.setContent("真的要终止当前操作吗？");
            bean.setOk_name("终止");
            // Cancel is clicked before OK, so the page is still open when the OK case checks that
            // only OK closes it.
            for (int id : new int[]{R.id.commondialog_cancel, R.id.commondialog_ok}) {
                // The Flag extra names the page's class; the dialog closes the page whose class it
                // names.
                Intent ask = new Intent(page, CommonDialog.class).putExtra("Flag", page.getClass().getName()).putExtra("setBean", bean);
                Activity dialog = Robolectric.buildActivity(CommonDialog.class, ask).setup().get();
                assertEquals("真的要终止当前操作吗？", ((TextView) dialog.findViewById(R.id.commondialog_content)).getText().toString());
                dialog.findViewById(id).performClick();
                AppHost.idle();
                // The dialog itself closes on either button.
                assertTrue(dialog.isFinishing());
                assertEquals(page + " " + id, id == R.id.commondialog_ok, page.isFinishing());
            }
        }
    }

    /**
     * The function name picks the kind of page openView starts ("camera", "qr_code", "location");
     * the callback name is "js_" plus that name.
     */
    private Activity open(Activity from, String function) {
        // openView must answer true, and follow() then returns the activity it started.
        assertTrue(AppHost.phone(from).openView(URL, "js_" + function, function));
        return AppHost.follow(from);
    }

    /** Runs the screen (a stand-in) that page started for a result and hands its result back to page. */
    private static void runForResult(Activity page) {
        // Pops the next intent started for a result, so each call handles the oldest one still
        // queued.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        try {
            Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the started screen through create, start and resume, so any setResult
            // it makes during those steps is recorded.
            Activity screen = Robolectric.buildActivity(cls, started.intent).setup().get();
            // The screen's recorded result code and intent are handed back to page as the system
            // would.
            shadowOf(page).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test, not the helper.
            throw new AssertionError(e);
        }
        AppHost.idle();
    }

    /** Answers the page's last permission request with a refusal, as the system does. */
    private static void refuse(Activity page) {
        // Robolectric records the request but never answers it, so the answer is delivered by hand
        // through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // Each requested permission gets PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppHost.idle();
    }

    private static String locate(Activity page, String callback) {
        // Marks the page as running on a device before the bridge call.
        AppHost.asOnDevice(page);
        AppHost.phone(page).getCLLocationCoordinate2DWithCallback(callback);
        AppHost.idle();
        // Returns the last JavaScript the page ran, which may be an earlier one if the fix is
        // still to come.
        return AppHost.lastJs(page);
    }

    private static LocationManager locationManager() {
        return (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Puts a PNG of bitmap behind uri, as the album or crop app does. */
    private static Uri picture(Activity activity, String uri, Bitmap bitmap) throws IOException {
        final File file = File.createTempFile("pic", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri parsed = Uri.parse(uri);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(parsed, () -> {
            try {
                // A new stream is opened on every read, so the same URI can be read more than
                // once.
                return new FileInputStream(file);
            } catch (IOException e) {
                // IOException is checked, so it is wrapped to fit inside the supplier lambda.
                throw new UncheckedIOException(e);
            }
        });
        return parsed;
    }

    private static Bitmap plain(int width, int height) {
        // A picture of one opaque colour throughout, so it holds no QR code; it serves where only
        // the size or a readable image matters.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        return bitmap;
    }

    private static BitMatrix qr(String text, int width, int height) throws Exception {
        // The matrix covers exactly width x height cells, so callers can index it by pixel.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
