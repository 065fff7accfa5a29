package com.renvemex.livevideo.bean.bmob;

import static org.junit.Assert.assertEquals;

import cn.bmob.v3.listener.CountListener;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.bean.bmob.ConcernObject.ConcernObjectType;

@RunWith(AppTestRunner.class)
public class ConcernObjectTest {

	@Test
	public void followAndUnfollowChangeTheRelationSeenFromBothSides() throws Exception {
		String me = "me" + System.nanoTime();
		String anchor = "anchor" + System.nanoTime();
		assertEquals(ConcernObjectType.ConcernObjectTypeNone, Cloud.relation(me, anchor));

		follow(me, anchor);
		follow(me, anchor); // a second tap keeps one row
		assertEquals(ConcernObjectType.ConcernObjectTypeConcerned, Cloud.relation(me, anchor));
		assertEquals(ConcernObjectType.ConcernObjectTypeFans, Cloud.relation(anchor, me));
		assertEquals(1, fans(anchor));

		follow(anchor, me);
		assertEquals(ConcernObjectType.ConcernObjectTypeEachOther, Cloud.relation(me, anchor));

		unfollow(me, anchor);
		assertEquals(ConcernObjectType.ConcernObjectTypeFans, Cloud.relation(me, anchor));
		assertEquals(0, fans(anchor));
		unfollow(me, anchor); // nothing left to delete still succeeds
		unfollow(anchor, me);
		assertEquals(ConcernObjectType.ConcernObjectTypeNone, Cloud.relation(anchor, me));
	}

	private static void follow(String host, String target) throws Exception {
		Got<Void> got = new Got<Void>();
		ConcernObject.addConcern(host, target, got.save());
		got.ok();
	}

	private static void unfollow(String host, String target) throws Exception {
		Got<Void> got = new Got<Void>();
		ConcernObject.cancelConcern(host, target, got.delete());
		got.ok();
	}

	private static int fans(String user) throws Exception {
		final Got<Integer> got = new Got<Integer>();
		ConcernObject.fansNumberofUser(user, new CountListener() {
			public void onSuccess(int count) {
				got.ok(count);
			}

			public void onFailure(int code, String msg) {
				got.fail(code);
			}
		});
		return got.ok();
	}
}
