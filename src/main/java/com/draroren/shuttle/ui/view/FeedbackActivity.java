/*
 * Collects free-text feedback and posts it with the user id. The button handler trims the text and
 * rejects an empty string; otherwise it calls sendFeedback, whose FeedbackTask finishes the screen
 * once the reply's status is "1".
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
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity{
	
	private EditText ed;
	private TextView bt;
	/**
	 * Trimmed feedback text, set in onClick just before sendFeedback reads it, so sendFeedback
	 * relies on that assignment having happened first.
	 */
	private String str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.feedback_layout);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		setTitle("意见反馈");
		setLeftBtnVisible();
	}
	
	private void initView() {
		ed=(EditText) findViewById(R.id.ed);
		bt=(TextView) findViewById(R.id.bt);
	}
	private void setListener() {
		bt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Passes the click to the base class before this switch checks the id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt:
			// Trimming makes whitespace-only input count as empty: "   " becomes "" and gets the
			// toast.
			str=ed.getText().toString().trim();
			if(StringUtils.isEmpty(str)){
				showToast("反馈内容不可为空");
			}else{
				sendFeedback();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 反馈意见
	 */
	private void sendFeedback() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("user_id", userId);
		// Unlike the fault screens, no token is sent, only user_id and content.
		map.put("content", str);
		new FeedbackTask(this, getResources().getString(R.string.please_wait_a_latter), true, true)
				.getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/FeedBack/addfeedback", map);
	}
	
	
	/**
	 * 意见反馈
	 */
	private class FeedbackTask extends VolleyTask<String>{

		public FeedbackTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		/**
		 * Reads only status. A missing key sets volleyError, so onSuccess shows the parse-error
		 * toast.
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
				// Only "1" shows the thanks toast and closes the screen. Other statuses leave the
				// text in place with no message.
				if("1".equals(result)){
					showToast("反馈成功，谢谢您的意见");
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
