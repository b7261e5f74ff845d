/*
 * Shows a web page in a WebView with JavaScript turned on. The page's url, title and flag come
 * from the launching intent. Page scripts reach this activity under the name "jstojava" to open
 * WebInfoActivity or LoginActivity, place a call, show a toast or show a closing dialog. loadPage
 * does all loading: offline it shows the bundled reload.html asset, and online it loads url and
 * installs a WebViewClient. It runs from initView, on every onResume, and when a script calls
 * javascriptCallFinished. getValue must run before initView because initView's loadPage reads url.
 */
package com.draroren.shuttle.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.shuttle.R;
import com.draroren.shuttle.ui.widget.ProgressDialogWidget;
import com.draroren.shuttle.utils.Log;
import com.draroren.shuttle.utils.StringUtils;

public class WebViewActivity extends BaseActivity {

	private Intent intent;
	private WebView webView;
	private String type = "0";
	private LinearLayout webLayout;
	private TextView reload;
	private Activity activity= this;
	private String url;
	private String flag;
	private String shareUrl; 
	private String name,summary,titleMsg;
	/**
	 * Set on the first page start and never cleared here, so the progress dialog shows at most
	 * once per activity instance. This holds even though each online loadPage builds a new dialog.
	 */
	private boolean show;
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_layout);
		super.onCreate(savedInstanceState);
		getValue();
		initView();
		setLeftBtnVisible();
		setTitle(titleMsg);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi", "JavascriptInterface" })
	private void initView() {
		webView = (WebView) findViewById(R.id.web_view);
		//		设置是否开启JavaScript脚本支持
		webView.getSettings().setJavaScriptEnabled(true);
		// 允许访问文件
		webView.getSettings().setAllowFileAccess(true);  
		webLayout = (LinearLayout) findViewById(R.id.webView_layout_no_data);
		
		reload = (TextView)findViewById(R.id.reload);
		Log.e(TAG, "SDK:"+Build.VERSION.SDK_INT);
		// setLayerType exists only from API level 11, one above GINGERBREAD_MR1, so older devices
		// skip software rendering.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
		}
		// Registered before the first loadPage so the loaded page finds the bridge object; every
		// @JavascriptInterface method below can be called from page script.
		webView.addJavascriptInterface(this, "jstojava");  
		loadPage();
		// loadPage has already run above, so on an online start this logging client replaces the
		// identical one loadPage just set.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.d(TAG,""+newProgress);
			}
		});
		// The WebView does not fetch downloads; the link goes to an ACTION_VIEW intent so another
		// app can handle it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				
				Uri uri = Uri.parse(url);    
				Intent i = new Intent(Intent.ACTION_VIEW, uri);    
				startActivity(i); 
			}
		});
		
		reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Loads url directly, without the connectivity check that loadPage does.
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * Also runs right after onCreate, so on first launch loadPage is called twice: once from
	 * initView and once here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadPage();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 *  JS调用JAVA，重新加载页面
	 */
	@JavascriptInterface  
	public void javascriptCallFinished() {
		Log.d(TAG,"flag--------->"+flag);
		// Bridge calls arrive off the UI thread, and the WebView must be used on its own thread,
		// so the reload is posted to it.
		webView.post(new Runnable() {  
           @Override
           public void run() {
            	   loadPage();
           }
		});  
	}

	/**
	 * Opens WebInfoActivity with url, title and flag under request code 1; onActivityResult only
	 * passes the result on to super.
	 */
	@JavascriptInterface  
	public void toActivity(String url,String title,String flag){  
		Log.d(TAG,"flag--------->"+flag);
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		Log.i("测试"+url);
		intent.putExtra("title", title);
		intent.putExtra("flag", flag);
		startActivityForResult(intent, 1);
		
	}
	@JavascriptInterface  
	public void toActivity(String url,String title){  
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		Log.i("测试"+url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	@JavascriptInterface  
	public void toActivityForResult(String url,String title,String flag){ 
		Log.d(TAG,"flag--------->"+flag);
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("flag", flag);
		startActivityForResult(intent, 1);
	}
	@JavascriptInterface  
	public void toActivityForResult(String url,String title){  
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * getStringExtra returns null for any missing key, so url, title and flag may be null here.
	 */
	private void getValue() {
		intent = getIntent();
		titleMsg = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		android.util.Log.i(TAG,"url------->"+url);
		flag = intent.getStringExtra("flag");
		android.util.Log.i(TAG,"flag------2->"+flag);
		name = intent.getStringExtra("name");
		summary = intent.getStringExtra("summary");
		
	}
  
	@JavascriptInterface
	public void toCall(String tel){
		// An empty or null number shows a toast instead, posted to the UI thread because bridge
		// calls run on another thread.
		if(!StringUtils.isEmpty(tel)){
			call(tel);
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "亲！没有号码", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	@JavascriptInterface
	public void finishActivity(final String message){
		// JS桥在后台线程调用，对话框须在主线程创建
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("提示");
		dialog.setMessage(message); 
		// The dialog cannot be cancelled, so this OK handler is the only way out: it sets result
		// code 1 and finishes.
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent= new Intent(activity,WebInfoActivity.class);
				
				activity.setResult(1,intent);
				activity.finish(); 
				
			}
		});
		dialog.setCancelable(false);
		dialog.create().show();
			}
		});
	}
	
	@JavascriptInterface
	public void toLogin(){
		Intent intent = new Intent(activity,LoginActivity.class);
		// Request code 2014 gets no handling here; onActivityResult only calls super.
		startActivityForResult(intent, 2014);
	}
	
	@JavascriptInterface
	public void fetchcoupon(String couponId, String couponPrice, String redPrice, String redBagNumber, String title){
		// Without a userId the user is sent to login, and the coupon data is dropped.
		if(StringUtils.isEmpty(userId))
		{
			Intent intent = new Intent(activity,LoginActivity.class);
			startActivity(intent);
		}
		else{
			 Intent intent = new Intent(activity, WebInfoActivity.class);
			 intent.putExtra("coupon_id", couponId);
			 // Parsing happens before startActivity, so a non-numeric or null price or count
			 // throws and no screen opens. For example, "12.5" becomes 12.5 and "3" becomes 3.
			 intent.putExtra("coupon_price", Double.parseDouble(couponPrice));
			 intent.putExtra("red_price", Double.parseDouble(redPrice));
			 intent.putExtra("red_bag_num", Integer.parseInt(redBagNumber));
			 intent.putExtra("title", title);
			 startActivity(intent);
			
		}
	}
	
	@JavascriptInterface
	public void showToastToWeb(final String message)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(message);
			}
		});
	}
	
	/**
	 * True only for a non-null context whose active network reports available; a null context or
	 * no active network gives false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	// 有网络时加载页面，否则加载本地重新加载页
	public void loadPage() {
		if (!isNetworkConnected(activity)) {
			Log.i("网络不可以");
			webView.loadUrl("file:///android_asset/reload.html");
		} else {
			webView.loadUrl(url);
			// On every online load, a fresh client with its own progress dialog replaces the
			// previous one.
			webView.setWebViewClient(new WebViewClient() {
				ProgressDialogWidget dialog = new ProgressDialogWidget(activity,getString(R.string.please_wait_a_latter));
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Compares against the activity's start url, not the link's page. With a start
					// url on host a.example, a link to a.example/y stays in the view and one to
					// b.example opens outside. A start url with no host sends every link outside.
					String host = Uri.parse(WebViewActivity.this.url).getHost();
					if (host != null && host.equals(Uri.parse(url).getHost())) {
						view.loadUrl(url);
					} else {
						// 站外链接交给浏览器打开，不让外部页面调用jstojava
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Any load error replaces the page with the bundled reload.html asset.
					view.loadUrl("file:///android_asset/reload.html");
				}

				@Override
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					if(!show){
						show = true  ;
						dialog.show();
					}
					
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if(null!=activity && dialog.isShowing()){
						dialog.dismiss();
					}
				}
				/**
				 *  证书有误时不继续加载
				 */
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error); 
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					Log.d(TAG,""+newProgress);
				}
			});
		}
	}

	public void onPause(){
		// Reloads the current page each time the activity pauses, before the base class pauses.
		webView.reload();
		super.onPause();
	}
	
	private  String replaceUserName(String sourceUrl) {
		// replaceAll takes regular expressions, but these patterns contain no special characters;
		// "/a/user_id/7" becomes "/a/baidulbs_id/7".
		String finalReplace = sourceUrl.replaceAll("/user_id/", "/baidulbs_id/").replaceAll("/user_uid/", "/baidulbs_id/");
		Log.e("replace"+finalReplace);
		return finalReplace;
	}
}
