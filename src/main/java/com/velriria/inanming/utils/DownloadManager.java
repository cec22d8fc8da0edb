/*
 * Downloads one URL on a background thread into the folder given by Utils.checkExternalStorage,
 * then opens the file. An instance is built for either an Activity or a Service; context() and
 * runOnUi use whichever one is set. All UI work (progress, toasts, opening the file) is posted to
 * the main thread. If a local copy exists and matches the expected MD5 taken from the file name,
 * the download is skipped. Each outcome is broadcast with action CommonData.DOWNLOAD_FAIL_BD and a
 * "D_result" extra of "false", "already" or "success".
 */
package com.velriria.inanming.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件并显示进度的类
 *
 */
public class DownloadManager {

    private String url;
    private String fileName;
    private Activity activity;
    private Service service;
    private ProgressDialog mProgress;
    /**
     * Written by the download thread and read by the posted UI runnable, so the bar shows whatever
     * value is current when the runnable runs.
     */
    private int progress;

    private int index;
    private String mUID;
    private int folderType;

    public DownloadManager(Activity activity, String url, String fileName) {
        this.activity = activity;
        this.url = url;
        String[] fileName_MD5;
        // split treats its argument as a regular expression. Example: "a.pdf" + MD5splite + "ff00"
        // gives fileName "a.pdf" and Net_MD5 "FF00". With nothing after the separator, split
        // returns one element and Net_MD5 stays empty.
        if(fileName.indexOf(CommonData.MD5splite) != -1){
            fileName_MD5 = fileName.split(CommonData.MD5splite);
            DebugFlags.logD("fileName_MD5.length:" + fileName_MD5.length);
            fileName = fileName_MD5[0];
            if(fileName_MD5.length > 1){
                // Field initializers run before the constructor body, so the "" declared further
                // down does not overwrite this value.
                Net_MD5 = fileName_MD5[1].toUpperCase();
            }
        }
        this.fileName = fileName;
        DebugFlags.logD("下载连接为：" + url);
    }

    /**
     * Only the first constructor extracts an MD5. With the other two, Net_MD5 stays empty, so an
     * existing file is always deleted and downloaded again.
     */
    public DownloadManager(Activity activity, String url, String fileName, int index, String mUID, int folderType) {
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
        this.index = index;
        this.mUID = mUID;
        this.folderType = folderType;
        DebugFlags.logD("下载连接为：" + url);
    }

    public DownloadManager(Service service, String url, String fileName) {
        this.service = service;
        this.url = url;
        this.fileName = fileName;
        DebugFlags.logD("下载连接为：" + url);
    }

