/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: a plain map that keeps
 * what the app puts on it. Only the members that GeoTool calls, and what its tests read back.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, compass;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }
}
