/*
 * Robolectric tests of the version check that MainActivity runs after login, and of the update
 * download. checkVersion logs in, opens the main screen and waits until the check stores
 * serverVersion in the version_info preferences. The first test accepts the update dialog and runs
 * UpdateService by hand from the recorded service intent. It then checks the downloaded file, the
 * install intent and the notification. The second test raises the local version code to the
 * server's, so no update dialog appears.
 */
package com.draroren.shuttle.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.draroren.shuttle.Backend;
import com.draroren.shuttle.ui.widget.ProgressDialogWidget;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version check and the update download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity checkVersion() {
		MainActivity main = Backend.open(MainActivity.class, Backend.login("13800000001", "123456"));
		SharedPreferences saved = main.getSharedPreferences("version_info", Context.MODE_PRIVATE);
		// The check writes serverVersion when the answer arrives, so its presence marks the check
		// as done; the stub reports version 2.
		Backend.await("the version check", () -> saved.contains("serverVersion"));
		assertEquals("2", saved.getString("serverVersion", null));
		return main;
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		MainActivity main = checkVersion();
		// Local version 1 is below the server's 2, so an update dialog must have been shown.
		assertEquals("1", main.getSharedPreferences("version_info", 0).getString("localVersion", null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.修复已知问题\n2.优化到站时间", shadowOf(dialog).getMessage().toString());
		// A visible negative button means the user may put the update off.
		assertEquals("may be put off", View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DownLoadActivity download = Backend.open(DownLoadActivity.class, Backend.started(main));
		assertEquals("http://shuttle.example/download/shuttle.apk", download.getIntent().getStringExtra("url"));

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("班车", start.getStringExtra("app_name"));
		// Robolectric only records started services, so the service is built from the recorded
		// intent and given one start command by hand.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		Backend.await("the install screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reads the downloaded file through the install intent's path and checks its 64 KiB size
		// and one byte: index 1000 must hold (byte)(1000*31+7), that is (byte)31007, which is 31.
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		assertEquals(64 * 1024, apk.length);
		assertEquals((byte) (1000 * 31 + 7), apk[1000]);
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("班车", shown.extras.getString(Notification.EXTRA_TITLE));

		// Back on the download screen must also finish the main screen, so the app is left.
		download.onBackPressed();
		assertTrue("back leaves the app", main.isFinishing());
	}

	@Test
	public void sameVersionOffersNoUpdate() {
		// Sets the installed version code to 2, the server's version, so no update dialog may
		// follow.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		checkVersion();
		assertTrue("the last dialog is still the login's wait dialog",
				ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialogWidget);
	}
}
