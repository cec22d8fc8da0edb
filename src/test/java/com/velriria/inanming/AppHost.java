package com.velriria.inanming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Runs the app as its users do, with Robolectric as the host: the manifest's launcher first, then
 * each screen that a screen asks the system to start.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what CommonData asks for, so that the screens go on without the permission dialog. */
    public static void grantAll() {
        shadowOf(app()).grantPermissions(CommonData.myPermissions);
        shadowOf(app()).grantPermissions(CommonData.LOCATION_PERMISSIONS);
        new File(CommonData.SDPath).mkdirs();
    }

    /** FileProvider keeps the folders of the first app it served in a static cache; each test's app has its own. */
    public static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The activity that the manifest's MAIN/LAUNCHER intent resolves to, created and resumed. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        return start(info.activityInfo.name, launcher);
    }

    /**
     * Starts, as the system would, the next screen of the app that {@code from} asked for; null
     * when none. Intents for other apps (a permission dialog, a viewer) are passed over.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app()).getNextStartedActivity();
            }
        } while (next != null && next.getComponent() == null);
        return next == null ? null : (T) start(next.getComponent().getClassName(), next);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(String className, Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static WebView webView(Activity page) {
        return page.findViewById(R.id.web_view2_web_view_webView1);
    }

    /** The bridge object that the page's WebView holds under the name the page uses: "Phone". */
    public static WV_JavaScriptinterface phone(Activity page) {
        return (WV_JavaScriptinterface) shadowOf(webView(page)).getJavascriptInterface("Phone");
    }

    public static String loadedUrl(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** What the WebView was last asked to run. */
    public static String lastJs(Activity page) {
        return shadowOf(webView(page)).getLastEvaluatedJavascript();
    }

    /**
     * On a device a receiver that a page registered is handed that page as its context (the pages
     * compare its class with "thizz"); Robolectric hands it the sender's ContextImpl. This hands the
     * page's receivers registered so far their page, as a device does.
     */
    public static void asOnDevice(final Activity page) {
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            final BroadcastReceiver receiver = w.broadcastReceiver;
            if (receiver.getClass().getEnclosingClass() == page.getClass()) {
                w.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        receiver.onReceive(page, intent);
                    }
                };
            }
        }
    }
}
