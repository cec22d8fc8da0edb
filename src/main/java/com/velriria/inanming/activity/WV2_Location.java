/*
 * Hosts one web page whose address comes from the launching intent, and lets that page drive
 * native features through broadcasts. Page scripts send "JavaScriptinterface_BD" broadcasts
 * carrying a "Flag" extra. The receiver dispatches on that flag to load a URL, close or go back,
 * call a page function, insert a native search box, start location, build toolbar menu items,
 * toggle sliding, or fetch offline resources. Results go back to the page through
 * WV_AndroidCallJS.androidCallJSCustom1 under a callback name. Location and toolbar state are kept
 * in fields that later callbacks (permission result, activity result, menu taps) read back, so
 * those callbacks depend on the broadcast that set them having arrived first.
 */
package com.velriria.inanming.activity;

import android.annotation.TargetApi;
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
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class WV2_Location extends SlindingActivity {

	/**
	 * Closes the page when tapped; its listener is set at the end of onCreate.
	 */
	Button cha_bt;

	/**
	 * Shown inside the error panel; tapping it hides the panel and reloads the original url.
	 */
	Button refresh_bt;
	String Account = "";
	String Password = "";

	PushAgent mPushAgent;
	/**
	 * error_rl is made visible by loadError and hidden by the refresh button, while ProgressBar_rl
	 * is shown when the receiver loads a new URL and hidden on failures.
	 */
	RelativeLayout error_rl, ProgressBar_rl;
	WebView mWebView;
	ImageView new_work_details_headerback;

	private String LocalVersion = "";// 版本号字符
	private String version = "", versionState = "", versionURL = "",
			versionDescription = "";

	private SPUtils spUtils;
	TextView set_ip_port;
	/**
	 * Read from the "URL" extra; when it is null or empty, onCreate finishes the activity instead
	 * of loading.
	 */
	String url = "";
	/**
	 * Passed to StackManager on every resume, together with this activity and its WebView.
	 */
	String JSname = "";
	/**
	 * Set by the class-specific "onResumBackName_BD" broadcast; onResume calls the page function
	 * of this name when MyApplication.mFinalCount equals 1.
	 */
	private String onResumBackName = "";
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points at this object, so a newer instance's value is not wiped by an older one.
	 */
	public static WV2_Location sInstance;
	/**
	 * Parsed from the "isCache" string extra with Boolean.valueOf, so only "true" (any case) gives
	 * true; a missing extra gives false.
	 */
	private boolean isCache;

	/**
	 * Answered and cleared in onActivityResultAboveL for request code 2; it is public, so other
	 * code can set it before launching a picker.
	 */
	public ValueCallback<Uri[]> UploadMsg2;
	/**
	 * Answered with a single Uri for request code 1 and then cleared, so each callback is used at
	 * most once.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private RelativeLayout relativeLayout;// 主容器，即整个布局.供搜索使用
	private SearchView searchView;
	/**
	 * Bound to this activity at construction; the receiver compares the "thizz" extra with
	 * context.getClass().getName(), which is therefore the runtime class name.
	 */
	private Context context = WV2_Location.this;
	private LocationFactory locationFactory;
	/**
	 * Stored when an "open_location_BD" broadcast arrives, and read again by the permission
	 * result, the GPS settings result and every location update.
	 */
	private String locationJSMethod;// 定位返回的回调js方法名
	/**
	 * After addToolBar, at most one of toolBarBean and toolBarTwoBean is non-null, and
	 * onOptionsItemSelected maps menu taps through whichever one is set.
	 */
	private ToolBarBean toolBarBean;
	/**
	 * Left holding the last button that setToolBar1 iterated over.
	 */
	private ToolBarBean.ButtonListBean buttonBean;
	private ToolBarTwoBean toolBarTwoBean;
	/**
	 * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 call removeGroup on it, so the
	 * menu must have been prepared before a toolbar broadcast arrives.
	 */
	private Menu menu;
	private View contToolBar;
	private TextView customTitle;
	private View divider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: views are bound first, the receiver is registered before the page
		// loads so that early page broadcasts are not missed, and the intent extras are read
		// before Setting uses url and isCache.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view2);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		Utils.initSystemBar(WV2_Location.this, R.color.sky_blue1);
		sInstance = WV2_Location.this;
		InitViews();
		registerReceiver(mReceiver, mIntentFilter());
		para();
		getReceivedData();
		// finish() does not end onCreate, so when the url is empty the status bar, action bar and
		// button listeners below are still set up.
		if (url == null || url.length() == 0) {
			DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
			this.finish();
		} else {
			// Cookies are synced for the url before Setting starts the load, so the first request
			// can carry them.
			WV_WebViewSettings.synCookies(WV2_Location.this, url);
			Setting();
		}
		// 设置状态栏
		setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
		setSupportActionBar();
		setSupportArrowActionBar(true);
		refresh_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				error_rl.setVisibility(View.GONE);
				// Reloads the url from the intent, not whatever page the WebView has since
				// navigated to.
				WV_WebViewSettings.webViewloadUrl(WV2_Location.this, mWebView, url);
			}
		});
		cha_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WV2_Location.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes this activity's stack entry on each resume.
		StackManager.updateActivityStack(WV2_Location.this, JSname, mWebView);
		// The page callback runs only when MyApplication.mFinalCount is exactly 1 and a name has
		// been received; it is called with an empty argument.
		if (MyApplication.mFinalCount == 1 && onResumBackName != null
				&& onResumBackName.length() > 0 && mWebView != null) {
			WV_AndroidCallJS.androidCallJSCustom1(WV2_Location.this,
					"Up_Load_BD", mWebView, onResumBackName, "");

		}
	}

	@Override
	public boolean handlePermissionResult(int requestCode, boolean isGrant) {
		// Only the location request code is handled here. A grant starts location and consumes the
		// result. A denial shows a toast, calls the page callback with "ERROR", then still falls
		// through to the superclass; any other code goes straight to the superclass.
		if (requestCode == LocationFactory.LOCATION_CODE) {
			if (isGrant) {
				openLocation(context, locationJSMethod);
				return true;
			} else {
				Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
				WV_AndroidCallJS.androidCallJSCustom1(WV2_Location.this,
						"open_location_BD", mWebView, locationJSMethod, "ERROR");
			}
		}
		return super.handlePermissionResult(requestCode, isGrant);
	}

	private void para() {
		// Creates the shared-preferences helper for the "now_user_sp" file.
		spUtils = new SPUtils(WV2_Location.this, "now_user_sp");
	}

	private void getReceivedData() {
		Intent i = getIntent();
		try {
			// getStringExtra returns null for a missing extra rather than throwing, so a missing
			// URL is caught by the emptiness check in onCreate.
			url = i.getStringExtra("URL");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(WV2_Location.this, "链接有问题", Toast.LENGTH_LONG).show();
			this.finish();
		}
		try {
			JSname = i.getStringExtra("JSname");
			String stringExtra = i.getStringExtra("isCache");
			// Example: an "isCache" extra of "TRUE" gives true; an absent or "yes" extra gives
			// false.
			isCache = Boolean.valueOf(stringExtra);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before Setting and before any broadcast, since both use these view fields.
	 */
	private void InitViews() {
		ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
		error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
		refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
		cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
		mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
		set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
		// Hands the set_ip_port text view to SetOpenIPPortListener.setOpenIPPortListenerControl.
		SetOpenIPPortListener.setOpenIPPortListenerControl(
				WV2_Location.this, set_ip_port);
		relativeLayout = (RelativeLayout) findViewById(R.id.content);
		// bindViewId comes from the superclass and is used here in place of findViewById.
		divider = bindViewId(R.id.divider);
		contToolBar = bindViewId(R.id.contToolBar);
		customTitle = (TextView) bindViewId(R.id.customTitle);
	}

	private void Setting() {
		// Settings and the chrome client are applied before webViewloadUrl, so the first load
		// already uses the progress and error panels and the cache flag.
		WV_WebViewSettings.webViewSettings(WV2_Location.this, mWebView,
				ProgressBar_rl, error_rl, "", isCache);
		mWebView.setWebChromeClient(new WV_MyWebChromeClient(
				WV2_Location.this, mWebView, ProgressBar_rl, error_rl, ""));
		WV_WebViewSettings.webViewloadUrl(WV2_Location.this, mWebView, url);
	}

	/**
	 * webview的下载功能
	 */
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		DebugFlags.logE("url=" + url);
		DebugFlags.logE("userAgent=" + userAgent);
		DebugFlags.logE("contentDisposition=" + contentDisposition);
		DebugFlags.logE("mimetype=" + mimetype);
		DebugFlags.logE("contentLength=" + contentLength);
		// Hands the download URL to whichever app handles ACTION_VIEW for it; if no app does,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/*
	 * from为"1"时延迟关闭当前页面，否则交给WebView回退
	 */
	private void backJudge(String from) {
		// Example: "1" waits 500 ms on the main thread and then finishes; "0", null or any other
		// value asks WV_WebViewSettings.WebViewGoBack to step back in the WebView.
		if (from != null && from.equals("1")) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					WV2_Location.this.finish();
				}
			}, 500);
		} else {
			WV_WebViewSettings.WebViewGoBack(WV2_Location.this, mWebView);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through backJudge("0") and returns false without calling the
		// superclass, so the default back handling is not run for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backJudge("0");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still refers to this instance.
		if (sInstance == this) {
			sInstance = null;
		}
		/* 清除当前队列 */
		StackManager.deleteActivityStack(WV2_Location.this);
		// The WebView is destroyed before the receiver is unregistered; the superclass call comes
		// last.
		WV_WebViewSettings.destroyWebView(WV2_Location.this, mWebView);
		try {
			// The try guards against the receiver not being registered, which throws
			// IllegalArgumentException at runtime.
			unregisterReceiver(mReceiver);// 当注销的广播接收器没有先注册的话，就会报错，此错误为运行时异常，所以最好try--catch一下
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 returns one file; the callback is answered even with null on cancel, then
		// cleared so it is used once.
		if (1 == requestCode) {
			if (null == mUploadMessage)
				return;
			// Null when the picker was cancelled or returned no intent; otherwise the single
			// chosen Uri.
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			DebugFlags.logE("onActivityResult111");
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (2 == requestCode) {
			try {
				// Failures while building the multi-file result are caught and logged so they do
				// not crash the activity.
				onActivityResultAboveL(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
				DebugFlags.logE("onActivityResult222报错！！！");
			}
		} else if (requestCode == LocationFactory.LOCATION_CODE) {// 开启GPS
			if (locationFactory.isOpenGPS()) {
				excuteLocation(locationFactory);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode,
			Intent intent) {
		// Leaves the callback untouched for other request codes or when no callback is pending.
		if (requestCode != 2 || UploadMsg2 == null) {
			return;
		}

		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// Example: three files picked as ClipData give an array of three Uris, but a
				// non-null data string then replaces it with a one-element array. A cancelled
				// result passes null.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[] { Uri.parse(dataString) };
			}
		}

		// Answered exactly once per pick and then cleared.
		UploadMsg2.onReceiveValue(results);
		UploadMsg2 = null;
	}

	/**
	 * 广播监听JS中回调的方法
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "JavaScriptinterface_BD" action is processed; a "CANCLE" broadcast passes
			// the filter but matches nothing here.
			if (intent.getAction().equals("JavaScriptinterface_BD")) {
				String Flag = intent.getExtras().getString("Flag");
				// 登陆后跳转到最新的网页
				if (Flag != null && Flag.equals("LA_URL_BD")) {
					// LA_URL_BD loads the given address straight into the WebView and shows the
					// progress panel; a null address shows a failure toast instead.
					String receiver_url = intent.getExtras().getString("url");
					DebugFlags.logE("登录界面广播接收url:" + receiver_url);
					if (receiver_url != null && mWebView != null) {
						ProgressBar_rl.setVisibility(View.VISIBLE);
						mWebView.loadUrl(receiver_url);
					} else {
						Toast.makeText(WV2_Location.this, "加载失败", Toast.LENGTH_LONG)
								.show();
						ProgressBar_rl.setVisibility(View.GONE);
					}
				} else if (Flag != null && Flag.equals("Finish_BD")) {
					String content = intent.getExtras().getString("content");
					String from = intent.getExtras().getString("Force");
					DebugFlags.logD("当前类去掉后面："
							+ WV_JavaScriptinterface
									.dealClassEnd(getClass().getName()
											.toString().trim()) + ",收到内容"
							+ content);
					// Finish_BD acts only when content contains this class's name as trimmed by
					// dealClassEnd; the "Force" extra then picks between a delayed finish ("1")
					// and a WebView step back.
					if (content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass()
									.getName().toString().trim())) != -1) {
						backJudge(from);
					}
				} else if (Flag != null && Flag.equals("setJSInfor_BD")) {
					String content = intent.getExtras().getString("content");
					try {
						// setJSInfor_BD expects a JSON object; optString gives "" for a missing
						// key, which the length checks reject with an "empty" toast, while
						// malformed JSON shows a parse-error toast.
						JSONObject object = new JSONObject(content);
						String JSMethodName = object
								.optString("JSMethodName");
						String JSMethodContent = object
								.optString("JSMethodContent");
						if (JSMethodName != null && JSMethodName.length() > 0
								&& JSMethodContent != null
								&& JSMethodContent.length() > 0) {
							WV_AndroidCallJS.androidCallJSCustom1(
									WV2_Location.this, "Up_Load_BD", mWebView,
									JSMethodName, JSMethodContent);
						} else {
							Toast.makeText(context, "解析数据为空！",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "解析数据出错！",
								Toast.LENGTH_LONG).show();
					}

				} else if (Flag != null
						&& Flag.equals("setJSInforSpecial_BD")) {
					String content = intent.getExtras().getString("content");
					String specialClass = intent.getExtras().getString(
							"specialClass");
					// Same handling as setJSInfor_BD, but only when the "specialClass" extra
					// contains this class's trimmed name.
					if (specialClass != null
							&& specialClass.indexOf(WV_JavaScriptinterface
									.dealClassEnd(getClass().getName()
											.toString().trim())) != -1) {
						try {
							JSONObject object = new JSONObject(content);
							String JSMethodName = object
									.optString("JSMethodName");
							String JSMethodContent = object
									.optString("JSMethodContent");
							if (JSMethodName != null
									&& JSMethodName.length() > 0
									&& JSMethodContent != null
									&& JSMethodContent.length() > 0) {
								WV_AndroidCallJS.androidCallJSCustom1(
										WV2_Location.this, "Up_Load_BD",
										mWebView, JSMethodName, JSMethodContent);
							} else {
								Toast.makeText(context, "解析数据为空！",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "解析数据出错！",
									Toast.LENGTH_LONG).show();
						}
					}
				} else if (Flag != null
						&& Flag.equals(WV_JavaScriptinterface
								.dealClassEnd(getClass().getName().toString()
										.trim()) + "onResumBackName_BD")) {
					DebugFlags
							.logD(WV_JavaScriptinterface.dealClassEnd(getClass()
									.getName().toString().trim())
									+ "类接收JS发过来,onResumBackName");
					String onResumBackName = intent.getExtras().getString(
							"onResumBackName");
					// Replaces any earlier name; the new one is used from the next onResume.
					WV2_Location.this.onResumBackName = onResumBackName;
				} else if (Flag != null && Flag.equals("SEARCH_VIEW_SHOW")) {

					String content = intent.getExtras().getString("content");
					String jsCallback = intent.getExtras()
							.getString("jsCallback");
					String thizz = intent.getExtras().getString("thizz");
					String className = WV2_Location.this.getClass().getName();
					// For this flag and the ones below, "thizz" must equal the full runtime class
					// name exactly; otherwise only an error is logged.
					if (TextUtils.isEmpty(thizz) || !thizz.equals(className)){
						DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
					}else{
						appSearchView(content, jsCallback);
					}
				} else if (Flag != null && Flag.equals("open_location_BD")) {
					// The callback name is stored before the "thizz" check, so a broadcast meant
					// for another class still overwrites it.
					locationJSMethod = intent.getExtras().getString("jsCallback");
					String thizz = intent.getExtras().getString("thizz");
					String className = context.getClass().getName();
					if (TextUtils.isEmpty(thizz) || !thizz.equals(className)){
						DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
					}else{
						// The outcome arrives in handlePermissionResult under
						// LocationFactory.LOCATION_CODE.
						requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
					}
				}else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")) {
					String content = intent.getExtras().getString(
							"content");
					String type = intent.getExtras().getString("type");
					String thizz = intent.getExtras().getString("thizz");
					String className = context.getClass().getName();
					if (TextUtils.isEmpty(thizz) || !thizz.equals(className)){
						DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
					}else{
						// The container and divider are shown before parsing; if the content
						// parses to null, setToolBar1 or setToolBar2 hides them again.
						contToolBar.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
						addToolBar(content,type);
					}
				}else if (Flag != null && Flag.equals("sliding_show")) {
					String sliding = intent.getExtras().getString(
							"sliding");
					String thizz = intent.getExtras().getString("thizz");
					String className = context.getClass().getName();
					if (TextUtils.isEmpty(thizz) || !thizz.equals(className)){
						DebugFlags.logE("SLIDING_SHOW IS ERROR!");
					}else{
						// Boolean.valueOf yields true only for "true" (any case), so any other
						// value, including null, turns sliding off.
						Boolean sld = Boolean.valueOf(sliding);
						DebugFlags.logE("SLIDING_SHOW: " + sld);
						setEnableSliding(sld);
					}
				}else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
					String updateUrl = intent.getExtras().getString("updateUrl");
					String callBackJS = intent.getExtras().getString("callBackJS");
					String progress = intent.getExtras().getString("progress");
					String thizz = intent.getExtras().getString("thizz");
					String className = context.getClass().getName();
					if (TextUtils.isEmpty(thizz) || !thizz.equals(className)){
						DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
					}else{
						// Passes the update address, callback name, progress value and WebView to
						// CheckHtmlUpdate.CheckAssetsIsCopyToSDCard.
						CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, updateUrl, callBackJS,progress, mWebView);
					}
				}
			}
		}
	};

	/**
	 * Builds the filter registered in onCreate for the two actions the receiver listens to.
	 */
	private IntentFilter mIntentFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("CANCLE");
		myIntentFilter.addAction("JavaScriptinterface_BD");
		return myIntentFilter;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 treats a page still under 100 percent progress as failed; it cancels
				// and purges timer first, so timer must be non-null when this message arrives.
				if (mWebView.getProgress() < 100) {
					timer.cancel();
					timer.purge();
					loadError();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	Timer timer;
	TimerTask tt;

	private void loadError() {
		DebugFlags.logE("执行loadError()！");
		// Shows the error panel with its refresh button and hides the progress panel.
		error_rl.setVisibility(View.VISIBLE);
		Toast.makeText(WV2_Location.this, "加载失败！", Toast.LENGTH_SHORT).show();
		ProgressBar_rl.setVisibility(View.GONE);
	}

	/**
	 * 创建搜索框
	 */
	private void appSearchView(String content, final String jsCallback) {
		// Both the JSON description and the callback name are required; if either is empty,
		// nothing is created.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(jsCallback)) {
			return;
		}
		// Gson maps the JSON onto SearchBean; the position, size, autofocus and font values arrive
		// as strings and are converted below.
		SearchBean searchBean = new Gson().fromJson(content, SearchBean.class);
		DebugFlags.logE("appSearchView:  " + content + "--------callback: " + jsCallback);
		DebugFlags.logD("xian cheng 是: " +  Thread.currentThread().getName());
		// Removes the previous search box so repeated broadcasts leave only one.
		if (searchView != null) {
			relativeLayout.removeView(searchView);
		}
		searchView = new SearchView(context);
		// A null x or y means 0; a non-numeric value makes Float.valueOf throw
		// NumberFormatException.
		searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX())
				: 0);
		searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY())
				: 0);
		searchView
				.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? ""
						: searchBean.getPlaceholder());
		searchView.setIconifiedByDefault(false);
		// Autofocus is applied only for a string Boolean.valueOf reads as true, such as "true".
		if (!TextUtils.isEmpty(searchBean.getAutofocus())
				&& Boolean.valueOf(searchBean.getAutofocus())) {
			searchView.setFocusable(true);
			searchView.requestFocusFromTouch();
			searchView.setIconified(false);
		}
		searchView.setPadding(-10, 0, 0, 0);
		LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(0, 0);
		// A missing width becomes MATCH_PARENT and a missing height becomes 40 pixels; present
		// values must be integer strings.
		laParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth())
				: LinearLayout.LayoutParams.MATCH_PARENT;
		laParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight())
				: 40;
		searchView.setLayoutParams(laParams);
		// A colour containing "#" is parsed with Color.parseColor; any other non-empty value falls
		// back to white, and an empty value leaves the default background.
		if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
			//#XXXXX 格式
			if (searchBean.getBackgroundColor().indexOf("#") != -1) {
				searchView.setBackgroundColor(TextUtils.isEmpty(searchBean
						.getBackgroundColor()) ? Color.WHITE : Color
						.parseColor(searchBean.getBackgroundColor()));
			}else {
				searchView.setBackgroundColor(Color.WHITE);
			}
		}
		// Looks up the framework id of the search box's inner text field so its colour, hint
		// colour, size and padding can be set.
		int id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY
				: Color.parseColor(searchBean.getColor()));
		textView.setHintTextColor(Color.parseColor("#CCCCCC"));
		textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16
				: Float.valueOf(searchBean.getFontSize()));
		textView.setPadding(5, 0, 0, 0);
		// Inserted at child index 3 of the main container, which requires that container to
		// already hold at least three children.
		relativeLayout.addView(searchView,3);

		// Both steps need the view already built; the listener sends queries to jsCallback.
		takeOutUnderLine(searchView);
		settingEvent(searchView, jsCallback);
	}

	private void settingEvent(final SearchView searchView, final String jsCallback){
		// With no view or no callback, only a toast is shown and no listener is attached.
		if (searchView == null || TextUtils.isEmpty(jsCallback)) {
			Toast.makeText(context, "回调的js方法不存在...",
					Toast.LENGTH_SHORT).show();
		} else {
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					DebugFlags.logD("onQueryTextSubmit,query：" + query);
					// An empty query only triggers a toast; the page is still called with the
					// empty string.
					if (TextUtils.isEmpty(query)) {
						Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
					}
					searchView.setFocusable(false);
					searchView.clearFocus();
					WV_AndroidCallJS.androidCallJSCustom1(context,
							"Up_Load_BD", mWebView, jsCallback, query);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Clearing the field sends "" to the page, while other edits are only logged;
					// returning false leaves the default suggestion handling in place.
					if (TextUtils.isEmpty(newText)) {
						WV_AndroidCallJS.androidCallJSCustom1(context,
								"Up_Load_BD", mWebView, jsCallback, "");
					}
					DebugFlags.logD("onQueryTextChange,newText：" + newText);
					return false;
				}
			});
		}
	}

	/**
	 * Reads the private mSearchPlate field by reflection to make its background transparent; if
	 * the field is missing on a platform version, the exception is only logged.
	 */
	private void takeOutUnderLine(SearchView searchView){
		if (searchView != null) {
			try {
				Field mSearchPlate = searchView.getClass().getDeclaredField("mSearchPlate");
				mSearchPlate.setAccessible(true);
				View mSearchEditFrame = (View) mSearchPlate.get(searchView);
				mSearchEditFrame.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void openLocation(Context context, String jsCallback){
		// The page callback used later is read from locationJSMethod by excuteLocation, not from
		// the jsCallback argument.
		locationFactory = LocationFactory.getInstance();
		locationFactory.initSetting(context);
		startLocation(locationFactory);
	}
	
	public void callBackJS(Location location, String jsCallback){
		LocationBean locationBean = new LocationBean();

		if (location != null) {
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// Example: (0.0, 0.0) is treated as a failed fix and sent with success "0" plus the
			// zero coordinates; any other pair gives "1". A null location sends only success "0".
			if (longitude != 0 || latitude != 0) {
				locationBean.setLongitude(longitude);
				locationBean.setLatitude(latitude);
				locationBean.setSuccess("1");
			} else {
				locationBean.setLongitude(longitude);
				locationBean.setLatitude(latitude);
				locationBean.setSuccess("0");
			}
		} else {
			locationBean.setSuccess("0");
		}
		String locationJson = new Gson().toJson(locationBean);
		DebugFlags.logD("callBackJS   locationJson: " + locationJson);
		// Sent as a Gson JSON string to the named page function.
		WV_AndroidCallJS.androidCallJSCustom1(context,
				"open_location_BD", mWebView, jsCallback, locationJson);
	}
	
	private void startLocation(LocationFactory locationFactory){
		// If GPS is off, a dialog offers the location settings screen; returning from it resumes
		// in onActivityResult, while "cancel" leaves the page without any callback.
		if (locationFactory.isOpenGPS()){
			excuteLocation(locationFactory);
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
			builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
			builder.setTitle("GPS定位服务");
			builder.setMessage("GPS未打开，你是否打开?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent,LocationFactory.LOCATION_CODE);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	private void excuteLocation(LocationFactory locationFactory){
		// Both the first result and later changes call callBackJS, so the page function may be
		// called many times for one request.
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
	/**
	 * 菜单、返回键响应
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Stored on every preparation so the toolbar setters can rebuild items.
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button calls the toolbar's callJsMethod and consumes the tap. Matching list
		// buttons call their own method with their id, but the loop does not return, so the tap
		// also reaches the superclass.
		if (toolBarBean != null) {
			if (item.getItemId() == android.R.id.home) {
				String callJsMethod = toolBarBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context,
						"Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
				return true;
			}
			List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
			if (buttonList != null && buttonList.size() > 0) {
				for (int i = 0; i < buttonList.size(); i++) {
					ToolBarBean.ButtonListBean buttonBean = buttonList.get(i);
					if (buttonBean != null && item.getItemId() == buttonBean.getItemId()) {
						String callJsMethod = buttonBean.getCallJsMethod();
						WV_AndroidCallJS.androidCallJSCustom1(context,
								"Up_Load_BD", mWebView, callJsMethod,buttonBean.getItemId()+"");
					}
				}
			}
		}
		// In the two-button style, the first button consumes the tap, while overflow list items
		// call their method and fall through to the superclass like the list style above.
		if (toolBarTwoBean != null) {
			if (item.getItemId() == android.R.id.home) {
				String callJsMethod = toolBarTwoBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context,
						"Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
				return true;
			}
			ToolBarTwoBean.ButtonBean1Bean buttonBean1Bean = toolBarTwoBean.getButtonBean1();
			if (buttonBean1Bean != null && item.getItemId() == buttonBean1Bean.getItemId()) {
				String callJsMethod = buttonBean1Bean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context,
						"Up_Load_BD", mWebView, callJsMethod,buttonBean1Bean.getItemId()+"");
				return true;
			}
			ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
			if (buttonBean2 != null) {
				List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
				if (buttonBeanList != null && buttonBeanList.size() > 0) {
					for (int i = 0; i < buttonBeanList.size(); i++) {
						ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
						if (buttonBeanListBean != null && item.getItemId() == buttonBeanListBean.getItemId()) {
							String callJsMethod = buttonBeanListBean.getCallJsMethod();
							WV_AndroidCallJS.androidCallJSCustom1(context,
									"Up_Load_BD", mWebView, callJsMethod,buttonBeanListBean.getItemId()+"");
						}
					}
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 添加ToolBar，区分不同菜单样式
	 * @param type 为空或"0"时使用ToolBarTwoBean样式，否则使用ToolBarBean样式
	 */
	private void addToolBar(String content,String type) {
		Gson gson = new Gson();
		// An empty type or "0" selects ToolBarTwoBean; any other value selects ToolBarBean. The
		// other bean is cleared so menu taps map through only the new one.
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
	
	private void setToolBar1(ToolBarBean lToolBarBean){
		if (lToolBarBean == null) {
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}
		// All items are added in group 0, so removing that group clears the previous toolbar
		// before rebuilding.
		menu.removeGroup(0);
		List<ToolBarBean.ButtonListBean> buttonList = lToolBarBean.getButtonList();
		if (buttonList != null && buttonList.size() > 0) {
			customTitle.setPadding(0, 0, 0, 0);
			for (int i = 0; i < buttonList.size(); i++) {
				buttonBean = buttonList.get(i);
				MenuItem item = menu.add(0, buttonBean.getItemId(),
						i,
						buttonBean.getTitle());
				if (!TextUtils.isEmpty(buttonBean.getIcon())){
					// Icons are looked up by mipmap resource name; a name that is not found gives
					// id 0.
					item.setIcon(getResources().getIdentifier(
							buttonBean.getIcon(),
							"mipmap",
							context.getPackageName()));
				}
				// Example: with four buttons, indexes 0 and 1 show if there is room and indexes 2
				// and 3 go to the overflow menu.
				if (i > 1) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				} else {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
		}else {
			// With no buttons, 80 pixels of right padding are added to the title.
			customTitle.setPadding(0, 0, 80, 0);
		}
		customTitle.setText(TextUtils.isEmpty(lToolBarBean.getTitle()) ? "" : lToolBarBean.getTitle());
		customTitle.setTextColor(TextUtils.isEmpty(lToolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(lToolBarBean.getTextColor()));
		// The same background colour is applied to the toolbar and the status bar; the value must
		// be parseable by Color.parseColor.
		if (!TextUtils.isEmpty(lToolBarBean.getBackgroundColor())) {
			setToolBarBGColor(Color
					.parseColor(lToolBarBean
							.getBackgroundColor()));
			setStatusBarColor(Color
					.parseColor(lToolBarBean
							.getBackgroundColor()));
		}
		//backIcon图标显示
		if (!TextUtils.isEmpty(lToolBarBean.getBackIcon())) {
			int back_icon = getResources().getIdentifier(
					lToolBarBean.getBackIcon(),
					"mipmap",
					context.getPackageName());
			// The back icon is replaced only when the named mipmap exists.
			if (back_icon > 0) {
				setActionBarIcon(back_icon);
			}
		}
	}
	private void setToolBar2(ToolBarTwoBean lToolBarTwoBean){
		if (lToolBarTwoBean == null) {
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}
		menu.removeGroup(0);
		ToolBarTwoBean.ButtonBean1Bean buttonBean1 = lToolBarTwoBean.getButtonBean1();
		if (buttonBean1 != null) {
			customTitle.setPadding(0, 0, 0, 0);
			// The single first button takes order 0 and shows if there is room.
			MenuItem item = menu.add(0,buttonBean1.getItemId(), 0,
					buttonBean1.getTitle());
			if (!TextUtils.isEmpty(buttonBean1.getIcon())){
				item.setIcon(getResources().getIdentifier(
						buttonBean1.getIcon(),
						"mipmap",
						context.getPackageName()));
			}
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}else {
			// The padding set last wins. Example: a first button with no second button ends with
			// 80 pixels of right padding, because the else branch below runs after this one.
			customTitle.setPadding(0, 0, 80, 0);
		}
		ToolBarTwoBean.ButtonBean2Bean buttonBean2 = lToolBarTwoBean.getButtonBean2();
		if (buttonBean2 != null) {
			customTitle.setPadding(0, 0, 0, 0);
			List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
			if (buttonBeanList != null && buttonBeanList.size() > 0) {
				// With a button list, the overflow icon is replaced by buttonBean2's mipmap, but
				// only when that resource is found.
				if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0){
					setToolBarOverFlowIcon(ContextCompat
							.getDrawable(
									WV2_Location.this,
									getResources().getIdentifier(buttonBean2
											.getIcon(), "mipmap", context.getPackageName())));
				}
				for (int i = 0; i < buttonBeanList.size(); i++) {
					ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
					// List items take orders 1, 2, 3 and so on after the first button, and always
					// go to the overflow menu.
					MenuItem item = menu.add(0,buttonBeanListBean.getItemId(), i + 1,
							buttonBeanListBean.getTitle());
					if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())){
						item.setIcon(getResources().getIdentifier(
								buttonBeanListBean.getIcon(),
								"mipmap",
								context.getPackageName()));
					}
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}else {
				// Without a list, buttonBean2 becomes a single always-visible item at order 2.
				MenuItem _buttonBean2Item = menu.add(0,buttonBean2.getItemId(), 2,
						buttonBean2.getTitle());
				if (!TextUtils.isEmpty(buttonBean2.getIcon())){
					_buttonBean2Item.setIcon(getResources().getIdentifier(
							buttonBean2.getIcon(),
							"mipmap",
							context.getPackageName()));
				}
				_buttonBean2Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}else {
			customTitle.setPadding(0, 0, 80, 0);
		}
		customTitle.setText(TextUtils.isEmpty(lToolBarTwoBean.getTitle()) ? "" : lToolBarTwoBean.getTitle());
		customTitle.setTextColor(TextUtils.isEmpty(lToolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(lToolBarTwoBean.getTextColor()));
		// Uses the same colour and back-icon rules as setToolBar1.
		if (!TextUtils.isEmpty(lToolBarTwoBean.getBackgroundColor())) {
			setToolBarBGColor(Color
					.parseColor(lToolBarTwoBean
							.getBackgroundColor()));
			setStatusBarColor(Color
					.parseColor(lToolBarTwoBean
							.getBackgroundColor()));
		}
		//backIcon图标显示
		if (!TextUtils.isEmpty(lToolBarTwoBean.getBackIcon())) {
			int back_icon = getResources().getIdentifier(
					lToolBarTwoBean.getBackIcon(),
					"mipmap",
					context.getPackageName());
			if (back_icon > 0) {
				setActionBarIcon(back_icon);
			}
		}
	}

}
