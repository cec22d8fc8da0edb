/*
 * Starts the camera, gallery and crop activities under request codes 5001–5003, and keeps the
 * camera and crop output URIs in static fields. The caller's result handler and
 * ImageCompressControl read these fields afterwards. On Android N and later the camera writes to a
 * FileProvider content URI for a file in external storage. Earlier versions, and every crop, use a
 * fresh MediaStore record instead. The class also converts file paths to URIs and content URIs
 * back to file paths via the MediaStore DATA column, choosing a lookup strategy by API level and
 * returning null or "ERROR" when a lookup fails.
 */
package com.velriria.inanming.imageutils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.velriria.inanming.utils.DebugFlags;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取图片工具类
 */

public class ImageUtils {


    /**
     * Request codes passed to startActivityForResult; the caller tells the three results apart by
     * these values.
     */
    public static final int GET_IMAGE_BY_CAMERA = 5001;
    public static final int GET_IMAGE_FROM_PHONE = 5002;
    public static final int CROP_IMAGE = 5003;

    //调用摄像头的图片的Uri
    public static Uri imageUriFromCamera = null;
    //裁剪后的图片的Uri
    public static Uri cropImageUri = null;

    /**
     * 打开摄像头获取图像
     *
     * @param activity
     */
    public static void openCameraImage(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //指定输出路径，配置共享目录
            File dir = createImagePathFile(activity);//创建图片存储路径
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            //添加Flag
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //生成Uri，它是一个content://URI
            imageUriFromCamera = FileProvider.getUriForFile(activity, "com.velriria.inanming.provider", dir);//第二个参数是清单文件中的authorities属性值
            // The camera writes the photo to this URI rather than returning it, so the same URI is
            // kept in imageUriFromCamera for the result handler.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
            //跳转到摄像头
            activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
        } else {
            //生成图片存在的路径
            imageUriFromCamera = createImagePathUri(activity);//创建图片存储路径
            DebugFlags.logD("进入openCameraImage第二行：");
            // Before N, the MediaStore record URI from createImagePathUri is passed to the camera
            // as its output target.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
            //跳转到摄像头

            activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);

        }
    }

    /**
     * 打开本地相册选择图片
     *
     * @param activity
     */
    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
    }

    /**
     * 由文件真实路径生成Uri，路径无效时返回null
     *
     * @param activity
     * @param realPathFromUri
     * @return
     */
    public static Uri getUriFromRealPath(Activity activity, String realPathFromUri) {
        // Null, empty, nonexistent or directory paths yield null before any URI is built.
        if (activity == null || realPathFromUri == null ||
                realPathFromUri.length() == 0 || !new File(realPathFromUri).exists() ||
                !new File(realPathFromUri).isFile()) {
            DebugFlags.logE("getUriFromRealPath参数出错");
            return null;
        }

        //android 7.0需要处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            //生成Uri，它是一个content://URI
            Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.velriria.inanming.provider", new File(realPathFromUri));//第二个参数是清单文件中的authorities属性值
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the paths configured for that authority.
            return contentUri;
        }else{
            Uri fileUri = Uri.fromFile(new File(realPathFromUri));
            return fileUri;
        }

    }

    /**
     * 裁剪
     *
     * @param activity
     * @param uri
     */
    public static void cropImage(Activity activity, Uri uri) {


        // Each call inserts a new MediaStore record and overwrites cropImageUri, which
        // ImageCompressControl later decodes.
        cropImageUri = createImagePathUri(activity);

        // The extras ask the cropping activity to write its result into cropImageUri, with
        // "return-data" false so no bitmap is carried back in the result Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, CROP_IMAGE);
    }

    /**
     * 检测情况，
     * 在媒体库中创建用于存储照片的Uri
     * @param context
     * @return
     */
    private static Uri createImagePathUri(Context context) {
        // Inserts an empty JPEG row named by a second-precision "yyyyMMdd_HHmmss" timestamp; the
        // returned content URI is where the camera or crop app writes.
        Uri imageFilePath = null;
        String status = Environment.getExternalStorageState();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long time = System.currentTimeMillis();
        String imageName = format.format(new Date(time));
        // ContentValues是我们希望这条记录被创建时包含的数据信息
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // The external images table is used when external storage is mounted, otherwise the
        // internal one.
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
            imageFilePath = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            imageFilePath = context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        }
        //返回生成的图片存在的路径
        DebugFlags.logI("生成的照片输出路径：" + imageFilePath.toString());
        return imageFilePath;
    }

    /**
     * 在外部存储根目录下创建以时间命名的照片文件，7.0及以上拍照使用
     */
    public static File createImagePathFile(Activity activity){
        //创建时间
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        // Only builds a File object named by timestamp, with no extension, in the external storage
        // root; nothing is created on disk here, the camera app writes the file.
        long time = System.currentTimeMillis();
        String imageName = format.format(new Date(time));
        //手机路径
        File path = Environment.getExternalStorageDirectory();
        //准备写文件到存储区

        File imageFilePathFile = new File(path,imageName);
        Uri imageFilePath = Uri.fromFile(imageFilePathFile);

        return imageFilePathFile;
    }


    /**
     * 获取图片的真实路径，通过URi
     *
     * @param context
     * @param contentUri
     * @return
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Picks the lookup by API level: below 11 a direct query, 11 to 18 a CursorLoader, 19 and
        // up a DocumentsContract ID lookup.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 11)
            return getRealPathFromUri_BelowApi11(context, contentUri);
        if (sdkVersion < 19)
            return getRealPathFromUri_Api11To18(context, contentUri);
        else
            return getRealPathFromUri_AboveApi19(context, contentUri);
    }

    /**
     * @param context
     * @param realPathFromUri
     * @return
     */
    public static String getRealPathFromUri2(Context context, Uri realPathFromUri) {
        // Queries the given URI directly for the DATA column; "ERROR" comes back only when
        // getColumnIndexOrThrow throws IllegalArgumentException, and the finally block closes the
        // cursor on both paths.
        final String column = MediaStore.Images.Media.DATA;

        final String[] proj = {column};

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(realPathFromUri, proj,
                    null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "ERROR";
    }
    /**
     * 获取图片的真实路径，适用于API 19以上
     *
     * @param context
     * @param contentUri
     * @return
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getRealPathFromUri_AboveApi19(Context context, Uri contentUri) {
        String filePath = null;
        String wholeID = null;

        try {
            wholeID = DocumentsContract.getDocumentId(contentUri);
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }

        // 使用':'分割
        String[] idParts = wholeID.split(":");
        // A document ID like "image:42" splits into "image" and "42", and 42 becomes the
        // MediaStore _ID; an ID without a colon gives "ERROR".
        if (idParts.length < 2) return "ERROR";
        String id = idParts[1];

        String[] projection = {MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = {id};

        // The lookup always uses the external images table; when no row matches, filePath stays
        // null and null is returned.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        int columnIndex = cursor.getColumnIndex(projection[0]);

        if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    /**
     * 获取图片的真实路径，适用于API 11到18
     *
     * @param context
     * @param contentUri
     * @return
     */
    private static String getRealPathFromUri_Api11To18(Context context, Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = null;
        try {
            // The loader is only constructed; loadInBackground below runs the query synchronously
            // on the calling thread.
            loader = new CursorLoader(context, contentUri, projection, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
        Cursor cursor = loader.loadInBackground();

        String result = null;

        // A null or empty cursor leaves the result null.
        if (cursor != null) {
            if (cursor.moveToFirst()) result = cursor.getString(cursor.getColumnIndex(projection[0]));
            cursor.close();
        }

        return result;

    }

    /**
     * 获取图片的真实路径，适用于API 11以下
     *
     * @param context
     * @param contentUri
     * @return
     */
    private static String getRealPathFromUri_BelowApi11(Context context, Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
        String result = null;

        if (cursor != null) {
            // The path is read from the first row of the result.
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(projection[0]);
            result = cursor.getString(index);
            cursor.close();
        }

        return result;
    }


}
