/*
 * Exercises the user search screens against the server: SearchActivity for a logged-in user, and
 * SearchTestActivity, which the manager tests open without logging anyone in. Each test makes
 * users whose names carry a nanoTime token, types a key into the search box, fires the IME search
 * action and polls the list size through waitForRows. The controller and screen fields hold the
 * one activity a test opens through open, and close tears it down after every test, so each test
 * must call open. Paging is checked in steps of twenty rows, ending in a no-more-data toast, and
 * two tests build rows by hand to check what a recycled row keeps.
 */
package com.renvemex.livevideo.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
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
import com.renvemex.livevideo.ui.my.Accounts;
import com.renvemex.livevideo.ui.my.MyHomeActivity;
import com.renvemex.livevideo.ui.my.UserAttentionAdapter;

@RunWith(AppTestRunner.class)
public class SearchTest {

	/**
	 * Set only by open; close uses it after every test, so a test that never calls open fails in
	 * teardown.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity screen;

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void findsUsersShowsTheRelationAndFollowsFromTheRow() throws Exception {
		UserDetailObject me = Accounts.newUser("me");
		String token = "find" + System.nanoTime();
		final UserDetailObject followed = Accounts.newUser(token + "a");
		final UserDetailObject other = Accounts.newUser(token + "b");
		// The follow exists before the search, so this user's row should already offer to cancel
		// it.
		Accounts.follow(me, followed);
		Accounts.logIn(me);

		open();
		search(token);
		// Rows and their buttons arrive after server calls, so both are polled until found.
		Ui.waitFor("both rows with their buttons", new Callable<Boolean>() {
			public Boolean call() {
				return Accounts.button(screen, followed) != null && Accounts.button(screen, other) != null;
			}
		});
		assertEquals(screen.getString(R.string.attention_cancel),
				Accounts.button(screen, followed).getText().toString());
		assertEquals(screen.getString(R.string.attention), Accounts.button(screen, other).getText().toString());

		// Tapping the row's button follows the user, and the label flips to cancel once that has
		// gone through.
		Accounts.button(screen, other).performClick();
		Ui.waitFor("followed", new Callable<Boolean>() {
			public Boolean call() {
				return Accounts.button(screen, other).getText().toString()
						.equals(screen.getString(R.string.attention_cancel));
			}
		});
		// The relation is then read back from the server.
		assertEquals("ConcernObjectTypeConcerned", Accounts.relation(me, other));

		// Tapping the row itself, not its button, starts MyHomeActivity with the user in the
		// "item" extra.
		Accounts.row(screen, followed).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(followed.getRelateUserId(),
				((UserDetailObject) next.getSerializableExtra("item")).getRelateUserId());
	}

	@Test
	public void emptyKeyAsksForInputAndKeysMatchNicknameOrNumber() throws Exception {
		Accounts.logIn(Accounts.newUser("me"));
		final UserDetailObject user = Accounts.newUser("num");
		open();

		// A key of spaces counts as empty: the input prompt toast is shown at once, so it is read
		// with no wait.
		search("  ");
		assertEquals(screen.getString(R.string.please_input_hdnumber), ShadowToast.getTextOfLatestToast());

		search("nobody" + System.nanoTime());
		Ui.waitToast(screen.getString(R.string.no_data));

		// Searching by the user's HD number must find the same account as searching by nickname.
		search(user.getPirateNumber());
		Ui.waitFor("the user found by HD number", new Callable<Boolean>() {
			public Boolean call() {
				return Accounts.row(screen, user) != null;
			}
		});
		assertEquals(user.getPirateNumber(), Ui.text(Accounts.row(screen, user), R.id.tv_hdid));
	}

	@Test
	public void pagesOfTwentyLoadMoreAtTheEnd() throws Exception {
		Accounts.logIn(Accounts.newUser("me"));
		String token = "page" + System.nanoTime();
		// Twenty-one users are one more than a page of 20, so the second page holds exactly one
		// row.
		for (int i = 0; i < 21; i++) {
			Accounts.newUser(token);
		}
		open();
		search(token);
		waitForRows(20);

		Ui.scrollToEnd((PullToRefreshListView) screen.findViewById(R.id.lv));
		waitForRows(21);

		// A third load finds nothing: the no-more-data toast shows and the count stays at 21.
		Ui.scrollToEnd((PullToRefreshListView) screen.findViewById(R.id.lv));
		Ui.waitToast(screen.getString(R.string.search_no_more_data));
		assertEquals(21, rows());
	}

	@Test
	public void managerSearchScreenPagesUsersWithTheKeyTinted() throws Exception {
		String key = "mgr" + System.nanoTime();
		// Twenty-two users give a full first page of 20 and a second page of 2.
		for (int i = 0; i < 22; i++) {
			Accounts.newUser(key);
		}
		open(SearchTestActivity.class);
		search(key);
		waitForRows(20);
		// The first row's nickname is a Spanned whose ForegroundColorSpan must cover exactly the
		// searched key.
		Spanned nick = (Spanned) ((TextView) Ui.shown(screen, R.id.tv_name).get(0)).getText();
		ForegroundColorSpan tint = nick.getSpans(0, nick.length(), ForegroundColorSpan.class)[0];
		assertEquals(key, nick.subSequence(nick.getSpanStart(tint), nick.getSpanEnd(tint)).toString());

		Ui.scrollToEnd((PullToRefreshListView) screen.findViewById(R.id.lv));
		waitForRows(22);
		Ui.scrollToEnd((PullToRefreshListView) screen.findViewById(R.id.lv));
		Ui.waitToast(screen.getString(R.string.search_no_more_data));

		search("nobody" + System.nanoTime());
		Ui.waitToast(screen.getString(R.string.no_data));
		// An empty key gets the same prompt as a key of spaces.
		search("");
		assertEquals(screen.getString(R.string.please_input_hdnumber), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnUsersNumberAndRelation() throws Exception {
		UserDetailObject me = Accounts.newUser("me");
		String token = "reuse" + System.nanoTime();
		UserDetailObject followed = Accounts.newUser(token + "a");
		// A user made with Cloud.user has no HD number, unlike those from Accounts.newUser.
		UserDetailObject noNumber = Cloud.user(token + "b", "pw", token + "b");
		Accounts.follow(me, followed);
		Accounts.logIn(me);
		open();
		// A separate adapter, fed the two users directly, lets the test pass a row view back in as
		// convertView the way a scrolling list does.
		UserAttentionAdapter adapter = new UserAttentionAdapter(screen, R.layout.item_user_search);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv)).getRefreshableView();
		adapter.setList(Arrays.asList(noNumber, followed));
		// Position 0 is the user without a number; its button shows only after its relation has
		// been answered.
		final View row = adapter.getView(0, null, list);
		Ui.waitFor("the relation of the row's user", new Callable<Boolean>() {
			public Boolean call() {
				return row.findViewById(R.id.btn_function).getVisibility() == View.VISIBLE;
			}
		});
		// the list scrolls: the row shows the followed user while that relation is asked, then the first user again
		adapter.getView(1, row, list);
		// Back at position 0, the row must show noNumber even if the followed user's answer comes
		// in late.
		adapter.getView(0, row, list);
		final View later = adapter.getView(1, null, list); // asked after the recycled row's question
		// Waiting on this later question gives the earlier one, asked first, time to come back
		// before the reused row is checked.
		Ui.waitFor("the followed user's relation answered", new Callable<Boolean>() {
			public Boolean call() {
				return later.findViewById(R.id.btn_function).getVisibility() == View.VISIBLE;
			}
		});
		// The reused row still shows noNumber's follow label and an empty HD number, not the
		// followed user's.
		assertEquals(screen.getString(R.string.attention), Ui.text(row, R.id.btn_function));
		assertEquals("", Ui.text(row, R.id.tv_hdid));
	}

	@Test
	public void aFailedLoadEndsItsFooterAndANewSearchLoadsMoreAgain() throws Exception {
		Accounts.logIn(Accounts.newUser("me"));
		String token = "fail" + System.nanoTime();
		for (int i = 0; i < 21; i++) {
			Accounts.newUser(token);
		}
		open();
		search(token);
		waitForRows(20);
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.lv);
		String server = System.getProperty("livevideo.server");
		// Pointing the property at port 1 on the loopback address makes the next page load fail to
		// connect; finally restores it so later loads reach the server.
		System.setProperty("livevideo.server", "http://127.0.0.1:1");
		try {
			Ui.scrollToEnd(pull);
			Ui.waitToast(screen.getString(R.string.network_isnot_available));
		} finally {
			System.setProperty("livevideo.server", server);
		}
		// After the failure the footer is out of its loading state, so a later scroll can load
		// again.
		assertFalse(pull.isPullLoading());
		// The same second page is asked again and now brings the 21st row.
		Ui.scrollToEnd(pull);
		waitForRows(21);
		Ui.scrollToEnd(pull);
		Ui.waitToast(screen.getString(R.string.search_no_more_data));

		// A new search starts paging over: 20 rows again, and loading more works even though the
		// previous search had reached its end.
		search(token);
		waitForRows(20);
		Ui.scrollToEnd(pull);
		waitForRows(21);
	}

	@Test
	public void managerSearchRowsKeepNoOtherAccountAndANewSearchWithoutMatchesEmptiesTheList() throws Exception {
		String key = "acc" + System.nanoTime();
		Accounts.newUser(key);
		Cloud.user(key + "b", "pw", key + "b"); // no HD number, so no account
		open(SearchTestActivity.class);
		search(key);
		waitForRows(2);
		SearchTestAdapter adapter = ((SearchTestActivity) screen).adapter;
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv)).getRefreshableView();
		// The server's row order is not fixed, so bare is the index of the user without an
		// account: 0 if item 0's account is empty, else 1. With bare 0, a row is built for
		// position 1 and then reused for position 0.
		int bare = adapter.getItem(0).account.isEmpty() ? 0 : 1;
		View row = adapter.getView(1 - bare, null, list);
		adapter.getView(bare, row, list);
		// The reused row must clear the HD number left by the other user.
		assertEquals("", Ui.text(row, R.id.tv_hdid));

		search("nobody" + System.nanoTime());
		Ui.waitToast(screen.getString(R.string.no_data));
		// A search with no matches empties the list instead of keeping the earlier rows.
		assertEquals(0, rows());
	}

	private void open() {
		open(SearchActivity.class);
	}

	private void open(Class<? extends Activity> activity) {
		// setup runs create, start and resume, so the search box can be used at once.
		controller = Robolectric.buildActivity(activity).setup();
		screen = controller.get();
	}

	private void search(String key) {
		EditText box = (EditText) screen.findViewById(R.id.et_search);
		box.setText(key);
		// Sending IME_ACTION_SEARCH to the box acts like pressing the keyboard's search key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private int rows() {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv)).getRefreshableView();
		// The pull-to-refresh ListView wraps the data adapter in a HeaderViewListAdapter, so the
		// wrapped adapter's count leaves out header and footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private void waitForRows(final int n) throws Exception {
		Ui.waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows() == n;
			}
		});
	}
}
