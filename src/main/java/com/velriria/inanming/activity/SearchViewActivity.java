/*
 * An Android screen that shows a web page under a native search bar and forwards search text, the
 * back key and various broadcast commands to JavaScript functions in that page through
 * WV_AndroidCallJS. onCreate binds the views, registers a broadcast receiver and reads the page
 * URL and the JS callback names from the launching Intent, then syncs cookies and loads the page.
 * The receiver switches on the "Flag" extra to load a URL, close this screen, relay JSON results
 * to the page, store a resume callback, start location or start an offline resource download.
 * Location runs from a permission request through a GPS check to LocationFactory, and each fix is
 * turned into JSON and passed to the page's callback.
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
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velriria.inanming.IP_Port.SetOpenIPPortListener;
import com.velriria.inanming.R;
import com.velriria.inanming.assetsOperate.CheckHtmlUpdate;
import com.velriria.inanming.bean.LocationBean;
import com.velriria.inanming.localLocation.LocationFactory;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;
import com.velriria.inanming.webViewSettings.WV_MyWebChromeClient;
import com.velriria.inanming.webViewSettings.WV_WebViewSettings;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewActivity extends SlindingActivity {
    /**
     * Points to the most recently created instance; onDestroy clears it only while it still refers
     * to that same instance, so destroying an older screen does not wipe a newer one's reference.
     */
    public static SearchViewActivity sInstance;

    PushAgent mPushAgent;
    /**
     * Parsed with Boolean.valueOf from the "isCache" string extra, so only "true" (any case) gives
     * true; a missing extra gives false. It is passed on to the WebView settings.
     */
    private boolean  isCache;
    RelativeLayout ProgressBar_rl,error_rl;
    Button refresh_bt,cha_bt;
	WebView mWebView;
	TextView set_ip_port;
	ImageView new_work_details_headerback;
	Timer timer;
    TimerTask tt;
    String Account ="",Password = "";
    private String LocalVersion = "",version = "", versionState ="", versionURL ="", versionDescription ="";
    String url="";
    String JSname = "";

	private TextView customTitle;
    private RelativeLayout relativeLayout;
    private SearchView searchView;
    private View divider;
    private SPUtils spUtils;
	private ImageButton btn_back;
	/**
	 * Names of page functions: searchJSMethod receives query text, backJSMethhod receives "back",
	 * onResumBackName is called on resume, and locationJSMethod receives location JSON or "ERROR".
	 */
	private String searchJSMethod;
	private String backJSMethhod;
	private String onResumBackName = "";
	private String locationJSMethod = "";
	private SearchView mSearchView;
	/**
	 * Used inside anonymous listeners, where "this" would refer to the listener instead of the
	 * activity.
	 */
	private Context searchContext = this;
	private Button btn_search;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_search);
		setSliding(true);
		setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        sInstance = this;
        // Must run before settingSearchView and setSearchClick, which use the views it binds.
        InitViews();
		//注册广播
    	this.registerReceiver(mReceiver, mIntentFilter());
		settingSearchView();
        para();
        // Fills url and the JS callback names, so it must come before the url check and
        // settingEvent below.
        getReceivedData();
		setSearchClick();
        // finish() does not return from onCreate, so the search listener and the button listeners
        // below are still attached when url is missing.
        if(url == null || url.length() == 0) {
            DebugFlags.logE(this.getClass().getName()+"中url为空，不再加载webview，关闭类");
            finish();
        }else{
            // Cookies are synced for this url before Setting() loads it, so the first request
            // carries them.
            WV_WebViewSettings.synCookies(this,url);
            Setting();
        }
		settingEvent(mSearchView,searchJSMethod);
        refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_rl.setVisibility(View.GONE);
                // Reloads the URL from the Intent, not any page the WebView moved to afterwards.
                WV_WebViewSettings.webViewloadUrl(searchContext,mWebView, url);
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
		// The page's resume callback is called only when MyApplication.mFinalCount is 1 and a name
		// was stored by the onResumBackName broadcast; it is called with an empty content string.
		if(MyApplication.mFinalCount== 1 && onResumBackName != null && onResumBackName.length() > 0 && mWebView != null){
        	WV_AndroidCallJS.androidCallJSCustom1(this,"Up_Load_BD",mWebView,onResumBackName,"");
		}
    }
    
	/**
	 * 注册广播，接收JavaScriptinterface_BD广播
	 */
	private IntentFilter mIntentFilter(){  
        // Both actions reach onReceive, but only "JavaScriptinterface_BD" is handled there;
        // "CANCLE" falls through without effect.
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("CANCLE");
		myIntentFilter.addAction("JavaScriptinterface_BD");
        return myIntentFilter;  
    }
	private final BroadcastReceiver mReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("JavaScriptinterface_BD")){
				String flag = intent.getExtras().getString("Flag");
				if(flag != null && flag.equals("LA_URL_BD")){
					// This local shadows the url field, so a page loaded this way does not change
					// what the refresh button reloads.
					String url = intent.getExtras().getString("url");
					DebugFlags.logE("登录界面广播接收url:"+url);
					if(url != null && mWebView != null){
						ProgressBar_rl.setVisibility(View.VISIBLE);
						mWebView.loadUrl(url);
					}else{
						Toast.makeText(searchContext, "加载失败", Toast.LENGTH_LONG).show();
						ProgressBar_rl.setVisibility(View.GONE);
					}
    			}else
				//关闭类广播
				if(flag != null && flag.equals("Finish_BD")){
    				String content = intent.getExtras().getString("content");
    				String force = intent.getExtras().getString("Force");
					DebugFlags.logD("当前类去掉后面："+WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+",收到内容"+content);
    				// Closes only when content contains this class name as processed by
    				// dealClassEnd; the test is a substring match, so one content string can name
    				// several screens.
    				if(content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))!=-1){
						// A force of "1" closes the screen; anything else, including null, asks
						// the page through backJSMethhod.
						backJudge(force);
    				}
    			}else
					//JS调用主动接受信息控件  接收到的结果传回去给H5
					if(flag != null && flag.equals("setJSInfor_BD")){
						String content = intent.getExtras().getString("content");
						try {
							// optString returns "" for a missing key, so it is the length checks
							// that reject a payload lacking either JSMethodName or
							// JSMethodContent.
							JSONObject json = new JSONObject(content);
							String JSMethodName = json.optString("JSMethodName");
							String JSMethodContent = json.optString("JSMethodContent");
							if ((JSMethodName == null) || (JSMethodName.length()<= 0)
									|| (JSMethodContent ==null) || (JSMethodContent.length()<=0))
							{
								Toast.makeText(searchContext,"解析数据为空！",Toast.LENGTH_LONG).show();
								return;
							}
							WV_AndroidCallJS.androidCallJSCustom1(searchContext,"Up_Load_BD",mWebView,JSMethodName,JSMethodContent);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(searchContext,"解析数据出错！",Toast.LENGTH_LONG).show();
						}
					}else if(flag != null && flag.equals("setJSInforSpecial_BD")){
						//专用广播，接收特殊信息
						String content = intent.getExtras().getString("content");
						String specialClass = intent.getExtras().getString("specialClass");

						// Unlike setJSInfor_BD, this variant acts only when specialClass contains
						// this screen's processed class name and is ignored otherwise.
						if(specialClass == null || specialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))==-1){
							return;
						}

						try {
							JSONObject json = new JSONObject(content);
							String JSMethodName = json.optString("JSMethodName");
							String JSMethodContent = json.optString("JSMethodContent");
							if ((JSMethodName == null) || (JSMethodName.length()<= 0)
									|| (JSMethodContent ==null) || (JSMethodContent.length()<=0))
							{
								Toast.makeText(searchContext,"解析数据为空！",Toast.LENGTH_LONG).show();
								return;
							}
							WV_AndroidCallJS.androidCallJSCustom1(searchContext,"Up_Load_BD",mWebView,JSMethodName,JSMethodContent);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(searchContext,"解析数据出错！",Toast.LENGTH_LONG).show();
						}
					}else
				if(flag != null && flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"onResumBackName_BD")){
					DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"类接收JS发过来,onResumBackName");
					String backName = intent.getExtras().getString("onResumBackName");
					onResumBackName = backName;
				}else
				if(flag != null && flag.equals("open_location_BD")){
					// Stored before the permission request because the outcome arrives later in
					// handlePermissionResult, which reads this field.
					locationJSMethod = intent.getExtras().getString("jsCallback");
					String thizz = intent.getExtras().getString("thizz");
					String activityName = searchContext.getClass().getName();
					// thizz must equal the full class name of this activity, so a broadcast aimed
					// at another screen does not request permission here.
					if(!TextUtils.isEmpty(thizz) && thizz.equals(activityName)){
						requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS,LocationFactory.LOCATION_CODE);
					}else{
						DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
					}
				}else
				//是否开启左滑开关。
				if(flag != null && flag.equals("sliding_show")){
					String slidingShow = intent.getExtras().getString("sliding");
					String thizz = intent.getExtras().getString("thizz");
					String activityName = searchContext.getClass().getName();
					if(!TextUtils.isEmpty(thizz) && thizz.equals(activityName)){
						boolean sliding = Boolean.valueOf(slidingShow);
						DebugFlags.logE("SLIDING_SHOW: " + sliding);
					}else{
						DebugFlags.logE("SLIDING_SHOW IS ERROR!");
					}
				}
				else if(flag != null && flag.equals("DOWNLOAD_OFFLINE_RESOURCE")){
					String updateUrl = intent.getExtras().getString("updateUrl");
					String callBackJS = intent.getExtras().getString("callBackJS");
					String progress = intent.getExtras().getString("progress");
					String thizz = intent.getExtras().getString("thizz");
					String activityName = context.getClass().getName();
					if(!TextUtils.isEmpty(thizz) && thizz.equals(activityName)){
						// The update URL, JS callback name and progress extras are passed on
						// unchanged together with this screen's WebView.
						CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context,updateUrl,callBackJS,progress,mWebView);
					}else{
						DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
					}
				}
        	}
		}
    };	
    private void para() {
    	// Opens the SPUtils store named "now_user_sp".
    	spUtils = new SPUtils(SearchViewActivity.this, "now_user_sp");
    }
    private void getReceivedData()
    {
		Intent intent = getIntent();
        try {   
        	// getStringExtra gives null for a missing extra, which the url check in onCreate
        	// handles; the catch only covers exceptions thrown while reading.
        	url =   intent.getStringExtra("url");
        }catch (Exception e) {  
        	e.printStackTrace();
        	Toast.makeText(SearchViewActivity.this, "链接有问题", Toast.LENGTH_LONG).show();	
        	finish();
        } 
        try {   
			// A separate try block, so a failure reading these optional extras does not trigger
			// the finish() of the block above.
			searchJSMethod =   intent.getStringExtra("searchJSMethod");
			backJSMethhod =   intent.getStringExtra("backJSMethhod");
			JSname =   intent.getStringExtra("JSname");
			String isCache =   intent.getStringExtra("isCache");
			this.isCache=Boolean.valueOf(isCache);
        }catch (Exception e) {
        	e.printStackTrace();
        } 
	}
    
    private void InitViews() {
		ProgressBar_rl = (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
		error_rl =  (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
		refresh_bt = (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
		cha_bt = (Button) findViewById(R.id.web_view2_cha_bt);
		mWebView = (WebView) findViewById(R.id.web_view2_web_view_webView1);
		set_ip_port = (TextView) findViewById(R.id.web_view2_set_ip_port);
		SetOpenIPPortListener.setOpenIPPortListenerControl(this,set_ip_port);
		relativeLayout = (RelativeLayout) findViewById(R.id.content);
		// bindViewId comes from SlindingActivity.
		divider = bindViewId(R.id.divider);
		mSearchView = (SearchView) bindViewId(R.id.searchView);
		btn_back = (ImageButton) bindViewId(R.id.btn_back);
		btn_search = (Button) bindViewId(R.id.btn_search);
    }

	//设置SearchView的属性值
	private void settingSearchView(){
		// Keeps the field expanded and focused instead of collapsed to an icon, so typing goes
		// straight into it.
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setFocusable(true);
		mSearchView.setIconified(false);
		mSearchView.requestFocusFromTouch();
		// The inner text field has no public getter, so it is found through the framework resource
		// name.
		int id = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		//获取到TextView的控件
		TextView textView = (TextView) mSearchView.findViewById(id);
		//设置输入框里面的字体颜色
		textView.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
		//设置输入框hint字体颜色
		textView.setHintTextColor(Color.GRAY);
		//设置字体大小
		textView.setTextSize(16);
		//输入框的内边距
		textView.setPadding(5,0,0,0);
		// Done after styling the text field; any reflection failure is logged and the view keeps
		// its default underline.
		takeOutUnderLine(mSearchView);
	}

	//设置SearchView的事件
	private void settingEvent(final SearchView searchView,final String jsCallback){
		// Without a callback name or a search view, only a toast is shown and no query listener is
		// attached.
		if (searchView == null || TextUtils.isEmpty(jsCallback)){
			Toast.makeText(searchContext,"回调的js方法不存在...",Toast.LENGTH_SHORT).show();
			return;
		}
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			//点击搜索的按钮时调用
			@Override
			public boolean onQueryTextSubmit(String query) {
				DebugFlags.logE("onQueryTextSubmit,query："+query);
				if (TextUtils.isEmpty(query)){
					Toast.makeText(searchContext,"请输入要搜索的内容...",Toast.LENGTH_SHORT).show();
				}
				// Focus is dropped before the JS call; returning true tells SearchView the submit
				// was handled, so its default search action does not run. An empty query is still
				// sent after the toast.
				searchView.setFocusable(false);
				searchView.clearFocus();
				WV_AndroidCallJS.androidCallJSCustom1(searchContext,"Up_Load_BD",mWebView,jsCallback,query);
				return true;
			}

			//当搜索框内的内容改变时调用
			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the field sends "" to the page so it can reset its results; other edits
				// are only logged, and returning false leaves SearchView's default handling in
				// place.
				if (TextUtils.isEmpty(newText)){
					WV_AndroidCallJS.androidCallJSCustom1(searchContext,"Up_Load_BD",mWebView,jsCallback,"");
				}
				DebugFlags.logE("onQueryTextChange,newText："+newText);
				return false;
			}
		});
	}

	/**
	 * 去除SearchView下面的下划线。
	 */
	private void takeOutUnderLine(SearchView mSearchView) {
		if (mSearchView == null) {
			return;
		}
		try {
			// "mSearchPlate" is a private SearchView field, reached by reflection to make its
			// background transparent.
			Field field = mSearchView.getClass().getDeclaredField("mSearchPlate");
			field.setAccessible(true);
			//设置下划线的背景颜色
			View view = (View) field.get(mSearchView);
			view.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setSearchClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击返回键的操作
				backJudge("0");
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchContent = mSearchView.getQuery().toString();
				// Unlike keyboard submit, this button sends nothing when the query is empty.
				if ( !TextUtils.isEmpty(searchContent)){
					WV_AndroidCallJS.androidCallJSCustom1(searchContext,"Up_Load_BD",mWebView,searchJSMethod,searchContent);
				}
			}
		});
	}

	private void Setting() {
	    DebugFlags.logD("执行Setting()");
	    // Settings and the chrome client are installed before the load, so progress and error
	    // layouts are wired from the first request.
	    WV_WebViewSettings.webViewSettings(this,mWebView, ProgressBar_rl, error_rl,"",this.isCache);
	    mWebView.setWebChromeClient(new WV_MyWebChromeClient(this,mWebView, ProgressBar_rl, error_rl,""));
	    WV_WebViewSettings.webViewloadUrl(SearchViewActivity.this, mWebView, url);
    }
    
    
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
    	DebugFlags.logE("url=" + url);
    	DebugFlags.logE("userAgent=" + userAgent);
    	DebugFlags.logE("contentDisposition=" + contentDisposition);
    	DebugFlags.logE("mimetype=" + mimetype);
    	DebugFlags.logE("contentLength=" + contentLength);
        // Hands the URL to whatever app handles ACTION_VIEW instead of downloading it inside this
        // screen.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
	/**
	 * File chooser callbacks: request code 1 delivers a single Uri to mUploadMessage and code 2 an
	 * array to UploadMsg2; each is nulled after delivery so it is answered once.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> UploadMsg2;

	private void backJudge(String force) {
		if(force != null && force.equals("1")){
			// The 500 ms delay is posted on a Handler created on the main thread, so finish() runs
			// there.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
		}else{
			// The page decides what back means; this screen does not close by itself here.
			WV_AndroidCallJS.androidCallJSCustom1(searchContext,"Up_Load_BD",mWebView,backJSMethhod,"back");
		}
	}

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        //如果是按返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Returning without calling super skips the default back handling, so the activity is
			// not closed by the key; the page is asked instead.
			backJudge("0");
            return false;  
        }  
          
        return super.onKeyDown(keyCode, event);
    }
    
    @Override  
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        //销毁WebView
    	WV_WebViewSettings.destroyWebView(this,mWebView);
		try {
			this.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (1 == requestCode) {
		if (mUploadMessage == null)
			return;
		// The result is null when the user cancels or no Intent comes back, which tells the
		// chooser that nothing was picked.
		Uri result = intent == null || resultCode != RESULT_OK ? null : intent
				.getData();
		DebugFlags.logE("onActivityResult111");
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;
	} else if (2 == requestCode) {
			try {
				 onActivityResultAboveL(requestCode, resultCode, intent);
			} catch (Exception e) {
				e.printStackTrace();
				DebugFlags.logE("onActivityResult222报错！！！");
			}
	}else if (LocationFactory.LOCATION_CODE == requestCode){
			// Returning from the location settings screen; locationFactory was set in openLocation
			// before the dialog opened, and location starts only if GPS is now on.
			boolean isOpenGPS = locationFactory.isOpenGPS();
			if (isOpenGPS){
				excuteLocation(locationFactory);
			}
	}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode != 2 || UploadMsg2 == null)
			return;
		Uri[] results = null;
		if (resultCode == RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			// Multiple selection arrives as ClipData: three picked files give a three-element
			// array.
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			// When a data string is also present, it replaces any ClipData array with a
			// one-element array.
			if (dataString != null)
				results = new Uri[] { Uri.parse(dataString) };
		}
		UploadMsg2.onReceiveValue(results);
		UploadMsg2 = null;
	}
	//html加载失败
	private void loadError(){
			DebugFlags.logE("执行loadError()！");
			error_rl.setVisibility(View.VISIBLE);
			Toast.makeText(searchContext, "加载失败！", Toast.LENGTH_SHORT).show();
			ProgressBar_rl.setVisibility(View.GONE);
			return;
	}
	private Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
		// Message 1 acts as a load timeout: at progress 80 the timer is stopped and the error
		// shown; at 100 nothing happens.
		if (msg.what == 1) {
			if(mWebView.getProgress()<100){
				timer.cancel();
				timer.purge();
				loadError();
			}
		}
		super.handleMessage(msg);
	    }
	};

	private LocationFactory locationFactory;

	@Override
	public boolean handlePermissionResult(int permissionCode, boolean isSuccess) {
		// On grant, location starts and true is returned; on denial the page's callback gets
		// "ERROR" and the call falls through to the superclass.
		if (LocationFactory.LOCATION_CODE == permissionCode){
			if (isSuccess){
				openLocation(searchContext,locationJSMethod);
				return true;
			}else{
				Toast.makeText(this,"定位权限被拒绝！",Toast.LENGTH_LONG).show();
				WV_AndroidCallJS.androidCallJSCustom1(this,"open_location_BD",mWebView,locationJSMethod,"ERROR");
			}
		}
		return super.handlePermissionResult(permissionCode, isSuccess);
	}

	/**
	 * 调用本地定位
	 */
	private void openLocation(Context searchContext, String jsCallback) {
		// Results are sent to the locationJSMethod field, read when each fix arrives.
		locationFactory = LocationFactory.getInstance();
		locationFactory.initSetting(searchContext);
		startLocation(locationFactory);
	}
	/**
	 * 定位回调js方法
	 */
	public void callBackJS(Location location, String jsCallback){
		LocationBean locationBean = new LocationBean();
		if(location != null){
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// A fix counts as valid when either coordinate is non-zero: (0.0, 0.0) gives success
			// "0" but still carries the coordinates, while a null location gives "0" with none
			// set.
			if (longitude != 0.0 || latitude != 0) {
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
		// Gson turns the bean into the JSON string passed as the callback's content.
		String locationJson = new Gson().toJson(locationBean);
		DebugFlags.logD("callBackJS   locationJson: " + locationJson);
		WV_AndroidCallJS.androidCallJSCustom1(searchContext,"open_location_BD",mWebView, jsCallback,locationJson);
	}

	private void startLocation(LocationFactory locationFactory) {
		boolean isOpenGPS = locationFactory.isOpenGPS();
		// With GPS off, a dialog offers the location settings, started for LOCATION_CODE so
		// onActivityResult checks again; "取消" only dismisses, and the page gets no callback.
		if (isOpenGPS){
			excuteLocation(locationFactory);
		} else {
			//提示框
			AlertDialog.Builder builder = new AlertDialog.Builder(searchContext,R.style.AlertDialog);
			builder.setIcon(ContextCompat.getDrawable(searchContext, R.mipmap.ic_launcher_round));
			builder.setTitle("GPS定位服务");
			builder.setMessage("GPS未打开，你是否打开?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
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

	private void excuteLocation(LocationFactory locationFactory) {
		// The first result and every later change both go to callBackJS, so the page's callback
		// can be called many times.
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


}
