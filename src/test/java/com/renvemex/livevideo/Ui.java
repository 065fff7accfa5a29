package com.renvemex.livevideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import com.renvemex.component.views.pullToRefresh.PullToRefreshListView;

/** Using a screen as its user does: reading what it shows, and waiting while the stub server answers. */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper (its clock moving with real time) until the condition holds, at most 15 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Waits until the latest toast reads text. */
	public static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the activity starts a screen; gives its intent. */
	public static Intent started(String what, final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The shown views with this id, in screen order. */
	public static List<View> shown(Activity activity, int id) {
		List<View> found = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), id, found);
		return found;
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The user flings to the end of the list. */
	public static void scrollToEnd(PullToRefreshListView pull) throws Exception {
		final ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		waitFor("the end shown", new Callable<Boolean>() {
			public Boolean call() {
				return list.getLastVisiblePosition() == list.getCount() - 1;
			}
		});
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void collect(View view, int id, List<View> found) {
		if (!view.isShown()) {
			return;
		}
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}
}
