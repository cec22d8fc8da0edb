/*
 * Exposes native phone features to pages running in a WebView through @JavascriptInterface methods
 * that return plain strings, booleans or ints to JavaScript. Most calls either start an activity
 * directly or send a broadcast with action "JavaScriptinterface_BD" and a "Flag" extra, leaving
 * the work to whichever receiver handles that flag. Many flags are prefixed with the current
 * activity's class name, passed through dealClassEnd, so only that page reacts. An SPUtils store
 * named "now_user_sp" holds persistent values, the list of WebView activity classes and the record
 * of open pages that openView uses to pick a free class. JavaScript callbacks travel as method
 * names, either handed to helpers together with the WebView or carried in broadcast extras.
 */
package com.velriria.inanming.webViewSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.velriria.inanming.QR_Code.android.CaptureActivity;
import com.velriria.inanming.R;
import com.velriria.inanming.activity.SearchViewActivity;
import com.velriria.inanming.activity.TencnetTBSActivity;
import com.velriria.inanming.activity.ThirdPartyActivity;
import com.velriria.inanming.activity.WV3_Camera_Photo;
import com.velriria.inanming.activityStack.StackManager;
import com.velriria.inanming.adapter.RecyclerViewAdapter;
import com.velriria.inanming.bean.MapInfoBean;
import com.velriria.inanming.bean.MobSharePlatformBean;
import com.velriria.inanming.imageEditor.FileUtils;
import com.velriria.inanming.mobShare.MobShareParm;
import com.velriria.inanming.mobShare.MobShareToDifferentPlatformHelper;
import com.velriria.inanming.sqlite.UserEx;
import com.velriria.inanming.upVersion.APKVersionCodeUtils;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.DownloadOkgo_JS;
import com.velriria.inanming.utils.FileSwitchBase64;
import com.velriria.inanming.utils.MapUtils;
import com.velriria.inanming.utils.NetWorkUtils;
import com.velriria.inanming.utils.OkDownloadManager;
import com.velriria.inanming.utils.OpenFiles;
import com.velriria.inanming.utils.PopWindowHelper;
import com.velriria.inanming.utils.SPUtils;
import com.velriria.inanming.utils.Upload_JS;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS与JAVA交互接口，供WebView中的页面调用原生功能。
 */
public class WV_JavaScriptinterface {

    /**
     * Used to start activities, send broadcasts and read resources; several methods cast it to
     * Activity, so those calls need an Activity as the context.
     */
    Context context;
    /**
     * Handed to the upload, download, QR scan and push helpers so they can call back into the
     * page; upload and download refuse to start when it is null.
     */
    WebView mWebView;
    SPUtils spUtils;

    public WV_JavaScriptinterface(Context thisContext, WebView mWebView) {
        this.context = thisContext;
        this.mWebView = mWebView;
        // Every key read or written through spUtils in this class lives in the "now_user_sp"
        // store, including the activity list and activity stack consulted by openView.
        spUtils = new SPUtils(context, "now_user_sp");
        DebugFlags.logD("初始化JavaScriptinterface");
    }

    /**
     * Request code passed to the image editor launch in editImageWithCallback.
     */
    public static final int ACTION_REQUEST_EDITIMAGE = 9;
    /**
     * 打开下一个，功能，内容
     */
    @JavascriptInterface
    public boolean openView(String URL,String JSName) {
        // Delegates with an empty function and cache value, so an ordinary WebView class is chosen
        // and isCache ends up "false" unless the URL contains "main.html".
        return openView(URL,JSName,"","");
    }
    @JavascriptInterface
    public boolean openView(String URL,String JSName,String fuction) {//调用摄像头相关
        // Passes an empty isCache, which the four-argument form turns into "false" unless the URL
        // contains "main.html".
        return openView(URL,JSName,fuction,"");
    }
    @JavascriptInterface
    public boolean openView(String URL,String JSName,String fuction,String isCache) {//调用摄像头相关
        // Null or empty isCache becomes "false"; any URL containing "main.html" forces "true"
        // whatever was passed, e.g. openView("x/main.html","home","","false") still sends isCache
        // "true".
        String cache=TextUtils.isEmpty(isCache)?"false":isCache;
        // Guards against null itself, because the null and empty check on URL only comes after
        // this line.
        if (URL!=null&&URL.contains("main.html")){
            cache="true";
        }
        if (URL==null||URL.length()==0){
            DebugFlags.logE("接收JS发过来openView=url为空"+JSName);
            return false;
        }
        DebugFlags.logD("接收JS发过来openView=url："+URL+",JSname："+JSName+",fuction："+fuction);
        // Paths under the local storage root gain a "file:" prefix so the WebView loads them as
        // file URLs, e.g. SDPath + "/html/a.html" becomes "file:" + SDPath + "/html/a.html".
        if(URL.startsWith(CommonData.SDPath)){
            URL="file:"+URL;
        }
        // Stays null when no usable WebView class is found, which makes the method return false
        // without starting anything.
        Class classTemp=null;



        //判断是否有打开摄像头的页面
        if(fuction!=null&&fuction.indexOf("camera")!=-1){
            DebugFlags.logD("打开camera");
            // Each map in the stack record describes one open page; this method reads its
            // "className" key and closeViews reads "jsName".
            ArrayList<HashMap<String,String>> activityStack_LsMap=spUtils.getActivityStack_LsMap();
            if(activityStack_LsMap!=null) {
                // Indexes 3 to 6 of the activity list are the candidate camera classes; the first
                // one whose stripped name is not in the stack record is chosen, and if all four
                // are present classTemp stays null.
                for (int k1 = 3; k1 < 7; k1++) {//遍历可用于摄像头的WV
                    if (activityStack_LsMap == null) {//还没有任何WV，直接选第一个
                        classTemp=spUtils.getActivityList_LS().get(3);
                        break;
                    }
                    //有WV，从活动栈里匹配当前
                    boolean inStack = false;
                    for (int k = 0; k < activityStack_LsMap.size(); k++) {//遍历活动栈
                        // The candidate's name is cut at its first "$" by dealClassEnd before
                        // comparing, so stack entries only match when they were recorded in that
                        // stripped form.
                        if (activityStack_LsMap.get(k).get("className") != null && activityStack_LsMap.get(k).get("className").equals((dealClassEnd((spUtils.getActivityList_LS().get(k1)).getName().toString().trim())))) {
                            inStack = true;//已在活动栈中，继续找下一个
                            break;
                        }
                    }
                    // Reached only after the whole stack was scanned without a match, meaning this
                    // class has no open page and can host the new one.
                    if (!inStack) {
                        classTemp=spUtils.getActivityList_LS().get(k1);
                        break;
                    }
                }
            }else{
                // With no stack record at all, the first camera candidate at index 3 is used.
                classTemp=spUtils.getActivityList_LS().get(3);
            }
            //判断是否有打开位置的页面
        }else if(fuction!=null&&fuction.indexOf("location")!=-1){
            DebugFlags.logD("打开location");
            // Location and QR pages always use fixed classes at indexes 2 and 1, with no check of
            // the stack record.
            classTemp=spUtils.getActivityList_LS().get(2);

            //判断是否有打开二维码的页面
        } else if(fuction!=null&&fuction.indexOf("qr_code")!=-1){
            DebugFlags.logD("打开qr_code");
            classTemp=spUtils.getActivityList_LS().get(1);
        }else {
            // Ordinary pages try indexes 7 up to size minus 6, leaving the last five classes out;
            // with 20 classes, i runs from 7 to 14.
            for (int i = 7; i < spUtils.getActivityList_LS().size()-5; i++) {//遍历普通WV，末尾几个不参与
                // Reread on each pass, so every candidate is checked against the current stored
                // record.
                ArrayList<HashMap<String,String>> activityStack_LsMap=spUtils.getActivityStack_LsMap();
                // With no stack record yet, index 6 is used directly instead of scanning.
                if (activityStack_LsMap == null) {//还没有任何WV，直接选第一个
                    DebugFlags.logE("11111activityStack_LsMap == null");
                    classTemp=spUtils.getActivityList_LS().get(6);
                    break;
                }
                //有WV，从活动栈里匹配当前
                boolean inStack = false;
                for (int k = 0; k < activityStack_LsMap.size(); k++) {//遍历活动栈
                    if (activityStack_LsMap.get(k).get("className") != null && activityStack_LsMap.get(k).get("className").equals((dealClassEnd((spUtils.getActivityList_LS().get(i)).getName().toString().trim())))) {
                        inStack = true;//已在活动栈中，继续找下一个
                        break;
                    }
                }
                if (!inStack) {
                    classTemp=spUtils.getActivityList_LS().get(i);
                    break;
                }
            }
        }

        //判断是否还有可用的webview页面
        if (classTemp==null){
            DebugFlags.logE("fuction:"+fuction+",openView(),使用完了，不能再打开新的WV");
            return false;
        }
        DebugFlags.logE("要打开的新webview类："+classTemp.getName()+",url:"+URL+",JSname"+JSName);
        // The new page receives the URL, its JS name and the cache flag as string extras named
        // "URL", "JSname" and "isCache".
        Intent intent=new Intent(context, classTemp);
        intent.putExtra("URL",URL);
        intent.putExtra("JSname",JSName);
        intent.putExtra("isCache",cache);
        context.startActivity(intent);
        return true;
    }

