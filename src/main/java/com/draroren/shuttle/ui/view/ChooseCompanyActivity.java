/*
 * Shows a searchable list of companies and returns the chosen one to the caller. Every text change
 * calls getData, which cancels the previous request and starts a new GetListDataTask. Its parJson
 * turns the response array into TypeEntity rows, and onSuccess puts them into both the public list
 * field and the adapter. A tap reads the row at the same position from list and finishes with
 * RESULT_OK and "id" and "name" extras, so list and the adapter must hold the same rows.
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.entity.TypeEntity;
import com.draroren.shuttle.core.http.VolleyTask;
import com.draroren.shuttle.ui.widget.adapter.ChooseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCompanyActivity extends BaseActivity{
	private EditText key;
	private ListView lv;
	public List<TypeEntity> list = new ArrayList<TypeEntity>();
	private ChooseAdapter adapter;
	private GetListDataTask task;	//上一次搜索的请求
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_layout);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		
		setTitle("公司列表");
		setLeftBtnVisible();
		
		// The first load runs with an empty search word, after initView has created the key field
		// that getData reads.
		getData();
	}
	
	private void getData(){
		Map<String,String> par = new HashMap<String,String>();
		par.put("search_word", key.getText().toString().trim());
		if (task != null) {
			task.onCancel(null);	//取消上一次搜索，只显示最后一次的结果
		}
		task = new GetListDataTask(ChooseCompanyActivity.this, getResources()
   				.getString(R.string.please_wait_a_latter), true,false);
		task.getJsonObjectRequest("http://shuttle.example/index.php?s=/Jmobile/Company/companylists", par); 
	}
	
	private void initView(){
		key = (EditText) findViewById(R.id.key);
		lv = (ListView) findViewById(R.id.list);
		adapter = new ChooseAdapter(ChooseCompanyActivity.this);
		lv.setAdapter(adapter);
	}
	
	private void setListener(){ 
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent i = new Intent();
				i.putExtra("id", ChooseCompanyActivity.this.list.get(arg2).getId());
				i.putExtra("name", ChooseCompanyActivity.this.list.get(arg2).getName());
				ChooseCompanyActivity.this.setResult(RESULT_OK, i);
				ChooseCompanyActivity.this.finish();
			}
		});
		key.addTextChangedListener(new watcher());
	}

	private class GetListDataTask extends VolleyTask<List<TypeEntity>> { 
		public GetListDataTask(Activity activity, String message, boolean cancelable,boolean show) {
			super(activity, message, cancelable,show); 
		}
		@Override
		public List<TypeEntity> parJson(JSONObject jsonObject) { 
			// If an item lacks a field, the rows parsed so far are still returned. volleyError is
			// set as well, so onSuccess shows the error instead of using them.
			List<TypeEntity> list = new ArrayList<TypeEntity>(); 
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					TypeEntity entity = new TypeEntity();
					entity.setId(obj.getString("company_id"));
					entity.setName(obj.getString("company_name"));
					list.add(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace(); 
				volleyError = new VolleyError("JSON解析错误");
			}
			return list;
		}
		@Override
		public void onSuccess(List<TypeEntity> result) {
			if (volleyError != null) {
				showToast(volleyError.getMessage());
			} else if (result != null) {
				list = result;
				adapter.setList(list);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// A failed request empties the list, leaving no rows to tap until a later search
			// succeeds.
			list.clear();
			adapter.setList(list); 
		}
	}
	
	class watcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Each keystroke, deletion or paste starts a new search with the trimmed text.
			getData();
		}
		
	}
	
}
