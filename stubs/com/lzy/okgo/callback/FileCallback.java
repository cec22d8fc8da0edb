// Stand-in for OkGo's file callback: writes the response body to destFileDir/destFileName.
package com.lzy.okgo.callback;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        String name = destFileName;
        // With no name given, the name comes only from the last segment of the URL path; OkGo's
        // FileCallback first takes a file name from the response's Content-Disposition header and
        // falls back to the URL only after that.
        if (TextUtils.isEmpty(name)) {
            // no name given: the last segment of the URL
            List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
        }
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, name);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        }
        return file;
    }
}
