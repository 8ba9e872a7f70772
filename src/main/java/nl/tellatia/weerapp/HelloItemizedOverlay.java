/*
 * Holds a list of map points. On a tap, it shows a dialog with the title and snippet of the first
 * item that lies exactly at the tapped point.
 */
package nl.tellatia.weerapp;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map layer of items that share one marker. A tap on an item shows its title and snippet.
 */
public class HelloItemizedOverlay extends Overlay {
	ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	Drawable marker;
	Context mContext;

	public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
		marker = defaultMarker;
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (OverlayItem item : mOverlays) {
			GeoPoint point = item.getPoint();
			// A match needs exact equality in microdegrees. A tap at 52800000,7000000 finds an
			// item placed at 52.80, 7.00, but a tap one microdegree off finds nothing and is
			// returned unhandled.
			if (point.getLatitudeE6() == p.getLatitudeE6()
					&& point.getLongitudeE6() == p.getLongitudeE6()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(item.getTitle());
				dialog.setMessage(item.getSnippet());
				dialog.show();
				return true;
			}
		}
		return false;
	}
}
