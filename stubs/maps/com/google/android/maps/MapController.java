/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), a device library that no
 * registry serves. It holds only what weerapp calls and draws no map.
 */
package com.google.android.maps;

/** Moves and zooms a map; weerapp only fetches it. */
public class MapController {
}
