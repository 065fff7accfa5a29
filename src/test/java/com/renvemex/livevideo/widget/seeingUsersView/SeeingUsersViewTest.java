/*
 * Checks the viewer strip and the profile dialog it opens. Two users log in and watch one video in
 * turn, keeping the first activity alive, so the second activity's counter must show the formatted
 * count of two. The strip is laid out by hand, and tapping its first child opens a dialog for the
 * earlier viewer. Once the counts load, two follow clicks toggle the dialog's button between its
 * cancel and follow texts. Both activities are torn down at the end, newest first.
 */
package com.renvemex.livevideo.widget.seeingUsersView;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.ui.room.Room;
import com.renvemex.livevideo.ui.room.SeeLiveRtmpActivity;

/** The strip of the room's viewers (SeeingUsersView) and the profile dialog (ProfileUtil). */
@RunWith(AppTestRunner.class)
public class SeeingUsersViewTest {

	@Test
	public void listsTheViewersAndTappingOneOpensTheirProfileToFollow() throws Exception {
		OnlineVideoObject video = Room.live(Room.user("anchor"), "strip", "rtmp://127.0.0.1/live/" + System.nanoTime());
		// The first viewer's controller stays open so that viewer is still counted when the second
		// one joins.
		Room.login(Room.user("earlier"));
		ActivityController<SeeLiveRtmpActivity> first = Room.watch(video);
		// Logging in again switches the current user, so the second watch comes from another
		// viewer.
		Room.login(Room.user("me"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		final SeeLiveRtmpActivity a = c.get();
		final TextView count = (TextView) a.findViewById(R.id.tv_seeing_cnt);
		// The expected text is the seeing_user resource formatted with 2, the same way the counter
		// is compared.
		final String two = String.format(a.getString(R.string.seeing_user), 2);
		Ui.waitFor("two viewers", new Callable<Boolean>() {
			public Boolean call() {
				return two.equals(count.getText().toString());
			}
		});

		final RecyclerView strip = (RecyclerView) a.findViewById(R.id.rcv_head);
		// The RecyclerView gets no layout pass on its own here. Measuring it and laying it out at
		// 1000×200 makes it create the child views that getChildAt reads.
		strip.measure(0, 0);
		strip.layout(0, 0, 1000, 200);
		// The assertion below shows that the first child is the earlier viewer.
		strip.getChildAt(0).performClick();
		// This is the dialog most recently shown, the one the tap opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("earlier", ((TextView) dialog.findViewById(R.id.dialog_profile_nick_name)).getText().toString());
		final TextView follow = (TextView) dialog.findViewById(R.id.dialog_profile_attention);
		final String cancel = a.getString(R.string.attention_cancel);
		final TextView fans = (TextView) dialog.findViewById(R.id.dialog_profile_fans_count);
		// A fan count of "0" marks the counts as loaded, since no one follows the earlier viewer
		// yet.
		Ui.waitFor("profile counts", new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(fans.getText().toString());
			}
		});
		// the relation is asked at the same time as the counts
		Thread.sleep(500);
		// Running the main looper's pending work applies the relation answer to the button before
		// the click, so that answer cannot land after the toggle.
		shadowOf(Looper.getMainLooper()).idle();
		follow.performClick();
		Ui.waitFor("followed", new Callable<Boolean>() {
			public Boolean call() {
				return cancel.equals(follow.getText().toString());
			}
		});
		follow.performClick();
		Ui.waitFor("unfollowed", new Callable<Boolean>() {
			public Boolean call() {
				return a.getString(R.string.attention).equals(follow.getText().toString());
			}
		});
		// Each controller is taken through pause, stop and destroy, the second one first.
		c.pause().stop().destroy();
		first.pause().stop().destroy();
	}
}
