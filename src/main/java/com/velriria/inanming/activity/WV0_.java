/*
 * Hosts a WebView that opens the login start page, built from a stored IP/port prefix plus
 * CommonData.login_page_init, and lets page scripts drive the activity through broadcasts. Each
 * "JavaScriptinterface_BD" broadcast carries a Flag extra that selects an action: load a URL, go
 * back or close, call a JS function, remember a JS function name for onResume, build the toolbar
 * menu from JSON, or start an offline resource check. Toolbar menu taps are sent back to page JS
 * through WV_AndroidCallJS. File chooser results come back through onActivityResult into the
 * pending ValueCallback. onCreate must read preferences and bind views before the first load and
 * before the receiver is registered; onDestroy undoes the registration.
 */
package com.velriria.inanming.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velriria.inanming.IP_Port.Login_IP_Port_Diolog;
import com.velriria.inanming.IP_Port.SetOpenIPPortListener;
import com.velriria.inanming.R;
import com.velriria.inanming.activityStack.StackManager;
import com.velriria.inanming.assetsOperate.CheckHtmlUpdate;
import com.velriria.inanming.bean.ToolBarBean;
import com.velriria.inanming.bean.ToolBarTwoBean;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.Utils;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;
import com.velriria.inanming.webViewSettings.WV_MyWebChromeClient;
import com.velriria.inanming.webViewSettings.WV_WebViewSettings;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WV0_ extends BaseActivity {
	
	/**
	 * Static handle to the live activity; onCreate sets it and onDestroy clears it only while it
	 * still points at that same instance.
	 */
	public static WV0_ sInstance = null;

	PushAgent mPushAgent;

	/**
	 * Bound in InitViews; the progress and error layers are shown or hidden by the load, refresh
	 * and broadcast paths.
	 */
	RelativeLayout ProgressBar_rl,error_rl;
	WebView mWebView;           
	Button refresh_bt,cha_bt;

	
	String Account="",Password="";

	private String LocalVersion="",version="",versionState="",versionURL="",versionDescription="";

	private SPUtils spUtils;
	ImageView new_work_details_headerback;
	//文件选择回调(5.0以上)
	public ValueCallback<Uri[]> UploadMsg2;

	/**
	 * Double-press guard for exit(): set on the first press and reset by mHandler 2000 ms later.
	 */
	private static boolean isExit = false;

	/**
	 * Arms the IP/port entry: the first tap sets it, and mHandlerset_ip_port clears it after 2000
	 * ms.
	 */
	private static boolean set_ip_portb = false;
	Timer timer;
	
	/**
	 * Single-Uri file chooser callback; onActivityResult with request code 1 completes it once,
	 * then drops it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	TextView set_ip_port;
	
	/**
	 * Opens Login_IP_Port_Diolog only on a second tap within 2000 ms of the first. A single tap
	 * just arms the flag, and the delayed message disarms it.
	 */
	private void set_ip_portControl(){
		if(!set_ip_portb){
			set_ip_portb = true;
			mHandlerset_ip_port.sendEmptyMessageDelayed(0, 2000);
		}else {
			startActivity(new Intent(this, Login_IP_Port_Diolog.class));
		}
	}

	private void set_ip_port(){
		set_ip_port.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				set_ip_portControl();
			}
		});
	}
	
	
	/**
	 * Runs 2000 ms after the first tap and disarms the IP/port double-tap flag.
	 */
	Handler mHandlerset_ip_port = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			set_ip_portb = false;
		}
	};
	
	/**
	 * Clears isExit when the 2000 ms window of exit() ends, so a later press again only shows the
	 * hint.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
 
	/**
	 * Request code 0 matches the requestDangerousPermissions call in onCreate. A denial only shows
	 * a toast, and true marks the result as handled. Other codes go to the base class.
	 */
	public boolean handlePermissionResult(int requestCode, boolean isGranted) {
		if (requestCode == 0) {
			if (!isGranted) {
				Toast.makeText(this, "拒绝了权限，软件会无法正常使用", Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return super.handlePermissionResult(requestCode, isGranted);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		// Order matters here: para() must create spUtils before Setting() reads the IP/port, and
		// InitViews() must bind the views before the receiver and the WebView setup use them.
		super.onCreate(arg0);
		setContentView(R.layout.web_view2);
		requestDangerousPermissions(CommonData.myPermissions, 0);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		Utils.initSystemBar( this ,R.color.sky_blue1);
		
		sInstance = this;
		
		para();
		StackManager.clearActivityStack(this);
		InitViews();
		// Registered after the views exist because every receiver branch touches them; onDestroy
		// unregisters it.
		registerReceiver(mReceiver, mIntentFilter());
		Setting();

		setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
		setSupportActionBar();
		setSupportArrowActionBar(true);

		// Hides the error layer and reloads the same start URL that Setting() loads.
		refresh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				error_rl.setVisibility(View.GONE);
				WV_WebViewSettings.webViewloadUrl(WV0_.this,mWebView, spUtils.getIPPort() +CommonData.login_page_init);
			}
		});

		cha_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	
	
	/**
	 * Opens the "now_user_sp" store, which supplies the IP/port prefix for every start-page load.
	 */
	private void para() {
		spUtils = new SPUtils(this,"now_user_sp");
	}
	
	private void InitViews() {
		ProgressBar_rl= (RelativeLayout) findViewById(R.id.web_view2_web_view_ProgressBar_rl);
		error_rl= (RelativeLayout) findViewById(R.id.web_view2_web_view_error_rl);
		refresh_bt= (Button) findViewById(R.id.web_view2_web_view_refresh_bt);
		cha_bt= (Button) findViewById(R.id.web_view2_cha_bt);
		mWebView=(WebView) findViewById(R.id.web_view2_web_view_webView1);
		set_ip_port =  ((TextView) this.findViewById(R.id.web_view2_set_ip_port));
		// Tap handling for the IP/port label is delegated to SetOpenIPPortListener.
		SetOpenIPPortListener.setOpenIPPortListenerControl(this,set_ip_port);

		// Toolbar container, divider and title stay hidden until a TOOLBAR_VIEW_SHOW broadcast
		// fills them.
		divider = bindViewId(R.id.divider);
		contToolBar = bindViewId(R.id.contToolBar);
		 customTitle = (TextView)bindViewId(R.id.customTitle);

	}
	
	/**
	 * The WebView is configured and given its chrome client before the first loadUrl, so the
	 * progress and error layers are wired for that load.
	 */
	private void Setting() {
		WV_WebViewSettings.webViewSettings(this,mWebView,ProgressBar_rl,error_rl,"",false);
		mWebView.setWebChromeClient(new WV_MyWebChromeClient(this,mWebView,ProgressBar_rl,error_rl,""));
		WV_WebViewSettings.webViewloadUrl(this,mWebView, spUtils.getIPPort() +CommonData.login_page_init);
	}
	TimerTask tt;
	/**
	 * On message 1, a page still below 100% progress is treated as a failed load: the timer stops
	 * and the error layer appears. A finished page is left alone.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (mWebView.getProgress() < 100) {
						timer.cancel();
						timer.purge();
						loadError();
					}
					break;
				default:
					break;}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Swaps the spinner for the error layer, whose refresh button reloads the start page.
	 */
	private void loadError() {
		DebugFlags.logE("执行loadError()！");
		error_rl.setVisibility(View.VISIBLE);
		Toast.makeText(this,"加载失败！", Toast.LENGTH_SHORT).show();
		ProgressBar_rl.setVisibility(View.GONE);
	}

	
	/**
	 * Logs the download details, then hands the URL to any app that handles ACTION_VIEW for it.
	 * The other arguments are only logged.
	 */
	public void onDownloadStart(String url,String userAgent,String contentDisposition,String mimetype,long contentLength) {
		DebugFlags.logE("url="+url); 
		DebugFlags.logE("userAgent="+userAgent);  
		DebugFlags.logE("contentDisposition=" + contentDisposition); 
		DebugFlags.logE("mimetype=" + mimetype); 
		DebugFlags.logE("contentLength=" + contentLength); 
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	/**
	 * Force "1" closes after 500 ms even if the WebView has history. Any other value, null
	 * included, goes back one page if possible and otherwise closes after 500 ms.
	 */
	private void backJudge(String Force){
		if(Force != null && Force.equals("1")){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					WV0_.this.finish();
				}
			}, 500);
		}else if (mWebView.canGoBack()) {
			mWebView.goBack();
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					WV0_.this.finish();
				}
			}, 500);
		}
	}
	
	/**
	 * The back key skips super and calls backJudge("0"), so it steps through WebView history and
	 * is never a forced close. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			backJudge("0");
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * First call shows a hint and opens a 2000 ms window. A second call inside that window
	 * finishes the activity.
	 */
	private void exit(){
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}

	/**
	 * The stored JS function name is called only when MyApplication.mFinalCount is 1 and a name
	 * was set by the onResumBackName broadcast; an empty name skips the call.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StackManager.updateActivityStack(this,"WV0_",mWebView);
		if(MyApplication.mFinalCount == 1 && onResumBackName != null && onResumBackName.length()>0 && mWebView != null){
			WV_AndroidCallJS.androidCallJSCustom1(this,"Up_Load_BD",mWebView,onResumBackName,"");
		}
	}
	
	
	/**
	 * The instance check keeps a newer instance's sInstance from being wiped. unregisterReceiver
	 * is guarded because Android throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	@Override
	protected void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
		StackManager.deleteActivityStack(this);
		WV_WebViewSettings.destroyWebView(this,mWebView);
		try{
			unregisterReceiver(mReceiver);
		} catch(Exception ex){
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 文件选择返回:requestCode和resultCode合法时,从data中取出Uri
		if (1 == requestCode ) {
			if (mUploadMessage == null) {
				return;
			}
			// A cancelled pick or missing data yields null, and null is still delivered so the
			// pending chooser callback is completed.
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			// 将返回值传入WebView供显示
			DebugFlags.logE("onActivityResult111");
			mUploadMessage.onReceiveValue(result);
			//置为空
			mUploadMessage = null;
		}
		//android 5.0以上版本  
		else if (2 == requestCode) {
			try {
				// Request code 2 uses the Uri[] callback; an exception here is only logged, so
				// UploadMsg2 may stay set.
				onActivityResultAboveL(requestCode, resultCode, data);
			} catch (Exception e) {  
				e.printStackTrace();
				DebugFlags.logE("onActivityResult222报错！！！");
			}
		}
	}
	
	
	/**
	 * With RESULT_OK, a multi-select ClipData of 3 items gives a 3-element array. A non-null data
	 * string then replaces it with a 1-element array. Any other result code delivers null, and the
	 * callback is always cleared afterwards.
	 */
	@TargetApi(21)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != 2||UploadMsg2 == null){
			return;
		}
		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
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
		UploadMsg2.onReceiveValue(results);
		UploadMsg2 = null;
	}
	
	

	/**
	 * onReceive only branches on "JavaScriptinterface_BD", so a "CANCLE" broadcast matches the
	 * filter but triggers nothing here.
	 */
	private IntentFilter mIntentFilter() {
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CANCLE");
		intentFilter.addAction("JavaScriptinterface_BD");
		return intentFilter;
	}
	
	/**
	 * Dispatches on the Flag extra; a missing or unknown Flag does nothing.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("JavaScriptinterface_BD")){
				String Flag = intent.getExtras().getString("Flag");
			
				
				// Shows the spinner and loads the given URL; a null URL or missing WebView gives a
				// failure toast instead.
				if(Flag != null && Flag.equals("LA_URL_BD")){
					String url = intent.getExtras().getString("url");
					DebugFlags.logE("登录界面广播接收url:"+url);

					if(url != null && mWebView != null){
						ProgressBar_rl.setVisibility(View.VISIBLE);
						mWebView.loadUrl(url);
					}else{
						Toast.makeText(WV0_.this, "加载失败", Toast.LENGTH_LONG).show();
						ProgressBar_rl.setVisibility(View.GONE);

					}
				}
				else if(Flag != null && Flag.equals("Finish_BD")){
					// Acts only when content contains this class's name as trimmed by
					// dealClassEnd, so one broadcast can address specific activities; Force is
					// passed on to backJudge.
					String content = intent.getExtras().getString("content");
					String Force = intent.getExtras().getString("Force");
					DebugFlags.logD("当前类去掉后面："+WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+",收到内容"+content);

					 if(content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))!=-1){
						 WV0_.this.backJudge(Force);
					}
				}else if(Flag != null && (Flag.equals("setJSInfor_BD") || Flag.equals("setJSInforSpecial_BD") && String.valueOf(intent.getExtras().getString("specialClass")).indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))!=-1)){
					String content = intent.getExtras().getString("content");
					JSONObject data;
					try {
						// content must be a JSON object. optString gives "" for a missing key, so
						// both JSMethodName and JSMethodContent must be non-empty for the call to
						// run.
						data = new JSONObject(content);
						String JSMethodName = data.optString("JSMethodName");
						String JSMethodContent = data.optString("JSMethodContent");

						if(JSMethodName.length() > 0 && JSMethodContent.length() > 0 ){
							WV_AndroidCallJS.androidCallJSCustom1(WV0_.this,"Up_Load_BD",mWebView,JSMethodName,JSMethodContent);
						}else{
							Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
					}
				}else if(Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"onResumBackName_BD")){
					DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"类接收JS发过来,onResumBackName");
					String onResumBackName = intent.getExtras().getString("onResumBackName");
					WV0_.this.onResumBackName  = onResumBackName;
				}else if (Flag != null && Flag.equals("TOOLBAR_VIEW_SHOW")){
					String content = intent.getExtras().getString("content");
					String type= intent.getExtras().getString("type");
					String thizz = intent.getExtras().getString("thizz");
					// The receiving context's class name must equal the thizz extra exactly, so
					// only the addressed activity rebuilds its toolbar.
					String ctz = context.getClass().getName();
					if (!TextUtils.isEmpty(thizz) && thizz.equals(ctz)){
						contToolBar.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
						addToolBar(content,type);
					}else{
						DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
					}
				}else if (Flag != null && Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")){
					String updateUrl = intent.getExtras().getString("updateUrl");
					String callBackJS = intent.getExtras().getString("callBackJS");
					String progress = intent.getExtras().getString("progress");
					String thizz = intent.getExtras().getString("thizz");
					String ctz = context.getClass().getName();
					// Same exact class-name gate as the toolbar branch before the offline resource
					// check runs against this WebView.
					if (!TextUtils.isEmpty(thizz) && thizz.equals(ctz)){
						CheckHtmlUpdate.CheckAssetsIsCopyToSDCard( context,updateUrl ,  callBackJS ,  progress , mWebView);
					}else{
						DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
					}
				}
			}
		}
	};

	/**
	 * JS function name that onResume calls; "" means none.
	 */
	private String onResumBackName = "";



	private View divider,contToolBar;
	private TextView customTitle;
	/**
	 * After addToolBar, at most one of toolBarBean and toolBarTwoBean is non-null, and that one
	 * decides how onOptionsItemSelected maps taps.
	 */
	private ToolBarBean toolBarBean;
	private Menu menu;

	private ToolBarBean.ButtonListBean buttonBean;

	/**
	 * Keeps the menu for setToolBar1/2, which call menu.removeGroup; a toolbar broadcast before
	 * the menu is prepared finds menu still null.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu1) {
		this.menu = menu1;
		return super.onPrepareOptionsMenu(menu1);
	}

	/**
	 * Home calls the toolbar's JS method with a fixed text. Other items call the matching button's
	 * JS method with the item id as a string. In the first layout the loop does not return, so a
	 * match still falls through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/****************************第一种******************************/
		if (toolBarBean != null){
			int id = item.getItemId();
			if (id == android.R.id.home){
				String JsMethodName = toolBarBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,JsMethodName,"点击系统返回按键...");
				return true;
			}
			List<ToolBarBean.ButtonListBean> listBeen = toolBarBean.getButtonList();
			if (listBeen != null && listBeen.size() > 0){
				for (int i = 0; i < listBeen.size(); i++) {
					ToolBarBean.ButtonListBean itemBean = listBeen.get(i);
					if (itemBean != null && (item.getItemId() == itemBean.getItemId())){
						String JsMethodName = itemBean.getCallJsMethod();
						WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,JsMethodName,itemBean.getItemId()+"");
					}
				}
			}
		}
		/****************************第二种******************************/
		if (toolBarTwoBean != null){
			int id = item.getItemId();
			if (id == android.R.id.home){
				String JsMethodName = toolBarTwoBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,JsMethodName,"点击系统返回按键...");
				return true;
			}
			// In the second layout the single button is checked first and returns at once.
			// Overflow list items are matched next, without returning.
			ToolBarTwoBean.ButtonBean1Bean buttonBean1Bean = toolBarTwoBean.getButtonBean1();
			if (buttonBean1Bean != null && (item.getItemId() == buttonBean1Bean.getItemId())){
				String JsMethodName =  buttonBean1Bean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,JsMethodName,buttonBean1Bean.getItemId()+"");
				return true;
			}
			ToolBarTwoBean.ButtonBean2Bean listBeen = toolBarTwoBean.getButtonBean2();
			if (listBeen != null){
				List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> list2 = listBeen.getButtonBeanList();
				if (list2 != null && list2.size() > 0){
					for (int i = 0; i < list2.size(); i++) {
						ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean itemBean = list2.get(i);
						if (itemBean != null && (item.getItemId() == itemBean.getItemId())){
							String JsMethodName = itemBean.getCallJsMethod();
							WV_AndroidCallJS.androidCallJSCustom1(context,"Up_Load_BD",mWebView,JsMethodName,itemBean.getItemId()+"");
						}
					}
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private ToolBarTwoBean toolBarTwoBean;
	/**
	 * An empty or "0" type parses content as ToolBarTwoBean; any other value, for example "1",
	 * parses it as ToolBarBean. Gson returns null for null content, and the setter then hides the
	 * bar.
	 */
	private void addToolBar(String content, String type) {
		Gson gson = new Gson();
		if (TextUtils.isEmpty(type) || "0".equals(type)){
			toolBarBean = null;
			toolBarTwoBean = gson.fromJson(content, ToolBarTwoBean.class);
			setToolBar2(toolBarTwoBean);
		}else {
			toolBarTwoBean = null;
			toolBarBean = gson.fromJson(content, ToolBarBean.class);
			setToolBar1(toolBarBean);
		}
	}

	/**
	 * Group 0 equals Menu.NONE, so removeGroup(0) clears every item added earlier. With 4 buttons,
	 * indexes 0 and 1 show in the bar if there is room, and 2 and 3 go to overflow. With no
	 * buttons the title gets 80 px of right padding.
	 */
	private void setToolBar1(ToolBarBean toolBarBean){
		if (toolBarBean == null){
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}
		menu.removeGroup(0);
		List<ToolBarBean.ButtonListBean> listBeen = toolBarBean.getButtonList();
		if (listBeen != null && listBeen.size()>0){
			customTitle.setPadding(0, 0, 0, 0);
			for (int i = 0; i < listBeen.size(); i++) {
				buttonBean = listBeen.get(i);
				MenuItem item  = menu.add(Menu.NONE,buttonBean.getItemId(),i,buttonBean.getTitle());
				if (!TextUtils.isEmpty(buttonBean.getIcon())){
					item.setIcon(getResources().getIdentifier(buttonBean.getIcon(),"mipmap", context.getPackageName()));
				}
				if (i > 1){
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}else {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
		}else {
			customTitle.setPadding(0,0, 80 , 0);
		}
		customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle())?"":toolBarBean.getTitle());
		// Color.parseColor throws IllegalArgumentException on a colour string it cannot parse. An
		// empty text colour falls back to white.
		customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor())?Color.WHITE:Color.parseColor(toolBarBean.getTextColor()));
		if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())){
			setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
			setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
		}
		if (!TextUtils.isEmpty(toolBarBean.getBackIcon())){
			// getIdentifier returns 0 when no mipmap has that name, so the back icon is only
			// replaced when the lookup finds one.
			int backIcon = getResources().getIdentifier(toolBarBean.getBackIcon(),"mipmap", context.getPackageName());
			if (backIcon > 0){
				setActionBarIcon(backIcon);
			}
		}
	}

	/**
	 * buttonBean1 gets menu order 0 and shows if there is room. buttonBean2 with a list puts each
	 * entry in overflow at order i+1 and can replace the overflow icon. Without a list it becomes
	 * one always-shown item at order 2.
	 */
	private void setToolBar2(ToolBarTwoBean toolBarTwoBean){
		if (toolBarTwoBean == null){
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}
		menu.removeGroup(0);
		ToolBarTwoBean.ButtonBean1Bean buttonBean1Bean = toolBarTwoBean.getButtonBean1();
		if (buttonBean1Bean != null){
			customTitle.setPadding(0, 0, 0, 0);
			MenuItem item  = menu.add(Menu.NONE,buttonBean1Bean.getItemId(),0,buttonBean1Bean.getTitle());
			if (!TextUtils.isEmpty(buttonBean1Bean.getIcon())){
				item.setIcon(getResources().getIdentifier(buttonBean1Bean.getIcon(),"mipmap", context.getPackageName()));
			}
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}else {
			customTitle.setPadding(0,0,80,0);
		}
		// Padding ends as 80 whenever buttonBean2 is absent, even when buttonBean1 exists, because
		// this branch runs after the buttonBean1 branch.
		ToolBarTwoBean.ButtonBean2Bean buttonBean2Bean = toolBarTwoBean.getButtonBean2();
		if (buttonBean2Bean != null){
			customTitle.setPadding(0,0,0,0);
			List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> listBeen2 = buttonBean2Bean.getButtonBeanList();
			if (listBeen2 != null && listBeen2.size() > 0){
				if (!TextUtils.isEmpty(buttonBean2Bean.getIcon()) && getResources().getIdentifier(buttonBean2Bean.getIcon(), "mipmap", context.getPackageName()) > 0){
					setToolBarOverFlowIcon(ContextCompat.getDrawable(this,getResources().getIdentifier(buttonBean2Bean.getIcon(), "mipmap",context.getPackageName())));
				}
				for (int i = 0; i < listBeen2.size(); i++) {
					ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean bb2 =listBeen2.get(i);
					MenuItem item  = menu.add(Menu.NONE, bb2.getItemId(), i+1, bb2.getTitle());
					if (!TextUtils.isEmpty(bb2.getIcon())){
						item.setIcon(getResources().getIdentifier(bb2.getIcon(),"mipmap", context.getPackageName()));
					}
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}else {
				MenuItem item = menu.add(Menu.NONE, buttonBean2Bean.getItemId(),2,buttonBean2Bean.getTitle());
				if (!TextUtils.isEmpty(buttonBean2Bean.getIcon())){
					item.setIcon(getResources().getIdentifier(buttonBean2Bean.getIcon(), "mipmap", context.getPackageName()));
				}
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}else {
			customTitle.setPadding(0,0,80,0);
		}
		customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle())?"":toolBarTwoBean.getTitle());
		customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor())?Color.WHITE:Color.parseColor(toolBarTwoBean.getTextColor()));
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())){
			setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
			setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
		}
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())){
			int backIcon = getResources().getIdentifier(toolBarTwoBean.getBackIcon(),"mipmap", context.getPackageName());
			if (backIcon > 0){
				setActionBarIcon(backIcon);
			}
		}

	}

	/**
	 * Assigned when the activity is constructed, so it always refers to this activity and is used
	 * for resource lookups and JS calls in the toolbar code.
	 */
	private Context context = this;
}
