// Stand-in for Mob's SMSSDK (phone verification by SMS code). The countries, their calling codes
// and their mobile number rules come from libphonenumber; a code request makes a random code for
// that number and writes it to the log under the tag "SMSSDK" (so that a user can type it), and a
// submitted code is accepted only if it is the one made for that number. Results reach the
// registered EventHandlers on the main thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadata;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;
import com.google.i18n.phonenumbers.metadata.DefaultMetadataDependenciesProvider;
import com.google.i18n.phonenumbers.metadata.source.MetadataSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {

	public static final int RESULT_COMPLETE = 1;
	private static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;

	private static final String TAG = "SMSSDK";

	/**
	 * A country id is its ISO 3166 region code ("CN", "US", ...). The app's default id "42" is
	 * China.
	 */
	private static final String DEFAULT_ID = "42";
	private static final String DEFAULT_REGION = "CN";

	/** Mobile country code (ITU E.212) followed by its region, one pair per entry. */
	private static final String MCC_REGIONS = "202GR 204NL 206BE 208FR 212MC 213AD 214ES 216HU 218BA 219HR"
			+ " 220RS 221XK 222IT 225VA 226RO 228CH 230CZ 231SK 232AT 234GB 235GB 238DK 240SE 242NO"
			+ " 244FI 246LT 247LV 248EE 250RU 255UA 257BY 259MD 260PL 262DE 266GI 268PT 270LU 272IE"
			+ " 274IS 276AL 278MT 280CY 282GE 283AM 284BG 286TR 288FO 290GL 292SM 293SI 294MK 295LI"
			+ " 297ME 302CA 308PM 310US 311US 312US 313US 314US 315US 316US 330PR 332VI 334MX 338JM"
			+ " 340GP 342BB 344AG 346KY 348VG 350BM 352GD 354MS 356KN 358LC 360VC 362CW 363AW 364BS"
			+ " 365AI 366DM 368CU 370DO 372HT 374TT 376TC 400AZ 401KZ 402BT 404IN 405IN 406IN 410PK"
			+ " 412AF 413LK 414MM 415LB 416JO 417SY 418IQ 419KW 420SA 421YE 422OM 424AE 425IL 426BH"
			+ " 427QA 428MN 429NP 430AE 431AE 432IR 434UZ 436TJ 437KG 438TM 440JP 441JP 450KR 452VN"
			+ " 454HK 455MO 456KH 457LA 460CN 461CN 466TW 467KP 470BD 472MV 502MY 505AU 510ID 514TL"
			+ " 515PH 520TH 525SG 528BN 530NZ 536NR 537PG 539TO 540SB 541VU 542FJ 543WF 544AS 545KI"
			+ " 546NC 547PF 548CK 549WS 550FM 551MH 552PW 553TV 555NU 602EG 603DZ 604MA 605TN 606LY"
			+ " 607GM 608SN 609MR 610ML 611GN 612CI 613BF 614NE 615TG 616BJ 617MU 618LR 619SL 620GH"
			+ " 621NG 622TD 623CF 624CM 625CV 626ST 627GQ 628GA 629CG 630CD 631AO 632GW 633SC 634SD"
			+ " 635RW 636ET 637SO 638DJ 639KE 640TZ 641UG 642BI 643MZ 645ZM 646MG 647RE 648ZW 649NA"
			+ " 650MW 651LS 652BW 653SZ 654KM 655ZA 657ER 658SH 659SS 702BZ 704GT 706SV 708HN 710NI"
			+ " 712CR 714PA 716PE 722AR 724BR 730CL 732CO 734VE 736BO 738GY 740EC 742GF 744PY 746SR"
			+ " 748UY 750FK";

	/** Regions the app's country list names differently from the JDK (region code, then name). */
	private static final String LIST_NAMES = "HK中国香港 MO中国澳门 TW中国台湾";

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** Code made for each "zone phone" and not yet submitted. */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SMSSDK");
			t.setDaemon(true);
			return t;
		}
	});
	/** Calling code ("86") to its mobile number rule; made on first use. */
	private static Map<String, String> zoneRules;

	/** Nothing to set up: codes are made on this device. */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (handler != null && !handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	/** Accepts a handler that was never registered, and null. */
	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	/** Answers EVENT_GET_SUPPORTED_COUNTRIES with a list of maps {"zone": "86", "rule": regex}. */
	public static void getSupportedCountries() {
		worker.execute(new Runnable() {
			public void run() {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (Map.Entry<String, String> e : rules().entrySet()) {
					HashMap<String, Object> country = new HashMap<String, Object>();
					country.put("zone", e.getKey());
					country.put("rule", e.getValue());
					list.add(country);
				}
				deliver(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
			}
		});
	}

	/** [name, zone] of the country with this id, or null. */
	public static String[] getCountry(String id) {
		return country(DEFAULT_ID.equals(id) ? DEFAULT_REGION : id.toUpperCase(Locale.US));
	}

	/** [name, zone] of the country of this mobile country code, or null. */
	public static String[] getCountryByMCC(String mcc) {
		for (String entry : MCC_REGIONS.split(" ")) {
			if (entry.startsWith(mcc)) {
				return country(entry.substring(3));
			}
		}
		return null;
	}

	/**
	 * Makes a code for this number and logs it; answers EVENT_GET_VERIFICATION_CODE. A handler
	 * that returns true stops the request.
	 */
	public static void getVerificationCode(String zone, String phone, OnSendMessageHandler handler) {
		if (handler != null && handler.onSendMessage(zone, phone)) {
			deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new UserInterruptException());
			return;
		}
		sendCode(EVENT_GET_VERIFICATION_CODE, zone, phone);
	}

	/**
	 * Like getVerificationCode, for a code read out by a voice call; answers
	 * EVENT_GET_VOICE_VERIFICATION_CODE.
	 */
	public static void getVoiceVerifyCode(String phone, String zone) {
		sendCode(EVENT_GET_VOICE_VERIFICATION_CODE, zone, phone);
	}

	/**
	 * Answers EVENT_SUBMIT_VERIFICATION_CODE: complete (data = the phone number) only for the
	 * code made for this number, which is then used up.
	 */
	public static void submitVerificationCode(final String zone, final String phone, final String code) {
		worker.execute(new Runnable() {
			public void run() {
				String key = key(zone, phone);
				boolean right;
				synchronized (codes) {
					right = code.trim().equals(codes.get(key));
					if (right) {
						codes.remove(key);
					}
				}
				if (right) {
					deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
				} else {
					deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("验证码错误"));
				}
			}
		});
	}

	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String code);
	}

	private static void sendCode(final int event, final String zone, final String phone) {
		worker.execute(new Runnable() {
			public void run() {
				String rule = rules().get(bare(zone));
				String number = phone.replaceAll("\\s", "");
				if (rule == null) {
					deliver(event, RESULT_ERROR, error("暂不支持该国家或地区的号码"));
					return;
				}
				if (!number.matches(rule)) {
					deliver(event, RESULT_ERROR, error("请填写正确的手机号码"));
					return;
				}
				String code = String.format(Locale.US, "%04d", random.nextInt(10000));
				synchronized (codes) {
					codes.put(key(zone, phone), code);
				}
				Log.i(TAG, "verification code for +" + bare(zone) + " " + number + ": " + code);
				deliver(event, RESULT_COMPLETE, null);
			}
		});
	}

	private static String key(String zone, String phone) {
		return bare(zone) + " " + phone.replaceAll("\\s", "");
	}

	private static String bare(String zone) {
		return zone.trim().replace("+", "");
	}

	/** The error data the app reads: a Throwable whose message is JSON with a "detail" text. */
	private static Throwable error(String detail) {
		JSONObject json = new JSONObject();
		try {
			json.put("detail", detail);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new Throwable(json.toString());
	}

	private static String[] country(String region) {
		int zone = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
		if (zone == 0) {
			return null;
		}
		String name = new Locale("", region).getDisplayCountry(Locale.SIMPLIFIED_CHINESE);
		for (String entry : LIST_NAMES.split(" ")) {
			if (entry.startsWith(region)) {
				name = entry.substring(2);
			}
		}
		return new String[] { name, String.valueOf(zone) };
	}

	/**
	 * One rule per calling code: the national mobile number patterns of the regions that share
	 * it (the general pattern where a region has no mobile pattern).
	 */
	private static synchronized Map<String, String> rules() {
		if (zoneRules == null) {
			PhoneNumberUtil util = PhoneNumberUtil.getInstance();
			MetadataSource source = DefaultMetadataDependenciesProvider.getInstance()
					.getPhoneNumberMetadataSource();
			Map<String, String> map = new TreeMap<String, String>();
			for (String region : util.getSupportedRegions()) {
				PhoneMetadata metadata = source.getMetadataForRegion(region);
				PhoneNumberDesc desc = metadata.getMobile();
				if (!desc.hasNationalNumberPattern()) {
					desc = metadata.getGeneralDesc();
				}
				String zone = String.valueOf(metadata.getCountryCode());
				String pattern = "(?:" + desc.getNationalNumberPattern() + ")";
				String rule = map.get(zone);
				map.put(zone, rule == null ? pattern : rule + "|" + pattern);
			}
			zoneRules = map;
		}
		return zoneRules;
	}

	/** Hands the result to the handlers registered when it arrives on the main thread. */
	private static void deliver(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				List<EventHandler> current;
				synchronized (handlers) {
					current = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler h : current) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
