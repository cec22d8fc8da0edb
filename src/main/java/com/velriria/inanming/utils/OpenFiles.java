/*
 * Opens a file in another app through a content Uri from the app's FileProvider, using the
 * authority "com.velriria.inanming.provider" and a MIME type chosen by file extension. openFile
 * builds an ACTION_VIEW intent and starts it, and shows a toast when no app can handle it.
 * Utils.openFile reuses getMIMEType for the same lookup.
 */
package com.velriria.inanming.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * 用系统中对应类型的应用打开文件
 */
public class OpenFiles {
    // 扩展名与MIME类型对照表
    private static final String[][] MIME_TABLE = {
            {".apk", "application/vnd.android.package-archive"},
            {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".png", "image/png"},
            {".gif", "image/gif"}, {".bmp", "image/bmp"}, {".webp", "image/webp"},
            {".txt", "text/plain"}, {".htm", "text/html"}, {".html", "text/html"}, {".xml", "text/xml"},
            {".pdf", "application/pdf"}, {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".zip", "application/zip"}, {".rar", "application/x-rar-compressed"},
            {".mp3", "audio/mpeg"}, {".wav", "audio/x-wav"}, {".amr", "audio/amr"},
            {".mp4", "video/mp4"}, {".3gp", "video/3gpp"}, {".avi", "video/x-msvideo"}
    };

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-Activity context. GRANT_READ_URI_PERMISSION lets the
        // receiving app read the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for that provider authority.
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.velriria.inanming.provider", file), getMIMEType(file));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugFlags.logE("没有可以打开该文件的应用：" + file.getAbsolutePath());
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    // 按扩展名取MIME类型，未知为"*/*"
    public static String getMIMEType(File file) {
        // Lowercasing makes "Photo.JPG" match ".jpg".
        String name = file.getName().toLowerCase();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String end = name.substring(dot);
            // Scans the table in order and returns the first match.
            for (String[] mime : MIME_TABLE) {
                if (mime[0].equals(end)) {
                    return mime[1];
                }
            }
        }
        return "*/*";
    }
}
