/*
 * Splash screen that sets the stored server address, checks the storage path, shows the version
 * and asks for permissions, then moves on to WV0_. onCreate runs startNormalOpera before
 * requestDangerousPermissions, because the permission callback for request code 1 calls into(),
 * which needs view and netManager. into() fades the view in and opens WV0_ TIME ms after the fade;
 * with no network it opens WV0_ at once. A receiver, registered in startNormalOpera and removed in
 * onDestroy, also handles the "CANCLE" and "CheckHtmlUpdate_BD" actions. The static sInstance lets
 * UpVersion finish this screen.
 */
package com.velriria.inanming.upVersion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.velriria.inanming.IP_Port.SetOpenIPPortListener;
import com.velriria.inanming.R;
import com.velriria.inanming.activity.BaseActivity;
import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.NetManager;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.Utils;

import org.json.JSONObject;

/**
 * 启动显示样式
 *
 */
public class SplashActivity extends BaseActivity {
    private View view;
    private SPUtils sp;
    private SPUtils sp_u;// 登录用户信息
    /**
     * Set in startNormalOpera. UpVersion.finishclass calls finish on it to close the splash.
     */
    public static SplashActivity sInstance = null;// 保存了本类对象
    private static JSONObject loginResult_JO;
    /**
     * Static, so the "press again to exit" state is shared by every instance until mHandler clears
     * it.
     */
    private static boolean isExit = false;
    /**
     * Not assigned in this class. As an int it starts at 0, which makes the wait after the fade
     * zero unless it is set.
     */
    private static int TIME;

    String orgNo = "", orgName = "", access_token = "", userid = "";
    String stlog = "";

    Handler mhandler;
    Runnable runnable;
    private Animation animation;
    TextView mainactivity_version;// 显示版本
    TextView set_ip_port;
    private String LocalVersion = "";
    private String version = "";// 新版本
    // 版本状态，1为强制更新
    private String versionState = "";
    // 最新版本下载链接
    private String versionURL = "";
    // 新版本描述
    private String versionDescription = "";
    // 版本名字
    private String versionName = "";

    private ConnectivityManager cm;
    private NetManager netManager;

    /**
     * 处理取消与检查更新结果的广播
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("CANCLE")) {
                Bundle mBundle = intent.getExtras();
                String ccc = mBundle.getString("content");
                if (ccc.equals("cancel")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            To_LoginActivity();
                        }
                    }, 100);
                } else {
                    DebugFlags.logD("没有跳转！");
                }
            } else if (action.equals("CheckHtmlUpdate_BD")) {
                String Flag = intent.getExtras().getString("Flag");
                if (!Flag.equals("1")) {
                    Toast.makeText(SplashActivity.this, "检查更新失败...", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SplashActivity.this.finish();
                        }
                    }, 4000);
                } else {
                    into();
                }
            }
        }

    };

    /**
     * 权限获取信息结果回调
     *
     * @param reqCode  请求码
     * @param isGranted 是否获得
     * @return 处理本返回结果 ： true 否则先运行超类对应代码
     */
    @Override
    public boolean handlePermissionResult(int reqCode, boolean isGranted) {
        // Request code 1 runs into() whether or not permission was granted, and only warns on
        // refusal. Any other code is passed to super.
        boolean isDealGot = true;
        switch (reqCode) {
            case 1:
                if (!isGranted)
                    Toast.makeText(this, "拒绝了权限，软件会无法正常使用", Toast.LENGTH_LONG).show();
                into();
                break;
            default:
                isDealGot = false;
                break;
        }

        // Because || short-circuits, super is asked only when this switch did not handle the code.
        return isDealGot || super.handlePermissionResult(reqCode, isGranted);
    }

