package com.velriria.inanming.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 图片相关工具
 */
public class ImgUtils {

    // 通知系统扫描图片文件，否则相册里看不到
    public static void notifyImageGalleryRefresh(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
