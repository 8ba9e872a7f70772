/*
 * Android activity that takes a "#"-separated list of storm coordinates from its launching intent,
 * gets one location fix and measures the great-circle distance to each storm. It raises or clears
 * a proximity notification from the result. onCreate parses the storms and the saved limit, then
 * getLocation registers a listener and finishes the activity. The listener handles the first fix,
 * runs calcDistance and unregisters itself. The "proxvib" preference is shared across launches: it
 * is cleared after a vibrating alert so repeat alerts stay silent, and set again once no storm is
 * inside the limit.
 */
package nl.tellatia.weerapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class Proximity extends Activity {
	/**
	 * data keeps the raw extra, and distances collects each computed distance in km followed by
	 * "#".
	 */
	String data = "", distances = "";
	int stormcount = 0;
	Location ownLoc;

	Boolean hasFix = false;
	String[] lat, lon;
	/**
	 * Stays 0 when no "Thunderstorm Proximity" alert is saved, and since distance < 0 never holds,
	 * no alert can then be raised.
	 */
	int limit = 0;
	Boolean alert = false, vibrate;
	/**
	 * Starts at 3000 and is lowered to the smallest distance found below limit, so it becomes the
	 * km figure shown in the message.
	 */
	int distancemsg = 3000;
	Intent mapIntent;
	LocationManager locManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Debug", "Prox oncreate reached");
		data = getIntent().getExtras().getString("prox");
		parseData();
		Log.d("Debug", "Prox parse data succesful!");
		getLocation();
	}

	public double toRad(double degree) {
		// Uses a fixed approximation of pi, so 180 degrees gives 3.14159265359.
		double rad = 3.14159265359 * degree / 180;
		return rad;
	}

	public double toDeg(double rad) {
		double degree = (180 * rad) / 3.14159265359;
		return degree;
	}

	// Get current location
	LocationListener onLocationChange = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			ownLoc = loc;
			Log.d("Debug", "Location received!");
			Log.d("Debug", "Accuracy: " + String.valueOf(loc.getAccuracy()));
			calcDistance(loc);
			// Unregistering after the first fix means each launch computes distances only once.
			locManager.removeUpdates(onLocationChange);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		private void calcDistance(Location loc) {
			int distance;
			alert = false;
			Log.d("Debug", "Stormcount: " + String.valueOf(stormcount));
			for (int i = 0; i != stormcount; i++) {
				// Haversine formula with the Earth's radius in km, so d is in km. For example, one
				// degree of latitude apart on the same meridian gives about 111.
				double R = 6371;
				double dLat = toRad(Double.valueOf(lat[i]) - loc.getLatitude());
				double dLon = toRad(Double.valueOf(lon[i]) - loc.getLongitude());
				double lat1 = toRad(Double.valueOf(lat[i]));
				double lat2 = toRad(loc.getLatitude());
				double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
						+ Math.sin(dLon / 2) * Math.sin(dLon / 2)
						* Math.cos(lat1) * Math.cos(lat2);
				double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
				double d = R * c;
				// The cast truncates, so 12.9 km becomes 12.
				distance = (int) d;
				distances += String.valueOf(distance) + "#";
				Log.d("Debug", "Distance: " + String.valueOf(distance)
						+ " is < then limit: " + String.valueOf(limit));
				// The comparison is strict, so a storm exactly at limit does not alert.
				if (distance < limit) {
					alert = true;
					if (distance < distancemsg) {
						distancemsg = distance;
					}
				}
			}
			SharedPreferences getPrefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			if (alert == true) {
				Log.d("Debug", "Calculated distance, making alert!");
				// Only the first alert since the last all-clear vibrates, because the flag is
				// switched off here.
				if (getPrefs.getBoolean("proxvib", true) == true) {
					vibrate = true;
					SharedPreferences.Editor edit = getPrefs.edit();
					edit.putBoolean("proxvib", false);
					edit.commit();
				} else {
					vibrate = false;
				}
				makeNoty("Alarm: Onweer dichtbij: ("
						+ String.valueOf(distancemsg) + " KM)");
			} else {
				Log.d("Debug", "Calculated distance, cancelling alert!");
				SharedPreferences.Editor edit = getPrefs.edit();
				edit.putBoolean("proxvib", true);
				edit.commit();
				// A time of 0 schedules the clearing broadcast for notification 19 now, replacing
				// any pending one.
				alarmCancel(19, 0);
			}
		}
	};

	public void parseData() {
		// The segment before the first "#" is skipped because the loop starts at 1, and each later
		// segment is "lat%lon". So "x#52.1%5.2#51.9%4.4" gives stormcount 2. A segment without "%"
		// makes substring throw.
		String[] parts = data.split("#");
		lat = new String[parts.length];
		lon = new String[parts.length];
		for (int i = 1; i < parts.length; i++) {
			lat[stormcount] = parts[i].substring(0, parts[i].indexOf("%"));
			lon[stormcount] = parts[i].substring(parts[i].indexOf("%") + 1);
			stormcount++;
		}
		// Get proximity limit from the saved alerts
		SharedPreferences getPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Saved alerts are "#"-separated. In a matching entry the limit follows the first "%", and
		// the last matching entry wins.
		String[] alerts = getPrefs.getString("alerts", "").split("#");
		for (int b = 0; b < alerts.length; b++) {
			if (alerts[b].contains("Thunderstorm Proximity")) {
				limit = Integer.valueOf(alerts[b].split("%")[1]);
			}
		}
	}

	private void getLocation() {
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS is used when enabled, otherwise the network provider, with no minimum time and a 5
		// metre minimum distance.
		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
					5, onLocationChange);
		} else {
			locManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 5, onLocationChange);
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit = prefs.edit();
		// "closer" is stored and the activity finishes right away, and the registered listener
		// still delivers the fix afterwards.
		edit.putBoolean("closer", true);
		edit.commit();
		finish();
	}
	private void makeNoty(String msg) {
		// Set up Android notification
		NotificationManager noti = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.android_icon,
				msg, System.currentTimeMillis());
		mapIntent = new Intent(getBaseContext(), LightningMap.class);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit = prefs.edit();
		// ownLoc is set by the listener before calcDistance runs, so it is present here. The
		// position, storm count, distances, closest distance, raw data and time are stored under
		// "map" keys alongside the intent that opens LightningMap.
		edit.putString("maplat", String.valueOf(ownLoc.getLatitude()));
		edit.putString("maplon", String.valueOf(ownLoc.getLongitude()));
		edit.putInt("mapstormcount", stormcount);
		edit.putString("mapdistances", distances);
		edit.putInt("mapclosest", distancemsg);
		edit.putString("mapdata", data);
		Calendar c = Calendar.getInstance();
		int min = c.get(Calendar.MINUTE);
		String minute = null;
		// Zero-pads to two digits, so 9:05 is stored as "09:05".
		if (min < 10) {
			minute = "0" + String.valueOf(min);
		} else {
			minute = String.valueOf(min);
		}
		int hour = c.get(Calendar.HOUR_OF_DAY);
		String thehour = null;
		if (hour < 10) {
			thehour = "0" + String.valueOf(hour);
		} else {
			thehour = String.valueOf(hour);
		}
		edit.putString("maptime", thehour + ":" + minute);
		edit.commit();
		Log.d("Debug", "Prox: Sending distances extra: " + distances);
		// Ongoing notification that cannot be cleared by the user
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// FLAG_UPDATE_CURRENT keeps one pending intent that is refreshed with each alert.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), 0, mapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getBaseContext(), "Weer Alarm", msg,
				contentIntent);
		// vibrate is set by calcDistance just before this call. Vibration and a green LED blinking
		// 300 ms on and 1000 ms off apply only to the first alert.
		if (vibrate == true) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		// Show notification and schedule its removal
		noti.notify(19, notification);
		// Clearing is scheduled 60 minutes later, and an all-clear before then replaces this
		// alarm.
		alarmCancel(19, 60);
		SharedPreferences getPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// When "watching" is "yes", the map is also opened at once instead of waiting for a tap.
		if (getPrefs.getString("watching", "no").equals("yes")) {
			CharSequence text = "Refreshing Lightningmap...";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(getBaseContext(), text, duration);
			toast.show();
			startActivity(mapIntent);
		}
	}
	private void alarmCancel(int num, int time) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, time);

		// Create a new PendingIntent and add it to the AlarmManager
		Intent clearIntent = new Intent(getBaseContext(), ClearNoti.class);
		// num serves as both the extra and the request code, so each notification number has a
		// single pending alarm that later calls overwrite.
		clearIntent.putExtra("num", num);
		PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(),
				num, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
}
