/*
 * Asks for a phone number and, if it is non-empty after trimming, opens ForgetPwdActivity with it
 * as the "phone" extra.
 */
package com.draroren.shuttle.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.draroren.shuttle.R;
import com.draroren.shuttle.utils.StringUtils;

/**
 * 找回密码：输入手机号
 */
public class VerifyActivity extends BaseActivity {

	private EditText phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.verify_layout);
		super.onCreate(savedInstanceState);
		phone = (EditText) findViewById(R.id.ed_phone);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		setTitle("找回密码");
		setLeftBtnVisible();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bt_ok) {
			String tel = phone.getText().toString().trim();
			if (StringUtils.isEmpty(tel)) {
				showToast("请输入手机号");
			} else {
				Intent intent = new Intent(this, ForgetPwdActivity.class);
				intent.putExtra("phone", tel);
				startActivity(intent);
				// Finishing here means going back from the next screen skips this one.
				finish();
			}
		}
	}
}
