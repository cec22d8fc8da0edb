/*
 * Tests the app's pool of web pages through the bridge object that AppHost.phone returns for each
 * running page. They check two things: which pages Robolectric has alive, and the page stack the
 * app saves through SPUtils under "now_user_sp". The test keeps its own model of the task in
 * `task` and `resumed`. follow turns a page's last started intent into a new controller. For a
 * singleTask class already in the task, follow instead finishes every page above it and brings it
 * back with newIntent. settle waits out the pages' delayed finish and then drops the finished
 * pages. Each test starts with start, builds a chain or the whole pool, calls follow after every
 * call that starts a page, and calls settle after every close.
 */
package com.velriria.inanming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import com.velriria.inanming.activity.MyApplication;
import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The page pool WV0_–WV25_ and its stack, driven through the bridge "Phone" of the running pages. */
@RunWith(RobolectricTestRunner.class)
public class PagePoolTest {

    /**
     * Stripped from class names in stack(), and put back when comparing Finish_BD content or
     * starting WV21_–WV25_ by class name.
     */
    private static final String PKG = "com.velriria.inanming.activity.";

    /** The app's task, bottom first, as the system keeps it, and the page the user sees. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /**
     * Controller of the page last resumed. It stays null until the first follow, so that follow
     * skips pausing anything when the splash starts WV0_.
     */
    private ActivityController<? extends Activity> resumed;

    // ---- jobs: openView ----

    @Test
    public void openViewHandsOutTheNextFreePageOfEachKind() {
        start();
        // Fourteen plain openView calls take WV7_ to WV20_ in order, so the fifteenth call finds
        // no free page and answers false.
        for (int i = 7; i <= 20; i++) {
            assertTrue(AppHost.phone(top()).openView("https://h.example/" + i, "p" + i));
            Activity page = follow(top());
            assertEquals("WV" + i + "_", name(page));
            assertEquals("https://h.example/" + i, AppHost.loadedUrl(page));
        }
        assertFalse(AppHost.phone(top()).openView("https://h.example/x", "px"));
        // The camera kind has its own four pages, WV3_ to WV6_. A fifth camera request is refused
        // and starts nothing.
        for (int i = 3; i <= 6; i++) {
            assertTrue(AppHost.phone(top()).openView("https://h.example/c" + i, "c" + i, "camera"));
            assertEquals("WV" + i + "_Camera_Photo", name(follow(top())));
        }
        assertFalse(AppHost.phone(top()).openView("https://h.example/x", "px", "camera"));
        assertNull(shadowOf(top()).getNextStartedActivity());
        // Location and qr_code each map to a single page, WV2_ and WV1_. The qr_code call passes a
        // fourth argument, "true".
        assertTrue(AppHost.phone(top()).openView("https://h.example/l", "l", "location"));
        assertEquals("WV2_Location", name(follow(top())));
        assertTrue(AppHost.phone(top()).openView("https://h.example/q", "q", "qr_code", "true"));
        Activity qr = follow(top());
        assertEquals("WV1_QRCode", name(qr));
        assertEquals("https://h.example/q", AppHost.loadedUrl(qr));
    }

    @Test
    public void openViewLoadsAnSdPathAsFileAndRefusesAnEmptyUrl() {
        WV0_ first = start();
        // An empty URL is refused before any intent is sent, so the page has nothing queued to
        // start.
        assertFalse(AppHost.phone(first).openView("", "p7"));
        assertNull(shadowOf(first).getNextStartedActivity());
        // A path under CommonData.SDPath is loaded with a "file:" prefix, and the new page joins
        // the saved stack as WV7_/p7.
        assertTrue(AppHost.phone(first).openView(CommonData.SDPath + "/page.html", "p7"));
        assertEquals("file:" + CommonData.SDPath + "/page.html", AppHost.loadedUrl(follow(first)));
        assertEquals("WV0_/WV0_ WV7_/p7", stack());
    }

    // ---- jobs: the back key and closeView, on every page ----

