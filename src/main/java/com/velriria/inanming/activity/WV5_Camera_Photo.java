/*
 * Hosts a web page in a WebView, loaded from the "URL" intent extra, and gives the page native
 * features: picking and cropping photos, editing images, OCR camera capture, GPS location, a
 * search box, custom toolbar menus and sliding control. Requests come in as broadcasts handled by
 * mReceiver, which reads a "Flag" extra. Each handler stores the JS callback name in a field such
 * as cameraCallbackMethod or locationJSMethod, then starts a permission request or a child
 * activity. The matching result later arrives in handlePermissionResult or onActivityResult, which
 * reads that field and sends the value back through WV_AndroidCallJS.androidCallJSCustom1. The
 * toolbar setup needs the menu captured in onPrepareOptionsMenu, and onOptionsItemSelected routes
 * clicks through whichever toolbar bean addToolBar kept.
 */
package com.velriria.inanming.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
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

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.google.gson.Gson;
import com.velriria.inanming.R;
import com.velriria.inanming.activityStack.StackManager;
import com.velriria.inanming.assetsOperate.CheckHtmlUpdate;
import com.velriria.inanming.bean.LocationBean;
import com.velriria.inanming.bean.SearchBean;
import com.velriria.inanming.bean.ToolBarBean;
import com.velriria.inanming.bean.ToolBarTwoBean;
import com.velriria.inanming.dialog.CommonDialog;
import com.velriria.inanming.dialog.CommonDialogBean;
import com.velriria.inanming.imageutils.ImageCompressControl;
import com.velriria.inanming.imageutils.ImageUtils;
import com.velriria.inanming.localLocation.LocationFactory;
import com.velriria.inanming.utils.BaiduFileUtil;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.Utils;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.velriria.inanming.webViewSettings.WV_JavaScriptinterface;
import com.velriria.inanming.webViewSettings.WV_MyWebChromeClient;
import com.velriria.inanming.webViewSettings.WV_WebViewSettings;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description:调用相机类
 */
public class WV5_Camera_Photo extends SlindingActivity {
	public static String editeImageCallbackMethod = "";
	/**
	 * Points at the most recently created instance. onDestroy clears it only while it still points
	 * to the instance being destroyed, so an older instance closing never clears a newer one.
	 */
	public static WV5_Camera_Photo sInstance = null;
	WebView mWebView;
	RelativeLayout ProgressBar_rl,error_rl;	
	Timer timer; 	
	TimerTask tt;
	PushAgent mPushAgent;
	Button refresh_bt,cha_bt;
	ImageView new_work_details_headerback;
	String Account="",Password="";
	private SPUtils spUtils;	 
	private ProgressDialog mProgress;
	private String version = "",versionState = "",versionURL = "",versionDescription="";	
	/**
	 * cameraCallbackMethod names the page function that receives photo, crop and OCR results. It
	 * is set by the "open_photo_BD" and "...IDCard_BD" broadcasts and read once the permission or
	 * activity result arrives.
	 */
	String url = "",JSname="",cameraCallbackMethod="";
	/**
	 * Page function called from onResume; while empty, nothing is called on resume.
	 */
	private String onResumBackName = "";
    private Context context=this;
	/**
	 * Answers the base class after requestDangerousPermissions. Code 5 comes from the
	 * "open_photo_BD" broadcast; LocationFactory.LOCATION_CODE comes from "open_location_BD".
	 */
	@Override
	public	boolean	handlePermissionResult(int requestCode,
											   boolean granted) {
		if (requestCode==5){
			if (granted){
				//执行调用的方法
				ImageUtils.openLocalImage(this);
				return true;
			}else {
				Toast.makeText(this,"读写权限被拒绝！",Toast.LENGTH_LONG).show();
				// The denied branches do not return, so after sending "ERROR" to the page they
				// still reach the super call at the end.
				WV_AndroidCallJS.androidCallJSCustom1(
						WV5_Camera_Photo.this,
						"Up_Load_BD",
						mWebView,
						cameraCallbackMethod,
						"ERROR");
			}
		}
		if (requestCode==LocationFactory.LOCATION_CODE){
			if (granted){
				// Location fixes are later sent to locationJSMethod, which the broadcast stored
				// before asking for permission.
				openLocation(context,locationJSMethod);
				return true;
			}else {
				Toast.makeText(this,"定位权限被拒绝！",Toast.LENGTH_LONG).show();
				WV_AndroidCallJS.androidCallJSCustom1(
						WV5_Camera_Photo.this,
						"open_location_BD",
						mWebView,
						locationJSMethod,
						"ERROR");
			}
		}
		return super.handlePermissionResult(requestCode, granted);
	}

