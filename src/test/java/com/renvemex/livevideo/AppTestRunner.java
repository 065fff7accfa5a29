package com.renvemex.livevideo;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Robolectric with the stub server: before any app class loads, the server starts in this JVM on a free
 * port and the app's settings point at it (unless livevideo.server is already given).
 */
public class AppTestRunner extends RobolectricTestRunner {

	static {
		if (System.getProperty("livevideo.server") == null) {
			try {
				String url = "http://127.0.0.1:" + StubServer.start(0).port();
				System.setProperty("livevideo.server", url);
				System.setProperty("livevideo.converter", url);
				System.setProperty("livevideo.manager", url);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
}
