/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), a device library that no
 * registry serves. It holds only what weerapp calls and draws no map.
 */
package com.google.android.maps;

/** One marked point on the map with a title and a snippet of text. */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
