/*
 * Uploads one local file, plus extra form fields taken from a JSON string, to a server as a
 * multipart POST through OkGo. Upload progress, success and failure are reported back to page
 * JavaScript functions, named by the caller, through WV_AndroidCallJS. showDownloadDialog opens a
 * non-cancelable progress dialog and then starts submit_photo. Every callback and failure path
 * closes that dialog through cancelProgressdialog, which clears the shared mProgress field. The
 * file is sent only if CheckFile accepts its path.
 */
package com.velriria.inanming.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.velriria.inanming.activity.MyApplication;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Upload_JS {
    Context context;
    WebView mWebView;
    String servicePath;
    String localPath; //  本地文件
    String success;//上传成功反馈的js函数名
    String error;//上传失败反馈的js函数名
    String progressMethod;//进度条事件的js函数名
    String option;//请求服务的参数
    String uploadFileKey;//文件在请求中的字段名
    String uploadFileName;//文件在请求中的文件名
    /**
     * Set by showDownloadDialog or setProgressdialog_Show and reset to null by
     * cancelProgressdialog, so the next show builds a fresh dialog.
     */
    private ProgressDialog mProgress;

    public Upload_JS(Context context, WebView mWebView, String servicePath, String localPath, String uploadFileKey, String uploadFileName, String success, String error, String progressMethod, String option) {
        this.context = context;
        this.mWebView = mWebView;
        this.servicePath = servicePath;
        this.localPath = localPath;
        this.success = success;
        this.error = error;
        this.progressMethod = progressMethod;
        this.mWebView = mWebView;
        this.option = option;
        this.uploadFileKey = uploadFileKey;
        this.uploadFileName = uploadFileName;
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until the success, error or
     * file-check path in submit_photo dismisses it.
     */
    public void showDownloadDialog() {
        mProgress = new ProgressDialog(context);
        mProgress.setTitle("上传中");
        mProgress.setCancelable(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   //水平进度条样式
        mProgress.show();


        submit_photo();
    }


    /**
     * If called directly without showDownloadDialog, mProgress is null and the dismiss calls below
     * do nothing.
     */
    public void submit_photo() {
        DebugFlags.logE("submit_photo:"+option);
        HttpParams params = new HttpParams();
        // A null or empty option skips parsing, so only the file field is sent.
        if (option != null && option.length() > 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(option);
                String key = "";
                for (Iterator islist = jsonObject.keys(); islist.hasNext(); ) {
                    // 遍历jsonobject数据，添加到请求参数
                    key = String.valueOf(islist.next());
                    // getString turns non-string values into text, e.g. {"id":5} adds the field
                    // id=5.
                    String value = jsonObject.getString(key);
                    params.put(key, value);
                    DebugFlags.logD("submit_photo()获取的key：" + key + ",value" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "解析数据出错！", Toast.LENGTH_LONG).show();
                cancelProgressdialog(3);
                WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, error, "");
                return;
            }
        }
        if (Upload_JS.CheckFile(localPath)) {

            // The file goes under the form field uploadFileKey and is sent with the filename
            // uploadFileName, not its local name.
            params.put(uploadFileKey, new File(localPath), uploadFileName);
            OkGo.<String>post(servicePath)
                    .tag(context)
                    .connTimeOut(10000)
                    .params(params)
                    .execute(new StringCallback() {

                        @Override
                        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                            super.upProgress(currentSize, totalSize, progress, networkSpeed);
                            DebugFlags.logE("upProgress");
                            // progress is a fraction; e.g. 0.456 times 100 is 45.6, which the int
                            // cast truncates to "45".
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, progressMethod, (int) (progress*100)+"");
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            DebugFlags.logD("联网成功2:" + s);
                            DebugFlags.logE("onSuccess：" + success);

                            // The raw response body is passed unchanged to the success function.
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, success, s);

                            delete_Accessory_Control();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            DebugFlags.logE("里面联网失败response:" + response);
                            cancelProgressdialog(3);
                            // If no response was received, response is null and the concatenation
                            // passes the text "null".
                            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, error, response + "");
                        }
                    });


        } else {
            // For a missing or rejected file, no request is sent; the dialog closes and the error
            // function gets an empty argument.
            delete_Accessory_Control();
            WV_AndroidCallJS.androidCallJSCustom1(context, "Up_Load_BD", mWebView, error, "");
        }
    }


    private void delete_Accessory_Control() {

        cancelProgressdialog(4);

    }


    /**
     * 判断文件是否存在
     */
    public static boolean CheckFile(String strFile) {
        if (strFile == null || strFile.length() == 0) {
            return false;
        }
        File file = new File(strFile);
        if (!file.exists() || !isPageFile(file)) {
            return false;
        }
        return true;
    }

    // 页面可用的文件：应用私有目录之外的，或私有目录中CommonData.SDPath下的
    public static boolean isPageFile(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, and the trailing separator makes
            // prefixes match whole directory names only, so ".../files2" does not match
            // ".../files/".
            String path = file.getCanonicalPath() + File.separator;
            // Accepted if under SDPath, or if outside the parent directory of the app's files
            // directory; anything else inside that tree is rejected.
            return path.startsWith(new File(CommonData.SDPath).getCanonicalPath() + File.separator)
                    || !path.startsWith(new File(MyApplication.getFilesDir).getParentFile().getCanonicalPath() + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    private void setProgressdialog_Show(Context context, String strTitle) {
        DebugFlags.logE("进入setProgressdialog_Show");
        if (strTitle == null || strTitle.length() == 0) {
            strTitle = "文件上传中";
        }
        if (mProgress == null) {
            mProgress = new ProgressDialog(context);
            mProgress.setTitle(strTitle);
            mProgress.setCancelable(false);
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   //水平进度条样式
        } else {
            mProgress.setTitle(strTitle);
        }

        // Any exception from show is logged and swallowed, so the caller continues without a
        // visible dialog.
        try {
            mProgress.show();
        } catch (Exception e) {
            e.printStackTrace();
            DebugFlags.logE("进度条显示报错！！！！！！！！");
        }
    }

    /**
     * postion only appears in the log message and does not change what the method does.
     */
    private void cancelProgressdialog(int postion) {
        DebugFlags.logE("进入cancelProgressdialog" + postion);
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }


}
