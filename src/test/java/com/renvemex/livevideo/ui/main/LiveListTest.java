/*
 * Drives the main screen's live list under Robolectric against data that the Cloud helper puts on
 * the server. Lives, appointments and follows are created first and a user is logged in or out.
 * Then MainActivity is built, and each test pulls down, scrolls or taps, and checks the rows,
 * started intents, toasts and countdown texts. The helpers share one pattern: act on a view,
 * advance the main looper, then poll with Ui.waitFor until the list reaches the expected state.
 * Every title starts with a per-test prefix, so rows() counts only what that test created, and
 * every test tears its controller down through pause, stop and destroy.
 */
package com.renvemex.livevideo.ui.main;

import static com.renvemex.livevideo.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import com.renvemex.component.preference.AppPref;
import com.renvemex.component.views.pullToRefresh.PullToRefreshListView;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.AppointedOnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.ui.live.LiveCameraActivity;
import com.renvemex.livevideo.ui.live.PrepareLiveActivity;
import com.renvemex.livevideo.ui.login.LoginActivity;
import com.renvemex.livevideo.ui.room.LiveNotStartActivity;
import com.renvemex.livevideo.ui.room.SeeLiveActivity;
import com.renvemex.livevideo.ui.room.SeeLiveRtmpActivity;

@RunWith(AppTestRunner.class)
public class LiveListTest {

