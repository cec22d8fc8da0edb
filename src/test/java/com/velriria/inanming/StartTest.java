/*
 * Robolectric tests walk the app's start from the launcher: the splash screen, its permission
 * request, the network check, the back key, and the address screen opened from a corner view.
 * AppHost launches the splash and `follow` returns the activity it started, or null if none has
 * started yet. Permissions and network must be set before `launch`, and the clock advanced, before
 * WV0_ appears. The address saved in SPUtils "now_user_sp", followed by
 * CommonData.login_page_init, gives the URL that WV0_ loads.
 */
package com.velriria.inanming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import com.velriria.inanming.IP_Port.Login_IP_Port_Diolog;
import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.upVersion.SplashActivity;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Address held before any edit; both the splash's saved value and the address screen's field
     * start with it.
     */
    private static final String DEFAULT_ADDRESS = "https://app.server-host.example/";

    /** The README's start: launcher, splash, WV0_ at the saved address; prints what WV0_ loaded. */
    @Test
    public void launcherOpensTheLoginPageAtTheSavedAddress() {
        AppHost.grantAll();
        AppHost.setNetwork(true);
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(DEFAULT_ADDRESS, new SPUtils(splash, "now_user_sp").getIPPort());
        assertEquals("版本：1.0.0", ((TextView) splash.findViewById(R.id.mainactivity_version)).getText().toString());
        // Advancing the clock 5000 ms lets the splash move on to WV0_; following earlier would
        // return null.
        AppHost.idleFor(5000);
        WV0_ page = AppHost.follow(splash);
        assertNotNull(page);
        System.out.println("WV0_ loaded: " + AppHost.loadedUrl(page));
        // The address already ends in "/", so login_page_init is appended directly to it.
        assertEquals(DEFAULT_ADDRESS + CommonData.login_page_init, AppHost.loadedUrl(page));
        assertNotNull(AppHost.phone(page));
        // an https page may show http images but runs no http script
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, AppHost.webView(page).getSettings().getMixedContentMode());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsAndNoNetworkStillOpenTheLoginPage() {
        AppHost.setNetwork(false);
        Activity splash = AppHost.launch();
        // Launching asks for every permission in CommonData.myPermissions at once, and nothing is
        // started until the answer arrives.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(CommonData.myPermissions.length, asked.length);
        assertTrue(AppHost.follow(splash) == null);
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Request code 1 with every permission denied still leads to WV0_, after two toasts.
        splash.onRequestPermissionsResult(1, asked, refused);
        // The network toast is the latest, so it comes after the refusal toast checked next.
        assertEquals("请打开网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("拒绝了权限，软件会无法正常使用"));
        assertTrue(AppHost.follow(splash) instanceof WV0_);
    }

    @Test
    public void backKeyOnTheSplashAsksTwiceBeforeClosing() {
        Activity splash = AppHost.launch();
        // The first back press only warns, and only the second one finishes the splash.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        AppHost.idleFor(2000);
    }

    @Test
    public void addressScreenSavesTheAddressThatThePagesLoadFrom() {
        AppHost.setNetwork(true);
        Activity splash = AppHost.launch();
        TextView corner = splash.findViewById(R.id.splash_activity_set_ip_port);
        // The corner view needs two taps: after the first one nothing has been started.
        corner.performClick();
        assertTrue(AppHost.follow(splash) == null);
        corner.performClick();
        Activity screen = AppHost.follow(splash);
        assertTrue(screen instanceof Login_IP_Port_Diolog);
        EditText edit = screen.findViewById(R.id.ip_port_edit);
        assertEquals(DEFAULT_ADDRESS, edit.getText().toString());

        // A single space counts as an empty address and keeps the screen open.
        edit.setText(" ");
        screen.findViewById(R.id.ip_port_ok).performClick();
        assertEquals("服务地址不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        edit.setText("http://127.0.0.1:8080/");
        screen.findViewById(R.id.ip_port_ok).performClick();
        assertTrue(screen.isFinishing());
        AppHost.grantAll();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so the splash goes on to
        // the page.
        splash.onRequestPermissionsResult(1, CommonData.myPermissions, new int[CommonData.myPermissions.length]);
        AppHost.idleFor(5000);
        WV0_ page = AppHost.follow(splash);
        // The page now loads from the address just saved rather than from DEFAULT_ADDRESS.
        assertEquals("http://127.0.0.1:8080/" + CommonData.login_page_init, AppHost.loadedUrl(page));
    }
}
