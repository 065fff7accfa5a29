/*
 * Got turns one asynchronous Bmob listener callback into a value a test can block on. The save,
 * update, delete and get factories each send onSuccess to ok(v) and onFailure to fail(c). Those
 * record the outcome and then set the volatile done flag. The no-argument ok() polls done through
 * Ui.waitFor, which advances the main looper for at most 15 s. It then throws an AssertionError if
 * a failure code was recorded, or returns the value.
 */
package com.renvemex.livevideo;

import java.util.concurrent.Callable;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/** What one call's listener reported: the value on success, or the error code. */
public final class Got<T> {

	/**
	 * Set last in ok(v) and fail(c), after value or code. A poller that reads done as true through
	 * this volatile field therefore also sees the stored value or code.
	 */
	private volatile boolean done;
	private T value;
	/**
	 * -1 means no failure was recorded, and ok() treats every other code as a failed call.
	 */
	private int code = -1;

	public void ok(T v) {
		value = v;
		done = true;
	}

	public void fail(int c) {
		code = c;
		done = true;
	}

	/** Waits for the answer and asks that it was a success. */
	public T ok() throws Exception {
		Ui.waitFor("an answer", new Callable<Boolean>() {
			public Boolean call() {
				return done;
			}
		});
		if (code != -1) {
			throw new AssertionError("failed with code " + code);
		}
		return value;
	}

	public SaveListener save() {
		return new SaveListener() {
			public void onSuccess() {
				ok(null);
			}

			public void onFailure(int c, String msg) {
				fail(c);
			}
		};
	}

	public UpdateListener update() {
		return new UpdateListener() {
			public void onSuccess() {
				ok(null);
			}

			public void onFailure(int c, String msg) {
				fail(c);
			}
		};
	}

	public DeleteListener delete() {
		return new DeleteListener() {
			public void onSuccess() {
				ok(null);
			}

			public void onFailure(int c, String msg) {
				fail(c);
			}
		};
	}

	public GetListener<T> get() {
		return new GetListener<T>() {
			public void onSuccess(T v) {
				ok(v);
			}

			public void onFailure(int c, String msg) {
				fail(c);
			}
		};
	}
}
