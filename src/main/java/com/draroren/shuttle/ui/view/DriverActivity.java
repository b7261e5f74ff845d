/*
 * Shows the driver contact list page by page in a pull-to-refresh XListView and dials a driver
 * when a row is tapped. loadValue sends the user id and the current page. Refresh resets page to 1
 * and load-more increments it. DriverListTask's onSuccess restarts driverEntityList on page 1 or
 * appends to it, then hands it to the adapter.
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.entity.DriverEntity;
import com.draroren.shuttle.core.http.VolleyTask;
import com.draroren.shuttle.ui.widget.XListView;
import com.draroren.shuttle.ui.widget.adapter.DriverAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	
	private XListView ownersList;
	private LinearLayout noData;

	private List<DriverEntity> driverEntityList;
	private DriverAdapter driverAdapter;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.driver_list_layout);
		super.onCreate(savedInstanceState); 
		initView() ;
		setTitle("司机通讯录");
		setLeftBtnVisible();
	}

	public void initView() {
		noData = (LinearLayout) findViewById(R.id.owners_of_small_speakers_layout_no_data);
		ownersList = (XListView) findViewById(R.id.owners_of_small_speakers_list_xlv);
		driverAdapter = new DriverAdapter(DriverActivity.this);
		ownersList.setAdapter(driverAdapter);
		// Load-more stays off until a full page of 10 rows shows there may be more.
		ownersList.setPullLoadEnable(false);
		ownersList.setPullRefreshEnable(true);
		ownersList.setXListViewListener(DriverActivity.this);
		ownersList.setOnItemClickListener(DriverActivity.this);
		
		loadValue(false, false);
	}  
	
	@Override
	public void onRefresh() {
		page = 1;
		loadValue(false, true);
	}

	@Override
	public void onLoadMore() {
		page++;
		loadValue(false, true);
	}
	
	private void completLoad(){
		ownersList.stopLoadMore();
		ownersList.stopRefresh();
	}
	
	private void loadValue(boolean showProgress, boolean hideProgress){
		Map<String,String> par = new HashMap<String,String>();
		par.put("user_id",userId); 
		par.put("page",String.valueOf(page));
		new DriverListTask(DriverActivity.this, getResources().getString(R.string.please_wait_a_latter), true,showProgress)
		.getJsonObjectRequest("http://shuttle.example/index.php?s=/Jmobile/User/driver",par); 
	}
	
	private void displayDriverValues(){ 
		driverAdapter.setList(driverEntityList); 
	}

	
	/**
	 * 查询司机列表
	 */
	private class DriverListTask extends VolleyTask<List<DriverEntity>> {
		public DriverListTask(Activity activity, String message, boolean cancelable,boolean show) {
			super(activity, message, cancelable,show); 
		}

		@Override
		public List<DriverEntity> parJson(JSONObject jsonObject) { 
			// A parse error yields null rather than a partial list, so onSuccess shows the error
			// and adds nothing.
			List<DriverEntity> resultList =  null;
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				Gson g = new GsonBuilder().create();
				List<DriverEntity> list = new ArrayList<DriverEntity>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i); 
					DriverEntity driver = g.fromJson(obj.toString(), DriverEntity.class);
					list.add(driver);
				}
				resultList = list;
			} catch (JSONException e) {
				e.printStackTrace();
				volleyError = new VolleyError("JSON解析错误");
			} 
			return resultList;
		}

		@Override
		public void onSuccess(List<DriverEntity> result) {
			completLoad(); 
			// Page 1 replaces everything: the adapter is cleared even when the response failed to
			// parse.
			if (page == 1) {
				driverAdapter.clear();
				driverEntityList = null;
			}
			if (volleyError != null) {
				showToast(volleyError.getMessage());
			} else {
				if (result != null) {
					// Fewer than 10 rows is taken as the last page. Example: page 2 returning 7
					// rows appends them and turns load-more off, while 10 rows keep it on for page
					// 3.
					if (result.size() < 10) {
						ownersList.setPullLoadEnable(false);
					} else {
						ownersList.setPullLoadEnable(true);
					}
					if (driverEntityList == null) {
						driverEntityList = result;
					} else {
						driverEntityList.addAll(result);
					}
					displayDriverValues();
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			completLoad(); 
			if (page == 1) {
				driverAdapter.clear();
				driverEntityList = null;
			}  
			ownersList.setPullLoadEnable(false);
			// With no rows at all, the empty view is shown and pull-to-refresh is disabled too.
			if (driverEntityList == null || driverEntityList.size() < 1) {
				noData.setVisibility(View.VISIBLE);
				ownersList.setPullRefreshEnable(false);
			}
		} 
	} 

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row id arg3 is the index into driverEntityList, and that driver's tel goes to the
		// inherited call method.
		call(driverEntityList.get((int)arg3).getTel());
	}
}