    /**
     * The dialog is built on the activity field and shown before the thread starts, so the first
     * progress updates already have a dialog.
     */
    public void showDownloadDialog() {
        mProgress = new ProgressDialog(activity);
        mProgress.setTitle("下载中");
        mProgress.setCancelable(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.show();
        downloadTheFile();
    }

    public void downloadTheFile() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception from downloadFile ends here, including the folder check's
                        // IOException. The user gets a toast and a "false" broadcast is sent.
                        downloadFile(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugFlags.logD("下载异常，退出程序  " + e.toString());
                        showToast("下载失败，请检查手机网络是否连续稳定或重试！", null);
                        Intent i = new Intent(CommonData.DOWNLOAD_FAIL_BD);
                        i.putExtra("D_result", "false");
                        context().sendBroadcast(i);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String Net_MD5 = "";

    private void downloadFile(String strPath) throws Exception {
        String savePath = null;
        savePath = Utils.checkExternalStorage();// 获取保存的文件夹

        if (savePath == null) {
            showToast("下载失败，没有sd卡", null);
            Intent i = new Intent(CommonData.DOWNLOAD_FAIL_BD);
            i.putExtra("D_result", "false");
            context().sendBroadcast(i);
            return;
        }
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdir();// 创建文件夹
        }
        // The name is appended to savePath with no separator added. The canonical-path check
        // rejects names such as "../x" that would land outside the folder.
        final File tmpFile = new File(savePath + fileName);
        if (!isInsideFolder(dir, tmpFile)) {
            throw new IOException("invalid file name: " + fileName);
        }
        DebugFlags.logD("附件的绝对路径:" + tmpFile.getAbsolutePath());
        if (tmpFile.exists()) {
            String Local_md5_ = Utils.getFileMD5(savePath + fileName);
            DebugFlags.logD("Local_md5_:" + Local_md5_ + "\n网络：" + Net_MD5);
            // A matching MD5 opens the existing file and reports "already". A mismatch, or no
            // expected MD5 at all, deletes the file so a fresh copy is fetched.
            if (Net_MD5 != null && !Net_MD5.equals("") && Net_MD5.equals(Local_md5_)) {
                // MD5一致，直接打开已存在的文件
                showToast("文件" + fileName + "已存在sd卡上" + CommonData.DOWNLOAD_DIR + "目录下", null);
                runOnUi(new Runnable() {
                    public void run() {
                        openFile(tmpFile);
                    }
                });
                Intent i = new Intent(CommonData.DOWNLOAD_FAIL_BD);
                i.putExtra("D_result", "already");
                context().sendBroadcast(i);
                return;
            } else {
                tmpFile.delete();
            }

        }
        URL url = new URL(strPath);
        DebugFlags.logD("下载连接strPath为：" + strPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.connect();

        int fileSize = conn.getContentLength();// 根据响应获取文件大小
        InputStream is = null;
        FileOutputStream fos = null;
        try {
        is = conn.getInputStream();// 获取到文件的下载流
        if (is == null) {
            Intent i = new Intent(CommonData.DOWNLOAD_FAIL_BD);
            i.putExtra("D_result", "false");
            context().sendBroadcast(i);
            throw new RuntimeException("stream is null");
        }
        tmpFile.createNewFile();// 创建文件

        fos = new FileOutputStream(tmpFile);// 定义写文件的输出流
        byte[] temp = new byte[1024];// 文件在传输过程中是一段一段的，循环一段一段的下载
        int count = 0;
        int len = 0;
        while ((len = is.read(temp)) > 0) {// 每次读出来的数据放在temp文件里面，直到将文件下载完毕
            count += len;
            // Example: after 512 of 2048 bytes, (512/2048)*100 gives 25.
            progress = (int) (((float) count / fileSize) * 100);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (mProgress != null) mProgress.setProgress(progress);
                }
            });
            fos.write(temp, 0, len);
        }
        // On success, showToast also opens tmpFile and, when an activity is set, finishes it.
        showToast("文件" + fileName + "下载完成，保存在sd卡上" + CommonData.DOWNLOAD_DIR + "目录下", tmpFile);
        Intent i = new Intent(CommonData.DOWNLOAD_FAIL_BD);
        i.putExtra("D_result", "success");
        context().sendBroadcast(i);
        } finally {
        // Both streams are closed and the connection dropped even when reading fails. The
        // exception still reaches downloadTheFile's handler afterwards.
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

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        // Adding the separator turns "/d/x" into "/d/x/", so a sibling path like "/d/xy/f" fails
        // the prefix test.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private Context context() {
        return activity != null ? activity : service;
    }

    private void runOnUi(Runnable r) {
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            // A Service has no runOnUiThread, so a Handler on the main looper posts the work
            // instead.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * 提示信息，打开文件后关闭界面
     *
     * @param msg
     */
    private void showToast(final String msg, final File file) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null) {
                    // Clearing the field makes any progress runnables posted later skip the
                    // dismissed dialog.
                    mProgress.dismiss();
                    mProgress = null;
                }
                Toast.makeText(context(), msg, Toast.LENGTH_LONG).show();
                openFile(file);
                if (activity != null) activity.finish();
            }
        });
    }

    //打开文件
    private void openFile(File f) {
        if (f != null) {
            Intent intent = null;
            try {
                DebugFlags.logD("正在打开文件。。。");
                intent = Utils.openFile(f);
                if (intent != null) {
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context().startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(context(), "没有找到打开文件的应用", Toast.LENGTH_LONG).show();
            }
        }
    }
}
