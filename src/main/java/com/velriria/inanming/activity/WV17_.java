/*
 * Hosts one WebView page whose URL, stack name and cache flag come from Intent extras, and lets
 * that page drive native features through broadcasts. onCreate binds the views, registers a
 * receiver, reads the extras and then either loads the page or finishes when the URL is empty. The
 * receiver dispatches on the "Flag" extra: it loads a URL, finishes or goes back, forwards JSON
 * calls into JavaScript, shows a search box or toolbar, toggles sliding, starts an offline
 * download, or asks for location. Location fixes, search input and toolbar taps report back to the
 * page through WV_AndroidCallJS.androidCallJSCustom1, while file-chooser results go to the two
 * ValueCallback fields.
 */
package com.velriria.inanming.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velriria.inanming.IP_Port.SetOpenIPPortListener;
import com.velriria.inanming.R;
import com.velriria.inanming.activityStack.StackManager;
import com.velriria.inanming.assetsOperate.CheckHtmlUpdate;
import com.velriria.inanming.bean.LocationBean;
import com.velriria.inanming.bean.SearchBean;
import com.velriria.inanming.bean.ToolBarBean;
import com.velriria.inanming.bean.ToolBarTwoBean;
import com.velriria.inanming.localLocation.LocationFactory;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.Utils;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;
import com.velriria.inanming.webViewSettings.WV_MyWebChromeClient;
import com.velriria.inanming.webViewSettings.WV_WebViewSettings;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 登录界面界面
*
* */
public class WV17_ extends SlindingActivity {
	/**
	 * Request code shared by the location permission request and the system location-settings
	 * screen, so handlePermissionResult and onActivityResult both branch on it.
	 */
	private static final int OPEN_LOCATION = 333;
	RelativeLayout ProgressBar_rl;
	RelativeLayout error_rl;
	Button refresh_bt;
	Button cha_bt;
	ImageView new_work_details_headerback;
	TextView set_ip_port;
	WebView mWebView;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older instance does not clear a newer one.
	 */
	public static WV17_ sInstance = null;//获得UI主界面上下文环境
	/**
	 * Receives the chooser result for request code 2; onActivityResultAboveL delivers one value to
	 * it and then nulls it, so each pending chooser is answered once.
	 */
	public ValueCallback<Uri[]> UploadMsg2;
	PushAgent mPushAgent;
	String Account = "";
	String Password = "";
	Timer timer;
	TimerTask tt;

	//检测更新所需属性
	private String LocalVersion = "";
	private String version = "";
	private String versionState = "";
	private String versionURL = "";
	private String versionDescription = "";