    /**
     * startNormalOpera must come first, because the permission result calls into(), which uses
     * view and netManager set there.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNormalOpera();
        requestDangerousPermissions(CommonData.myPermissions, 1);
        DebugFlags.logD("onCreate()加载完毕");
    }

    /**
     * 无危险权限时的代码实现
     */
    public void startNormalOpera() {
        view = View.inflate(this, R.layout.splash_activity, null);
        setContentView(view);
        // 注册广播
        registerReceiver(mReceiver, mIntentFilter());
        sInstance = this;
        Show_Version();
        //检查联网情况
        netManager = new NetManager(this);
        cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        checkIsSaveNewAPKIP();
        // Can call finish(), but the rest of this method still runs.
        checkSDPath();
        // 设置点击监听
        set_ip_port = (TextView) findViewById(R.id.splash_activity_set_ip_port);
        SetOpenIPPortListener.setOpenIPPortListenerControl(this, set_ip_port);
        DebugFlags.logD("startNormalOpera()加载完毕");
    }
    @Override
    protected void onResume() {
        DebugFlags.logD("启动暂停界面进入onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private static IntentFilter mIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE");
        intentFilter.addAction("CheckHtmlUpdate_BD");
        return intentFilter;
    }

    /**
     * Shows the part of the version name after "--": "1.0--2.3.1" shows "版本：2.3.1". A null name,
     * "0" or a name without "--" only gets a toast and leaves the text unchanged.
     */
    private void Show_Version() {
        mainactivity_version = (TextView) view.findViewById(R.id.mainactivity_version);
        versionName = Utils.getVersion(SplashActivity.this);
        DebugFlags.logD("版本名字：" + versionName);
        if (versionName == null || versionName.equals("0") || versionName.indexOf("--") == -1) {
            Toast.makeText(SplashActivity.this, "当前已是最新版,无需更新!", Toast.LENGTH_SHORT).show();
        } else {
            try {
                versionName = versionName.substring(versionName.indexOf("--") + 2);
                mainactivity_version.setText("版本：" + versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void into() {
        // With a network, WV0_ opens only after the fade animation ends. Without one, it opens
        // right away after a warning.
        if (netManager.isOpenNetwork()) {
            // 渐变展示启动屏
            animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
            view.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            To_LoginActivity();
                            // Called straight after startActivity so the switch to WV0_ uses the
                            // slide animations.
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }, TIME);
                }
            });
        } else {
            DebugFlags.logE("==============网络没有打开==========");
            Toast.makeText(SplashActivity.this, "请打开网络！", Toast.LENGTH_LONG).show();
            To_LoginActivity();
        }
    }


    /**
     * 跳转登录界面
     */
    private void To_LoginActivity() {
        // Cancels any runnable still pending on mhandler, then finishes so Back from WV0_ does not
        // come back here.
        startActivity(new Intent(this, WV0_.class));
        if (mhandler != null && runnable != null)
            mhandler.removeCallbacks(runnable);
        finish();
    }

    /**
     * 检查是否已设置新版本ipport，若还未设置，则设置
     */
    private void checkIsSaveNewAPKIP() {
        // When the version name recorded with the address differs from the current one, for
        // example after an upgrade, the built-in default address is saved again along with the new
        // version name.
        sp = new SPUtils(this, "now_user_sp");
        // APK版本变化时重新保存默认ip port
        if (sp.getIsSaveNewAPKIPVersion() == null || sp.getIsSaveNewAPKIPVersion().length() == 0||
                !sp.getIsSaveNewAPKIPVersion().equals(APKVersionCodeUtils.getVerName(this))) {
            sp.setIPPort("https://app.server-host.example/");
            sp.setIsSaveNewAPKIPVersion(APKVersionCodeUtils.getVerName(this));
            DebugFlags.logD("已存入CommonData默认IP端口");

        }
        // Also restores the default when the stored address is empty or missing, even if the
        // version matched.
        if (sp.getIPPort() == null || sp.getIPPort().length() == 0) {
            sp.setIPPort("https://app.server-host.example/");
        }

    }

    private void checkSDPath() {
        // A null SDPath, or one starting with "/inanming", is treated as failed setup and closes
        // the splash.
        if (CommonData.SDPath == null || CommonData.SDPath.startsWith("/inanming")) {
            Toast.makeText(this, "SD卡路径初始化错误！！", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to exit() instead of super, so one press does not close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出
     */
    private void exit() {
        // The first press sets isExit and sends a message 2000 ms later that clears it. A second
        // press inside that window finishes the screen.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    /**
     * Its only job is to clear isExit when the delayed message from exit() arrives.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
}
