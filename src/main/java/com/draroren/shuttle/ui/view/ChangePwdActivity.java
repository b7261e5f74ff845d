/*
 * Lets the signed-in user change their password. onClick runs verifyData on the three fields and,
 * only when every check passes, posts the token, user id and hashed new password through
 * ChangePwdTask. On status "1", onSuccess writes the new password into the stored user entity,
 * saves it and closes the screen. Parse failures reach onSuccess through the task's volleyError
 * field.
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.entity.UserEntity;
import com.draroren.shuttle.core.http.VolleyTask;
import com.draroren.shuttle.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity{
	private EditText pass_o;
	private EditText pass_n;
	private EditText repass;
	private TextView submitBtn;
	
	/**
	 * The layout is set before the base onCreate runs, and initView must come before setListener
	 * because it looks up the button the listener is attached to.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_pwd_layout);
		super.onCreate(savedInstanceState); 
		initView();
		setListener();
		
		setTitle("修改密码");
		setLeftBtnVisible();
	}

	private void initView(){
		pass_o = (EditText) findViewById(R.id.ed_pass_o);
		pass_n = (EditText) findViewById(R.id.ed_pass_n);
		repass = (EditText) findViewById(R.id.ed_pass2);
		submitBtn = (TextView) findViewById(R.id.bt_ok);
	}
	
	private void setListener(){
		submitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.bt_ok:
			if(verifyData()){
				// userId is inherited from the base activity. Only the new password is trimmed and
				// passed through StringUtils.md5, while the old one is checked locally and never
				// sent.
				Map<String,String> par = new HashMap<String,String>();
				par.put("token",getUserEntity().getToken());
				par.put("user_id",userId);
				par.put("password",StringUtils.md5(pass_n.getText().toString().trim()));
				new ChangePwdTask(ChangePwdActivity.this, getResources()
						.getString(R.string.please_wait_a_latter), true,true)
				.getJsonObjectRequest("http://shuttle.example/index.php?s=/Jmobile/User/savepwd", par);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Checks run in order and stop at the first failure, which shows its own toast. Example: old
	 * "abc" matching the stored password, new "abc" and repeat "abc" pass the first five checks
	 * and fail the last, so no request is sent. The old password is compared untrimmed with the
	 * plain value held in the user entity.
	 */
	private boolean verifyData(){
		boolean verify = false;
		if (StringUtils.isEmpty(pass_o.getText().toString())) {
			showToast("请输入旧密码");
		} else if (!getUserEntity().getPassword().equals(pass_o.getText().toString())) {
			showToast("旧密码错误");
		} else if (StringUtils.isEmpty(pass_n.getText().toString())) {
			showToast("请输入新密码");
		} else if (StringUtils.isEmpty(repass.getText().toString())) {
			showToast("请确认密码");
		} else if (!pass_n.getText().toString().equals(repass.getText().toString())) {
			showToast("两次密码不一致");
		} else if (pass_n.getText().toString().equals(pass_o.getText().toString())){
			showToast("新密码与原密码一致");
		}else {
			verify = true;
		}
		return verify;
	}
	
	
	private class ChangePwdTask extends VolleyTask<String>{ 
		
		public ChangePwdTask(Activity activity, String message, boolean cancelable,boolean show) {
			super(activity, message, cancelable,show); 
		}

		@Override
		public String parJson(JSONObject jsonObject) {
			String status = null;
			try { 
				status = jsonObject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				volleyError = new VolleyError("JSON解析错误");
			}
			return status;
		}

		@Override
		public void onSuccess(String result) { 
			// A parse error leaves status null and volleyError set, so the error message is shown.
			// Any status other than "1" changes nothing.
			if(volleyError != null){
				ChangePwdActivity.this.showToast(volleyError.getMessage());
			} else if(result != null){
				if("1".equals(result)){
					ChangePwdActivity.this.showToast("修改密码成功!");
					UserEntity user = getUserEntity();
					user.setPassword(pass_n.getText().toString().trim());
					saveUser(user);
					activity.finish();
				} 
			}
		}

		@Override
		public void onFailed(VolleyError error) { 
			ChangePwdActivity.this.showToast(error.getMessage());
		}  

	}
	
	 
	
}
