/*
 * Tests the screen for a booked broadcast that has not started. It checks that the screen counts
 * down in mm:ss and offers the share popup. It also checks that it opens SeeLiveActivity with the
 * new live row once the author goes live, and that it finishes itself. Once the countdown runs
 * out, a go-live button replaces the tips and shows a toast while no live row exists.
 */
package com.renvemex.livevideo.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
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
import com.renvemex.livevideo.bean.bmob.AppointedOnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.widget.pop.SharePopupBottom;

/** A booked broadcast that has not started (LiveNotStartActivity). */
@RunWith(AppTestRunner.class)
public class LiveNotStartTest {

	@Test
	public void countsDownThenOpensTheBroadcastOnceItIsLive() throws Exception {
		Room.login(Room.user("fan"));
		UserDetailObject author = Room.user("booked");
		ActivityController<LiveNotStartActivity> c = open(author);
		final LiveNotStartActivity a = c.get();
		// The pattern needs a leading 0, so the countdown must start below ten minutes.
		assertTrue(((TextView) a.findViewById(R.id.tv_tips)).getText().toString().matches("0\\d:\\d\\d"));
		assertEquals(View.GONE, a.findViewById(R.id.tv_go_live).getVisibility());
		a.findViewById(R.id.btn_call_friend).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupBottom);

		// Saving a live row for the same author is what should make the waiting screen open the
		// viewer with that row under LIVE_BUNDLE.
		OnlineVideoObject live = Room.live(author, "now live", SeeLiveTest.flv());
		Intent next = Ui.started("viewer opened", a);
		assertEquals(SeeLiveActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(live.getObjectId(),
				((OnlineVideoObject) next.getSerializableExtra(Define.LIVE_BUNDLE)).getObjectId());
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void goLiveShowsAfterTheCountdownAndSaysWhenNotLiveYet() throws Exception {
		Room.login(Room.user("fan"));
		ActivityController<LiveNotStartActivity> c = open(Room.user("booked"));
		LiveNotStartActivity a = c.get();
		// Idling the main looper for ten minutes runs every countdown tick past zero without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_go_live).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_tips).getVisibility());

		// The author has no live row in this test, so the click can only answer with the "see
		// soon" toast.
		a.findViewById(R.id.tv_go_live).performClick();
		Ui.waitToast(a.getString(R.string.live_not_start_see_soon));
		c.pause().stop().destroy();
	}

	/** The booked broadcast as the live list hands it on: a row standing for the booking. */
	private static ActivityController<LiveNotStartActivity> open(UserDetailObject author) throws Exception {
		// The booking is saved first so that its objectId exists. The OnlineVideoObject copies
		// that id, the author and the title, and carries the booking in its appoint field, and it
		// is passed under LIVE_BUNDLE.
		AppointedOnlineVideoObject appoint = new AppointedOnlineVideoObject();
		appoint.setAuthorObjectId(author.getRelateUserId());
		appoint.setTitle("booked-" + System.nanoTime());
		Cloud.save(appoint);
		OnlineVideoObject video = new OnlineVideoObject();
		video.setObjectId(appoint.getObjectId());
		video.setAuthorObjectId(appoint.getAuthorObjectId());
		video.setTitle(appoint.getTitle());
		video.appoint = appoint;
		return Robolectric.buildActivity(LiveNotStartActivity.class, Room.intent(LiveNotStartActivity.class, video))
				.setup();
	}
}
