/*
 * Builds the home screen: a set of entry buttons that each open another screen, a list of the
 * user's stations loaded from the server, and a list of buses loaded when a station row is tapped.
 * onCreate wires the buttons and then starts the station request and a version check. Each request
 * is a VolleyTask subclass whose parJson turns the server JSON into a result for onSuccess, and
 * whose onFailed shows or logs the error. The version check stores the server and local codes in
 * the "version_info" preferences and opens an update dialog when the server's code is higher.
 */
package com.draroren.shuttle.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.entity.SiteEntity;
import com.draroren.shuttle.core.entity.VersionEntity;
import com.draroren.shuttle.core.http.VolleyTask;
import com.draroren.shuttle.ui.widget.BusInfo;
import com.draroren.shuttle.ui.widget.SiteInfo;
import com.draroren.shuttle.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：各功能入口、我的站点及到站车辆、版本检查
 */
public class MainActivity extends BaseActivity {

	/** 入口按钮与对应的界面 */
	private static final int[] ENTRY_IDS = { R.id.main_announcement, R.id.main_driver, R.id.main_feedback,
			R.id.main_fault_up, R.id.main_fault_over, R.id.main_change_pwd };
	/**
	 * ENTRY_SCREENS pairs with ENTRY_IDS by index: the button at ENTRY_IDS[i] opens
	 * ENTRY_SCREENS[i]. Both arrays must keep the same order and length, or onClick reads past the
	 * end or opens the wrong screen.
	 */
	private static final Class<?>[] ENTRY_SCREENS = { AnnouncementActivity.class, DriverActivity.class,
			FeedbackActivity.class, FaultUpActivity.class, FaultOverActivity.class, ChangePwdActivity.class };

