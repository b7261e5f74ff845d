/*
 * End-to-end Robolectric tests of the account screens against the stub backend: choosing a company
 * with a keyword filter, registering a new user who must then wait for approval, resetting a
 * forgotten password, and seeing the pending screen. Each test drives real activities through the
 * Backend helpers and reads started intents off the shadow of the calling activity. Results of the
 * choose screens are fed back with receiveResult, so the caller's result handling runs. Toast
 * texts and finishing state are the outcomes the tests check.
 */
package com.draroren.shuttle.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.shuttle.Backend;
import com.draroren.shuttle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Register, choose company and department, forgotten password, pending account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Picks the first row of a choose screen and hands its result back to the caller. */
	private static Intent choose(Activity caller, Class<? extends Activity> screen) {
		// Takes the intent the caller just started, so the caller must have clicked its choose
		// field right before; the same intent goes back to receiveResult so the result matches
		// that request.
		Intent request = shadowOf(caller).getNextStartedActivity();
		Activity choose = Backend.open(screen, request);
		ListView list = choose.findViewById(R.id.list);
		// The list fills from the backend asynchronously, so the test waits for a first row before
		// clicking row 0.
		Backend.await("the list", () -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		// Hands the choose screen's result intent to the caller, as if it had finished with
		// RESULT_OK.
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		return request;
	}

	@Test
	public void chooseCompanyFiltersAndReturnsChoice() {
		ChooseCompanyActivity choose = Robolectric.setupActivity(ChooseCompanyActivity.class);
		ListView list = choose.findViewById(R.id.list);
		// The stub serves three companies, and the keyword must leave exactly one, whose id and
		// name come back in the result intent.
		Backend.await("all companies", () -> list.getCount() == 3);
		Backend.type(choose, R.id.key, "物流");
		Backend.await("the filtered list", () -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals("2", shadowOf(choose).getResultIntent().getStringExtra("id"));
		assertEquals("德拉若伦物流", shadowOf(choose).getResultIntent().getStringExtra("name"));
		assertTrue(choose.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void newUserRegistersAndWaitsForApproval() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Backend.click(login, R.id.register);
		RegisterActivity register = Backend.open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		// Goes from the phone field to its parent, then to the parent's first child and that
		// child's first child, which is the label TextView checked below with a 0.5 px tolerance.
		ViewGroup label = (ViewGroup) ((ViewGroup) register.findViewById(R.id.register_tel).getParent()).getChildAt(0);
		assertEquals("label text scaled once", register.getResources().getDimension(R.dimen.text_sizemagic),
				((TextView) label.getChildAt(0)).getTextSize(), 0.5);
		// The phone number is 137 plus the clock's last eight digits (fewer when those start with
		// zeros), so each run registers a fresh number.
		String tel = "137" + System.currentTimeMillis() % 100000000;
		Backend.type(register, R.id.register_tel, tel);
		Backend.type(register, R.id.register_pass, "abc123");
		Backend.type(register, R.id.register_pass2, "abc123");
		Backend.click(register, R.id.register_submit);
		// Submitting before a company is chosen is refused at once with a toast, with no request
		// sent.
		assertEquals("请选择公司", ShadowToast.getTextOfLatestToast());
		Backend.click(register, R.id.register_company);
		choose(register, ChooseCompanyActivity.class);
		assertEquals("德拉若伦科技", ((TextView) register.findViewById(R.id.register_company)).getText().toString());
		Backend.click(register, R.id.register_department);
		// The department picker must be started with the chosen company's id, 1, in its companyid
		// extra.
		assertEquals("1", choose(register, ChooseDepartmentActivity.class).getStringExtra("companyid"));
		Backend.click(register, R.id.register_submit);
		Backend.awaitToast("注册成功，请等待审核");
		assertTrue(register.isFinishing());
		// A user who has just registered logs in to PendingActivity, not to the main screen.
		assertEquals(PendingActivity.class.getName(), Backend.login(tel, "abc123").getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Backend.click(login, R.id.forget_pass);
		VerifyActivity verify = Backend.open(VerifyActivity.class, shadowOf(login).getNextStartedActivity());
		// An empty phone number is refused before the verify screen moves on.
		Backend.click(verify, R.id.bt_ok);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		Backend.type(verify, R.id.ed_phone, "13800000003");
		Backend.click(verify, R.id.bt_ok);
		ForgetPwdActivity forget = Backend.open(ForgetPwdActivity.class, shadowOf(verify).getNextStartedActivity());
		Backend.type(forget, R.id.ed_pass, "newpass");
		// Passwords that do not match are refused with a toast, and nothing is sent.
		Backend.type(forget, R.id.ed_pass2, "newpas");
		Backend.click(forget, R.id.bt_ok);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		Backend.type(forget, R.id.ed_pass2, "newpass");
		Backend.click(forget, R.id.bt_ok);
		Backend.awaitToast("请使用新密码重新登录!");
		assertTrue(forget.isFinishing());

		// After the reset the old password must fail, and only the new one may reach MainActivity.
		Backend.type(login, R.id.login_layout_user_edit, "13800000003");
		Backend.type(login, R.id.login_layout_pass_edit, "123456");
		Backend.click(login, R.id.login_layout_btn_login);
		Backend.awaitToast("用户名或密码错误");
		assertEquals(MainActivity.class.getName(), Backend.login("13800000003", "newpass").getComponent().getClassName());
	}

	@Test
	public void pendingUserSeesWaitScreen() {
		// The stub treats 13800000009 as not yet approved, so this login leads to PendingActivity.
		PendingActivity pending = Backend.open(PendingActivity.class, Backend.login("13800000009", "123456"));
		assertEquals("等待审核", ((TextView) pending.findViewById(R.id.title_text)).getText().toString());
		// The left button of the title bar closes the pending screen.
		Backend.click(pending, R.id.title_left);
		assertTrue(pending.isFinishing());
	}
}
