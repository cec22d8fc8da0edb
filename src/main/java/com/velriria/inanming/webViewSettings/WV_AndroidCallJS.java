/*
 * Runs a named JavaScript function in a WebView with one argument built from a string. "true" and
 * "false" are passed as bare boolean literals, and any other value goes in as a single-quoted
 * string escaped by escapeJsString. Below API 19 the call is posted as a javascript: URL through
 * loadUrl, with a toast asking for an upgrade. From API 19 it goes through evaluateJavascript and
 * the returned value is logged.
 */
package com.velriria.inanming.webViewSettings;

import android.content.Context;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.velriria.inanming.utils.DebugFlags;

/**
 * 功能介绍：Java调用js代码
 */

public class WV_AndroidCallJS {


    /***
     * Android调用JS的方法
     * @param context
     * @param TAG
     * @param mWebView
     * @param methodName
     * @param content
     */
    public static void androidCallJSCustom1(final Context context,final String TAG,
                                            final WebView mWebView, final String methodName, final String content) {
        int version = Build.VERSION.SDK_INT;
        DebugFlags.logD("androidCallJSCustom1," +"methodName："+methodName+",内容："+content);
        if(mWebView==null){
            DebugFlags.logE("androidCallJSCustom1,mWebView==null不执行");
            return;
        }
        // evaluateJavascript exists from API 19, so older devices fall back to loadUrl, posted to
        // run on the view's thread.
        if (version < 19) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,"您当前设备低于Android4.4，请升级系统",Toast.LENGTH_SHORT).show();
                    if(content!=null && (content.equals("true") || content.equals("false"))){
                        mWebView.loadUrl("javascript:" + methodName + "(" + content + ")");
                    }else{
                        // Example: methodName "back" with content "" gives javascript:back(''). A
                        // null content makes escapeJsString return null, and concatenation turns
                        // it into the text null, giving back('null').
                        mWebView.loadUrl("javascript:" + methodName + "('" + escapeJsString(content) + "')");
                    }
                }
            });
        } else {
            DebugFlags.logE("2Android调用JS方法version > 18：");
            try{
                if(content!=null && (content.equals("true") || content.equals("false"))){
                    // The javascript: prefix is parsed as a statement label here, so the function
                    // call after it still runs.
                    mWebView.evaluateJavascript("javascript:" + methodName + "(" + content + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            DebugFlags.logE("JS返回结果：" + s);
                        }
                    });
                }else{
                    mWebView.evaluateJavascript("javascript:" + methodName + "('" + escapeJsString(content) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            DebugFlags.logE("JS返回结果：" + s);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                DebugFlags.logE("严重错误！！！！！！！");
            }
        }
    }

    //转义放入js单引号字符串中的特殊字符
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example it's becomes it\'s and a line break becomes \n.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * With a void return type this is an ordinary instance method, not a constructor.
     */
    public void WV_AndroidCallJS() {}

}
