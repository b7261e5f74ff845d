/*
 * Sets a new password for the phone number handed in by the calling screen. onCreate reads the
 * phone extra. The submit button runs verifyData, and only when it passes are the phone and an MD5
 * hash of the trimmed password sent through ChangePwdTask. That task finishes the screen when the
 * reply's status is "1".
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.http.VolleyTask;
import com.draroren.shuttle.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity{
	
	private EditText pass;
	private EditText repass;
	private TextView submitBtn;
	/**
	 * Read from the "phone" intent extra in initIntentValue and sent as tel with no check here; it
	 * is null if the caller set no such extra.
	 */
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.forgetpwd_layout);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		setTitle("忘记密码");
		setLeftBtnVisible();
		
		initIntentValue();
	}
	

	private void initIntentValue() {
		phone=getIntent().getStringExtra("phone");
	}

	private void initView() {
		pass=(EditText) findViewById(R.id.ed_pass);
		repass=(EditText) findViewById(R.id.ed_pass2);
		submitBtn=(TextView) findViewById(R.id.bt_ok);	
	}

	private void setListener() {
		submitBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_ok:
			if(verifyData()){
				Map<String, String> map=new HashMap<String, String>();
				map.put("tel", phone);
				// Only the hash of the trimmed new password is sent. The confirmation field is
				// used just for the match check in verifyData.
				map.put("password", StringUtils.md5(pass.getText().toString()
						.trim()));
				new ChangePwdTask(this, getResources().getString(R.string.please_wait_a_latter), true, true)
						.getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/User/forgetpwd", map);
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 校验数据
	 */
	private boolean verifyData() {
		// Checks run in order and stop at the first failure, so one toast at most: empty new
		// password, then empty confirmation, then mismatch. The comparison is on untrimmed text,
		// so "abc" and "abc " differ.
		boolean flag = false;
		if (StringUtils.isEmpty(pass.getText().toString())) {
			showToast("请输入新密码");
		}else if (StringUtils.isEmpty(repass.getText().toString())) {
			showToast("请确认密码");
		} else if(!pass.getText().toString().equals(repass.getText().toString())){
			showToast("两次密码不一致");
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 修改密码
	 */
	private class ChangePwdTask extends VolleyTask<String>{

		public ChangePwdTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		/**
		 * Reads only status. A missing key sets volleyError for onSuccess to report.
		 */
		@Override
		public String parJson(JSONObject response) {
			String data=null;
			try {
				data=response.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				volleyError=new VolleyError("JSON解析错误");
			}
			return data;
		}

		@Override
		public void onSuccess(String result) {
			if(volleyError!=null){
				showToast(volleyError.getMessage());
			}else if(result!=null){
				// On "1" the user is told to log in again with the new password and the screen
				// closes. Other statuses show nothing.
				if("1".equals(result)){
					showToast("请使用新密码重新登录!");
					activity.finish();
				}
			}
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			showToast(volleyError.getMessage());
		}
		
	}

}
