/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), a device library that no
 * registry serves. It holds only what weerapp calls and draws no map.
 */
package com.google.android.maps;

/** A layer on the map. */
public abstract class Overlay {
	/** Called by the map when the user taps at p; true when this layer handled the tap. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
