/*
 * Drives the RTMP viewer screen (SeeLiveRtmpActivity) against the test backend. Each test creates
 * an anchor's broadcast with its room rows and logs a viewer in, then opens the room through
 * Room.watch, which waits until the comment bar shows. The cases cover several flows. One is
 * joining and leaving as counted on the server. Another is the finish screen once the row's state
 * is set to 1. Two more are that leaving, even with a state check still in flight, starts nothing
 * afterwards, and that the wake lock follows pause and resume. The last is reporting and sharing.
 */
package com.renvemex.livevideo.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import com.renvemex.livevideo.bean.bmob.IllegalReportObject;
import com.renvemex.livevideo.widget.pop.ListPopupBottom;
import com.renvemex.livevideo.widget.pop.SharePopupBottom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;

@RunWith(AppTestRunner.class)
public class SeeLiveRtmpTest {

	@Test
	public void viewerWatchesUntilTheAnchorEnds() throws Exception {
		UserDetailObject viewer = Room.user("rtmp-viewer");
		// The stream URL points at the local host with a unique path, so no two runs share a
		// broadcast.
		final OnlineVideoObject video = Room.live(Room.user("rtmp-anchor"), "rtmp-" + System.nanoTime(),
				"rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(viewer);

		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		SeeLiveRtmpActivity a = c.get();
		assertEquals(View.GONE, a.findViewById(R.id.seelive_screen_loading).getVisibility());
		// The join is written to the server asynchronously, so it is polled before the viewer list
		// is read.
		Room.joined(video);
		assertEquals(1, Room.audience(video).size());

		OnlineVideoObject ended = Room.fresh(video);
		// Setting state 1 on the server row is the end signal; the open room must then start the
		// finish screen with the live_finish title and welcome_next_time tips.
		ended.setState(1);
		Cloud.update(ended);
		Intent next = SeeLiveTest.finishScreen(a);
		assertEquals(a.getString(R.string.live_finish), next.getStringExtra("title"));
		assertEquals(a.getString(R.string.welcome_next_time), next.getStringExtra("tips"));
		c.pause().stop().destroy();
		// Destroying the room must take the viewer back off the server's list.
		Room.left(video);
	}

	@Test
	public void leavingStopsWatchingTheBroadcast() throws Exception {
		final OnlineVideoObject video = Room.live(Room.user("rtmp-anchor"), "rtmp-" + System.nanoTime(),
				"rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(Room.user("rtmp-viewer"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		SeeLiveRtmpActivity a = c.get();
		// The viewer leaves before the broadcast ends. The real sleeps let backend replies arrive,
		// and the looper idling runs any pending checks, so a check still running would show up as
		// a started activity.
		a.onBackPressed();
		c.pause().stop().destroy();
		OnlineVideoObject ended = Room.fresh(video);
		ended.setState(1);
		Cloud.update(ended);
		Thread.sleep(6000);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void switchingAwayFreesTheScreenAndLeavingDuringALiveCheckEndsTheChecks() throws Exception {
		final OnlineVideoObject video = Room.live(Room.user("rtmp-anchor"), "rtmp-" + System.nanoTime(),
				"rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(Room.user("rtmp-viewer"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		SeeLiveRtmpActivity a = c.get();
		// The private wakeLock field is read by reflection; pause must release it and resume must
		// take it again.
		PowerManager.WakeLock lock = ReflectionHelpers.getField(a, "wakeLock");
		c.pause();
		assertFalse(lock.isHeld());
		c.resume();
		assertTrue(lock.isHeld());

		// the next check of the live's state is on its way when the viewer leaves
		final CountDownLatch release = Cloud.holdCalls();
		// Six seconds of looper time trigger the next check while calls are held, so the activity
		// is destroyed while that check is still waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		c.pause().stop().destroy();
		release.countDown();
		OnlineVideoObject ended = Room.fresh(video);
		ended.setState(1);
		Cloud.update(ended);
		// After the release, the row is ended and the looper is idled again; the finished room
		// must not react by opening the finish screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Room.fresh(video);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void reportIsSavedAndShareOffersTheAudienceDialog() throws Exception {
		final OnlineVideoObject video = Room.live(Room.user("rtmp-anchor"), "report-" + System.nanoTime(),
				"rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(Room.user("rtmp-viewer"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		SeeLiveRtmpActivity a = c.get();
		// the bar slides in on a tap and then offers the report button
		EventBus.getDefault().post(0, "title_bar_toggle");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_report).getVisibility());
		a.findViewById(R.id.btn_report).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof ListPopupBottom);
		ListView reasons = (ListView) pop.getContentView().findViewById(R.id.list);
		// Picking the first reason is expected to save an IllegalReportObject whose type is the
		// report_sex string.
		reasons.performItemClick(null, 0, 0);
		Ui.waitToast(a.getString(R.string.report_success));
		BmobQuery<IllegalReportObject> query = new BmobQuery<IllegalReportObject>();
		query.addWhereEqualTo("relatedVideoObjectId", video.getObjectId());
		final Got<List<IllegalReportObject>> rows = new Got<List<IllegalReportObject>>();
		// The saved report is fetched back by the video's objectId, to check what actually reached
		// the server.
		query.findObjects(a, new FindListener<IllegalReportObject>() {
			public void onSuccess(List<IllegalReportObject> found) {
				rows.ok(found);
			}

			public void onError(int code, String msg) {
				rows.fail(code);
			}
		});
		assertEquals(a.getString(R.string.report_sex), rows.ok().get(0).getType());

		// The share popup appears later than the click, so it is polled instead of asserted right
		// away.
		a.findViewById(R.id.iv_share).performClick();
		Ui.waitFor("share dialog", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupBottom;
			}
		});
		c.pause().stop().destroy();
	}
}
