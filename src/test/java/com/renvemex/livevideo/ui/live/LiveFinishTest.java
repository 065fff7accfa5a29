/*
 * Drives a broadcast from start to end against the stub server. LiveData logs an anchor in and
 * goes live, the camera screen is built from the returned intent, and the test waits for the
 * converter's row to get a chat list id before writing audience, chat and like counts to it.
 * Pressing back must ask first; confirming finishes the camera screen, starts the finish screen
 * and moves the row's state off 0. The finish screen must then show the written counts, a cover
 * and a share popup, and the main list's query must no longer return the title.
 */
package com.renvemex.livevideo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.bmob.v3.listener.FindListener;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;

@RunWith(AppTestRunner.class)
public class LiveFinishTest {

	@Test
	public void endingAsksShowsTheCountsTellsTheConverterAndLeavesTheMainList() throws Exception {
		LiveData.anchor("小明");
		// The nanoTime suffix makes the title unique, so the loop at the end can tell this
		// broadcast from rows other tests left on the server.
		final String title = "end" + System.nanoTime();
		Intent intent = LiveData.goLive(title);
		// The hash ties the camera intent to the converter's row; rowWhen queries hashed_id with
		// it.
		String hashId = intent.getStringExtra("hashId");
		ActivityController<LiveCameraActivity> c = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup();
		final LiveCameraActivity camera = c.get();
		// Polls until the row for this hash exists and carries a chat list id; the row it returns
		// is the one whose counts are overwritten below.
		OnlineVideoObject row = LiveData.rowWhen(hashId, new LiveData.RowCondition() {
			public boolean holds(OnlineVideoObject r) {
				return r.getChatListObjectId() != null;
			}
		});
		// Three different counts (3, 2, 5) let each finish-screen label be matched to exactly one
		// field; equal values would hide two swapped labels.
		row.setAudienceCount(3);
		row.setChatCount(2);
		row.setLikeCount(5);
		Cloud.update(row);

		// Back on the camera screen must not end the broadcast at once; the confirmation is read
		// from the latest dialog shown.
		camera.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要结束直播吗？", ((TextView) ask.findViewById(R.id.dialogcontent)).getText().toString());
		ask.findViewById(R.id.sure_but).performClick();
		assertTrue(camera.isFinishing());
		// The shadow hands out each started intent once, so it is kept here and reused to build
		// the finish screen.
		Intent finish = shadowOf(camera).getNextStartedActivity();
		assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
		c.pause().stop().destroy();
		// Waits until the row's state is no longer 0, so the end has reached the stub server
		// before the finish screen and the list are checked.
		LiveData.rowWhen(hashId, new LiveData.RowCondition() {
			public boolean holds(OnlineVideoObject r) {
				return r.getState() != 0;
			}
		});

		ActivityController<LiveFinishActivity> f = Robolectric.buildActivity(LiveFinishActivity.class, finish).setup();
		final LiveFinishActivity screen = f.get();
		// The counts arrive asynchronously, so only the audience label is polled; once it reads 3
		// the other two are checked directly.
		Ui.waitFor("counts", new Callable<Boolean>() {
			public Boolean call() {
				return "3".equals(((TextView) screen.findViewById(R.id.live_finish_audience)).getText().toString());
			}
		});
		assertEquals("2", ((TextView) screen.findViewById(R.id.live_finish_speak)).getText().toString());
		assertEquals("5", ((TextView) screen.findViewById(R.id.live_finish_like)).getText().toString());
		assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.live_finish_layout_img)).getDrawable());
		// Root views are counted before the tap; the share popup must add exactly one window.
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		screen.findViewById(R.id.live_finish_call_friend).performClick();
		assertEquals("the share popup", windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);

		screen.findViewById(R.id.common_title_bar_back_img).performClick();
		f.pause().stop().destroy();

		// the main list's query (live rows, newest first) no longer has it
		final Got<List<OnlineVideoObject>> listed = new Got<List<OnlineVideoObject>>();
		OnlineVideoObject.findObject(0, new FindListener<OnlineVideoObject>() {
			public void onSuccess(List<OnlineVideoObject> list) {
				listed.ok(list);
			}

			public void onError(int code, String msg) {
				listed.fail(code);
			}
		});
		// The title is unique to this run, so any listed row carrying it would be this broadcast;
		// an empty list passes.
		for (OnlineVideoObject live : listed.ok()) {
			assertNotEquals(title, live.getTitle());
		}
	}
}
