/*
 * Acts only on ACTION_MESSAGE_RECEIVED broadcasts. It takes the message text and the JS callback
 * name stored in the "now_user_sp" preferences, then passes both, with the WebView held in
 * CommonData.pushmWebView, to WV_AndroidCallJS. Any other action is ignored.
 */
package com.velriria.inanming.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送的自定义消息：推送服务以广播交给应用(清单中注册)，
 * 消息内容交给setPushCallbackMethod设置的JS方法，在设置它的页面上执行
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            String method = new SPUtils(context, "now_user_sp").getJPushCallBackMethod();
            WV_AndroidCallJS.androidCallJSCustom1(context, "JPush_BD", CommonData.pushmWebView, method, message);
        }
    }
}
