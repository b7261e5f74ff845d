/*
 * Lists the plates the server reports as faulted and lets the user clear the fault on one of them.
 * onCreate sets up the list and click handler, then calls getData, whose GetListDataTask fills the
 * shared list field and the adapter from the response's data array. Tapping a row opens a confirm
 * dialog. Its confirm button passes that row's id to relieveFault, and RelieveFaultTask closes the
 * screen when the reply's status is "1". The click handler reads the same list object the adapter
 * was given, so row positions match list indexes.
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

/**
 * 故障解除
 */
public class FaultOverActivity extends BaseActivity{
	
	private ListView lv;
	private LinearLayout nodata;
	/**
	 * Holds the rows shown by the adapter. GetListDataTask replaces it on a non-empty reply and
	 * clears it on failure, and the click handler indexes into it by row position.
	 */
	public List<TypeEntity> list=new ArrayList<TypeEntity>();
    private ChooseAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fault_layout);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		setTitle("故障解除");
		setLeftBtnVisible();
		getData();
	}
	
	
	/**
	 * 获取故障的车牌号
	 */
	private void getData() {
		// Only the user id and session token are sent, so the server alone decides which plates
		// count as faulted.
		Map<String, String> map=new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("token", getUserEntity().getToken());
		// This load passes false as the last constructor flag, while the relieve request passes
		// true.
		new GetListDataTask(this, getResources().getString(R.string.please_wait_a_latter), true, false)
				.getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/User/platenumfault", map);
	}
	
	private void initView() {
		lv=(ListView) findViewById(R.id.list);
		nodata=(LinearLayout) findViewById(R.id.no_data);
		adapter=new ChooseAdapter(this);
		lv.setAdapter(adapter);
	}
	private void setListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				AlertDialog.Builder dialog=new AlertDialog.Builder(FaultOverActivity.this);
				dialog.setTitle("故障解除");
				// arg2 is the tapped row position. It is final so both this message and the
				// confirm listener below can read it after onItemClick returns.
				dialog.setMessage("您确定要解除"+list.get(arg2).getName()+"故障吗？");
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is read when the user confirms, from whatever list the field
						// holds at that moment.
						relieveFault(list.get(arg2).getId());
					}
				});
				dialog.create().show();
			}
		});
	}

	/**
	 * 解除故障
	 */
	private void relieveFault(String id) {
		// Sends the same user id and token as getData, plus the id of the entry chosen in the
		// dialog.
		Map<String, String> map=new HashMap<String, String>();
		map.put("id", id);
		map.put("user_id", userId);
		map.put("token", getUserEntity().getToken());
		new RelieveFaultTask(this, getResources().getString(R.string.please_wait_a_latter), true, true)
				.getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/User/faultrelieve", map);
	}
	
	
	/**
	 * 故障解除
	 */
	private class RelieveFaultTask extends VolleyTask<String>{

		public RelieveFaultTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		/**
		 * Reads only the top-level status string. If it is missing, the catch sets volleyError, so
		 * onSuccess shows the parse-error toast instead of reading a null status.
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
				// Only status "1" shows the success toast and finishes the screen. Any other
				// status leaves the screen open with no message.
				if("1".equals(result)){
					showToast("解除故障成功");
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
	 * 查询有故障的列表
	 */
	private class GetListDataTask extends VolleyTask<List<TypeEntity>>{

		public GetListDataTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		/**
		 * Builds one TypeEntity per element of the data array, copying id and plate_num into id
		 * and name. On a JSONException the entries read so far are still returned, so a bad third
		 * element yields two rows. A missing data array yields an empty list, and volleyError is
		 * not set here.
		 */
		@Override
		public List<TypeEntity> parJson(JSONObject response) {
			List<TypeEntity> result=new ArrayList<TypeEntity>();
			try {
				JSONArray jsonarray=response.getJSONArray("data");
				for(int i=0;i<jsonarray.length();i++){
					JSONObject obj=jsonarray.getJSONObject(i);
					TypeEntity entity=new TypeEntity();
					entity.setId(obj.getString("id"));
					entity.setName(obj.getString("plate_num"));
					result.add(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onSuccess(List<TypeEntity> result) {
			// An empty result, such as from {"data":[]}, shows the no-data view and leaves the
			// adapter as it was.
			if(result!=null && result.size()>0){
				list=result;
				adapter.setList(list);
			}else{
				nodata.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			// Emptying the list and handing it to the adapter removes stale rows, so old positions
			// cannot be tapped before the no-data view shows.
			list.clear();
			adapter.setList(list);
			nodata.setVisibility(View.VISIBLE);
		}
		
	}

}
