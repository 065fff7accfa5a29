/*
 * Exercises the profile screen (MyHomeActivity) under Robolectric against the test backend. Each
 * test seeds users and broadcast rows through the Accounts and Cloud helpers, logs someone in,
 * builds the activity and then polls its views with Ui.waitFor, because the screen fills them
 * after setup returns. The cases cover the totals for your own profile and the logout path, which
 * also resets MainActivity's drawer. They also cover another user's profile opened through the
 * "item" extra, a fallback to the locally held HD number when no detail row exists, and Weibo
 * binding driven by system properties.
 */
package com.renvemex.livevideo.ui.my;

import static com.renvemex.livevideo.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.bmob.v3.StubClient;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.JsonObject;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.ui.login.LoginActivity;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.ui.main.MainActivity;

@RunWith(AppTestRunner.class)
public class ProfileTest {

	@Test
	public void ownProfileShowsNumbersAndLogoutEndsTheSession() throws Exception {
		final UserDetailObject me = Accounts.newUser("me");
		// The two broadcasts give the expected totals: 2 broadcasts, 10+5=15 viewers, 3+2=5 likes
		// and 7+1=8 comments.
		live(me, 10, 3, 7);
		live(me, 5, 2, 1);
		Accounts.logIn(me);
		// MainActivity is built first and kept alive so that its drawer can be checked once the
		// profile screen logs out.
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mainController.get();
		ActivityController<MyHomeActivity> controller = Robolectric.buildActivity(MyHomeActivity.class).setup();
		final MyHomeActivity home = controller.get();

		// All four counters and a non-empty HD line are polled together, so the asserts below run
		// only after the whole load has landed.
		Ui.waitFor("sums over my broadcasts", new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.tv_live_cnt).equals("2") && text(home, R.id.tv_eye_cnt).equals("15")
						&& text(home, R.id.tv_like_cnt).equals("5") && text(home, R.id.tv_comment_cnt).equals("8")
						&& !text(home, R.id.tv_hd).isEmpty();
			}
		});
		assertEquals(me.getNickName(), text(home, R.id.tv_nickname));
		assertEquals(home.getString(R.string.haidao_number_id, me.getPirateNumber()), text(home, R.id.tv_hd));
		// No Weibo account is bound yet, so the row shows the unbind string instead of a nickname.
		assertEquals(home.getString(R.string.unbind), text(home, R.id.weibo_nickname));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_logout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_pen).getVisibility());

		// The login screen and the cleared session are asserted straight after the click, so
		// logout must do them synchronously.
		home.findViewById(R.id.ll_logout).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(UserManager.getIsLogin());
		assertEquals("", UserManager.getUserId());
		// The drawer name and the logout report come later, so they are polled; reports counts the
		// _UserMessage rows with the flag "logout".
		Ui.waitFor("the drawer reset and the logout reported", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return text(main, R.id.main_user_name).equals(main.getString(R.string.unlogin))
						&& reports(me, "logout") > 0;
			}
		});
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawerlayout);
		// After logout the left drawer is expected to be locked closed, not just closed.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
		controller.pause().stop().destroy();
		mainController.pause().stop().destroy();
	}

	@Test
	public void anotherUsersProfileHidesBindingAndLogout() throws Exception {
		Accounts.logIn(Accounts.newUser("me"));
		UserDetailObject other = Accounts.newUser("other");
		live(other, 4, 6, 9);
		// Passing the other user as "item" opens their profile even though "me" is logged in.
		Intent intent = new Intent().putExtra("item", other);
		ActivityController<MyHomeActivity> controller = Robolectric.buildActivity(MyHomeActivity.class, intent).setup();
		final MyHomeActivity home = controller.get();

		// With a single broadcast, each counter must equal that broadcast's own value: 1, 4, 6, 9.
		Ui.waitFor("the other user's numbers", new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.tv_live_cnt).equals("1") && text(home, R.id.tv_eye_cnt).equals("4")
						&& text(home, R.id.tv_like_cnt).equals("6") && text(home, R.id.tv_comment_cnt).equals("9")
						&& !text(home, R.id.tv_hd).isEmpty();
			}
		});
		assertEquals(other.getNickName(), text(home, R.id.tv_nickname));
		assertEquals(home.getString(R.string.haidao_number_id, other.getPirateNumber()), text(home, R.id.tv_hd));
		// isShown is also false when a parent is hidden, so hiding a whole section passes as well.
		for (int id : new int[] { R.id.ll_weibo_bind, R.id.ll_wechat_bind, R.id.ll_twitter_bind, R.id.ll_facebook_bind,
				R.id.ll_logout, R.id.iv_pen }) {
			assertFalse(home.findViewById(id).isShown());
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void hdNumberFallsBackToTheStoredNumberWithoutADetailRow() throws Exception {
		// Only the _User row is signed up; the UserDetailObject is never saved, so the server has
		// no detail row for this user.
		UserObject user = new UserObject();
		String name = "nodetail" + System.nanoTime();
		user.setUsername(name);
		user.setPassword("pw");
		UserDetailObject me = new UserDetailObject();
		me.setNickName(name);
		Cloud.signUp(user);
		me.setRelateUserId(user.getObjectId());
		me.setPirateNumber("778899");
		Accounts.logIn(me);

		ActivityController<MyHomeActivity> controller = Robolectric.buildActivity(MyHomeActivity.class).setup();
		final MyHomeActivity home = controller.get();
		// The expected text is built from "778899", the number held only on the local object
		// passed to logIn.
		Ui.waitFor("stored HD number", new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.tv_hd).equals(home.getString(R.string.haidao_number_id, "778899"));
			}
		});
		controller.pause().stop().destroy();
	}

	@Test
	public void bindingRefusesAnAccountOfAnotherUserAndBindsAFreeOne() throws Exception {
		// The nanoTime suffix keeps this Weibo id from matching any row left behind by earlier
		// tests.
		String taken = "weibo" + System.nanoTime();
		UserDetailObject holder = Accounts.newUser("holder");
		holder.setWeiboNumber(taken);
		holder.setWeiboNickName("holder's weibo");
		// The holder's row on the server now owns the id that the first bind attempt will present.
		Cloud.update(holder);
		Accounts.logIn(Accounts.newUser("me"));
		ActivityController<MyHomeActivity> controller = Robolectric.buildActivity(MyHomeActivity.class).setup();
		final MyHomeActivity home = controller.get();
		Ui.waitFor("unbound row", new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.weibo_nickname).equals(home.getString(R.string.unbind));
			}
		});

		// The Weibo sign-in takes its account id from this property, so the first click presents
		// the holder's id.
		System.setProperty("livevideo.share.SinaWeibo.userId", taken);
		try {
			home.findViewById(R.id.ll_weibo_bind).performClick();
			Ui.waitToast(home.getString(R.string.weibo_bind_other_account));
			// After the refusal the row must still read as unbound.
			assertEquals(home.getString(R.string.unbind), text(home, R.id.weibo_nickname));

			// A fresh id that no row holds, plus a display name, should bind and then show that
			// name.
			System.setProperty("livevideo.share.SinaWeibo.userId", "free" + System.nanoTime());
			System.setProperty("livevideo.share.SinaWeibo.userName", "my weibo");
			home.findViewById(R.id.ll_weibo_bind).performClick();
			Ui.waitToast(home.getString(R.string.bind_weibo_success));
			Ui.waitFor("bound name shown", new Callable<Boolean>() {
				public Boolean call() {
					return text(home, R.id.weibo_nickname).equals("my weibo");
				}
			});
		} finally {
			// Cleanup sits in finally so that a failed wait does not leak the properties or the
			// Weibo sign-in into later tests.
			System.clearProperty("livevideo.share.SinaWeibo.userId");
			System.clearProperty("livevideo.share.SinaWeibo.userName");
			ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(); // the sign-in is process-wide
		}
		controller.pause().stop().destroy();
	}

	/**
	 * Saves an already-ended broadcast (state 1) for the author with the given audience, like and
	 * chat counts, which the profile sums.
	 */
	private static void live(UserDetailObject author, long audience, long likes, long chats) throws Exception {
		OnlineVideoObject live = new OnlineVideoObject();
		live.setAuthorObjectId(author.getRelateUserId());
		live.setTitle("profile live");
		live.setState(1);
		live.setAudienceCount(audience);
		live.setLikeCount(likes);
		live.setChatCount(chats);
		Cloud.save(live);
	}

	/**
	 * Posts a count query to the stub backend's _UserMessage class, filtered by user id and flag,
	 * and returns its "count" field.
	 */
	private static int reports(UserDetailObject user, String flag) throws Exception {
		JsonObject where = new JsonObject();
		where.addProperty("userId", user.getRelateUserId());
		where.addProperty("flag", flag);
		JsonObject q = new JsonObject();
		q.add("where", where);
		q.addProperty("count", true);
		return StubClient.call("POST", "/query/_UserMessage", q).get("count").getAsInt();
	}
}
