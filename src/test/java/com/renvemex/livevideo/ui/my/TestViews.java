package com.renvemex.livevideo.ui.my;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Reading a screen as its user sees it. */
public final class TestViews {

	private TestViews() {
	}

	/** The shown views with this id, in screen order. */
	public static List<View> shown(Activity activity, int id) {
		List<View> found = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), id, found);
		return found;
	}

	/** The shown row (a view with rowId) whose TextView textId reads text, or null. */
	public static View row(Activity activity, int rowId, int textId, String text) {
		for (View row : shown(activity, rowId)) {
			TextView tv = (TextView) row.findViewById(textId);
			if (tv != null && tv.getText().toString().equals(text)) {
				return row;
			}
		}
		return null;
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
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
