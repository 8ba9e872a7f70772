/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), a device library that no
 * registry serves. It holds only what weerapp calls and draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The live list of layers shown on the map. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/** This stand-in shows no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The zoom level at which a map first opens; this stand-in never zooms. */
	public int getZoomLevel() {
		return 1;
	}
}
