/*
 * Process-wide singleton that gets one location fix and turns it into a GpsLocation.
 * requestLocation takes a fix from the system LocationManager. resolve reverse-geocodes it on a
 * new thread. deliver posts the result to the main looper, so the listener always runs on the main
 * thread. Each failure path (no location service, no enabled provider, a SecurityException or an
 * IllegalArgumentException) delivers null instead of throwing.
 */
package com.renvemex.component.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 单次定位：从 Android 的 LocationManager 取一个位置（已有的最近位置，否则请求一次更新），
 * 再用 Geocoder 解析地址。结果在主线程交给 GpsLoationListener；没有可用的定位方式时给 null。
 */
public class GpsLocSdk {

	private static GpsLocSdk mInstance;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private GpsLocSdk(Context context) {
		// Keeps the application context when there is one, so the long-lived singleton does not
		// hold an Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * synchronized, so two first calls at the same time cannot create two instances; only the
	 * context from the first call is kept.
	 */
	public static synchronized GpsLocSdk getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GpsLocSdk(context);
		}
		return mInstance;
	}

	public void requestLocation(final GpsLoationListener listener) {
		final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			deliver(listener, null);
			return;
		}
		try {
			// true limits the list to providers that are currently enabled.
			List<String> providers = lm.getProviders(true);
			if (providers == null || providers.isEmpty()) {
				deliver(listener, null);
				return;
			}
			// 先用已有的最近位置
			for (String provider : providers) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					resolve(last, listener);
					return;
				}
			}
			// 没有时请求一次更新：优先网络定位，其次 GPS，最后任一可用的
			String provider = providers.get(0);
			if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}
			// Callbacks run on the main looper, and onLocationChanged then hands off to resolve;
			// the listener is called only once a fix arrives.
			lm.requestSingleUpdate(provider, new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					resolve(location, listener);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			// 没有定位权限
			deliver(listener, null);
		} catch (IllegalArgumentException e) {
			// Thrown for a provider name the LocationManager rejects; the listener still gets
			// null.
			deliver(listener, null);
		}
	}

	/**
	 * Geocoder 会阻塞，放在工作线程里解析地址。
	 */
	private void resolve(final Location location, final GpsLoationListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The coordinates are filled in first, so a geocoding failure still yields a
				// result with latitude and longitude but no address.
				GpsLocation result = new GpsLocation(location.getLatitude(), location.getLongitude());
				// Without a Geocoder backend on the device, the address step is skipped.
				if (Geocoder.isPresent()) {
					try {
						List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addresses != null && !addresses.isEmpty()) {
							Address a = addresses.get(0);
							result.setAddress(a.getAdminArea(), a.getLocality(), a.getSubLocality(),
									a.getThoroughfare(), a.getSubThoroughfare());
						}
					} catch (IOException e) {
						// 地址解析失败时只给经纬度
					} catch (IllegalArgumentException e) {
					}
				}
				deliver(listener, result);
			}
		}, "GpsLocSdk").start();
	}

	private void deliver(final GpsLoationListener listener, final GpsLocation location) {
		// A null listener turns delivery into a no-op, although any geocoding work has already
		// run.
		if (listener == null) {
			return;
		}
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.onReceiveLocation(location);
			}
		});
	}
}
