/*
 * Covers chat rows and the list lookups an OnlineVideoObject makes. The first test posts three
 * chats, two into one room and one into another room of the same anchor. It then reads back only
 * the first room's chats sent after an entry time, newest first. The second test asks a live that
 * has no list ids for its audience, chat and like lists. It checks that each listener is called
 * exactly once, with a null row.
 */
package com.renvemex.livevideo.bean.bmob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;

@RunWith(AppTestRunner.class)
public class ChatListBmobObjectTest {

	@Test
	public void chatsAreLinkedToTheirRoomAndReadBackAfterTheEntryTime() throws Exception {
		String anchorId = "anchor" + System.nanoTime();
		UserDetailObject anchor = new UserDetailObject();
		anchor.setRelateUserId(anchorId);
		Cloud.save(anchor);
		OnlineVideoObject room = room(anchorId);
		// A second room of the same anchor, with its own chat list, shows that findChatList
		// selects by the room's list rather than by anchor.
		OnlineVideoObject otherRoom = room(anchorId);
		UserDetailObject me = new UserDetailObject();
		// The sender is never saved, and the chats are expected to store this objectId as the
		// sender id.
		me.setObjectId("viewer" + System.nanoTime());
		me.setNickName("viewer");

		// Set one second in the past so that chats sent right after it count as later than the
		// entry time.
		Date entered = new Date(System.currentTimeMillis() - 1000);
		chat(room, me, anchorId, "hello");
		chat(room, me, anchorId, "again");
		chat(otherRoom, me, anchorId, "elsewhere");

		List<ChatBmobObject> shown = chats(room, entered);
		assertEquals(2, shown.size());
		// Newest first: "again" was sent after "hello".
		assertEquals("again", shown.get(0).getMessage());
		assertEquals("hello", shown.get(1).getMessage());
		assertEquals(me.getObjectId(), shown.get(1).getSenderObjectId());

		// Sleeping past a second makes a fresh entry time later than every chat, so none should
		// come back.
		Thread.sleep(1100);
		assertEquals(0, chats(room, new Date()).size());
	}

	@Test
	public void aLiveWithoutListsAnswersEachListRequestOnce() throws Exception {
		OnlineVideoObject live = new OnlineVideoObject();
		// Each list has its own counter. A null row adds 1, a real row adds 100 and a failure adds
		// 10, so {1, 1, 1} means exactly one null answer per list and no other callback.
		int[] calls = new int[3];
		live.getAudienceListObject(counting(calls, 0));
		live.getChatListObject(counting(calls, 1));
		live.getLikeListObject(counting(calls, 2));
		// the server answers calls in order, so any later answer to the three has come by now
		Cloud.save(new ChatListBmobObject());
		assertArrayEquals(new int[] { 1, 1, 1 }, calls);
	}

	private static <T> GetListener<T> counting(final int[] calls, final int i) {
		return new GetListener<T>() {
			public void onSuccess(T row) {
				calls[i] += row == null ? 1 : 100;
			}

			public void onFailure(int code, String msg) {
				calls[i] += 10;
			}
		};
	}

	private static OnlineVideoObject room(String anchorId) throws Exception {
		ChatListBmobObject chats = new ChatListBmobObject();
		chats.setAuthorObjectId(anchorId);
		OnlineVideoObject room = new OnlineVideoObject();
		room.setAuthorObjectId(anchorId);
		// The chat list row is saved, and its id is set on a room that is never saved itself.
		room.setChatListObjectId(Cloud.save(chats).getObjectId());
		return room;
	}

	private static void chat(OnlineVideoObject room, UserDetailObject me, String anchorId, String text) throws Exception {
		Got<Void> got = new Got<Void>();
		room.addChatfromUser(me, text, anchorId, 0, null, null, got.update());
		got.ok();
	}

	private static List<ChatBmobObject> chats(OnlineVideoObject room, Date entered) throws Exception {
		final Got<List<ChatBmobObject>> got = new Got<List<ChatBmobObject>>();
		room.findChatList(8, entered, new FindListener<ChatBmobObject>() {
			public void onSuccess(List<ChatBmobObject> list) {
				got.ok(list);
			}

			public void onError(int code, String msg) {
				got.fail(code);
			}
		});
		return got.ok();
	}
}
