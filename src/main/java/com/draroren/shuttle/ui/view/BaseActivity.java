/*
 * Gives every screen a shared list of open activities, a title bar with an optional back button,
 * and the logged-in user kept as JSON in the "user_info" preferences. onCreate registers the
 * activity and loads userId, onDestroy unregisters it, and exitApp finishes every activity still
 * in the list. Subclasses that handle clicks call super.onClick so the back button keeps working.
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：标题栏、用户信息、提示、拨号、退出
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** 已打开的界面，退出程序时逐个关闭 */
	private static List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Holds the simple name of the runtime subclass, for example "MainActivity".
	 */
	protected String TAG = getClass().getSimpleName();

	protected String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		// With no saved user this is null, because getUserEntity then returns an empty entity.
		userId = getUserEntity().getUser_id();
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * This overloads Activity.setTitle(CharSequence); String arguments come here and need a
	 * title_text view in the current layout.
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
	}

	/**
	 * 显示标题栏左侧的返回按钮
	 */
	public void setLeftBtnVisible() {
		View left = findViewById(R.id.title_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left) {
			finish();
		}
	}

	public UserEntity getUserEntity() {
		String json = getSharedPreferences("user_info", MODE_PRIVATE).getString("user", null);
		// Without a saved user this returns an empty UserEntity, so callers get null fields rather
		// than a null object.
		return json == null ? new UserEntity() : new Gson().fromJson(json, UserEntity.class);
	}

	public void saveUser(UserEntity user) {
		SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();
		editor.putString("user", new Gson().toJson(user));
		editor.commit();
		// userId is updated as well, so this screen uses the new user at once without restarting.
		userId = user.getUser_id();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 拨打电话
	 */
	public void call(String tel) {
		// ACTION_DIAL opens the dialer with the number filled in; the call itself is not placed.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * 关闭所有界面，退出程序
	 */
	public void exitApp() {
		// The loop runs over a copy, so removals made by onDestroy cannot disturb it.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
