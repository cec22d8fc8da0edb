/*
 * Shows the test layout with a button that does nothing. On creation it deletes login1.jpg from
 * the app's private files directory if the file is there, logging existence before and after the
 * delete.
 */
package com.velriria.inanming.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velriria.inanming.R;
import com.velriria.inanming.activity.BaseActivity;

import java.io.File;

public class TestActivity2 extends BaseActivity {

	Button test_layout_button1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);

		test_layout_button1 = (Button) this.findViewById(R.id.test_layout_button1);
		// 注册按钮点击事件监听器
		test_layout_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 2获取 TestActivity的文件目录
		String out = this.getFilesDir().getAbsolutePath();

		out += "/login1.jpg";
		DebugFlags.logD("TestActivity2类的文件路径：" + out);
		// 3看文件是否存在，存在则删除
		File df2 = new File(out);

		if (df2.exists() == true) {
			DebugFlags.logD("里面文件存在:" + out);
			// Checking exists again afterwards shows in the log whether this delete removed the
			// file.
			df2.delete();
		} else {
			DebugFlags.logE("里面文件不存在:" + out);
		}
		if (df2.exists() == true) {
			DebugFlags.logD("里面文件存在2:" + out);
		} else {
			DebugFlags.logE("里面文件不存在2:" + out);
		}

	}

}
