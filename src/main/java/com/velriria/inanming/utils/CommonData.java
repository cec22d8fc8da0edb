/*
 * Holds app-wide constants and mutable static state: message keys ending in _BD, the storage path,
 * permission lists, server paths, debug switches, and WebView references kept here for later
 * callbacks. The mutable statics (the WebView fields, regIdCallbackMethod, tempCacheMap,
 * login_page_init and others) are plain fields with no locking. Code that reads them relies on
 * other code having set them first. modify overwrites any named field by reflection.
 */
package com.velriria.inanming.utils;

import android.Manifest;
import android.webkit.WebView;

import com.velriria.inanming.activity.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 公共数据
 */
public class CommonData {
    public static WebView lastWebView;
    //判断调试信息可调
    public static final boolean DEVELOPER = false;

    public static final boolean DEBUG = false;

    public static String regIdCallbackMethod = "";
    public static WebView regIdmWebView;
    public static final String regIdCallbackMethod_BD = "regIdCallbackMethod_BD";
    //setPushCallbackMethod所在页面的WebView，推送消息在它上面回调
    public static WebView pushmWebView;

    //是否允许设置IP端口
    public static final boolean IsSetIpPort = false;

    public static final String DOWNLOAD_DIR = "HDNZ_DownLoad";
    public static final boolean isSDPath = false;
    public static final String SDPath_After = "/inanming";
    /**
     * This is evaluated once, when CommonData is first loaded, so MyApplication.getFilesDir must
     * already hold its value by then. Assigning that field later does not change SDPath.
     * BaiduFileUtil creates its files under this path.
     */
    public static final String SDPath = new String(MyApplication.getFilesDir + SDPath_After);
    /**
     * A plain, unsynchronized HashMap shared by every user of this class.
     */
    public static HashMap<String, String> tempCacheMap = new HashMap<>();
    public static final boolean Save = false;
    public static String local_picture_path = "";
    public static String server_back_file_id = "";
    // 压缩质量
    public static int compressRate = 80;
    public static final String setJSInforSpecial_BD = "setJSInforSpecial_BD";
    public static final String setJSInfor_BD = "setJSInfor_BD";
    public final static String AndroidCallJS_BD = "AndroidCallJS_BD";
    public static final String Up_Load_BD = "Up_Load_BD";

    public static final String SEARCH_VIEW_SHOW = "SEARCH_VIEW_SHOW";
    public static final String TOOLBAR_VIEW_SHOW = "TOOLBAR_VIEW_SHOW";
    public static final String SLIDING_SHOW = "sliding_show";

    public static final String DOWNLOAD_OFFLINE_RESOURCE = "DOWNLOAD_OFFLINE_RESOURCE";

    public static final String LA_URL_BD = "LA_URL_BD";
    public static final String OPEN_LOCATION_BD = "open_location_BD";
    public static final String CaptureActivity_BD = "CaptureActivity_BD";
    public static final String Get_JS_QR_Infor_BD = "Get_JS_QR_Infor_BD";
    public static final String CommonDialog_BD = "CommonDialog_BD";
    public static final String UMengCustomMes_BD = "UMengCustomMes_BD";
    public static final String open_photo_BD = "open_photo_BD";
    public static final String WV_MyWebChromeClient_BD = "WV_MyWebChromeClient_BD";
    // API 33以前动态注册的广播要求发送方持有此签名级权限（清单中声明），只有本应用能发
    public static final String BROADCAST_PERMISSION = "com.velriria.inanming.permission.BROADCAST";
    //自己定义的保存的名字
    public static final String FileName = "FileName";

    // 系统的键盘事件
    public static final String onKeyDown = "onKeyDown";
    public static final String ERROR = "ERROR";
    public static final String CANCLE = "CANCLE";
    //左上角返回点击以后回调的方法
    public static final String onResumBackName_BD = "onResumBackName_BD";
    // 服务地址
    public static final String Service_IP_Port = "https://app.service-portal.example/";

    public static String login_page_init = "cms/inanming/index";

    public static final String SEND_IPPORT_BD = "IPPORT_BD_GO_LOGIN";
    public static final String CheckHtmlUpdate_BD = "CheckHtmlUpdate_BD";
    public final static String Finish_BD = "Finish_BD";
    public final static String DATE_TIME_PICKER_BD = "date_time_picker_bd";
    public final static String IDCard_BD = "IDCard_BD";
    public final static String start_timer_BD = "start_timer_BD";
    public final static String stop_timer_BD = "stop_timer_BD";
    /**
     * DownloadManager sends every download outcome as a broadcast with this action. The "D_result"
     * extra tells the outcomes apart: "false", "already" or "success".
     */
    public static final String DOWNLOAD_FAIL_BD = "edu.ics.ndrc.oa.download_fail_bd";
    public static final String OASPU_NAME_LASTONE= "now_user_sp";
    public final static String JavaScriptinterface_BD = "JavaScriptinterface_BD";
    public final static String SingleEditActivity_BD = "SingleEditActivity_BD";
    public static final String getVersion ="getVersion";
    // 需要动态申请的权限

    public static final String[] myPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    // 更新html资源的接口
    public static final String updateHtmlUrl = "m/staticResourceVersion/getResourceByCurrentVersion?currentVersion=";

    //设置之前版本默认0.0.0
    public static final String defaultHtmlVersion = "0.0.0";

    // 文件名与MD5之间的分隔符
    public static final String msplite = "314abc1592";
    /**
     * DownloadManager splits a combined "name + MD5splite + md5" string on this value to get back
     * the file name and the expected MD5.
     */
    public static final String MD5splite = msplite + "MD5splite";

    // 通过反射去掉final修饰后修改字段的值
    public static void modify(Object obj, String field, Object newValue)
            throws Exception {
        // getDeclaredField only searches obj's own class, not its superclasses. If the name is
        // absent it throws NoSuchFieldException, which passes to the caller.
        Class<?> cl = obj.getClass();
        Field myField = cl.getDeclaredField(field);
        try {
            // Clearing the FINAL bit in the Field's private modifiers value lets set() write a
            // final field on runtimes that have that value.
            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            modifiersField.setInt(myField, myField.getModifiers() & ~Modifier.FINAL);
        } catch (NoSuchFieldException e) {
            // 该运行时没有modifiers字段，直接通过setAccessible修改
        }
        boolean flag = myField.isAccessible();
        if (flag == false) {
            myField.setAccessible(true);
        }

        // For a static field, obj only serves to find the class. For an instance field, only this
        // one object changes.
        myField.set(obj, newValue);
    }
}
