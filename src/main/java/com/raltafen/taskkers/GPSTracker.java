package com.raltafen.taskkers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.raltafen.taskkers.util.CommonFunctions;

/**
 * The device's location for the "use GPS" area lookups, read once when the tracker is made: the
 * newest last-known fix of the GPS and network providers. 0,0 means no fix (no fix yet, or no
 * location permission).
 */
public class GPSTracker {
	private final Activity activity;
	private boolean canGetLocation = false;
	private double latitude = 0, longitude = 0;

	public GPSTracker(Activity activity) {
		this.activity = activity;
		try {
			LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (!locationManager.isProviderEnabled(provider))
					continue;
				canGetLocation = true;
				try {
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime()))
						best = location;
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			if (best != null) {
				latitude = best.getLatitude();
				longitude = best.getLongitude();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** True when a location provider is switched on. */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Asks the user to switch location on; OK opens the location settings.
	 */
	public void showConfirmDialog() {
		CommonFunctions.showOkCancelDialog(activity, "Location is not enabled. Do you want to go to the settings menu?", "Settings",
				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
