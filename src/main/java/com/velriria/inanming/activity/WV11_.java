/*
 * Hosts a single web page whose URL comes from the launching intent, and lets that page drive
 * native UI and device features through broadcasts. onCreate binds the views and registers a
 * receiver for "JavaScriptinterface_BD" broadcasts. It reads the URL, JSname and isCache extras,
 * and either finishes (empty URL) or syncs cookies, configures the WebView and loads the page. The
 * receiver picks a branch from the "Flag" extra: load a URL, close or go back, call a JS function,
 * show a search box or toolbar, toggle sliding, fetch offline resources, or locate the device.
 * Results go back to the page through WV_AndroidCallJS.androidCallJSCustom1 using the JS function
 * names the page supplied. The menu, toolbar beans and location callback name are fields shared
 * between these steps.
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

public class WV11_ extends SlindingActivity {
	WebView mWebView;
	PushAgent mPushAgent;
	RelativeLayout ProgressBar_rl;
	RelativeLayout error_rl;
	Button refresh_bt;
	Button cha_bt;
	ImageView new_work_details_headerback;
	TextView set_ip_port;
	Timer timer;
	TimerTask tt;
	String Account = "";
	String Password = "";
	private String LocalVersion = "";// 当前版本号
	private String version = "";// 线上版本号
	private String versionState = "";// 版本更新状态描述
	private String versionURL = "";// 版本更新位置
	private String versionDescription = "";// 版本信息描述
	String url = "";
	String JSname = "";
	private String onResumBackName = "";
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed, so an older page closing does not wipe the reference held by a newer one.
	 */
	public static WV11_ sInstance;
	/**
	 * Used when the page's chooser result arrives with request code 2; it is set to null after one
	 * delivery so each callback receives exactly one value.
	 */
	public ValueCallback<Uri[]> UploadMsg2;
	/**
	 * Used when the chooser result arrives with request code 1, as a single Uri, and set to null
	 * after one delivery.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private SPUtils spUtils;
	
	/**
	 * Parsed from a string extra with Boolean.valueOf, so a missing extra or any text other than
	 * "true" (case ignored) gives false.
	 */
	private boolean isCache;
	
	private LocationFactory locationFactory;
	/**
	 * Name of the page's location callback, stored by the open_location_BD broadcast. The
	 * permission result and every location update read it later, and a newer broadcast overwrites
	 * it.
	 */
	private String locationJSMethod;
	
	private SearchView searchView;//搜索框
	/**
	 * Anonymous listeners and the receiver use this field where a bare this would mean the inner
	 * class; context.getClass().getName() therefore gives this activity's class name.
	 */
	private Context context = this;
	
	private RelativeLayout relativeLayout;//总布局 含有toolbar
	
	// 页面加载超时后显示错误页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress 100 means the page has finished, so only an unfinished load turns message 1
			// into the error screen; the timer is cancelled and purged first so it posts no
			// further ticks.
			if (msg.what == 1 && mWebView.getProgress() < 100) {
				timer.cancel();
				timer.purge();
				loadError();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view2);
		// The push agent is started on every creation of this page.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		Utils.initSystemBar(this, R.color.sky_blue1);
			
		sInstance = this;
		
		// Views must be bound before the receiver is registered, because every branch of the
		// receiver touches them; getReceivedData must run before the URL check below.
		InitViews();
		registerReceiver(mReceiver, mIntentFilter());
		para();
		getReceivedData();
		
		if (url == null || url.length() == 0) {
			DebugFlags.logE(getClass().getName() + "中url为空，不再加载webview，关闭类");
			// finish() does not return early, so the status bar, action bar and button listeners
			// below are still set up before the activity closes.
			finish();
		}else{
			// Cookies are synced before Setting() issues the first load, so that request already
			// carries them.
			WV_WebViewSettings.synCookies(this, url);
			Setting();
		}
		setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
		setSupportActionBar();
		setSupportArrowActionBar(true);
		// Retry hides the error layer and reloads the URL from the intent, not whatever page the
		// WebView had navigated to since.
		refresh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				error_rl.setVisibility(View.GONE);
				WV_WebViewSettings.webViewloadUrl(WV11_.this, mWebView, url);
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
		// Registers this page with StackManager under the JSname from the intent every time it
		// comes to the front.
		StackManager.updateActivityStack(this, JSname, mWebView);
		if (MyApplication.mFinalCount == 1) {
			// The stored onResumBackName function is called with empty content only when
			// MyApplication.mFinalCount equals 1.
			if(onResumBackName!=null&&onResumBackName.length()>0&&mWebView!=null){
				WV_AndroidCallJS.androidCallJSCustom1(this,"Up_Load_BD",mWebView,onResumBackName,"");
			}
		}
	}

	
	@Override
	public boolean handlePermissionResult(int requestCode, boolean isSuccess) {
		// For the location request, success starts locating and consumes the result. Failure shows
		// a toast, sends "ERROR" to the stored JS callback and then falls through to super; other
		// request codes go straight to super.
		if (requestCode == LocationFactory.LOCATION_CODE) {
			if (isSuccess) {
				//获取权限成功
				openLocation(context, locationJSMethod);
				return true;
			}
			//获取权限失败
			Toast.makeText(this,"定位权限被拒绝！",Toast.LENGTH_LONG).show();
			WV_AndroidCallJS.androidCallJSCustom1(this, "open_location_BD", mWebView, locationJSMethod, "ERROR");
		}
		return super.handlePermissionResult(requestCode, isSuccess);
	}
	
	private void para() {
		// Opens the SPUtils helper over the preference file named now_user_sp.
		spUtils = new SPUtils(this, "now_user_sp");
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "CANCLE" is also registered in mIntentFilter but reaches no branch here, so it has
			// no effect.
			if (intent.getAction().equals("JavaScriptinterface_BD")) {
				// 访问链接跳转加载
				String loadFlag = intent.getExtras().getString("Flag");
				if (loadFlag != null
						&& loadFlag.equals("LA_URL_BD")) {
					// This local url shadows the field, so the retry button keeps reloading the
					// original intent URL rather than this one.
					String url = intent.getExtras().getString("url");
					DebugFlags.logE("登录界面广播接收url:" + url);
					if (url != null && mWebView != null) {
						ProgressBar_rl.setVisibility(View.VISIBLE);
						mWebView.loadUrl(url);
					} else {
						Toast.makeText(WV11_.this, "加载失败", Toast.LENGTH_LONG)
								.show();
						ProgressBar_rl.setVisibility(View.GONE);
					}
					// 结束单个Activity
				} else if (loadFlag != null
						&& loadFlag.equals("Finish_BD")) {
					String classneme = intent.getExtras().getString("content");
					String Force = intent.getExtras().getString("Force");
					DebugFlags.logD("当前类去掉后面："
							+ WV_JavaScriptinterface.dealClassEnd(getClass()
									.getName().toString().trim()) + ",收到内容"
							+ classneme);
					// The content is a substring check against this class name as processed by
					// dealClassEnd, so one broadcast listing several names closes every matching
					// page. Force "1" finishes after a delay; anything else goes back one step.
					if (classneme != null
							&& classneme.indexOf(WV_JavaScriptinterface
									.dealClassEnd(getClass().getName()
											.toString().trim())) != -1) {
						backJudge(Force);
					}
					// 设置js方法内容,仅仅为当前类服务
				} else if (loadFlag != null
						&& loadFlag.equals("setJSInfor_BD")) {
					String content = intent.getExtras().getString("content");
					try {
						// Content must be JSON with non-empty JSMethodName and JSMethodContent;
						// for example {"JSMethodName":"f","JSMethodContent":"x"} calls f with "x".
						// There is no target check, so every live instance of this class runs it.
						JSONObject jsonObject = new JSONObject(content);
						String callBackJS = jsonObject.optString("JSMethodName");
						String callBackJSContent = jsonObject
								.optString("JSMethodContent");
						if (callBackJS != null && callBackJS.length() > 0
								&& callBackJSContent != null&& callBackJSContent.length() > 0) {
							WV_AndroidCallJS.androidCallJSCustom1(WV11_.this,
									"Up_Load_BD", mWebView,
									callBackJS, callBackJSContent);
						} else {
							Toast.makeText(context, "解析数据为空！",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "解析数据出错！",
								Toast.LENGTH_LONG).show();
					}
					// 设置js方法内容,特殊类接受内容
				} else if (loadFlag != null
						&& loadFlag.equals("setJSInforSpecial_BD")) {
					String content = intent.getExtras().getString("content");
					String cubj = intent.getExtras().getString("specialClass");
					// Same as setJSInfor_BD, but it acts only when the specialClass extra contains
					// this class's processed name.
					if (cubj != null
							&& cubj.indexOf(WV_JavaScriptinterface
									.dealClassEnd(getClass().getName()
											.toString().trim())) != -1) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String callBackJS = jsonObject
									.optString("JSMethodName");
							String callBackJSContent = jsonObject
									.optString("JSMethodContent");
							if (callBackJS != null && callBackJS.length() > 0
									&& callBackJSContent != null
									&& callBackJSContent.length() > 0) {
								WV_AndroidCallJS.androidCallJSCustom1(WV11_.this,
										"Up_Load_BD",
										mWebView, callBackJS,
										callBackJSContent);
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
					// 设置onResum后退时调用的方法
				} else if (loadFlag != null
						&& loadFlag
								.equals(WV_JavaScriptinterface
										.dealClassEnd(getClass().getName()
												.toString().trim())
										+ "onResumBackName_BD")) {
					DebugFlags.logD(WV_JavaScriptinterface
							.dealClassEnd(getClass().getName().toString()
									.trim())
							+ "类接收JS发过来,onResumBackName");
					// Stored for onResume, which calls this JS function when the page comes back
					// to the front.
					String onResumBackName = intent.getExtras().getString(
							"onResumBackName");
					WV11_.this.onResumBackName = onResumBackName;
				}else if(loadFlag!=null && loadFlag.equals("SEARCH_VIEW_SHOW")) {
					String data = intent.getExtras().getString("content");//传来的数据
					String jsCallback = intent.getExtras().getString("jsCallback");//回调函数名
					String thizz = intent.getExtras().getString("thizz"); //目标对象
					String thisClassName = WV11_.this.getClass().getName(); //自己的类对象
					// Unlike the substring matches above, the search, location, toolbar, sliding
					// and download branches require thizz to equal the full class name exactly.
					if (!TextUtils.isEmpty(thizz) && thizz.equals(thisClassName)){
						appSearchView(data, jsCallback);
					}else {
						DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
					}
				} else if(loadFlag!=null && loadFlag.equals("open_location_BD")) {
					// The callback name is stored before the permission request, because the
					// result is handled later in handlePermissionResult.
					locationJSMethod = intent.getExtras().getString("jsCallback");//回调函数名
					String thizz = intent.getExtras().getString("thizz"); //目标对象
					
					String thisClassName = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(thisClassName)){
						requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS, LocationFactory.LOCATION_CODE);//定位权限
					}else {
						DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
					}
				} else if(loadFlag!=null && loadFlag.equals("TOOLBAR_VIEW_SHOW")) {
					String data = intent.getExtras().getString("content");//传来的数据
					// Type empty or "0" builds the two-level toolbar; any other value, for example
					// "1", builds the one-level toolbar.
					String typeStr = intent.getExtras().getString("type");//传来的type，（空或0：两级，其它：一级）
					String thizz = intent.getExtras().getString("thizz"); //目标对象
					String thisClassName = context.getClass().getName(); //自己的类对象
					
					if (!TextUtils.isEmpty(thizz) && thizz.equals(thisClassName)){
						// The bar is shown before parsing; setToolBar1 and setToolBar2 hide it
						// again if the JSON parses to null.
						contToolBar.setVisibility(View.VISIBLE); //显示toolBar
						divider.setVisibility(View.VISIBLE); //分割线
						addToolBar(data, typeStr);
					}else {
						DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
					}
				}else if(loadFlag!=null && loadFlag.equals("sliding_show")) {
					String data = intent.getExtras().getString("sliding");//传来的数据
					String thizz = intent.getExtras().getString("thizz"); //目标对象
					
					String thisClassName = context.getClass().getName(); //自己的类对象
					
					if (!TextUtils.isEmpty(thizz) && thizz.equals(thisClassName)){
						// Boolean.valueOf makes "true" (any case) enable sliding; null or any
						// other text disables it.
						Boolean sliding = Boolean.valueOf(data);
						DebugFlags.logE("SLIDING_SHOW: " + sliding);
						setEnableSliding(sliding);
					}else {
						DebugFlags.logE("SLIDING_SHOW IS ERROR!");
					}
				}else if(loadFlag!=null && loadFlag.equals("DOWNLOAD_OFFLINE_RESOURCE")) {
						String param = intent.getExtras().getString("updateUrl");//传来的数据
						String param2 = intent.getExtras().getString("callBackJS");
						String param3 = intent.getExtras().getString("progress");
						String thizz = intent.getExtras().getString("thizz"); //目标对象
						
						String thisClassName = context.getClass().getName(); //自己的类对象
						
						if (!TextUtils.isEmpty(thizz) && thizz.equals(thisClassName)){
							// Passes the update URL, the JS callback name and the progress extra,
							// together with this WebView, to CheckHtmlUpdate.
							CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context, param, param2, param3,mWebView);
						}else {
							DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
						}
				}
			}
		}

	};

	private void InitViews() {
		ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
		error_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
		refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
		cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
		mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
		set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
		// Attaches the IP/port setting behaviour to set_ip_port.
		SetOpenIPPortListener.setOpenIPPortListenerControl(this,set_ip_port);
		// The content container into which appSearchView inserts and removes its search box.
		relativeLayout = (RelativeLayout) findViewById(R.id.content);
		
		//toolBar初始化
		divider = bindViewId(R.id.divider);
		contToolBar = bindViewId(R.id.contToolBar);
		customTitle = (TextView) bindViewId(R.id.customTitle);
	}

	private void getReceivedData() {
		Intent intent = getIntent();
		try {
			// A missing extra returns null rather than throwing; the null check in onCreate then
			// closes the page.
			url = intent.getStringExtra("URL");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
			finish();
		}
		try {
			JSname = intent.getStringExtra("JSname");
			isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Setting() {
		// The progress and error layers are passed to both the settings helper and the chrome
		// client, so both can show or hide them while the page loads.
		WV_WebViewSettings.webViewSettings(this, mWebView, ProgressBar_rl,error_rl, "",isCache);
		mWebView.setWebChromeClient(new WV_MyWebChromeClient(this, mWebView,
				ProgressBar_rl, error_rl, ""));
		// Loading must come after the chrome client is set, so that progress for the first load
		// reaches the progress layer.
		WV_WebViewSettings.webViewloadUrl(this, mWebView, url);
	}

	public void onDownloadStart(String url,
			String userAgent, String contentDisposition, String mimetype,
			long contentLength) {

		DebugFlags.logE("url=" + url);
		DebugFlags.logE("userAgent=" + userAgent);
		DebugFlags.logE("contentDisposition=" + contentDisposition);
		DebugFlags.logE("mimetype=" + mimetype);
		DebugFlags.logE("contentLength=" + contentLength);

		// No download runs in-process; the URL is handed to whichever app handles ACTION_VIEW for
		// it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	private void backJudge(String string) {
		// "1" closes the page after 500 ms; any other value, including null, asks
		// WV_WebViewSettings.WebViewGoBack to step back.
		if (string != null && string.equals("1")) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 500);
		} else {
			WV_WebViewSettings.WebViewGoBack(this, mWebView);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through backJudge("0") and reports the event as not consumed;
		// other keys go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			backJudge("0");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Teardown order: drop the static reference, leave the stack, destroy the WebView, then
		// unregister the receiver. Unregistering is wrapped because it throws when the receiver is
		// not registered.
		if (sInstance == this) {
			sInstance = null;
		}
		StackManager.deleteActivityStack(this);
		WV_WebViewSettings.destroyWebView(this, mWebView);
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (1 == requestCode) {
			if (mUploadMessage == null) {
				return;
			}
			// A cancelled pick or missing data delivers null, so the page's pending chooser is
			// still answered and released.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			DebugFlags.logE("onActivityResult111");
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (2 == requestCode) {
			try {
				// Exceptions from the multi-file path are caught and logged so a bad result does
				// not crash the activity.
				onActivityResultAboveL(requestCode, resultCode, intent);
			} catch (Exception e) {
				e.printStackTrace();
				DebugFlags.logE("onActivityResult222报错！！！");
			}
		} else if(requestCode == LocationFactory.LOCATION_CODE) {
			//从gps设置界面返回
			if (locationFactory.isOpenGPS()) {
				//获取定位
				excuteLocation(locationFactory);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode,
			Intent intent) {
		// Returns without calling back unless the request code is 2 and a callback is pending.
		if (requestCode != 2 || UploadMsg2 == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// Multi-selection arrives as ClipData, one Uri per item. A non-null data string
				// then replaces the array with a single element, so 3 clip items plus a data
				// string give an array of 1.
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
		// Delivered even when results is null (cancel or no data), then cleared so it cannot be
		// answered twice.
		UploadMsg2.onReceiveValue(results);
		UploadMsg2 = null;
	}


	private void appSearchView(String jsonSearchView, String jsCallback) {
		// Both the JSON and the callback name must be non-empty, otherwise nothing is shown.
		if (TextUtils.isEmpty(jsonSearchView) || TextUtils.isEmpty(jsCallback)) return;
		
		SearchBean searchBean = new Gson().fromJson(jsonSearchView, SearchBean.class);
		DebugFlags.logE("appSearchView:  "+jsonSearchView+"--------callback: "+jsCallback);
		
		DebugFlags.logD("xian cheng 是: "+Thread.currentThread().getName());
		//设置搜索框
		if (searchView != null) relativeLayout.removeView(searchView);
		searchView = new SearchView(context);
		// x and y must be numeric strings if present; Float.valueOf throws on anything else.
		// Missing values place the box at 0.
		searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
		searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
		
		searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" : searchBean.getPlaceholder());
		searchView.setIconifiedByDefault(false);
		// Focus is requested only when autofocus is the text "true".
		if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
			//自动聚焦
			searchView.setFocusable(true);
			searchView.requestFocusFromTouch();
			searchView.setIconified(false);
		}
		searchView.setPadding(-10, 0, 0, 0);
		
		//设置测量值
		LinearLayout.LayoutParams searchViewParams = new LinearLayout.LayoutParams(0, 0);
		// Width defaults to MATCH_PARENT and height to 40 pixels, so {"width":"300"} gives 300 by
		// 40. Non-numeric values make Integer.valueOf throw.
		searchViewParams.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : LinearLayout.LayoutParams.MATCH_PARENT;
		searchViewParams.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;
		searchView.setLayoutParams(searchViewParams);
		
		
		//设置1.背景颜色 2.去掉底部线条
		if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
			// Only a value containing '#' is parsed with Color.parseColor; any other non-empty
			// value gives white, and an absent value leaves the default background.
			if (searchBean.getBackgroundColor().indexOf("#") != -1) {
				searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor())?Color.parseColor(searchBean.getBackgroundColor()):Color.WHITE);
			}else {
				searchView.setBackgroundColor(Color.WHITE);
			}
		}
		
		//设置文本颜色等
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView)searchView.findViewById(id);
		// Input text defaults to gray and size to 16; given colours must be parseable by
		// Color.parseColor.
		textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor())); // 设置输入字体颜色
		textView.setHintTextColor(Color.parseColor("#CCCCCC")); // 设置提示字体颜色
		textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize())); //设置字体大小
		textView.setPadding(5, 0, 0, 0); //设置左间距
		
		//添加到页面  3代表索引，包含一个toolbar总共四个分层, 0-3,
		relativeLayout.addView(searchView, 3);
		
		// The underline is removed and listeners are attached only after the view is in the
		// layout.
		takeOutUnderLine(searchView);
		
		settingEvent(searchView, jsCallback);
	}

	private void settingEvent(final SearchView searchView, final String jsCallback) {
		
		// Without a callback name no listener is attached, so the box shows but reports nothing to
		// the page.
		if (searchView == null || TextUtils.isEmpty(jsCallback)) {
			Toast.makeText(context, "回调的js方法不存在...",Toast.LENGTH_SHORT).show();
			return;
		}
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				DebugFlags.logD("onQueryTextSubmit,query："+query);
				
				// An empty query only shows a toast; the code still continues and sends the empty
				// string to the callback below.
				if (TextUtils.isEmpty(query)) {
					Toast.makeText(context, "请输入要搜索的内容...",Toast.LENGTH_SHORT).show();
				}
				
				// Focus is cleared after each submit so the field stops taking input until it is
				// touched again.
				searchView.setFocusable(false);
				searchView.clearFocus();//失去焦点
				
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, query);
				
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// When the text is cleared, the callback receives "" so the page can reset its
				// results. Returning false leaves the change to SearchView's default handling.
				if (TextUtils.isEmpty(newText)) {
					WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, jsCallback, "");
				}
				DebugFlags.logD("onQueryTextChange,newText："+newText);
				return false;
			}
			
		});
	}


	private void takeOutUnderLine(SearchView searchView){
		if (searchView != null) {
			Field field = null;
			try {
				// Reflection reaches SearchView's private mSearchPlate view to make its background
				// transparent. If the field is absent, the exception is printed and the underline
				// stays.
				field = searchView.getClass().getDeclaredField("mSearchPlate");
				field.setAccessible(true);
				View mSearchPlateView = (View) field.get(searchView);
				mSearchPlateView.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private IntentFilter mIntentFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Both actions must be listed here for registerReceiver in onCreate to deliver them.
		myIntentFilter.addAction("CANCLE");
		myIntentFilter.addAction("JavaScriptinterface_BD");
		return myIntentFilter;
	}
	
	private void loadError() {
		DebugFlags.logE("执行loadError()！");
		// Shows the error layer with its retry and close buttons and hides the progress layer.
		error_rl.setVisibility(View.VISIBLE);
		Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
		ProgressBar_rl.setVisibility(View.GONE);
	}

	private void openLocation(Context context, final String jsCallback) {
		// The factory singleton must be initialised with a context before locating. The JS
		// callback used later is the locationJSMethod field, not the parameter.
		locationFactory = LocationFactory.getInstance();
		locationFactory.initSetting(context);
		startLocation(locationFactory);
	}
	/**
	 * 回调JS方法
	 * @param location
	 * @param jsCallback
	 */
	public void callBackJS(Location location, String jsCallback) {
		LocationBean locationBean = new LocationBean();
		if (location != null) {
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// Success is "1" when either coordinate is non-zero. A fix of exactly (0, 0) still
			// sends its coordinates but with success "0", and a null location sends only success
			// "0".
			if (longitude != 0 || latitude != 0) {
				locationBean.setLongitude(longitude);
				locationBean.setLatitude(latitude);
				locationBean.setSuccess("1");
			}else {
				locationBean.setLongitude(longitude);
				locationBean.setLatitude(latitude);
				locationBean.setSuccess("0");
			}
		}else {
			locationBean.setSuccess("0");
		}
		String locationJson = new Gson().toJson(locationBean);
		DebugFlags.logD("callBackJS   locationJson: "+locationJson);
		
		// The bean is serialised with Gson and passed as the argument to the page's callback.
		WV_AndroidCallJS.androidCallJSCustom1(context, "open_location_BD", mWebView, jsCallback, locationJson);
	}
	private void startLocation(final LocationFactory locationFactory) {
		// If GPS is off, a dialog offers the settings screen; its result returns to
		// onActivityResult under LOCATION_CODE. Choosing cancel sends nothing to the page.
		if (locationFactory.isOpenGPS()) {
			excuteLocation(locationFactory);
		}else{
			AlertDialog.Builder mDialog = new AlertDialog.Builder(context,R.style.AlertDialog);
			mDialog.setIcon(getDrawable(R.mipmap.ic_launcher_round));
			mDialog.setTitle("GPS定位服务");
			mDialog.setMessage("GPS未打开，你是否打开?");
			mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//开启gps设置界面
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
					startActivityForResult(intent, LocationFactory.LOCATION_CODE);
				}
			});
			mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mDialog.show();
		}
	}
	private void excuteLocation(LocationFactory locationFactory) {
		// Both the first result and each later change call the page, so the JS callback can fire
		// many times.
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
	
	private View contToolBar;//toolbar容器布局
	private View divider;//分割线
	private TextView customTitle;//自定义toolbar标题
	/**
	 * Captured in onPrepareOptionsMenu; setToolBar1 and setToolBar2 add items to it, so a toolbar
	 * broadcast needs it already set.
	 */
	private Menu menu;//菜单
	private ToolBarBean toolBarBean;//Toolbar数据模型一
	private ToolBarTwoBean toolBarTwoBean;//Toolbar数据模型二
	/**
	 * Holds the last button that setToolBar1 iterated over.
	 */
	private ToolBarBean.ButtonListBean buttonBean;
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Keeps the menu the framework passes in, so toolbar broadcasts can change menu items
		// later.
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/** 单一结构按钮响应*/
		if (toolBarBean != null) {
			// The home (back arrow) button calls the toolbar's callJsMethod with fixed text and
			// consumes the click.
			if (item.getItemId() == android.R.id.home) {
				String callJsMethod = toolBarBean.getCallJsMethod();
				String content = "点击系统返回按键...";
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, content);
				return true;
			}
			List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
			if(buttonList!=null&&buttonList.size()>0){
				for (int i = 0; i < buttonList.size(); i++) {
					ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
					// Every button with a matching id calls its own function with the id as text,
					// for example id 5 sends "5". The method then falls through to super instead
					// of returning true.
					if(buttonListBean!=null&&item.getItemId() == buttonListBean.getItemId()){
						String callJsMethod = buttonListBean.getCallJsMethod();
						WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonListBean.getItemId()+"");
					}
				}
			}
		}
		/** 多级结构按钮响应*/
		if(toolBarTwoBean!=null) {
			if (item.getItemId() == android.R.id.home) {
				String callJsMethod = toolBarTwoBean.getCallJsMethod();
				String content = "点击系统返回按键...";
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, content);
				return true;
			}
			ToolBarTwoBean.ButtonBean1Bean buttonBean1Bean = toolBarTwoBean.getButtonBean1();
			// The single first-level button consumes the click; items in the second-level list
			// call their function and then fall through to super.
			if (buttonBean1Bean != null && item.getItemId() == buttonBean1Bean.getItemId()) {
				String callJsMethod = buttonBean1Bean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBean1Bean.getItemId()+"");
				return true;
			}
			ToolBarTwoBean.ButtonBean2Bean buttonBean2Bean = toolBarTwoBean.getButtonBean2();
			if (buttonBean2Bean != null) {
				List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2Bean.getButtonBeanList();
				if (buttonBeanList!=null&&buttonBeanList.size()>0) {
					for (int i = 0; i < buttonBeanList.size(); i++) {
						ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
						if(buttonBeanListBean!=null&&item.getItemId() == buttonBeanListBean.getItemId()){
							String callJsMethod = buttonBeanListBean.getCallJsMethod();
							WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, callJsMethod, buttonBeanListBean.getItemId()+"");
						}
					}
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 添加类型toolbar
	 * @param data
	 * @param typeStr
	 */
	private void addToolBar(String data, String typeStr) {
		Gson gson = new Gson();
		
		// The bean of the other type is cleared so onOptionsItemSelected never matches stale
		// items.
		if (TextUtils.isEmpty(typeStr) || "0".equals(typeStr)){ //两级结构
			toolBarBean = null;
			toolBarTwoBean = gson.fromJson(data, ToolBarTwoBean.class);
			setToolBar2(toolBarTwoBean);
		}else { //一级结构或者其它结构
			toolBarTwoBean = null;
			toolBarBean = gson.fromJson(data, ToolBarBean.class);
			setToolBar1(toolBarBean);
		}
	}
	
	private void setToolBar1(final ToolBarBean toolBarBean) {
		// JSON that parsed to null hides the bar and divider shown by the receiver.
		if (toolBarBean == null) {
			contToolBar.setVisibility(View.GONE); //隐藏toolBar
			divider.setVisibility(View.GONE); //隐藏分割线
			return;
		}
		
		// Every toolbar item is added in group 0, so removing that group clears the previous
		// toolbar's items first.
		menu.removeGroup(0);
		
		List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
		if (buttonList!=null&&buttonList.size()>0) {
			customTitle.setPadding(0, 0, 0, 0);
			for (int i = 0; i < buttonList.size(); i++) {
				buttonBean = buttonList.get(i);
				MenuItem menuItem = menu.add(0, buttonBean.getItemId() ,i, buttonBean.getTitle());
				// Icons are resolved by name among this package's mipmap resources; an unknown
				// name resolves to 0.
				if(!TextUtils.isEmpty(buttonBean.getIcon())) menuItem.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
				// The first two buttons (i = 0 and 1) show on the bar if there is room and the
				// rest go to the overflow; 4 buttons give 2 on the bar and 2 in overflow.
				if(i>1) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}else {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
		}else {
			// With no buttons the title gets 80 pixels of right padding instead of none.
			customTitle.setPadding(0, 0, 80, 0);
		}
		
		customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle() ); //标题文字
		customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarBean.getTextColor())); //标题文字颜色
		if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
			// The same colour is applied to both the toolbar and the status bar.
			setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor())); //toolBar 背景颜色
			setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor())); //状态栏颜色
		}//背景颜色
		if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
			int backIcon = getResources().getIdentifier(toolBarBean.getBackIcon(),"mipmap",context.getPackageName());
			// The back icon is replaced only when the name resolves to an existing mipmap
			// resource.
			if(backIcon>0) setActionBarIcon(backIcon); //返回ico图标
		}
	}
	
	private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
		if (toolBarTwoBean == null) {
			contToolBar.setVisibility(View.GONE); //隐藏toolBar
			divider.setVisibility(View.GONE); //隐藏分割线
			return;
		}
		
		// Clears group 0, where all items from the previous toolbar were added.
		menu.removeGroup(0);
		
		ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
		if (buttonBean1 != null) {
			customTitle.setPadding(0, 0, 0, 0);
			// The first-level button goes at order 0 and shows on the bar if there is room.
			MenuItem menuItem = menu.add(0, buttonBean1.getItemId() ,0, buttonBean1.getTitle()); 
			if(!TextUtils.isEmpty(buttonBean1.getIcon())) menuItem.setIcon(getResources().getIdentifier(buttonBean1.getIcon(),"mipmap",context.getPackageName()));
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}else {
			customTitle.setPadding(0, 0, 80, 0);
		}
		
		ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
		if (buttonBean2 != null) {
			customTitle.setPadding(0, 0, 0, 0);
			List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanList = buttonBean2.getButtonBeanList();
			if(buttonBeanList!=null&&buttonBeanList.size()>0){
				// A second-level list uses buttonBean2's icon, when it resolves, as the overflow
				// icon. Each list item goes at order i+1 and is never shown on the bar.
				if(!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
					setToolBarOverFlowIcon(ContextCompat.getDrawable(this,getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName())));
				}
				for (int i = 0; i < buttonBeanList.size(); i++) {
					ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanList.get(i);
					MenuItem menuItem = menu.add(0, buttonBeanListBean.getItemId() ,i+1, buttonBeanListBean.getTitle());
					if(!TextUtils.isEmpty(buttonBeanListBean.getIcon())) menuItem.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(), "mipmap", context.getPackageName()));
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}else {
				// With no list, buttonBean2 becomes a single item at order 2 that is always shown
				// on the bar.
				MenuItem menuItem = menu.add(0, buttonBean2.getItemId() , 2, buttonBean2.getTitle());
				if(!TextUtils.isEmpty(buttonBean2.getIcon())) menuItem.setIcon(getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()));
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}else {
			// This padding check runs after the first-level one and overrides it: buttonBean1
			// present with buttonBean2 absent still ends with 80 pixels of right padding.
			customTitle.setPadding(0, 0, 80, 0);
		}
		
		customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle() ); //标题文字
		customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor())); //标题文字颜色
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
			// The toolbar and the status bar both take the given background colour, as in
			// setToolBar1.
			setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor())); //toolBar 背景颜色
			setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor())); //状态栏颜色
		}//背景颜色
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
			int backIcon = getResources().getIdentifier(toolBarTwoBean.getBackIcon(),"mipmap",context.getPackageName());
			if(backIcon>0) setActionBarIcon(backIcon); //返回ico图标
		}
		
	}

}
