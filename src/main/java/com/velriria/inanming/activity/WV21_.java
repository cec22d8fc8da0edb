/*
 * Hosts one web page in a WebView, loading the URL from the launching intent's "URL" extra, and
 * lets the page drive native features through broadcasts. Broadcasts with action
 * "JavaScriptinterface_BD" carry a "Flag" that chooses the job: load a URL, close or go back, call
 * a page method, show a search box or toolbar, get a location, toggle sliding, or fetch offline
 * resources. Results go back into the page through WV_AndroidCallJS.androidCallJSCustom1. A few
 * fields link the asynchronous steps: the location callback name is saved before the permission
 * request that later reads it, the parsed toolbar bean is kept for menu clicks, and the Menu
 * caught in onPrepareOptionsMenu is rebuilt by the toolbar setters. onCreate registers the
 * receiver before loading the page, and onDestroy unregisters it.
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
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class WV21_ extends SlindingActivity {
	RelativeLayout ProgressBar_rl;
	RelativeLayout error_rl;
	Button refresh_bt;
	String Account = "";
	String Password = "";
	private String LocalVersion = "";
	private String version = "";
	private String versionState = "";
	private String versionURL = "";
	private String versionDescription = "";
	WebView mWebView;
	String url = "";
	/**
	 * Read from the "JSname" extra and handed to StackManager, together with the WebView, on every
	 * resume.
	 */
	String JSname = "";
	/**
	 * Name of a page method to call when the app returns from the background; set by the
	 * class-specific "onResumBackName_BD" broadcast.
	 */
	private String onResumBackName = "";

	/**
	 * Refers to this activity. Inside mReceiver.onReceive the parameter named context shadows this
	 * field, so calls there use the parameter.
	 */
	private Context context = WV21_.this;
	PushAgent mPushAgent;
	Button cha_bt;

	private SPUtils spUtils;
	TimerTask tt;

	private ToolBarBean toolBarBean;
	private ToolBarTwoBean toolBarTwoBean;

	private TextView customTitle;  //title的TextView
	private View contToolBar;      //下面容纳ToolBar的容器
	private RelativeLayout relativeLayout;
	private SearchView searchView; //搜索控件
	private View divider;  //toolBar的分割线
	private ProgressBar pBar;
	/**
	 * True only when the "isCache" extra reads "true" in any letter case; passed to
	 * webViewSettings.
	 */
	private boolean isCache;
	private Menu menu;  //ToolBar的menu
	/**
	 * Holds the last button processed by setToolBar1's loop.
	 */
	private ToolBarBean.ButtonListBean buttonBean; //toolbar 第一套主按钮封装

	//定位方式的回调方法
	private String locationJSMethod;

	TextView set_ip_port;
	ImageView new_work_details_headerback;

	/**
	 * Set in onCreate to the most recently created instance of this activity.
	 */
	public static WV21_ sInstance = null;

	private LocationFactory locationFactory;

	/**
	 * Single-Uri file chooser callback, answered in onActivityResult for request code 1 and then
	 * cleared so it fires once.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Order matters here: views are bound before the intent is read, and the receiver is
	 * registered before the first load so that broadcasts from the page are handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view2);

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		Utils.initSystemBar(this, R.color.sky_blue1);

		sInstance = this;

		InitViews();
		para();
		getReceivedData();
		registerReceiver(this.mReceiver, mIntentFilter());

		// getStringExtra gives null when the "URL" extra is absent, so a missing or empty URL
		// closes the activity without creating any page.
		if (url == null || url.length() == 0) {
			DebugFlags.logE(this.getClass().getName() + "中url为空，不再加载webview，关闭类");
			finish();
		} else {
			// Cookie sync for the URL runs before Setting() issues the first load.
			WV_WebViewSettings.synCookies(this, url);
			Setting();
		}


		setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
		setSupportActionBar();
		setSupportArrowActionBar(true);

		// Hides the error layer and reloads the URL from the intent. A URL loaded later through
		// "LA_URL_BD" is not the one that gets retried.
		refresh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				error_rl.setVisibility(View.GONE);
				WV_WebViewSettings.webViewloadUrl(WV21_.this, mWebView, url);
			}
		});

		cha_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StackManager.updateActivityStack(this, JSname, mWebView);

		// 如果是由后台切换过来的，通知JS刷新界面
		if (MyApplication.mFinalCount == 1) {
			// Runs only when MyApplication.mFinalCount is exactly 1 and a callback name has been
			// registered. It then calls that page method with empty content.
			if (onResumBackName != null && onResumBackName.length() > 0 && mWebView != null) {
				WV_AndroidCallJS.androidCallJSCustom1(this, "Up_Load_BD", mWebView, onResumBackName, "");
			}
		}
	}

	/**
	 * For LOCATION_CODE, a grant starts locating and consumes the result by returning true. A
	 * denial shows a toast, sends "ERROR" to the saved callback, and then still falls through to
	 * super. Every other request code goes straight to super.
	 */
	@Override
	public boolean handlePermissionResult(int requestCode, boolean isOK) {
		if (requestCode == LocationFactory.LOCATION_CODE) {
			if (isOK) {
				openLocation(context, locationJSMethod);
				return true;
			} else {
				Toast.makeText(this, "定位权限被拒绝！", Toast.LENGTH_LONG).show();
				WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
			}
		}
		return super.handlePermissionResult(requestCode, isOK);
	}

	private void para() {
		// Preferences are opened under the name "now_user_sp".
		spUtils = new SPUtils(this, "now_user_sp");
	}

	@SuppressWarnings("deprecation")
	private void getReceivedData() {

		// 根据传入的对应数据，加载webview
		Intent intent = getIntent();
		// A missing "URL" extra leaves url null rather than throwing; onCreate turns that case
		// into finish().
		try {
			url = intent.getStringExtra("URL");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
			finish();
		}

		// 得到JSname名字，方便关闭该activity
		try {
			// Boolean.valueOf on the "isCache" string returns false for null or any text other
			// than "true", so an absent extra means no offline mode.
			JSname = intent.getStringExtra("JSname");
			//说明是离线资源
			isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void InitViews() {
		ProgressBar_rl = (RelativeLayout) this.findViewById(R.id.web_view2_web_view_ProgressBar_rl);
		error_rl = (RelativeLayout) this.findViewById(R.id.web_view2_web_view_error_rl);
		refresh_bt = (Button) this.findViewById(R.id.web_view2_web_view_refresh_bt);
		cha_bt = (Button) this.findViewById(R.id.web_view2_cha_bt);
		mWebView = (WebView) this.findViewById(R.id.web_view2_web_view_webView1);

		set_ip_port = (TextView) this.findViewById(R.id.web_view2_set_ip_port);
		// Attaches the IP/port settings listener to the set_ip_port text view.
		SetOpenIPPortListener.setOpenIPPortListenerControl(WV21_.this, set_ip_port);
		relativeLayout = (RelativeLayout) findViewById(R.id.content);
		// bindViewId is used for the toolbar parts. Their visibility is switched later by the
		// toolbar broadcasts and setters.
		divider = bindViewId(R.id.divider);
		contToolBar = bindViewId(R.id.contToolBar);
		customTitle = (TextView) bindViewId(R.id.customTitle);
	}

	/**
	 * Settings and the chrome client are installed before loadUrl, so the first request already
	 * uses them. Both also receive the progress and error layers they show and hide.
	 */
	private void Setting() {
		WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl, error_rl, "", isCache);
		mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView, ProgressBar_rl, error_rl, ""));
		WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
	}

	/**
	 * Logs each download parameter and then hands the URL to whatever app resolves ACTION_VIEW,
	 * rather than downloading it in the app.
	 */
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
								String mimetype, long contentLength) {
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
	 * Force "1" closes the activity after 500 ms, posted on a new Handler. Any other value,
	 * including null, steps back in the WebView history through WV_WebViewSettings.WebViewGoBack.
	 */
	private void backJudge(String Force) {
		if (Force != null && Force.equals("1")) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
		} else {
			WV_WebViewSettings.WebViewGoBack(this, mWebView);
		}
	}

	/**
	 * For the back key super.onKeyDown is skipped, so the press only goes through backJudge("0"),
	 * which moves back in page history.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			backJudge("0");
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The WebView is destroyed before super.onDestroy. unregisterReceiver throws
	 * IllegalArgumentException when the receiver is not registered, so that exception is caught
	 * here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		StackManager.deleteActivityStack(this);
		WV_WebViewSettings.destroyWebView(this, mWebView);
		try {
			unregisterReceiver(this.mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Request code 1 is the single-file chooser, 2 is the multi-file chooser, and LOCATION_CODE is
	 * the return from the system location settings opened by startLocation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (1 == requestCode) {
			if (null == mUploadMessage) {
				return;
			}
			// A null intent or a result other than RESULT_OK is passed on as null, which tells the
			// page that the pick was cancelled instead of leaving its chooser waiting.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			DebugFlags.logE("onActivityResult111");
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (2 == requestCode) {
			// Exceptions from building the Uri array are caught and logged, so a failed parse here
			// does not crash the activity.
			try {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} catch (Exception e) {
				e.printStackTrace();
				DebugFlags.logE("onActivityResult222报错！！！");
			}
		} else if (requestCode == LocationFactory.LOCATION_CODE) {
			// locationFactory was set in openLocation before the settings screen opened. GPS is
			// checked again, and locating starts only if the user turned it on.
			if (locationFactory.isOpenGPS()) {
				excuteLocation(locationFactory);
			}
		}
	}

	//选择文件的回调，处理5.0之上调用系统上传的控件
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		// Nothing happens unless code 2 has a pending multi-file callback.
		if (2 != requestCode || UploadMsg2 == null) {
			return;
		}
		Uri[] results = null;
		// On cancel, results stays null and the callback still receives it.
		if (resultCode == RESULT_OK && data != null) {
			String dataString = data.getDataString();
			ClipData clipData = data.getClipData();
			// One Uri per clip item: three picked files give an array of length three.
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			// This check runs after the clip data, so a non-null data string replaces the clip
			// array with a single Uri. For example, three clip items plus a data string yield one
			// element.
			if (dataString != null) {
				results = new Uri[]{Uri.parse(dataString)};
			}
		}
		UploadMsg2.onReceiveValue(results);
		// Cleared so that the callback is answered only once.
		UploadMsg2 = null;
	}


	/**
	 * Multi-Uri chooser callback, answered and then cleared by onActivityResultAboveL.
	 */
	public ValueCallback<Uri[]> UploadMsg2;

	/**
	 * Two actions are registered, but onReceive acts only on "JavaScriptinterface_BD".
	 */
	private IntentFilter mIntentFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("CANCLE");
		myIntentFilter.addAction("JavaScriptinterface_BD"); // 接受信息
		return myIntentFilter;
	}

	/**
	 * Dispatches on the "Flag" extra, checking the flags in a fixed order. Most branches act only
	 * when "thizz" names this activity's class, because other activities can receive the same
	 * broadcast. Inside this block this.getClass() is the anonymous receiver's class, not WV21_.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			// 处理接收webview返回的广播信息
			if (intent.getAction().equals("JavaScriptinterface_BD")) {
				Bundle bundle = intent.getExtras();
				String Flag = bundle.getString("Flag");
				// Loads the new URL in this same WebView and shows the progress layer. A null URL
				// gets a toast and hides the progress layer instead.
				if (Flag != null && Flag.equals("LA_URL_BD")) {
					// 跳转新页面，加载url;与JS中登录跳转界面广播一致
					String url = bundle.getString("url");
					DebugFlags.logE("登录界面广播接收url:" + url);
					if (url == null || mWebView == null) {
						android.widget.Toast.makeText(WV21_.this, "加载失败", Toast.LENGTH_LONG).show();
						ProgressBar_rl.setVisibility(View.GONE);
					} else {
						ProgressBar_rl.setVisibility(View.VISIBLE);
						mWebView.loadUrl(url);
					}
				} else if (Flag != null && Flag.equals("Finish_BD")) {
					// 关闭当前activity
					String content = bundle.getString("content");
					// The close request applies only when content contains this class's
					// dealClassEnd name as a substring. backJudge then applies Force, where "1"
					// means close and anything else means back.
					String Force = bundle.getString("Force");
					DebugFlags.logD("当前类去掉后面：" + WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim()) + ",收到内容" + content);
					if (content != null
							&& content.indexOf(WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim())) != -1) {
						backJudge(Force);
					}
				} else if (Flag != null && Flag.equals("setJSInfor_BD")) {
					// content must be a JSON object. optString returns "" for a missing key, so
					// the null checks always pass and the length checks do the filtering. For
					// example, {"JSMethodName":"f"} leads to the "empty data" toast, and text that
					// is not valid JSON leads to the parse-error toast.
					String content = bundle.getString("content");

					try {
						JSONObject jsonObject = new JSONObject(content);
						String JSMethodName = jsonObject.optString("JSMethodName");
						String JSMethodContent = jsonObject.optString("JSMethodContent");

						if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null
								&& JSMethodContent.length() > 0) {
							WV_AndroidCallJS.androidCallJSCustom1(WV21_.this, "Up_Load_BD", mWebView, JSMethodName,
									JSMethodContent);
						} else {
							Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
					}
				} else if (Flag != null && Flag.equals("setJSInforSpecial_BD")) {
					// Works like setJSInfor_BD, but only when specialClass contains this class's
					// dealClassEnd name.
					String content = bundle.getString("content");
					String specialClass = bundle.getString("specialClass");

					if (specialClass != null
							&& specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim())) != -1) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String JSMethodName = jsonObject.optString("JSMethodName");
							String JSMethodContent = jsonObject.optString("JSMethodContent");

							if (JSMethodName != null && JSMethodName.length() > 0 && JSMethodContent != null
									&& JSMethodContent.length() > 0) {
								WV_AndroidCallJS.androidCallJSCustom1(WV21_.this, "Up_Load_BD", mWebView, JSMethodName,
										JSMethodContent);
							} else {
								Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
						}
					}
				} else if (Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim()) + "onResumBackName_BD")) {
					// 接收JS后台切换回来时回调的JS名
					DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(this.getClass().getName().toString().trim()) + "类接收JS发过来,onResumBackName");
					// The flag is this class's dealClassEnd name followed by "onResumBackName_BD".
					// The stored name is what onResume calls later.
					String onResumBackName = bundle.getString("onResumBackName");
					WV21_.this.onResumBackName = onResumBackName;
				} else if (!TextUtils.isEmpty(Flag) && Flag.equals("SEARCH_VIEW_SHOW")) {
					String content = bundle.getString("content");
					String callBackJsMethod = bundle.getString("jsCallback");
					String thizz = bundle.getString("thizz");
					String currentClass = WV21_.this.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(currentClass)) {
						appSearchView(content, callBackJsMethod);
					} else {
						DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
					}
				} else if (!TextUtils.isEmpty(Flag) && Flag.equals("open_location_BD")) {
					// The callback is stored before the permission request because the answer
					// arrives later in handlePermissionResult, which reads locationJSMethod. It is
					// stored even when thizz does not match.
					locationJSMethod = bundle.getString("jsCallback");
					String thizz = bundle.getString("thizz");
					String currentClass = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(currentClass)) {

						requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);
					} else {
						DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
					}
				} else if (!TextUtils.isEmpty(Flag) && Flag.equals("TOOLBAR_VIEW_SHOW")) {
					// The container and divider are shown first. setToolBar1 or setToolBar2 hides
					// them again if the JSON parses to null.
					String content = bundle.getString("content");
					String type = bundle.getString("type");
					String thizz = bundle.getString("thizz");
					String currentClass = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(currentClass)) {
						contToolBar.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
						addToolBar(content, type);
					} else {
						DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
					}
				} else if (!TextUtils.isEmpty(Flag) && Flag.equals("sliding_show")) {
					// Boolean.valueOf means only "true" (in any case) enables sliding. null or any
					// other text disables it.
					String isSliding = bundle.getString("sliding");
					String thizz = bundle.getString("thizz");
					String currentClass = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(currentClass)) {
						Boolean isConfig = Boolean.valueOf(isSliding);
						DebugFlags.logE("SLIDING_SHOW: " + isConfig);
						setEnableSliding(isConfig);
					} else {
						DebugFlags.logE("SLIDING_SHOW IS ERROR!");
					}
				} else if (!TextUtils.isEmpty(Flag) && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
					//离线包下载
					String hostUrl = bundle.getString("updateUrl");
					// Update URL, page callback and progress string are passed straight to
					// CheckHtmlUpdate together with the WebView.
					String callBackJs = bundle.getString("callBackJS");
					String progress = bundle.getString("progress");
					String thizz = bundle.getString("thizz");
					String currentClass = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(currentClass)) {
						CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, hostUrl, callBackJs, progress, mWebView);
					} else {
						DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
					}
				}
			}

		}
	};

	/**
	 * On message 1, a page that has not reached 100% progress gets its timer cancelled and the
	 * error layer shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mWebView.getProgress() < 100) {
					timer.cancel();
					timer.purge();
					loadError();
				}
			}
			super.handleMessage(msg);
		}
	};
	Timer timer;

	/**
	 * Shows the error layer, whose refresh button reloads the page, and hides the progress layer.
	 */
	private void loadError() {
		DebugFlags.logE("执行loadError()！");
		error_rl.setVisibility(View.VISIBLE);
		Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
		ProgressBar_rl.setVisibility(View.GONE);
	}

	/**
	 * Parses content with Gson into a SearchBean. Any earlier search view is removed first, so
	 * only one exists at a time. Missing x/y default to 0, width to MATCH_PARENT and height to 40.
	 * A non-numeric value makes Float.valueOf or Integer.valueOf throw NumberFormatException.
	 */
	private void appSearchView(String content, final String callbackJSMethod) {
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(callbackJSMethod)) {
			return;
		}
		Gson gson = new Gson();
		SearchBean searchBean = gson.fromJson(content, SearchBean.class);
		DebugFlags.logE("appSearchView:  " + content + "--------callback: " + callbackJSMethod);
		DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
		if (searchView != null) {
			relativeLayout.removeView(searchView);
		}
		searchView = new SearchView(context);
		float x = searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0;
		float y = searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0;
		searchView.setX(x);
		searchView.setY(y);
		String hint = TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder();
		searchView.setQueryHint(hint);
		searchView.setIconifiedByDefault(false);
		//此处要根据业务需求，用户操作的需求确定
		if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
			// With autofocus "true", the box opens expanded and takes focus.
			searchView.setFocusable(true);
			searchView.requestFocusFromTouch();
			searchView.setIconified(false);
		}
		searchView.setPadding(-10, 0, 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
		lp.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
		searchView.setLayoutParams(lp);
		if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
			// A value containing "#" goes to Color.parseColor, so "#FF0000" gives red. Any other
			// text, such as "red", gives white.
			if (searchBean.getBackgroundColor().indexOf("#") != -1) {
				int backgroundColos = !TextUtils.isEmpty(searchBean.getBackgroundColor()) ? Color.parseColor(searchBean.getBackgroundColor()) : ViewGroup.LayoutParams.MATCH_PARENT;
				searchView.setBackgroundColor(backgroundColos);
			} else {
				searchView.setBackgroundColor(Color.WHITE);
			}

		}
		// Looks up the platform's inner query field by its resource name so that its colour, hint
		// colour, size and padding can be set.
		int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(searchTextId);
		int textColor = TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor());
		textView.setTextColor(textColor);
		textView.setHintTextColor(Color.parseColor("#CCCCCC"));
		//setTextSize里面的参数是float
		float size = TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize());
		// The default size is 16. setTextSize(float) reads the value in scaled pixels.
		textView.setTextSize(size);
		textView.setPadding(5, 0, 0, 0);
		//添加搜索的view
		relativeLayout.addView(searchView, 3);
		//去除搜索下划线
		takeOutUnderLine(searchView);
		// relativeLayout must already hold at least three children, because addView(view, 3)
		// throws IndexOutOfBoundsException on a smaller index range. The index also sets drawing
		// order among siblings.
		settingEvent(searchView, callbackJSMethod);

	}

	/**
	 * Without a callback name there is nowhere to send text, so only a toast is shown.
	 */
	private void settingEvent(final SearchView searchView, final String jsCallback) {
		if (searchView == null || TextUtils.isEmpty(jsCallback)) {
			Toast.makeText(context, "回调的js方法不存在...", Toast.LENGTH_SHORT).show();
			return;
		}

		//当用户确认（键盘回车或者搜索按钮的点击）输入完毕时的回调，一般用于搜索。
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// An empty query shows a toast but is still sent to the page. Focus is cleared first
			// so that the keyboard closes.
			@Override
			public boolean onQueryTextSubmit(String query) {
				DebugFlags.logD("onQueryTextSubmit,query：" + query);
				if (TextUtils.isEmpty(query)) {
					Toast.makeText(context, "请输入要搜索的内容...", Toast.LENGTH_SHORT).show();
				}
				//让底层view失去焦点
				searchView.setFocusable(false);
				searchView.clearFocus();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);
				return true;
			}

			//当文本改变时的回调
			@Override
			public boolean onQueryTextChange(String newText) {
				// The page hears about typing only when the box is cleared, and then gets "".
				// Returning false leaves SearchView's default handling in place.
				if (TextUtils.isEmpty(newText)) {
					WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
				}
				DebugFlags.logD("onQueryTextChange,newText：" + newText);
				return false;
			}
		});

	}

	/**
	 * Reads SearchView's private "mSearchPlate" field by reflection and clears its background.
	 * getDeclaredField sees only fields declared on the exact runtime class. Any failure is
	 * printed and leaves the default underline.
	 */
	private void takeOutUnderLine(SearchView searchView) {
		if (searchView == null) {
			return;
		}
		try {
			Field field = searchView.getClass().getDeclaredField("mSearchPlate");
			field.setAccessible(true);
			View viewById = (View) field.get(searchView);
			viewById.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The factory is kept in locationFactory so that onActivityResult can check GPS again after
	 * the settings screen. The callback name used later comes from locationJSMethod.
	 */
	private void openLocation(Context context, String jsCallback) {
		locationFactory = LocationFactory.getInstance();
		locationFactory.initSetting(context);
		startLocation(locationFactory);

	}

	/**
	 * success is "1" only for a non-null location that is not exactly (0, 0); for example 116.4,
	 * 39.9 gives "1". An exact (0, 0) is sent with its coordinates but with "0", and null sends
	 * "0" without coordinates. The bean goes to the page as Gson JSON.
	 */
	public void callBackJS(Location currentLocation, String callbackJS) {
		LocationBean locationBean = new LocationBean();
		if (currentLocation != null) {
			double longitude = currentLocation.getLongitude();
			double latitude = currentLocation.getLatitude();
			if (longitude == 0 && latitude == 0) {
				locationBean.setLongitude(longitude);
				locationBean.setLatitude(latitude);
				locationBean.setSuccess("0");
			} else {
				locationBean.setLongitude(longitude);
				locationBean.setLatitude(latitude);
				locationBean.setSuccess("1");
			}

		} else {
			locationBean.setSuccess("0");
		}
		Gson gson = new Gson();
		String locationJson = gson.toJson(locationBean);
		DebugFlags.logD("callBackJS   locationJson: " + locationJson);
		WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, callbackJS, locationJson);
	}

	/**
	 * With GPS on, locating starts at once. Otherwise a dialog offers the location settings,
	 * opened for LOCATION_CODE. Cancelling only dismisses the dialog, and the page gets no
	 * callback.
	 */
	private void startLocation(LocationFactory locationService) {
		if (locationService.isOpenGPS()) {
			excuteLocation(locationService);
		} else {
			//创建并显示
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
			builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
			builder.setTitle("GPS定位服务");
			builder.setMessage("GPS未打开，你是否打开?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					//打开手机设置界面
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, LocationFactory.LOCATION_CODE);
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

	/**
	 * Both the first fix and later changes call callBackJS with locationJSMethod as it stands at
	 * that moment, so a newer open_location_BD broadcast redirects later updates.
	 */
	private void excuteLocation(LocationFactory locationService) {
		locationService.startLocation(new LocationFactory.OnLocationResultListener() {
			@Override
			public void onLocationResult(Location currentLocation) {
				callBackJS(currentLocation, locationJSMethod);
			}

			@Override
			public void OnLocationChange(Location location) {
				callBackJS(location, locationJSMethod);
			}
		});
	}


	/**
	 * 设置ToolBar
	 */

	//保存下定制的menu 来用户的点击事件
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Kept because setToolBar1 and setToolBar2 add items to this Menu. A toolbar broadcast
		// therefore has to arrive after the menu has been prepared.
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * addToolBar keeps only one bean non-null, so only one of the two blocks can act. The home
	 * arrow sends a fixed text to the toolbar-level method and consumes the click. A matching
	 * button sends its item id as a string, and the click then still goes on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		/*
		 * 添加菜单项的点击事件
		 */
		if (toolBarBean != null) {
			if (item.getItemId() == android.R.id.home) {
				String callJsMethod = toolBarBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
				return true;
			}

			List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
			if (buttonList != null && buttonList.size() > 0) {
				for (int i = 0; i < buttonList.size(); i++) {
					ToolBarBean.ButtonListBean buttonBean2 = buttonList.get(i);
					if (buttonBean2 != null && item.getItemId() == buttonBean2.getItemId()) {
						String callJsMethod = buttonBean2.getCallJsMethod();
						WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean2.getItemId() + "");
					}
				}
			}
		}

		if (toolBarTwoBean != null) {
			if (item.getItemId() == android.R.id.home) {
				String callJsMethod = toolBarTwoBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, "点击系统返回按键...");
				return true;
			}

			ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
			if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
				String callJsMethod = buttonBean1.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1.getItemId() + "");
				return true;
			}

			ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
			if (buttonBean2 != null) {
				List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
				if (buttonBeanList != null && buttonBeanList.size() > 0) {
					for (int i = 0; i < buttonBeanList.size(); i++) {
						ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bean = buttonBeanList.get(i);
						if (bean != null && item.getItemId() == bean.getItemId()) {
							String callJsMethod = bean.getCallJsMethod();
							WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, bean.getItemId() + "");
						}
					}
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void addToolBar(String content, String type) {
		//根据type来判定是否有二级目录菜单
		Gson gson = new Gson();
		// An empty type or "0" parses the two-level ToolBarTwoBean. Any other type, such as "1",
		// parses the flat ToolBarBean. The other bean is set to null so that menu clicks use only
		// the current one.
		if (TextUtils.isEmpty(type) || "0".equals(type)) {
			toolBarBean = null;
			toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
			setToolBar2(toolBarTwoBean);
		} else {
			//只有一级目录  最多有两个主按钮集合的ToolBar
			toolBarTwoBean = null;
			toolBarBean = gson.fromJson(content, ToolBarBean.class);
			setToolBar1(toolBarBean);
		}

	}

	/**
	 * Every item is added in group 0, so removeGroup(0) first clears the previous toolbar's items.
	 * Buttons at positions 0 and 1 show if there is room, and the rest go into overflow; four
	 * buttons give two visible and two hidden. With no buttons, the title gets 80 px of right
	 * padding.
	 */
	private void setToolBar1(final ToolBarBean toolBarBean) {
		if (toolBarBean == null) {
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}

		menu.removeGroup(0);

		List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();

		if (buttonList != null && buttonList.size() > 0) {
			customTitle.setPadding(0, 0, 0, 0);
			for (int i = 0; i < buttonList.size(); i++) {
				buttonBean = buttonList.get(i);

				MenuItem item = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
				if (!TextUtils.isEmpty(buttonBean.getIcon())) {
					// The icon name is looked up as a mipmap in this package.
					item.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
				}

				if (i > 1) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);   //在手机屏幕出现收缩状态，多余按钮收起
				} else {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);   //在手机屏幕如果空间允许会出现展开
				}
			}
		} else {
			customTitle.setPadding(0, 0, 80, 0);  //有一个view一系列title左移动
		}
        /*兼顾后台传过来的数据是空但json对象都没有的情况
         */
		String title_content = TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle();
		// A missing title becomes "", and a missing text colour becomes white.
		customTitle.setText(title_content);
		// Color.parseColor throws IllegalArgumentException on text it cannot read, and nothing
		// here catches it.
		int titleColor = TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor());
		customTitle.setTextColor(titleColor);

		if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
			// The same colour is applied to both the toolbar and the status bar.
			setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
			setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
		}

		if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
			int identifier = getResources().getIdentifier(toolBarBean.getBackIcon(), "mipmap", context.getPackageName());
			// The back icon changes only when the mipmap name resolves; getIdentifier returns 0
			// for an unknown name.
			if (identifier > 0) {
				setActionBarIcon(identifier);
			}
		}
	}

	/**
	 * 同时显示一级和二级菜单
	 * 1.二级目录的菜单是可能不配图片的
	 * 2.一级菜单需要配图片
	 */
	private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
		// The first button always takes order 0 and shows if there is room. The second button
		// either becomes an overflow menu of its list items, with orders starting at 1, or,
		// without a list, becomes one item that always shows with order 2. The title ends with
		// right padding 80 exactly when the second button is null, because its branch overrides
		// what the first button's branch set.
		if (toolBarTwoBean == null) {
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}

		menu.removeGroup(0);
		ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
		if (buttonBean1 != null) {
			customTitle.setPadding(0, 0, 0, 0);
			MenuItem item = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
			if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
				item.setIcon(getResources().getIdentifier(buttonBean1.getIcon(), "mipmap", context.getPackageName()));
			}
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else {
			customTitle.setPadding(0, 0, 80, 0);
		}
		ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
		if (buttonBean2 != null) {
			customTitle.setPadding(0, 0, 0, 0);
			List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
			if (buttonBeanList != null && buttonBeanList.size() > 0) {
				// The overflow icon is replaced only when the mipmap name resolves to a real
				// resource.
				if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
					setToolBarOverFlowIcon(ContextCompat.getDrawable(this,
							getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
				}
				for (int i = 0; i < buttonBeanList.size(); i++) {
					ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bean = buttonBeanList.get(i);
					MenuItem item = menu.add(0, bean.getItemId(), i + 1, bean.getTitle());
					if (!TextUtils.isEmpty(bean.getIcon())) {
						item.setIcon(getResources().getIdentifier(bean.getIcon(),
								"mipmap", context.getPackageName()));
					}
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			} else {
				// With an empty or missing list, the second button acts as a plain action that
				// always shows, and its own itemId is matched in onOptionsItemSelected.
				MenuItem item = menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
				if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
					item.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
				}
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		} else {
			customTitle.setPadding(0, 0, 80, 0);
		}

		String title_content = TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle();
		// Title, colours and back icon follow the same rules as in setToolBar1.
		customTitle.setText(title_content);
		int titleColor = TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor());
		customTitle.setTextColor(titleColor);
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
			setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
			setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
		}

		if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
			int identifier = getResources().getIdentifier(toolBarTwoBean.getBackIcon(), "mipmap", context.getPackageName());
			if (identifier > 0) {
				setActionBarIcon(identifier);
			}
		}
	}

}
