package com.renvemex.livevideo.bean.bmob;

import java.util.concurrent.Callable;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.robolectric.RuntimeEnvironment;

import com.renvemex.livevideo.Ui;

/** What one call's listener reported: the value on success, or the error code. */
final class Got<T> {

	volatile boolean done;
	T value;
	int code = -1;

	void ok(T v) {
		value = v;
		done = true;
	}

	void fail(int c) {
		code = c;
		done = true;
	}

	/** Waits for the answer and asks that it was a success. */
	T ok() throws Exception {
		await();
		if (code != -1) {
			throw new AssertionError("failed with code " + code);
		}
		return value;
	}

	Got<T> await() throws Exception {
		Ui.waitFor("an answer", new Callable<Boolean>() {
			public Boolean call() {
				return done;
			}
		});
		return this;
	}

	SaveListener save() {
		return new SaveListener() {
			public void onSuccess() {
				ok(null);
			}

			public void onFailure(int c, String msg) {
				fail(c);
			}
		};
	}

	UpdateListener update() {
		return new UpdateListener() {
			public void onSuccess() {
				ok(null);
			}

			public void onFailure(int c, String msg) {
				fail(c);
			}
		};
	}

	DeleteListener delete() {
		return new DeleteListener() {
			public void onSuccess() {
				ok(null);
			}

			public void onFailure(int c, String msg) {
				fail(c);
			}
		};
	}

	GetListener<T> get() {
		return new GetListener<T>() {
			public void onSuccess(T v) {
				ok(v);
			}

			public void onFailure(int c, String msg) {
				fail(c);
			}
		};
	}

	/** Saves the row as the app does and waits for its objectId. */
	static <B extends BmobObject> B saved(B row) throws Exception {
		Got<Void> got = new Got<Void>();
		row.save(RuntimeEnvironment.getApplication(), got.save());
		got.ok();
		return row;
	}
}
