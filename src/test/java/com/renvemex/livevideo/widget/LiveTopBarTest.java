/*
 * Checks the room's top bar from a viewer's side, with one test that walks through the whole flow
 * in order. An anchor's live video is stored with a place text, a second user logs in and opens
 * the room, and the test waits for the title and follow button to fill in. Two follow clicks
 * toggle both the button text and the stored relation. The place button swaps the title for the
 * place until three seconds of main-looper time pass, and the close button finishes the activity.
 */
package com.renvemex.livevideo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.ui.room.Room;
import com.renvemex.livevideo.ui.room.SeeLiveRtmpActivity;

/** The room's top bar (LiveTopBar) as a viewer sees it. */
@RunWith(AppTestRunner.class)
public class LiveTopBarTest {

	@Test
	public void showsTheAnchorAndPlaceFollowsUnfollowsAndCloses() throws Exception {
		// The string given here is the text the title is later expected to equal.
		final UserDetailObject author = Room.user("主播甲");
		// nanoTime in the stream address keeps each run's video address distinct.
		OnlineVideoObject video = Room.live(author, "bar", "rtmp://127.0.0.1/live/" + System.nanoTime());
		video.setTypes("深圳 南山");
		// The place is set after creation and written back, so the title later shows this stored
		// value.
		Cloud.update(video);
		final UserDetailObject me = Room.user("fan");
		Room.login(me);
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		final SeeLiveRtmpActivity a = c.get();
		final TextView title = (TextView) a.findViewById(R.id.common_titlebar_text);
		final TextView follow = (TextView) a.findViewById(R.id.tv_attention);
		// The title and button fill in after server answers arrive, so the test polls for the text
		// instead of asserting at once.
		waitText(title, "主播甲");
		waitText(follow, a.getString(R.string.attention));

		follow.performClick();
		waitText(follow, a.getString(R.string.attention_cancel));
		// The relation is read only after the button shows the new state.
		assertEquals(ConcernObject.ConcernObjectType.ConcernObjectTypeConcerned,
				Cloud.relation(me.getRelateUserId(), author.getRelateUserId()));
		follow.performClick();
		waitText(follow, a.getString(R.string.attention));
		assertEquals(ConcernObject.ConcernObjectType.ConcernObjectTypeNone,
				Cloud.relation(me.getRelateUserId(), author.getRelateUserId()));

		a.findViewById(R.id.iv_location).performClick();
		// Without idling the looper, the click alone has already put the place in the title.
		assertEquals("深圳 南山", title.getText().toString());
		// Advancing the main looper's clock by three seconds runs the delayed work that restores
		// the anchor's name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("主播甲", title.getText().toString());

		a.findViewById(R.id.iv_close).performClick();
		// Pending main-thread work must run before isFinishing reflects the close click.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
	}

	/**
	 * Blocks through Ui.waitFor until the view's text equals text, compared as a String.
	 */
	private static void waitText(final TextView view, final String text) throws Exception {
		Ui.waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}
}
