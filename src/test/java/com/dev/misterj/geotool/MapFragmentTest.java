/*
 * Exercises the map fragment through MainActivity under Robolectric: map setup and the location
 * request, the more menu and its map-type button, measuring and routing by map clicks or typed
 * coordinates, and clearing. Each test calls start first, which fills the fragment and map fields.
 * Helpers then click views, feed map clicks straight to the click listener and read the info
 * window of the shown marker. Reverse geocoding is answered by StreetGeocoder, and
 * GeoCalculate.Bing_URL is set once for the class before any map exists.
 */
package com.dev.misterj.geotool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.misterj.geotool.uitls.GeoCalculate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.BingStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapFragmentTest.StreetGeocoder.class)
public class MapFragmentTest {

    /** Geocoder under Robolectric answers what the test sets: one address everywhere. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * The arguments are ignored, so every lookup, whatever the coordinates or maxResults,
         * gives the same single street line that the info windows are checked for.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Calle Mayor 1, Madrid");
            return Collections.singletonList(address);
        }
    }

    MapFragment fragment;
    GoogleMap map;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Set once for the whole class, before any activity is built, to the address
        // BingStandIn.start returns.
        GeoCalculate.Bing_URL = BingStandIn.start();
    }

    private MainActivity start(boolean locationGranted) {
        // The grant has to come before the build, because my-location is already on right after
        // setup when location is granted.
        if (locationGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        map = fragment.gMap;
        return activity;
    }

    private void tap(int id) {
        fragment.getView().findViewById(id).performClick();
        // Clicks post work to the main looper; draining it makes the result visible before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseMode(int id) {
        // The mode buttons sit in the more menu, which stays invisible until more_btn is tapped,
        // so each mode choice opens that menu first.
        tap(R.id.more_btn);
        tap(id);
    }

    private void mapClick(double lat, double lng) {
        // Calls the registered click listener directly instead of touching the map view, so the
        // point arrives exactly as given.
        map.getOnMapClickListener().onMapClick(new LatLng(lat, lng));
    }

    private void assertPoint(double lat, double lng, LatLng point) {
        // 1e-4 degrees is about 11 m of latitude, loose enough for the parsed and rounded
        // coordinates used below.
        assertEquals(lat, point.latitude, 1e-4);
        assertEquals(lng, point.longitude, 1e-4);
    }

    private String infoWindow(int id) {
        // Reads a text view from the custom window of the marker whose info window is showing;
        // measure markers fill info_location and info_data.
        return ((TextView) map.getInfoWindow().findViewById(id)).getText().toString();
    }

    @Test
    public void mapOpensAsSatelliteWithMyLocationWhenGranted() {
        start(true);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertTrue(map.getUiSettings().isCompassEnabled());
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void mapAsksForLocationWhenNotGranted() {
        MainActivity activity = start(false);
        assertFalse(map.isMyLocationEnabled());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fine and coarse location are asked for together under code 98, the code the activity
        // later passes back.
        assertEquals(98, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);

        // A denial that may not be asked again shows the toast instead of asking without end.
        activity.onRequestPermissionsResult(98, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object means the denial made no new request.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.location_request), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A later real grant under the same code turns my-location on without restarting the
        // fragment.
        activity.onRequestPermissionsResult(98, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void moreButtonShowsAndHidesTheFourItemsWithLabels() {
        start(true);
        // Four buttons and their four labels make eight views that are toggled together.
        int[] items = {R.id.clear_btn1, R.id.route_btn2, R.id.rule_btn3, R.id.layout_btn4,
                R.id.tvMapLab1, R.id.tvMapLab2, R.id.tvMapLab3, R.id.tvMapLab4};
        tap(R.id.more_btn);
        for (int id : items) {
            assertEquals(View.VISIBLE, fragment.getView().findViewById(id).getVisibility());
        }
        assertEquals("Clear", ((TextView) fragment.getView().findViewById(R.id.tvMapLab1)).getText().toString());
        assertEquals("Map type", ((TextView) fragment.getView().findViewById(R.id.tvMapLab4)).getText().toString());
        tap(R.id.more_btn);
        for (int id : items) {
            // The hidden state is INVISIBLE, not GONE, so the items keep their place in the
            // layout.
            assertEquals(View.INVISIBLE, fragment.getView().findViewById(id).getVisibility());
        }
    }

    @Test
    public void layoutButtonCyclesMapTypesWithToasts() {
        start(true);
        // The map opens as satellite, yet the first tap gives normal and a later tap from
        // satellite gives terrain, so the next type does not depend only on the current one; the
        // fifth tap wraps back to normal.
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN,
                GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL};
        String[] toasts = {"Normal map", "Satellite map", "Terrain map", "Hybrid map", "Normal map"};
        for (int i = 0; i < types.length; i++) {
            tap(R.id.layout_btn4);
            assertEquals(types[i], map.getMapType());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void measureModeAddsMarkersLinesAndInfoWindows() {
        start(true);
        chooseMode(R.id.rule_btn3);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.rlToolBar).getVisibility());

        mapClick(40, -3);
        assertTrue(infoWindow(R.id.info_location).contains("Marker 0"));
        // Each click fetches an elevation, and the address comes from StreetGeocoder whatever the
        // point.
        assertTrue(infoWindow(R.id.info_data).contains("Elevation: 660.0m"));
        assertTrue(infoWindow(R.id.info_data).contains("Address: Calle Mayor 1, Madrid"));
        // A single marker draws no line, because a segment needs a previous point.
        assertTrue(map.getPolylines().isEmpty());

        mapClick(40, -2);
        // Each new point also moves the camera onto it.
        assertPoint(40, -2, map.getCameraTarget());
        String text = infoWindow(R.id.info_data);
        assertTrue(infoWindow(R.id.info_location).contains("Marker 1"));
        assertTrue(text, text.contains("Elevation: 590.0m"));
        // Due east along 40°N: the bearing is 89.68 one way and -89.68 the other.
        assertTrue(text, text.contains("Azimuth (0-1): 89.68\nAzimuth (1-0): -89.68"));
        // 85179.81 m of haversine over a 70 m drop
        String distance = text.substring(text.indexOf("Distance: ") + 10, text.length() - 1);
        // With the 660 m to 590 m drop, the slope distance is sqrt(85179.81^2 + 70^2), about
        // 85179.81 + 4900 / (2 × 85179.81) = 85179.84. The substring skips the ten characters of
        // "Distance: " and the final character, so Distance must come last in the text.
        assertEquals(85179.84, Double.parseDouble(distance), 0.01);
        // The 70 m drop over about 85180 m is roughly 8.22 × 10^-4, whose leading digits are what
        // is looked for here.
        assertTrue(text, text.contains("Tilt (0-1): 8.2"));

        mapClick(41, -2);
        assertEquals(3, map.getMarkers().size());
        // Three markers give two segments, and the second one runs in red from marker 1 to marker
        // 2.
        assertEquals(2, map.getPolylines().size());
        PolylineOptions line = map.getPolylines().get(1);
        assertEquals(Color.RED, line.getColor());
        assertPoint(40, -2, line.getPoints().get(0));
        assertPoint(41, -2, line.getPoints().get(1));
        // From (40, -2) to (41, -2) the path runs due north, so the bearing is exactly 0.
        assertTrue(infoWindow(R.id.info_data).contains("Azimuth (1-2): 0.0"));
    }

    @Test
    public void routeModeAddsWaypointsAndBlueRoutes() {
        start(true);
        chooseMode(R.id.route_btn2);
        mapClick(40, -3);
        assertTrue(map.getPolylines().isEmpty());
        mapClick(40, -2);
        mapClick(41, -2);

        List<Marker> markers = map.getMarkers();
        // Waypoints are numbered from 0 and use the ic_wp icon.
        assertEquals("Waypoint 2", markers.get(2).getTitle());
        assertEquals(R.drawable.ic_wp, markers.get(2).getIcon().resourceId);
        // Each leg of the stand-in's route has ten steps, drawn after a first piece at its start.
        List<PolylineOptions> lines = map.getPolylines();
        // Two legs of 1 + 10 pieces each: indices 0 to 10 belong to the first leg and 11 to 21 to
        // the second.
        assertEquals(22, lines.size());
        for (PolylineOptions line : lines) {
            assertEquals(Color.BLUE, line.getColor());
        }
        // Index 1 is the first step of leg one, ending a tenth of the way from -3 to -2; index 10
        // ends that leg at its waypoint, and index 21 ends the second leg.
        assertPoint(40, -2.9, lines.get(1).getPoints().get(1));
        assertPoint(40, -2, lines.get(10).getPoints().get(1));
        assertPoint(41, -2, lines.get(21).getPoints().get(1));

        // A waypoint gets the default window with its title, not a rule marker's measurements.
        markers.get(0).showInfoWindow();
        // Null means no custom window was built for this marker.
        assertNull(map.getInfoWindow());
    }

    private void typePoint(String text) {
        tap(R.id.add_btn);
        // The dialog's custom view is the EditText the coordinates are typed into.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedPointsGoToTheActiveMode() {
        MainActivity activity = start(true);
        chooseMode(R.id.rule_btn3);
        // In degrees, minutes and seconds, 40 + 26/60 + 46/3600 ≈ 40.4461 and 3 + 42/60 + 10/3600
        // ≈ 3.7028, with the O hemisphere ending negative as asserted below.
        typePoint("40°26'46\"N,3°42'10\"O");
        typePoint("40.4, -3.7");
        assertPoint(40.4461, -3.7028, map.getMarkers().get(0).getPosition());
        assertPoint(40.4, -3.7, map.getMarkers().get(1).getPosition());

        chooseMode(R.id.route_btn2);
        typePoint("40.5,-3.6");
        // Numbering is kept per mode: the first waypoint is 0 even though two measure markers
        // already exist.
        assertEquals("Waypoint 0", map.getMarkers().get(2).getTitle());

        // A place name, a lone number or a name read as degrees shows the expected form instead.
        for (String text : new String[]{"Madrid", "40.4", "Paris"}) {
            typePoint(text);
            assertEquals(activity.getString(R.string.location_example), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, map.getMarkers().size());

        tap(R.id.add_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void clearRemovesEverythingAndRestartsNumbering() {
        start(true);
        chooseMode(R.id.route_btn2);
        mapClick(40, -3);
        mapClick(40, -2);
        chooseMode(R.id.rule_btn3);
        mapClick(40, -3);
        mapClick(40, -2);

        tap(R.id.more_btn);
        tap(R.id.clear_btn1);
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
        assertNull(map.getInfoWindow());

        mapClick(40, -3);
        // After a clear, numbering restarts from 0 in both modes.
        assertTrue(infoWindow(R.id.info_location).contains("Marker 0"));
        chooseMode(R.id.route_btn2);
        mapClick(40, -2);
        assertEquals("Waypoint 0", map.getMarkers().get(1).getTitle());
        // Only one waypoint exists after the clear, so no route is drawn; the waypoints from
        // before the clear do not count as previous points.
        assertEquals(0, map.getPolylines().size());
    }
}