	private LinearLayout sites;
	private LinearLayout buses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_layout);
		super.onCreate(savedInstanceState);
		for (int id : ENTRY_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		sites = (LinearLayout) findViewById(R.id.main_sites);
		buses = (LinearLayout) findViewById(R.id.main_buses);
		setTitle(getString(R.string.app_name));
		getSites();
		checkVersion();
	}

	@Override
	public void onClick(View v) {
		// super.onClick handles the title bar's back button; the loop then starts the screen
		// paired with the tapped entry, and ids not in ENTRY_IDS start nothing.
		super.onClick(v);
		for (int i = 0; i < ENTRY_IDS.length; i++) {
			if (v.getId() == ENTRY_IDS[i]) {
				startActivity(new Intent(this, ENTRY_SCREENS[i]));
			}
		}
	}

	/**
	 * 我的站点
	 */
	private void getSites() {
		Map<String, String> map = new HashMap<String, String>();
		// Both values come from the user saved in preferences and are null before any login.
		map.put("user_id", userId);
		map.put("token", getUserEntity().getToken());
		new SiteListTask(this, getResources().getString(R.string.please_wait_a_latter), true, false)
				.getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/Station/lists", map);
	}

	/**
	 * 站点的车辆
	 */
	private void getBuses(String stationId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("station_id", stationId);
		map.put("token", getUserEntity().getToken());
		new BusListTask(this, getResources().getString(R.string.please_wait_a_latter), true, true)
				.getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/Bus/lists", map);
	}

	/**
	 * 版本检查
	 */
	private void checkVersion() {
		new VersionTask(this).getJsonObjectRequest("http://api.shuttle.example/index.php?s=/Jmobile/Version/check",
				new HashMap<String, String>());
	}

	private void showUpdateDialog(final VersionEntity version) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("发现新版本");
		dialog.setMessage(version.getContent());
		dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download screen receives the server's package path as the "url" extra.
				Intent intent = new Intent(MainActivity.this, DownLoadActivity.class);
				intent.putExtra("url", version.getPath());
				startActivity(intent);
			}
		});
		// 强制更新时不可取消
		boolean mustUpdate = "1".equals(version.getMust_update());
		if (!mustUpdate) {
			dialog.setNegativeButton("以后再说", null);
		}
		dialog.setCancelable(!mustUpdate);
		dialog.create().show();
	}

	private class SiteListTask extends VolleyTask<List<SiteEntity>> {

		public SiteListTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		public List<SiteEntity> parJson(JSONObject response) {
			List<SiteEntity> list = null;
			try {
				// Gson maps each element of the "data" array to a SiteEntity. A response without a
				// "data" array throws JSONException, which leaves list null and records a
				// VolleyError that onSuccess shows instead of the list.
				list = new GsonBuilder().create().fromJson(response.getJSONArray("data").toString(),
						new TypeToken<List<SiteEntity>>() {
						}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
				volleyError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<SiteEntity> result) {
			if (volleyError != null) {
				showToast(volleyError.getMessage());
			} else if (result != null) {
				// Clearing first stops a repeated load from appending a second copy of the rows.
				sites.removeAllViews();
				for (final SiteEntity site : result) {
					SiteInfo info = new SiteInfo(MainActivity.this, site.getStation_name());
					info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// site is final for each pass of the loop, so each row requests the
							// buses of its own station.
							getBuses(site.getId());
						}
					});
					sites.addView(info);
				}
			}
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			showToast(volleyError.getMessage());
		}
	}

	private class BusListTask extends VolleyTask<JSONArray> {

		public BusListTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		public JSONArray parJson(JSONObject response) {
			JSONArray data = null;
			try {
				data = response.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
				volleyError = new VolleyError("JSON解析错误");
			}
			return data;
		}

		@Override
		public void onSuccess(JSONArray result) {
			if (volleyError != null) {
				showToast(volleyError.getMessage());
			} else if (result != null) {
				// Old rows are removed before parsing starts. If a bus lacks one of the four keys,
				// the JSONException stops the loop, the buses before it stay shown, and a toast
				// appears. For example, with three buses and the second missing "angle", only the
				// first is listed.
				buses.removeAllViews();
				try {
					for (int i = 0; i < result.length(); i++) {
						JSONObject bus = result.getJSONObject(i);
						buses.addView(new BusInfo(MainActivity.this, bus.getString("plate_num"),
								bus.getString("distance"), bus.getString("minute"), R.drawable.bus,
								bus.getString("angle")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("JSON解析错误");
				}
			}
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			showToast(volleyError.getMessage());
		}
	}

	private class VersionTask extends VolleyTask<VersionEntity> {

		public VersionTask(Activity activity) {
			super(activity);
		}

		@Override
		public VersionEntity parJson(JSONObject response) {
			VersionEntity version = null;
			try {
				// A missing or non-object "data" leaves version null without recording an error,
				// so onSuccess returns quietly and no dialog appears.
				version = new Gson().fromJson(response.getJSONObject("data").toString(), VersionEntity.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return version;
		}

		@Override
		public void onSuccess(VersionEntity result) {
			if (result == null) {
				return;
			}
			int localVersion = 0;
			try {
				// If the package lookup fails, the local code stays 0, so any positive server code
				// offers an update.
				localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor editor = getSharedPreferences("version_info", MODE_PRIVATE).edit();
			editor.putString("serverVersion", result.getVersion_code());
			editor.putString("localVersion", "" + localVersion);
			editor.commit();
			VersionEntity version = getVersion(activity);
			// parseInt throws NumberFormatException when either stored code is not an integer. For
			// example, server "12" against local 11 gives 12 > 11 and the dialog opens, while
			// equal codes show nothing.
			if (Integer.parseInt(version.getVersion_code()) > Integer.parseInt(version.getLocalVersion())) {
				showUpdateDialog(result);
			}
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			// Failures of the version check are only logged, while the two list tasks show a
			// toast.
			Log.e(TAG, "版本检查失败：" + volleyError.getMessage());
		}
	}
}
