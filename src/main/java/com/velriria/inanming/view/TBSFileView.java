/*
 * Shows a file's name in a centred TextView that fills the frame. show asks the listener for the
 * file, and the listener calls displayFile. onStopDisplay clears the text.
 */
package com.velriria.inanming.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

/**
 * 文档预览控件：文档渲染器的普通替身，只在TextView中显示文件名，不渲染文档内容
 */
public class TBSFileView extends FrameLayout {

    private TextView fileNameView;
    private OnGetFilePathListener onGetFilePathListener;

    public TBSFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fileNameView = new TextView(context);
        fileNameView.setGravity(Gravity.CENTER);
        addView(fileNameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnGetFilePathListener(OnGetFilePathListener onGetFilePathListener) {
        this.onGetFilePathListener = onGetFilePathListener;
    }

    /**
     * 通过监听获取文件路径，监听中再调用displayFile显示
     */
    public void show() {
        if (onGetFilePathListener != null) {
            // Nothing happens when no listener is set. The listener receives this view so it can
            // call displayFile.
            onGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        fileNameView.setText(file.getName());
    }

    public void onStopDisplay() {
        fileNameView.setText("");
    }

    public interface OnGetFilePathListener {
        void onGetFilePath(TBSFileView view);
    }
}
