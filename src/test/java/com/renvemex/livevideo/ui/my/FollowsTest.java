/*
 * Exercises the followed and fans lists that MainActivity shows from its drawer, using users built
 * through Accounts. Before each test, the two list fragments' static instances are cleared by
 * reflection, so each MainActivity builds new ones. The tests wait on row counts, row buttons and
 * toasts, and check the relation stored on the server after each button press. Paging is checked
 * at 20 rows a page, including a follow whose user has no detail row.
 */
package com.renvemex.livevideo.ui.my;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.renvemex.component.views.pullToRefresh.PullToRefreshListView;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.ui.main.MainActivity;

@RunWith(AppTestRunner.class)
public class FollowsTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** The lists are process-wide singletons: each test is a fresh start of the app. */
	@Before
	public void freshProcess() throws Exception {
		// Both fragments keep themselves in a static field named self; setting it to null makes
		// the next activity create fresh fragments instead of reusing old ones.
		for (Class<?> c : new Class<?>[] { MyAttentionFragment.class, MyFansFragment.class }) {
			Field self = c.getDeclaredField("self");
			self.setAccessible(true);
			self.set(null, null);
		}
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void listsFollowedAndFansAndTheRowButtonWalksAllFourRelations() throws Exception {
		UserDetailObject me = Accounts.newUser("me");
		final UserDetailObject followed = Accounts.newUser("followed");
		final UserDetailObject mutual = Accounts.newUser("mutual");
		final UserDetailObject fan = Accounts.newUser("fan");
		Accounts.follow(me, followed);
		Accounts.follow(me, mutual);
		Accounts.follow(mutual, me);
		Accounts.follow(fan, me);
		Accounts.logIn(me);
		open();

		main.findViewById(R.id.main_user_my_attention).performClick();
		waitForButtons(followed, mutual);
		assertEquals(2, rows());
		assertEquals(main.getString(R.string.attention_cancel), Accounts.button(main, followed).getText().toString());
		assertEquals(main.getString(R.string.attention_cancel), Accounts.button(main, mutual).getText().toString());

		// Each press flips the button and waits for its new label. Unfollowing followed gives None
		// and following again gives Concerned. For mutual, who follows back, unfollowing gives
		// Fans and following again gives EachOther.
		press(followed, R.string.attention);
		assertEquals("ConcernObjectTypeNone", Accounts.relation(me, followed));
		press(followed, R.string.attention_cancel);
		assertEquals("ConcernObjectTypeConcerned", Accounts.relation(me, followed));
		press(mutual, R.string.attention);
		assertEquals("ConcernObjectTypeFans", Accounts.relation(me, mutual));
		press(mutual, R.string.attention_cancel);
		assertEquals("ConcernObjectTypeEachOther", Accounts.relation(me, mutual));

		// In the fans list, fan is not followed back, so its button offers attention, while mutual
		// shows attention_cancel.
		main.findViewById(R.id.main_user_my_fans).performClick();
		waitForButtons(mutual, fan);
		assertEquals(2, rows());
		assertEquals(main.getString(R.string.attention), Accounts.button(main, fan).getText().toString());
		assertEquals(main.getString(R.string.attention_cancel), Accounts.button(main, mutual).getText().toString());
	}

	@Test
	public void nobodyFollowedOrFollowingShowsTheEmptyViews() throws Exception {
		Accounts.logIn(Accounts.newUser("alone"));
		open();
		main.findViewById(R.id.main_user_my_attention).performClick();
		waitShown(R.id.my_attention_empty_img);
		main.findViewById(R.id.main_user_my_fans).performClick();
		waitShown(R.id.my_fans_empty_img);
	}

	@Test
	public void followedUsersComeTwentyAPageAndTheEndIsSaid() throws Exception {
		// 21 follows: the first page holds 20, the first scroll brings the 21st, and the next
		// scroll must only raise the no_more_data toast.
		UserDetailObject me = Accounts.newUser("many");
		for (int i = 0; i < 21; i++) {
			Accounts.follow(me, Accounts.newUser("f"));
		}
		Accounts.logIn(me);
		open();
		main.findViewById(R.id.main_user_my_attention).performClick();
		waitForRows(20);
		Ui.scrollToEnd(pull());
		waitForRows(21);
		Ui.scrollToEnd(pull());
		Ui.waitToast(main.getString(R.string.no_more_data));
		assertEquals(21, rows());
	}

	@Test
	public void aFollowWhoseUserIsGoneDoesNotShiftTheNextPage() throws Exception {
		UserDetailObject me = Accounts.newUser("paged");
		for (int i = 0; i < 20; i++) {
			UserDetailObject u = Accounts.newUser("f");
			Accounts.follow(me, u);
			Accounts.follow(u, me);
		}
		String gone = Cloud.id("gone"); // newest record, first on the first page: a user with no details
		Cloud.follow(me.getRelateUserId(), gone);
		Cloud.follow(gone, me.getRelateUserId());
		Accounts.logIn(me);
		open();
		// Each tab has 21 records. The first page of 20 includes gone, which has no details and
		// gets no row, so 19 rows appear. The next page must start after all 20 records and bring
		// only the last user, giving 20; starting after 19 would repeat a user and give 21.
		for (int tab : new int[] { R.id.main_user_my_attention, R.id.main_user_my_fans }) {
			main.findViewById(tab).performClick();
			waitForRows(19);
			Ui.scrollToEnd(pull());
			waitForRows(20);
			// Cleared on each pass, so the first tab's toast cannot end the second tab's wait.
			ShadowToast.reset();
			Ui.scrollToEnd(pull());
			Ui.waitToast(main.getString(R.string.no_more_data));
			assertEquals(20, rows());
		}
	}

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private void press(UserDetailObject user, final int expected) throws Exception {
		// Accounts.button returns null until the row shows its button, so callers wait for the
		// buttons first.
		final TextView b = Accounts.button(main, user);
		b.performClick();
		Ui.waitFor(main.getString(expected), new Callable<Boolean>() {
			public Boolean call() {
				return b.getText().toString().equals(main.getString(expected));
			}
		});
	}

	private void waitForButtons(final UserDetailObject... users) throws Exception {
		Ui.waitFor("rows with their buttons", new Callable<Boolean>() {
			public Boolean call() {
				for (UserDetailObject u : users) {
					if (Accounts.button(main, u) == null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private void waitShown(final int id) throws Exception {
		Ui.waitFor("empty view", new Callable<Boolean>() {
			public Boolean call() {
				return !Ui.shown(main, id).isEmpty();
			}
		});
	}

	private PullToRefreshListView pull() {
		return (PullToRefreshListView) Ui.shown(main, R.id.main_content_listview).get(0);
	}

	private ListView list() {
		return pull().getRefreshableView();
	}

	/**
	 * When the list has header or footer views, its adapter is a HeaderViewListAdapter; counting
	 * the wrapped adapter leaves those views out.
	 */
	private int rows() {
		ListView list = list();
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
	}

	private void waitForRows(final int n) throws Exception {
		Ui.waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return !Ui.shown(main, R.id.main_content_listview).isEmpty()
						&& list().getAdapter() instanceof UserAttentionAdapter == false && rows() == n;
			}
		});
	}
}
