/*
 * Checks that viewers who join and leave a live's audience list through separate copies of the
 * live row all land on one shared server row. Every helper fetches a fresh AudienceListBmobObject
 * through the given copy and blocks on a Got until the server answers. Viewers are
 * UserDetailObject rows with unique relate user ids. audience() maps the users it finds back to
 * those ids, so the lists compare in join order.
 */
package com.renvemex.livevideo.bean.bmob;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.listener.FindListener;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;

@RunWith(AppTestRunner.class)
public class AudienceListBmobObjectTest {

	@Test
	public void viewersJoinFromTheirOwnCopiesOfTheLiveAndLeave() throws Exception {
		String anna = viewer("anna"), bo = viewer("bo");
		AudienceListBmobObject audience = new AudienceListBmobObject();
		OnlineVideoObject live = new OnlineVideoObject();
		live.setTitle("audience");
		// The audience row is saved first, so its objectId can be set on the live before the live
		// itself is saved.
		live.setAudienceListObjectId(Cloud.save(audience).getObjectId());
		Cloud.save(live);
		// each viewer's room holds its own copy of the live row
		OnlineVideoObject annasCopy = copy(live), bosCopy = copy(live);

		addAudience(annasCopy, anna);
		addAudience(bosCopy, bo);
		// This is read through anna's copy after bo joined through his own copy. It passes only if
		// both adds reached the same server row, in join order.
		assertEquals(list(anna, bo), audience(annasCopy));

		Got<Void> left = new Got<Void>();
		// anna leaves through a list fetched via her copy, and the check then reads through bo's
		// copy, which never made that change itself.
		audienceList(annasCopy).delAudience(user(anna), left.update());
		left.ok();
		assertEquals(list(bo), audience(bosCopy));
	}

	private static String viewer(String name) throws Exception {
		UserDetailObject user = new UserDetailObject();
		// nanoTime makes the relate id unique, so rows left by earlier runs cannot match these
		// viewers.
		user.setRelateUserId(name + System.nanoTime());
		user.setNickName(name);
		Cloud.save(user);
		return user.getRelateUserId();
	}

	/**
	 * Only the objectId and the audience list id are copied, so the copies share nothing but those
	 * server ids.
	 */
	private static OnlineVideoObject copy(OnlineVideoObject live) {
		OnlineVideoObject copy = new OnlineVideoObject();
		copy.setObjectId(live.getObjectId());
		copy.setAudienceListObjectId(live.getAudienceListObjectId());
		return copy;
	}

	private static void addAudience(OnlineVideoObject room, String userId) throws Exception {
		Got<Void> got = new Got<Void>();
		audienceList(room).addAudience(user(userId), got.update());
		got.ok();
	}

	/**
	 * Each call fetches the list row anew from the server instead of reusing one local object.
	 */
	private static AudienceListBmobObject audienceList(OnlineVideoObject room) throws Exception {
		Got<AudienceListBmobObject> got = new Got<AudienceListBmobObject>();
		room.getAudienceListObject(got.get());
		return got.ok();
	}

	private static UserDetailObject user(String userId) throws Exception {
		Got<UserDetailObject> got = new Got<UserDetailObject>();
		// Looks the detail row up by relate user id, which returns the saved row with its server
		// objectId.
		new UserDetailObject().objectWithRelatedObjectId(userId, got.get());
		return got.ok();
	}

	private static List<String> audience(OnlineVideoObject room) throws Exception {
		final Got<List<UserDetailObject>> got = new Got<List<UserDetailObject>>();
		room.findAudienceList(0, new FindListener<UserDetailObject>() {
			public void onSuccess(List<UserDetailObject> users) {
				got.ok(users);
			}

			public void onError(int code, String msg) {
				got.fail(code);
			}
		});
		List<String> ids = new ArrayList<String>();
		for (UserDetailObject u : got.ok()) {
			ids.add(u.getRelateUserId());
		}
		return ids;
	}

	/**
	 * Arrays.asList gives a fixed-size list that equals the ArrayList from audience() when their
	 * elements match in order.
	 */
	private static List<String> list(String... ids) {
		return java.util.Arrays.asList(ids);
	}
}
