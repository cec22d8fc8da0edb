/*
 * Scans QR codes from the live camera preview, or from a picked image, and passes the decoded text
 * to a JavaScript method in a web page. The SurfaceView holder callbacks open the camera once the
 * surface exists and release it when the surface goes away. Each preview frame is decoded on a
 * worker thread, with at most one decode running at a time. The static mWebView and callbackMethod
 * must be set before this page starts, because onResult reads them.
 */
package com.velriria.inanming.QR_Code.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velriria.inanming.utils.CommonData;
import com.velriria.inanming.utils.DebugFlags;
import com.velriria.inanming.webViewSettings.WV_AndroidCallJS;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 扫描二维码：识别相机预览画面，或（canScanPhotoalbum为"true"时）相册中选择的图片，
 * 识别结果回调给mWebView中的callbackMethod
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Static and read at result time, so whatever a caller set last is where the next scan result
     * goes.
     */
    public static WebView mWebView;
    public static String callbackMethod;
    private static final int REQUEST_ALBUM = 1;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * True while a frame is being decoded. It stays true after a result so no later frame starts
     * another decode before the page finishes.
     */
    private volatile boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView);
        // Comparing from the literal avoids a crash when the extra is absent. Any other value,
        // including "TRUE", hides the album button.
        if ("true".equals(getIntent().getStringExtra("canScanPhotoalbum"))) {
            Button album = new Button(this);
            album.setText("相册");
            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
                }
            });
            root.addView(album, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        setContentView(root);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no back camera this returns null. The NullPointerException that follows lands
            // in the catch below, like any other open failure.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            //后置摄像头一般横向安装，按屏幕方向旋转预览
            camera.setDisplayOrientation((450 - getWindowManager().getDefaultDisplay().getRotation() * 90) % 360);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is applied only when listed as supported. Otherwise the camera
            // keeps its default focus mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after any setParameters call so it is the size actually in use. onPreviewFrame
            // ignores frames until it is set.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            DebugFlags.logE("打开相机失败：" + e);
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while a decode is running are dropped, not queued.
        if (decoding || previewSize == null) {
            return;
        }
        decoding = true;
        final int w = previewSize.width, h = previewSize.height;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the whole frame without cropping or mirroring. Luminance is read from the
                // first w*h bytes, which is the Y plane of the default NV21 preview format.
                final String text = decode(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the main thread: a hit ends the scan. A miss clears the flag so
                        // the next frame is tried.
                        if (text != null) {
                            onResult(text);
                        } else {
                            decoding = false;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick, and a result with no URI.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = null;
        try {
            // The album image is loaded and decoded on the main thread, unlike camera frames.
            Bitmap bitmap = loadBitmap(data.getData());
            text = bitmap == null ? null : decode(bitmap);
        } catch (IOException e) {
            DebugFlags.logE("读取图片失败：" + e.getMessage());
        }
        if (text != null) {
            onResult(text);
        } else {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }

    //按比例缩小读取图片，长边不超过1024
    private Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inJustDecodeBounds = false;
        // The sample factor is the longer side divided by 1024, using integer division. For
        // example, 4000x3000 gives 3, and 1500x1000 gives max(1, 1) = 1, which is full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void onResult(String text) {
        // Set so any preview frame still in flight stops new decodes while the page is finishing.
        decoding = true;
        DebugFlags.logD("二维码识别结果：" + text);
        WV_AndroidCallJS.androidCallJSCustom1(this, CommonData.CaptureActivity_BD, mWebView, callbackMethod, text);
        finish();
    }

    /**
     * 识别图片中的二维码，未识别到返回null
     */
    public static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One int per pixel. For example, a 1024x768 image needs 786,432 ints.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    private static String decode(LuminanceSource source) {
        try {
            // With no hints, MultiFormatReader tries every format it supports. Any reader failure
            // comes out as NotFoundException, which maps to null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
