/*
 * Turns the image that an earlier crop step wrote to ImageUtils.cropImageUri into a scaled,
 * compressed file under CommonData.SDPath, returning that file's path or the string "ERROR".
 * imageCompressControl validates its arguments, builds a timestamped file name via timeLocal,
 * decodes the cropped image, resizes it with ImageCompress to the requested width and height, and
 * saves it in the chosen format and quality. It only works after ImageUtils.cropImage has set
 * cropImageUri.
 */
package com.velriria.inanming.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 对裁剪后图片的URI进行压缩后生成本地路径
 */

public class ImageCompressControl {

    /**
     * 传入URI，压缩！！！
     * @param context
     * @param formats
     * @param quality
     * @param ReqWidth
     * @param ReqHeight
     * @return
     * FilePath - 返回压缩之后的文件路径
     * ERROR - 参数出错
     * */
    public static String imageCompressControl( Context context, Bitmap.CompressFormat formats, int quality, int ReqWidth, int ReqHeight){


        if(context == null || formats == null || quality == 0 || ReqWidth == 0 || ReqHeight == 0){
            DebugFlags.logE("参数有空！");
            return "ERROR";
        }else{
            // Quality above 100 is clamped, so a requested 150 is saved with quality 100.
            if (quality == 0){
                //没有选择
                quality = 80;
            }else if(quality > 100){
                //设置值大于100
                quality = 100;
            }
        }

        /*检查存储路径*/
        String FileName;
        String LocalPath = CommonData.SDPath;

        // Creates the output directory and any missing parents before the file path is built
        // inside it.
        File dir = new File(LocalPath);
        if (!dir.exists()){
            dir.mkdirs();
        }


        // The base name always ends in ".jpg"; PNG swaps that suffix to ".png" and any other
        // non-JPEG format to ".webp", so "X.jpg" becomes "X.png".
        FileName = timeLocal().get("FileName");
        if (formats != Bitmap.CompressFormat.JPEG) {
            FileName = FileName.replace(".jpg", formats == Bitmap.CompressFormat.PNG ? ".png" : ".webp");
        }
        LocalPath = LocalPath + "/" + FileName;

        // cropImageUri is the static field set by ImageUtils.cropImage; without a prior crop it is
        // null and the result is "ERROR".
        if (ImageUtils.cropImageUri != null) {
            try {
                DebugFlags.logD("ImageUtilsActivityAPI.this" + "进入压缩,路径：" + ImageUtils.cropImageUri.getPath());

                // The full-size cropped image is decoded through the content resolver; an
                // IOException here or during saving is caught below and also reported as "ERROR".
                Bitmap bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), ImageUtils.cropImageUri);
                DebugFlags.logD("开始压缩限制在200KB内/尺寸");
                Bitmap myBitMap = ImageCompress.getBitmapBySingleMaxScaleSize(bmp,ReqWidth,ReqHeight);
                DebugFlags.logD("开始保存到：" + LocalPath);
                // The path is returned only when saveBitmap reports success.
                if((ImageCompress.saveBitmap(myBitMap, formats, LocalPath, quality)) == true) {
                    return LocalPath;
                } else{
                    DebugFlags.logE("压缩保存失败！");
                    return "ERROR";
                }
            } catch (IOException e) {
                e.printStackTrace();
                DebugFlags.logE("压缩失败！");
                return "ERROR";
            }


        } else {
            //没有裁剪后的图片，无法压缩
            DebugFlags.logD("ImageUtils.cropImageUri = " + "null");
            return "ERROR";
        }

    }

    /**
     * 使用本地时间命名
     */
    public static HashMap<String,String> timeLocal() {

        // Names have second precision, so two calls within the same second produce the same name
        // and therefore the same target path.
        Date datetime = new Date();
        SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DebugFlags.logD("用自己得时间！");
        HashMap<String,String> listAll =  new HashMap<String,String>();
        listAll.put("FileName", time.format(datetime) + ".jpg");
        return listAll;
    }

}