	/**
	 * The order matters. Views are bound before the receiver is registered because its handlers
	 * touch them. spUtils is created before any OCR code reads it. The URL is read before the page
	 * can be set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view2);

		//推送消息统计率
		mPushAgent = PushAgent.getInstance(this);
		//推送消息统计率
		mPushAgent.onAppStart();
		Utils.initSystemBar(this, R.color.sky_blue1);//设置沉浸式状态栏
		sInstance = this;
		initViews();
		// Stays registered until onDestroy, so broadcasts are handled even while the activity is
		// in the background.
		registerReceiver(mReceiver, mIntentFilter());
		para();
		getReceivedData();
		// url is null when the intent had no "URL" extra. finish() only schedules closing, so the
		// toolbar and button setup below still runs.
		if(url==null||url.length()==0){
			DebugFlags.logE(getClass().getName()+"中url为空，不再加载webview，关闭类");
			finish();
		}else{
			// Cookies are synchronized before setting() issues the first load, so that request
			// carries them.
			WV_WebViewSettings.synCookies(this,url);//同步Cookie
			setting();
		}
		//设置状态栏颜色
		setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
		setSupportActionBar();
		setSupportArrowActionBar(true);

		// Retries the URL the activity was started with, not the page that was showing when
		// loading failed.
		refresh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				error_rl.setVisibility(View.GONE);
				WV_WebViewSettings.webViewloadUrl(WV5_Camera_Photo.this,mWebView,url);
			}
		});
		cha_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The stack entry is refreshed with JSname and the WebView on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//更新activity的堆栈
		StackManager.updateActivityStack(this, JSname, mWebView);
		//当程序从后台将要重新回到前台时候需要调用的方法
		if(MyApplication.mFinalCount == 1 &&
				onResumBackName != null && onResumBackName.length()>0
				&& mWebView != null){
			WV_AndroidCallJS.androidCallJSCustom1(this,"Up_Load_BD",mWebView,onResumBackName,"");
		}
	}
	

	private void para() {
		// The "now_user_sp" store holds the OCR flags that startBaiduOCR and recIDCard read and
		// that the native-helper error callback writes.
		spUtils = new SPUtils(this, "now_user_sp");		
	}

	private void getReceivedData() {		
		// A missing extra gives null rather than an exception, so a missing URL is caught by the
		// check in onCreate.
		Intent intent = getIntent();
		try
		{
			url = intent.getStringExtra("URL");
		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "链接有问题", Toast.LENGTH_LONG).show();
			finish();
		}
		try
		{
			JSname = intent.getStringExtra("JSname");
			// Boolean.valueOf is true only for the text "true", ignoring case. For example "TRUE"
			// gives true, while "1", "yes" or a missing extra give false.
			isCache = Boolean.valueOf(intent.getStringExtra("isCache"));
		}
		catch(Exception e){
			e.printStackTrace();			
		}
	}
	/**
	 * divider and contToolBar are shown by the "TOOLBAR_VIEW_SHOW" broadcast and hidden again by
	 * setToolBar1 or setToolBar2 when the JSON yields no bean.
	 */
	private View divider,contToolBar;
	private TextView customTitle;
	/**
	 * Container that appSearchView inserts the search box into, at child index 3.
	 */
	private RelativeLayout relativeLayout;
	private void initViews() {
		ProgressBar_rl = (RelativeLayout)findViewById(R.id.web_view2_web_view_ProgressBar_rl);
		error_rl = (RelativeLayout)findViewById(R.id.web_view2_web_view_error_rl);
		refresh_bt = (Button)findViewById(R.id.web_view2_web_view_refresh_bt);
		cha_bt = (Button)findViewById(R.id.web_view2_cha_bt);
		mWebView = (WebView)findViewById(R.id.web_view2_web_view_webView1);
		relativeLayout=(RelativeLayout)findViewById(R.id.content);
		divider = bindViewId(R.id.divider);
		contToolBar = bindViewId(R.id.contToolBar);
		customTitle = (TextView) bindViewId(R.id.customTitle);
		
	}
	private boolean isCache;
	/**
	 * The settings and the chrome client share the same progress and error layouts so both can
	 * toggle them. The URL is loaded only after both are in place.
	 */
	private void setting(){		
		//webview的参数设置
		WV_WebViewSettings.webViewSettings(WV5_Camera_Photo.this,mWebView,ProgressBar_rl,error_rl,"",isCache);
		//启用支持Webview（进度滚动条）
		mWebView.setWebChromeClient(new WV_MyWebChromeClient(WV5_Camera_Photo.this,mWebView,ProgressBar_rl,error_rl,""));
		WV_WebViewSettings.webViewloadUrl(WV5_Camera_Photo.this,mWebView,url);
	}
	
