/*
 * Tests the country picker opened from the registration screen. The picker lists zones under
 * initial-letter headers and filters them by typed letters or by dialing code. Picking a zone
 * finishes the picker and updates the opener's country and code. A zone missing from the
 * "countryRules" extra is refused. open() builds the picker from an intent and waits until its
 * title is set, which is taken as the list being ready. list() takes the ListView as the first
 * child of the country container.
 */
package com.renvemex.livevideo.ui.login;

import static com.renvemex.livevideo.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;

@RunWith(AppTestRunner.class)
public class RegistGetCountryTest {

	@Test
	public void searchingAndPickingAZoneSetsTheOpenersCountry() throws Exception {
		ActivityController<RegistGetCodeActivity> c = Robolectric.buildActivity(RegistGetCodeActivity.class).setup();
		RegistGetCodeActivity opener = c.get();
		assertEquals("中国(+86)", text(opener, R.id.tv_country));
		opener.findViewById(R.id.rl_country).performClick();
		Intent intent = shadowOf(opener).getNextStartedActivity();
		// The opener is stopped but not destroyed, so it can still show the new country after the
		// picker finishes.
		c.pause().stop();

		ActivityController<RegistGetCountryActivity> p = open(intent);
		RegistGetCountryActivity picker = p.get();
		ListView list = list(picker);
		assertEquals("A", list.getAdapter().getItem(0));
		// Headers and countries share one adapter, so the count is 245 + 21 = 266, and position 0
		// is the "A" header.
		assertEquals(245 + 21, list.getAdapter().getCount()); // 245 countries under 21 initials

		((EditText) picker.findViewById(R.id.regist_search_country_edittext)).setText("zgxg");
		// The filter leaves one header and one country, so position 1 is the zone to pick.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Z", list.getAdapter().getItem(0));
		assertEquals("中国香港  +852", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());

		// Idling runs the queued work that carries the chosen zone back to the opener.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("中国香港(+852)", text(opener, R.id.tv_country));
		assertEquals("+852", text(opener, R.id.tv_country_num));
		p.pause().stop().destroy();
		c.destroy();
	}

	@Test
	public void aZoneWithoutARuleIsRefused() throws Exception {
		HashMap<String, String> rules = new HashMap<String, String>();
		rules.put("86", "1\\d{10}");
		// Only zone 86 has a number rule, so the Hong Kong zone found by its code below has none.
		ActivityController<RegistGetCountryActivity> p = open(new Intent().putExtra("currentId", "42")
				.putExtra("countryRules", rules));
		RegistGetCountryActivity picker = p.get();
		ListView list = list(picker);
		((EditText) picker.findViewById(R.id.regist_search_country_edittext)).setText("852");
		list.performItemClick(null, 1, 1);
		assertEquals(picker.getString(R.string.smssdk_country_not_support_currently), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		p.pause().stop().destroy();
	}

	private static ActivityController<RegistGetCountryActivity> open(Intent intent) throws Exception {
		ActivityController<RegistGetCountryActivity> p = Robolectric.buildActivity(RegistGetCountryActivity.class,
				intent).setup();
		final RegistGetCountryActivity picker = p.get();
		final String title = picker.getString(R.string.smssdk_choose_country);
		Ui.waitFor("country list", new Callable<Boolean>() {
			public Boolean call() {
				// The title appears only once the picker has finished its setup. Until then the
				// list may be empty.
				return title.equals(text(picker, R.id.common_title_bar_back_title));
			}
		});
		return p;
	}

	private static ListView list(RegistGetCountryActivity picker) {
		return (ListView) ((ViewGroup) picker.findViewById(R.id.clCountry)).getChildAt(0);
	}
}
