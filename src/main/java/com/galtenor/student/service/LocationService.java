package com.galtenor.student.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位服务类: holds the system location manager for the app and keeps the latest location in the
 * "location.db" preferences ("lat", "lon"), where the screens that look for things nearby read it.
 */
public class LocationService {

	private final LocationManager locationManager;

	public LocationService(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final SharedPreferences prefs = context.getSharedPreferences("location.db", Context.MODE_PRIVATE);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location l) {
				prefs.edit().putString("lat", String.valueOf(l.getLatitude()))
						.putString("lon", String.valueOf(l.getLongitude())).commit();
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
		};
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					listener.onLocationChanged(last);
				}
				locationManager.requestLocationUpdates(provider, 60000, 100, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no location permission granted: the preferences keep their last values
		}
	}
}
