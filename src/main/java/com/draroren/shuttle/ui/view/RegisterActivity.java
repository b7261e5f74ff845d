/*
 * Collects a phone number, the password twice, a company and a department, then posts them to the
 * register endpoint. Company and department are picked on other screens started for a result, and
 * onActivityResult stores the returned id and shows the name. Submission runs only after
 * verifyData passes and sends the password as StringUtils.md5 of the trimmed text. RegisterTask
 * closes the screen when the server's status is "1".
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.content.Intent;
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
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * These request codes tell onActivityResult which picker has returned.
	 */
	private static final int CHOOSE_COMPANY = 1;
	private static final int CHOOSE_DEPARTMENT = 2;

	private EditText tel;
	private EditText pass;
	private EditText repass;
	private TextView company;
	private TextView department;
	private TextView submitBtn;
	private String companyId;
	private String departmentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_layout);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		setTitle("注册");
		setLeftBtnVisible();
	}

	private void initView() {
		tel = (EditText) findViewById(R.id.register_tel);
		pass = (EditText) findViewById(R.id.register_pass);
		repass = (EditText) findViewById(R.id.register_pass2);
		company = (TextView) findViewById(R.id.register_company);
		department = (TextView) findViewById(R.id.register_department);
		submitBtn = (TextView) findViewById(R.id.register_submit);
	}

	private void setListener() {
		company.setOnClickListener(this);
		department.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_company:
			startActivityForResult(new Intent(this, ChooseCompanyActivity.class), CHOOSE_COMPANY);
			break;
		case R.id.register_department:
			// A department list needs a company id, so this picker opens only after a company is
			// chosen and receives that id as the "companyid" extra.
			if (StringUtils.isEmpty(companyId)) {
				showToast("请先选择公司");
			} else {
				Intent intent = new Intent(this, ChooseDepartmentActivity.class);
				intent.putExtra("companyid", companyId);
				startActivityForResult(intent, CHOOSE_DEPARTMENT);
			}
			break;
		case R.id.register_submit:
			if (verifyData()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("tel", tel.getText().toString().trim());
				// Only the md5 of the trimmed password leaves the device; the phone number is
				// trimmed too.
				map.put("password", StringUtils.md5(pass.getText().toString().trim()));
				map.put("company_id", companyId);
				map.put("department_id", departmentId);
				new RegisterTask(this, getResources().getString(R.string.please_wait_a_latter), true, true)
						.getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/User/register", map);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, leaves the current choice unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == CHOOSE_COMPANY) {
			companyId = data.getStringExtra("id");
			company.setText(data.getStringExtra("name"));
			// 换了公司，部门需重选
			departmentId = null;
			department.setText("");
		} else if (requestCode == CHOOSE_DEPARTMENT) {
			departmentId = data.getStringExtra("id");
			department.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * 校验数据
	 */
	private boolean verifyData() {
		// The checks run in order and only the first failing one shows a toast, so one problem is
		// reported at a time.
		boolean flag = false;
		if (StringUtils.isEmpty(tel.getText().toString().trim())) {
			showToast("请输入手机号");
		} else if (StringUtils.isEmpty(pass.getText().toString().trim())) {
			showToast("请输入密码");
		} else if (StringUtils.isEmpty(repass.getText().toString().trim())) {
			showToast("请确认密码");
		} else if (!pass.getText().toString().equals(repass.getText().toString())) {
			showToast("两次密码不一致");
		} else if (StringUtils.isEmpty(companyId)) {
			showToast("请选择公司");
		} else if (StringUtils.isEmpty(departmentId)) {
			showToast("请选择部门");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 注册
	 */
	private class RegisterTask extends VolleyTask<String> {

		public RegisterTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		public String parJson(JSONObject response) {
			String data = null;
			try {
				// The task's result is the server's "status" string; a response without it records
				// a VolleyError for onSuccess to show.
				data = response.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				volleyError = new VolleyError("JSON解析错误");
			}
			return data;
		}

		@Override
		public void onSuccess(String result) {
			if (volleyError != null) {
				showToast(volleyError.getMessage());
			} else if ("1".equals(result)) {
				showToast("注册成功，请等待审核");
				activity.finish();
			}
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			showToast(volleyError.getMessage());
		}
	}
}
