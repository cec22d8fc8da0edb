// Stand-in for OkGo's request parameters: plain values and files, sent by PostRequest.
package com.lzy.okgo.model;

import java.io.File;
import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();
    /** The file name each file part is sent under. */
    public final LinkedHashMap<String, String> fileNamesMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, File file, String fileName) {
        fileParamsMap.put(key, file);
        fileNamesMap.put(key, fileName);
    }
}
