/*
 * Robolectric tests of WebViewActivity and of the object it registers as the JavaScript interface
 * "jstojava". open() builds the activity with a URL and title and returns that registered object,
 * which is the activity itself, so bridge calls act on the screen under test. The web field holds
 * that screen for the helpers. The tests cover URL routing by the WebViewClient, each bridge
 * method's started intent or toast, closing with a result, the logged-in coupon case and the
 * offline reload page.
 */
package com.draroren.shuttle.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draroren.shuttle.Backend;
import com.draroren.shuttle.R;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The web page and its JavaScript bridge "jstojava". */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static final String URL = "http://shuttle.example/index.php?s=/Jmobile/Notice/detail/notice_id/1";

	private WebViewActivity web;

	private WebViewActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", URL).putExtra("title", "公告详情");
		web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// This cast works only because the activity registers itself as the interface, and the
		// tests call its methods as page scripts would.
		return (WebViewActivity) shadowOf(webView()).getJavascriptInterface("jstojava");
	}

	private WebView webView() {
		return web.findViewById(R.id.web_view);
	}

	private Intent next() {
		return shadowOf(web).getNextStartedActivity();
	}

	/** A page's script calls the bridge on a thread of its own, not on the main thread. */
	private static void fromScript(Runnable call) throws InterruptedException {
		// The call runs on another thread that is joined, and then the main looper is idled, so
		// work the bridge posted to the main thread is done before the asserts.
		Thread script = new Thread(call);
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageLoadsAndTheBridgeWorks() throws Exception {
		WebViewActivity bridge = open();
		assertEquals("公告详情", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// A link on the same host stays in this WebView; a link to another host is handed to an
		// outside view intent and leaves the loaded URL unchanged.
		client.shouldOverrideUrlLoading(webView(), "http://shuttle.example/b");
		assertEquals("http://shuttle.example/b", shadowOf(webView()).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(webView(), "http://other.example/");
		assertEquals("an outside page leaves the bridged view", "http://other.example/", next().getDataString());
		assertEquals("http://shuttle.example/b", shadowOf(webView()).getLastLoadedUrl());

		// The flag argument passes through as the flag extra of the WebInfoActivity intent.
		bridge.toActivityForResult("http://shuttle.example/a", "详情", "2");
		Intent info = next();
		assertEquals(WebInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("http://shuttle.example/a", info.getStringExtra("url"));
		assertEquals("详情", info.getStringExtra("title"));
		assertEquals("2", info.getStringExtra("flag"));
		bridge.toActivity("http://shuttle.example/b", "详情", "1");
		assertEquals(WebInfoActivity.class.getName(), next().getComponent().getClassName());
		// An empty number only shows a toast and starts no dialer.
		fromScript(() -> bridge.toCall(""));
		assertEquals("亲！没有号码", ShadowToast.getTextOfLatestToast());
		bridge.toCall("13900000001");
		assertEquals("tel:13900000001", next().getDataString());
		bridge.toLogin();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// Without a login the coupon call sends the user to LoginActivity; the logged-in case is
		// tested below.
		bridge.fetchcoupon("7", "10.5", "2", "3", "优惠券");
		assertEquals("not logged in", LoginActivity.class.getName(), next().getComponent().getClassName());
		fromScript(() -> bridge.showToastToWeb("来自网页"));
		assertEquals("来自网页", ShadowToast.getTextOfLatestToast());
		// finishActivity shows a dialog, and confirming it finishes the screen with result code 1.
		fromScript(() -> bridge.finishActivity("已完成"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.await("the screen to close", () -> web.isFinishing());
		assertEquals(1, shadowOf(web).getResultCode());
	}

	@Test
	public void loggedInCouponOpensWebInfo() {
		Backend.login("13800000001", "123456");
		open().fetchcoupon("7", "10.5", "2", "3", "优惠券");
		Intent coupon = next();
		assertEquals(WebInfoActivity.class.getName(), coupon.getComponent().getClassName());
		// The string arguments are converted: the price to the double 10.5, and the fourth
		// argument to the int red_bag_num, 3.
		assertEquals("7", coupon.getStringExtra("coupon_id"));
		assertEquals(10.5, coupon.getDoubleExtra("coupon_price", 0), 0);
		assertEquals(3, coupon.getIntExtra("red_bag_num", 0));
	}

	@Test
	public void noNetworkLoadsTheReloadPageUntilReload() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the bundled reload.html is loaded instead of the page.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		assertEquals("file:///android_asset/reload.html", shadowOf(webView()).getLastLoadedUrl());
		try (Scanner page = new Scanner(web.getAssets().open("reload.html"), "UTF-8")) {
			// The \A delimiter reads the whole asset as one token, which must call back into the
			// bridge through javascriptCallFinished.
			assertTrue(page.useDelimiter("\\A").next().contains("jstojava.javascriptCallFinished()"));
		}
		// The reload button loads the original URL again.
		Backend.click(web, R.id.reload);
		assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
	}
}
