/*
 * Shows lightning data from the default shared preferences on a map. readData loads the observer
 * position, storm-cell coordinates and distances, cell count, nearest distance and time into
 * fields. updateMap turns those fields into one observer marker, one marker per cell and a status
 * line. onCreate loads and draws once, then starts a MapUpdater thread whose messages to mHandler
 * clear, reload and redraw the map. onResume and onPause store a "watching" flag as "yes" or "no".
 */
package nl.tellatia.weerapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class LightningMap extends MapActivity {
	MapView mapView;
	List <Overlay> mapOverlays;
	Drawable drawable;
	HelloItemizedOverlay itemizedoverlay;
	MapController mc;
	TextView info;
	GeoPoint max;  //This stores the geopoint of the location with max distance

	
	double lat;
	double lon;
	String data = "";
	String distances = "";
	String thehour;
	int stormcount = 0;
	int closest = 0;
	int far = 0;   //This one stores the max distance
	
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	private void clearMap() {
		// Overlays are only fetched once lightning has been shown
		if (mapOverlays != null) {
			mapOverlays.clear();
		}
	}

	/**
	 * The handler is built while the activity is constructed on the main thread, so messages from
	 * the MapUpdater thread are handled there, where views may be touched. Clearing comes before
	 * updateMap, because otherwise every refresh would add another pair of overlays to the old
	 * ones.
	 */
	Handler mHandler = new Handler() { 
		public void handleMessage(Message msg) {
			Context context = getBaseContext();
			CharSequence msg1 = "Refreshing Lightningmap...";
			int duration = Toast.LENGTH_LONG;
			Toast.makeText(context, msg1, duration).show();
			clearMap();
			readData();
			updateMap();
			}
	};
	
	public void readData() {
		
		   SharedPreferences getPrefs = PreferenceManager
		             .getDefaultSharedPreferences(getBaseContext());
			// maplat and maplon must hold parseable numbers, because with the empty default
			// Double.valueOf throws NumberFormatException.
			lat = Double.valueOf(getPrefs.getString("maplat", ""));
			lon = Double.valueOf(getPrefs.getString("maplon", ""));
			distances = getPrefs.getString("mapdistances", "");
			data = getPrefs.getString("mapdata", "");
			stormcount = getPrefs.getInt("mapstormcount", 0);
			closest = getPrefs.getInt("mapclosest", 0);
			thehour = getPrefs.getString("maptime", "");
		
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// The layout must be set before findViewById can find tvInfo and mapview.
	setContentView(R.layout.maps);
	
		Log.d("Debug", "LightningMap oncreate running...");
		
	// readData and the assignment of info must both come before updateMap, which reads the loaded
	// fields and writes to info.
	readData();
	
	info = (TextView) findViewById(R.id.tvInfo);
	
	mapView = (MapView) findViewById(R.id.mapview);
	mapView.setBuiltInZoomControls(true);
	
	
	updateMap();

	//Start thread which updates the information on the screen every minute.
	MapUpdater mu = new MapUpdater(mHandler);
	Thread mythread = new Thread(mu);
	mythread.start();

	}

	private void updateMap() {
		// With no storm cells, the overlays stay as clearMap left them and only the no-lightning
		// text is shown.
		if (stormcount>=1) {
		mapOverlays = mapView.getOverlays();
		
		
		Drawable drawable = this.getResources().getDrawable(R.drawable.ic_launcher);
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);
		
		// GeoPoint takes microdegrees as ints, and the cast truncates toward zero, so 52.1234567
		// becomes 52123456.
		GeoPoint point = new GeoPoint((int)(lat*1E6),(int)(lon*1E6));
		
		
		String Lanswer = getString(R.string.location);
		String Linfoanswer = getString(R.string.locationinfo);
			
			
		OverlayItem overlayitem = new OverlayItem(point, Lanswer, Linfoanswer);
		
		
		itemizedoverlay.addOverlay(overlayitem);
		
	
		drawable = this.getResources().getDrawable(R.drawable.strike);
		HelloItemizedOverlay itemizedoverlay2 = new HelloItemizedOverlay(drawable, this);
		
		


		int count = 1;
		// Without this reset, a refresh would compare against the previous run's maximum.
		far = 0; //reset the storm with the maximum distance.
		// The loop starts at index 1, so entry 0 of data is skipped, and each entry is "lat%lon".
		// distances starts at index 0, hence count-1. For example, data "#52.1%4.3#51.9%5.0" with
		// distances "12#30" and stormcount 2 gives cells at 12 km and 30 km, leaving far at 30 and
		// max at the second point. Both arrays need stormcount usable entries, and each distance
		// must be an integer for Integer.valueOf.
		String [] latlon = data.split("#");
		String [] dist = distances.split("#");
		
		
		while (count < stormcount+1) {
			String la = latlon[count].substring(0, latlon[count].indexOf("%"));
			String lo = latlon[count].substring(latlon[count].indexOf("%")+1);
			GeoPoint point2 = new GeoPoint((int)(Double.valueOf(la)*1E6),(int)(Double.valueOf(lo)*1E6));

			
			String answer = getString(R.string.stormcell);
			String infoanswer = getString(R.string.distance) + " " + dist[count-1] + " km";
			
			
			OverlayItem overlayitem2 = new OverlayItem(point2, answer, infoanswer);
			Log.d("Debug", "NR: " + String.valueOf(count) + " Lattitude: " + la + " Long: " + lo + " Distance: " + dist[count-1]);
			
			itemizedoverlay2.addOverlay(overlayitem2);
			
			//Check if this one is the one with the maximum distance, if so, store max geopoint. 
			if (Integer.valueOf(dist[count-1])>far) {
				far=Integer.valueOf(dist[count-1]);
				max=point2;
			}
			
			count = count +1;
		}	
		
		Log.d("Debug", "FAR: " + String.valueOf(far));
		
		mapOverlays.add(itemizedoverlay);
		mapOverlays.add(itemizedoverlay2);
		
		mc = mapView.getController();
		
		Log.d("Debug", "ZOOM LEVEL: " + String.valueOf(mapView.getZoomLevel()));       //this logs the current zoom level.
		// Forces a redraw so the newly added overlays appear.
		mapView.invalidate();
		
		//Update the status line with information
		info.setText(getString(R.string.updated) + " " + thehour + "   " + getString(R.string.stormcount) + " " +  String.valueOf(stormcount) + "   " + getString(R.string.closest) + " " + String.valueOf(closest) + " km");
		
		} else {
			mapView.invalidate();
			info.setText(getString(R.string.nolightning));
		}
	}
	
	
	@Override
	protected void onPause() {
	super.onPause();
	// commit writes before returning, so the "no" flag is stored by the time onPause ends.
	PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("watching", "no").commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	// Killing the process also ends the MapUpdater thread, which nothing interrupts.
	int pid = android.os.Process.myPid();
	android.os.Process.killProcess(pid);
		
	}
	@Override
	protected void onResume() {
	super.onResume();
	PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("watching", "yes").commit();
	}
	} // End LightningMap
