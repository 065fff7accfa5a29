package com.renvemex.livevideo.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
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
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.ui.my.Accounts;
import com.renvemex.livevideo.ui.my.MyHomeActivity;
import com.renvemex.livevideo.ui.my.TestViews;

@RunWith(AppTestRunner.class)
public class SearchTest {

	private ActivityController<SearchActivity> controller;
	private SearchActivity screen;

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
		Accounts.follow(me, followed);
		Accounts.logIn(me);

		open();
		search(token);
		Ui.waitFor("both rows with their buttons", new Callable<Boolean>() {
			public Boolean call() {
				return button(followed) != null && button(other) != null;
			}
		});
		assertEquals(screen.getString(R.string.attention_cancel), button(followed).getText().toString());
		assertEquals(screen.getString(R.string.attention), button(other).getText().toString());

		button(other).performClick();
		Ui.waitFor("followed", new Callable<Boolean>() {
			public Boolean call() {
				return button(other).getText().toString().equals(screen.getString(R.string.attention_cancel));
			}
		});
		assertEquals("ConcernObjectTypeConcerned", Accounts.relation(me, other));

		row(followed).performClick();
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

		search("  ");
		assertEquals(screen.getString(R.string.please_input_hdnumber), ShadowToast.getTextOfLatestToast());

		search("nobody" + System.nanoTime());
		Ui.waitFor("no_data", new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		search(user.getPirateNumber());
		Ui.waitFor("the user found by HD number", new Callable<Boolean>() {
			public Boolean call() {
				return row(user) != null;
			}
		});
		assertEquals(user.getPirateNumber(), TestViews.text(row(user), R.id.tv_hdid));
	}

	@Test
	public void pagesOfTwentyLoadMoreAtTheEnd() throws Exception {
		Accounts.logIn(Accounts.newUser("me"));
		String token = "page" + System.nanoTime();
		for (int i = 0; i < 21; i++) {
			Accounts.newUser(token);
		}
		open();
		search(token);
		waitForRows(20);

		scrollToEnd();
		waitForRows(21);

		scrollToEnd();
		Ui.waitFor("search_no_more_data", new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.search_no_more_data).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(21, rows());
	}

	private void open() {
		controller = Robolectric.buildActivity(SearchActivity.class).setup();
		screen = controller.get();
	}

	private void search(String key) {
		EditText box = (EditText) screen.findViewById(R.id.et_search);
		box.setText(key);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The user flings to the end of the list. */
	private void scrollToEnd() throws Exception {
		final PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.lv);
		final ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		Ui.waitFor("the end shown", new Callable<Boolean>() {
			public Boolean call() {
				return list.getLastVisiblePosition() == list.getCount() - 1;
			}
		});
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private int rows() {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private void waitForRows(final int n) throws Exception {
		Ui.waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows() == n;
			}
		});
	}

	private View row(UserDetailObject user) {
		return TestViews.row(screen, R.id.item_user_layout, R.id.tv_name, user.getNickName());
	}

	/** The row's follow button once it shows a relation. */
	private TextView button(UserDetailObject user) {
		View row = row(user);
		if (row == null) {
			return null;
		}
		TextView b = (TextView) row.findViewById(R.id.btn_function);
		return b.isShown() ? b : null;
	}
}
