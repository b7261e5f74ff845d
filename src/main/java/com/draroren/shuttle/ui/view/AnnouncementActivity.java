/*
 * Shows a paged list of announcements fetched from the server, with pull-to-refresh reloading page
 * 1 and pull-to-load-more requesting the next page. Both gestures and the first load go through
 * loadValue, which sends the token and the current page to the list endpoint. The inner task's
 * parJson turns the response's "data" array into entities with Gson, and its onSuccess or onFailed
 * then replaces or extends announcementEntityList. Tapping a row opens a web view of the detail
 * page for that entry's notice id.
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.entity.AnnouncementEntity;
import com.draroren.shuttle.core.http.VolleyTask;
import com.draroren.shuttle.ui.widget.XListView;
import com.draroren.shuttle.ui.widget.adapter.AnnouncementListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView ownersList;
	private AnnouncementListAdapter announcementAdapter;
	private List<AnnouncementEntity> announcementEntityList;
	private LinearLayout noData;
	/**
	 * Page numbers start at 1; onRefresh resets this, onLoadMore increments it, and the callbacks
	 * treat page 1 as a fresh list rather than an append.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.announcement_list_layout);
		super.onCreate(savedInstanceState);
		initView();
		setTitle("公告");
		setLeftBtnVisible();
	}

	public void initView() {
		noData = (LinearLayout) findViewById(R.id.owners_of_small_speakers_layout_no_data);
		ownersList = (XListView) findViewById(R.id.owners_of_small_speakers_list_xlv);
		announcementAdapter = new AnnouncementListAdapter(this);
		ownersList.setAdapter(announcementAdapter);
		// Load-more stays off until a successful response returns at least 10 items.
		ownersList.setPullLoadEnable(false);
		ownersList.setPullRefreshEnable(true);
		ownersList.setXListViewListener(this);
		ownersList.setOnItemClickListener(this);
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

	private void completLoad() {
		ownersList.stopLoadMore();
		ownersList.stopRefresh();
	}

	/**
	 * 加载公告列表
	 */
	private void loadValue(boolean isShowLoading, boolean isCache) {
		// isCache is not read here; only the token and page reach the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", getUserEntity().getToken());
		params.put("page", String.valueOf(page));
		new AnnouncemenListsTask(AnnouncementActivity.this, getResources()
				.getString(R.string.please_wait_a_latter), true, isShowLoading)
				.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Notice/lists", params);
	}

	/**
	 * 显示公告列表
	 */
	private void displayAnnouncementValues() {
		announcementAdapter.setList(announcementEntityList);
	}

	/**
	 * 获取公告列表任务
	 */
	private class AnnouncemenListsTask extends
			VolleyTask<List<AnnouncementEntity>> {
		public AnnouncemenListsTask(Activity activity, String loadingMessage,
				boolean cancelable, boolean isLoading) {
			super(activity, loadingMessage, cancelable, isLoading);
		}

		@Override
		public List<AnnouncementEntity> parJson(JSONObject jsonObject) {
			// Stays null if "data" is absent or not an array; the inherited volleyError is then
			// set so onSuccess shows it as a toast instead of using the list.
			List<AnnouncementEntity> mList = null;
			try {
				JSONArray mJsonArray = jsonObject.getJSONArray("data");
				Gson gson = new GsonBuilder().create();
				mList = gson
						.fromJson(
								mJsonArray.toString(),
								new TypeToken<List<AnnouncementEntity>>() {
								}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
				volleyError = new VolleyError("JSON解析错误");
			}
			return mList;
		}

		@Override
		public void onSuccess(List<AnnouncementEntity> object) {
			completLoad();
			// On page 1 the adapter is cleared and the list dropped, so the new response replaces
			// the old entries instead of being appended to them.
			if (page == 1) {
				announcementAdapter.clear();
				announcementEntityList = null;
			}
			if (volleyError != null) {
				showToast(volleyError.getMessage());
			} else if (object != null) {
				// A full page of 10 or more items enables load-more; for example, 7 items are
				// treated as the last page and disable it.
				if (object.size() < 10) {
					ownersList.setPullLoadEnable(false);
				} else {
					ownersList.setPullLoadEnable(true);
				}
				if (announcementEntityList == null) {
					announcementEntityList = object;
				} else {
					// Later pages are appended in place to the list kept from the first response,
					// and the adapter is handed that same list again.
					announcementEntityList.addAll(object);
				}
				displayAnnouncementValues();
			}
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			completLoad();
			if (page == 1) {
				announcementAdapter.clear();
				announcementEntityList = null;
			}
			// After a failure load-more is turned off; if nothing is left to show, the empty
			// layout appears and pull-to-refresh is disabled as well.
			ownersList.setPullLoadEnable(false);
			if (announcementEntityList == null
					|| announcementEntityList.size() < 1) {
				noData.setVisibility(View.VISIBLE);
				ownersList.setPullRefreshEnable(false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, cast to int, is used directly as the index into announcementEntityList to
		// find the notice id for the detail URL.
		Intent intent = new Intent(AnnouncementActivity.this,
				WebViewActivity.class);
		String url = "http://api.example/index.php?s=/Jmobile/Notice/detail"
				+ "/notice_id/"
				+ announcementEntityList.get((int)id).getNotice_id();
		intent.putExtra("title", "公告详情");
		intent.putExtra("url", url);
		startActivity(intent);
	}
}
