/*
 * Registers the device with the push agent and handles push message payloads. On a successful
 * registration, the returned device token is saved through the given SPUtils. Both success and
 * failure broadcast the same UPDATE_STATUS intent. deal_UMCM_Data parses a JSON message with type,
 * flag and content keys, checks type and flag against known values and logs anything it does not
 * recognise.
 */
package com.velriria.inanming.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**友盟推送的工具类
 * 1、注册推送服务
 * 2、处理推送消息
 */
public  class UMeng_Utils {
	
	/*定义刷新主界面的标记常量*/
	private static final String flag_refresh_main_num="refresh_main_num";
	/**
	 * The JS branch accepts three flags: this one, flag_refresh_main_num and the literal
	 * "refresh_main_notice".
	 */
	private static final String flag_main_last_notice_changed="main_last_notice_changed";

	/**注册推送服务 每次调用register方法都会回调该接口
	 * @param context
	 * @param mPushAgent
	 * @param com_sp 用于存储device_token
	 */
	public static void registerPushAgent(final Context context, PushAgent mPushAgent, final SPUtils com_sp) {
		
		DebugFlags.logE("注册推送服务 每次调用register都会回调该接口");		
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回device token
				DebugFlags.logE("device token: " + deviceToken);
				context.sendBroadcast(new Intent("com.umeng.message.example.action.UPDATE_STATUS"));
				
				// The token is saved only when an SPUtils was passed in and the token is
				// non-empty; otherwise the failure is only logged.
				if (com_sp!=null&&deviceToken!=null&&deviceToken.length()>0) {
					com_sp.setDevice_Token(deviceToken);
				}else {
					DebugFlags.logE("device token存数据库失败！");
				}
				if (com_sp!=null) {
					DebugFlags.logE("执行完------------"+com_sp.getDevice_Token());
				}
			}

			@Override
			public void onFailure(String s, String s1) {
				DebugFlags.logE("register failed: " + s + " " + s1);
				context.sendBroadcast(new Intent("com.umeng.message.example.action.UPDATE_STATUS"));
			}
		});
	}
	
	/**解析自定义消息数据，校验type、flag和content
	 */
	public static void deal_UMCM_Data(Context context,WebView mWebView, String msg){
		
		try {
			//包含type、flag和content三个key
			JSONObject jsonObject = new JSONObject(msg);
			// getString and getJSONObject throw JSONException when a key is missing, so a message
			// lacking any of the three keys goes to the catch and shows the parse-failure toast.
			String type = jsonObject.getString("type");
			String flag = jsonObject.getString("flag");
			JSONObject jsonObject2 = jsonObject.getJSONObject("content");

			if (type!=null&&type.equals("JS")) {
				/*刷新主界面的标记*/
				if (flag!=null&&(flag.equals(flag_refresh_main_num)||flag.equals("refresh_main_notice"))) {
					if (jsonObject2 == null) {
						DebugFlags.logE("jsonObject2==null或其他值");
					}
				}else if (flag!=null&&flag.equals(flag_main_last_notice_changed)) {
					if (jsonObject2 == null) {
						DebugFlags.logE("jsonObject2==null或其他值");
					}
				}else {
					DebugFlags.logE("flag有问题");
				}
				
			}else if (type!=null&&type.equals("Android")) {
				/*不需要Js执行什么，只需要Android按照type，flag执行相应代码*/
				
			}else {
				DebugFlags.logE("type不为JS/Android");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugFlags.logE("JSONException");
			Toast.makeText(context,"数据解析失败！", 0).show();
		}
	}
	
}
