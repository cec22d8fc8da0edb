/*
 * Builds output paths for edited images under CommonData.SDPath/edit.
 */
package com.velriria.inanming.imageEditor;

import com.velriria.inanming.utils.CommonData;

import java.io.File;

/**
 * 图片编辑相关文件
 */
public class FileUtils {

    /**
     * 生成图片编辑后的输出文件 SDPath/edit/时间戳.jpg
     */
    public static File genEditFile() {
        // SDPath is built from MyApplication.getFilesDir, so this must run after the Application's
        // onCreate.
        File dir = new File(CommonData.SDPath + "/edit");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current millisecond. Two calls within the same millisecond return the same
        // file.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
