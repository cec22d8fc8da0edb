/*
 * Update prompt that shows the current and new version with release notes, all taken from intent
 * extras, and starts a DownloadManager for the new APK. A versionState of "1" shows only the
 * forced-update row; any other value shows the normal update row. Download results come back as
 * the broadcast that DownloadManager sends. Each path then ends in finishclass: with forceFlag set
 * it closes this screen and the splash, otherwise it opens WV0_ before closing both. forceFlag is
 * set by whichever button or key was pressed, just before finishclass reads it.
 */
package com.velriria.inanming.upVersion;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velriria.inanming.R;
import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.utils.DebugFlags;

/**
 * 检索更新版本信息
 */
public class UpVersion extends Activity {
    private Button update;
    private Button force_update;
    private Button cancle;
    private int flag = 0;
    private TextView txt_log, tvnowversion, tvupversion, tvjiantou;
    private LinearLayout version_update_ly, force_version_update_ly;

    private ListView mListView;

    private String getresult = "";
    private String version = "";
    // 版本状态，1为强制更新
    private String versionState = "";
    // 最新版本下载链接
    private String versionURL = "";
    // 新版本描述
    private String versionDescription = "";

    private String LocalVersionName = "";

    private String contextFlag = "";

    /**
     * Read only by finishclass. It decides whether WV0_ is opened after this screen closes.
     */
    private boolean forceFlag = false;//是否强制跟新，如果是则打开后不跳转Main

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "false" closes at once. "already" and "success" wait 16 s, which gives time to
            // install the APK that DownloadManager opened.
            if ("edu.ics.ndrc.oa.download_fail_bd".equals(intent.getAction())) {
                String D_result = intent.getExtras().getString("D_result");
                DebugFlags.logD("D_result广播结果：" + D_result);
                if (D_result.equals("false")) {
                    finishclass();
                } else if (D_result.equals("already")) {
                    Toast.makeText(UpVersion.this, "请15秒内安装APK包！", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishclass();
                        }
                    }, 1000 * 16);
                } else if (D_result.equals("success")) {
                    Toast.makeText(UpVersion.this, "请15秒内安装APK包！", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishclass();
                        }
                    }, 1000 * 16);
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.up_version);
        // Registered before either button can start a download, so the result broadcast is not
        // missed.
        registerReceiver(mReceiver, mIntentFilter());
        txt_log = (TextView) findViewById(R.id.tv_uplog);
        tvjiantou = (TextView) findViewById(R.id.tv_jiantou);
        tvnowversion = (TextView) findViewById(R.id.tv_nowversion);
        tvupversion = (TextView) findViewById(R.id.tv_upversion);

        update = (Button) findViewById(R.id.version_update);
        force_update = (Button) findViewById(R.id.force_version_update);
        cancle = (Button) findViewById(R.id.version_cancel);
        version_update_ly = (LinearLayout) findViewById(R.id.version_update_ly);
        force_version_update_ly = (LinearLayout) findViewById(R.id.force_version_updvate_ly);

        // 版本更新
        Intent intent = getIntent();
        version = intent.getStringExtra("version");
        versionState = intent.getStringExtra("versionState");
        versionURL = intent.getStringExtra("versionURL");
        versionDescription = intent.getStringExtra("versionDescription");
        DebugFlags.logD("描述：" + versionDescription);
        LocalVersionName = intent.getStringExtra("LocalVersionName");
        contextFlag = intent.getStringExtra("contextFlag");
        // The release notes use "|" between lines, so "a|b" is shown as "a\nb\n". The pipe is
        // escaped because split takes a regular expression, in which a bare | means alternation.
        String[] log = versionDescription.split("\\|");
        int leng = log.length;
        String descri = "";
        for (int i = 0; i < leng; i++) {
            descri += log[i] + "\n";
        }
        DebugFlags.logD("log：" + leng + "-" + descri);
        tvnowversion.setText("V" + LocalVersionName);
        // setFlags replaces all paint flags with strike-through, marking the current version as
        // replaced.
        tvnowversion.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
        tvupversion.setText("V" + version);
        txt_log.setText("更新说明：" + "\n" + descri);

        // Only the exact value "1" forces the update. A null or any other value shows the normal
        // update row.
        if (versionState != null && versionState.equals("1")) {
            // 强制更新
            version_update_ly.setVisibility(View.GONE);
            force_version_update_ly.setVisibility(View.VISIBLE);
        } else {
            version_update_ly.setVisibility(View.VISIBLE);
            force_version_update_ly.setVisibility(View.GONE);
        }

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceFlag = false;
                // A null, empty or literal "null" URL counts as missing. The name "hdnzszsg" +
                // version + ".apk" has no MD5 part, so an existing copy is always fetched again.
                if (versionURL != null && !versionURL.equals("") && !versionURL.equals("null")) {
                    new DownloadManager(UpVersion.this, versionURL, "hdnzszsg" + version + ".apk").showDownloadDialog();
                } else {
                    Toast.makeText(UpVersion.this, "下载链接失败！", Toast.LENGTH_LONG).show();
                    finishclass();
                }
            }
        });

        force_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceFlag = true;
                // Same download as the normal button. The only difference is that forceFlag stays
                // true, so WV0_ is not opened afterwards.
                if (versionURL != null && !versionURL.equals("") && !versionURL.equals("null")) {
                    new DownloadManager(UpVersion.this, versionURL, "hdnzszsg" + version + ".apk").showDownloadDialog();
                } else {
                    Toast.makeText(UpVersion.this, "下载链接失败！", Toast.LENGTH_LONG).show();
                    finishclass();
                }
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forceFlag = false;
                finishclass();
            }
        });

    }


    /**
     * 拦截back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 ignores auto-repeat while Back is held. In the forced state, Back
        // counts as forced, so leaving does not open WV0_.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (versionState != null && versionState.equals("1")) {
                forceFlag = true;
            }
            finishclass();
            DebugFlags.logD("捕获了back键 : 捕获了back键");
        }

        // Returns false for every key without calling super, so other keys get no default
        // handling.
        return false;
    }

    /**
     * Forced: after 1 s, closes the splash and this screen. Normal: after 0.5 s, opens WV0_ and
     * then closes both.
     */
    private void finishclass() {
        if (forceFlag) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 关闭启动页
                    SplashActivity.sInstance.finish();
                    finish();
                }
            }, 1000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 跳转到主页面
                    startActivity(new Intent(UpVersion.this, WV0_.class));
                    // 关闭启动页
                    SplashActivity.sInstance.finish();
                    finish();
                }
            }, 500);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is only printed, so closing the screen carries on.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载结果广播过滤器
     *
     * @return
     */
    private static IntentFilter mIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("edu.ics.ndrc.oa.download_fail_bd");
        return intentFilter;
    }

}
