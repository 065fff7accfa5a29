package com.renvemex.livevideo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.renvemex.livevideo.ui.splash.SplashActivity;

/**
 * Runs the app as its host would: starts the launcher (through the Application of the manifest), starts each
 * activity that the front one starts, lets it run against the stub server, then saves the front screen to
 * target/screen.png and prints its texts. -Drun.taps=id,... names the views a user taps, in order (a guide's
 * pages are swiped until the view shows). Not part of the test suite: mvn test -Dtest=AppRun (see README).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	private Activity front;

	@Test
	public void run() throws Exception {
		front = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		settle();
		for (String tap : System.getProperty("run.taps", "").split(",")) {
			if (tap.isEmpty()) {
				continue;
			}
			int id = front.getResources().getIdentifier(tap, "id", front.getPackageName());
			for (int page = 0; find(front.getWindow().getDecorView(), id) == null && page < 10; page++) {
				ViewPager pager = (ViewPager) find(front.getWindow().getDecorView(), ViewPager.class);
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				settle();
			}
			System.out.println("tap " + tap);
			find(front.getWindow().getDecorView(), id).performClick();
			settle();
		}
		View root = front.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + front.getClass().getName() + " saved to " + png);
		printTexts(root);
	}

	/** Runs the main looper for 5 s of real time, starting the activities that the front one starts. */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("start " + next.getComponent().getClassName());
				front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			Thread.sleep(50);
		}
	}

	private static View find(View view, Object what) {
		if (view.isShown() && (what instanceof Integer ? view.getId() == (Integer) what : ((Class<?>) what).isInstance(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
