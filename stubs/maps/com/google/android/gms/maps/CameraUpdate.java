/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: a plain map that keeps
 * what the app puts on it. Only the members that GeoTool calls, and what its tests read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
