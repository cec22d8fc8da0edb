package com.velriria.inanming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.CoordinateTransformUtil;
import com.velriria.inanming.utils.FileSwitchBase64;
import com.velriria.inanming.utils.NavigationBarUtils;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.TestActivity;
import com.velriria.inanming.utils.UMeng_Utils;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StorageDeviceTest {

    private WV0_ page;

    /** The bridge "Phone" of the first page, reached from the launcher as a user does. */
    private WV_JavaScriptinterface phone() {
        AppHost.grantAll();
        AppHost.setNetwork(true);
        Activity splash = AppHost.launch();
        AppHost.idleFor(5000);
        page = AppHost.follow(splash);
        return AppHost.phone(page);
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File file = new File(AppHost.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void saveDataKeepsTempValuesForTheRunAndOthersInPreferences() {
        WV_JavaScriptinterface phone = phone();
        CommonData.tempCacheMap.clear();
        SPUtils sp = new SPUtils(page, CommonData.OASPU_NAME_LASTONE);

        assertTrue(phone.saveData("token", "t1", "0"));
        assertEquals("t1", phone.getData("token", "0"));
        assertEquals("", phone.getData("token", "1"));
        assertEquals("", sp.getData("token"));

        assertTrue(phone.saveData("city", "c1", "1"));
        assertEquals("c1", phone.getData("city", "1"));
        assertEquals("c1", sp.getData("city"));
        assertNull(phone.getData("city", "0"));

        assertTrue(phone.removeData("token", "0"));
        assertTrue(phone.removeData("city", "1"));
        assertNull(phone.getData("token", "0"));
        assertEquals("", phone.getData("city", "1"));

        assertFalse(phone.saveData("", "x", "0"));
        assertEquals("", phone.getData("", "1"));
        assertFalse(phone.removeData("", "1"));
        assertTrue(CommonData.tempCacheMap.isEmpty());
    }

    @Test
    public void savedUserIsReadBackAsJsonUntilRemoved() throws Exception {
        WV_JavaScriptinterface phone = phone();
        assertEquals("", phone.getUserinfo());

        assertTrue(phone.saveUserinfo("alice", "pw1"));
        JSONObject user = new JSONObject(phone.getUserinfo());
        assertEquals("alice", user.getString("username"));
        assertEquals("pw1", user.getString("password"));

        assertTrue(phone.removeUserInfo());
        assertEquals("", phone.getUserinfo());
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedWithItsToast() {
        WV_JavaScriptinterface phone = phone();
        assertFalse(phone.saveUserinfo("", "pw"));
        assertEquals("账号密码输入有误！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertFalse(phone.saveUserinfo("bob", null));
        assertEquals("账号密码输入有误！", ShadowToast.getTextOfLatestToast());
        assertEquals("", phone.getUserinfo());
    }

    @Test
    public void pageSqlRunsOnTheAppsOwnDatabaseAndRowsComeBackAsJson() throws Exception {
        WV_JavaScriptinterface phone = phone();
        assertFalse(phone.isTableExist_DB("notes"));
        assertTrue(phone.createTable_DB("CREATE TABLE notes(id INTEGER PRIMARY KEY, title TEXT, score REAL, memo TEXT)"));
        assertTrue(phone.isTableExist_DB("notes"));
        assertTrue(phone.insertValues_DB("INSERT INTO notes(title, score) VALUES('a', 1.5)"));
        assertTrue(phone.insertValues_DB("INSERT INTO notes(title, score) VALUES('b', 2)"));
        assertTrue(phone.updataValue_DB("UPDATE notes SET title='a2' WHERE id=1"));
        assertTrue(phone.deletValue_DB("DELETE FROM notes WHERE title='b'"));

        JSONArray rows = new JSONArray(phone.selectValue_DB("SELECT * FROM notes"));
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals(1, row.getLong("id"));
        assertEquals("a2", row.getString("title"));
        assertEquals(1.5, row.getDouble("score"), 0);
        assertTrue(row.isNull("memo"));
        assertEquals("[]", phone.selectValue_DB("SELECT * FROM notes WHERE id=2"));
    }

    @Test
    public void badSqlAnswersFalseOrAnEmptyListAndTableNamesAreNotSql() {
        WV_JavaScriptinterface phone = phone();
        assertFalse(phone.createTable_DB("CREATE TABLE"));
        assertFalse(phone.insertValues_DB("INSERT INTO missing VALUES(1)"));
        assertFalse(phone.updataValue_DB(null));
        assertEquals("[]", phone.selectValue_DB("SELECT * FROM missing"));
        assertEquals("[]", phone.selectValue_DB(null));
        assertTrue(phone.createTable_DB("CREATE TABLE t(a)"));
        assertFalse(phone.createTable_DB("CREATE TABLE t(a)"));
        assertFalse(phone.isTableExist_DB("x' OR '1'='1"));
        assertFalse(phone.isTableExist_DB(null));
    }

    @Test
    public void deviceAndVersionInformation() throws Exception {
        WV_JavaScriptinterface phone = phone();
        JSONObject version = new JSONObject(phone.getVersion());
        assertEquals("Android", version.getString("device_type"));
        assertEquals("1.0.0", version.getString("device_version"));
        assertEquals("其他，比如：自定义IP地址", version.getString("version_type"));

        JSONObject back = new JSONObject(phone.backStringMethod("getVersion", null));
        assertEquals(1, back.getInt("versionCode"));
        assertEquals("1.0.0", back.getString("verName"));
        assertEquals("", phone.backStringMethod("getOther", "x"));
        assertEquals("Android", phone.getPhoneType());

        DisplayMetrics dm = page.getResources().getDisplayMetrics();
        JSONObject screen = new JSONObject(phone.getAndroidScreenWidthAndHeight());
        assertEquals(String.valueOf(dm.widthPixels), screen.getString("width"));
        assertEquals(String.valueOf(dm.heightPixels), screen.getString("heigth"));

        assertEquals(CommonData.SDPath + "/html/", phone.getStaticLocalRootPath());
        assertEquals("", phone.getStaticResourceVersion());
        new SPUtils(page, CommonData.OASPU_NAME_LASTONE).setHtmlVersion("1.0.3");
        assertEquals("1.0.3", phone.getStaticResourceVersion());
    }

    @Test
    public void mobileNetStateTellsNoNetworkWifiAndTheMobileGenerations() {
        WV_JavaScriptinterface phone = phone();
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, phone.getMobileNetState());
        AppHost.setNetwork(false);
        assertEquals(0, phone.getMobileNetState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, phone.getMobileNetState());
        int[][] kinds = {{TelephonyManager.NETWORK_TYPE_EDGE, 2}, {TelephonyManager.NETWORK_TYPE_UMTS, 3},
                {TelephonyManager.NETWORK_TYPE_LTE, 4}, {TelephonyManager.NETWORK_TYPE_NR, 5}};
        for (int[] kind : kinds) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, kind[0], true, NetworkInfo.State.CONNECTED));
            assertEquals("subtype " + kind[0], kind[1], phone.getMobileNetState());
        }
    }

    @Test
    public void callPhoneOpensTheDiallerWithTheNumber() {
        WV_JavaScriptinterface phone = phone();
        phone.callPhone("10086");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void installMapListsTheInstalledMapAppsOnly() throws Exception {
        WV_JavaScriptinterface phone = phone();
        assertEquals("[]", phone.getInstallMap());
        for (String pkg : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap", "com.example.other"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(page.getPackageManager()).installPackage(info);
        }
        JSONArray maps = new JSONArray(phone.getInstallMap());
        Set<String> found = new HashSet<>();
        for (int i = 0; i < maps.length(); i++) {
            JSONObject map = maps.getJSONObject(i);
            found.add(map.getString("key") + " " + map.getString("name") + " " + map.getString("packageName"));
        }
        Set<String> expected = new HashSet<>();
        expected.add("2 高德地图 com.autonavi.minimap");
        expected.add("1 百度地图 com.baidu.BaiduMap");
        assertEquals(expected, found);
    }

    @Test
    public void openAplicatoinHandsTheUrlToTheNamedMapApp() {
        WV_JavaScriptinterface phone = phone();
        phone.openAplicatoin("{\"packageName\":\"com.autonavi.minimap\",\"url\":\"androidamap://route?dlat=1\"}");
        Intent gaode = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gaode.getAction());
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertEquals("androidamap://route?dlat=1", gaode.getDataString());
        phone.openAplicatoin("{\"packageName\":\"com.tencent.map\",\"url\":\"qqmap://map/routeplan\"}");
        Intent tencent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tencent.getAction());
        assertEquals("qqmap://map/routeplan", tencent.getDataString());
        phone.openAplicatoin("{\"packageName\":\"com.baidu.BaiduMap\",\"url\":\"baidumap://map/direction\"}");
        assertEquals("baidumap://map/direction", shadowOf(page).getNextStartedActivity().getDataString());
        phone.openAplicatoin("{\"packageName\":\"com.example.other\",\"url\":\"x://y\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void openAplicatoinWithEmptyParametersShowsItsToastAndOpensNothing() {
        WV_JavaScriptinterface phone = phone();
        phone.openAplicatoin("");
        assertEquals("第三方APP应用的参数为空...", ShadowToast.getTextOfLatestToast());
        phone.openAplicatoin("{\"packageName\":\"com.tencent.map\",\"url\":\"\"}");
        assertEquals("第三方APP应用的包名或者是URL 为空...", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        phone.openAplicatoin("{\"packageName\":\"com.tencent.map\"}");
        assertEquals("第三方APP应用的包名或者是URL 为空...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void filesAreReadAsBase64DeletedAndPassedThroughCompress() throws Exception {
        WV_JavaScriptinterface phone = phone();
        byte[] bytes = "photo-bytes\u0000\u00ff".getBytes("ISO-8859-1");
        new File(CommonData.SDPath).mkdirs();
        File file = new File(CommonData.SDPath, "photo.jpg");
        Files.write(file.toPath(), bytes);
        assertArrayEquals(bytes, Base64.decode(phone.getBase64(file.getPath()), Base64.DEFAULT));
        assertEquals("", phone.getBase64(file.getPath() + ".missing"));
        assertEquals(file.getPath(), phone.compressWithCallback(file.getPath(), "0.5"));

        assertTrue(phone.deleteFile(file.getPath()));
        assertFalse(file.exists());
        assertEquals("", phone.getBase64(file.getPath()));
        assertFalse(phone.deleteFile(""));

        File shot = new File(Environment.getExternalStorageDirectory(), "DCIM/shot.jpg");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), bytes);
        assertArrayEquals(bytes, Base64.decode(phone.getBase64(shot.getPath()), Base64.DEFAULT));
        // the app's private files outside CommonData.SDPath are not the page's
        File own = write("own.xml", bytes);
        assertEquals("", phone.getBase64(own.getPath()));
        assertFalse(phone.deleteFile(own.getPath()));
        assertTrue(own.exists());
    }

    @Test
    public void coordinateConversionsShiftInChinaAndRoundTrip() {
        double lng = 116.391, lat = 39.907;
        double[] gcj = CoordinateTransformUtil.wgs84_To_Gcj02(lng, lat);
        assertTrue(Math.abs(gcj[0] - lng) > 1e-3 && Math.abs(gcj[0] - lng) < 1e-2);
        double[] bd = CoordinateTransformUtil.wgs84_To_Bd09(lng, lat);
        double[] back = CoordinateTransformUtil.bd09_To_Wgs84(bd[0], bd[1]);
        assertEquals(lng, back[0], 2e-5);
        assertEquals(lat, back[1], 2e-5);
        double[] gcjBack = CoordinateTransformUtil.bd09_To_Gcj02(bd[0], bd[1]);
        assertEquals(gcj[0], gcjBack[0], 1e-5);
        assertEquals(gcj[1], gcjBack[1], 1e-5);
        assertArrayEquals(new double[]{2.35, 48.85}, CoordinateTransformUtil.wgs84_To_Gcj02(2.35, 48.85), 0);
        assertArrayEquals(new double[]{2.35, 48.85}, CoordinateTransformUtil.gcj02_Tow_Gs84(2.35, 48.85), 0);
    }

    @Test
    public void navigationBarHeightCountsOnlyWhenTheBarTakesPartOfTheDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(NavigationBarUtils.isNavigationBarShow(activity));
        assertEquals(0, NavigationBarUtils.getNavigationBarHeight(activity));
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        shadowOf(display).setRealHeight(size.y + 96);
        assertTrue(NavigationBarUtils.isNavigationBarShow(activity));
        Resources res = activity.getResources();
        assertEquals(res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android")),
                NavigationBarUtils.getNavigationBarHeight(activity));
    }

    @Test
    public void umengCustomMessageToastsOnlyWhenItCannotBeRead() {
        UMeng_Utils.deal_UMCM_Data(AppHost.app(), null, "{\"type\":\"JS\",\"flag\":\"refresh_main_num\",\"content\":{}}");
        assertNull(ShadowToast.getTextOfLatestToast());
        UMeng_Utils.deal_UMCM_Data(AppHost.app(), null, "{\"type\":\"JS\",\"flag\":\"refresh_main_num\"}");
        assertEquals("数据解析失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileToBase64AndBackGivesTheSameBytes() throws Exception {
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        File back = FileSwitchBase64.base64ToFile(FileSwitchBase64.fileToBase64(write("voice.amr", bytes)));
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        assertEquals("", FileSwitchBase64.fileToBase64(null));
    }

    @Test
    public void copyFileMakesTheTargetFolderAndCopiesTheBytes() throws Exception {
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File source = write("login.jpg", bytes);
        File target = new File(AppHost.app().getFilesDir(), "a/b/login1.jpg");
        TestActivity.copyFile(source.getPath(), target.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        File none = new File(AppHost.app().getFilesDir(), "c/none.jpg");
        TestActivity.copyFile(source.getPath() + ".missing", none.getPath());
        assertFalse(none.exists());
    }
}
