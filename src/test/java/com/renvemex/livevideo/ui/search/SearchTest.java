package com.renvemex.livevideo.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.ui.my.Accounts;
import com.renvemex.livevideo.ui.my.MyHomeActivity;

@RunWith(AppTestRunner.class)
public class SearchTest {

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
		Accounts.follow(me, followed);
		Accounts.logIn(me);

		open();
		search(token);
		Ui.waitFor("both rows with their buttons", new Callable<Boolean>() {
			public Boolean call() {
				return Accounts.button(screen, followed) != null && Accounts.button(screen, other) != null;
			}
		});
		assertEquals(screen.getString(R.string.attention_cancel),
				Accounts.button(screen, followed).getText().toString());
		assertEquals(screen.getString(R.string.attention), Accounts.button(screen, other).getText().toString());

		Accounts.button(screen, other).performClick();
		Ui.waitFor("followed", new Callable<Boolean>() {
			public Boolean call() {
				return Accounts.button(screen, other).getText().toString()
						.equals(screen.getString(R.string.attention_cancel));
			}
		});
		assertEquals("ConcernObjectTypeConcerned", Accounts.relation(me, other));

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

		search("  ");
		assertEquals(screen.getString(R.string.please_input_hdnumber), ShadowToast.getTextOfLatestToast());

		search("nobody" + System.nanoTime());
		Ui.waitToast(screen.getString(R.string.no_data));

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
		for (int i = 0; i < 21; i++) {
			Accounts.newUser(token);
		}
		open();
		search(token);
		waitForRows(20);

		Ui.scrollToEnd((PullToRefreshListView) screen.findViewById(R.id.lv));
		waitForRows(21);

		Ui.scrollToEnd((PullToRefreshListView) screen.findViewById(R.id.lv));
		Ui.waitToast(screen.getString(R.string.search_no_more_data));
		assertEquals(21, rows());
	}

	@Test
	public void managerSearchScreenPagesUsersWithTheKeyTinted() throws Exception {
		String key = "mgr" + System.nanoTime();
		for (int i = 0; i < 22; i++) {
			Accounts.newUser(key);
		}
		open(SearchTestActivity.class);
		search(key);
		waitForRows(20);
		Spanned nick = (Spanned) ((TextView) Ui.shown(screen, R.id.tv_name).get(0)).getText();
		ForegroundColorSpan tint = nick.getSpans(0, nick.length(), ForegroundColorSpan.class)[0];
		assertEquals(key, nick.subSequence(nick.getSpanStart(tint), nick.getSpanEnd(tint)).toString());

		Ui.scrollToEnd((PullToRefreshListView) screen.findViewById(R.id.lv));
		waitForRows(22);
		Ui.scrollToEnd((PullToRefreshListView) screen.findViewById(R.id.lv));
		Ui.waitToast(screen.getString(R.string.search_no_more_data));

		search("nobody" + System.nanoTime());
		Ui.waitToast(screen.getString(R.string.no_data));
		search("");
		assertEquals(screen.getString(R.string.please_input_hdnumber), ShadowToast.getTextOfLatestToast());
	}

	private void open() {
		open(SearchActivity.class);
	}

	private void open(Class<? extends Activity> activity) {
		controller = Robolectric.buildActivity(activity).setup();
		screen = controller.get();
	}

	private void search(String key) {
		EditText box = (EditText) screen.findViewById(R.id.et_search);
		box.setText(key);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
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
}
