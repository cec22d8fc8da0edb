/*
 * A test screen that requests CommonData.myPermissions with request code 1 when it is created.
 * Once every permission is granted, it copies login.jpg from CommonData.SDPath into the app's
 * private files directory as login1.jpg, logging whether each file exists before and after. A
 * denial shows a toast and returns false, and other request codes go to BaseActivity. Its button
 * opens TestActivity2, which deletes that same login1.jpg, so the two screens share that one file
 * path.
 */
package com.velriria.inanming.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velriria.inanming.R;
import com.velriria.inanming.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestActivity extends BaseActivity {

	Button test_layout_button1;

	/* 动态请求权限启动代码 */

	@Override
	// 权限申请结果回调
	public boolean handlePermissionResult(int requestCode, boolean allPermissionGranted) {
		// 根据 requestCode判断是哪里的申请

		switch (requestCode) {
		// 本地的读写权限
		case 1:
			// Code 1 matches the requestDangerousPermissions call in onCreate. The copy runs only
			// after every requested permission is granted.
			if (!allPermissionGranted) {// 如果不同意，提示后返回
				Toast.makeText(this, "拒绝了权限，软件会无法正常使用", 1).show();
				return false;
			} else {
				String SOURCE_FILE_PATH = CommonData.SDPath + "/login.jpg";
				DebugFlags.logD("开始复制");

				// 1获取sd卡图片路径
				File sdfile = new File(SOURCE_FILE_PATH);
				if (sdfile.exists() == true) {
					DebugFlags.logD("文件存在:" + sdfile.getAbsolutePath());
				} else {
					DebugFlags.logE("文件不存在:" + sdfile.getAbsolutePath());
				}

				// 2获取 TestActivity的文件目录
				String out = this.getFilesDir().getAbsolutePath();

				out += "/login1.jpg";
				DebugFlags.logD("TestActivity类的文件路径：" + out);
				// 3看文件是否存在
				File df2 = new File(out);

				if (df2.exists() == true) {
					DebugFlags.logD("里面文件存在:" + out);
				} else {
					DebugFlags.logE("里面文件不存在:" + out);
				}
				// 4复制文件
				DebugFlags.logD("开始复制:");
				// copyFile reports nothing back. The exists call on df2 below checks the file
				// system again, so it shows whether the copy created login1.jpg.
				copyFile(SOURCE_FILE_PATH, out);

				// 5看文件是否存在
				if (df2.exists() == true) {
					DebugFlags.logD("里面文件存在:" + out);
				} else {
					DebugFlags.logE("里面文件不存在:" + out);
				}
				DebugFlags.logD("复制完了");
				return true;
			}
		default:
			break;
		}

		// 其他请求交给基类处理
		return super.handlePermissionResult(requestCode, allPermissionGranted);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		// 动态请求以下权限
		requestDangerousPermissions(CommonData.myPermissions, 1);
		test_layout_button1 = (Button) this.findViewById(R.id.test_layout_button1);
		// 注册按钮点击事件监听器
		test_layout_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TestActivity.this, TestActivity2.class);
				startActivity(intent);
			}
		});

	}

	public static void copyFile(String fromFile, String toFile) {
		// 创建源文件和目标文件
		File sourceFile = new File(fromFile);
		File targetFile = new File(toFile);

		// 确认复制文件所在的存储路径存在，不存在则创建
		File parentFile = targetFile.getParentFile();
		// Missing parent directories of the target are created first so that opening the output
		// stream can succeed.
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		// 3、将文件复制到指定路径下
		if (sourceFile.exists()) {
			// 创建输入/输出流
			InputStream input = null;
			OutputStream output = null;
			try {
				input = new FileInputStream(sourceFile);
				// The input is opened before the output, so if the source cannot be opened, the
				// target is never created or truncated.
				output = new FileOutputStream(targetFile);
			} catch (FileNotFoundException e) {
				System.out.println("文件未找到！");
				e.printStackTrace();
			}
			// 指定字节数组
			byte[] buffer = new byte[1444];

			int temp = 0;
			try {
				// 任一流未能打开时不复制
				if (input != null && output != null) {
					// read returns the number of bytes read, or -1 at the end of the file, and
					// only that many bytes are written. A 3000-byte file is copied in chunks of
					// 1444, 1444 and 112 bytes.
					while ((temp = input.read(buffer)) != -1) {// 从字节流中读取数据
						output.write(buffer, 0, temp);// 将读取到的数据写入文件
					}
				}
			} catch (IOException e) {
				System.out.println("===========从模板文件读取时报错！===========");

			} finally {// 将输入/输出流关闭
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					System.out.println("===========输入流关闭报错！===========");
					e.printStackTrace();
				}
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					System.out.println("===========输出流关闭报错！===========");
					e.printStackTrace();
				}
			}

		} else {
			System.out.println("===========BatchDownloadAction2中复制模板文件不存在！===========");
		}
	}
}
