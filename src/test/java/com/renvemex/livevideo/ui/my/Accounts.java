package com.renvemex.livevideo.ui.my;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;

/** Users on the stub server as the app makes them (a _User row and its UserDetailObject), and their list rows. */
public final class Accounts {

	private Accounts() {
	}

	/** Signs up a user (password "pw") with a detail row; nickname and HD number are made unique. */
	public static UserDetailObject newUser(String nick) throws Exception {
		String unique = nick + System.nanoTime();
		UserDetailObject detail = Cloud.user(unique, "pw", unique);
		detail.setPirateNumber("" + System.nanoTime());
		return Cloud.update(detail);
	}

	/** Logs the user in as the login screen leaves it: Bmob session and the app's user prefs. */
	public static void logIn(UserDetailObject detail) throws Exception {
		Cloud.logIn(detail, detail.getNickName());
		AppPref.getInstance().putString("user_pirate_number", detail.getPirateNumber());
	}

	/** host follows target. */
	public static void follow(UserDetailObject host, UserDetailObject target) throws Exception {
		Cloud.follow(host.getRelateUserId(), target.getRelateUserId());
	}

	/** The relation of a to b on the server, as ConcernObject reads it (e.g. "ConcernObjectTypeFans"). */
	public static String relation(UserDetailObject a, UserDetailObject b) throws Exception {
		return Cloud.relation(a.getRelateUserId(), b.getRelateUserId()).name();
	}

	/** The shown row of a user list that names the user, or null. */
	public static View row(Activity activity, UserDetailObject user) {
		for (View row : Ui.shown(activity, R.id.item_user_layout)) {
			TextView tv = (TextView) row.findViewById(R.id.tv_name);
			if (tv != null && tv.getText().toString().equals(user.getNickName())) {
				return row;
			}
		}
		return null;
	}

	/** The follow button of the user's row once it shows a relation, or null. */
	public static TextView button(Activity activity, UserDetailObject user) {
		View row = row(activity, user);
		if (row == null) {
			return null;
		}
		TextView b = (TextView) row.findViewById(R.id.btn_function);
		return b.isShown() ? b : null;
	}
}
