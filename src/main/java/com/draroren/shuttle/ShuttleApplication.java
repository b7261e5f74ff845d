/*
 * Holds the one Application instance for static access, records the app's version name in
 * GlobalConstants.VERSION at start-up, and owns a single Volley RequestQueue that is created on
 * first use.
 */
package com.draroren.shuttle;

import android.app.Application;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ShuttleApplication extends Application {

	private static ShuttleApplication mInstance;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		mInstance = this;
		try {
			GlobalConstants.VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, VERSION keeps its initial empty value.
			e.printStackTrace();
		}
	}

	public static ShuttleApplication getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The application context is used so the queue, which lives as long as the process,
			// holds no activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// The tag lets pending requests be cancelled together through the queue's cancelAll(tag).
		req.setTag(tag);
		getRequestQueue().add(req);
	}
}
