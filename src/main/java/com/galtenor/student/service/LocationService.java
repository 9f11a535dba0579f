package com.galtenor.student.service;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务类: holds the system location manager for the app.
 */
public class LocationService {

	private final LocationManager locationManager;

	public LocationService(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