	/**
	 * Seeds one item for each group: the user's own appointment and live, a followed friend's live
	 * and appointment, an unrelated user's live, and another user's appointment. The own live
	 * "-mine" also carries the prefix, yet pullDown expects exactly five rows and "-mine" is not
	 * among the expected titles, so the list must leave the user's own live out.
	 */
	@Test
	public void pullDownGroupsLivesAndAppointmentsAndRowsOpenTheirScreens() throws Exception {
		String p = Cloud.id("list");
		String me = Cloud.id("me"), friend = Cloud.id("friend"), other = Cloud.id("other"), booker = Cloud.id("booker");
		Cloud.follow(me, friend);
		Cloud.appointment(booker, p + "-other-app");
		Cloud.appointment(friend, p + "-friend-app");
		Cloud.appointment(me, p + "-my-app");
		OnlineVideoObject friendLive = Cloud.live(friend, p + "-friend-live", "http://127.0.0.1/live/f.flv", 0);
		// The hot live has the only rtmp URL among these lives, and tapping its row is expected to
		// open SeeLiveRtmpActivity instead of SeeLiveActivity.
		Cloud.live(other, p + "-hot", "rtmp://127.0.0.1/live/o", 0);
		Cloud.live(me, p + "-mine", "http://127.0.0.1/live/m.flv", 0);
		Cloud.logIn(me);

		// "1" is the follow count the drawer must show before the list is pulled: the single
		// follow of friend.
		ActivityController<MainActivity> c = open("1");
		MainActivity main = c.get();
		final ListView list = pullDown(main, p, 5);
		List<Integer> rows = rows(list, p);
		// Expected order, one row per group: own appointment, friend's live, friend's appointment,
		// hot live, then everyone's appointments; headers[i] is the group header that row i must
		// carry.
		String[] titles = { "-my-app", "-friend-live", "-friend-app", "-hot", "-other-app" };
		int[] headers = { R.string.my_appointment_live, R.string.friend_live, R.string.friend_appointment_live,
				R.string.hot_live, R.string.all_appointment_live };
		for (int i = 0; i < 5; i++) {
			// Each row is built fresh from the adapter at its position, so this check does not
			// depend on which rows happen to be on screen.
			View row = list.getAdapter().getView(rows.get(i), null, list);
			assertEquals(p + titles[i], text(row, R.id.tv_title));
			assertEquals(main.getString(headers[i]), text(row, R.id.tv_top_type));
		}
		// Own appointment first, with its header and its ten-minute countdown on the row shown.
		assertEquals(0, (int) rows.get(0));
		final TextView count = (TextView) list.getChildAt(0).findViewById(R.id.tv_timecount);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_top_type).getVisibility());
		// The pattern 0[89]:[0-5]\d accepts 08:00 through 09:59, so an appointment made moments
		// ago must show between eight and ten minutes left once the timer has ticked.
		Ui.waitFor("countdown", new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().matches("0[89]:[0-5]\\d");
			}
		});

		// rows.get(3) is the hot live. Its intent is read straight from tap, while the next two
		// taps are read through Ui.started.
		assertEquals(SeeLiveRtmpActivity.class.getName(), tap(main, list, rows.get(3)).getComponent().getClassName());
		// The friend's appointment row is expected to lead to the live its author is running:
		// SeeLiveActivity, with the friend's live object in the LIVE_BUNDLE extra.
		tap(main, list, rows.get(2));
		Intent next = Ui.started("friend's live found", main);
		assertEquals(SeeLiveActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(friendLive.getObjectId(), ((OnlineVideoObject) next.getSerializableExtra(Define.LIVE_BUNDLE)).getObjectId());
		// The booker has an appointment but no live, so the expected screen is
		// LiveNotStartActivity.
		tap(main, list, rows.get(4));
		next = Ui.started("booker has no live", main);
		assertEquals(LiveNotStartActivity.class.getName(), next.getComponent().getClassName());

		// With no pending appointment marked in the subscribe_* prefs, the start button goes
		// straight to PrepareLiveActivity; in ownAppointmentStartsTheCameraWithTheConvertersStream
		// those prefs are set and a dialog comes first.
		main.findViewById(R.id.ll_start_live).performClick();
		assertEquals(PrepareLiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
	}

	/**
	 * With nobody logged in, both a live row and the start button must send the user to
	 * LoginActivity. open("0") skips its follow-count wait whenever the is_login pref is false.
	 */
	@Test
	public void loggedOutRowAndStartButtonOpenLogin() throws Exception {
		String p = Cloud.id("out");
		Cloud.live(Cloud.id("a"), p, "http://127.0.0.1/live/a.flv", 0);
		Cloud.logOut();
		ActivityController<MainActivity> c = open("0");
		MainActivity main = c.get();
		ListView list = pullDown(main, p, 1);
		assertEquals(LoginActivity.class.getName(), tap(main, list, rows(list, p).get(0)).getComponent().getClassName());
		main.findViewById(R.id.ll_start_live).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
	}

	/**
	 * 21 lives make one full page of 20 plus one. The pull-down lists 20, the first scroll to the
	 * end brings the 21st, and later scrolls must end in the no_more_live toast.
	 */
	@Test
	public void twentyAPageThenMoreThenNoMore() throws Exception {
		final String p = Cloud.id("page");
		lives(p, 21);
		Cloud.logIn(Cloud.id("me"));
		ActivityController<MainActivity> c = open("0");
		MainActivity main = c.get();
		final ListView list = pullDown(main, p, 20);
		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.main_content_listview);
		scrollToEnd(pull, list);
		Ui.waitFor("21st live", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, p).size() == 21;
			}
		});
		// Clears earlier toasts, so only a toast raised by a later scroll can end the wait.
		ShadowToast.reset();
		Ui.waitFor("no more lives", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll that has not yet seen the toast scrolls again, so the wait does not
				// depend on one particular scroll being taken up.
				if (!main().getString(R.string.no_more_live).equals(ShadowToast.getTextOfLatestToast())) {
					scrollToEnd(pull, list);
					return false;
				}
				return true;
			}
		});
		// the shared list fragment outlives the screen: the last scroll's request is answered first
		Ui.waitFor("last page answered", new Callable<Boolean>() {
			public Boolean call() {
				return !OnlineVideoListFragment.getInstance().isLoadingOnline;
			}
		});
		c.pause().stop().destroy();
	}

	/**
	 * The pull-down starts right after a scroll has asked for page two. Afterwards exactly 20 rows
	 * must remain, the first page alone. One more scroll must then bring the count to 21 without
	 * repeating or skipping a live, so paging continues from the refreshed first page.
	 */
	@Test
	public void aPullDownWhileMoreIsLoadingListsTheFirstPageAndPagesOnFromIt() throws Exception {
		final String p = Cloud.id("again");
		lives(p, 21);
		Cloud.logIn(Cloud.id("me"));
		ActivityController<MainActivity> c = open("0");
		MainActivity main = c.get();
		final ListView list = pullDown(main, p, 20);
		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.main_content_listview);
		scrollToEnd(pull, list);
		pull.doPullRefreshing(false, 0); // before the next page is answered
		final OnlineVideoListFragment f = OnlineVideoListFragment.getInstance();
		Ui.waitFor("pull-down answered", new Callable<Boolean>() {
			public Boolean call() {
				// All three flags must be clear, the pull view's refresh and the fragment's online
				// and appointment loads, so nothing still loading can change the count checked
				// next.
				return !pull.isPullRefreshing() && !f.isLoadingOnline && !f.isLoadingAppoint;
			}
		});
		assertEquals(20, rows(list, p).size());
		scrollToEnd(pull, list);
		Ui.waitFor("21st live", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, p).size() == 21 && !f.isLoadingOnline;
			}
		});
		c.pause().stop().destroy();
	}

	/**
	 * The appointment's countdown is first seen at 08 or 09 minutes. Advancing the main looper by
	 * ten simulated minutes takes it past zero, and the text must then be the live_timer_end
	 * string.
	 */
	@Test
	public void aCountdownThatRunsOutShowsItsEndText() throws Exception {
		String p = Cloud.id("end");
		String me = Cloud.id("me");
		Cloud.appointment(me, p);
		Cloud.logIn(me);
		ActivityController<MainActivity> c = open("0");
		MainActivity main = c.get();
		ListView list = pullDown(main, p, 1);
		final TextView count = (TextView) list.getChildAt(0).findViewById(R.id.tv_timecount);
		Ui.waitFor("countdown", new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().matches("0[89]:[0-5]\\d");
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		String shown = count.getText().toString();
		c.pause().stop().destroy();
		assertEquals(main.getString(R.string.live_timer_end), shown);
	}

	/**
	 * The friend's appointment first holds the top row alone and its countdown starts. The user's
	 * own appointment is made later, and the reload puts it on top, so the top row now shows an
	 * appointment with a different time.
	 */
	@Test
	public void aRowMovedByAReloadCountsDownOnlyItsOwnTime() throws Exception {
		String p = Cloud.id("moved");
		String me = Cloud.id("me"), friend = Cloud.id("friend");
		Cloud.follow(me, friend);
		Cloud.appointment(friend, p + "-friend");
		Cloud.logIn(me);
		ActivityController<MainActivity> c = open("1");
		MainActivity main = c.get();
		pullDown(main, p, 1); // the friend's countdown runs on the first row
		// A real two-second gap, so the two appointments' remaining times differ, and a top row
		// still counting the friend's time would make the shown value jump.
		Thread.sleep(2000);
		Cloud.appointment(me, p + "-mine");
		ListView list = pullDown(main, p, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(p + "-mine", text(list.getChildAt(0), R.id.tv_title));
		TextView count = (TextView) list.getChildAt(0).findViewById(R.id.tv_timecount);
		int last = Integer.MAX_VALUE;
		// Fifty steps of 100 ms of looper time make five simulated seconds. Each mm:ss text
		// becomes seconds, for example "09:58" gives 9*60+58 = 598, and no reading may exceed the
		// one before it; last starts at Integer.MAX_VALUE, so the first reading always passes.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String[] t = count.getText().toString().split(":");
			int left = Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
			assertTrue(left + "s shown after " + last + "s", left <= last);
			last = left;
		}
		c.pause().stop().destroy();
	}

	@Test
	public void ownAppointmentStartsTheCameraWithTheConvertersStream() throws Exception {
		String p = Cloud.id("own");
		String me = Cloud.id("me");
		AppointedOnlineVideoObject mine = Cloud.appointment(me, p);
		Cloud.logIn(me);
		// These prefs mark an appointment of this user as already created, which makes the start
		// button ask is_start_live_now in a dialog before it starts the camera.
		AppPref pf = AppPref.getInstance();
		pf.putString("subscribe_user_id", me);
		pf.putString("subscribe_title", p);
		pf.putBoolean("subscribe_has_create", true);
		pf.putLong("subscribe_time_create", System.currentTimeMillis());
		ActivityController<MainActivity> c = open("0");
		MainActivity main = c.get();
		final ListView list = pullDown(main, p, 1);

		main.findViewById(R.id.ll_start_live).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.is_start_live_now), text(dialog.getWindow().getDecorView(), R.id.dialogcontent));
		dialog.findViewById(R.id.sure_but).performClick();
		Intent next = Ui.started("camera started", main);
		assertEquals(LiveCameraActivity.class.getName(), next.getComponent().getClassName());
		// The "ip" extra is a JSON object whose id and publishKey must equal the separate uploadId
		// and publishKey extras.
		JSONObject stream = new JSONObject(next.getStringExtra("ip"));
		assertEquals(next.getStringExtra("uploadId"), stream.getString("id"));
		assertEquals(next.getStringExtra("publishKey"), stream.getString("publishKey"));
		// Starting the camera must also remove the own appointment row from the list.
		assertEquals(0, rows(list, p).size());
		// getBoolean defaults to true here, so the assert passes only if false was actually
		// stored, not if the key was merely removed.
		assertFalse(pf.getBoolean("subscribe_has_create", true));
		// A where clause that matches the appointment by objectId; the wait ends once the server
		// returns no such row.
		final String gone = "{\"objectId\":\"" + mine.getObjectId() + "\"}";
		Ui.waitFor("appointment deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Cloud.query("AppointedOnlineVideoObject", gone).length() == 0;
			}
		});
		c.pause().stop().destroy();
	}

	/**
	 * The finish event is posted with the live's object id as payload under the EventBus tag
	 * "my_live_finish", after a switch to the attention tab and back to home. After that, no row
	 * with this test's title may remain.
	 */
	@Test
	public void finishedLiveLeavesTheListAfterATabSwitch() throws Exception {
		String p = Cloud.id("fin");
		OnlineVideoObject live = Cloud.live(Cloud.id("a"), p, "http://127.0.0.1/live/a.flv", 0);
		Cloud.logIn(Cloud.id("me"));
		ActivityController<MainActivity> c = open("0");
		MainActivity main = c.get();
		pullDown(main, p, 1);
		main.findViewById(R.id.main_user_my_attention).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_user_home_page).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EventBus.getDefault().post(live.getObjectId(), "my_live_finish");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.main_content_listview)).getRefreshableView();
		assertEquals(0, rows(list, p).size());
		c.pause().stop().destroy();
	}

	/** n lives of one new author, titled prefix-0 to prefix-(n-1), the last one newest. */
	private static void lives(String prefix, int n) throws Exception {
		String author = Cloud.id("a");
		for (int i = 0; i < n; i++) {
			Cloud.live(author, prefix + "-" + i, "http://127.0.0.1/live/" + i + ".flv", 0);
		}
	}

	/**
	 * Gives the anonymous Callable a MainActivity to read strings from, through the activity's
	 * static getInstance.
	 */
	private static MainActivity main() {
		return MainActivity.getInstance();
	}

	/** The main screen once the drawer's follow count (which the list's friend groups use) has come. */
	private static ActivityController<MainActivity> open(final String follows) throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		// Logged-out runs skip the wait. follows is compared as text with the drawer's attention
		// count from MainScreenTest.count, for example "1" for one followed user.
		if (AppPref.getInstance().getBoolean("is_login", false)) {
			Ui.waitFor("follow count", new Callable<Boolean>() {
				public Boolean call() {
					return follows.equals(MainScreenTest.count(main, R.id.main_user_my_attention));
				}
			});
		}
		return c;
	}

	/**
	 * The user's pull-down, then waits until n rows with this title prefix are listed, the refresh has ended and the
	 * appointments are answered (they can add rows after the refresh has ended).
	 */
	private static ListView pullDown(MainActivity main, final String prefix, final int n) throws Exception {
		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.main_content_listview);
		// Advances 600 ms of looper time so the refresh the screen starts on opening gets going,
		// then waits for it to end, so the pull below starts its own refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Ui.waitFor("automatic refresh done", new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isPullRefreshing();
			}
		});
		pull.doPullRefreshing(false, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The count must be exactly n, so extra matching rows keep the wait going as surely as
		// missing ones do.
		Ui.waitFor(n + " rows and the refresh done", new Callable<Boolean>() {
			public Boolean call() {
				return rows(pull.getRefreshableView(), prefix).size() == n && !pull.isPullRefreshing()
						&& !OnlineVideoListFragment.getInstance().isLoadingAppoint;
			}
		});
		return pull.getRefreshableView();
	}

	/** The user scrolls to the last row and lets go. */
	private static void scrollToEnd(PullToRefreshListView pull, ListView list) {
		list.setSelection(list.getCount() - 2); // the footer ("loading more") is not selectable
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Scrolling by one list height brings the last rows fully into view. The idle scroll state
		// is then handed straight to the pull view, as a list does when its scrolling stops.
		list.scrollListBy(list.getHeight());
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Returns adapter positions, not views, of OnlineVideoObject items whose titles start with
	 * prefix; the first test finds its appointment rows among them. String.valueOf turns a null
	 * title into "null" instead of throwing.
	 */
	private static List<Integer> rows(ListView list, String prefix) {
		List<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof OnlineVideoObject && String.valueOf(((OnlineVideoObject) item).getTitle()).startsWith(prefix)) {
				found.add(i);
			}
		}
		return found;
	}

	private static Intent tap(MainActivity main, ListView list, int position) {
		// The freshly built row view is passed with position as both position and id. The result
		// is the next started activity's intent, or null if none was started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(main).getNextStartedActivity();
	}
}
