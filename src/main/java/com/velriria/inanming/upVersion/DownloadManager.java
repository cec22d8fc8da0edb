/*
 * Downloads a file from a URL on a background thread into the directory given by
 * Utils.checkExternalStorage. When the class is built with an Activity, it shows progress in a
 * ProgressDialog. It reports the result by broadcasting an intent whose D_result extra is "false",
 * "already" or "success". Each constructor sets either activity or service, and context() and
 * runOnUi() use whichever is set, so the same flow runs from a screen or a Service.
 * showDownloadDialog creates the dialog and then calls downloadTheFile; calling downloadTheFile
 * alone skips the dialog. Each outcome goes through showToast, which dismisses the dialog, opens
 * any file it is given and finishes the Activity.
 */
package com.velriria.inanming.upVersion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载管理器(升级)辅助类
 *
 */
public class DownloadManager {
    /**
     * Created only in showDownloadDialog. It stays null in service mode and is set back to null
     * once showToast dismisses it, so each use first checks for null.
     */
    private ProgressDialog mProgress;
    /**
     * Percentage written by the download thread and read by the runnable posted to the UI thread
     * that updates the dialog.
     */
    private int progress;// 读取比
    private String url;
    private Activity activity;// 上下文
    private Service service;
    private String fileName;// 下载文件名称
    /**
     * Upper-cased MD5 that the file is expected to have. Only the first constructor fills it;
     * while it is empty, an existing local file is never reused.
     */
    private String Net_MD5 = "";
    /**
     * index, mUID and folderType are set only by the six-argument constructor, and no method in
     * this class reads them.
     */
    private int index;
    private String mUID;
    private int folderType;

    // 文件名中可带有MD5，以分隔符拼接在文件名之后
    public DownloadManager(Activity activity, String urlStr, String fileName) {
        this.activity = activity;
        this.url = urlStr;
        // A name made of "a.apk", then the marker, then "abc123" splits into fileName "a.apk" and
        // Net_MD5 "ABC123". If nothing follows the marker, split drops the empty tail, the length
        // is 1 and Net_MD5 stays empty.
        if (fileName.indexOf("314abc1592MD5splite") != -1) {
            String[] fileName_MD5 = fileName.split("314abc1592MD5splite");
            DebugFlags.logD("fileName_MD5.length:" + fileName_MD5.length);
            fileName = fileName_MD5[0];
            if (fileName_MD5.length > 1) {
                Net_MD5 = fileName_MD5[1].toUpperCase();
            }
        }
        this.fileName = fileName;
        DebugFlags.logD("下载连接为：" + url);
    }


    /**
     * 开始下载
     *
     * @param activity   Activity对象
     * @param urlStr     下载地址
     * @param fileName   文件名
     * @param index      行号
     * @param mUID       列表id
     * @param folderType 文件夹类型
     */
    public DownloadManager(Activity activity, String urlStr, String fileName, int index, String mUID, int folderType) {
        this.activity = activity;
        this.url = urlStr;
        this.fileName = fileName;
        this.index = index;
        this.mUID = mUID;
        this.folderType = folderType;

        DebugFlags.logD("下载连接为：" + url);
    }


    // 供服务调用，传递的参数是service
    public DownloadManager(Service service, String urlStr, String fileName) {
        this.service = service;
        this.url = urlStr;
        this.fileName = fileName;

        DebugFlags.logD("下载连接为：" + url);
    }

    //显示下载进度条
    public void showDownloadDialog() {
        // Needs the Activity constructor, because the dialog is built on the activity field.
        mProgress = new ProgressDialog(activity);
        mProgress.setTitle("下载中");
        mProgress.setCancelable(false);// 设置是否可以通过点击Back键取消
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.show();
        downloadTheFile();
    }

