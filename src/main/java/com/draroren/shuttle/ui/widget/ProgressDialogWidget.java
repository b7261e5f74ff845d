/*
 * An indeterminate progress dialog with its own layout and message, placed near the top of the
 * screen. The message, "正在载入..." by default, is applied only in onCreate, which runs on the first
 * show.
 */
package com.draroren.shuttle.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draroren.shuttle.R;
import com.draroren.shuttle.ui.view.BaseActivity;

/**
 * 数据加载等待框
 * 
 */

public class ProgressDialogWidget extends ProgressDialog {
	/**
	 * Must be a BaseActivity, because windowDeploy casts it to reach the window manager; any other
	 * Context throws a ClassCastException on the first show.
	 */
	private Context context;
	private TextView define_progress_msg;
	private String message;
	private Window window = null;

	public ProgressDialogWidget(Context context) {
		super(context);
		this.context = context;
		this.message = "正在载入...";
	}

	public ProgressDialogWidget(Context context,String message) {
		super(context);
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_layout);
		define_progress_msg = (TextView) findViewById(R.id.define_progress_msg);
		define_progress_msg.setText(message);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
		windowDeploy();
	}

	// 设置窗口显示
	private void windowDeploy() {
		WindowManager windowManager = ((BaseActivity) context)
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
		window = getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		// Offsets the top-anchored window by an eighth of the display height, for example 240 px
		// on a 1920 px screen.
		wl.y = display.getHeight() / 8;
		wl.gravity = Gravity.TOP;
		window.setAttributes(wl);
	}
}