    @Test
    public void backKeyAsksEveryPageToGoBackThenItsCloseViewClosesOnlyIt() {
        // pool leaves 26 pages open. Each pass closes the top page until only WV0_ is left.
        pool();
        while (task.size() > 1) {
            Activity page = top();
            Activity below = task.get(task.size() - 2).get();
            assertFalse(AppHost.phone(page).isLastView());
            // The back key does not finish an upper page. After 600 ms it only runs back('') in
            // that page's script, and the script decides.
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AppHost.idleFor(600);
            assertEquals(name(page), "javascript:back('')", AppHost.lastJs(page));
            assertFalse(name(page), page.isFinishing());
            String before = stack();
            // closeView broadcasts Finish_BD with the page's full class name. The page is only
            // seen finishing after settle runs the delayed finish.
            assertTrue(AppHost.phone(page).closeView());
            assertEquals(PKG + name(page), lastFinish());
            settle();
            assertTrue(name(page), page.isFinishing());
            assertSame(below, top());
            // Dropping everything from the last space removes the closed page's entry. For
            // example, "WV0_/WV0_ WV7_/p7" becomes "WV0_/WV0_".
            assertEquals(before.substring(0, before.lastIndexOf(' ')), stack());
        }
        assertTrue(AppHost.phone(top()).isLastView());
    }

    @Test
    public void backKeyGoesBackInTheFirstPageWhileItCanThenClosesIt() {
        WV0_ first = start();
        // Two history entries leave the shadow WebView one step from its start. The first back key
        // goes back once, and the second, with no history left, finishes WV0_.
        shadowOf(AppHost.webView(first)).pushEntryToHistory("https://h.example/1");
        shadowOf(AppHost.webView(first)).pushEntryToHistory("https://h.example/2");
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idleFor(600);
        assertEquals(1, shadowOf(AppHost.webView(first)).getGoBackInvocations());
        assertFalse(first.isFinishing());
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idleFor(600);
        assertEquals(1, shadowOf(AppHost.webView(first)).getGoBackInvocations());
        assertTrue(first.isFinishing());
    }

    // ---- jobs: closeViews, closeViewTo, closeOtherView ----

    @Test
    public void closeViewsClosesThePagesNamed() {
        // chain gives WV0_, WV7_, WV8_, WV9_, WV10_. An empty list is refused, while "p8,p10"
        // names two pages by jsName, comma-separated.
        chain();
        assertFalse(AppHost.phone(top()).closeViews(""));
        assertTrue(AppHost.phone(top()).closeViews("p8,p10"));
        settle();
        // WV9_ is resumed by settle as the highest unfinished page, since WV10_ above it was
        // closed.
        assertEquals("WV0_/WV0_ WV7_/p7 WV9_/p9", stack());
        assertEquals("WV9_", name(top()));
        assertEquals(3, task.size());
    }

    @Test
    public void closeViewToResumesThatPageAndCutsEveryPageAboveIt() {
        chain();
        Activity wv7 = task.get(1).get();
        Activity wv10 = top();
        // Empty or unknown jsNames answer false and start nothing.
        assertFalse(AppHost.phone(wv10).closeViewTo(""));
        assertFalse(AppHost.phone(wv10).closeViewTo("none"));
        assertNull(shadowOf(wv10).getNextStartedActivity());
        assertTrue(AppHost.phone(wv10).closeViewTo("p7"));
        // assertSame holds only because follow reused the live WV7_, which it does only when the
        // manifest gives WV7_ launchMode singleTask.
        assertSame(wv7, follow(wv10));
        // As WV7_ comes back: every entry above it cut, every page above it named.
        assertEquals("WV0_/WV0_ WV7_/p7", stack());
        // The Finish_BD content lists each page above WV7_ in order, each full class name prefixed
        // with "_".
        assertEquals("_" + PKG + "WV8__" + PKG + "WV9__" + PKG + "WV10_", lastFinish());
        settle();
        assertEquals(2, task.size());
        assertSame(wv7, top());
        assertEquals("https://h.example/7", AppHost.loadedUrl(wv7));
        assertEquals("WV0_/WV0_ WV7_/p7", stack());
    }

    @Test
    public void closeOtherViewLeavesOnlyTheCallingPage() {
        chain();
        Activity wv10 = top();
        assertTrue(AppHost.phone(wv10).closeOtherView());
        settle();
        assertEquals(1, task.size());
        assertSame(wv10, top());
        // Only the caller's own entry stays in the saved stack, so it now counts as the last view.
        assertEquals("WV10_/p10", stack());
        assertTrue(AppHost.phone(wv10).isLastView());
    }

    // ---- job: closeViewToWithCallback, on every page as the target ----