	String url = "";
	String JSname = "";
	/**
	 * JavaScript function name set by the class-specific "onResumBackName_BD" broadcast; onResume
	 * calls it on later resumes while it is non-empty.
	 */
	private String onResumBackName = "";
	private Context context = this;
	/**
	 * JavaScript callback stored by the open_location_BD broadcast and read again by the
	 * permission result, by the return from location settings and by every location update.
	 */
	private String locationJSMethod;
	/**
	 * Assigned only in openLocation; the OPEN_LOCATION branch of onActivityResult dereferences it.
	 */
	private LocationFactory locationFactory;
	/**
	 * Parsed with Boolean.valueOf, so only the string "true" (any case) gives true; a missing
	 * extra gives false.
	 */
	private boolean isCache;
	private SearchView searchView;
	private RelativeLayout relativeLayout;
	private View divider;//toolabr的分隔线
	private View contToolBar;//toolbar根布局（包括分隔线等）
	private TextView customTitle;
	private ToolBarBean toolBarBean;
	private ToolBarTwoBean toolBarTwoBean;
	private ToolBarBean.ButtonListBean buttonBean;
	/**
	 * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 call removeGroup and add on
	 * it, so they need the menu to have been prepared first.
	 */
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view2);
		//u盟推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		Utils.initSystemBar(this, R.color.sky_blue1);

		sInstance = WV17_.this;
		// Views are bound before the receiver is registered and before Setting, because both the
		// broadcast handlers and the WebView setup use them.
		InitViews();
		registerReceiver(mReceiver, mIntentFilter());
		para();
		getReceivedData();
		// With a null or empty URL the activity finishes, but the rest of onCreate still runs,
		// including the action bar setup and the button listeners.
		if (this.url != null && this.url.length() != 0) {
			WV_WebViewSettings.synCookies(this, url);
			Setting();
		} else {
			DebugFlags.logE(this.getClass().getName() + "中url为空，不再加载webview，关闭类");
			this.finish();
		}
		setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
		setSupportActionBar();
		setSupportArrowActionBar(true);

		// Reloads this.url, the Intent's URL, not any URL loaded later through an LA_URL_BD
		// broadcast.
		refresh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				error_rl.setVisibility(View.GONE);
				WV_WebViewSettings.webViewloadUrl(WV17_.this, mWebView, url);
			}
		});
		cha_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WV17_.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stack entry is refreshed on every resume using the JSname extra.
		StackManager.updateActivityStack(this, JSname, mWebView);
		// The stored JavaScript function is called with an empty argument only when
		// MyApplication.mFinalCount equals 1, a name has been stored and the WebView exists.
		if (MyApplication.mFinalCount == 1
			   && (onResumBackName != null && onResumBackName.length() > 0)
			   && mWebView != null) {
			WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
		}
	}

	@Override
	public boolean handlePermissionResult(int requestCode, boolean granted) {
		if (requestCode == OPEN_LOCATION) {
			if (granted) {
				openLocation(context, locationJSMethod);
				return true;
			}
			Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
			WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
		}
		return super.handlePermissionResult(requestCode, granted);
	}

	private SPUtils spUtils;

	private void para() {
		// Creates the preferences helper for the "now_user_sp" file; nothing else in this class
		// reads it.
		spUtils = new SPUtils(this, "now_user_sp");
	}

	/**
	 * getStringExtra returns null for a missing extra rather than throwing, so an absent URL
	 * reaches onCreate as null and is handled there.
	 */
	private void getReceivedData() {
		Intent intent = getIntent();//要加载的url、类名等
		try {//要加载的url
			this.url = intent.getStringExtra("URL");//this.url,类对象的成员变量，intent去除的局部变量
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(WV17_.this, "链接有问题", Toast.LENGTH_LONG).show();
			this.finish();
		}
		try {//类名，为了把所有activity信息存到stack里（不重复的存结点值，重复的就删除原来的存个心的）
			this.JSname = intent.getStringExtra("JSname");//this.JSname类对象的成员变量
			isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void InitViews() {
		this.ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
		this.error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
		this.refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
		this.cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
		this.mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
		this.set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
		SetOpenIPPortListener.setOpenIPPortListenerControl(WV17_.this, set_ip_port);
		relativeLayout = (RelativeLayout) findViewById(R.id.content);
		divider = bindViewId(R.id.divider);
		contToolBar = bindViewId(R.id.contToolBar);
		customTitle = bindViewId(R.id.customTitle);
	}

	/**
	 * Settings are applied before the chrome client is set and the URL loaded, so the first load
	 * already reports progress and errors to the given progress and error panels.
	 */
	private void Setting() {

		WV_WebViewSettings.webViewSettings(this, this.mWebView, this.ProgressBar_rl, this.error_rl, "",isCache);
		this.mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, this.mWebView, this.ProgressBar_rl, this.error_rl, ""));
		WV_WebViewSettings.webViewloadUrl(this, this.mWebView, this.url);
	}

	/**
	 * The extra parameters are only logged; the download URL itself is handed to an ACTION_VIEW
	 * Intent so another app handles it.
	 */
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		DebugFlags.logE("url=" + url);
		DebugFlags.logE("userAgent=" + userAgent);
		DebugFlags.logE("contentDisposition=" + contentDisposition);
		DebugFlags.logE("mimetype=" + mimetype);
		DebugFlags.logE("contentLength=" + contentLength);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}


	/**
	 * "1" finishes the activity after a 500 ms delay; any other value, including null, steps back
	 * in the WebView history.
	 */
	private void backJudge(String backFlag) {
		if (backFlag != null && backFlag.equals("1")) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					WV17_.this.finish();
				}
			}, 500);
		} else {
			WV_WebViewSettings.WebViewGoBack(this, this.mWebView);
		}
	}

	/*
	* 捕捉返回键，如果webview能返回，则返回缓存的网页地址
	* */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 4) // 捕捉返回键
		{
			// Every back press goes to backJudge with "0", that is WebView history navigation; the
			// delayed finish is reached only through a Finish_BD broadcast with Force "1".
			backJudge("0");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	* 移除界面缓存的内存缓存
	* */
	@Override
	protected void onDestroy() {
		// The stack entry is removed before the WebView is destroyed; unregistering is wrapped so
		// a failing call is only logged and super.onDestroy still runs.
		StackManager.deleteActivityStack(this);/*在stack中删除此结点*/
		if (sInstance == this) {
			sInstance = null;
		}
		WV_WebViewSettings.destroyWebView(this, mWebView);
		try {
			this.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Single-use callback for request code 1, cleared after one delivery.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * 5.0之前的图片上传（js type=file）回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			if (null == mUploadMessage) {
				return;
			}
			// A cancelled chooser or a missing Intent delivers null, which tells the page no file
			// was picked.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			DebugFlags.logE("onActivityResult111");
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (2 == requestCode) {
			try {
				onActivityResultAboveL(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
				DebugFlags.logE("onActivityResult222报错！！！");
			}
		} else if (requestCode == OPEN_LOCATION) {//打开定位activity回调过来
			// After returning from location settings GPS is checked again; if it is still off
			// nothing is sent to JavaScript.
			if (locationFactory.isOpenGPS()) {
				excuteLocation(locationFactory);
			}
		}
	}

	/**
	 * 5.0以上的图片上传（js type=file）回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if (requestCode != 2 || UploadMsg2 == null)
			return;
		// Stays null when the chooser is cancelled, and null is what the callback receives in that
		// case.
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				// Multiple selection arrives as ClipData and is copied item by item into the
				// array.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				// A data string, when present, replaces the clip list with a single URI; for
				// example, three clip items plus a data string yield an array of length 1.
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		UploadMsg2.onReceiveValue(results);
		UploadMsg2 = null;
	}

	/*
	* 过滤广播条件
	* */
	private IntentFilter mIntentFilter() {
		// Both actions are received, but onReceive only acts on "JavaScriptinterface_BD"; "CANCLE"
		// broadcasts match no branch.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("CANCLE");
		mIntentFilter.addAction("JavaScriptinterface_BD");
		return mIntentFilter;
	}

	/**
	 * 广播，接收js端传来的参数，然后界面处理
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("JavaScriptinterface_BD"))// login
			{
				String Flag = intent.getExtras().getString("Flag");
				// The new URL is loaded directly and not stored in this.url, so the refresh button
				// still reloads the original page.
				if (Flag != null && Flag.equals("LA_URL_BD"))// 登录页面发送广播过来，接收url
				{
					String url = intent.getExtras().getString("url");
					DebugFlags.logE("登录界面广播接收url:" + url);
					if (url != null && WV17_.this.mWebView != null) {
						ProgressBar_rl.setVisibility(View.VISIBLE);
						WV17_.this.mWebView.loadUrl(url);
					} else {
						Toast.makeText(WV17_.this, "加载失败", Toast.LENGTH_LONG).show();
						ProgressBar_rl.setVisibility(View.GONE);
					}
				} else if (Flag != null && Flag.equals("Finish_BD"))//recent判断哪个类要结束
				{
					String content = intent.getExtras().getString("content");
					String force = intent.getExtras().getString("Force");
					DebugFlags.logD("当前类去掉后面："
					  + WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())
					  + ",收到内容" + content);
					if (content != null
					  && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
						backJudge(force);
					}
				} else if (Flag != null && Flag.equals("setJSInfor_BD")) {
					String content = intent.getExtras().getString("content");
					try {
						JSONObject jsonObject = new JSONObject(content);
						String JSMethodName = jsonObject.optString("JSMethodName");
						String JSMethodContent = jsonObject.optString("JSMethodContent");
						if (JSMethodName == null || JSMethodName.length() <= 0
						  || JSMethodContent == null || JSMethodContent.length() <= 0) {
							Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
						} else {
							WV_AndroidCallJS.androidCallJSCustom1(WV17_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
					}
				} else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
					String content = intent.getExtras().getString("content");
					String specialClass = intent.getExtras().getString("specialClass");
					if (specialClass != null
					  && specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())) != -1) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String JSMethodName = jsonObject.optString("JSMethodName");
							String JSMethodContent = jsonObject.optString("JSMethodContent");
							if (JSMethodName == null || JSMethodName.length() <= 0
							  || JSMethodContent == null || JSMethodContent.length() <= 0) {
								Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
							} else {
								WV_AndroidCallJS.androidCallJSCustom1(WV17_.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
						}
					}
				} else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "onResumBackName_BD")) {
					DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
					String onResumBackName = intent.getExtras().getString("onResumBackName");
					WV17_.this.onResumBackName = onResumBackName;
				} else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {//显示搜索框
					String content = intent.getExtras().getString("content");
					String jsCallback = intent.getExtras().getString("jsCallback");
					String thizz = intent.getExtras().getString("thizz");
					String className = WV17_.this.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
						appSearchView(content, jsCallback);
					} else {
						DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
					}
				} else if (Flag != null && Flag.equals("open_location_BD")) {//打开定位
					String thizz = intent.getExtras().getString("thizz");
					// The callback name is stored before the class check, so a broadcast meant for
					// another class still overwrites it.
					locationJSMethod = intent.getExtras().getString("jsCallback");
					String className = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {//只处理本activity发过来的定位事件
						// The location flow continues in handlePermissionResult once the
						// permission result arrives.
						requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, OPEN_LOCATION);
					} else {
						DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
					}
				} else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {//加载toolbar
					String content = intent.getExtras().getString("content");
					String type = intent.getExtras().getString("type");
					String thizz = intent.getExtras().getString("thizz");
					String className = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
						// The toolbar container and divider are shown first; setToolBar1 or
						// setToolBar2 hides them again when the content parses to null.
						contToolBar.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
						addToolBar(content, type);
					} else {
						DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
					}
				} else if (Flag != null && Flag.equals("sliding_show")) {//侧拉栏是否显示
					String sliding = intent.getExtras().getString("sliding");
					String thizz = intent.getExtras().getString("thizz");
					String className = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
						// Only "true" (any case) enables sliding; a missing or other value
						// disables it.
						Boolean isNeedSliding = Boolean.valueOf(sliding);
						DebugFlags.logE("SLIDING_SHOW: " + isNeedSliding);
						setEnableSliding(isNeedSliding);
					} else {
						DebugFlags.logE("SLIDING_SHOW IS ERROR!");
					}
				}else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {//离线下载
					String updateUrl = intent.getExtras().getString("updateUrl");
					String callBackJS = intent.getExtras().getString("callBackJS");
					String progress = intent.getExtras().getString("progress");
					String thizz = intent.getExtras().getString("thizz");
					String className = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(className)) {
						// Update URL, JavaScript callback name, progress flag and WebView are
						// passed through unchanged to the offline-resource check.
						CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS, progress, mWebView);
					} else {
						DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
					}
				}
			}
		}
	};


	/**
	 * 页面加载未完成时显示错误界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (WV17_.this.mWebView.getProgress() < 100) {
						WV17_.this.timer.cancel();
						WV17_.this.timer.purge();
						loadError();
					}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * load加载页面超时调用,跳转到错误界面
	 */
	private void loadError() {
		DebugFlags.logE("执行loadError()！");
		error_rl.setVisibility(View.VISIBLE);
		Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
		ProgressBar_rl.setVisibility(View.GONE);
	}

	/**
	 * 搜索框监听
	 *
	 * @param content
	 * @param jsCallback 监听js后回调信息
	 */
	private void appSearchView(String content, String jsCallback) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		if (TextUtils.isEmpty(jsCallback)) {
			return;
		}
		SearchBean searchBean = new Gson().fromJson(content, SearchBean.class);
		DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallback);
		DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());

		if (searchView != null) {
			relativeLayout.removeView(searchView);
		}
		searchView = new SearchView(context);
		//设置搜索框的位置
		searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
		searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
		//设置提示
		searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
		//设置一直打开输入法
		searchView.setIconifiedByDefault(false);
		//设置光标是否可用
		if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
			searchView.setFocusable(true);
			// requestFocus(); 无效
			searchView.requestFocusFromTouch();
			searchView.setIconified(false);//获取焦点，输入状态

		}
		//设置图片的位置即放大镜在EditText左边的问题
		searchView.setPadding(-10, 0, 0, 0);
		//设置宽高
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(0, 0);
		para.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
		para.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
		searchView.setLayoutParams(para);
		//设置背景色
		if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
			//检测是不是colorcode类型值
			if (searchBean.getBackgroundColor().indexOf("#") != -1) {
				searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
			} else {
				searchView.setBackgroundColor(Color.WHITE);
			}
		}
		// The framework's own query text field is looked up by resource name at runtime, because
		// SearchView gives no direct access to it.
		int textViewID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		//获取到TextView的ID
		TextView textView = (TextView) searchView.findViewById(textViewID);
		//设置输入框字体颜色
		textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
		//设置提示字体颜色
		textView.setHintTextColor(Color.parseColor("#CCCCCC"));
		//设置输入字体大小
		textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
		//设置搜索提示字体的左边距
		textView.setPadding(5, 0, 0, 0);
		//添加布局到relativeLayout
		relativeLayout.addView(searchView, 3);
		//去除文字下的横线
		takeOutUnderLine(searchView);
		//添加搜索edittext监听
		settingEvent(searchView, jsCallback);
	}

	/**
	 * 搜索框文本监听
	 *
	 * @param searchView
	 */
	private void settingEvent(SearchView searchView, String jsCallback) {
		if (searchView == null || TextUtils.isEmpty(jsCallback)) {
			Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
			return;
		}
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			//查询
			@Override
			public boolean onQueryTextSubmit(String query) {
				DebugFlags.logD("onQueryTextSubmit,query：" + query);
				if (TextUtils.isEmpty(query)) {
					Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
				}
				searchView.setFocusable(false);
				searchView.clearFocus();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);
				return true;
			}

			//文本改变回调
			@Override
			public boolean onQueryTextChange(String newText) {
				if (TextUtils.isEmpty(newText)) {
					WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
				}
				DebugFlags.logD("onQueryTextChange,newText：" + newText);
				// Returning false leaves SearchView's default handling of the change in place.
				return false;
			}
		});
	}

	/**
	 * 使用反射去掉下划线
	 *
	 * @param searchView
	 */
	private void takeOutUnderLine(SearchView searchView) {
		if (searchView != null) {
			try {//去掉底下横向的下划线
				Class<?> argClass = searchView.getClass();
				Field ownField = argClass.getDeclaredField("mSearchPlate");
				ownField.setAccessible(true);
				View mView = (View) ownField.get(searchView);
				mView.setBackgroundColor(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * jsCallback 回调js方法
	 *
	 * @param context
	 */
	private void openLocation(Context context, String jsCallback) {
		// Takes the factory singleton and initializes it with this context before checking GPS in
		// startLocation.
		locationFactory = LocationFactory.getInstance();
		locationFactory.initSetting(context);
		startLocation(locationFactory);

	}

	/**
	 * 回调给js方法
	 *
	 * @param location
	 */
	public void callBackJS(Location location, String jsCallback) {
		// Success is "1" when either coordinate is non-zero, so longitude 116.4 with latitude 0
		// still counts; (0,0) gives "0" with the coordinates included, and a null location gives
		// "0" with none.
		LocationBean bean = new LocationBean();
		if (location != null) {
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			if (longitude != 0 || latitude != 0) {
				bean.setLongitude(longitude);
				bean.setLatitude(latitude);
				bean.setSuccess("1");
			} else {
				bean.setLongitude(longitude);
				bean.setLatitude(latitude);
				bean.setSuccess("0");
			}
		} else {
			bean.setSuccess("0");
		}
		String locationJson = new Gson().toJson(bean);
		DebugFlags.logD("callBackJS   locationJson: " + locationJson);
		WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);
	}


	/**
	 * With GPS off a dialog offers the settings screen, opened for OPEN_LOCATION so
	 * onActivityResult checks again; choosing cancel sends nothing to JavaScript.
	 */
	private void startLocation(LocationFactory locationFactory) {
		if (locationFactory.isOpenGPS()) {
			excuteLocation(locationFactory);
		} else {
			//注意该处传入Activity
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
			builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
			builder.setTitle("GPS定位服务");
			builder.setMessage("GPS未打开，你是否打开?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
					//打开系统定位服务
					Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(locationIntent, OPEN_LOCATION);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			});
			builder.show();
		}

	}

	private void excuteLocation(LocationFactory locationFactory) {
		// Both the first result and later changes go to callBackJS, and locationJSMethod is read
		// at call time, so a newer open_location_BD broadcast redirects updates that are already
		// running.
		locationFactory.startLocation(new LocationFactory.OnLocationResultListener() {
			@Override
			public void onLocationResult(Location location) {
				callBackJS(location, locationJSMethod);
			}

			@Override
			public void OnLocationChange(Location location) {
				callBackJS(location, locationJSMethod);
			}
		});
	}

	/*############ toolBar  start   ###########*/

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// addToolBar keeps at most one of the two beans non-null, so only one of these blocks
		// matches a tap.
		if(toolBarBean!=null){

			// Home is consumed here and passes a fixed text to the page's callJsMethod.
			if (item.getItemId() == android.R.id.home) {//--点击返回键
				String callJsMethod = toolBarBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
				return true;
			}
			List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
			if(buttonList!=null && buttonList.size()>0){
				for (int i = 0; i < buttonList.size(); i++) {
					ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
					// A list button passes its item id as a string to its own JavaScript method;
					// the loop does not return, so the tap still goes on to super.
					if (buttonListBean != null && item.getItemId() == buttonListBean.getItemId()) {
						String callJsMethod = buttonListBean.getCallJsMethod();
						WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonListBean.getItemId() + "");
					}
				}
			}
		}
		//two bean
		if(toolBarTwoBean!=null){
			if (item.getItemId() == android.R.id.home) {//--点击返回键
				String callJsMethod = toolBarTwoBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
				return true;
			}
			//获取单一按钮
			ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
			// The single button returns true after calling JavaScript, while overflow items below
			// fall through to super.
			if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
				String callJsMethod = buttonBean1.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1.getItemId() + "");
				return true;
			}
			//获取overflow的子menu
			ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
			if (buttonBean2 != null) {
				List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
				if (buttonBeanList != null && buttonBeanList.size() > 0) {
					for (int i = 0; i < buttonBeanList.size(); i++) {
						ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBean = buttonBeanList.get(i);
						if (buttonBean != null && item.getItemId() == buttonBean.getItemId()) {
							String callJsMethod = buttonBean.getCallJsMethod();
							WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean.getItemId() + "");
						}
					}
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @param content
	 */
	private void addToolBar(String content, String type) {
		// An empty or "0" type selects the ToolBarTwoBean layout and any other value selects
		// ToolBarBean; the unused bean is nulled so onOptionsItemSelected dispatches on the right
		// one.
		Gson gson = new Gson();
		if (TextUtils.isEmpty(type) || "0".equals(type)) {
			toolBarBean = null;
			toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
			setToolBar2(toolBarTwoBean);
		} else {
			toolBarTwoBean = null;
			toolBarBean = gson.fromJson(content, ToolBarBean.class);
			setToolBar1(toolBarBean);
		}
	}

	private void setToolBar1(ToolBarBean toolBarBean) {
		if (toolBarBean == null) {
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}
		// Group 0 holds every button added by these builders, so removing it first stops repeated
		// TOOLBAR_VIEW_SHOW broadcasts from stacking duplicates.
		menu.removeGroup(0);
		List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
		if (buttonList != null && buttonList.size() > 0) {
			customTitle.setPadding(0, 0, 0, 0);
			for (int i = 0; i <buttonList.size(); i++) {
				buttonBean = buttonList.get(i);
				MenuItem buttonItem = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
				if(!TextUtils.isEmpty(buttonBean.getIcon())){
					buttonItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
				}
				// The first two buttons, at positions 0 and 1, are shown if there is room; with
				// four buttons, positions 2 and 3 always go to the overflow menu.
				if(i>1){
					buttonItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}else{
					buttonItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}

			}
		}else{
			// With no buttons the title gets 80 pixels of right padding; otherwise padding is
			// cleared.
			customTitle.setPadding(0, 0, 80, 0);
		}
		//1 title
		customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
		customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? android.graphics.Color.WHITE : Color.parseColor(toolBarBean.getTextColor()));
		//3 bgcolor
		if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
			// The same color is applied to both the toolbar and the status bar.
			setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
			setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
		}
		//4 返回键
		if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
			int backId = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
			// getIdentifier returns 0 for an unknown name, so the back icon changes only when the
			// named mipmap exists.
			if(backId>0){
				setActionBarIcon(backId);
			}
		}
	}

	private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
		if (toolBarTwoBean == null) {
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}
		menu.removeGroup(0);
		//获取单一按钮
		ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
		if (buttonBean1 != null) {
			customTitle.setPadding(0, 0, 0, 0);
			// The single button uses order 0 so it sorts ahead of the overflow entries, whose
			// orders start at 1.
			MenuItem buttonItem = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
			if(!TextUtils.isEmpty(buttonBean1.getIcon())){
				buttonItem.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
			}
			buttonItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}else{
			customTitle.setPadding(0,0,80,0);
		}
		//获取overflow的子menu
		ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
		if(buttonBean2!=null){
			// A non-null overflow bean clears the title padding even when no single button was
			// set.
			customTitle.setPadding(0,0,0,0);
			List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
			if(buttonBeanList!=null && buttonBeanList.size()>0){
				//1 (overflow）设置图片
				if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
					setToolBarOverFlowIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
				}
				//2 增加子menu
				for (int i = 0; i < buttonBeanList.size(); i++) {
					ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonListBean = buttonBeanList.get(i);
					MenuItem buttonItem = menu.add(0, buttonListBean.getItemId(), i + 1, buttonListBean.getTitle());
					if (!TextUtils.isEmpty(buttonListBean.getIcon())) {
						buttonItem.setIcon(getResources().getIdentifier(buttonListBean.getIcon(), "mipmap", context.getPackageName()));
					}
					buttonItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}else{
				// An overflow bean with no sub-items becomes a plain always-visible button at
				// order 2.
				MenuItem buttonItem = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
				if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
					buttonItem.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
				}
				buttonItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}else{
			customTitle.setPadding(0, 0, 80, 0);
		}
		//1 title
		customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
		customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? android.graphics.Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
		//3 bgcolor
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
			setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
			setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));

		}
		//4 返回键
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
			int backId = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
			if(backId>0){
				setActionBarIcon(backId);
			}
		}
	}

/*############ toolBar  end   ###########*/

}
