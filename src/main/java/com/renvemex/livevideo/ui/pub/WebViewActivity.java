/*
 * Shows one page in an in-app WebView, loaded either from a remote URL or from an HTML file in
 * assets, depending on the intent extras read in onCreate. onCreate stores the extras in fields
 * and only then calls initUI. initUI wires the title bar, configures the WebView, installs clients
 * that log events and drive the progress bar, and starts the load. For remote pages a loading
 * dialog is shown after loadUrl, and the Chrome client closes it on progress updates below 100.
 * The back key walks the WebView's history before leaving, and onResume can force landscape.
 */
package com.renvemex.livevideo.ui.pub;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.AssetsUtils;
import com.renvemex.livevideo.utils.LogUtil;

public class WebViewActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "WebActivity";

	ProgressBar vProgress;
	WebView vWeb;
	public String url = "";
	public String title = "";
	public boolean isShowTitleBar;

	/**
	 * Set from the "orientation" extra; when true, onResume requests landscape.
	 */
	boolean orientation = false;
	// 是否是从assets加载
	boolean isLocal = false;

	/** 标题 */
	private TextView tvTitle;
	private TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		isShowTitleBar = getIntent().getBooleanExtra("isShowTitleBar", true);
		isLocal = getIntent().getBooleanExtra("local", false);
		if (!isLocal && !url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;

		orientation = getIntent().getBooleanExtra("orientation", false);

		initUI();
	}

	public void initUI() {

		// Runs before the WebView setup, and after onCreate has stored the title extra that
		// initTitleBar puts in the title view.
		initTitleBar();

		vProgress = (ProgressBar) findViewById(R.id.progress);
		vWeb = (WebView) findViewById(R.id.web);
		vWeb.removeJavascriptInterface("searchBoxJavaBridge_");
		// Starts rendering at 90 percent scale; with the wide viewport and built-in zoom controls
		// the user can still zoom the page.
		vWeb.setInitialScale(90);
		WebSettings settings = vWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		// Every load goes to the network instead of the WebView cache, so a reopened page is
		// fetched again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		vWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.Log(TAG, "onReceivedTitle errorCode=" + errorCode + " description=" + description);
			}

			// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
			// 则返回true,不接管则返回false(默认情况)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.Log(TAG, "shouldOverrideUrlLoading url=" + url);
				// Every navigation is loaded inside this same WebView and the method returns true,
				// so links and redirects stay in this activity.
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.Log(TAG, "onPageFinished url=" + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.Log(TAG, "onPageStarted url=" + url);
				super.onPageStarted(view, url, favicon);
			}
		});
		vWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				LogUtil.Log(TAG, "onJsAlert url=" + url);
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				LogUtil.Log(TAG, "onJsConfirm url=" + url);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				LogUtil.Log(TAG, "onJsPrompt url=" + url);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Mirrors page progress (0 to 100) into the bar. The bar is hidden once loading
				// reaches 100 and shown again while a later load is in progress.
				vProgress.setProgress(newProgress);
				if (newProgress == 100) {
					vProgress.setVisibility(View.GONE);
				} else {
					vProgress.setVisibility(View.VISIBLE);
					// Closes the loading dialog opened after loadUrl once the page reports partial
					// progress, leaving the bar as the only indicator.
					dismissLoadingDialog();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				LogUtil.Log(TAG, "onReceivedTitle=" + title);
			}
		});
		if (isLocal) {
			String html = AssetsUtils.loadText(this, url);
			vWeb.loadDataWithBaseURL("file:///android_asset/" + url, html, "text/html", "UTF-8", null);
		} else {
			vWeb.loadUrl(url);
			// Only remote loads show the dialog; local assets load without it.
			showLoadingDialog(R.string.please_wait);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		tvBack = (TextView) findViewById(R.id.common_title_bar_back_img);
		tvTitle = (TextView) findViewById(R.id.common_title_bar_back_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText(title);
	}

	@Override
	public void onResume() {
		// The check avoids requesting landscape again on every resume once it is already set.
		if (orientation && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onResume();
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back first steps through the WebView's history. Only when there is nothing to go back to
		// does the key reach the default handling.
		if (vWeb.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)) {
			vWeb.goBack();
			bRet = true;
		} else
			bRet = super.onKeyDown(keyCode, event);
		return bRet;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_bar_back_img:
			finish();
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissLoadingDialog();

			switch (msg.what) {
			case 0: {

				break;
			}
			default: {
				break;
			}
			}
		}
	};

}