    /**
     * 关闭
     */
    @JavascriptInterface
    public boolean closeView() {
        // Delegates with an empty string; the one-argument form builds the same broadcast whatever
        // it is given.
        return closeView("");
    }
    @JavascriptInterface
    public boolean closeView(String		close) {//关闭方法
        DebugFlags.logD("接收JS执行closeView()：");
        // Finish_BD with Force "1" carries the hosting activity's class name, cut at "$", as its
        // target, so the page that owns this interface is the one named.
        Intent intent=new Intent();
        intent.setAction("JavaScriptinterface_BD");
        intent.putExtra("Flag", "Finish_BD");
        intent.putExtra("Force", "1");//强制关闭
        intent.putExtra("content",dealClassEnd(context.getClass().getName().toString().trim()));
        context.sendBroadcast(intent);
        return true;
    }
    //去掉类名中"$"及其后面的部分
    public static String dealClassEnd(String	classWithJSname) {
        if (classWithJSname==null||classWithJSname.length()==0){
            classWithJSname="";
        }
        int index= classWithJSname.indexOf("$");
        if (index==-1){//不包含$
            return classWithJSname;
        }
        // The removed tail begins at the first "$", so it cannot occur earlier in the name and
        // replace only drops the ending, the same as keeping the text before that index.
        String remove= classWithJSname.substring(index);
        return classWithJSname.replace(remove,"");
    }
    /**
     * 根据传过来的页面的名字，关闭整个系列
     */
    @JavascriptInterface
    public boolean closeViews(String		close) {//关闭方法
        DebugFlags.logD("接收JS执行closeView()：close="+close);
        // Returns false before any broadcast when the name list is empty, the store is missing or
        // no stack record exists.
        if (close==null||close.length()==0){
            return false;
        }
        if (spUtils==null){
            return false;
        }
        String className="";
        ArrayList<HashMap<String,String>> activityStack_LsMap=spUtils.getActivityStack_LsMap();
        if (activityStack_LsMap==null){
            return false;
        }
        //遍历每一个活动记录，查询到jsName所在页面
        for (int i = 0; i < activityStack_LsMap.size(); i++) {

            String temp = activityStack_LsMap.get(i).get("jsName");
            if(temp!=null){
                if (close.indexOf(temp)!=-1){
                    // Each match appends "_" plus its stripped class, e.g. two matches give
                    // "_a.WV7_a.WV8"; with no matches content stays "" yet the broadcast is still
                    // sent and true returned.
                    className=className+"_"+dealClassEnd(activityStack_LsMap.get(i).get("className"));
                }
            }
        }

        Intent intent=new Intent();
        intent.setAction("JavaScriptinterface_BD");
        intent.putExtra("Flag", "Finish_BD");
        intent.putExtra("Force", "1");//强制关闭
        intent.putExtra("content",className);
        context.sendBroadcast(intent);
        return true;
    }
    /**
     * 关闭到某个指定页面
     */
    @JavascriptInterface
    public boolean closeViewTo(String jsName) {
        if (jsName==null||jsName.length()==0){
            DebugFlags.logE("接收JS发过来closeViewTo="+jsName);
            return false;
        }
        DebugFlags.logD("closeViewTo接收JS发过来jsName："+jsName);
        // Uses the first class StackManager reports for the JS name.
        List<Class> classFromJSName = StackManager.getClassFromJSName(context, jsName);
        Class classTemp=classFromJSName.get(0);
        if (classTemp==null){
            DebugFlags.logE("closeViewTo()，classTemp==null");
            return false;
        }
        // The target page is started first, then closeView sends the finish broadcast naming the
        // activity that hosts this interface, not the target.
        Intent intent = new Intent(context, classTemp);
        context.startActivity(intent);
        closeView();
        return true;
    }
    /**
     * 关闭当前除指定WV外的一个页面
     * 强制接收广播
     */
    @JavascriptInterface
    public boolean closeOtherView() {
        DebugFlags.logD("closeOtherView接收JS");
        // The content sent is whatever StackManager.getClassNameNoTop returns for this context,
        // passed unchanged as the target of the forced finish.
        String thisClassName = StackManager.getClassNameNoTop(context);

        Intent intent=new Intent();
        intent.setAction("JavaScriptinterface_BD");
        intent.putExtra("Flag", "Finish_BD");
        intent.putExtra("Force", "1");//强制关闭
        intent.putExtra("content",thisClassName);
        context.sendBroadcast(intent);
        return true;
    }
    /**
     * 关闭当前到某个指定页面，并带回调函数
     * 收到广播的也是指定页面
     */

