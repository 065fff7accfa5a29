// Stand-in piece of the Baidu location SDK: a LocationClient's locating part. locate() (run through LocateTask on the
// client's worker thread) takes one fix from the device -- the newest last known location of Android's
// LocationManager, with city, district and street from Android's Geocoder -- and hands it to the client.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Locator {
    private static final String TAG = "LocationClient";

    private final LocationClient client;
    private final Geocoder geocoder;

    Locator(LocationClient client) {
        this.client = client;
        geocoder = new Geocoder(client.context, Locale.getDefault());
    }

    void locate() {
        client.deliver(fix());
    }

    private BDLocation fix() {
        LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Hight_Accuracy: every enabled provider; the newest fix wins.
        for (String provider : manager.getProviders(true)) {
            Location last;
            try {
                last = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission: " + e.getMessage());
                break;
            }
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        BDLocation location = new BDLocation();
        if (best == null) {
            location.time = format.format(new Date());
            return location;
        }
        location.time = format.format(new Date(best.getTime()));
        location.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.latitude = best.getLatitude();
        location.longitude = best.getLongitude();
        location.radius = best.getAccuracy();
        location.speed = best.getSpeed() * 3.6f;
        if (best.getExtras() != null) {
            location.satelliteNumber = best.getExtras().getInt("satellites");
        }
        if (client.option.isNeedAddress) {
            try {
                List<Address> addresses = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.city = address.getLocality();
                    location.district = address.getSubLocality();
                    location.street = address.getThoroughfare();
                    location.streetNumber = address.getSubThoroughfare();
                    location.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                }
            } catch (IOException e) {
                // No geocoding service: the fix goes out without an address.
                Log.w(TAG, "geocoder: " + e.getMessage());
            }
        }
        return location;
    }
}
