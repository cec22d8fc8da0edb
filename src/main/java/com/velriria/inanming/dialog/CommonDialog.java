/*
 * Runs an Activity as a configurable confirm dialog whose answer goes back to the caller by
 * broadcast. onCreate binds the views, reads a Flag string and a serialized CommonDialogBean from
 * the launching Intent, then applies the bean to the title, content, button labels, visible button
 * row and text gravity. Each button sends a broadcast with action CommonDialog_BD carrying that
 * Flag and OK, Cancel or Force_OK under content, then finishes, so a listener can tell which
 * dialog answered and how. Back finishes without a broadcast, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.velriria.inanming.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velriria.inanming.R;
import com.velriria.inanming.utils.DebugFlags;

public class CommonDialog extends Activity {
    private TextView commondialog_title;
    private TextView commondialog_content;
    private Button commondialog_cancel;
    private Button commondialog_ok;
    private Button commondialog_force_ok;
    private LinearLayout commondialog_ly;
    private LinearLayout commondialog_force_ly;
    private LinearLayout commondialog_content_ly;
    public static final String OK = "OK";
    public static final String Cancel = "Cancel";
    public static final String Force_OK = "Force_OK";
    private int flag = 0;
    /**
     * Tag copied from the Intent's Flag extra and echoed in every result broadcast; null when the
     * caller sent none.
     */
    String Flag = "";
    /**
     * Default settings, replaced by the Intent's setBean extra; an absent extra yields null, which
     * makes setPara show an error toast instead of filling the views.
     */
    CommonDialogBean setBean=new CommonDialogBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commondialog);
        // 注册相关广播
        registerReceiver(mReceiver, mIntentFilter());
        // InitViews must run before setPara, which dereferences the view fields, and
        // getReceivedData before it so the caller's bean is applied rather than the default.
        InitViews();
        getReceivedData();
        setPara(setBean);

        commondialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setAction("CommonDialog_BD");
                intent.putExtra("Flag",Flag);
                intent.putExtra("content",Cancel);
                CommonDialog.this.sendBroadcast(intent);
                finish();
            }
        });

        commondialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setAction("CommonDialog_BD");
                intent.putExtra("Flag",Flag);
                intent.putExtra("content",OK);
                CommonDialog.this.sendBroadcast(intent);
                finish();
            }
        });
        // Reached only when the bean asks for the force row, which hides the normal Cancel and OK
        // row.
        commondialog_force_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setAction("CommonDialog_BD");
                intent.putExtra("Flag",Flag);
                intent.putExtra("content",Force_OK);
                CommonDialog.this.sendBroadcast(intent);
                finish();
            }
        });

    }

    private void InitViews() {
        commondialog_title= (TextView) findViewById(R.id.commondialog_title);
        commondialog_content= (TextView) findViewById(R.id.commondialog_content);
        commondialog_cancel= (Button) findViewById(R.id.commondialog_cancel);
        commondialog_ok= (Button) findViewById(R.id.commondialog_ok);
        commondialog_force_ok= (Button) findViewById(R.id.commondialog_force_ok);
        commondialog_ly= (LinearLayout) findViewById(R.id.commondialog_ly);
        commondialog_force_ly= (LinearLayout) findViewById(R.id.commondialog_force_ly);
        commondialog_content_ly= (LinearLayout) findViewById(R.id.commondialog_content_ly);
    }

    /**
     * 获取传递过来的参数
     */
    private void getReceivedData() {
        try {
            Intent intent=getIntent();
            Flag=intent.getStringExtra("Flag");
            try {
                // A failed cast or deserialization is only logged here, so setBean keeps its
                // default instance and the dialog still shows.
                setBean= (CommonDialogBean) intent.getSerializableExtra("setBean");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(CommonDialog.this, "参数有问题", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    private void setPara(CommonDialogBean setBean){
        if(setBean!=null){
            commondialog_title.setText(setBean.getTitle());
            commondialog_content.setText(setBean.getContent());
            // TextView.setTextSize(float) treats the value as sp, so the default 18 means 18sp.
            commondialog_content.setTextSize(setBean.getContent_size());
            commondialog_cancel.setText(setBean.getCancel_name());
            commondialog_ok.setText(setBean.getOk_name());
            // The force button reuses the OK label; the bean has no separate name for it.
            commondialog_force_ok.setText(setBean.getOk_name());
            // Exactly one row is visible: true shows only the single force button, false the
            // Cancel and OK pair.
            if(setBean.isCommondialog_force_visible()){
                commondialog_ly.setVisibility(View.GONE);
                commondialog_force_ly.setVisibility(View.VISIBLE);
            }else{
                commondialog_ly.setVisibility(View.VISIBLE);
                commondialog_force_ly.setVisibility(View.GONE);
            }
            // Values other than 2, 3 or 4, such as 1, leave the gravity set by the layout; the
            // default bean value 2 centers the text.
            if(setBean.getContent_orientation()==2){
                commondialog_content.setGravity(Gravity.CENTER);//默认居中
            }else if(setBean.getContent_orientation()==3){
                commondialog_content.setGravity(Gravity.RIGHT);//文字居右侧
            }else if(setBean.getContent_orientation()==4){
                commondialog_content.setGravity(Gravity.TOP | Gravity.LEFT);//文字居左上
            }
        }else{
            Toast.makeText(CommonDialog.this, "设置参数有问题", Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, repeat count 0, closes the dialog; no result is broadcast, so
        // listeners hear nothing for this Flag. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DebugFlags.logD("捕获了back键 : 捕获了back键");
            finish();
        }
        return false;
    }

    private static IntentFilter mIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        return intentFilter;
    }

    // BroadcastReceiver
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isDownloadFail = "edu.ics.ndrc.oa.download_fail_bd"
                    .equals(intent.getAction());
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failed unregister is only logged so onDestroy completes.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
