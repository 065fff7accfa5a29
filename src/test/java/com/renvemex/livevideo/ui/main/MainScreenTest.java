/*
 * Checks MainActivity's drawer, title bar and back handling under Robolectric, with follows, lives
 * and log-in state seeded through Cloud before the activity is built. Logged in, the drawer items
 * must show counts from the server, and each item must switch the content and title. Logged out,
 * the drawer is locked and taps lead to login. AppControler.exit is replaced by a shadow that only
 * sets a flag, so the double-back test can see that exit was reached and keep running. The count
 * helper is also used by LiveListTest.
 */
package com.renvemex.livevideo.ui.main;

import static com.renvemex.livevideo.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.app.AppControler;
import com.renvemex.livevideo.ui.login.LoginActivity;
import com.renvemex.livevideo.ui.my.MyHomeActivity;
import com.renvemex.livevideo.ui.search.SearchActivity;
import com.renvemex.livevideo.ui.setting.SettingActivity;

@RunWith(AppTestRunner.class)
@Config(shadows = MainScreenTest.ShadowAppControler.class)
public class MainScreenTest {

	/** AppControler.exit() ends the JVM with System.exit(0); here it only notes that it was reached. */
	@Implements(AppControler.class)
	public static class ShadowAppControler {
		/**
		 * Static, so the test reads it without an instance. It carries over between tests, which
		 * is why the back test resets it before pressing.
		 */
		static boolean exited;

		@Implementation
		public void exit() {
			exited = true;
		}
	}

	/**
	 * Two follows out and one in give the drawer counts "2" and "1". The two lives pass 2 and 5 to
	 * Cloud.live, and the praise count is expected to be their sum, "7", with a live count of "2".
	 */
	@Test
	public void loggedInDrawerShowsCountsFromTheServerAndSwitchesContent() throws Exception {
		final String me = Cloud.id("me");
		Cloud.follow(me, Cloud.id("a"));
		Cloud.follow(me, Cloud.id("b"));
		Cloud.follow(Cloud.id("fan"), me);
		Cloud.live(me, "mine", "http://127.0.0.1/live/1.flv", 2);
		Cloud.live(me, "mine", "http://127.0.0.1/live/2.flv", 5);
		Cloud.logIn(me);

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		// Logged in, the menu button is expected to slide the drawer open rather than start
		// LoginActivity.
		main.findViewById(R.id.common_titlebar_menu).performClick();
		Ui.waitFor("counts", new Callable<Boolean>() {
			public Boolean call() {
				return "7".equals(text(main, R.id.main_user_praise_count)) && "1".equals(count(main, R.id.main_user_my_fans));
			}
		});
		final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawerlayout);
		Ui.waitFor("drawer open", new Callable<Boolean>() {
			public Boolean call() {
				drawer.computeScroll(); // what each drawing pass does while the drawer slides
				return drawer.isDrawerOpen(Gravity.LEFT);
			}
		});
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
		assertEquals("nick-" + me, text(main, R.id.main_user_name));
		assertEquals("2", text(main, R.id.main_user_live_count));
		assertEquals("2", count(main, R.id.main_user_my_attention));

		// Each drawer item swaps the main content, and the title text is checked only after the
		// looper has run the switch.
		main.findViewById(R.id.main_user_my_attention).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.my_attention_title), text(main, R.id.common_titlebar_text));
		main.findViewById(R.id.main_user_my_fans).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.my_fans_title), text(main, R.id.common_titlebar_text));
		main.findViewById(R.id.main_user_home_page).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.app_name), text(main, R.id.common_titlebar_text));

		// Setting, avatar and search each start an activity; next reads and consumes the started
		// intent each time.
		main.findViewById(R.id.main_user_setting).performClick();
		assertEquals(SettingActivity.class.getName(), next(main));
		main.findViewById(R.id.main_user_head_img).performClick();
		assertEquals(MyHomeActivity.class.getName(), next(main));
		main.findViewById(R.id.common_titlebar_search).performClick();
		assertEquals(SearchActivity.class.getName(), next(main));
		c.pause().stop().destroy();
	}

	@Test
	public void loggedOutMenuOpensLoginAndLogoutLocksTheDrawer() throws Exception {
		// Logged out, the drawer is locked closed, and both the menu and the avatar start
		// LoginActivity.
		Cloud.logOut();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawerlayout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
		main.findViewById(R.id.common_titlebar_menu).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
		main.findViewById(R.id.main_user_head_img).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
		c.pause().stop().destroy();

		// Logged in, then the profile screen's logout: the drawer locks and forgets the user.
		String me = Cloud.id("me");
		Cloud.logIn(me);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		drawer = (DrawerLayout) main.findViewById(R.id.main_drawerlayout);
		assertEquals("nick-" + me, text(main, R.id.main_user_name));
		// Logging out through the application object while this activity is alive must relock the
		// drawer and reset the name to the unlogin string.
		com.renvemex.livevideo.app.HdTvApplication.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
		assertEquals(main.getString(R.string.unlogin), text(main, R.id.main_user_name));
		c.pause().stop().destroy();
	}

	/**
	 * The first back press only shows the exit_app toast. The second finishes the activity,
	 * reaches AppControler.exit and leaves a report ending in "logout" on the server.
	 */
	@Test
	public void backOnceWarnsTwiceReportsLogoutAndExits() throws Exception {
		final String me = Cloud.id("me");
		Cloud.logIn(me);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		ShadowAppControler.exited = false;
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAppControler.exited);
		Thread.sleep(5);
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(ShadowAppControler.exited);
		Ui.waitFor("logout report", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Cloud.reports(me).endsWith("logout");
			}
		});
		c.pause().stop().destroy();
	}

	/**
	 * Reads the text of the number view inside a drawer item; LiveListTest.open uses it to wait
	 * for the follow count.
	 */
	static String count(MainActivity main, int item) {
		return ((TextView) main.findViewById(item).findViewById(R.id.main_drawer_item_number)).getText().toString();
	}

	/**
	 * Class name of the next started activity. It throws when none was started, because
	 * getNextStartedActivity then returns null.
	 */
	static String next(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}
}