    @Test
    public void closeViewToWithCallbackRunsTheMethodOnTheTargetPageOnly() {
        pool();
        // An empty method name is refused. With p25 as the target, the top page calls back into
        // itself: follow then re-delivers the intent to the visible page without stopping it.
        assertFalse(AppHost.phone(top()).closeViewToWithCallback("p25", "", "x"));
        assertTrue(AppHost.phone(top()).closeViewToWithCallback("p25", "cb", "self"));
        follow(top());
        assertEquals("javascript:cb('self')", AppHost.lastJs(top()));
        while (task.size() > 1) {
            Activity page = top();
            Activity target = task.get(task.size() - 2).get();
            // Reads the jsName of the page just below the top from the saved stack. With 26 pages,
            // index 24 holds "WV24_/p24", which gives "p24".
            String js = stack().split(" ")[task.size() - 2].split("/")[1];
            assertTrue(AppHost.phone(page).closeViewToWithCallback(js, "cb", name(target)));
            assertSame(target, follow(page));
            // The target has exactly one receiver nested in its class, even after earlier
            // re-entries.
            assertEquals(name(target), 1, receivers(target));
            // Only the target ran cb with its own name. No other live page's last script call
            // matches.
            for (ActivityController<? extends Activity> c : task) {
                assertEquals(name(c.get()), c.get() == target,
                        ("javascript:cb('" + name(target) + "')").equals(AppHost.lastJs(c.get())));
            }
            settle();
            assertTrue(page.isFinishing());
            assertSame(target, top());
        }
    }

    // ---- job: addForegroundMethod, on every page ----

    @Test
    public void addForegroundMethodRunsTheNameWhenTheAppComesBackToTheForeground() {
        pool();
        assertFalse(AppHost.phone(top()).addForegroundMethod(""));
        while (task.size() > 1) {
            Activity page = top();
            // Before a method is registered, coming back from the background runs nothing in the
            // page.
            backgroundAndBack();
            assertFalse(name(page), ("javascript:fg" + name(page) + "('')").equals(AppHost.lastJs(page)));
            assertTrue(AppHost.phone(page).addForegroundMethod("fg" + name(page)));
            AppHost.idle();
            backgroundAndBack();
            // Once registered, the method runs with an empty argument each time the page returns
            // from the background.
            assertEquals("javascript:fg" + name(page) + "('')", AppHost.lastJs(page));
            AppHost.phone(page).closeView();
            settle();
        }
        // Coming back from a page of the app above it is no return to the foreground.
        Activity first = top();
        AppHost.phone(first).addForegroundMethod("fgFirst");
        AppHost.idle();
        // mFinalCount is set to 1 as if a page were still started. Opening and closing WV7_ leaves
        // it at 1, so returning to WV0_ runs no foreground method until backgroundAndBack.
        MyApplication.mFinalCount = 1;
        AppHost.phone(first).openView("https://h.example/7", "p7");
        Activity wv7 = follow(first);
        AppHost.phone(wv7).closeView();
        settle();
        assertSame(first, top());
        assertEquals(1, MyApplication.mFinalCount);
        assertFalse("javascript:fgFirst('')".equals(AppHost.lastJs(first)));
        backgroundAndBack();
        assertEquals("javascript:fgFirst('')", AppHost.lastJs(first));
    }

    // ---- the running app, as the system runs it ----

    private Activity top() {
        return resumed.get();
    }

    private static String name(Activity page) {
        return page.getClass().getSimpleName();
    }

    /** Launcher, splash, then WV0_, the first page of the task. */
    private WV0_ start() {
        // Permissions and network are set before launch. The 5000 ms idle gives the splash time to
        // start WV0_, which follow then builds.
        AppHost.grantAll();
        AppHost.setNetwork(true);
        Activity splash = AppHost.launch();
        AppHost.idleFor(5000);
        return (WV0_) follow(splash);
    }

    /** WV0_ -> WV7_ -> WV8_ -> WV9_ -> WV10_, each opened by the page below. */
    private void chain() {
        start();
        for (int i = 7; i <= 10; i++) {
            AppHost.phone(top()).openView("https://h.example/" + i, "p" + i);
            follow(top());
        }
    }

    /** Every page of the pool open at once: those that openView hands out, then WV21_–WV25_ started as it would. */
    private void pool() {
        start();
        for (int i = 7; i <= 20; i++) {
            AppHost.phone(top()).openView("https://h.example/" + i, "p" + i);
            follow(top());
        }
        // kinds[i - 1] maps p1 to qr_code, p2 to location, and p3–p6 to camera, matching
        // WV1_QRCode, WV2_Location and WV3_–WV6_.
        String[] kinds = {"qr_code", "location", "camera", "camera", "camera", "camera"};
        for (int i = 1; i <= 6; i++) {
            AppHost.phone(top()).openView("https://h.example/" + i, "p" + i, kinds[i - 1]);
            follow(top());
        }
        for (int i = 21; i <= 25; i++) {
            // WV21_–WV25_ are started by an explicit intent carrying the URL, JSname and isCache
            // extras.
            top().startActivity(new Intent().setClassName(AppHost.app(), PKG + "WV" + i + "_")
                    .putExtra("URL", "https://h.example/" + i).putExtra("JSname", "p" + i).putExtra("isCache", "false"));
            follow(top());
        }
        // 1 + 14 + 6 + 5 pages.
        assertEquals(26, task.size());
    }

