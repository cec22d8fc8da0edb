/*
 * Sets up process-wide state when the app starts: the files path and context statics used by
 * utility classes, a count of started pages, the JPush and UMeng push SDKs, and a receiver that
 * forwards the push registration ID to a web page. getFilesDir is assigned first so that paths
 * later built from it are valid.
 */
package com.velriria.inanming.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.umeng.message.PushAgent;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.UMeng_Utils;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {

    /** 应用的files目录，CommonData.SDPath由它拼成，须在CommonData第一次被读取前赋值 */
    public static String getFilesDir = "";
    /** 处于前台(已start未stop)的Activity个数 */
    public static int mFinalCount = 0;
    /** 应用的Context，给没有Context可用的工具方法(Utils.openFile) */
    public static Context context;

    public CookieManager cookieManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before anything else in onCreate, so the push setup below already sees the real
        // path.
        getFilesDir = getFilesDir().getAbsolutePath();
        context = this;
        cookieManager = CookieManager.getInstance();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Goes up on each page start and down on each stop. For example, two pages started
                // and one stopped gives 1, and 0 means no page is started.
                mFinalCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mFinalCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // JPush is initialised before the UMeng agent is registered, in that order.
        JPushInterface.init(this);
        UMeng_Utils.registerPushAgent(this, PushAgent.getInstance(this), new SPUtils(this, "now_user_sp"));
        // getPushDeviceRegID发出的广播：把推送注册ID交给记下的页面的回调方法
        BaseActivity.registerAppOnlyReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CommonData.regIdCallbackMethod_BD.equals(intent.getStringExtra("Flag"))) {
                    // The context used here is the receiver's parameter, which shadows the static
                    // field. The target WebView and method come from the CommonData statics.
                    WV_AndroidCallJS.androidCallJSCustom1(context, CommonData.regIdCallbackMethod_BD, CommonData.regIdmWebView, CommonData.regIdCallbackMethod, intent.getStringExtra("content"));
                }
            }
        }, new IntentFilter(CommonData.JavaScriptinterface_BD));
    }
}
