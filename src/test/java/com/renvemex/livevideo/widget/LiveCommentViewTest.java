/*
 * Tests the comment, like and voice features of a live room on SeeLiveRtmpActivity, checking both
 * the list on screen and the objects stored through Bmob. Each test creates an anchor's room, logs
 * a viewer in and opens the room with Room.watch; other users' comments and likes are added
 * through the room object so their arrival in the list can be polled. shown reads the message of
 * every item in the comment adapter, and chats queries the server for comments related to the
 * room's chat list, waiting on a Got holder for the callback. Each test destroys its activity at
 * the end.
 */
package com.renvemex.livevideo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadListener;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.ChatBmobObject;
import com.renvemex.livevideo.bean.bmob.ChatListBmobObject;
import com.renvemex.livevideo.bean.bmob.LikeListObject;
import com.renvemex.livevideo.bean.bmob.LikeObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.help.voice.AudioHelper;
import com.renvemex.livevideo.help.voice.PlayButton;
import com.renvemex.livevideo.ui.room.Room;
import com.renvemex.livevideo.ui.room.SeeLiveRtmpActivity;

/** Comments in the room (LiveCommentView, LiveChatAdapter). */
@RunWith(AppTestRunner.class)
public class LiveCommentViewTest {

	@Test
	public void commentIsSavedToTheRoomAndOthersCommentsArrive() throws Exception {
		UserDetailObject author = Room.user("anchor");
		final OnlineVideoObject video = Room.live(author, "chat", "rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(Room.user("talker"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		final SeeLiveRtmpActivity a = c.get();

		((EditText) a.findViewById(R.id.et_comment)).setText("你好主播");
		a.findViewById(R.id.btn_send).performClick();
		// The sender's own comment is in the list right after the tap, before the server count is
		// checked.
		assertTrue(shown(a).contains("你好主播"));
		Ui.waitFor("comment counted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A fresh copy of the room is read each time, so the count reflects the server.
				return Room.fresh(video).getChatCount() == 1;
			}
		});
		// The stored comment carries the exact text that was sent.
		assertEquals("你好主播", chats(video).get(0).getMessage());

