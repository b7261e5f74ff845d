/*
 * Robolectric tests of the main screen and the screens it opens, all run as a logged-in user
 * against the stub backend. The @Before login stores the session that each screen then uses. Tests
 * build activities directly, wait on list counts or toasts with Backend.await, and read started
 * intents off the activity shadows. They cover navigation, station and bus rows, the password
 * change, paged notices and drivers, feedback, and the fault report-and-clear round trip.
 */
package com.draroren.shuttle.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.shuttle.Backend;
import com.draroren.shuttle.R;
import com.draroren.shuttle.core.entity.TypeEntity;
import com.draroren.shuttle.ui.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and the jobs it opens, for the seeded approved user. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Before
	public void logIn() {
		// Runs before every test, so each screen starts with a stored user and token; a test that
		// needs another user logs in again on top of it.
		Backend.login("13800000001", "123456");
	}

	/**
	 * Returns the text of the TextView with that id inside a row or screen view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void mainOpensEveryScreenAndShowsBusesOfAStation() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		int[] entries = { R.id.main_announcement, R.id.main_driver, R.id.main_feedback, R.id.main_fault_up,
				R.id.main_fault_over, R.id.main_change_pwd };
		Class<?>[] screens = { AnnouncementActivity.class, DriverActivity.class, FeedbackActivity.class,
				FaultUpActivity.class, FaultOverActivity.class, ChangePwdActivity.class };
		// Each entry button must start the screen at the same index; getNextStartedActivity
		// consumes the intent, so each click is checked against its own intent.
		for (int i = 0; i < entries.length; i++) {
			Backend.click(main, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		LinearLayout sites = main.findViewById(R.id.main_sites);
		// Station rows are added as children once the backend answers, and the stub returns two.
		Backend.await("the stations", () -> sites.getChildCount() == 2);
		assertEquals("科技园站", text(sites.getChildAt(0), R.id.txt));
		// Tapping a station loads that station's buses into main_buses.
		sites.getChildAt(0).performClick();
		LinearLayout buses = main.findViewById(R.id.main_buses);
		Backend.await("the buses", () -> buses.getChildCount() == 2);
		// The first bus is still coming and the second has arrived; the asserts below fix how each
		// state sets the t, nt, dis, min and img views.
		View coming = buses.getChildAt(0), arrived = buses.getChildAt(1);
		assertEquals("粤B12345", text(coming, R.id.chepai));
		assertEquals("距离:1.5KM", text(coming, R.id.dis));
		assertEquals("5", text(coming, R.id.min));
		assertEquals(View.GONE, coming.findViewById(R.id.t).getVisibility());
		// A bus that is still coming shows its image turned by 90 degrees.
		assertEquals(90f, coming.findViewById(R.id.img).getRotation(), 0);
		assertEquals(View.VISIBLE, arrived.findViewById(R.id.t).getVisibility());
		assertEquals(View.GONE, arrived.findViewById(R.id.nt).getVisibility());
	}

	@Test
	public void changePasswordChecksOldOneAndSavesNewOne() {
		// Logs in as a second user, so changing the password leaves the approved account that the
		// other tests use untouched.
		Backend.login("13800000002", "123456");
		ChangePwdActivity change = Robolectric.setupActivity(ChangePwdActivity.class);
		Backend.type(change, R.id.ed_pass_o, "12345");
		Backend.type(change, R.id.ed_pass_n, "654321");
		Backend.type(change, R.id.ed_pass2, "654321");
		Backend.click(change, R.id.bt_ok);
		// The toast is checked at once, without waiting, so the old password is compared with the
		// stored one before any request.
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		Backend.type(change, R.id.ed_pass_o, "123456");
		Backend.click(change, R.id.bt_ok);
		Backend.awaitToast("修改密码成功!");
		assertTrue(change.isFinishing());
		// After success the stored entity holds the new password, and a fresh login with it must
		// reach MainActivity.
		assertEquals("654321", change.getUserEntity().getPassword());
		assertEquals(MainActivity.class.getName(), Backend.login("13800000002", "654321").getComponent().getClassName());
	}

	@Test
	public void noticesReloadLoadMoreAndOpenDetail() {
		AnnouncementActivity notices = Robolectric.setupActivity(AnnouncementActivity.class);
		XListView list = notices.findViewById(R.id.owners_of_small_speakers_list_xlv);
		// header and footer rows come on top of the notices
		Backend.await("the first page", () -> list.getCount() == 2 + 10);
		// Loading more adds two notices, 12 in all; a refresh then drops back to the first ten.
		notices.onLoadMore();
		Backend.await("the second page", () -> list.getCount() == 2 + 12);
		notices.onRefresh();
		Backend.await("the reloaded first page", () -> list.getCount() == 2 + 10);
		// Tapping the item at position 2 must open a WebViewActivity titled with the detail title,
		// with a URL ending in notice id 2.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent detail = shadowOf(notices).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("公告详情", detail.getStringExtra("title"));
		assertTrue(detail.getStringExtra("url").endsWith("/Notice/detail/notice_id/2"));
	}

	@Test
	public void noticesShowNoDataWhenTheBackendRefuses() {
		// logged out: the backend refuses the list without a token
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().clear().commit();
		AnnouncementActivity notices = Robolectric.setupActivity(AnnouncementActivity.class);
		View noData = notices.findViewById(R.id.owners_of_small_speakers_layout_no_data);
		// When the backend refuses the list, the screen shows its no-data view instead of rows.
		Backend.await("the no-data view", () -> noData.getVisibility() == View.VISIBLE);
	}

	@Test
	public void driversPageAndATapDialsTheDriver() {
		DriverActivity drivers = Robolectric.setupActivity(DriverActivity.class);
		XListView list = drivers.findViewById(R.id.owners_of_small_speakers_list_xlv);
		Backend.await("the first page of drivers", () -> list.getCount() == 2 + 10);
		// Builds row 2 straight from the adapter to read its two text views, then clicks that same
		// row.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("李师傅", text(row, android.R.id.text1));
		assertEquals("13900000002", text(row, android.R.id.text2));
		list.performItemClick(row, 2, list.getItemIdAtPosition(2));
		Intent dial = shadowOf(drivers).getNextStartedActivity();
		// A tap opens the dialer with the driver's number filled in and does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
		drivers.onLoadMore();
		Backend.await("the second page of drivers", () -> list.getCount() == 2 + 12);
	}

	@Test
	public void feedbackNeedsTextAndIsSent() {
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		// Empty feedback is refused at once with a toast.
		Backend.click(feedback, R.id.bt);
		assertEquals("反馈内容不可为空", ShadowToast.getTextOfLatestToast());
		Backend.type(feedback, R.id.ed, "早班车能否提前十分钟");
		Backend.click(feedback, R.id.bt);
		Backend.awaitToast("反馈成功，谢谢您的意见");
		assertTrue(feedback.isFinishing());
	}

	/** Confirms the fault dialog for the plate on the list of screen, waiting for the toast. */
	private static void confirm(Class<? extends BaseActivity> screen, String plate, String toast) {
		// The plate list loads asynchronously, so the row's position is looked up again after
		// waiting, not assumed.
		BaseActivity activity = Robolectric.setupActivity(screen);
		ListView list = activity.findViewById(R.id.list);
		Backend.await(plate + " on the list", () -> position(list, plate) >= 0);
		list.performItemClick(null, position(list, plate), 0);
		// Clicking a plate only opens a confirmation dialog, and the request is sent from its
		// positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.awaitToast(toast);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Linear search by TypeEntity name; -1 means the plate is not on the list yet, and every item
	 * must be a TypeEntity or the cast fails.
	 */
	private static int position(ListView list, String plate) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((TypeEntity) list.getItemAtPosition(i)).getName().equals(plate)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void faultIsReportedThenCleared() {
		// Reporting moves the plate onto the clear list, and clearing it must bring it back to the
		// report list, so the plate can be reported again.
		confirm(FaultUpActivity.class, "粤B34567", "上报故障成功");
		confirm(FaultOverActivity.class, "粤B34567", "解除故障成功");
		ListView list = Robolectric.setupActivity(FaultUpActivity.class).findViewById(R.id.list);
		Backend.await("the plate back on the report list", () -> position(list, "粤B34567") >= 0);
	}
}
