// Stand-in for OkGo's POST request: sends form or multipart bodies with okhttp3 and reports
// upload/download progress and the result to the callback on the main thread.
package com.lzy.okgo;

import android.os.SystemClock;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * execute builds a form body, or a multipart body once any file is set, and wraps it so that each
 * write feeds an upload Meter. It then enqueues the request on a copy of the shared client that
 * carries this request's connect timeout. The response body is wrapped the same way to report
 * download progress. convertSuccess runs on okhttp's worker thread before onSuccess is posted to
 * the main thread, and a non-2xx status, an IOException or a conversion failure reaches onError
 * instead. Each Meter posts progress at most once per 100 ms, except when its byte count reaches
 * the total.
 */
public class PostRequest {
    private final String url;
    private Object tag;
    private long connTimeOut = 60000;
    private HttpParams params = new HttpParams();

    PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    public PostRequest params(HttpParams params) {
        this.params = params;
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final RequestBody body = buildBody();
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final Meter meter = new Meter(contentLength(), true, callback);
                BufferedSink out = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        meter.add(byteCount);
                    }
                });
                body.writeTo(out);
                out.flush();
            }
        };
        Request request = new Request.Builder().url(url).tag(tag).post(counted).build();
        OkGo.CLIENT.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build()
                .newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        OkGo.MAIN.post(() -> callback.onError(call, null, e));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try (Response counting = response.newBuilder().body(countDownload(response.body(), callback)).build()) {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code() + " " + response.message());
                            }
                            T result = callback.convertSuccess(counting);
                            OkGo.MAIN.post(() -> callback.onSuccess(result, call, response));
                        } catch (Exception e) {
                            OkGo.MAIN.post(() -> callback.onError(call, response, e));
                        }
                    }
                });
    }

    /** Form body for plain params, multipart when files are among them. */
    private RequestBody buildBody() {
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
            String fileName = params.fileNamesMap.get(e.getKey());
            String type = URLConnection.guessContentTypeFromName(fileName);
            multipart.addFormDataPart(e.getKey(), fileName,
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), e.getValue()));
        }
        return multipart.build();
    }

    private static ResponseBody countDownload(final ResponseBody body, AbsCallback<?> callback) {
        final Meter meter = new Meter(body.contentLength(), false, callback);
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read > 0) {
                    meter.add(read);
                }
                return read;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }

    /** Counts bytes and posts progress (0..1 of the total, bytes/s) at most every 100 ms and at the end. */
    private static class Meter {
        private final long total;
        private final boolean upload;
        private final AbsCallback<?> callback;
        private final long start = SystemClock.elapsedRealtime();
        private long current;
        private long lastReport;

        Meter(long total, boolean upload, AbsCallback<?> callback) {
            this.total = total;
            this.upload = upload;
            this.callback = callback;
        }

        void add(long bytes) {
            current += bytes;
            long now = SystemClock.elapsedRealtime();
            if (current != total && now - lastReport < 100) {
                return;
            }
            lastReport = now;
            final long size = current;
            final float progress = total > 0 ? (float) size / total : 0;
            final long speed = size * 1000 / Math.max(1, now - start);
            OkGo.MAIN.post(() -> {
                if (upload) {
                    callback.upProgress(size, total, progress, speed);
                } else {
                    callback.downloadProgress(size, total, progress, speed);
                }
            });
        }
    }
}
