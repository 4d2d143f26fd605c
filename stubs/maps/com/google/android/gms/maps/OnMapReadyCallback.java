/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: a plain map that keeps
 * what the app puts on it. Only the members that GeoTool calls, and what its tests read back.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
