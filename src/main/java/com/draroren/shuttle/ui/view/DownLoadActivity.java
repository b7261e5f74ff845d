/*
 * Starts UpdateService with the incoming "url" extra and the app name, without setting a layout of
 * its own.
 */
package com.draroren.shuttle.ui.view;

import android.content.Intent;
import android.os.Bundle;

import com.draroren.shuttle.R;
import com.draroren.shuttle.utils.Log;

public class DownLoadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("-----------------------dddd");
		String url = getIntent().getStringExtra("url");
		Intent intent = new Intent(this, UpdateService.class);
		// 传送应用名 apk下载地址
		intent.putExtra("app_name", getResources().getString(R.string.app_name));
		intent.putExtra("url", url);
		startService(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving this screen with back also calls exitApp.
		exitApp();
	}
}