		UserDetailObject other = Room.user("other");
		video.addChatfromUser(other, "大家好", author.getRelateUserId(), 0, "", "", null);
		Ui.waitFor("other's comment shown", new Callable<Boolean>() {
			public Boolean call() {
				return shown(a).contains("大家好");
			}
		});
		c.pause().stop().destroy();
	}

	@Test
	public void rowsFadeAfterTenSecondsAndAtMostEightShow() throws Exception {
		OnlineVideoObject video = Room.live(Room.user("anchor"), "chat", "rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(Room.user("talker"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		SeeLiveRtmpActivity a = c.get();
		// Ten comments go out one after another from the same box.
		for (int i = 1; i <= 10; i++) {
			((EditText) a.findViewById(R.id.et_comment)).setText("第" + i + "条");
			a.findViewById(R.id.btn_send).performClick();
		}
		List<String> rows = shown(a);
		// Only 8 rows stay: of ten sent, the two oldest are dropped, so the first row shown is the
		// third, 10 - 8 + 1 = 3.
		assertEquals(8, rows.size());
		assertEquals("第3条", rows.get(0));
		// Moving the main looper's clock 11 s, past the ten-second fade, must leave no rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(0, shown(a).size());
		c.pause().stop().destroy();
	}

	@Test
	public void likeRaisesTheHeartIsSavedAndOthersLikesShow() throws Exception {
		UserDetailObject author = Room.user("anchor");
		final OnlineVideoObject video = Room.live(author, "likes", "rtmp://127.0.0.1/live/" + System.nanoTime());
		UserDetailObject me = Room.user("liker");
		Room.login(me);
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		final SeeLiveRtmpActivity a = c.get();

		a.findViewById(R.id.iv_like).performClick();
		// Heart and count change right after the tap, without waiting for the server.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_red_heart).getVisibility());
		assertEquals("1", ((Button) a.findViewById(R.id.iv_like)).getText().toString());
		Ui.waitFor("like counted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Room.fresh(video).getLikeCount() == 1;
			}
		});
		// A LikeListObject with only its id set is enough to point the relation query at the
		// room's like list.
		LikeListObject list = new LikeListObject();
		list.setObjectId(video.getLikeListObjectId());
		BmobQuery<LikeObject> query = new BmobQuery<LikeObject>();
		query.addWhereRelatedTo("allLikes", new BmobPointer(list));
		// The listener hands its result or error code to Got, and the later ok() call reads it.
		final Got<List<LikeObject>> rows = new Got<List<LikeObject>>();
		query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<LikeObject>() {
			public void onSuccess(List<LikeObject> found) {
				rows.ok(found);
			}

			public void onError(int code, String msg) {
				rows.fail(code);
			}
		});
		// The one stored like belongs to the logged-in user.
		assertEquals(me.getRelateUserId(), rows.ok().get(0).getLikerId());

		UserDetailObject other = Room.user("other");
		video.addLike(other.getRelateUserId(), video.getObjectId(), "other", "", null);
		Ui.waitFor("other's like shown", new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = (ListView) a.findViewById(R.id.lv_comment);
				// The poll returns false until the other user's row appears, then requires it to
				// be a praise row with the like message.
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					ChatBmobObject row = (ChatBmobObject) lv.getAdapter().getItem(i);
					if ("other".equals(row.getSenderNickname())) {
						return row.getIsPraise() && a.getString(R.string.add_a_like).equals(row.getMessage());
					}
				}
				return false;
			}
		});
		// The button counts both likes, the viewer's and the other user's.
		assertEquals("2", ((Button) a.findViewById(R.id.iv_like)).getText().toString());
		c.pause().stop().destroy();
	}

	@Test
	public void aSecondLikeInTheSameRoomIsRefused() throws Exception {
		OnlineVideoObject video = Room.live(Room.user("anchor"), "likes", "rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(Room.user("liker"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		SeeLiveRtmpActivity a = c.get();
		a.findViewById(R.id.iv_like).performClick();
		// A second tap in the same room is refused: a toast shows, the count stays at 1 and no
		// second row is added.
		a.findViewById(R.id.iv_like).performClick();
		assertEquals(a.getString(R.string.already_like), ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((Button) a.findViewById(R.id.iv_like)).getText().toString());
		assertEquals(1, shown(a).size());
		c.pause().stop().destroy();
	}

	@Test
	public void aLikeInARoomWithoutItsLikeListFailsAndMayBeTriedAgain() throws Exception {
		// Made with Cloud.live instead of Room.live, this room has no like list, so a like cannot
		// be saved.
		OnlineVideoObject video = Cloud.live(Room.user("anchor").getRelateUserId(), "no lists",
				"rtmp://127.0.0.1/live/" + System.nanoTime(), 0);
		Room.login(Room.user("liker"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		SeeLiveRtmpActivity a = c.get();
		a.findViewById(R.id.iv_like).performClick();
		Ui.waitToast(a.getString(R.string.like_fail));
		// Clearing the toasts makes the second wait see a new failure toast rather than the first
		// one.
		ShadowToast.reset();
		a.findViewById(R.id.iv_like).performClick();
		Ui.waitToast(a.getString(R.string.like_fail));
		c.pause().stop().destroy();
	}

	@Test
	public void voiceIsRecordedSentAndOthersVoicePlays() throws Exception {
		UserDetailObject author = Room.user("anchor");
		final OnlineVideoObject video = Room.live(author, "voice", "rtmp://127.0.0.1/live/" + System.nanoTime());
		Room.login(Room.user("speaker"));
		ActivityController<SeeLiveRtmpActivity> c = Room.watch(video);
		final SeeLiveRtmpActivity a = c.get();

		// Switching to voice input shows the record layout.
		a.findViewById(R.id.turnToAudioBtn).performClick();
		View record = a.findViewById(R.id.recordBtn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.chatRecordLayout).getVisibility());
		// The press starts a recording whose target path the button holds in mSavePath.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// the microphone fills the file while the button is held
		File recorded = new File((String) ReflectionHelpers.getField(record, "mSavePath"));
		// Robolectric records nothing, so the test writes the file contents itself.
		Files.write(recorded.toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		// Robolectric's SystemClock.sleep moves its clock forward, so the press lasts 1.5 s when
		// the button is released.
		SystemClock.sleep(1500);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 5, 5, 0));
		// The voice comment shows in the list under the [语音] placeholder text.
		assertTrue(shown(a).contains("[语音]"));
		Ui.waitFor("voice comment saved", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<ChatBmobObject> chats = chats(video);
				// The stored comment must be of type 1 and name an uploaded file.
				return chats.size() == 1 && chats.get(0).getType() == 1 && chats.get(0).getFileName() != null;
			}
		});

		final String[] uploaded = new String[2];
		// A separate upload of the same file gives a server file name and URL for another user's
		// voice comment.
		BmobProFile.getInstance(a).upload(recorded.getPath(), new UploadListener() {
			public void onSuccess(String fileName, String url) {
				uploaded[0] = fileName;
				uploaded[1] = url;
			}

			public void onProgress(int progress) {
			}

			public void onError(int code, String msg) {
			}
		});
		Ui.waitFor("uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return uploaded[0] != null;
			}
		});
		video.addChatfromUser(Room.user("other"), "[语音]", author.getRelateUserId(), 1, uploaded[1], uploaded[0], null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_comment);
		Ui.waitFor("other's voice downloaded", new Callable<Boolean>() {
			public Boolean call() {
				// The second item showing is taken as the other user's voice being downloaded.
				return lv.getAdapter().getCount() == 2;
			}
		});
		ChatBmobObject voice = (ChatBmobObject) lv.getAdapter().getItem(1);
		// Giving ShadowMediaPlayer a 2000 ms duration for the local file lets the player prepare
		// it; an unknown source would end in an error.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getLocalPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Measuring and laying the list out creates its child views, so getChildAt(1) exists for
		// the click.
		lv.measure(0, 0);
		lv.layout(0, 0, 1000, 1000);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		PlayButton play = (PlayButton) lv.getChildAt(1).findViewById(R.id.playBtn);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The row's play button shows and AudioHelper reports it as the one playing.
		assertTrue(AudioHelper.getInstance().isPlaying(play));
		c.pause().stop().destroy();
	}

	static List<String> shown(SeeLiveRtmpActivity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_comment);
		List<String> texts = new ArrayList<String>();
		// Reading adapter items, not child views, counts rows that are not laid out as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((ChatBmobObject) list.getAdapter().getItem(i)).getMessage());
		}
		return texts;
	}

	/** The comments linked to the room's chat list on the server. */
	static List<ChatBmobObject> chats(OnlineVideoObject video) throws Exception {
		ChatListBmobObject list = new ChatListBmobObject();
		list.setObjectId(video.getChatListObjectId());
		BmobQuery<ChatBmobObject> query = new BmobQuery<ChatBmobObject>();
		query.addWhereRelatedTo("AllChats", new BmobPointer(list));
		final Got<List<ChatBmobObject>> rows = new Got<List<ChatBmobObject>>();
		query.findObjects(RuntimeEnvironment.getApplication(), new FindListener<ChatBmobObject>() {
			public void onSuccess(List<ChatBmobObject> found) {
				rows.ok(found);
			}

			public void onError(int code, String msg) {
				rows.fail(code);
			}
		});
		return rows.ok();
	}
}
