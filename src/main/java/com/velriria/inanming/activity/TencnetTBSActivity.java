/*
 * Shows a document or image whose location comes from the "url" intent extra, inside an activity
 * that can be swiped closed. Loading waits for the permission request in onCreate; once code 1 is
 * granted, a listener is registered on TBSFileView and then show is called. The listener resolves
 * the path to a File and shows image MIME types in an ImageView and anything else through
 * TBSFileView. On leaving by the back key or the title button, a file that came from an http or
 * https address is deleted.
 */
package com.velriria.inanming.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velriria.inanming.R;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.OpenFiles;
import com.velriria.inanming.view.TBSFileView;

import java.io.File;

public class TencnetTBSActivity extends SlindingActivity {
    private TBSFileView tbsFileView;
    /**
     * Set inside the TBSFileView listener and read again in back(), so it stays null if the
     * listener never ran.
     */
    private File file = null;
    private ImageView preViewImg;
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String IMAGE = "image/";
    /**
     * Captured when the instance is constructed, so the anonymous listener can show toasts without
     * using an outer-class reference.
     */
    private Context context = TencnetTBSActivity.this;
    private RelativeLayout btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencnet_tbs);
        //左右滑动
        setSliding(true);
        // 修改标题栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        //初始化控件
        initView();
        //初始化数据
        initData();
        // Request code 1 must match the check in handlePermissionResult, which is the only path
        // that starts getFileData.
        requestDangerousPermissions(CommonData.myPermissions, 1);

    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean ifPermitted) {
        // On a denial, or any other request code, the result falls through to the base class.
        if (requestCode == 1) {
            if (ifPermitted) {
                getFileData();
                return true;
            } else {
                Toast.makeText(this, "拒绝了权限，软件会无法正常使用", Toast.LENGTH_LONG).show();
            }
        }
        return super.handlePermissionResult(requestCode, ifPermitted);
    }

    /**
     * 获取需要显示的文件
     */
    private void getFileData() {
        //设置监听，实际加载了文件显示之后，后面的操作才执行
        tbsFileView.setOnGetFilePathListener(new TBSFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(TBSFileView view) {

                String fileUrl = getIntent().getStringExtra("url");
                //如果传过来的路径中没有http和https就说明不是网络路径，采用本地显示模式
                if (fileUrl.indexOf(HTTP) == -1 && fileUrl.indexOf(HTTPS) == -1) {
                    file = new File(fileUrl);
                } else {
                    //如果是网络路径，重新赋值一个File对象
                    file = downLoadFile(fileUrl);
                }
                // Also covers a null from downLoadFile, so a remote address that yields no file
                // only shows the toast.
                if (file == null || !file.exists()) {
                    Toast.makeText(context, "访问的文档不存在！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断文件markType如果是图片文件就走组件的图片浏览显示模式，不然走视图模式
                if (OpenFiles.getMIMEType(file).indexOf(IMAGE) != -1) {
                    // Decodes from the raw extra rather than from file, which gives the same path
                    // only in the local case.
                    Bitmap bm = BitmapFactory.decodeFile(fileUrl);
                    preViewImg.setVisibility(View.VISIBLE);
                    tbsFileView.setVisibility(View.GONE);
                    preViewImg.setImageBitmap(bm);
                } else {
                    tbsFileView.setVisibility(View.VISIBLE);
                    preViewImg.setVisibility(View.GONE);
                    view.displayFile(file);
                }
            }
        });
        tbsFileView.show();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        tbsFileView = (TBSFileView) bindViewId(R.id.tbs_view);
        preViewImg = (ImageView) bindViewId(R.id.preImg);
        btnBack = (RelativeLayout) bindViewId(R.id.btnBack);
        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

    }

    @Override
    protected void onDestroy() {
        // The TBS display is stopped before the base class tears down the activity.
        tbsFileView.onStopDisplay();
        super.onDestroy();
    }


    //按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so it always goes through back() and its cleanup rather
        // than the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 离开activity
     */
    private void back() {
        //离开时删除从网络下载的文件，本地文件保留
        String fileUrl = getIntent().getStringExtra("url");
        // Local files are never deleted; for a remote address the file is removed only if one was
        // actually resolved.
        if (file != null && (fileUrl.indexOf(HTTP) != -1 || fileUrl.indexOf(HTTPS) != -1)) {
            file.delete();
        }
        finish();
    }

    /**
     * 网络路径下载文件到手机本地以供显示
     * @param fileUrl 文件路径
     * @return 尚未实现，总是返回null
     */
    private File downLoadFile(String fileUrl) {
       return null;
    }
}
