/*
 * Downloads a package from the "url" extra in a background task, with a notification whose bar
 * tracks the percentage received, then opens the system installer on the saved file.
 * onStartCommand creates the shared notification builder and manager before starting the task. The
 * task's progress and completion callbacks update that same notification id, and the service stops
 * itself once the download has either succeeded or failed.
 */
package com.draroren.shuttle.ui.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.draroren.shuttle.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 1;

	private NotificationManager notificationManager;
	private Notification.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// builder and notificationManager are used by DownloadTask's callbacks, so they must be
		// set before execute; each new start of the service replaces them.
		builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(intent.getStringExtra("app_name")).setContentText("正在下载").setProgress(100, 0, false);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		new DownloadTask().execute(intent.getStringExtra("url"));
		// START_NOT_STICKY means the service is not restarted if its process is killed partway
		// through.
		return START_NOT_STICKY;
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... urls) {
			// Each download overwrites update.apk in the app's external files directory.
			File file = new File(getExternalFilesDir(null), "update.apk");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				// getContentLength returns -1 when the server sends no length; the total > 0 check
				// then skips progress and the bar stays at 0. For example, 512000 of 1024000 bytes
				// publishes 50.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count = 0;
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					count += n;
					if (total > 0) {
						publishProgress(count * 100 / total);
					}
				}
				out.close();
				in.close();
				conn.disconnect();
				return file;
			} catch (Exception e) {
				Log.e("UpdateService", "下载失败：" + e);
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			builder.setProgress(100, values[0], false).setContentText("已下载" + values[0] + "%");
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}

		@Override
		protected void onPostExecute(File file) {
			// A zero maximum removes the bar, and a null file marks failure; only a real file
			// launches the installer.
			builder.setProgress(0, 0, false).setContentText(file == null ? "下载失败" : "下载完成");
			notificationManager.notify(NOTIFICATION_ID, builder.build());
			if (file != null) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK is needed here because the activity is started from a service context,
				// not an activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			}
			stopSelf();
		}
	}
}
