/*
 * Robolectric tests of VolleyTask, run through a small String subclass whose callbacks record the
 * outcome in the shared answer field. Each test checks that field after idling the main looper
 * through Backend.await. The tests cover four cases: no network, a refused connection, a multipart
 * upload of several files, and cancelling one upload while another request still completes.
 */
package com.draroren.shuttle.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.VolleyError;
import com.draroren.shuttle.Backend;
import com.draroren.shuttle.R;
import com.draroren.shuttle.ui.view.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VolleyTaskTest {

	/**
	 * API root on the stub backend; File/upload and Version/check are appended to it.
	 */
	private static final String API = "http://api.shuttle.example/index.php?s=/Jmobile/";

	private final Activity activity = Robolectric.setupActivity(LoginActivity.class);
	/**
	 * Stays null until a callback fires, so a null after waiting shows that neither onSuccess nor
	 * onFailed ran.
	 */
	private String answer;

	private class Task extends VolleyTask<String> {
		Task(Activity activity) {
			super(activity);
		}

		@Override
		public String parJson(JSONObject jsonObject) {
			// Passes only the data member of the reply on to onSuccess as text; for a JSON array
			// this is the array's JSON text, as the upload test expects.
			return jsonObject.optString("data");
		}

		@Override
		public void onSuccess(String data) {
			answer = "ok " + data;
		}

		@Override
		public void onFailed(VolleyError volleyError) {
			answer = "failed " + volleyError.getMessage();
		}
	}

	@Test
	public void noNetworkToastsAndSendsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the task must toast the connection warning and send no request
		// at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		new Task(activity).getJsonObjectRequest("http://localhost:1/none", new HashMap<String, String>());
		assertEquals("网络异常，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500); // a request sent to the closed port would have failed by now
		// A condition that is always true makes await idle the main looper just once, delivering
		// any queued callback before the null check.
		Backend.await("the main looper", () -> true);
		assertNull(answer);
	}

	@Test
	public void unreachableBackendFailsWithLoadedText() {
		// Port 1 on localhost refuses the connection, so onFailed must get an error whose message
		// is the app's volley_no_connection_error string.
		new Task(activity).getJsonObjectRequest("http://localhost:1/none", new HashMap<String, String>());
		Backend.await("the failure", () -> answer != null);
		assertEquals("failed " + activity.getString(R.string.volley_no_connection_error), answer);
	}

	@Test
	public void postFileUploadsEveryFile() throws Exception {
		// Sizes of 5 and 3000 bytes let the stub echo each part back as name:size, which gives the
		// JSON array expected below.
		File one = write("one.txt", 5), two = write("two.bin", 3000);
		Map<String, String> params = Collections.singletonMap("user_id", "1");
		new Task(activity).postFile(API + "File/upload",
				Arrays.asList(one.getPath(), two.getPath()), params);
		Backend.await("the upload answer", () -> answer != null);
		assertEquals("ok [\"one.txt:5\",\"two.bin:3000\"]", answer);
	}

	@Test
	public void cancelStopsItsOwnUploadAlone() throws Exception {
		new Task(activity).getJsonObjectRequest(API + "Version/check", new HashMap<String, String>());
		Task upload = new Task(activity);
		upload.postFile(API + "File/upload", Arrays.asList(write("one.txt", 5).getPath()),
				Collections.singletonMap("user_id", "1"));
		// Null stands in for the dialog, as in the progress dialog's cancel callback; only this
		// upload may stop, while the version check sent first must still answer.
		upload.onCancel(null); // as its progress dialog does when cancelled
		Backend.await("the version answer", () -> answer != null);
		Thread.sleep(500); // the upload would have answered by now
		Backend.await("the main looper", () -> true);
		// The answer is also the failure message; an "ok [" upload reply here would mean the
		// cancel did not stop the upload.
		assertTrue(answer, answer.startsWith("ok {"));
	}

	private File write(String name, int size) throws Exception {
		// Test files go in the activity's cache dir and are filled with size zero bytes.
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}
}
