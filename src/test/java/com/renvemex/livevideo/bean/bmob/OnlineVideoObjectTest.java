package com.renvemex.livevideo.bean.bmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.FindListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;

@RunWith(AppTestRunner.class)
public class OnlineVideoObjectTest {

	/** A row written by an older client, whose table had no classify column. */
	static class OldLive extends BmobObject {
		String title;
		int state;
		String authorObjectId = "old-client";

		OldLive(String title, int state) {
			this.title = title;
			this.state = state;
			setTableName("OnlineVideoObject");
		}
	}

	@Test
	public void homeListShowsLiveRowsOfTheMainClassifyNewestFirstTwentyAPageWithFreshAppointments() throws Exception {
		String p = "home" + System.nanoTime() + "-";
		Cloud.save(new OldLive(p + "old", 0));
		Cloud.save(new OldLive(p + "old-ended", 1));
		Cloud.save(live(p + "cars", 0, OnlineVideoObject.CLASSIFY_CAR));
		Cloud.save(live(p + "ended", 1, 0));
		for (int i = 0; i < 20; i++) {
			Cloud.save(live(p + i, 0, 0));
		}
		AppointedOnlineVideoObject appoint = new AppointedOnlineVideoObject();
		appoint.setTitle(p + "later");
		appoint.setTableName("AppointedOnlineVideoObject");
		List<BmobObject> batch = new ArrayList<BmobObject>();
		batch.add(appoint);
		Got<Void> booked = new Got<Void>();
		appoint.insertBatch(RuntimeEnvironment.getApplication(), batch, booked.save());
		booked.ok();

		List<String> first = titles(0);
		assertEquals(20, first.size());
		for (int i = 0; i < 20; i++) {
			assertEquals(p + (19 - i), first.get(i));
		}
		assertEquals(p + "old", titles(20).get(0));

		// The list pages through the appointments as the home screen does.
		List<String> appointed = new ArrayList<String>();
		for (int size = -1; size != 0; ) {
			final Got<List<AppointedOnlineVideoObject>> got = new Got<List<AppointedOnlineVideoObject>>();
			AppointedOnlineVideoObject.findAllAppoint(appointed.size(), new FindListener<AppointedOnlineVideoObject>() {
				public void onSuccess(List<AppointedOnlineVideoObject> list) {
					got.ok(list);
				}

				public void onError(int code, String msg) {
					got.fail(code);
				}
			});
			List<AppointedOnlineVideoObject> page = got.ok();
			size = page.size();
			for (AppointedOnlineVideoObject a : page) {
				appointed.add(a.getTitle());
			}
		}
		assertTrue(appointed.toString(), appointed.contains(p + "later"));
	}

	private static OnlineVideoObject live(String title, int state, int classify) {
		OnlineVideoObject live = new OnlineVideoObject();
		live.setTitle(title);
		live.setState(state);
		live.setClassify(classify);
		live.setAuthorObjectId("author-" + title);
		return live;
	}

	private static List<String> titles(int skip) throws Exception {
		final Got<List<OnlineVideoObject>> got = new Got<List<OnlineVideoObject>>();
		OnlineVideoObject.findObject(skip, new FindListener<OnlineVideoObject>() {
			public void onSuccess(List<OnlineVideoObject> list) {
				got.ok(list);
			}

			public void onError(int code, String msg) {
				got.fail(code);
			}
		});
		List<String> titles = new ArrayList<String>();
		for (OnlineVideoObject o : got.ok()) {
			titles.add(o.getTitle());
		}
		return titles;
	}
}
