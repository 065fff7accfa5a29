/*
 * Process-wide singleton that prepares storage folders and a stored location at start, tracks open
 * activities and tears the app down on exit. init writes placeholder location values first and
 * lets the GPS callback overwrite them once a fix with a province arrives. exit finishes every
 * tracked activity and then ends the process.
 */
package com.renvemex.livevideo.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.renvemex.component.location.GpsLoationListener;
import com.renvemex.component.location.GpsLocSdk;
import com.renvemex.component.location.GpsLocation;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.SDCardUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public final class AppControler {
	private static HdTvApplication mApplication;
	private static AppControler mAppControler;
	AppPref appPref;
	private GpsLoationListener mGpsLoationListener;

	private List<Activity> mActivities = new ArrayList<Activity>();

	private AppControler(HdTvApplication app) {
		AppControler.mApplication = app;
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances; it needs
	 * HdTvApplication.getMyApplication to be set already, which HdTvApplication.onCreate does.
	 */
	public synchronized static AppControler getInstance() {
		if (mAppControler == null) {
			mAppControler = new AppControler(HdTvApplication.getMyApplication());
		}

		return mAppControler;
	}

	public void init() {
		FolderManager.initSystemFolder();
		initAddress();
	}

	public void exit() {

		FileUtil.deleteChilds(SDCardUtil.COVER_IMAGE_FOLDER);

		NotificationManager mNM = (NotificationManager) mApplication
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(R.drawable.app_logo);
		MobclickAgent.onKillProcess(mApplication);
		// Loops over a copy, so addActivity or removeActivity calls made while activities finish
		// cannot disturb the iteration.
		List<Activity> tempList = new ArrayList<Activity>(mActivities);
		for (Activity activity : tempList) {

			activity.finish();
		}
		System.exit(0);
	}

	private void initAddress() {
		appPref = AppPref.getInstance();
		// Reset on every init, so readers see "noprovince", "nocity" and 0,0 until a usable fix
		// arrives.
		appPref.putString("province", "noprovince");
		appPref.putString("city", "nocity");
		appPref.putFloat("latitude", 0);
		appPref.putFloat("longitude", 0);
		appPref.putString("location_addr", "");

		mGpsLoationListener = new GpsLoationListener() {

			@Override
			public void onReceiveLocation(GpsLocation loction) {

				// A fix without a province is ignored entirely; a missing city or address only
				// skips that key, leaving its placeholder.
				if (loction != null
						&& !TextUtils.isEmpty(loction.getProvinces())) {

					String province = loction.getProvinces();

					appPref.putString("province", province);
					if (!TextUtils.isEmpty(loction.getCity())) {
						String city = loction.getCity();
						appPref.putString("city", city);
					}
					appPref.putFloat("latitude", (float) loction.getLatitude());
					appPref.putFloat("longitude", (float) loction.getLongitude());
					if (loction.hasAddr()) {
						appPref.putString("location_addr",
								loction.getAddrSpiltByComma());
					}
				}

			}
		};

		GpsLocSdk.getInstance(mApplication).requestLocation(
				mGpsLoationListener);
	}

	public void addActivity(Activity activity) {

		boolean exist = false;
		// Compares references, so the same activity added twice is stored once.
		for (Activity _activity : mActivities) {
			if (_activity == activity) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			mActivities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		boolean exist = false;
		for (Activity _activity : mActivities) {
			if (_activity == activity) {
				exist = true;
				break;
			}
		}
		if (exist) {
			mActivities.remove(activity);
		}
	}
}
