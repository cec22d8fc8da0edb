/*
 * Converts between files and Base64 text using Android's Base64 with DEFAULT flags, so the encoded
 * output contains line breaks, which the decoder accepts. fileToBase64 reads a whole file into
 * memory and encodes it. base64ToFile decodes a string and writes it to one fixed path under
 * external storage. The two methods share no state and can be called in any order.
 */
package com.velriria.inanming.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片、文件、音频等与 Base64互转
 */
public class FileSwitchBase64 {

    /**
     * 文件转换为Base64字符串
     *
     * @param file 被转换的文件
     * @return Base64字符串，文件为null时返回空串，读取失败时返回null
     */
    public static String fileToBase64(File file) {
        String base64 = null;
        if (file == null) {
            // A null file gives the empty string, while an I/O failure below leaves base64 as
            // null, so callers can tell the two cases apart.
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read, and encoding uses len,
            // the count actually read, rather than the buffer length.
            byte[] bytes = new byte[in.available()];
            int len = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, len, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }


    /**
     * Base64字符串转为文件
     *
     * @param base64 Base64字符串
     * @return 转换生成的文件
     */
    public static File base64ToFile(String base64) {
        File file = null;
        // Every call writes the same file under the external storage root, so each call replaces
        // what the previous call wrote.
        file = new File(Environment.getExternalStorageDirectory(), "/Petssions/record/testFile.amr");
        FileOutputStream out = null;
        try {
            // Parent folders are created first so that createNewFile and the output stream do not
            // fail on a missing directory.
            file.getParentFile().mkdirs();
            if(!file.exists()){
                file.createNewFile();
            }
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            out = new FileOutputStream(file);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[1024];
            int len;
            // The decoded bytes are copied in 1024-byte chunks until the in-memory stream returns
            // -1.
            while ((len = bais.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, including one while closing below, makes the method return null
            // instead of the file.
            file = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }

        return file;
    }
}
