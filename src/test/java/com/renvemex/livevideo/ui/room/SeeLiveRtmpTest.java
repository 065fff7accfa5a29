package com.renvemex.livevideo.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import com.renvemex.livevideo.bean.bmob.IllegalReportObject;
import com.renvemex.livevideo.widget.pop.ListPopupBottom;
import com.renvemex.livevideo.widget.pop.SharePopupBottom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;

@RunWith(AppTestRunner.class)
public class SeeLiveRtmpTest {

	@Test
	public void viewerWatchesUntilTheAnchorEnds() throws Exception {
		UserDetailObject viewer = Room.user("rtmp-viewer");
		final OnlineVideoObject video = Room.live(Room.user("rtmp-anchor"), "rtmp-" + System.nanoTime(),
				"rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(viewer);

		ActivityController<SeeLiveRtmpActivity> c = Robolectric.buildActivity(SeeLiveRtmpActivity.class,
				Room.intent(SeeLiveRtmpActivity.class, video)).setup();
		final SeeLiveRtmpActivity a = c.get();
		Ui.waitFor("playing", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.live_comment).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, a.findViewById(R.id.seelive_screen_loading).getVisibility());
		Ui.waitFor("joined", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Room.fresh(video).getAudienceCount() == 1;
			}
		});
		assertEquals(1, Room.audience(video).size());

		OnlineVideoObject ended = Room.fresh(video);
		ended.setState(1);
		Room.update(ended);
		final Intent[] next = new Intent[1];
		Ui.waitFor("finish screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(SeeLiveFinishActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(a.getString(R.string.live_finish), next[0].getStringExtra("title"));
		assertEquals(a.getString(R.string.welcome_next_time), next[0].getStringExtra("tips"));
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		Ui.waitFor("left", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Room.audience(video).isEmpty();
			}
		});
	}

	@Test
	public void leavingStopsWatchingTheBroadcast() throws Exception {
		final OnlineVideoObject video = Room.live(Room.user("rtmp-anchor"), "rtmp-" + System.nanoTime(),
				"rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(Room.user("rtmp-viewer"));
		ActivityController<SeeLiveRtmpActivity> c = Robolectric.buildActivity(SeeLiveRtmpActivity.class,
				Room.intent(SeeLiveRtmpActivity.class, video)).setup();
		final SeeLiveRtmpActivity a = c.get();
		Ui.waitFor("playing", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.live_comment).getVisibility() == View.VISIBLE;
			}
		});
		a.onBackPressed();
		c.pause().stop().destroy();
		OnlineVideoObject ended = Room.fresh(video);
		ended.setState(1);
		Room.update(ended);
		Thread.sleep(6000);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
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
		reasons.performItemClick(null, 0, 0);
		final String done = a.getString(R.string.report_success);
		Ui.waitFor("report toast", new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		BmobQuery<IllegalReportObject> query = new BmobQuery<IllegalReportObject>();
		query.addWhereEqualTo("relatedVideoObjectId", video.getObjectId());
		final Room.Rows<IllegalReportObject> rows = new Room.Rows<IllegalReportObject>();
		query.findObjects(a, new FindListener<IllegalReportObject>() {
			public void onSuccess(List<IllegalReportObject> found) {
				rows.put(found);
			}

			public void onError(int code, String msg) {
			}
		});
		assertEquals(a.getString(R.string.report_sex), rows.await().get(0).getType());

		a.findViewById(R.id.iv_share).performClick();
		Ui.waitFor("share dialog", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupBottom;
			}
		});
		c.pause().stop().destroy();
	}
}
