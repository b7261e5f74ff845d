package com.draroren.shuttle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draroren.shuttle.ui.view.LoginActivity;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helper: waits for the stub backend (stubs/ShuttleBackend.java, started by mvn) and for answers. */
public final class Backend {

	private static boolean up;

	/** Idles the main looper until done holds, at most 20 s. */
	public static void await(String what, BooleanSupplier done) {
		waitUntilUp();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			sleep();
		}
		fail("timed out waiting for " + what);
	}

	/** The next screen that activity starts, once it has started one. */
	public static Intent started(Activity activity) {
		await("a screen to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs in through LoginActivity, as a user does; returns the intent of the screen that it opened. */
	public static Intent login(String tel, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_layout_user_edit, tel);
		type(login, R.id.login_layout_pass_edit, password);
		login.findViewById(R.id.login_layout_btn_login).performClick();
		Intent next = started(login);
		assertNotNull(next);
		return next;
	}

	/** Opens the screen that intent names, checking that it names screen. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static synchronized void waitUntilUp() {
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		long end = System.currentTimeMillis() + 60000;
		while (!up && System.currentTimeMillis() < end) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
				up = true;
			} catch (Exception e) {
				sleep();
			}
		}
		if (!up) {
			fail("the stub backend does not answer on port " + port);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
