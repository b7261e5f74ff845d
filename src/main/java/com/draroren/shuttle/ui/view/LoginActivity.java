/*
 * Signs a user in with phone number and password, links to registration and password recovery, and
 * routes to the next screen. The login button runs verifyData and then loginTask, which posts the
 * phone number and an MD5 hash of the password. LoginTask maps the reply's data object to a
 * UserEntity with Gson, copies token and user id into GlobalConstants, and saves the user. It then
 * opens PendingActivity or MainActivity depending on status. Back must be pressed twice within two
 * seconds to leave the app.
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draroren.shuttle.GlobalConstants;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.entity.UserEntity;
import com.draroren.shuttle.core.http.VolleyTask;
import com.draroren.shuttle.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {

	private TextView loginBtn;
	private TextView register;
	private EditText pass;
	private EditText userName;
	/**
	 * Set by verifyData with just the password, then replaced by the Gson-built entity in parJson
	 * and again in onSuccess.
	 */
	private UserEntity user;
	private TextView forget_pass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
		setListener();
	}

	public void initView() {
		userName = (EditText) findViewById(R.id.login_layout_user_edit);
		pass = (EditText) findViewById(R.id.login_layout_pass_edit);
		loginBtn = (TextView) findViewById(R.id.login_layout_btn_login);
		register = (TextView) findViewById(R.id.register);
		forget_pass = (TextView) findViewById(R.id.forget_pass);
	}

	public void setListener() {
		loginBtn.setOnClickListener(this);
		register.setOnClickListener(this);
		forget_pass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.register:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forget_pass:
			intent = new Intent(this, VerifyActivity.class);
			startActivity(intent);
			break;
		case R.id.login_layout_btn_login:
			if (verifyData()) {
				loginTask();
			}
			break;

		default:
			break;
		}
	}

	private boolean verifyData() {
		boolean flag = false;
		// Both fields are trimmed before the empty check, so whitespace-only input is rejected.
		if (StringUtils.isEmpty(userName.getText().toString().trim())) {
			showToast("请输入用户名");
		} else if (StringUtils.isEmpty(pass.getText().toString().trim())) {
			showToast("请输入密码");
		} else {
			user = new UserEntity();
			user.setPassword(pass.getText().toString().trim());
			flag = true;
		}
		return flag;
	}

	/**
	 * 用户登陆请求
	 */
	private void loginTask() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tel", userName.getText().toString().trim());
		// The trimmed password is hashed with StringUtils.md5 before sending, as on the
		// password-reset screen.
		map.put("password", StringUtils.md5(pass.getText().toString().trim()));
		new LoginTask(this, getResources().getString(R.string.please_wait_a_latter), true, true)
				.getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/User/login", map);
	}

	/**
	 * 用户登陆
	 */
	private class LoginTask extends VolleyTask<UserEntity> {
		public LoginTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		public UserEntity parJson(JSONObject response) {
			UserEntity data = null;
			try {
				// The whole data object is handed to Gson, so its keys must match UserEntity's
				// field names to fill them. A missing data object sets volleyError and returns
				// null.
				JSONObject jsonObject = response.getJSONObject("data");
				Gson gson=new GsonBuilder().create();
				user=gson.fromJson(jsonObject.toString(), UserEntity.class);
				data=user;
			} catch (JSONException e) {
				e.printStackTrace();
				volleyError = new VolleyError("JSON解析错误");
			}
			return data;
		}

		@Override
		public void onSuccess(UserEntity result) {
			if (volleyError != null) {
				showToast(volleyError.getMessage());
			} else if (result != null) {
				user = result;
				// The global token and user id are replaced only when the reply carries a
				// non-empty token; otherwise the earlier values stay.
				if(!StringUtils.isEmpty(user.getToken())){
					GlobalConstants.TOKEN=user.getToken();
					GlobalConstants.USERID=user.getUser_id();
				}
				// The saved entity gets the password field's raw, untrimmed text before saveUser
				// stores it.
				result.setPassword(pass.getText().toString());
				saveUser(result);
				Intent intent;
				// With status "1", PendingActivity opens and the login screen stays beneath it.
				// Any other status opens MainActivity and finishes this screen.
				if("1".equals(user.getStatus())){
					intent = new Intent(activity,PendingActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(activity,MainActivity.class);
					startActivity(intent);
					activity.finish();
				}
			}
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			showToast(volleyError.getMessage());
		}

	}

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	long touchTime=0;
	@Override
	public void onBackPressed() {
		// 双击退出程序
		long currentTime = System.currentTimeMillis();
		// Example: a press at 10000 ms toasts and records 10000. A press at 11500 is 1500 ms later
		// and calls exitApp, while one at 12500 would toast again and reset the time.
		if (currentTime - touchTime >= 2000) {
			Toast.makeText(this, getString(R.string.double_click_to_exit), Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			exitApp();
		}
	}
}