    @JavascriptInterface
    public boolean closeViewToWithCallback(String jsName,String callbackMethod,String callbackPramara) {
        // Both the target JS name and the callback name must be non-empty; the callback parameter
        // may be null or empty.
        if (jsName==null||jsName.length()==0||callbackMethod==null||callbackMethod.length()==0){
            DebugFlags.logE("接收JS发过来closeViewToWithCallback="+jsName+",callbackMethod="+callbackMethod);
            return false;
        }
        DebugFlags.logD("closeViewToWithCallback()接收JS发过来jsName："+jsName+",callbackMethod："+callbackMethod+",callbackPramara："+callbackPramara);
        List<Class> classFromJSName = StackManager.getClassFromJSName(context, jsName);

        Class classTemp=classFromJSName.get(0);
        if (classTemp==null){
            DebugFlags.logE("closeViewToWithCallback()，classTemp==null");
            return false;
        }
        // Packs the callback as JSMethodName and JSMethodContent; with org.json a null
        // callbackPramara removes the key, so JSMethodContent is then absent from the JSON.
        JSONObject temp=new JSONObject();
        try {
            temp.put("JSMethodName", callbackMethod);
            temp.put("JSMethodContent", callbackPramara);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent=new Intent();
        intent.setAction("JavaScriptinterface_BD");
        // setJSInforSpecial_BD carries specialClass, the stripped target class name, so the
        // callback is addressed to the target page rather than the current one.
        intent.putExtra("Flag", "setJSInforSpecial_BD");
        intent.putExtra("content",temp.toString());
        intent.putExtra("specialClass",dealClassEnd(classTemp.getName().toString().trim()));
        DebugFlags.logD("closeViewToWithCallback()先调转走，此时它之上的类要延迟关闭，避免下面广播不出去");
        // Starting the target before broadcasting follows the order in the log message above.
        context.startActivity(new Intent(context, classTemp));
        DebugFlags.logD("发广播回调JS");
        context.sendBroadcast(intent);
        DebugFlags.logD("发广播回调JS结束");
        return true;
    }
    /**
     * 打开照相
     */
    @JavascriptInterface
    public boolean openCameraWithCallback(String type,String callbackMethod) {//打开照相
        // Only the callback name is required; an empty type selects the plain photo branch instead
        // of failing.
        if (callbackMethod==null||callbackMethod.length()==0){
            DebugFlags.logE("接收JS发过来openCameraWithCallback，type="+type+",callbackMethod="+callbackMethod);
            return false;
        }
        DebugFlags.logD("openCameraWithCallback()接收JS发过来type："+type+",callbackMethod："+callbackMethod);
        if (type!=null&&type.length()>0) {
            Intent intent = new Intent();
            intent.setAction("JavaScriptinterface_BD");
            // The flag is the hosting class name plus "IDCard_BD", so only a receiver built for
            // this activity's flag reacts.
            intent.putExtra("Flag", dealClassEnd(context.getClass().getName().toString().trim()) + "IDCard_BD");
            intent.putExtra("content", type);
            intent.putExtra("callbackMethod", callbackMethod);
            context.sendBroadcast(intent);
        }else{//传入照片类型是空，表示要拍普通照片
            DebugFlags.logD("拍普通照片");
            Intent intent=new Intent();
            intent.setAction("JavaScriptinterface_BD");
            intent.putExtra("Flag", dealClassEnd(context.getClass().getName().toString().trim())+"IDCard_BD");
            // Plain photos send the int 100 as content, while the other branch sends the type as a
            // String, so a receiver must read content according to its type.
            intent.putExtra("content",100);
            intent.putExtra("callbackMethod",callbackMethod);
            context.sendBroadcast(intent);
        }
        return true;
    }
    /**
     * 打开图库并选择照片后回调
     */
    @JavascriptInterface
    public boolean openPhotoalbumWithCallback(String		callbackMethod) {//打开图库并选择照片
        if (callbackMethod==null||callbackMethod.length()==0){
            DebugFlags.logE("接收JS发过来openPhotoalbumWithCallback,callbackMethod="+callbackMethod);
            return false;
        }
        DebugFlags.logD("openPhotoalbumWithCallback()接收JS发过来,callbackMethod："+callbackMethod);
        Intent intent = new Intent();
        intent.setAction("JavaScriptinterface_BD");
        // open_photo_BD has no class prefix, so unlike the camera flag it is the same for every
        // page.
        intent.putExtra("Flag", "open_photo_BD");
        intent.putExtra("callbackMethod", callbackMethod);
        context.sendBroadcast(intent);
        return true;
    }
    @JavascriptInterface
    public boolean editImageWithCallback(String	localpath,String		editeImageCallbackMethod) {
        if (localpath==null||localpath.length()==0||editeImageCallbackMethod==null||editeImageCallbackMethod.length()==0){
            DebugFlags.logE("接收JS发过来editeImageWithCallback，localpath="+localpath+",callbackMethod="+editeImageCallbackMethod);
            return false;
        }
        DebugFlags.logD("editeImageWithCallback()接收JS发过来，localpath="+localpath+",callbackMethod："+editeImageCallbackMethod);
        // The callback name goes into a static field, so a second call before the edit finishes
        // replaces the first callback.
        WV3_Camera_Photo.editeImageCallbackMethod=editeImageCallbackMethod;
        // The edited image is written to a new file from FileUtils.genEditFile; the source at
        // localpath is passed as the input path and the context is cast to Activity for the
        // launch.
        final File file = FileUtils.genEditFile();
        DebugFlags.logD("原路径："+localpath+",outputFile:"+file.getAbsolutePath());
        EditImageActivity.start((Activity) context, localpath,
                file.getAbsolutePath(), ACTION_REQUEST_EDITIMAGE);

        return true;
    }
    @JavascriptInterface
    public boolean uploadWithCallback(String localPath,String servecePath,String uploadFileKey,String uploadFileName,String callbackMethod) {
        // Delegates with an empty info string.
        return uploadWithCallback(localPath,servecePath,uploadFileKey,uploadFileName,callbackMethod,"");
    }
    @JavascriptInterface
    public boolean uploadWithCallback(String localPath,String servecePath,String uploadFileKey,String uploadFileName,String callbackMethod,String info) {
        // All five strings must be non-empty and the WebView present; otherwise nothing uploads
        // and JS gets false.
        if (localPath!=null&&localPath.length()>0&&servecePath!=null&&servecePath.length()>0&&uploadFileKey!=null&&uploadFileKey.length()>0&&uploadFileName!=null&&uploadFileName.length()>0&&callbackMethod!=null&&callbackMethod.length()>0&&mWebView!=null) {
            // callbackMethod is passed twice and an empty string fills another position; upload
            // progress and results reach JS through Upload_JS, which holds the WebView.
            Upload_JS uploadUtil = new Upload_JS(context,mWebView,servecePath,localPath,uploadFileKey,uploadFileName,callbackMethod,callbackMethod,"",info);
            uploadUtil.submit_photo();
            return true;
        }else{
            DebugFlags.logE("上传有问题");
            return false;
        }
    }

    // 下载一个文件
    /** param 1：需要下载的文件   param 2：js回调函数    param 3：带进度  **/
    @JavascriptInterface
    public boolean downloadWithCallback(String servecePath, String callbackMethod,String progressCallback,String erroCallback) {
        // The path must contain a "." and the local storage root must be known, in addition to
        // non-empty callbacks and a WebView.
        if (servecePath!=null&&servecePath.length()>0&&(servecePath.indexOf(".")!=-1)&&callbackMethod!=null&&callbackMethod.length()>0&&progressCallback!=null&&progressCallback.length()>0&&erroCallback!=null&&erroCallback.length()>0&&CommonData.SDPath!=null&&CommonData.SDPath.length()>0&&mWebView!=null) {
            // The file name is the URL-decoded text after the last "/", e.g. a path ending
            // "/a%20b.pdf" saves as "a b.pdf" under CommonData.SDPath.
            String fileName = URLDecoder.decode(servecePath.substring(servecePath.lastIndexOf("/") + 1));
            DownloadOkgo_JS downloadOkgo_js = new DownloadOkgo_JS(context, servecePath, CommonData.SDPath, fileName, mWebView, callbackMethod, progressCallback,erroCallback);
            downloadOkgo_js.downloadFile();
            return true;
        } else {
            DebugFlags.logE("下载servecePath有问题");
            return false;
        }
    }

    @JavascriptInterface
    public boolean downloadWithCallback(String url, String callbackMethod, String progressCallback, String erroCallback, String fileType) {
        // Same precondition as the four-argument form; only the choice of folder and file name
        // differs.
        if (url != null && url.length() > 0 && (url.indexOf(".") != -1) && callbackMethod != null && callbackMethod.length() > 0 && progressCallback != null && progressCallback.length() > 0 && erroCallback != null && erroCallback.length() > 0 && CommonData.SDPath != null && CommonData.SDPath.length() > 0 && mWebView != null) {
            String fileName = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1));
            // These downloads go to an "inanming" folder on external storage, under its "/file"
            // subfolder, rather than to CommonData.SDPath.
            String saveDir = Environment.getExternalStorageDirectory() + File.separator + "inanming";
            // A timestamp name is used when the URL does not expose a known extension, giving
            // names such as "<millis>.pdf" for fileType "pdf".
            String fileNamehttp = "" + System.currentTimeMillis();
            if (!TextUtils.isEmpty(fileType)) {
                if (url.contains("https://")) {
                    // For https addresses the extension is tested with endsWith, apart from ".gif"
                    // which may appear anywhere; a URL ending "/report" with fileType "pdf" takes
                    // the else branch and downloads "<millis>.pdf" through excuteOkUtils.
                    if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".ppt") || url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".apk") || url.contains(".gif")) {
                        new OkDownloadManager(context, url, saveDir + "/file", mWebView, callbackMethod, progressCallback, erroCallback, fileName).enqueue();
                    } else {
                        new OkDownloadManager(context, url, saveDir + "/file", mWebView, callbackMethod, progressCallback, erroCallback, fileNamehttp + "." + fileType).excuteOkUtils();
                    }
                } else {
                    // Other addresses test the decoded file name with contains, so "a.pdf.tmp"
                    // counts as known; both outcomes here use enqueue.
                    if (fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".pdf") || fileName.contains(".doc") || fileName.contains(".apk") || fileName.contains(".docx") || fileName.contains(".jpeg") || fileName.contains(".xls") || fileName.contains(".xlsx") || fileName.contains(".ppt")|| fileName.contains(".gif")) {
                        new OkDownloadManager(context, url, saveDir + "/file", mWebView, callbackMethod, progressCallback, erroCallback, fileName).enqueue();
                    } else {
                        new OkDownloadManager(context, url, saveDir + "/file", mWebView, callbackMethod, progressCallback, erroCallback, fileNamehttp + "." + fileType).enqueue();
                    }
                }
            } else {
                // An empty fileType falls back to the four-argument form, which saves to
                // CommonData.SDPath under the decoded URL name.
                return downloadWithCallback(url, callbackMethod, progressCallback, erroCallback);
            }
            return true;
        } else {
            DebugFlags.logE("下载servecePath有问题");
            return false;
        }
    }

    /**
     * 扫描二维码
     */
    @JavascriptInterface
    public boolean scanQRCodeWithCallback(String	callbackMethod) {//扫描二维码
        return scanQRCodeWithCallback(callbackMethod,"false");
    }

    @JavascriptInterface
    public boolean scanQRCodeWithCallback(String	callbackMethod,String canScanPhotoalbum) {//扫描二维码
        // The WebView and callback go into static fields of the scanner activity, shared by all
        // callers, and the callback name is not checked.
        CaptureActivity.mWebView=mWebView;
        CaptureActivity.callbackMethod=callbackMethod;
        // Null or empty becomes "false"; the value is passed on as a string extra.
        canScanPhotoalbum=TextUtils.isEmpty(canScanPhotoalbum)?"false":canScanPhotoalbum;
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("canScanPhotoalbum",canScanPhotoalbum);
        context.startActivity(intent);
        return true;
    }

    /**
     * 保存
     */
    @JavascriptInterface
    public boolean	saveData(String key,String value,String ifTempCache) {//保存
        if (key==null||key.length()<=0){
            return false;
        }
        // Only the exact string "0" selects the in-memory map in CommonData; null or any other
        // value writes to the persistent store.
        if (ifTempCache!=null&&ifTempCache.equals("0")){
            CommonData.tempCacheMap.put(key,value);
        }else{
            spUtils.setData(key,value);

        }
        return true;
    }

    /**
     * 获取保存的数据
     */
    @JavascriptInterface
    public String	getData(String key,String ifTempCache) {//获取保存的数据
        if (key==null||key.length()<=0){
            return "";
        }
        String data="";
        // Must be called with the same "0" switch used when saving, because the two stores are
        // separate and a key saved in one is not seen in the other.
        if (ifTempCache!=null&&ifTempCache.equals("0")){
            data=CommonData.tempCacheMap.get(key);
        }else{
            data=spUtils.getData(key);
        }
        return data;
    }

    /**
     * 清除保存的数据
     */
    @JavascriptInterface
    public boolean	removeData(String key,String ifTempCache) {//清除保存的数据
        if (key==null||key.length()<=0){
            return false;
        }
        // Removes only from the store selected by the flag; a key kept in the other store stays.
        if (ifTempCache!=null&&ifTempCache.equals("0")){
            CommonData.tempCacheMap.remove(key);
        }else{
            spUtils.removeData(key);
        }
        return true;
    }

    /**
     * 获取保存用户
     */
    @JavascriptInterface
    public String getUserinfo() {//获取保存用户
        JSONObject temp=null;
        try {
            temp=new JSONObject();
            String account=spUtils.getAccount();
            // No saved account, including the empty string left by removeUserInfo, gives "" rather
            // than JSON.
            if (account==null||account.length()==0){
                return "";
            }
            // The result has the keys "username" and "password", e.g.
            // {"username":"u1","password":"p1"}.
            temp.put("username", spUtils.getAccount());
            temp.put("password",spUtils.getPassword());

        } catch (JSONException e) {
            Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
            return "";
        }
        return temp.toString();

    }

    /**
     * 保存用户
     */
    @JavascriptInterface
    public boolean saveUserinfo(String account, String password) {//保存用户
        // Both values must be non-empty; otherwise a toast is shown and nothing is stored.
        if (account==null||account.length()<=0||password==null||password.length()<=0){
            Toast.makeText(context, "账号密码输入有误！", Toast.LENGTH_LONG).show();
            return false;
        }
        spUtils.setAccount(account);
        spUtils.setPassword(password);
        return true;
    }

    /**
     * 移除用户
     */
    @JavascriptInterface
    public boolean removeUserInfo() {//移除用户
        // Clears by writing empty strings, which getUserinfo then treats as no saved user.
        spUtils.setAccount("");
        spUtils.setPassword("");
        return true;
    }

    /**
     * 直接返回传入的图片路径，不做压缩
     */
    @JavascriptInterface
    public String compressWithCallback(String param,String		callbackMethod) {//返回原路径
        // The callback argument is only logged, under the label "scale"; the path comes back
        // unchanged and no callback is made.
        DebugFlags.logD("compressWithCallback,localPath="+param+",scale="+callbackMethod);
        return param;
    }

    /**
     * 是否只剩一个页面
     */
    @JavascriptInterface
    public boolean isLastView() {//是否只剩一个页面
        return StackManager.isLastView(context);
    }
    /**
     * 文件转base64
     */
    @JavascriptInterface
    public String getBase64(final String filePath) {//将文件转base64
        // Files rejected by Upload_JS.CheckFile give "" instead of base64 text.
        if(!Upload_JS.CheckFile(filePath)){
            return "";
        }
        String base64=FileSwitchBase64.fileToBase64(new File(filePath));
        return base64;
    }
    /**
     * 删除文件
     */
    @JavascriptInterface
    public boolean deleteFile(String filePath) {
        // Only files accepted by Upload_JS.isPageFile can be deleted; anything else, or an empty
        // path, gives false.
        if (filePath==null||filePath.length()<=0||!Upload_JS.isPageFile(new File(filePath))){
            return false;
        }
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，则直接删除
        if (file.exists()) {
            try {
                return file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // A path that does not exist counts as already deleted and returns true.
        return true;
    }
    /**
     * 切换到前台调用的JS方法
     */
    @JavascriptInterface
    public boolean addForegroundMethod(String onResumBackName) {
        if (onResumBackName==null||onResumBackName.length()<=0){
            return false;
        }
        DebugFlags.logD(""+dealClassEnd(context.getClass().getName().toString().trim())+"addForegroundMethod()接收JS发过来,onResumBackName："+onResumBackName);
        Intent intent = new Intent();
        intent.setAction("JavaScriptinterface_BD");
        // The flag is the hosting class name plus "onResumBackName_BD", so the method name is
        // addressed to this page's receiver.
        intent.putExtra("Flag", dealClassEnd(context.getClass().getName().toString().trim())+"onResumBackName_BD");
        intent.putExtra("onResumBackName", onResumBackName);
        context.sendBroadcast(intent);

        return true;
    }

    /**
     * 弹出软键盘
     */
    @JavascriptInterface
    public boolean popupInputBox() {//弹出软键盘
        DebugFlags.logD("popupInputBox调用打开软键盘：");
        InputMethodManager	imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled only when the manager reports it inactive; a missing manager or
        // an already active one returns false.
        if(imm!=null&&!imm.isActive()){
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }else{
            return false;
        }
        return true;
    }

    /**
     * 获取版本信息
     */
    @JavascriptInterface
    public String getVersion() {//获取版本信息
        DebugFlags.logD("getVersion ()");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("device_type", "Android");
            // device_version is the app's version name, not the OS version.
            jsonObject.put("device_version", APKVersionCodeUtils.getVerName(context) );
            // version_type depends only on which host marker the fixed base address contains,
            // tested in the order dev, testing, demo, www, so the result is the same on every call
            // in a given build.
            if( "https://app.app-host.example/".contains("dev.service-host.example") ){
                jsonObject.put("version_type", "开发版");
            }else if( "https://app.app-host.example/".contains("testing.service-host.example") ){
                jsonObject.put("version_type", "测试版");
            }else if( "https://app.app-host.example/".contains("demo.service-host.example") ){
                jsonObject.put("version_type", "演示版");
            }else if( "https://app.app-host.example/".contains("www.service-host.example") ){
                jsonObject.put("version_type", "正式版");
            }else{
                jsonObject.put("version_type", "其他，比如：自定义IP地址");
            }
            String versionInfo=jsonObject.toString();
            DebugFlags.logD("getVersion ： "+versionInfo);
            return versionInfo;
        } catch (JSONException e) {
            DebugFlags.logE("获取版本号失败！");
            return "";
        }

    }
    /**
     * //打开本地路径文件
     * */
    @JavascriptInterface
    public boolean openLocalFile(String loacaPath) {
        DebugFlags.logD("openLocalFile()："+loacaPath);
        File file = new File(loacaPath);
        // A missing path or a directory returns false; only an existing regular file is passed to
        // OpenFiles.
        if(file!=null && file.exists() && file.isFile()){
            OpenFiles.openFile(context, file);
        }else{
            DebugFlags.logE("openLocalFile()："+loacaPath+"不存在");
            return false;
        }
        return true;
    }
    /**
     * 关闭第三方打开的网页
     * */
    @JavascriptInterface
    public boolean closeWebActivity() {
        DebugFlags.logD("closeWebActivity()：关闭所有第三方页面");
        ((Activity)context).finish();
        return true;
    }
    /**
     * WV返回字符串给JS
     * 是String返回哟
     * */
    @JavascriptInterface

    public String backStringMethod(String methodName,String content) {


        DebugFlags.logD("backStringMethod接收JS发过来type："+methodName+",content："+ (content==null?"":content));

        // Only "getVersion" is recognised and answered with versionCode and verName; every other
        // name, and a JSON failure after its toast, returns "".
        if (methodName!=null&&methodName.equals("getVersion")){
            try {
                JSONObject temp=new JSONObject();
                temp.put("versionCode", APKVersionCodeUtils.getVersionCode(context));
                temp.put("verName",APKVersionCodeUtils.getVerName(context));

                return temp.toString();
            } catch (JSONException e) {
                Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
            }
        }
        return "";
    }
    //===============数据库相关===================
    /**
     * sql，创建表
     * */
    @JavascriptInterface
    public boolean createTable_DB(String sql) {
        DebugFlags.logD("创建表sql："+sql);
        // Each database call makes a new UserEx and passes the argument text straight through as
        // SQL.
        UserEx userEx=new UserEx(context);
        return userEx.execSQL_create_del_add_update(sql);

    }
    /**
     * sql，插入
     * */
    @JavascriptInterface
    public boolean insertValues_DB(String userid) {
        DebugFlags.logD("插入sql："+userid);
        UserEx userEx=new UserEx(context);
        // Insert, delete, update and create all call the same execution method, so which of them
        // JS uses does not change what runs; the parameter named userid holds the statement.
        return userEx.execSQL_create_del_add_update(userid);
    }
    /**
     * sql，删除
     *
     * */
    @JavascriptInterface
    public boolean deletValue_DB(String userid) {
        DebugFlags.logD("删除sql："+userid);
        UserEx userEx=new UserEx(context);
        return userEx.execSQL_create_del_add_update(userid);
    }
    /**
     * sql，更新
     * */
    @JavascriptInterface
    public boolean updataValue_DB(String sql) {
        DebugFlags.logD("更新sql："+sql);
        UserEx userEx=new UserEx(context);
        return userEx.execSQL_create_del_add_update(sql);
    }
    /**
     * sql，查询语句
     * */
    @JavascriptInterface
    public String selectValue_DB(String sql) {
        DebugFlags.logD("查询sql："+sql);
        UserEx userEx=new UserEx(context);
        // Returns the query result in whatever string form UserEx.QueryDB builds.
        return userEx.QueryDB(sql);
    }

    /**
     * 判断表是否存在
     * */
    @JavascriptInterface
    public boolean isTableExist_DB(String tableName) {//判断表是否存在
        DebugFlags.logD("查询表是否存在："+tableName);
        UserEx userEx=new UserEx(context);
        return userEx.isTableExist(tableName);
    }
    //===============手机相关===================


    @JavascriptInterface
    public String getStaticLocalRootPath() {
        // "/html" never ends with "/", so a slash is always added, e.g. root "/sdcard/app" gives
        // "/sdcard/app/html/".
        String htmlLocalPath=CommonData.SDPath+"/html";
        if (!htmlLocalPath.endsWith("/")){
            htmlLocalPath+="/";
        }
        DebugFlags.logD("获取静态资源（HTML相关）在移动端本地根路径："+htmlLocalPath);
        return htmlLocalPath;
    }

    @JavascriptInterface
    public int getMobileNetState() {
        // The network type code from NetWorkUtils is returned unchanged, so JS must use the same
        // codes.
        int apnType= NetWorkUtils.getAPNType(context);
        DebugFlags.logD("获取手机当前网络状态："+apnType);
        return apnType;
    }
    @JavascriptInterface
    public String getStaticResourceVersion() {//获取静态资源（HTML相关）版本号
        DebugFlags.logD("获取静态资源（HTML相关）版本号");
        // Returns the stored static resource version from the persistent store.
        return spUtils.getHtmlVersion();
    }
    @JavascriptInterface
    public String getPhoneType() {//获取移动设备机身型号
        DebugFlags.logD("获取移动设备机身型号");
        // A constant platform name, not the device model the comment mentions.
        return "Android";
    }
    @JavascriptInterface
    public void getPushDeviceRegID(String regIdCallbackMethod) {//获取移动端推送的设备注册ID（一般在首页获取）
        DebugFlags.logD("获取移动端推送的设备注册ID（一般在首页获取）");
         // Registration ID from the push SDK; it can be empty while registration has not finished.
         String pushDeviceRegID= JPushInterface.getRegistrationID(context);
        if (mWebView==null){
            DebugFlags.logE("mWebView=null");
        }
        // The WebView and callback name are stored in shared CommonData fields before the ID
        // check, so they are set whether or not an ID is available yet.
        CommonData.regIdmWebView=mWebView;
        if (CommonData.regIdmWebView==null){
            DebugFlags.logE("CommonData.regIdmWebView=null");
        }
        CommonData.regIdCallbackMethod=regIdCallbackMethod;
        // The broadcast carrying the ID is sent only when it is non-empty; otherwise JS gets no
        // reply from this call.
        if (pushDeviceRegID!=null&&pushDeviceRegID.length()>0) {
            DebugFlags.logD("从数接口取移动端推送的设备注册ID（一般在首页获取）："+pushDeviceRegID);
            Intent intent=new Intent();
            intent.setAction("JavaScriptinterface_BD");
            intent.putExtra("Flag", "regIdCallbackMethod_BD");
            intent.putExtra("content", pushDeviceRegID);
            context.sendBroadcast(intent);
        }
    }

    @JavascriptInterface
    public void setPushCallbackMethod(String setPushCallbackMethod) {//设置推送回调给JS页面的方法名
        DebugFlags.logD("设置推送回调给JS页面方法名:"+setPushCallbackMethod);
        // The callback name is persisted, while the WebView is kept in a shared CommonData field
        // for push delivery.
        spUtils.setJPushCallBackMethod(setPushCallbackMethod);
        CommonData.pushmWebView=mWebView;
    }

    @JavascriptInterface
    public void showToast(String message){
        DebugFlags.logE("showToast："+message);
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }


    @JavascriptInterface
    public void setSliding(String isSliding) {

        DebugFlags.logE("interface setSliding:  "+isSliding);
        // Null or empty becomes "false" before it is sent.
        if (isSliding ==null || "".equals(isSliding) || isSliding.length() ==0){
            isSliding="false";
        }
        Intent intent =new Intent();
        intent.setAction("JavaScriptinterface_BD");
        intent.putExtra("Flag", "sliding_show");
        intent.putExtra("sliding", isSliding);
        // Unlike the class-prefixed flags, thizz carries the full class name without cutting at
        // "$".
        intent.putExtra("thizz", context.getClass().getName());
        context.sendBroadcast(intent);
    }
    /**
     * 进入H5主页面，初始化添加搜索框
     * callBackJS 为点击时回调的JS方法名
     * ******************************************************************************************/

    @JavascriptInterface
    public void addSearchInput(String pageNames, String callBackJS) {
        DebugFlags.logE("addSearchInput:  "+pageNames+"--------context: "+context.getClass().getName());
        Intent intent =new Intent();
        intent.setAction("JavaScriptinterface_BD");
        intent.putExtra("Flag", "SEARCH_VIEW_SHOW");
        // No argument is checked; empty or null names are broadcast as they are.
        intent.putExtra("jsCallback",callBackJS);
        intent.putExtra("content", pageNames);
        intent.putExtra("thizz", context.getClass().getName());
        context.sendBroadcast(intent);
    }
    /**
     * 获取用户手机包含的地图app资源
     *
     * @return
     */
    @JavascriptInterface
    public String getInstallMap(){
        List<MapInfoBean> list=MapUtils.getMapInfosFromPhone(context);
        // With no map apps found the result is "[]" rather than null.
        if (list==null ||list.size()==0) {
            list=new ArrayList<>();
        }
        Gson gson=new Gson();
        String content=   gson.toJson(list);
        DebugFlags.logE("getInstallMap:  "+content+content);
        return content;
    }
    /**
     * 拨打电话
     * @param call
     */
    @JavascriptInterface
    public void callPhone( String call) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + call);
        intent.setData(data);
        context.startActivity(intent);
    }
    /**
     * 打开第三方APP的应用
     * @param json  {packageName：xxx， url：xxxxx}
     */
    @JavascriptInterface
    public void openAplicatoin(String json) {
        // Expects JSON with "packageName" and "url"; optString gives "" for a missing key, so a
        // missing field leads to the toast below.
        if(TextUtils.isEmpty(json)){
            Toast.makeText(context,"第三方APP应用的参数为空...",Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject =new JSONObject(json);
            String packageName = jsonObject.optString("packageName");
            String url = jsonObject.optString("url");
            DebugFlags.logE("openAplicatoin:  "+packageName+"         url: "+url);
            if(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)){
                Toast.makeText(context,"第三方APP应用的包名或者是URL 为空...",Toast.LENGTH_SHORT).show();
                return;
            }
            MapUtils.openMapApplication(context,packageName,url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 通知页面获取当前位置，并回调给JS
     * @param callBackJS
     */
    @JavascriptInterface
    public void getCLLocationCoordinate2DWithCallback(String callBackJS) {
        DebugFlags.logE("getCLLocationCoordinate2DWithCallback:  "+callBackJS+callBackJS);

        Intent intent=new Intent();
        intent.setAction("JavaScriptinterface_BD");
        intent.putExtra("Flag", "open_location_BD");
        // The JS callback name and the full class name of the hosting activity ride in the
        // open_location_BD broadcast.
        intent.putExtra("jsCallback", callBackJS);
        intent.putExtra("thizz", context.getClass().getName());
        context.sendBroadcast(intent);

    }

    /**
     * 获取安卓的屏幕的高度和宽度
     * @return
     */

    @JavascriptInterface
    public  String getAndroidScreenWidthAndHeight() {
        // Returns pixel sizes as strings under the keys "width" and "heigth", e.g. width "1080"
        // and heigth "2160".
        Map<String ,String> map =new HashMap<>(2);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heigth = dm.heightPixels;
        int width = dm.widthPixels;
        map.put("width", width + "");
        map.put("heigth", heigth + "");
        Gson gson=new Gson();
        String  content = gson.toJson(map);
        DebugFlags.logE("getAndroidScreenWidthAndHeight:  "+content);
        return content;
    }
    /**
     * 打开第三方三方pdf ，html5 ，视屏播放等
     * @param url
     */
    @JavascriptInterface
    public void openOtherView(String url) {
        // The URL is forwarded to ThirdPartyActivity without checks.
        Intent intent =new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    /**
     * 动态设置toolBar
     * json 为toolBar的配置，type 为空时默认 "0"
     *
     * @param json
     * @return
     */

    @JavascriptInterface
    public boolean setToolBar(String json) {
        // Delegates with an empty type, which becomes "0".
        return  setToolBar(json,"");
    }

    @JavascriptInterface
    public boolean setToolBar(String json,String type) {
        // Empty configuration JSON returns false and sends nothing.
        if(TextUtils.isEmpty(json)){
            return false;
        }
        if(TextUtils.isEmpty(type)){
            type="0";
        }

        DebugFlags.logE("setToolBar:  json: "+json);
        Intent intent =new Intent();
        intent.setAction("JavaScriptinterface_BD");
        intent.putExtra("Flag", "TOOLBAR_VIEW_SHOW");
        intent.putExtra("content", json);
        intent.putExtra("type", type);
        intent.putExtra("thizz", context.getClass().getName());
        context.sendBroadcast(intent);

        return  true;
    }


    /**
     * 打开本地的PDF，doc生成预览文件
     * @param filePath
     */
    @JavascriptInterface
    public String openOficeFileView(String filePath) {
        // Returns "error" for an empty or missing path; "success" only means the preview activity
        // was started.
        if(TextUtils.isEmpty(filePath)){
            return "error";
        }
        File file =new File(filePath);
        if(!file.exists()){
            return "error";
        }
        DebugFlags.logE("openOficeFileView:  filePath: "+filePath);

        Intent intent =new Intent(context, TencnetTBSActivity.class);
        intent.putExtra("url", filePath);
        context.startActivity(intent);
        return  "success";
    }

    /**
     * 打开搜索页面
     * @param url 在本地的某一个URL上
     * @param searchJSName  点击搜索框的js方法名称
     * @param backJS  点击返回键的js方法名
     */
    @JavascriptInterface
    public void openSearchViewWithCallback(String url, String searchJSName, String backJS) {

        // All three arguments are required; note the extra below is spelled "backJSMethhod", so
        // the reader must use that exact key.
        if( TextUtils.isEmpty(url) || TextUtils.isEmpty(searchJSName) || TextUtils.isEmpty(backJS)   ){
            Toast.makeText(context, "打开搜索栏，出现其中一个参数为空...", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent =new Intent(context, SearchViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("searchJSMethod", searchJSName);
        intent.putExtra("backJSMethhod", backJS);
        context.startActivity(intent);

    }

    /**
     * js 打开程序的OfflineResources 进行下载
     * @param url:   离线资源版本信息地址
     * @param callBackJS: 下载完成回调的JS方法
     * @param downlading:  下载进度回调的JS方法
     */
    @JavascriptInterface
    public void downloadAppOfflineResource(String url, String callBackJS, String downlading) {

        DebugFlags.logE("downloadAppOfflineResource:  url>"+url+">>>>>>callBackJS: "+callBackJS+">>>>>>progress: "+downlading);
        // The progress callback is optional and may be forwarded empty; only the URL and the
        // completion callback are required.
        if( TextUtils.isEmpty(url) || TextUtils.isEmpty(callBackJS) ){
            Toast.makeText(context, "下载APP离线资源参数为空...", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent=new Intent();
        intent.setAction("JavaScriptinterface_BD");
        intent.putExtra("Flag", "DOWNLOAD_OFFLINE_RESOURCE");
        intent.putExtra("updateUrl", url);
        intent.putExtra("callBackJS", callBackJS);
        intent.putExtra("progress", downlading);
        intent.putExtra("thizz", context.getClass().getName());
        context.sendBroadcast(intent);

    }


    /**
     * webview 分享给第三方平台，弹出平台选择窗口
     * {
     * "shareTitle" : "标题",
     * "shareContent" : "分享内容",
     * "shareImageUrl" : "图片地址",
     * "shareUrl" : "分享链接"
     * }
     *
     *
     * @return
     */
    @JavascriptInterface
    public boolean openMobShare(String content) {
        if( TextUtils.isEmpty(content) ){
            Toast.makeText(context, "分享参数为空...", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Rebuilds the platform lists on every call, so the popup always reflects the current
        // resources.
        initMobData();
        Gson gson =new Gson();
        final MobShareParm mobShareParm = gson.fromJson(content, MobShareParm.class);
        if(mobShareParm ==null){
            Toast.makeText(context, "分享参数解析错误...", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A non-empty shareUrl is copied into the url, site URL and title URL fields, so pages
        // only need to send one link.
        if( !TextUtils.isEmpty( mobShareParm.getShareUrl() )){
            mobShareParm.setUrl(mobShareParm.getShareUrl());
            mobShareParm.setSiteUrl(mobShareParm.getShareUrl());
            mobShareParm.setTitleUrl(mobShareParm.getShareUrl());
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPopWindow(mobShareParm);
            }
        });
        return true;
    }
    /**
     * shareNames, shareClassNames and shareIcons are parallel by index: entry j of each describes
     * the same platform.
     */
    private String[] shareNames ;
    private String[] shareClassNames; // 平台名称英文id
    private int[] shareIcons;
    /**
     * Rebuilt by initMobData and read by the popup adapter and click handler through the same
     * positions.
     */
    private List<MobSharePlatformBean> platformBeans;// 分享平台的名称和图标



    /**
     * Needs at least as many icons and class names as share_names entries, because the loop runs
     * over shareNames and clicks index shareClassNames by the same position.
     */
    private  void  initMobData(){
        platformBeans =new ArrayList<>();
        shareNames = context.getResources().getStringArray(R.array.share_names);
        shareClassNames= context.getResources().getStringArray(R.array.share_class_names);
        shareIcons= new int[]{
                R.drawable.ssdk_oks_classic_sinaweibo,
                R.drawable.ssdk_oks_classic_tencentweibo,
                R.drawable.ssdk_oks_classic_qzone,
                R.drawable.ssdk_oks_classic_wechat,
                R.drawable.ssdk_oks_classic_wechatmoments,
                R.drawable.ssdk_oks_classic_wechatfavorite,
                R.drawable.ssdk_oks_classic_qq,
                R.drawable.ssdk_oks_classic_email,
                R.drawable.ssdk_oks_classic_shortmessage,
                R.drawable.ssdk_oks_classic_douban,
                R.drawable.ssdk_oks_classic_youdao,
                R.drawable.ssdk_oks_classic_alipay,
                R.drawable.ssdk_oks_classic_alipaymoments,
                R.drawable.ssdk_oks_classic_dingding,
                R.drawable.ssdk_oks_classic_douyin
        };
        for (int j = 0; j < shareNames.length; j++) {
            MobSharePlatformBean mobSharePlatformBean = new MobSharePlatformBean(shareNames[j],shareIcons[j]);
            platformBeans.add(mobSharePlatformBean);
        }
    }

    private void showPopWindow(final MobShareParm mobShareParm) {
        PopWindowHelper.getInstance()
                .setAttachView(null)
                .setLayoutId(R.layout.mob_share_layout)
                .setPopActivity(((Activity) context))
                .setPopWindowListener(new PopWindowHelper.PopWindowListener() {
                    @Override
                    public void popWindowView(View popWindowView, View attachView, final PopupWindow popupWindow, String layoutId) {

                        RecyclerView rv_share_view =  ( RecyclerView ) popWindowView.findViewById(R.id.rv_share_view);
                        TextView share_cancel = (TextView) popWindowView.findViewById(R.id.share_cancel);
                        // Two spans with horizontal orientation lay the platforms out in two rows
                        // that scroll sideways.
                        GridLayoutManager layoutManage =new GridLayoutManager(context,2);
                        layoutManage.setOrientation(GridLayoutManager.HORIZONTAL);
                        rv_share_view.setLayoutManager(layoutManage);

                        // 绑定分享平台数据
                        RecyclerViewAdapter<MobSharePlatformBean>  adapter = new RecyclerViewAdapter<MobSharePlatformBean>( platformBeans,R.layout.item_mob_layout) {
                            @Override
                            public void bindView(MyViewHolder holder, int position) {
                                holder.setImageView(R.id.share_icon,platformBeans.get(position).getPlatformIcon());
                                holder.setTextView(R.id.share_text,platformBeans.get(position).getPlatformName());

                            }
                        };
                        rv_share_view.setAdapter(adapter);
                        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Toast.makeText(context, platformBeans.get(position).getPlatformName(), Toast.LENGTH_SHORT).show();
                                // The click position selects the matching entry of
                                // shareClassNames, which is the id handed to the share helper.
                                MobShareToDifferentPlatformHelper.getInstance().init(context,mobShareParm).share( shareClassNames[position]);
                            }
                        });
                        share_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the cancel button dismisses the popup here.
                                popupWindow.dismiss();
                            }
                        });
                    }
                })
                .showPopWindowWithRootView();
    }


    /**
     * webview 分享给指定的第三方平台
     * param 为平台名称，content 为分享参数（格式同上）
     *
     * @param param
     * @return
     */

    @JavascriptInterface
    public boolean openMobShare(String param, String content) {
        // Shares straight to the named platform without the popup; param is used as the platform
        // id as given.
        if( TextUtils.isEmpty(param) ){
            Toast.makeText(context, "分享平台名称为空...", Toast.LENGTH_SHORT).show();
            return false;
        }
        if( TextUtils.isEmpty(content) ){
            Toast.makeText(context, "分享参数为空...", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Unlike the one-argument form, shareUrl is not copied into the other URL fields and
        // initMobData is not called.
        Gson gson =new Gson();
        final MobShareParm mobShareParm = gson.fromJson(content, MobShareParm.class);
        if(mobShareParm ==null){
            Toast.makeText(context, "分享参数解析错误...", Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(context, "分享到"+param, Toast.LENGTH_SHORT).show();
        MobShareToDifferentPlatformHelper.getInstance().init(context,mobShareParm).share( param);
        return true;
    }

}
