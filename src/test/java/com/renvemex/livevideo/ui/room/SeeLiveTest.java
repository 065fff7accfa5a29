/*
 * Drives the http-flv viewing screen under Robolectric against a running server whose base address
 * comes from the livevideo.server system property. Each test logs a viewer in, creates a live room
 * through the Room helpers and opens the screen with open, which fires the surface callbacks by
 * hand and then waits for the comment bar to show. The first test follows the audience list, the
 * live count and the saved frame through one visit. The second marks the broadcast ended on the
 * server and checks that the screen finishes into the finish screen. flv, open and finishScreen
 * are static and package-visible.
 */
package com.renvemex.livevideo.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;

/** Watching an http-flv broadcast (SeeLiveActivity, Vitamio player). */
@RunWith(AppTestRunner.class)
public class SeeLiveTest {

	@Test
	public void viewerJoinsWatchesAndLeaves() throws Exception {
		// The nanoTime suffix keeps this room apart from rooms that earlier runs left on the same
		// server.
		final OnlineVideoObject video = Room.live(Room.user("anchor"), "flv-" + System.nanoTime(), flv());
		UserDetailObject viewer = Room.user("viewer");
		Room.login(viewer);
		// Deleting the frame file first means the later length check can only pass if this visit
		// wrote it.
		new File(SeeLiveActivity.TAKE_SEE_PICTURE_IMG_PATH).delete();

		ActivityController<SeeLiveActivity> c = open(video);
		final SeeLiveActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.live_comment).getVisibility());
		// The loading overlay must already be gone once open has seen the comment bar, which is
		// its sign that playback began.
		assertEquals(View.GONE, a.findViewById(R.id.seelive_screen_loading).getVisibility());
		Room.joined(video);
		// Only this viewer joined, so the first audience entry must be the logged-in user.
		assertEquals(viewer.getObjectId(), Room.audience(video).get(0).getObjectId());
		assertEquals(1, Room.fresh(video).getLiveAudienceCount());
		// the frame on show is kept 3 s after the start, for the finish screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The file check is polled through Ui.waitFor rather than read once after the clock moves.
		Ui.waitFor("frame saved", new Callable<Boolean>() {
			public Boolean call() {
				return new File(SeeLiveActivity.TAKE_SEE_PICTURE_IMG_PATH).length() > 0;
			}
		});

		// Tearing the activity down is what should free the seat, so the server count is polled
		// until it drops to zero.
		c.pause().stop().destroy();
		Room.left(video);
		Ui.waitFor("the live count back down", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Room.fresh(video).getLiveAudienceCount() == 0;
			}
		});
	}

	@Test
	public void theEndOfTheBroadcastEndsTheStreamAndShowsTheFinishScreen() throws Exception {
		Room.login(Room.user("viewer"));
		final OnlineVideoObject live = Room.live(Room.user("anchor"), "flv-" + System.nanoTime(), flv());
		ActivityController<SeeLiveActivity> c = open(live);
		Room.joined(live);
		OnlineVideoObject video = Room.fresh(live);
		// The test treats state 1 written to the server copy as the broadcast ending, and the open
		// screen has to notice it without any call from the test.
		video.setState(1);
		Cloud.update(video);
		// finishScreen also asserts that the viewing activity is finishing.
		Intent next = finishScreen(c.get());
		assertEquals(c.get().getString(R.string.live_has_finish), next.getStringExtra("title"));
		assertEquals(c.get().getString(R.string.welcome_next_time), next.getStringExtra("tips"));
		c.pause().stop().destroy();
	}

	static String flv() {
		// The livevideo.server property must be set; the nanoTime path gives a new stream address
		// on every call.
		return System.getProperty("livevideo.server") + "/live/" + System.nanoTime() + ".flv";
	}

	/**
	 * Opens the room and waits until it plays; the window's surface is made as the device makes it
	 * (Robolectric makes none).
	 */
	static ActivityController<SeeLiveActivity> open(OnlineVideoObject video) throws Exception {
		// setup runs create, start and resume before the surface is made.
		final ActivityController<SeeLiveActivity> c = Robolectric.buildActivity(SeeLiveActivity.class,
				Room.intent(SeeLiveActivity.class, video)).setup();
		SurfaceView view = (SurfaceView) c.get().findViewById(R.id.surface);
		// Robolectric's fake holder never creates a surface, so every callback registered on it is
		// told surfaceCreated with the view's holder.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// The comment bar turning visible is the signal this helper uses for playing.
		Ui.waitFor("playing", new Callable<Boolean>() {
			public Boolean call() {
				return c.get().findViewById(R.id.live_comment).getVisibility() == View.VISIBLE;
			}
		});
		return c;
	}

	static Intent finishScreen(Activity a) throws Exception {
		Intent next = Ui.started("finish screen", a);
		// The next started activity must be the finish screen, and the viewing screen must be on
		// its way out.
		assertEquals(SeeLiveFinishActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		return next;
	}
}