	/**
	 * Logs the download details and hands the URL to an ACTION_VIEW intent. startActivity throws
	 * ActivityNotFoundException if no installed app accepts it.
	 */
	public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
		DebugFlags.logE("url="+url);
		DebugFlags.logE("userAgent="+userAgent);
		DebugFlags.logE("contentDisposition="+contentDisposition);
		DebugFlags.logE("mimetype="+mimetype);
		DebugFlags.logE("contentLength="+contentLength);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
	}

	//判断是否应该后退
	private void backJudge(String Force){
		// Force "1" closes the activity after a 500 ms delay. Any other value, null included,
		// hands navigation to WebViewGoBack.
		if(Force != null && Force.equals("1")){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
			
		}else{
			WV_WebViewSettings.WebViewGoBack(this,mWebView);
		}
		
	}
	
	//点击返回键，webview回退一步
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for the back key, so the default back handling never runs
		// from here. The screen closes only through WebViewGoBack or a forced close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果按下的是回退键
				backJudge("0");
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void Open_CommonDialog(){
		// The dialog activity gets this class name as "Flag". Its answer comes back as a
		// "CommonDialog_BD" broadcast, where "OK" or "Force_OK" closes this screen.
		CommonDialogBean bean = new CommonDialogBean();
		bean.setTitle("提示");
		bean.setContent("真的要终止当前操作吗？");
		bean.setOk_name("终止");
		Intent intent = new Intent(WV5_Camera_Photo.this,CommonDialog.class);
		intent.putExtra("Flag",getClass().getName());//每个类的Flag不相同，以区分
		intent.putExtra("setBean", bean);			
		startActivity(intent);
	}

	/**
	 * Single-URI file chooser callback for request code 1, used once and then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Multi-URI file chooser callback for request code 2, handled in onActivityResultAboveL.
	 */
	public ValueCallback<Uri[]> UploadMsg2;

	//处理选择图片、裁剪、编辑、拍照和定位设置的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result still delivers null so the pending callback completes.
		// Clearing the field afterwards stops it from being answered twice.
		if (requestCode == 1) {
	        if (null == mUploadMessage) return;
	        Uri result = data == null || resultCode != RESULT_OK ? null
	                : data.getData();
	        DebugFlags.logE("onActivityResult111");
	        mUploadMessage.onReceiveValue(result);
	        mUploadMessage = null;
		}
		
		if(requestCode == 2){
			try {
				onActivityResultAboveL(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
				DebugFlags.logE("onActivityResult222报错！！！");
			}
		}

		// A missing URI, for example when the user backs out of the gallery, sends "ERROR" to the
		// page instead of starting the crop.
		if(requestCode == ImageUtils.GET_IMAGE_FROM_PHONE){//从相册选择图片
			if(data != null && data.getData() != null){
				DebugFlags.logD("执行WV3_Camera_Photo中GET_IMAGE_FROM_PHONE");
				ImageUtils.cropImage(this,data.getData());
			}else{
				WV_AndroidCallJS.androidCallJSCustom1(
						WV5_Camera_Photo.this,
						"Up_Load_BD",
						mWebView,
						cameraCallbackMethod,
						"ERROR");
			}
		}
		
		// resultCode is not checked here; the branch runs whenever the crop URI is set. The
		// compressed JPEG path is stored in the shared CommonData.local_picture_path and then sent
		// to the page. The compression uses CommonData.compressRate with 1280 and 720 as the size
		// arguments.
		if(requestCode == ImageUtils.CROP_IMAGE&&ImageUtils.cropImageUri!= null){//裁剪图片
			CommonData.local_picture_path = ImageCompressControl.imageCompressControl(this,Bitmap.CompressFormat.JPEG,CommonData.compressRate,1280,720);
			DebugFlags.logD("WV3_Camera_Photo获取CROP_IMAGE返回的绝对路径"+CommonData.local_picture_path);
			
			WV_AndroidCallJS.androidCallJSCustom1(
					WV5_Camera_Photo.this,
					"Up_Load_BD",
					mWebView,
					cameraCallbackMethod,
					CommonData.local_picture_path);
		}
		
		// The saved path is sent only when "image_is_edit" is true; otherwise an empty string is
		// sent. The callback name is read from WV3_Camera_Photo's static field.
		if(requestCode==WV_JavaScriptinterface.ACTION_REQUEST_EDITIMAGE){//编辑图片
			String imageSavePath = data == null ? null : data.getStringExtra("extra_output");
			boolean isChange = data != null && data.getBooleanExtra("image_is_edit", false);
			if (isChange) { 
				DebugFlags.logD("保存路径：" + imageSavePath);
				WV_AndroidCallJS.androidCallJSCustom1(
						WV5_Camera_Photo.this,
						"WV3_Camera_Photo",
						mWebView,
						WV3_Camera_Photo.editeImageCallbackMethod,
						imageSavePath); 
			} else {
				WV_AndroidCallJS.androidCallJSCustom1(
						WV5_Camera_Photo.this,
						"WV3_Camera_Photo",
						mWebView,
						WV3_Camera_Photo.editeImageCallbackMethod,
						"");
			}
		}

		//百度OCR拍照返回
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			DebugFlags.logE("onActivityResult回调了REQUEST_CODE_CAMERA："+REQUEST_CODE_CAMERA);
			if (data != null) {
				String contentType = data.getStringExtra("contentType");
				if (!TextUtils.isEmpty(contentType)) {
					if ("IDCardFront".equals(contentType)) {
						WV_AndroidCallJS.androidCallJSCustom1(
								WV5_Camera_Photo.this,
								"Up_Load_BD",
								mWebView,
								cameraCallbackMethod,
								BaiduFileUtil.nowPath);
					} else if ("IDCardBack".equals(contentType)) {
						WV_AndroidCallJS.androidCallJSCustom1(
								WV5_Camera_Photo.this,
								"Up_Load_BD",
								mWebView,
								cameraCallbackMethod,
								BaiduFileUtil.nowPath);
					}else{
						WV_AndroidCallJS.androidCallJSCustom1(
								WV5_Camera_Photo.this,
								"Up_Load_BD",
								mWebView,
								cameraCallbackMethod,
								BaiduFileUtil.nowPath);
					}
				}else{
					DebugFlags.logE("接收拍照返回Key为空");
					WV_AndroidCallJS.androidCallJSCustom1(
						WV5_Camera_Photo.this,
						"Up_Load_BD",
						mWebView,
						cameraCallbackMethod,
						"ERROR");
				}
			}
		}
		// Runs on return from the location settings screen opened by startLocation, whatever the
		// resultCode. If GPS is still off, the page gets no reply.
		if (requestCode == LocationFactory.LOCATION_CODE ){
			// 判断GPS是否开启，开启后再次获取位置
			if (locationFactory.isOpenGPS()) {
				excuteLocation(locationFactory);
			}
		}

	}
	/**
	 * For a multi-select pick, one URI per ClipData item is collected. A non-null data string then
	 * replaces that array with a single URI. A cancelled result leaves results null, which still
	 * completes the callback.
	 */
	@TargetApi(21)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if (requestCode != 2 || UploadMsg2 == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		UploadMsg2.onReceiveValue(results);
		UploadMsg2 = null;
	}
	private IntentFilter mIntentFilter(){
		// The three actions registered here are the only ones this receiver gets. The code then
		// tells requests apart by the "Flag" extra.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CANCLE");
		intentFilter.addAction("JavaScriptinterface_BD");//网页到JS交互
		intentFilter.addAction("CommonDialog_BD");
		return intentFilter;
    }
    /**
     * Some flags act in every registered instance: "LA_URL_BD", "Finish_BD" with a matching name,
     * "open_photo_BD" and "setJSInfor_BD". Others act only when a "thizz" extra, or the flag text
     * itself, names this class, so only the targeted screen responds.
     */
    private final	BroadcastReceiver	mReceiver = new BroadcastReceiver() {
		@Override
		public	void onReceive(Context context,	Intent intent)	{
			// Inside onReceive, context is the receiver's parameter, which shadows the activity
			// field of the same name.
			String	action = intent.getAction();
			if(action.equals("JavaScriptinterface_BD")){
				String Flag = intent.getExtras().getString("Flag");
				// Loads the URL with mWebView.loadUrl directly, showing the progress layout first.
				// A null URL or WebView shows a failure toast instead.
				if(Flag != null && Flag.equals("LA_URL_BD")){//从广播内获取url
					String url = intent.getExtras().getString("url");
					DebugFlags.logE("登录界面广播接收url:"+url);
					if(url != null && mWebView != null){
						ProgressBar_rl.setVisibility(View.VISIBLE);
						mWebView.loadUrl(url);
					}else{
						Toast.makeText(WV5_Camera_Photo.this, "加载失败", Toast.LENGTH_LONG).show();
						ProgressBar_rl.setVisibility(View.GONE);
					}
					
				}else if(Flag != null && Flag.equals("Finish_BD")){
					String content = intent.getExtras().getString("content");			
					String Force = intent.getExtras().getString("Force");
					DebugFlags.logD("当前类去掉后面："+WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+",收到内容"+content);
					
					// Acts when content contains this class's name as trimmed by dealClassEnd. The
					// Force extra then chooses between closing and going back.
					if(content != null && content.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))!=-1){//需要关闭当前页面
						backJudge(Force);
					}
				}else if(Flag != null && Flag.equals("open_photo_BD")){
					cameraCallbackMethod = intent.getExtras().getString("callbackMethod");
					// Storing the callback first lets handlePermissionResult, request code 5,
					// report to it either way.
					requestDangerousPermissions(CommonData.myPermissions,5);

				}else if(Flag != null && Flag.equals("setJSInfor_BD")){
					String content = intent.getExtras().getString("content");
					try {
						// optString returns "" for a missing key, so a missing name or content
						// falls to the toast branch. For example,
						// {"JSMethodName":"f","JSMethodContent":"x"} calls page function f with
						// "x".
						JSONObject jsonObject = new JSONObject(content);
						String JSMethodName = jsonObject.optString("JSMethodName");
						String JSMethodContent = jsonObject.optString("JSMethodContent");
						DebugFlags.logE("JSMethodName:"+JSMethodName+"\n,JSMethodContent:"+JSMethodContent);
						if(JSMethodName != null && JSMethodName.length() > 0 &&
								JSMethodContent != null && JSMethodContent.length() > 0){
							WV_AndroidCallJS.androidCallJSCustom1(WV5_Camera_Photo.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
						}else{
							Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
					}
				}else if(Flag != null && Flag.equals("setJSInforSpecial_BD")){
					String content = intent.getExtras().getString("content");	
					String SpecialClass = intent.getExtras().getString("specialClass");
					// Same parsing as "setJSInfor_BD", but only when specialClass contains this
					// class's trimmed name.
					if(SpecialClass != null && 
							SpecialClass.indexOf(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim()))!=
							-1){
						try {
							JSONObject jsonObject = new JSONObject(content);
							String JSMethodName = jsonObject.optString("JSMethodName");
							String JSMethodContent = jsonObject.optString("JSMethodContent");
							if(JSMethodName != null && JSMethodName.length() > 0 &&
									JSMethodContent != null && JSMethodContent.length() > 0){
								WV_AndroidCallJS.androidCallJSCustom1(WV5_Camera_Photo.this, "Up_Load_BD", mWebView, JSMethodName, JSMethodContent);
							}else{
								Toast.makeText(context, "解析数据为空！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
						}
					}
				}else if(Flag!=null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"IDCard_BD")){
					String content = intent.getExtras().getString("content");
					cameraCallbackMethod = intent.getExtras().getString("callbackMethod");
					startBaiduOCR(content);

				}else if(Flag != null && Flag.equals(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"onResumBackName_BD")){
					DebugFlags.logD(WV_JavaScriptinterface.dealClassEnd(getClass().getName().toString().trim())+"类接收JS发过来,onResumBackName");					
					String onResumBackName = intent.getExtras().getString("onResumBackName");
					// Written to the field, not to the local variable of the same name, so
					// onResume can use it later.
					WV5_Camera_Photo.this.onResumBackName = onResumBackName;
				}else if (!TextUtils.isEmpty(Flag) && Flag.equals("SEARCH_VIEW_SHOW")) {
					String jsonConfig = intent.getExtras().getString("content");//配置
					String jsCallback = intent.getExtras().getString("jsCallback");//回调方法
					String thiz = intent.getExtras().getString("thizz");//当前类名
					String currentClass = WV5_Camera_Photo.this.getClass().getName();
					// Compared with the activity's own class name, so only the named screen builds
					// the search box.
					if (!TextUtils.isEmpty(thiz) && thiz.equals(currentClass)) {
						appSearchView(jsonConfig,jsCallback);
					}else{
						DebugFlags.logE("SEARCH_VIEW_SHOW IS ERROR!");
					}
				}else if (!TextUtils.isEmpty(Flag) && Flag.equals("open_location_BD")){//打开定位
					// The callback is stored before the class check, so it is set even when the
					// check fails.
					locationJSMethod = intent.getExtras().getString("jsCallback");
					String thiz = intent.getExtras().getString("thizz");//当前类名
					String currentClass = context.getClass().getName();
					if (!TextUtils.isEmpty(thiz) && thiz.equals(currentClass)){
						requestDangerousPermissions(CommonData.LOCATION_PERMISSIONS,LocationFactory.LOCATION_CODE);
					}else{
						DebugFlags.logE("OPEN_LOCATION_BD IS ERROR!");
					}
				}else if (!TextUtils.isEmpty(Flag) && Flag.equals("TOOLBAR_VIEW_SHOW")){//是否显示自定义title
					String jsonConfig = intent.getExtras().getString("content");//配置
					String type = intent.getExtras().getString("type");//类型
					String thiz = intent.getExtras().getString("thizz");//当前类名
					String currentClass = context.getClass().getName();
					if (!TextUtils.isEmpty(thiz) && thiz.equals(currentClass)) {
						// The toolbar is made visible first. setToolBar1 or setToolBar2 hides it
						// again if the JSON yields no bean, and Gson yields null for null or empty
						// text.
						contToolBar.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
						addToolBar(jsonConfig,type);
					}else{
						DebugFlags.logE("TOOLBAR_VIEW_SHOW IS ERROR!");
					}
				}else if (!TextUtils.isEmpty(Flag) && Flag.equals("sliding_show")){//是否可以实现侧滑事件
					String sliding = intent.getExtras().getString("sliding");
					String thiz = intent.getExtras().getString("thizz");//当前类名
					String currentClass = context.getClass().getName();
					if (!TextUtils.isEmpty(thiz) && thiz.equals(currentClass)) {
						// Anything other than "true", ignoring case, turns sliding off.
						Boolean aBoolean = Boolean.valueOf(sliding);
						DebugFlags.logE("SLIDING_SHOW: " + aBoolean);
						setEnableSliding(aBoolean);
					}else {
						DebugFlags.logE("SLIDING_SHOW IS ERROR!");
					}
				}else if(!TextUtils.isEmpty(Flag)&&Flag.equals("DOWNLOAD_OFFLINE_RESOURCE")){
					String updateUrl = intent.getExtras().getString("updateUrl");
					String callBackJS = intent.getExtras().getString("callBackJS");
					String progress=intent.getExtras().getString("progress");
					String thiz = intent.getExtras().getString("thizz");//当前类名
					String currentClass = context.getClass().getName();
					if (!TextUtils.isEmpty(thiz) && thiz.equals(currentClass)) {
						// Passes the WebView so the update helper can report to callBackJS on this
						// page.
						CheckHtmlUpdate.CheckAssetsIsCopyToSDCard(context,updateUrl,callBackJS,progress,mWebView);
					} else {
						DebugFlags.logE("DOWNLOAD_OFFLINE_RESOURCE IS ERROR!");
					}
				}
				
				
			}else if(action.equals("CommonDialog_BD")){
				String Flag = intent.getExtras().getString("Flag");				
				String content = intent.getExtras().getString("content");
				// Flag must be a substring of this class's full name. For example, a Flag holding
				// the simple class name matches.
				if(Flag != null && getClass().getName().toString().indexOf(Flag)!=-1){
					if(content != null && (content.equals("Force_OK")||content.equals("OK"))){
						finish();
					}
				}
			}
		}
	};
	private Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 // Message 1 is a load check: if the page has not reached 100% progress, the timer is
			 // stopped and the error layout is shown.
			 switch(msg.what){
			 case 1:
				 if(mWebView.getProgress()<100){
					 timer.cancel();
					 timer.purge();
					 loadError();
				}
				break;
			 }
			super.handleMessage(msg);
		}
		
	};
	private void loadError(){
		DebugFlags.logE("执行loadError()！");
		// Shows the error layout with its refresh button, which hides it again and reloads the
		// URL.
		error_rl.setVisibility(View.VISIBLE);
		Toast.makeText(WV5_Camera_Photo.this, "加载失败！", Toast.LENGTH_SHORT).show();
		ProgressBar_rl.setVisibility(View.GONE);
	}
	
	/**
	 * The stack entry and static instance are released first, then the WebView is destroyed.
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * it is wrapped in a try.
	 */
	@Override	
	protected void onDestroy() {
		//更新activity的堆栈
		StackManager.deleteActivityStack(this);
		if (sInstance == this) {
			sInstance = null;
		}
		WV_WebViewSettings.destroyWebView(this,mWebView);
		try{
			unregisterReceiver(mReceiver);//解除注册广播			
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}


	//百度OCR初始化
	private void initBaiduCameraNativeHelper() {
		// Sets up native quality control with the OCR license. On error, the stored flag is set to
		// false, so startBaiduOCR then launches the camera without the native extras. Codes 10, 11
		// and 12 get readable messages; any other code is logged as its number.
		CameraNativeHelper.init(WV5_Camera_Photo.this,
				OCR.getInstance().getLicense(),
				new CameraNativeHelper.CameraNativeInitCallback() {
					@Override
					public void onError(int errorCode, Throwable e) {
						String msg;
						switch (errorCode) {
							case 10:
								msg = "加载so失败，请确保apk中存在ui部分的so";
								break;
							case 11:
								msg = "授权本地质量控制token获取失败";
								break;
							case 12:
								msg = "本地质量控制";
								break;
							default:
								msg = String.valueOf(errorCode);
						}
						DebugFlags.logE("本地质量控制初始化错误，错误原因： " + msg);
						spUtils.setBaiduOCRCameraNative_Flag(false);
					}
				});
	}
	//根据类别拍照（1：身份证正面、2：身份证反面、其他：通用）
	private void startBaiduOCR(String type) {
		// A fresh save path is put in the shared nowPath and run through checkDeleteFile before
		// capture. onActivityResult later reports that same path. Type "1" means the ID card front
		// and "2" the back, and they add the native quality-control extras only while the stored
		// flag is true. Any other type, null included, becomes a general capture with the raw type
		// in "cameraType".
		BaiduFileUtil.nowPath = BaiduFileUtil.getSaveFile(getApplication()).getAbsolutePath();
		BaiduFileUtil.checkDeleteFile(BaiduFileUtil.nowPath);
		if(type != null && type.equals("1")){//身份证正面
			if(spUtils.getBaiduOCRCameraNative_Flag()){
				Intent intent = new Intent(WV5_Camera_Photo.this,CameraActivity.class);
				intent.putExtra("outputFilePath", BaiduFileUtil.nowPath);
				intent.putExtra("nativeEnable",true);
				intent.putExtra("nativeEnableManual",true);
				intent.putExtra("contentType", "IDCardFront");
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}else{
				Intent intent = new Intent(WV5_Camera_Photo.this,CameraActivity.class);
				intent.putExtra("outputFilePath", BaiduFileUtil.nowPath);
				intent.putExtra("contentType", "IDCardFront");
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		}else if(type != null && type.equals("2")){//身份证反面
			if(spUtils.getBaiduOCRCameraNative_Flag()){
				Intent intent = new Intent(WV5_Camera_Photo.this,CameraActivity.class);
				intent.putExtra("outputFilePath", BaiduFileUtil.nowPath);
				intent.putExtra("nativeEnable",true);
				intent.putExtra("nativeEnableManual",true);
				intent.putExtra("contentType", "IDCardBack");
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}else{
				Intent intent = new Intent(WV5_Camera_Photo.this,CameraActivity.class);
				intent.putExtra("outputFilePath", BaiduFileUtil.nowPath);
				intent.putExtra("contentType", "IDCardBack");
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		}
		else{//通用
			Intent intent = new Intent(WV5_Camera_Photo.this,CameraActivity.class);
			intent.putExtra("outputFilePath",BaiduFileUtil.nowPath);
			intent.putExtra("contentType","general");
			intent.putExtra("cameraType",type);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}
	//识别身份证图片
	private void recIDCard(String idCardSide, String filePath) {
		DebugFlags.logE("正在识别图片："+filePath);
		// Works only while the stored token flag is true. The recognition result or error is only
		// logged, never sent to the page.
		if(spUtils.getBaiduOCRToken_Flag()){
			IDCardParams param = new IDCardParams();
			param.setImageFile(new File(filePath));
			// 设置身份证正反面
			param.setIdCardSide(idCardSide);
			// 设置方向检测
			param.setDetectDirection(true);
			// 设置图像参数压缩质量
			param.setImageQuality(20);
			OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
				@Override
				public void onResult(IDCardResult result) {
					if (result != null) {
						DebugFlags.logD(result.toString());
					}
				}
				@Override
				public void onError(OCRError error) {
					DebugFlags.logD(error.getMessage());
				}
			});
		}else{
			DebugFlags.logD("识别失败，原因：未注册");
			Toast.makeText(WV5_Camera_Photo.this,"识别失败，原因：未注册",Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Tags OCR camera results in onActivityResult. It must stay distinct from the other request
	 * codes handled there.
	 */
	private static final int REQUEST_CODE_CAMERA = 102;


	/**
	 * Only one search box exists at a time; appSearchView removes the old one before adding a new
	 * one.
	 */
	private SearchView searchView;
	/**
	 * Captured in onPrepareOptionsMenu. setToolBar1 and setToolBar2 add items to it, so it must be
	 * captured before a toolbar broadcast arrives.
	 */
	private Menu menu;
	/**
	 * At most one of toolBarBean and toolBarTwoBean is non-null after addToolBar, so only one
	 * layout's items are matched when clicked.
	 */
	private ToolBarBean toolBarBean;
	private ToolBarTwoBean toolBarTwoBean;
	/*搜索组件*/
	private void appSearchView(String jsonConfig, final String jsCallback) {
		// Nothing is built without both a config and a callback. Numeric fields are parsed with
		// Float.valueOf or Integer.valueOf, which throw on non-numeric text. Missing width means
		// MATCH_PARENT, and missing height means 40.
		if (TextUtils.isEmpty(jsonConfig) || TextUtils.isEmpty(jsCallback)) {
			return;
		}
		SearchBean searchBean = new Gson().fromJson(jsonConfig, SearchBean.class);
		DebugFlags.logE("appSearchView:  " + jsonConfig + "--------callback: " + jsCallback);
		DebugFlags.logD("xian cheng 是: " + Thread.currentThread().getName());
		if (searchView != null) {
			relativeLayout.removeView(searchView);
		}
		searchView = new SearchView(context);
		searchView.setX(searchBean.getX() != null ? Float.valueOf(searchBean.getX()) : 0);
		searchView.setY(searchBean.getY() != null ? Float.valueOf(searchBean.getY()) : 0);
		searchView.setQueryHint(TextUtils.isEmpty(searchBean.getPlaceholder()) ? "" :searchBean.getPlaceholder());
		searchView.setIconifiedByDefault(false);
		if (!TextUtils.isEmpty(searchBean.getAutofocus()) && Boolean.valueOf(searchBean.getAutofocus())) {
			searchView.setFocusable(true);
			searchView.requestFocusFromTouch();
			searchView.setIconified(false);
		}

		searchView.setPadding(-10,0,0,0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,0 );
		params.width = searchBean.getWidth() != null ? Integer.valueOf(searchBean.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = searchBean.getHeight() != null ? Integer.valueOf(searchBean.getHeight()) : 40;

		searchView.setLayoutParams(params);
		if (!TextUtils.isEmpty(searchBean.getBackgroundColor())) {
			// A background colour without "#" is replaced by white. A missing colour leaves the
			// default background.
			if (searchBean.getBackgroundColor().indexOf("#") != -1) {
				searchView.setBackgroundColor(!TextUtils.isEmpty(searchBean.getBackgroundColor()) ?
											  Color.parseColor(searchBean.getBackgroundColor()) : Color.WHITE);
			}else {
				searchView.setBackgroundColor(Color.WHITE);
			}
		}
		// Finds the framework's query text view by resource name to style its colours, size and
		// padding.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setTextColor(TextUtils.isEmpty(searchBean.getColor()) ? Color.GRAY : Color.parseColor(searchBean.getColor()));
		textView.setHintTextColor(Color.parseColor("#CCCCCC"));
		textView.setTextSize(TextUtils.isEmpty(searchBean.getFontSize()) ? 16 : Float.valueOf(searchBean.getFontSize()));
		textView.setPadding(5,0,0,0);//设置搜索框字体间距
		relativeLayout.addView(searchView, 3);
		takeOutUnderLine(searchView);
		settingEvent(searchView,jsCallback);
	}
	/**
	 * Submitting sends the query to the page, even an empty one after the toast. A text change
	 * reports only when the box is cleared, sending "", so the page can reset. Returning false
	 * from onQueryTextChange lets SearchView keep its default handling.
	 */
	private void settingEvent(final SearchView searchView,final String jsCallback) {
		if (searchView != null && !TextUtils.isEmpty(jsCallback)) {
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				//某些输入法下回车不会自动隐藏键盘，需要手动插入setFocusable(false)
				@Override
				public boolean onQueryTextSubmit(String query) {
					DebugFlags.logD("onQueryTextSubmit,query：" + query);
					if (TextUtils.isEmpty(query)) {
						Toast.makeText(context,"请输入要搜索的内容...",Toast.LENGTH_SHORT).show();
					}
					searchView.setFocusable(false);
					searchView.clearFocus();
					WV_AndroidCallJS.androidCallJSCustom1(
							context,
							"Up_Load_BD",
							mWebView,
							jsCallback,
							query);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					if (TextUtils.isEmpty(newText)) {
						WV_AndroidCallJS.androidCallJSCustom1(
								context,
								"Up_Load_BD",
								mWebView,
								jsCallback,
								"");
					}
					DebugFlags.logD("onQueryTextChange,newText：" + newText);
					return false;
				}
			});
		}else {
			Toast.makeText(context,"回调的js方法不存在...", Toast.LENGTH_SHORT).show();
		}
	}

	//去除搜索下的"—— * * * * —— "下划线
	private void takeOutUnderLine(SearchView searchView) {
		// Reads SearchView's private mSearchPlate field by reflection and makes its background
		// transparent. If the field is missing on the running platform, the exception is caught
		// and the box keeps its default look.
		if (searchView != null) {
			try {
				Class<?> argClass = searchView.getClass();
				// mSearchPlate是SearchView父布局linearLayout的名字，可以在SearchView源码中看到
				Field ownField = argClass.getDeclaredField("mSearchPlate");
				ownField.setAccessible(true);
				View mView = (View) ownField.get(searchView);
				mView.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private LocationFactory locationFactory;
	private String locationJSMethod;
	/**
	 * Uses the shared LocationFactory instance. startLocation either starts locating or asks the
	 * user to turn on GPS.
	 */
	private void openLocation(Context context, String jsCallback) {
		locationFactory = LocationFactory.getInstance();
		locationFactory.initSetting(context);
		startLocation(locationFactory);
	}
	/**
	 * success is "0" when there is no location, or when both coordinates are exactly 0; the zero
	 * coordinates are still included. Otherwise it is "1". For example, longitude 116.4 and
	 * latitude 39.9 give success "1". The bean is sent as JSON under "open_location_BD".
	 */
	public void callBackJS(Location location, String jsCallback) {
		LocationBean locationBean = new LocationBean();
		if(location != null){
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			if(longitude == 0 && latitude == 0 ){
				locationBean.setLongitude(longitude);
				locationBean.setLatitude(latitude);
				locationBean.setSuccess("0");
			}else{
				locationBean.setLongitude(longitude);
				locationBean.setLatitude(latitude);
				locationBean.setSuccess("1");
			}
		}else{
			locationBean.setSuccess("0");
		}
		String locationJson = new Gson().toJson(locationBean);
		DebugFlags.logD("callBackJS   locationJson: " + locationJson);
		WV_AndroidCallJS.androidCallJSCustom1(
				context,
				"open_location_BD",
				mWebView,
				jsCallback,
				locationJson);
	}
	/**
	 * With GPS off, confirming opens the system location settings for a result with LOCATION_CODE,
	 * which onActivityResult checks again. Cancelling sends nothing to the page.
	 */
	private void startLocation(LocationFactory locationFactory) {
		if (locationFactory.isOpenGPS()) {
			excuteLocation(locationFactory);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
			builder.setIcon(getDrawable(R.mipmap.ic_launcher_round));
			builder.setTitle("GPS定位服务");
			builder.setMessage("GPS未打开，你是否打开?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					//此为设置完成后返回到获取界面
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
	private void excuteLocation(LocationFactory factory) {
		// Both the first fix and every later change go to callBackJS, so the page function can be
		// called many times.
		factory.startLocation(new LocationFactory.OnLocationResultListener() {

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

	//本地点击事件
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Kept so that setToolBar1 and setToolBar2, which call menu.removeGroup, can rebuild the
		// items later.
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The home button calls the layout's callJsMethod with fixed text and consumes the click. In
	 * both layouts, list buttons call every entry whose id matches and then fall through to super.
	 * The single second-layout button returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//标题的左按钮的点击事件
		if (toolBarBean != null) {
			if (item.getItemId() == android.R.id.home) {
				String jsMethod = toolBarBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(
						context,
						"Up_Load_BD",
						mWebView,
						jsMethod,
						"点击系统返回按键...");
				return true;
			}
			//标题的按钮操作
			List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
			if (buttonList!= null && buttonList.size() > 0) {
				for (int i = 0; i < buttonList.size(); i++) {
					ToolBarBean.ButtonListBean buttonListBean = buttonList.get(i);
					if (buttonListBean != null && item.getItemId() == buttonListBean.getItemId()) {
						String jsMethod = buttonListBean.getCallJsMethod();
						WV_AndroidCallJS.androidCallJSCustom1(
								context,
								"Up_Load_BD",
								mWebView,
								jsMethod,
								buttonListBean.getItemId() + "");
					}
				}
			}
		}
		if (toolBarTwoBean != null) {
			//标题的左按钮的点击事件
			if (item.getItemId() == android.R.id.home) {
				String jsMethod = toolBarTwoBean.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(
						context,
						"Up_Load_BD",
						mWebView,
						jsMethod,
						"点击系统返回按键...");
				return true;
			}
			ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
			if (buttonBean1 != null && item.getItemId() == buttonBean1.getItemId()) {
				String jsMethod = buttonBean1.getCallJsMethod();
				WV_AndroidCallJS.androidCallJSCustom1(
						context,
						"Up_Load_BD",
						mWebView,
						jsMethod,
						buttonBean1.getItemId() + "");
				return true;
			}
			ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
			if (buttonBean2 != null) {
				List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanLists = buttonBean2.getButtonBeanList();
				if (buttonBeanLists != null && buttonBeanLists.size() > 0) {
					for (int i = 0; i < buttonBeanLists.size(); i++) {
						ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanLists.get(i);
						if (buttonBeanListBean != null && item.getItemId() == buttonBeanListBean.getItemId()) {
							String callJsMethod = buttonBeanListBean.getCallJsMethod();
							WV_AndroidCallJS.androidCallJSCustom1(
									context,
									"Up_Load_BD",
									mWebView,
									callJsMethod,
									buttonBeanListBean.getItemId() + "");
						}
					}
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private ToolBarBean.ButtonListBean buttonBean;
	private void addToolBar(String jsonConfig,String type) {
		Gson gson = new Gson();
		// A non-empty type other than "0" selects the first layout. Null, empty or "0" selects the
		// second. For example, "1" parses ToolBarBean and "0" parses ToolBarTwoBean. The other
		// bean is cleared so clicks match only the new layout.
		if (!TextUtils.isEmpty(type) && !"0".equals(type)) {//第一种类型的toolbar
			toolBarTwoBean = null;
			toolBarBean = gson.fromJson(jsonConfig, ToolBarBean.class);
			setToolBar1(toolBarBean);
		}else {//第二种类型的toolbar
			toolBarBean = null;
			toolBarTwoBean = gson.fromJson(jsonConfig, ToolBarTwoBean.class);
			setToolBar2(toolBarTwoBean);
		}
	}

	//设置ToolBar，前两个按钮显示在标题栏，其余放入溢出菜单
	private void setToolBar1(ToolBarBean toolBarBean) {
		// removeGroup(0) clears items from any earlier toolbar, since every item is added to group
		// 0.
		if (toolBarBean == null) {
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}
		menu.removeGroup(0);
		List<ToolBarBean.ButtonListBean> buttonList = toolBarBean.getButtonList();
		if (buttonList != null && buttonList.size() > 0) {
			customTitle.setPadding(0,0,0,0);
			for (int i = 0; i <  buttonList.size(); i++) {
				buttonBean =  buttonList.get(i);
				MenuItem item = menu.add(0, buttonBean.getItemId(), i, buttonBean.getTitle());
				//设置图标
				if (!TextUtils.isEmpty(buttonBean.getIcon())) {
					item.setIcon(getResources().getIdentifier(buttonBean.getIcon(), "mipmap", context.getPackageName()));
				}
				// Items at positions 0 and 1 go in the bar if there is room; the rest go to
				// overflow. For example, with three buttons the third goes to overflow.
				if (i > 1) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}else {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
		}else {
			// Without buttons, the title gets 80 of right padding.
			customTitle.setPadding(0,0,80,0);
		}
		customTitle.setText(TextUtils.isEmpty(toolBarBean.getTitle()) ? "" : toolBarBean.getTitle());
		customTitle.setTextColor(TextUtils.isEmpty(toolBarBean.getTextColor()) ? Color.WHITE :
				Color.parseColor(toolBarBean.getTextColor()));
		// The same colour is applied to both the toolbar and the status bar.
		if (!TextUtils.isEmpty(toolBarBean.getBackgroundColor())) {
			setToolBarBGColor(Color.parseColor(toolBarBean.getBackgroundColor()));
			setStatusBarColor(Color.parseColor(toolBarBean.getBackgroundColor()));
		}
		if (!TextUtils.isEmpty(toolBarBean.getBackIcon())) {
			int iconId = getResources().getIdentifier(toolBarBean.getBackIcon(),"mipmap",context.getPackageName());
			// getIdentifier returns 0 for an unknown name, so a missing icon leaves the default
			// back icon.
			if (iconId > 0) {
				setActionBarIcon(iconId);
			}
		}
	}

	//设置ToolBar，1个按钮带icon，另一个按钮带溢出菜单
	private void setToolBar2(ToolBarTwoBean toolBarTwoBean) {
		// Button one is added at order 0. Button two's list items go to overflow at orders 1 to n,
		// under its icon when that resolves. Without a list, button two is added as an
		// always-visible item at order 2.
		if (toolBarTwoBean == null) {
			contToolBar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			return;
		}
		menu.removeGroup(0);
		ToolBarTwoBean.ButtonBean1Bean buttonBean1 = toolBarTwoBean.getButtonBean1();
		if (buttonBean1 != null) {
			customTitle.setPadding(0,0,0,0);
			MenuItem item = menu.add(0, buttonBean1.getItemId(), 0, buttonBean1.getTitle());
			if (!TextUtils.isEmpty(buttonBean1.getIcon())) {
				item.setIcon(getResources().getIdentifier(buttonBean1.getIcon(),"mipmap",context.getPackageName()));
			}
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}else {
			customTitle.setPadding(0,0,80,0);
		}
		ToolBarTwoBean.ButtonBean2Bean buttonBean2 = toolBarTwoBean.getButtonBean2();
		if (buttonBean2 != null) {
			customTitle.setPadding(0,0,0,0);
			List<ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean> buttonBeanLists = buttonBean2.getButtonBeanList();
			if (buttonBeanLists != null && buttonBeanLists.size() > 0) {
				if (!TextUtils.isEmpty(buttonBean2.getIcon()) && getResources().getIdentifier(buttonBean2.getIcon(), "mipmap", context.getPackageName()) > 0) {
					setToolBarOverFlowIcon(ContextCompat.getDrawable(this,getResources().getIdentifier(buttonBean2.getIcon(),"mipmap",context.getPackageName())));
				}
				for (int i = 0; i < buttonBeanLists.size(); i++) {
					ToolBarTwoBean.ButtonBean2Bean.ButtonBeanListBean buttonBeanListBean = buttonBeanLists.get(i);
					//设置图标
					MenuItem item = menu.add(0, buttonBeanListBean.getItemId(), i+1, buttonBeanListBean.getTitle());
					if (!TextUtils.isEmpty(buttonBeanListBean.getIcon())) {
						item.setIcon(getResources().getIdentifier(buttonBeanListBean.getIcon(),"mipmap",context.getPackageName()));
					}
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}else {
				MenuItem item =  menu.add(0, buttonBean2.getItemId(), 2, buttonBean2.getTitle());
				if (!TextUtils.isEmpty(buttonBean2.getIcon())) {
					item.setIcon(getResources().getIdentifier(buttonBean2.getIcon(),"mipmap",context.getPackageName()));
				}
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}else {
			// The padding is set last by button two's presence. For example, with button one but
			// no button two, the title ends up with 80 of right padding.
			customTitle.setPadding(0,0,80,0);
		}
		customTitle.setText(TextUtils.isEmpty(toolBarTwoBean.getTitle()) ? "" : toolBarTwoBean.getTitle());
		customTitle.setTextColor(TextUtils.isEmpty(toolBarTwoBean.getTextColor()) ? Color.WHITE : Color.parseColor(toolBarTwoBean.getTextColor()));
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackgroundColor())) {
			setToolBarBGColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
			setStatusBarColor(Color.parseColor(toolBarTwoBean.getBackgroundColor()));
		}
		if (!TextUtils.isEmpty(toolBarTwoBean.getBackIcon())) {
			int iconId = getResources().getIdentifier(toolBarTwoBean.getBackIcon(),"mipmap",context.getPackageName());
			if (iconId > 0) {
				setActionBarIcon(iconId);
			}
		}
	}
}
