/*
 * Checks shared parts that no single screen owns, one per test. It covers a TipsDialog that is
 * shown after a delay and dismisses itself, NormalPostRequest parsing a JSON body whose
 * Content-Type names no charset, EqCurveView drawing from its own left edge, and
 * DateUtil.iswhichday for a day in an earlier month. NATIVE graphics mode makes the bitmap the
 * curve is drawn into hold real pixels that can be read back.
 */
package com.renvemex.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.renvemex.component.dialog.TipsDialog;
import com.renvemex.component.views.cropImage.EqCurveView;
import com.renvemex.livevideo.net.http.framework.NormalPostRequest;
import com.renvemex.livevideo.utils.DateUtil;

/** The shared dialogs, views, request and date texts that no one screen owns. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPartsTest {

	@Test
	public void delayedTipShowsAndThenCancelsItself() throws Exception {
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		final TipsDialog tip = new TipsDialog(host.get());
		// 300 ms on screen. Each Ui.waitFor step advances the looper clock 20 ms, so the dismissal
		// comes due after about 300 / 20 = 15 steps.
		tip.setShowTime(300);
		tip.delayShow(0);
		Ui.waitFor("tip shown", new Callable<Boolean>() {
			public Boolean call() {
				return tip.isShowing();
			}
		});
		Ui.waitFor("tip gone by itself", new Callable<Boolean>() {
			public Boolean call() {
				return !tip.isShowing();
			}
		});
		host.pause().stop().destroy();
	}

	@Test
	public void postAnswerWithoutCharsetIsReadAsUtf8() throws Exception {
		// A local subclass gives the test access to parseNetworkResponse. No request is ever
		// queued, so the URL and the null arguments are not used to send anything.
		class Probe extends NormalPostRequest {
			Probe() {
				super("http://127.0.0.1/", null, null, null);
			}

			Response<JSONObject> parse(NetworkResponse answer) {
				return parseNetworkResponse(answer);
			}
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		// The body is UTF-8 bytes and the header has no charset parameter. A parser falling back
		// to ISO-8859-1, Volley's default, would not give back the same nickname.
		NetworkResponse answer = new NetworkResponse(200, "{\"nick\":\"海边日落\"}".getBytes("UTF-8"), headers, false);
		assertEquals("海边日落", new Probe().parse(answer).result.getString("nick"));
	}

	@Test
	public void curveStartsAtTheViewsOwnLeftEdge() {
		EqCurveView curve = new EqCurveView(RuntimeEnvironment.getApplication());
		// 900 px wide, placed 300 px from its parent's left.
		curve.layout(300, 0, 1200, 240);
		// The bitmap is the view's own 900 × 240 size, and draw works in view coordinates. Pixel x
		// 100 is only painted if the line starts at 0, not at the parent offset of 300.
		Bitmap shot = Bitmap.createBitmap(900, 240, Bitmap.Config.ARGB_8888);
		curve.draw(new Canvas(shot));
		// A flat curve is a line at y 110 (see onDraw) from one side to the other.
		assertNotEquals(0, shot.getPixel(100, 110));
	}

	@Test
	public void dayOfAnEarlierMonthIsNotTomorrow() throws Exception {
		// October 31st seen on December 17th: a day number above today's, in an earlier month.
		Date now = new SimpleDateFormat(DateUtil.FORMAT_DATE_TIME_M).parse("2026-12-17T09:00:00");
		// The day number is greater than today's but the month is earlier. The result must
		// therefore be the plain month-day and time form, not a tomorrow label.
		assertEquals("10-31 12:00", DateUtil.iswhichday("2026-10-31T12:00:00", now));
	}
}