    /** Starts what {@code from} asked for last as the system would, by the launch mode in the manifest. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) {
        // Takes the intent off the page's queue, so each started intent is followed once. A null
        // intent ends in an exception that the catch turns into a test failure.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            ActivityInfo info = AppHost.app().getPackageManager().getActivityInfo(next.getComponent(), 0);
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            int at = -1;
            // Keeps the highest unfinished page of that class, so a class open twice resolves to
            // the upper one.
            for (int i = 0; i < task.size(); i++) {
                if (task.get(i).get().getClass() == cls && !task.get(i).get().isFinishing()) {
                    at = i;
                }
            }
            // A singleTask class already in the task is not built again. Everything above it is
            // finished and the intent goes to the existing page.
            if (at >= 0 && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = at + 1; i < task.size(); i++) {
                    task.get(i).get().finish();
                }
                switchTo(task.get(at), next);
            } else {
                // The old page is paused before the new one is set up and stopped after, in the
                // order the system uses.
                ActivityController<? extends Activity> old = resumed;
                if (old != null) {
                    old.pause();
                }
                resumed = Robolectric.buildActivity(cls, next).setup();
                task.add(resumed);
                if (old != null) {
                    old.stop();
                }
            }
            AppHost.idle();
            return top();
        } catch (Exception e) {
            // Wraps lookup, class-loading and lifecycle errors so that they fail the test as an
            // assertion.
            throw new AssertionError(e);
        }
    }

    private void switchTo(ActivityController<? extends Activity> page, Intent intent) {
        ActivityController<? extends Activity> old = resumed;
        old.pause();
        // When the page is already the visible one, it gets only pause, newIntent and resume, with
        // no restart or stop.
        if (page != old) {
            page.restart();
        }
        // settle passes null, so resuming a page after a close delivers no intent.
        if (intent != null) {
            page.newIntent(intent);
        }
        page.resume();
        if (page != old) {
            old.stop();
        }
        resumed = page;
    }

    /** Runs the pages' delayed finish, then takes the finished pages out of the task as the system would. */
    private void settle() {
        // Waits 600 ms so that finishes scheduled by the pages run first.
        AppHost.idleFor(600);
        int live = task.size() - 1;
        while (live >= 0 && task.get(live).get().isFinishing()) {
            live--;
        }
        // Resumes the highest unfinished page unless it is already resumed. If every page is
        // finishing, none is resumed.
        if (live >= 0 && task.get(live) != resumed) {
            switchTo(task.get(live), null);
        }
        // Walks down from the top so that removing an entry does not shift the indexes still to
        // visit. Each finished page is destroyed.
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).get().isFinishing()) {
                task.remove(i).destroy();
            }
        }
        AppHost.idle();
    }

    /** The user leaves the app and comes back to it. */
    private void backgroundAndBack() {
        resumed.pause().stop();
        // mFinalCount is cleared between stop and restart, so the restart is seen as a return from
        // the background.
        MyApplication.mFinalCount = 0;
        resumed.restart().resume();
        AppHost.idle();
    }

    /** The stack the app keeps, bottom first, as "class/jsName". */
    private static String stack() {
        StringBuilder s = new StringBuilder();
        for (HashMap<String, String> m : new SPUtils(AppHost.app(), "now_user_sp").getActivityStack_LsMap()) {
            // Each entry gets a leading space, and trim drops the first one. An empty stack gives
            // "".
            s.append(' ').append(m.get("className").replace(PKG, "")).append('/').append(m.get("jsName"));
        }
        return s.toString().trim();
    }

    /** How many receivers the page has registered, as the system keeps them. */
    private static long receivers(Activity page) {
        // Counts registered receivers whose class is nested in the page's class.
        return shadowOf(AppHost.app()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == page.getClass()).count();
    }

    /** The content of the last Finish_BD broadcast. */
    private static String lastFinish() {
        List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
        // Scans from the newest broadcast so that the latest Finish_BD wins. The result is null if
        // none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("Finish_BD".equals(sent.get(i).getStringExtra("Flag"))) {
                return sent.get(i).getStringExtra("content");
            }
        }
        return null;
    }
}
