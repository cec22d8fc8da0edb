/*
 * Robolectric tests for the parts a page builds around its WebView when the bridge asks: toolbar
 * from JSON, search input, error-view refresh, swipe-to-close, search page, outside page, file
 * choosers, document and image viewers, toast and keyboard. start() boots the app to the WV0_
 * login page, and open() builds a pool page directly with the extras openView gives. Most tests
 * first call the bridge on the login page and then on every pool page, checking that only the
 * asking page changes. Toolbar results are read back through items() and choose(), which turn the
 * toolbar's menu and the last JavaScript run into short strings to compare.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.velriria.inanming.activity.SearchViewActivity;
import com.velriria.inanming.activity.TencnetTBSActivity;
import com.velriria.inanming.activity.ThirdPartyActivity;
import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.view.SlidingLayout;
import com.velriria.inanming.webViewSettings.MyWebViewClient;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagePartsTest {

    /**
     * The 25 pool page class names in the activity package, opened in this order.
     */
    private static final String[] POOL = {"WV1_QRCode", "WV2_Location", "WV3_Camera_Photo", "WV4_Camera_Photo", "WV5_Camera_Photo",
            "WV6_Camera_Photo", "WV7_", "WV8_", "WV9_", "WV10_", "WV11_", "WV12_", "WV13_", "WV14_", "WV15_", "WV16_", "WV17_",
            "WV18_", "WV19_", "WV20_", "WV21_", "WV22_", "WV23_", "WV24_", "WV25_"};
    /**
     * The argument the toolbar's back item passes to its callJsMethod; the expectations append it
     * to the method name.
     */
    private static final String BACK = "('点击系统返回按键...')";
    // type "0": buttonBean1 with an icon, a lone buttonBean2 whose icon is not in mipmap
    private static final String TWO = "{title:'T',textColor:'#FF0000',backgroundColor:'#00FF00',callJsMethod:'onBack',"
            + "buttonBean1:{itemId:11,title:'a',icon:'ic_launcher_round',callJsMethod:'onA'},"
            + "buttonBean2:{itemId:12,title:'b',icon:'nope'}}";
    // other types: a list of buttons, the first two shown if room, the rest in the overflow menu
    private static final String ONE = "{title:'One',backgroundColor:'#112233',backIcon:'ic_launcher_round',callJsMethod:'back1',"
            + "buttonList:[{itemId:21,title:'x',icon:'ic_launcher_round',callJsMethod:'onX'},{itemId:22,title:'y',icon:'nope',callJsMethod:'onY'},"
            + "{itemId:23,title:'z',callJsMethod:'onZ'}]}";
    // type "0" with an overflow list whose overflow icon is not in mipmap
    private static final String LIST = "{title:'L',callJsMethod:'back2',buttonBean2:{icon:'nope',buttonBeanList:["
            + "{itemId:31,title:'m',icon:'ic_launcher_round',callJsMethod:'onM'},{itemId:32,title:'n',callJsMethod:'onN'}]}}";
    // type "0" whose first button has no icon
    private static final String BARE = "{title:'B',callJsMethod:'back3',buttonBean1:{itemId:41,title:'k',callJsMethod:'onK'}}";
    /**
     * Coordinates, sizes and font size come as strings; the test expects them back as 5.0, 7.0,
     * 300 and 50, and the colour as ffeeeeee, the six-digit colour with full alpha.
     */
    private static final String SEARCH = "{x:'5',y:'7',width:'300',height:'50',placeholder:'find',backgroundColor:'#EEEEEE',color:'#123456',fontSize:'20'}";

    /**
     * Same boot as the other test class plus CookieSyncManager; the login page is marked as on a
     * device before it is returned.
     */
    private WV0_ start() {
        AppHost.grantAll();
        AppHost.setNetwork(true);
        CookieSyncManager.createInstance(AppHost.app()); // on a device the first WebView allows getInstance()
        Activity splash = AppHost.launch();
        AppHost.idleFor(5000);
        WV0_ login = AppHost.follow(splash);
        AppHost.asOnDevice(login);
        return login;
    }

    /** A pool page as the bridge's openView starts it. */
    private static Activity open(String name) throws Exception {
        Class<? extends Activity> cls = Class.forName("com.velriria.inanming.activity." + name).asSubclass(Activity.class);
        // Each page gets its own URL ending in its class name, which the refresh test checks after
        // a reload.
        Intent i = new Intent(AppHost.app(), cls).putExtra("URL", "https://127.0.0.1/" + name).putExtra("JSname", name).putExtra("isCache", "false");
        // setup() takes the page through create, start and resume.
        Activity page = Robolectric.buildActivity(cls, i).setup().get();
        AppHost.idle();
        AppHost.asOnDevice(page);
        return page;
    }

    /** The app's folder as CommonData.SDPath names it on a device (SDPath itself is fixed by the JVM's first test). */
    private static File filesDir() {
        File dir = new File(AppHost.app().getFilesDir(), "inanming");
        // mkdirs answers false when the folder already exists; that is fine here.
        dir.mkdirs();
        return dir;
    }

    private static List<Activity> openPool() throws Exception {
        List<Activity> pages = new ArrayList<>();
        for (String name : POOL) {
            pages.add(open(name));
        }
        return pages;
    }

    private static Menu menu(Activity page) {
        // Every page keeps its toolbar under R.id.toolbar; the menu is read from it on each call.
        return ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.customTitle)).getText().toString();
    }

    /** Chooses the item as the toolbar would and gives back what the WebView was asked to run (null: nothing new). */
    private static String choose(Activity page, int id) {
        String before = AppHost.lastJs(page);
        // The home item is not in the menu, so a RoboMenuItem with android.R.id.home stands for
        // it.
        MenuItem item = id == android.R.id.home ? new RoboMenuItem(id) : menu(page).findItem(id);
        page.onOptionsItemSelected(item);
        String after = AppHost.lastJs(page);
        // Null when nothing ran or the same JavaScript ran again, so choosing an item whose call
        // equals the previous one also reads as null.
        return after == null || after.equals(before) ? null : after.replace("javascript:", "");
    }

    private static String items(Activity page) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < menu(page).size(); i++) {
            MenuItem it = menu(page).getItem(i);
            // Each item becomes <id><title>[+icon]/<showAsAction>; "11a+icon/1", for example, is
            // item 11 titled a, with an icon, shown if room (0 never, 1 if room, 2 always).
            b.append(it.getItemId()).append(it.getTitle()).append(it.getIcon() != null ? "+icon" : "")
                    .append('/').append((int) ReflectionHelpers.getField(it, "mShowAsAction")).append(' ');
        }
        return b.toString().trim();
    }

    private static SlidingLayout sliding(Activity page) {
        // The SlidingLayout is looked for among the decor view's direct children; null means
        // sliding is not installed.
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SlidingLayout) {
                return (SlidingLayout) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A swipe from 10 to 60 sends x = 10, 35, 60, 60, all at y = 100 and 10 ms apart.
        float[] xs = {fromX, (fromX + toX) / 2, toX, toX};
        for (int i = 0; i < actions.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 100, 0));
        }
    }

    private static SearchView searchViewIn(ViewGroup group) {
        // Only direct children are searched.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof SearchView) {
                return (SearchView) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void toolBarOnTheLoginPageShowsTheJsonAndRunsTheChosenButtonsMethod() {
        WV0_ page = start();
        WV_JavaScriptinterface phone = AppHost.phone(page);
        // An empty JSON string makes the call answer false.
        assertFalse(phone.setToolBar(""));
        assertTrue(phone.setToolBar(TWO));
        AppHost.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.contToolBar).getVisibility());
        assertEquals("T", title(page));
        assertEquals(0xFFFF0000, ((TextView) page.findViewById(R.id.customTitle)).getCurrentTextColor());
        // '#00FF00' comes back as the opaque colour 0xFF00FF00 on the toolbar background.
        assertEquals(0xFF00FF00, ((ColorDrawable) page.findViewById(R.id.toolbar).getBackground()).getColor());
        // buttonBean1 has an icon and shows if room (1); buttonBean2, whose icon is not in mipmap,
        // has no icon and always shows (2).
        assertEquals("11a+icon/1 12b/2", items(page));
        // The chosen button's method receives its itemId as a quoted string.
        assertEquals("onA('11')", choose(page, 11));
        assertEquals("onBack" + BACK, choose(page, android.R.id.home));
    }

    @Test
    public void toolBarOnEveryPoolPageFollowsItsTypeAndOnlyTheAskingPageShowsIt() throws Exception {
        WV0_ login = start();
        List<Activity> pages = openPool();
        AppHost.phone(login).setToolBar(TWO);
        AppHost.idle();
        assertEquals("T", title(login));
        for (Activity page : pages) {
            String name = page.getClass().getSimpleName();
            // The login page's toolbar call left every pool page's title empty.
            assertEquals(name, "", title(page));
            WV_JavaScriptinterface phone = AppHost.phone(page);
            // Type "0" with the same JSON gives the same toolbar as the login page's call without
            // a type.
            phone.setToolBar(TWO, "0");
            AppHost.idle();
            assertEquals(name, "T", title(page));
            assertEquals(name, "11a+icon/1 12b/2", items(page));
            assertEquals(name, "onA('11')", choose(page, 11));
            assertEquals(name, "onBack" + BACK, choose(page, android.R.id.home));

            phone.setToolBar(ONE, "1");
            AppHost.idle();
            assertEquals(name, "One", title(page));
            // In a button list the first two show if room and the third never shows; y's missing
            // icon leaves it without one.
            assertEquals(name, "21x+icon/1 22y/1 23z/0", items(page));
            assertEquals(name, "onY('22')", choose(page, 22));
            assertEquals(name, "onZ('23')", choose(page, 23));
            assertEquals(name, "back1" + BACK, choose(page, android.R.id.home));

            phone.setToolBar(BARE, "0");
            AppHost.idle();
            // A first button with no icon still shows if room, without an icon.
            assertEquals(name, "41k/1", items(page));
            assertEquals(name, "back3" + BACK, choose(page, android.R.id.home));

            phone.setToolBar(LIST, "");
            AppHost.idle();
            assertEquals(name, "L", title(page));
            // With an empty type, both entries of buttonBeanList land in the overflow (0), and
            // only m keeps an icon.
            assertEquals(name, "31m+icon/0 32n/0", items(page));
            assertEquals(name, "onN('32')", choose(page, 32));
        }
    }

    @Test
    public void searchInputOnEveryPoolPageCallsBackOnSubmitAndClear() throws Exception {
        WV0_ login = start();
        List<Activity> pages = openPool();
        AppHost.phone(login).addSearchInput(SEARCH, "cb");
        AppHost.idle();
        for (Activity page : pages) {
            String name = page.getClass().getSimpleName();
            ViewGroup content = page.findViewById(R.id.content);
            // The login page's search input adds nothing to the pool pages.
            assertNull(name, searchViewIn(content));
            // An empty callback adds no search input.
            AppHost.phone(page).addSearchInput(SEARCH, "");
            AppHost.idle();
            assertNull(name, searchViewIn(content));
            AppHost.phone(page).addSearchInput(SEARCH, "cb");
            AppHost.idle();
            SearchView sv = searchViewIn(content);
            // The search view becomes child 3 of R.id.content.
            assertEquals(name, 3, content.indexOfChild(sv));
            // x and y come back as floats and width and height as layout pixels.
            assertEquals(name, "5.0 7.0 300 50 find ffeeeeee", sv.getX() + " " + sv.getY() + " " + sv.getLayoutParams().width + " "
                    + sv.getLayoutParams().height + " " + sv.getQueryHint() + " " + Integer.toHexString(((ColorDrawable) sv.getBackground()).getColor()));
            sv.setQuery("abc", true);
            // Submitting runs the callback with the query.
            assertEquals(name, "javascript:cb('abc')", AppHost.lastJs(page));
            sv.setQuery("", false);
            // Clearing the query without submitting runs it with an empty string.
            assertEquals(name, "javascript:cb('')", AppHost.lastJs(page));
            AppHost.phone(page).addSearchInput(SEARCH, "cb");
            AppHost.idle();
            assertEquals(name, -1, content.indexOfChild(sv)); // replaced, not stacked
        }
    }

    @Test
    public void refreshOnTheErrorViewOfEveryPoolPageReloadsThePage() throws Exception {
        start();
        for (Activity page : openPool()) {
            String name = page.getClass().getSimpleName();
            // The error view is made visible by hand, since no load fails in these tests.
            page.findViewById(R.id.web_view2_web_view_error_rl).setVisibility(View.VISIBLE);
            page.findViewById(R.id.web_view2_web_view_refresh_bt).performClick();
            // Refresh hides the error view again and reloads the page's own URL.
            assertEquals(name, View.GONE, page.findViewById(R.id.web_view2_web_view_error_rl).getVisibility());
            assertEquals(name, "https://127.0.0.1/" + name, AppHost.loadedUrl(page));
        }
    }

    @Test
    public void slidingOnEveryPoolPageClosesItOnALongRightSwipeOnly() throws Exception {
        WV0_ login = start();
        List<Activity> pages = openPool();
        AppHost.phone(login).setSliding("true");
        AppHost.idle();
        for (Activity page : pages) {
            String name = page.getClass().getSimpleName();
            // The login page's setSliding adds no layout to the pool pages.
            assertNull(name, sliding(page));
            AppHost.phone(page).setSliding("");
            AppHost.idle();
            assertNull(name, sliding(page));
            AppHost.phone(page).setSliding("true");
            // 100 ms of idling lets the page install the layout before it is looked up.
            AppHost.idleFor(100);
            SlidingLayout layout = sliding(page);
            assertNotNull(name, layout);
            // A 50-pixel right swipe is too short to close the page.
            swipe(layout, 10, 60);
            assertFalse(name, page.isFinishing());
            // "false" keeps the same layout in place but stops a long swipe from closing the page.
            AppHost.phone(page).setSliding("false");
            AppHost.idle();
            swipe(layout, 10, 300);
            assertFalse(name, page.isFinishing());
            AppHost.phone(page).setSliding("true");
            AppHost.idle();
            // Once enabled again, a 290-pixel swipe closes the page.
            swipe(layout, 10, 300);
            assertTrue(name, page.isFinishing());
        }
    }

    @Test
    public void searchPageRunsItsSearchAndBackMethods() {
        WV0_ page = start();
        // An empty search callback shows a toast and starts no search page.
        AppHost.phone(page).openSearchViewWithCallback("https://127.0.0.1/s", "", "onBackS");
        assertEquals("打开搜索栏，出现其中一个参数为空...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).peekNextStartedActivity());
        AppHost.phone(page).openSearchViewWithCallback("https://127.0.0.1/s", "onSearch", "onBackS");
        SearchViewActivity search = AppHost.follow(page);
        assertEquals("https://127.0.0.1/s", AppHost.loadedUrl(search));
        SearchView sv = search.findViewById(R.id.searchView);
        sv.setQuery("kw", true);
        assertEquals("javascript:onSearch('kw')", AppHost.lastJs(search));
        sv.setQuery("", false);
        assertEquals("javascript:onSearch('')", AppHost.lastJs(search));
        sv.setQuery("k2", false);
        // The search button runs the callback with the current query, typed without submit.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("javascript:onSearch('k2')", AppHost.lastJs(search));
        search.findViewById(R.id.btn_back).performClick();
        // The back button only runs its callback with 'back'.
        assertEquals("javascript:onBackS('back')", AppHost.lastJs(search));
        assertFalse(search.isFinishing()); // the page decides
    }

    @Test
    public void otherViewLoadsTheUrlLeavesAlipayUnpaidAndClosesFromItsBridge() {
        WV0_ page = start();
        AppHost.phone(page).openOtherView("https://127.0.0.1/other");
        ThirdPartyActivity other = AppHost.follow(page);
        WebView wv = AppHost.webView(other);
        assertEquals("https://127.0.0.1/other", AppHost.loadedUrl(other));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        assertTrue(client instanceof MyWebViewClient);
        // The payment host URL is not overridden, so the WebView loads it itself and loadedUrl
        // keeps the page's own URL.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://mclient.alipay.com/h5pay?x=1"));
        assertEquals("https://127.0.0.1/other", AppHost.loadedUrl(other));
        // A tel: URL is overridden and handed to a started activity with the same data.
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:10086"));
        assertEquals("tel:10086", shadowOf(other).getNextStartedActivity().getData().toString());
        // The received title is shown in R.id.title_show.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Hello");
        assertEquals("Hello", ((TextView) other.findViewById(R.id.title_show)).getText().toString());
        // the outside page's bridge only closes it
        Object phone = shadowOf(wv).getJavascriptInterface("Phone");
        List<String> offered = new ArrayList<>();
        for (Method method : phone.getClass().getMethods()) {
            // Only methods marked @JavascriptInterface can be called from the page, so only those
            // are collected.
            if (method.isAnnotationPresent(JavascriptInterface.class)) offered.add(method.getName());
        }
        assertEquals(Collections.singletonList("closeWebActivity"), offered);
        // closeWebActivity answers true and finishes the activity.
        assertEquals(true, ReflectionHelpers.callInstanceMethod(phone, "closeWebActivity"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void fileInputHandsThePickedFileOrNullToTheChoosersCallback() throws Exception {
        WV0_ login = start();
        AppHost.phone(login).openOtherView("https://127.0.0.1/other");
        Activity other = AppHost.follow(login);
        Uri picked = Uri.parse("content://media/external/images/1");
        // The login page, a pool page and the outside page each use their own chrome client.
        for (Activity page : new Activity[]{login, open("WV7_"), other}) {
            String name = page.getClass().getSimpleName();
            WebView wv = AppHost.webView(page);
            WebChromeClient client = shadowOf(wv).getWebChromeClient();
            List<Object> got = new ArrayList<>();
            // got::add serves as the ValueCallback for both chooser forms, so got records the
            // results in call order.
            client.onShowFileChooser(wv, got::add, null);
            // Each chooser must be answered before the next is opened, since pick takes the oldest
            // queued intent.
            pick(page, picked);
            client.onShowFileChooser(wv, got::add, null);
            pick(page, null);
            client.openFileChooser(got::add, "image/*", null);
            pick(page, picked);
            client.openFileChooser(got::add, "", null);
            pick(page, null);
            assertEquals(name, 4, got.size());
            // onShowFileChooser answers with an array holding the picked URI, or null when
            // cancelled.
            assertArrayEquals(name, new Uri[]{picked}, (Uri[]) got.get(0));
            assertNull(name, got.get(1));
            // openFileChooser answers with a single URI, or null when cancelled.
            assertEquals(name, picked, got.get(2));
            assertNull(name, got.get(3));
        }
    }

    /** Answers the page's last chooser as the system does: with the file, or cancelled when there is none. */
    private static void pick(Activity page, Uri file) {
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // RESULT_OK carries the file as data; a cancel sends no intent.
        shadowOf(page).receiveResult(chooser.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(file));
    }

    @Test
    public void officeFileViewShowsAnImageOrTheDocumentAndAMissingFileAnswersError() throws Exception {
        WV0_ page = start();
        WV_JavaScriptinterface phone = AppHost.phone(page);
        File dir = filesDir();
        File doc = new File(dir, "a.pdf");
        Files.write(doc.toPath(), new byte[]{1, 2, 3});
        File img = new File(dir, "b.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // A 4 x 4 PNG, so the viewer can decode it as an image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A missing file and an empty path both answer "error" and start nothing.
        assertEquals("error", phone.openOficeFileView(new File(dir, "none.doc").getPath()));
        assertEquals("error", phone.openOficeFileView(""));
        assertNull(shadowOf(page).peekNextStartedActivity());

        assertEquals("success", phone.openOficeFileView(doc.getPath()));
        TencnetTBSActivity docView = AppHost.follow(page);
        ViewGroup tbs = docView.findViewById(R.id.tbs_view);
        assertEquals(View.VISIBLE, tbs.getVisibility());
        // A document is shown in the tbs_view container, whose first child shows the file name.
        assertEquals("a.pdf", ((TextView) tbs.getChildAt(0)).getText().toString());

        assertEquals("success", phone.openOficeFileView(img.getPath()));
        TencnetTBSActivity imgView = AppHost.follow(page);
        // An image hides the document container and shows itself in preImg.
        assertEquals(View.GONE, imgView.findViewById(R.id.tbs_view).getVisibility());
        assertNotNull(((ImageView) imgView.findViewById(R.id.preImg)).getDrawable());
        imgView.findViewById(R.id.btnBack).performClick();
        assertTrue(imgView.isFinishing());
        // Leaving the viewer keeps a local file.
        assertTrue(img.exists()); // a local file stays on leaving
    }

    @Test
    public void localFileOpensInTheViewerForItsTypeAndAMissingOneAnswersFalse() throws Exception {
        WV0_ page = start();
        File dir = filesDir();
        File doc = new File(dir, "c.docx");
        Files.write(doc.toPath(), new byte[]{1});
        // A missing file answers false and starts nothing.
        assertFalse(AppHost.phone(page).openLocalFile(new File(dir, "none.docx").getPath()));
        assertNull(shadowOf(page).peekNextStartedActivity());
        assertTrue(AppHost.phone(page).openLocalFile(doc.getPath()));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent carries the docx MIME type.
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
        // The file is shared as a content URI under the app's provider authority, not as a file
        // URI.
        assertEquals("content://com.velriria.inanming.provider/files/inanming/c.docx", view.getData().toString());
    }

    @Test
    public void toastShowsTheTextAndInputBoxRaisesTheKeyboard() {
        WV0_ page = start();
        AppHost.phone(page).showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // popupInputBox answers true and shows the soft keyboard, as the input method manager's
        // shadow reports.
        assertTrue(AppHost.phone(page).popupInputBox());
        ShadowInputMethodManager imm = shadowOf((android.view.inputmethod.InputMethodManager)
                page.getSystemService(Context.INPUT_METHOD_SERVICE));
        assertTrue(imm.isSoftInputVisible());
    }
}
