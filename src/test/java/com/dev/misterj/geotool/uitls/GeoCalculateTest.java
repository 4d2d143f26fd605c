package com.dev.misterj.geotool.uitls;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BingStandIn;

@RunWith(RobolectricTestRunner.class)
public class GeoCalculateTest {

    /**
     * A to B is one degree east along latitude 40; B to C is one degree north along longitude -2.
     */
    static final LatLng A = new LatLng(40, -3), B = new LatLng(40, -2), C = new LatLng(41, -2);
    final GeoCalculate geo = new GeoCalculate();

    @BeforeClass
    public static void startStandIn() throws Exception {
        GeoCalculate.Bing_URL = BingStandIn.start();
    }

    private void assertPoint(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-4);
        assertEquals(lng, point.longitude, 1e-4);
    }

    @Test
    public void serviceCallsReadTheStandInsAnswers() throws Exception {
        assertEquals(660, geo.getElevation(40, -3), 0);
        // halfway between 1080, 930, 660 and 590 in the grid
        assertEquals(815, geo.getElevation(40.5, -2.5), 0);

        String[] path = geo.getElevationPath(40, -3, 40, -2);
        assertEquals(500, path.length);
        assertEquals("660", path[0]);
        assertEquals("590", path[499]);

        // The path is cut out of the response text: two legs of ten steps after the start.
        LatLng[] route = geo.getRouteDirections(new LatLng[]{A, B, C});
        // 21 is the start plus two legs of ten points; index 5 is halfway from A to B, so -3 + 0.5
        // × 1 = -2.5.
        assertEquals(21, route.length);
        assertPoint(40, -3, route[0]);
        assertPoint(40, -2.5, route[5]);
        assertPoint(40, -2, route[10]);
        assertPoint(41, -2, route[20]);
    }

    @Test
    public void distanceAndTiltJoinTheSurfaceAndTheClimb() throws Exception {
        // 85179.81 m over the surface on a 6371 km sphere, 70 m lower at B
        assertEquals(85179.84, geo.distance(A, B), 0.01);
        // Positive although B is lower, so the sign follows the drop from the first point to the
        // second.
        assertEquals(Math.atan(70 / 85179.84), geo.calculateTilt(A, B), 1e-9);
        assertEquals(-Math.atan(70 / 85179.84), geo.calculateTilt(B, A), 1e-9);

        // With the service out of reach, distance falls back to the surface alone.
        String service = GeoCalculate.Bing_URL;
        // Nothing listens on port 1 of the loopback address, so the elevation request fails.
        GeoCalculate.Bing_URL = "http://127.0.0.1:1";
        try {
            assertEquals(85179.81, geo.distance(A, B), 0.01);
        } finally {
            GeoCalculate.Bing_URL = service;
        }
    }

    @Test
    public void azimuthAndBearingOfKnownDirections() {
        // The great-circle course from A starts 0.32° north of east; azimuth is negative westward,
        // while bearing gives 360 − 89.68 = 270.32.
        assertEquals(89.68, geo.calculateAzimuth(A, B), 0);
        assertEquals(-89.68, geo.calculateAzimuth(B, A), 0);
        assertEquals(0.0, geo.calculateAzimuth(B, C), 0);
        assertEquals(180.0, geo.calculateAzimuth(C, B), 0);
        assertEquals(270.32, GeoCalculate.calculateBearing(B, A), 0.01);
        assertEquals(89.68, GeoCalculate.calculateBearing(A, B), 0.01);
    }

    @Test
    public void degreesMinutesSecondsInBothHemispheres() {
        // 40 + 26/60 + 46/3600 = 40.4461 and 3 + 42/60 + 10/3600 = 3.7028, negative for W.
        assertPoint(40.4461, -3.7028, GeoCalculate.DMSToDecimal("40°26'46\"N,3°42'10\"W"));
        // Lower-case letters are accepted, and o marks west as W does.
        assertPoint(40.4461, -3.7028, GeoCalculate.DMSToDecimal("40°26'46\"n,3°42'10\"o"));
        // S gives a negative latitude: 33 + 52/60 + 4/3600 = 33.8678.
        assertPoint(-33.8678, 151.21, GeoCalculate.DMSToDecimal("33°52'4\"S,151°12'36\"E"));
        assertEquals("30", GeoCalculate.getBetweenStrings("12°30'", "°", "'"));
    }
}
