// Stand-in for the image editor screen: no editor; it copies the input image to the output path
// unchanged and returns "extra_output" and "image_is_edit" (true when the output was written).
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class EditImageActivity extends Activity {
    public static void start(Activity context, String editImagePath, String outputPath, int requestCode) {
        context.startActivityForResult(new Intent(context, EditImageActivity.class)
                .putExtra("file_path", editImagePath)
                .putExtra("extra_output", outputPath), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String outputPath = getIntent().getStringExtra("extra_output");
        boolean written;
        try (BufferedSource in = Okio.buffer(Okio.source(new File(getIntent().getStringExtra("file_path"))));
             BufferedSink out = Okio.buffer(Okio.sink(new File(outputPath)))) {
            out.writeAll(in);
            written = true;
        } catch (IOException e) {
            written = false;
        }
        setResult(written ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("extra_output", outputPath).putExtra("image_is_edit", written));
        finish();
    }
}
