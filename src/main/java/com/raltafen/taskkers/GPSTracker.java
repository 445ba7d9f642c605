package com.raltafen.taskkers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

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
		try {
			final Dialog dialog = new Dialog(activity);
			Window window = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
			tv_popup_msg.setText("Location is not enabled. Do you want to go to the settings menu?");
			tv_popup_msg.setTypeface(CommonFunctions.getRegular(activity));

			Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
			btnOk.setText("Settings");
			btnOk.setTypeface(CommonFunctions.getBold(activity));
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					try {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			btnCancel.setTypeface(CommonFunctions.getBold(activity));
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
