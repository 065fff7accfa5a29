/*
 * Checks the way from launch into the live list: SplashActivity shows the guide pager, the enter
 * button on its third page starts MainActivity, and MainActivity lists lives saved on the server
 * newest first. The second test hosts GuideFragment in a plain FragmentActivity and recreates it,
 * so the enter button must still start MainActivity from a fragment the system rebuilt. Titles
 * carry a nanoTime prefix and titles keeps only rows with that prefix, so lives from other tests
 * are ignored.
 */
package com.renvemex.livevideo.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.ui.main.MainActivity;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesTheLiveListNewestFirst() throws Exception {
		String first = "start-" + System.nanoTime();
		saveLive(first);
		// Saved second, this live is the newer one and must be listed first.
		saveLive(first + "-newer");

		ActivityController<SplashActivity> start = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		SplashActivity splash = start.get();
		// A fresh install shows the guide; its last page enters the app.
		((ViewPager) splash.findViewById(R.id.fragment_guide_viewpager)).setCurrentItem(2, false);
		// Idling the main looper runs the work the page change posted, so the last page is in
		// place before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		splash.findViewById(R.id.guide_page_enter_btn).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class, next).setup();
		final MainActivity main = shown.get();
		final String prefix = first;
		// The lives load from the server, so the list is polled until both prefixed titles show.
		Ui.waitFor("both lives listed", new Callable<Boolean>() {
			public Boolean call() {
				return titles(main, prefix).size() == 2;
			}
		});
		List<String> titles = titles(main, prefix);
		assertEquals(first + "-newer", titles.get(0));
		assertEquals(first, titles.get(1));
		shown.pause().stop().destroy();
		// The splash is destroyed last, after the screen it started.
		start.pause().stop().destroy();
	}

	@Test
	public void guideRecreatedByTheSystemStillEntersTheApp() throws Exception {
		// This intent reaches the fragment only through newInstance; after recreate the button
		// works only if what newInstance set up survives the rebuild.
		Intent toMain = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// commitNow adds the fragment at once, so it exists before the activity is recreated.
		host.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, GuideFragment.newInstance(0, toMain)).commitNow();
		// A rotation: the system rebuilds the guide with its default constructor.
		host.recreate();
		FragmentActivity again = host.get();
		((ViewPager) again.findViewById(R.id.fragment_guide_viewpager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		again.findViewById(R.id.guide_page_enter_btn).performClick();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		host.pause().stop().destroy();
	}

	private static void saveLive(String title) throws Exception {
		// The stream address points at the loopback host; this test lists lives and never plays
		// them.
		Cloud.live("author-" + title, title, "http://127.0.0.1/live/" + title + ".flv", 0);
	}

	private static List<String> titles(MainActivity main, String prefix) {
		List<String> found = new ArrayList<String>();
		for (View view : Ui.shown(main, R.id.tv_title)) {
			// Only TextViews whose text starts with the prefix are kept, in the order Ui.shown
			// returns them, which the order assertions rely on.
			if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
				found.add(((TextView) view).getText().toString());
			}
		}
		return found;
	}
}
