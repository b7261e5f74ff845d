/*
 * Robolectric tests of the login screen. They check that the launcher intent opens it, that back
 * must be pressed twice to leave, and that an approved user reaches MainActivity with the user
 * entity and token stored. They also check that an empty form and a wrong password are refused
 * with toasts. The network cases go through the stub backend via Backend.
 */
package com.draroren.shuttle.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.draroren.shuttle.Backend;
import com.draroren.shuttle.GlobalConstants;
import com.draroren.shuttle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherStartsLoginScreen() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Resolves the manifest's launcher entry, so this test fails if another activity becomes
		// the launch target.
		Intent launch = pm.getLaunchIntentForPackage("com.draroren.shuttle");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(login.findViewById(R.id.login_layout_btn_login));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The first back press only shows the exit toast; the second one, straight after, finishes
		// the screen.
		login.onBackPressed();
		assertEquals(login.getString(R.string.double_click_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	@Test
	public void approvedUserLogsInAndReachesMain() {
		Intent next = Backend.login("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The stored user entity keeps the password as typed, and its user id must equal the
		// global USERID set by the login.
		assertEquals("123456", main.getUserEntity().getPassword());
		assertEquals(GlobalConstants.USERID, main.getUserEntity().getUser_id());
		assertNotNull(GlobalConstants.TOKEN);
	}

	@Test
	public void wrongPasswordToastsServerInfo() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_layout_btn_login).performClick();
		// An empty user name is refused at once, before any request.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		Backend.type(login, R.id.login_layout_user_edit, "13800000001");
		Backend.type(login, R.id.login_layout_pass_edit, "wrong");
		login.findViewById(R.id.login_layout_btn_login).performClick();
		// The toast for the wrong password is only checked after the server has answered, so the
		// test waits for it.
		Backend.await("the login answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