    //启动下载
    public void downloadTheFile() {

        try {
            // Runs the network and file work off the UI thread. Any exception from downloadFile
            // ends here, shows a failure toast and broadcasts D_result "false".
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadFile(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugFlags.logD("下载异常，退出程序  " + e.toString());
                        showToast("下载失败，请检查手机网络是否连续稳定或重试！", null);
                        Intent intent = new Intent("edu.ics.ndrc.oa.download_fail_bd");
                        intent.putExtra("D_result", "false");
                        context().sendBroadcast(intent);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //下载
    private void downloadFile(String strPath) throws Exception {
        String SD_DownloadManager_Path = Utils.checkExternalStorage();
        // A null path means there is no usable external storage. Because the path is joined
        // straight to fileName below, it has to end with a separator.
        if (SD_DownloadManager_Path == null) {
            showToast("下载失败，没有sd卡", null);
            Intent intent = new Intent("edu.ics.ndrc.oa.download_fail_bd");
            intent.putExtra("D_result", "false");
            context().sendBroadcast(intent);
            return;
        }
        File file_dir = new File(SD_DownloadManager_Path);
        if (!file_dir.exists()) {
            file_dir.mkdir();
        }
        final File tmpFile = new File(SD_DownloadManager_Path + fileName);
        // Rejects names such as "../x.apk", whose canonical path lands outside the download
        // directory.
        if (!isInsideDir(file_dir, tmpFile)) {
            showToast("下载失败，文件名无效", null);
            Intent intent = new Intent("edu.ics.ndrc.oa.download_fail_bd");
            intent.putExtra("D_result", "false");
            context().sendBroadcast(intent);
            return;
        }

        DebugFlags.logD("附件的绝对路径:" + tmpFile.getAbsolutePath());
        // An existing file is kept and opened only when its MD5 equals a non-empty Net_MD5.
        // Otherwise it is deleted and downloaded again.
        if (tmpFile.exists()) {
            String Local_md5_ = Utils.getFileMD5(SD_DownloadManager_Path + fileName);
            DebugFlags.logD("Local_md5_:" + Local_md5_ + "\n网络：" + Net_MD5);
            if (Net_MD5 != null && !Net_MD5.equals("") && Net_MD5.equals(Local_md5_)) {
                showToast("文件" + fileName + "已存在sd卡上HDNZ_DownLoad目录下", null);
                // Posted to the UI thread because this method runs on the download thread.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        openFile(tmpFile);
                    }
                });
                Intent intent = new Intent("edu.ics.ndrc.oa.download_fail_bd");
                intent.putExtra("D_result", "already");
                context().sendBroadcast(intent);
                return;
            } else {
                tmpFile.delete();
            }
        }

        URL myURL = new URL(strPath);
        DebugFlags.logD("下载连接strPath为：" + strPath);
        HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
        // Connect and read each time out after 15 seconds. The resulting exception reaches the
        // catch in downloadTheFile.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        conn.connect();
        // 读取大小
        int fileSize = conn.getContentLength();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
        is = conn.getInputStream();
        // Broadcasts failure here, then throws so that downloadTheFile also shows the failure
        // toast.
        if (is == null) {
            Intent intent = new Intent("edu.ics.ndrc.oa.download_fail_bd");
            intent.putExtra("D_result", "false");
            context().sendBroadcast(intent);
            throw new RuntimeException("stream is null");
        }
        tmpFile.createNewFile();
        fos = new FileOutputStream(tmpFile);
        byte[] buf = new byte[1024];
        int ch = -1;
        int process = 0;
        // Each pass reads up to 1024 bytes. read returns -1 at end of stream, which ends the loop
        // after the success toast and broadcast.
        while (true) {
            ch = is.read(buf);
            process += ch;

            // Reading 51200 bytes of a 102400-byte body gives 51200/102400*100 = 50.
            progress = (int) ((((float) process)) / (float) fileSize * 100);
            // 更新进度
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (mProgress != null) mProgress.setProgress(progress);
                }
            });

            if (ch <= 0) {
                showToast("文件" + fileName + "下载完成，保存在sd卡上HDNZ_DownLoad目录下", tmpFile);
                Intent intent = new Intent("edu.ics.ndrc.oa.download_fail_bd");
                intent.putExtra("D_result", "success");
                context().sendBroadcast(intent);
                break;
            }
            fos.write(buf, 0, ch);
        }
        } finally {
        // Runs even when reading or writing throws, so both streams close and the connection
        // drops. Close failures are only printed.
        try {
            if (is != null) is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (fos != null) fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.disconnect();
        }
    }

    /**
     * Adds a trailing separator to the base, so a sibling such as /dl-other does not count as
     * inside /dl. The canonical paths resolve ".." segments.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Activity when built with one, otherwise the Service, so broadcasts, toasts and file opening
     * work in both modes.
     */
    private Context context() {
        return activity != null ? activity : service;
    }

    /**
     * With no Activity, posts to a Handler on the main looper, because toasts and dialogs must be
     * touched on the UI thread.
     */
    private void runOnUi(Runnable r) {
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Also finishes the hosting Activity, so success and failure alike close the screen that
     * started the download.
     */
    private void showToast(final String msg, final File file) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null) {
                    mProgress.dismiss();
                    mProgress = null;
                }
                Toast.makeText(context(), msg, Toast.LENGTH_LONG).show();
                openFile(file);
                if (activity != null) activity.finish();
            }
        });
    }

    /**
     * 打开下载完的文件
     *
     * @param file
     */
    private void openFile(File file) {
        if (file != null) {
            try {
                DebugFlags.logD("正在打开文件。。。");
                // Utils.openFile builds the viewing intent. A null result means nothing is opened.
                Intent i = Utils.openFile(file);
                if (i != null) {
                    // A Service context can start an activity only as a new task.
                    if (activity == null) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context().startActivity(i);
                }

            } catch (Exception e) {
                // Any failure to start the viewer, such as no app handling the type, is reported
                // as no app found.
                Toast.makeText(context(), "没有找到打开文件的应用", Toast.LENGTH_LONG).show();
            }
        }
    }
}
