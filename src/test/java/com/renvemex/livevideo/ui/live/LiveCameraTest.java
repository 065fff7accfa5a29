/*
 * Runs LiveCameraActivity against the server and checks what a broadcast does. The room signs its
 * publish URL, runs the encoder thread, links chat, like and audience lists to its live row, and
 * shows viewers, comments and likes written by other clients. Other tests cover the torch across
 * two cameras, snapshot covers renewed every 30 s, a close made on the server, lists from a room
 * started at the same time, returning to the page, a failed row lookup, and list inserts that
 * fail. Failures are staged by holding the Bmob client's queued calls with Cloud.holdCalls. The
 * livevideo.server property is then changed at a chosen point in that queue through
 * StubClient.background. Every test ends with close(), which waits for the encoder thread to exit.
 */
package com.renvemex.livevideo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.StubClient;

import com.pili.pldroid.streaming.common.HmacSigner;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.AudienceListBmobObject;
import com.renvemex.livevideo.bean.bmob.ChatListBmobObject;
import com.renvemex.livevideo.bean.bmob.LikeListObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;

@RunWith(AppTestRunner.class)
public class LiveCameraTest {

	@Test
	public void streamingOpensTheRoomOnTheConverterRowAndViewersShowUp() throws Exception {
		String anchor = LiveData.anchor("小明");
		// Saves a detail row with the anchor's relate id and nickname on the server.
		UserDetailObject anchorDetail = new UserDetailObject();
		anchorDetail.setRelateUserId(anchor);
		anchorDetail.setNickName("小明");
		Cloud.save(anchorDetail);
		// The go-live intent carries hashId, used to find the live row, and ip, a JSON string
		// holding the publishKey.
		Intent intent = LiveData.goLive("room" + System.nanoTime());
		String hashId = intent.getStringExtra("hashId");

		ActivityController<LiveCameraActivity> c = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup();
		final LiveCameraActivity camera = c.get();
		// All three list ids set on the row show that the room has inserted its lists and linked
		// them.
		OnlineVideoObject row = LiveData.rowWhen(hashId, new LiveData.RowCondition() {
			public boolean holds(OnlineVideoObject r) {
				return r.getChatListObjectId() != null && r.getLikeListObjectId() != null && r.getAudienceListObjectId() != null;
			}
		});
		// The status and loading checks below are made once commentView is visible.
		Ui.waitFor("room shown", new Callable<Boolean>() {
			public Boolean call() {
				return camera.commentView.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("直播中", ((TextView) camera.findViewById(R.id.streamingStatus)).getText().toString());
		assertEquals(View.GONE, camera.findViewById(R.id.live_loading).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.live_start_loading).getVisibility());
		// the streaming device publishes to the URL that DisplayUtils signs with the stream's key, and encodes
		String url = ShadowLog.getLogsForTag("CameraStreamingManager").get(0).msg;
		// Group 1 is the path with its nonce query, which is the signed part. Group 2 is
		// everything after &token=.
		Matcher m = Pattern.compile("streaming to rtmp://[^/]+(/livevideo/\\w+\\?nonce=\\d+)&token=(.+)").matcher(url);
		assertTrue(url, m.matches());
		String publishKey = new JSONObject(intent.getStringExtra("ip")).getString("publishKey");
		// HmacSigner.sign over group 1 with the publishKey from the intent must give the token
		// exactly.
		assertEquals(HmacSigner.sign(publishKey, m.group(1)), m.group(2));
		// Found by thread name among all live threads.
		assertTrue(encoderThreadRuns());

		// a viewer arrives, then comments, as the viewer's room does
		UserDetailObject viewer = new UserDetailObject();
		viewer.setRelateUserId("viewer" + System.nanoTime());
		viewer.setNickName("观众甲");
		Cloud.save(viewer);
		AudienceListBmobObject audience = new AudienceListBmobObject();
		audience.setObjectId(row.getAudienceListObjectId());
		// The viewer joins as another client would, with no listener. The room learns of it only
		// through the server, and must show a count of one.
		audience.addAudience(viewer, null);
		Ui.waitFor("viewer counted", new Callable<Boolean>() {
			public Boolean call() {
				// Searches the whole window for a shown TextView containing the text.
				return shows(camera.getWindow().getDecorView(), "1人在看");
			}
		});
		ChatListBmobObject chats = new ChatListBmobObject();
		chats.setObjectId(row.getChatListObjectId());
		// Written into this room's chat list row by another client. The camera screen must display
		// it.
		chats.addChatfromUser(viewer, "主播好", anchor, 0, "", "", null);
		Ui.waitFor("comment shown", new Callable<Boolean>() {
			public Boolean call() {
				return shows(camera.getWindow().getDecorView(), "主播好");
			}
		});
		LikeListObject likes = new LikeListObject();
		likes.setObjectId(row.getLikeListObjectId());
		// The like is stored under the viewer's relate id and the live's objectId.
		likes.addLikeVideoForUser(viewer.getRelateUserId(), row.getObjectId(), "观众甲", "", null);
		Ui.waitFor("like shown", new Callable<Boolean>() {
			public Boolean call() {
				return shows(camera.getWindow().getDecorView(), "点了一个赞");
			}
		});
		close(c);
	}

	/** Closes the screen; the streaming stops and its encoder thread ends. */
	private static void close(ActivityController<LiveCameraActivity> c) throws Exception {
		// Full teardown first. The encoder thread must then stop on its own, and its last log line
		// must be the exit message.
		c.pause().stop().destroy();
		Ui.waitFor("encoder thread ended", new Callable<Boolean>() {
			public Boolean call() {
				return !encoderThreadRuns();
			}
		});
		List<ShadowLog.LogItem> encoder = ShadowLog.getLogsForTag("TextureMovieEncoder");
		assertEquals("Encoder thread exiting", encoder.get(encoder.size() - 1).msg);
	}

	private static boolean encoderThreadRuns() {
		// Thread.getAllStackTraces lists only live threads, so a finished encoder thread no longer
		// matches by name.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("TextureMovieEncoder")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void torchCameraSwitchCoverSnapshotsAndAForcedClose() throws Exception {
		CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
		// Camera 0 has a flash and camera 1 has none. The torch is offered at first and must be
		// hidden after switching cameras.
		shadowOf(cm).addCamera("0", withFlash(true));
		shadowOf(cm).addCamera("1", withFlash(false));
		LiveData.anchor("小明");
		Intent intent = LiveData.goLive("cover" + System.nanoTime());
		String hashId = intent.getStringExtra("hashId");
		ActivityController<LiveCameraActivity> c = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup();
		final LiveCameraActivity camera = c.get();
		final TextView torch = (TextView) camera.findViewById(R.id.torch_btn);
		Ui.waitFor("torch offered", new Callable<Boolean>() {
			public Boolean call() {
				return torch.getVisibility() == View.VISIBLE;
			}
		});
		// Once the torch is on, the label changes to the turn-off text that the next wait looks
		// for.
		torch.performClick();
		Ui.waitFor("torch on", new Callable<Boolean>() {
			public Boolean call() {
				return "关闭闪光灯".equals(torch.getText().toString());
			}
		});
		camera.findViewById(R.id.camera_switch_btn).performClick();
		Ui.waitFor("front camera has no torch", new Callable<Boolean>() {
			public Boolean call() {
				return torch.getVisibility() == View.GONE;
			}
		});

		// no cover was given, so a snapshot of the camera becomes the cover, and again every 30 s
		final OnlineVideoObject first = LiveData.rowWhen(hashId, new LiveData.RowCondition() {
			public boolean holds(OnlineVideoObject r) {
				return r.getCoverImageUrl() != null && !r.getCoverImageUrl().isEmpty();
			}
		});
		// Moves the main looper clock 30 s at once, so the next timed snapshot comes due without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// A cover URL different from the first shows that a new snapshot was uploaded.
		OnlineVideoObject second = LiveData.rowWhen(hashId, new LiveData.RowCondition() {
			public boolean holds(OnlineVideoObject r) {
				return !first.getCoverImageUrl().equals(r.getCoverImageUrl());
			}
		});
		assertNotEquals(first.getCoverImageUrl(), second.getCoverImageUrl());

		second.setState(3); // closed on the server after a report
		// Written only on the server. The screen must notice it, show the toast, open
		// LiveFinishActivity and finish.
		Cloud.update(second);
		Ui.waitFor("broadcast closed", new Callable<Boolean>() {
			public Boolean call() {
				return camera.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast("该直播因被举报已被关闭"));
		Intent finish = shadowOf(camera).getNextStartedActivity();
		assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
		// The summary screen gets the live under LIVE_OBJECT.
		assertNotNull(finish.getSerializableExtra("LIVE_OBJECT"));
		close(c);
	}

	@Test
	public void anotherRoomStartingAtTheSameTimeLeavesThisRoomItsOwnLists() throws Exception {
		LiveData.anchor("小明");
		Intent intent = LiveData.goLive("twin" + System.nanoTime());
		ActivityController<LiveCameraActivity> c = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup();
		final LiveCameraActivity camera = c.get();
		// audience is set once this room's lists are inserted, which is the point where the other
		// room's rows are made.
		Ui.waitFor("lists inserted", new Callable<Boolean>() {
			public Boolean call() {
				return camera.audience != null;
			}
		});
		// another broadcaster's lists are made right after this room's, before it reads its own back
		Got<Void> a = new Got<Void>(), l = new Got<Void>(), ch = new Got<Void>();
		// The three rows by author "other" are saved through the camera screen's context. Their
		// saves only start here, and a, l and ch are awaited after all three are sent.
		AudienceListBmobObject audience = new AudienceListBmobObject();
		audience.setAuthorObjectId("other");
		audience.save(camera, a.save());
		LikeListObject likes = new LikeListObject();
		likes.setAuthorObjectId("other");
		likes.save(camera, l.save());
		ChatListBmobObject chats = new ChatListBmobObject();
		chats.setAuthorObjectId("other");
		chats.save(camera, ch.save());
		a.ok();
		l.ok();
		ch.ok();
		OnlineVideoObject row = LiveData.rowWhen(intent.getStringExtra("hashId"), new LiveData.RowCondition() {
			public boolean holds(OnlineVideoObject r) {
				return r.getChatListObjectId() != null && r.getLikeListObjectId() != null && r.getAudienceListObjectId() != null;
			}
		});
		// The room must link the list ids it inserted itself, not the rows saved just after them.
		assertNotEquals(audience.getObjectId(), row.getAudienceListObjectId());
		assertNotEquals(likes.getObjectId(), row.getLikeListObjectId());
		assertNotEquals(chats.getObjectId(), row.getChatListObjectId());
		close(c);
	}

	@Test
	public void returningToThePageKeepsTheScreenOnAndTheRoomAsItWas() throws Exception {
		String anchor = LiveData.anchor("小明");
		Intent intent = LiveData.goLive("back" + System.nanoTime());
		ActivityController<LiveCameraActivity> c = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup();
		final LiveCameraActivity camera = c.get();
		Ui.waitFor("room shown", new Callable<Boolean>() {
			public Boolean call() {
				return camera.commentView.getVisibility() == View.VISIBLE;
			}
		});
		// Leaves the page and comes back through the full lifecycle. FLAG_KEEP_SCREEN_ON must
		// still be set afterwards.
		c.pause().stop().restart().start().resume();
		assertTrue((camera.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// streaming starts again and its row is looked up once more
		Ui.waitFor("streaming again", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("CameraStreamingManager").size() == 2;
			}
		});
		// Gives the repeated lookup, and anything it might insert, two seconds to reach the server
		// before counting.
		idle(2);
		LiveData.rowsWithHash(intent.getStringExtra("hashId"));
		LiveData.rowsWithHash(intent.getStringExtra("hashId"));
		// One audience list for this anchor shows that returning to the page inserted no second
		// set of lists.
		assertEquals(1, Cloud.query("AudienceListBmobObject", "{\"authorObjectId\":\"" + anchor + "\"}").length());
		close(c);
	}

	@Test
	public void aFailedRoomLookupIsTriedAgain() throws Exception {
		LiveData.anchor("小明");
		Intent intent = LiveData.goLive("retry" + System.nanoTime());
		// The current server is kept so it can be restored once the failing call has run.
		String server = System.getProperty("livevideo.server");
		ActivityController<LiveCameraActivity> c = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup();
		CountDownLatch release = lookupHeld(c.get());
		// the network drops for the first lookup only
		System.setProperty("livevideo.server", "http://127.0.0.1:1");
		// Queued after the held lookup, so the server is restored before any later call, the retry
		// included.
		serverAfterHeldCalls(server);
		// Releasing lets the first lookup fail, the server be restored, and the retried lookup
		// succeed. After that the row gains all three list ids.
		release.countDown();
		LiveData.rowWhen(intent.getStringExtra("hashId"), new LiveData.RowCondition() {
			public boolean holds(OnlineVideoObject r) {
				return r.getChatListObjectId() != null && r.getLikeListObjectId() != null && r.getAudienceListObjectId() != null;
			}
		});
		close(c);
	}

	@Test
	public void listsThatFailToInsertOpenTheSummaryOnce() throws Exception {
		LiveData.anchor("小明");
		Intent intent = LiveData.goLive("drop" + System.nanoTime());
		// Kept so the server can be restored after the inserts have failed.
		String server = System.getProperty("livevideo.server");
		ActivityController<LiveCameraActivity> c = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup();
		final LiveCameraActivity camera = c.get();
		CountDownLatch release = lookupHeld(camera);
		// the lookup finds the row, then the network drops for the three list inserts
		serverAfterHeldCalls("http://127.0.0.1:1");
		release.countDown();
		// The failed inserts make the screen finish.
		Ui.waitFor("broadcast left", new Callable<Boolean>() {
			public Boolean call() {
				return camera.isFinishing();
			}
		});
		// Queued after the failing inserts, so the rowsWithHash call below reaches the server
		// again.
		serverAfterHeldCalls(server);
		LiveData.rowsWithHash(intent.getStringExtra("hashId"));
		int summaries = 0;
		// Drains every started intent and counts the summary screens. Three inserts fail, yet only
		// one LiveFinishActivity may open.
		for (Intent next; (next = shadowOf(camera).getNextStartedActivity()) != null;) {
			if (LiveFinishActivity.class.getName().equals(next.getComponent().getClassName())) {
				summaries++;
			}
		}
		assertEquals(1, summaries);
		close(c);
	}

	/**
	 * Holds the Bmob stand-in's calls (they run one after another) until the camera screen's row lookup is
	 * queued behind the hold; counting the latch down lets them run.
	 */
	private static CountDownLatch lookupHeld(final LiveCameraActivity camera) throws Exception {
		// Calls after this point wait on the returned latch.
		final CountDownLatch release = Cloud.holdCalls();
		Ui.waitFor("streaming", new Callable<Boolean>() {
			public Boolean call() {
				return "直播中".equals(((TextView) camera.findViewById(R.id.streamingStatus)).getText().toString());
			}
		});
		// One more second of looper time lets the screen queue its lookup behind the held calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return release;
	}

	/** Points the Bmob stand-in at this server once the calls queued so far have run. */
	private static void serverAfterHeldCalls(final String server) {
		StubClient.background(new Runnable() {
			public void run() {
				System.setProperty("livevideo.server", server);
			}
		});
	}

	/** Lets the screen run for some seconds, the server answering meanwhile. */
	private static void idle(int seconds) throws Exception {
		// The end is measured in wall time. Each waitFor step also moves the looper 20 ms, so
		// timed work and server answers run meanwhile.
		final long end = System.currentTimeMillis() + seconds * 1000L;
		Ui.waitFor(seconds + " s", new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	private static CameraCharacteristics withFlash(boolean flash) {
		// Only FLASH_INFO_AVAILABLE is set, which is what decides whether the torch is offered in
		// the torch test.
		CameraCharacteristics ch = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(ch).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
		return ch;
	}

	/**
	 * Depth first over the view tree. It returns true at the first matching shown TextView, so
	 * hidden views with the same text never count.
	 */
	static boolean shows(View view, String text) {
		// Uses contains, not equals, so a count such as "1人在看" still matches inside a longer
		// label.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
