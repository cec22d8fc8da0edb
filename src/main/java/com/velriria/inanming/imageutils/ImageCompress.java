/*
 * Scales bitmaps down to fit a box while keeping their shape, and writes bitmaps to files.
 */
package com.velriria.inanming.imageutils;

import android.graphics.Bitmap;

import com.velriria.inanming.utils.DebugFlags;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片尺寸压缩与保存
 */
public class ImageCompress {

    /**
     * 按同一比例缩小图片，使其宽高不超过ReqWidth、ReqHeight（小图不放大）
     */
    public static Bitmap getBitmapBySingleMaxScaleSize(Bitmap bitmap, int ReqWidth, int ReqHeight) {
        // The smaller ratio keeps both sides within bounds. For example, 4000x3000 into 1000x1000
        // gives min(0.25, 0.333) = 0.25, so the result is 1000x750.
        float scale = Math.min((float) ReqWidth / bitmap.getWidth(), (float) ReqHeight / bitmap.getHeight());
        if (scale >= 1) {
            // Returns the same instance when no scaling is needed, so callers may get their input
            // back.
            return bitmap;
        }
        // The max(1, …) keeps very thin images at least 1 pixel. For example, 10000x1 at 0.1
        // rounds to 0 on the short side, so it becomes 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 按格式和质量把图片写到path，成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path, int quality) {
        // A missing folder makes the stream throw, which returns false. For PNG, compress ignores
        // quality.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            DebugFlags.logE("保存图片失败：" + e.getMessage());
            return false;
        }
    }
}
