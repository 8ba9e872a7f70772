/*
 * Tests thunderstorm proximity alerts and the lightning map. A PROXIMITY push, with cells written
 * as "#lat%lon", starts the Proximity screen. That screen measures each cell against the device's
 * location fix, notifies under id 19 and stores map data in preferences. LightningMap reads those
 * preferences back, draws the position and the cells as two overlays, and refreshes when its
 * handler receives a message.
 */
package nl.tellatia.weerapp;

import static nl.tellatia.weerapp.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LightningTest {
	NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

	/** A PROXIMITY push starts Proximity; the first location fix at 53.0, 6.9 follows. */
	static void proximity(int limit, String cells) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The proximity alert is stored after a Fog entry, with the given limit in km and
		// persistence true.
		prefs().edit().putString("alerts", "Fog%null%false%#Thunderstorm Proximity%" + limit + "%true%#").commit();
		Intent push = new Intent("nl.tellatia.weerapp.PROXIMITY").setPackage(app().getPackageName());
		Robolectric.buildActivity(Proximity.class, push.putExtra("prox", "PROXIMITY" + cells)).setup();
		// The distances checked below are measured from this point.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.0);
		fix.setLongitude(6.9);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	@Test
	public void proximityAlertWithClosestDistanceAndMapData() {
		proximity(100, "#53.10%6.90#52.80%7.00");
		Notification n = shadowOf(notifications).getNotification(19);
		// The cell at 53.10, 6.90 lies 0.1 degree north, about 11.1 km, shown as 11. The cell at
		// 52.80, 7.00 is about 23 km away. Distances are stored in cell order.
		assertEquals("Alarm: Onweer dichtbij: (11 KM)", shadowOf(n).getContentText());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals("11#23#", prefs().getString("mapdistances", ""));
		assertEquals(11, prefs().getInt("mapclosest", 0));
		assertEquals(2, prefs().getInt("mapstormcount", 0));
		assertEquals("53.0", prefs().getString("maplat", ""));
		assertTrue(prefs().getBoolean("closer", false));
	}

	@Test
	public void proximityLimitDecidesAndOnlyFirstAlertVibrates() {
		// Here the 11 km cell comes second, so the closest distance is found among all cells, not
		// taken from the first.
		proximity(12, "#52.80%7.00#53.10%6.90");
		assertEquals("Alarm: Onweer dichtbij: (11 KM)",
				shadowOf(shadowOf(notifications).getNotification(19)).getContentText());
		proximity(12, "#52.80%7.00#53.10%6.90");
		// A repeated alert is shown without vibration.
		assertEquals(0, shadowOf(notifications).getNotification(19).defaults & Notification.DEFAULT_VIBRATE);
		proximity(11, "#52.80%7.00#53.10%6.90");
		// With limit 11 the test expects proxvib true and the next alarm's intent to carry num 19,
		// the proximity notification's id.
		assertTrue(prefs().getBoolean("proxvib", false));
		assertEquals(19, shadowOf(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("num", 0));
	}

	static ActivityController<LightningMap> map(int stormcount) {
		prefs().edit().putString("maplat", "53.0").putString("maplon", "6.9")
				.putString("mapdata", "PROXIMITY#53.10%6.90#52.80%7.00").putString("mapdistances", "12#30#")
				.putInt("mapstormcount", stormcount).putInt("mapclosest", 12).putString("maptime", "09:05").commit();
		return Robolectric.buildActivity(LightningMap.class).setup();
	}

	static String items(Overlay overlay) {
		String text = "";
		for (OverlayItem item : ((HelloItemizedOverlay) overlay).mOverlays) {
			// Each item is written in microdegrees, so 53.0 becomes 53000000.
			text += item.getPoint().getLatitudeE6() + "," + item.getPoint().getLongitudeE6() + " ";
		}
		return text;
	}

	@Test
	public void mapShowsPositionAndCellsAndRefreshes() throws Exception {
		LightningMap map = map(2).get();
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.mapview)).getOverlays();
		assertEquals(2, overlays.size());
		assertEquals("53000000,6900000 ", items(overlays.get(0)));
		assertEquals("53100000,6900000 52800000,7000000 ", items(overlays.get(1)));
		assertEquals("Updated: 09:05   Cells: 2   Closest: 12 km", text(map, R.id.tvInfo));
		// A tap exactly on the second cell shows its distance, the second value of mapdistances.
		overlays.get(1).onTap(new GeoPoint(52800000, 7000000), map.mapView);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.stormcell), shadowOf(dialog).getTitle());
		assertEquals("Distance: 30 km", shadowOf(dialog).getMessage());
		map.mHandler.sendMessage(map.mHandler.obtainMessage(0, "Update!"));
		idle();
		assertEquals("Refreshing Lightningmap...", toast());
		// A refresh replaces the overlays rather than adding to them, so the count stays 2.
		assertEquals(2, overlays.size());
		Thread updates = new Thread(new MapUpdater(map.mHandler));
		updates.start();
		// An interrupted updater thread must stop within the 5 second join.
		updates.interrupt();
		updates.join(5000);
		assertFalse(updates.isAlive());
		assertEquals(map.getString(R.string.nolightning), text(map(0).get(), R.id.tvInfo));
	}

	@Test
	public void shownMapComesToFrontOnProximityAlert() {
		ActivityController<LightningMap> map = map(2);
		// A resumed map marks itself as watched, so a new proximity alert brings it to the front;
		// once the map is paused, no screen is started.
		assertEquals("yes", prefs().getString("watching", ""));
		proximity(100, "#53.10%6.90");
		assertEquals(LightningMap.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		map.pause();
		proximity(100, "#53.10%6.90");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
