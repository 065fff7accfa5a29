package com.renvemex.livevideo.ui.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;

@RunWith(AppTestRunner.class)
public class WebPageTest {

	@Test
	public void aRemotePageLoadsLinksStayInsideAndBackWalksHistory() throws Exception {
		String server = System.getProperty("livevideo.server");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", server.substring("http://".length()) + "/timestamp").putExtra("title", "官网");
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebViewActivity page = controller.get();
		WebView web = (WebView) page.findViewById(R.id.web);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(server + "/timestamp", shadow.getLastLoadedUrl());
		assertEquals("官网", ((TextView) page.findViewById(R.id.common_title_bar_back_title)).getText().toString());

		// A true return means the client handled the link itself, and the last loaded URL shows it
		// was loaded in the same view.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, server + "/files/none"));
		assertEquals(server + "/files/none", shadow.getLastLoadedUrl());
		// The shadow keeps no real history, so canGoBack is forced; Back must then be consumed as
		// one goBack call and leave the activity running.
		shadow.setCanGoBack(true);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(page.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void aLocalAssetPageLoadsFromAssets() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", "html/regist_agreement.html").putExtra("title", "协议").putExtra("local", true);
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebViewActivity page = controller.get();
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) page.findViewById(R.id.web))
				.getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/html/regist_agreement.html", loaded.baseUrl);
		assertTrue(loaded.data, loaded.data.contains("<html"));
		controller.pause().stop().destroy();
	}
}
