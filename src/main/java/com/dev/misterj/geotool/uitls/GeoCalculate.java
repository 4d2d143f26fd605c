/*
 * Computes distances, bearings, slopes and degree conversions between LatLng points, and fetches
 * elevations and driving routes from the Bing Maps REST service. Each network method builds a
 * request URL and runs it through getDataFromUrl. It then blocks on get() for the response text
 * and reads the resourceSets/resources JSON that comes back. distance calls getElevation once for
 * each endpoint, and calculateTilt calls distance and then getElevation twice more. DMSToDecimal
 * and getRouteDirections both cut their input text apart with getBetweenStrings.
 */
package com.dev.misterj.geotool.uitls;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCalculate {
    /**
     * Appended as the key parameter to the URL of each Bing request built below.
     */
    public static String Bing_API = "YOUR_BING_MAPS_API_KEY";
    /** Address of the Bing Maps REST service that every request goes to. */
    public static String Bing_URL = "https://dev.virtualearth.net";

    /**
     * Haversine surface distance in metres, combined with the height difference of the two points.
     * Example: two points one degree of latitude apart on one meridian give latDiff 0.017453 rad,
     * a about 7.615e-5 and c about 0.017453. That makes h about 111195 m; with elevations 100 and
     * 400 the result is sqrt(111195² + 300²), about 111195.4.
     */
    public double distance(LatLng coordinate1, LatLng coordinate2) {

        final int EARTH_RADIOUS = 6371;

        double latDiff;
        double lonDiff;
        double ele1 = 0;
        double ele2 = 0;

        double lat1 = coordinate1.latitude;
        double lon1 = coordinate1.longitude;

        double lat2 = coordinate2.latitude;
        double lon2 = coordinate2.longitude;

        // Both elevations are used only if both lookups succeed
        try {
            double startElevation = getElevation(lat1, lon1);
            ele2 = getElevation(lat2, lon2);
            ele1 = startElevation;
        } catch (ExecutionException | InterruptedException | JSONException e) {
            // elevation unavailable: fall back to the surface distance
        }

        latDiff = Math.toRadians(lat2 - lat1);
        lonDiff = Math.toRadians(lon2 - lon1);

        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // c is the central angle in radians, so multiplying by the radius in kilometres and then
        // by 1000 gives the arc length in metres.
        double h = EARTH_RADIOUS * c * 1000; // meter

        // Treats the surface arc and the elevation difference as perpendicular legs and returns
        // the hypotenuse; with both elevations left at 0 this is just h.
        return Math.sqrt(Math.pow(h, 2) + Math.pow((ele2 - ele1), 2));

    }


    /**
     * Returns the route path as LatLng points, built by cutting text rather than walking the JSON.
     * Waypoints are numbered wp.0, wp.1, and so on, with '?' before the first and '&' before the
     * rest. If several resource sets come back, the polyline of the last one is returned, and null
     * is returned when there are none.
     */
    public LatLng[] getRouteDirections(LatLng[] points) throws ExecutionException, InterruptedException, JSONException {
        LatLng[] polyline = null;
        String URL_Origin = Bing_URL + "/REST/V1/Routes/Driving";
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                URL_Origin += "?wp." + i + "=" + points[i].latitude + "," + points[i].longitude;
            } else {
                URL_Origin += "&wp." + i + "=" + points[i].latitude + "," + points[i].longitude;
            }
        }
        URL_Origin += "&key=" + Bing_API + "&optmz=distance&routeAttributes=routePath";

        Log.e("GeoDirections" , "Request URL: "+URL_Origin);


        // get() waits for the background task, so this method returns synchronously;
        // InterruptedException and ExecutionException come from this wait.
        String response = new getDataFromUrl().execute(URL_Origin).get();

        JSONObject json = new JSONObject(response);
        JSONArray resourceSets = json.getJSONArray("resourceSets");
        for (int i = 0; i < resourceSets.length(); i++) {
            JSONObject resourceObject = resourceSets.getJSONObject(i);

            JSONArray resourcesArray = resourceObject.getJSONArray("resources");

            // Takes the text after the first "LineString" up to the next '}', then the part inside
            // "[[" and "]]". Example: "[[47.6,-122.3],[47.7,-122.2]]" leaves
            // "47.6,-122.3],[47.7,-122.2". The replacements turn that into
            // "47.6,-122.3;47.7,-122.2", which is split into two points.
            String path = getBetweenStrings(resourcesArray.toString(), "LineString", "}");
            String newpath = getBetweenStrings(path, "[[", "]]");

            String newpath2 = newpath.replace("],[", ";").replace("]", "").replace("[", "");
            String[] latlng = newpath2.split(";");
            polyline = new LatLng[latlng.length];
            for (int a = 0; a < latlng.length; a++) {
                // Each pair is read as latitude first, then longitude.
                double lat = Double.parseDouble(latlng[a].split(",")[0]);
                double lng = Double.parseDouble(latlng[a].split(",")[1]);
                polyline[a] = new LatLng(lat, lng);
            }

        }


        return polyline;
    }


    /**
     * Fetches one URL off the main thread. When HttpHandler returns nothing the result is "", which
     * the callers' JSON parsing rejects with JSONException, their failed-lookup path.
     */
    public class getDataFromUrl extends AsyncTask<String, Void, String> {
        String TAG = "GeoTool";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL is fetched; any further arguments are ignored.
            String url = urls[0];
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                return jsonStr;
            } else {
                Log.e(TAG, "Couldn't get json from server.");
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
    /**
     * Asks for one point, so the elevations array is read as a single number, e.g. "[123]" becomes
     * "123", which parses to 123.0. The result stays 0 when no resource is returned. With several
     * resources, the last one wins.
     */
    public double getElevation(double Latitude, double Longitude) throws ExecutionException, InterruptedException, JSONException {

        String Elevation = "0";
        String response = new getDataFromUrl().execute(Bing_URL + "/REST/v1/Elevation/List?points=" + Latitude + "," + Longitude + "&key=" + Bing_API).get();

        JSONObject json = new JSONObject(response);
        JSONArray setsArray = json.getJSONArray("resourceSets");

        for (int i = 0; i < setsArray.length(); i++) {
            JSONObject resourceObject = setsArray.getJSONObject(i);

            JSONArray resourcesArray = resourceObject.getJSONArray("resources");
            for (int ii = 0; ii < resourcesArray.length(); ii++) {
                JSONObject eleObject = resourcesArray.getJSONObject(ii);
                Elevation = eleObject.getJSONArray("elevations").toString().replace(" ", "").replace("[", "").replace("]", "");
            }
        }

        return Double.parseDouble(Elevation);
    }

    //Calculate Tilt if we have Elevation Problem
    public double calculateTilt(LatLng starting, LatLng ending) throws InterruptedException, ExecutionException, JSONException {
        double distance = distance(starting, ending);
        double ele1 = getElevation(starting.latitude, starting.longitude);
        double ele2 = getElevation(ending.latitude, ending.longitude);
        double x = ele1 - ele2;
        return Math.atan(x / distance);
    }

    /**
     * Requests 500 elevation samples along the straight line between the two points and returns
     * them as strings, as split from the last resource. Returns null if the response holds no
     * resources.
     */
    public String[] getElevationPath(double LAT, double LON, double Dest_LAT, double Dest_LON) throws JSONException, ExecutionException, InterruptedException {
        String[] elevaArray = null;
        String URLPath = Bing_URL + "/REST/v1/Elevation/Polyline?points=" + LAT + "," + LON + "," + Dest_LAT + "," + Dest_LON + "&samples=500&key=" + Bing_API;
        String response = new getDataFromUrl().execute(URLPath).get();

        JSONObject json = new JSONObject(response);
        JSONArray resourceSets = json.getJSONArray("resourceSets");
        for (int i = 0; i < resourceSets.length(); i++) {
            JSONObject resourceObject = resourceSets.getJSONObject(i);

            JSONArray resourcesArray = resourceObject.getJSONArray("resources");

            for (int ii = 0; ii < resourcesArray.length(); ii++) {
                JSONObject elevationsObject = resourcesArray.getJSONObject(ii);

                JSONArray elevationsArray = elevationsObject.getJSONArray("elevations");

                String elvs = elevationsArray.toString().replace(" ", "").replace("[", "").replace("]", "");
                elevaArray = elvs.split(",");
            }
        }

        return elevaArray;
    }


    /**
     * Returns the text after the first occurrence of start, up to the first occurrence of end
     * after it. Example: ("12°30'15\"N", "°", "'") gives "30". If end is missing there,
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String getBetweenStrings(String text, String start, String end) {

        String str = text.substring(text.indexOf(start) + start.length(), text.length());
        str = str.substring(0, str.indexOf(end));
        return str;
    }

    /**
     * Parses "deg°min'sec\"H,deg°min'sec\"H" into signed decimal degrees. The text must contain
     * exactly the one comma between the two halves. Latitude is positive only when its half
     * contains N, and longitude only when its half contains E; any other letter makes the value
     * negative. Example: 40°26'46"N gives 40 + 26/60 + 46/3600, about 40.44611.
     */
    public static LatLng DMSToDecimal(String DMS) {
        // "O" (Oeste) is accepted as west
        String InputString = DMS.toUpperCase().replace("O","W");

        String[] lat_lng = InputString.split(",");
        Double LAT, LNG;


        if (lat_lng[0].contains("N")) {  // Read Latitude
            Double Deg = Double.parseDouble(lat_lng[0].substring(0, lat_lng[0].indexOf('°'))); //Degree
            Double MM = Double.parseDouble(getBetweenStrings(lat_lng[0],  "°","'" )); // MinuteMinute
            Double SS = Double.parseDouble(getBetweenStrings(lat_lng[0], "'", "\"")); //SecondSecond

            Double MM2 = MM/60;
            Double SS2 = SS/3600;
            LAT = SS2 + MM2 + Deg;
        } else {
            Double Deg = Double.parseDouble(lat_lng[0].substring(0, lat_lng[0].indexOf('°'))); //Degree
            Double MM = Double.parseDouble(getBetweenStrings(lat_lng[0], "°", "'")); // MinuteMinute
            Double SS = Double.parseDouble(getBetweenStrings(lat_lng[0], "'", "\"")); //SecondSecond

            Double MM2 = MM/60;
            Double SS2 = SS/3600;
            LAT = -(SS2 + MM2 + Deg);
        }

        if (lat_lng[1].contains("E")){
            Double Deg = Double.parseDouble(lat_lng[1].substring(0,lat_lng[1].indexOf('°')));
            Double MM = Double.parseDouble(getBetweenStrings(lat_lng[1],"°","'"));
            Double SS = Double.parseDouble(getBetweenStrings(lat_lng[1],"'","\""));

            Double MM2 = MM/60;
            Double SS2 = SS/3600;
            LNG = SS2 + MM2 + Deg;
        }else {
            Double Deg = Double.parseDouble(lat_lng[1].substring(0,lat_lng[1].indexOf('°')));
            Double MM = Double.parseDouble(getBetweenStrings(lat_lng[1],"°","'"));
            Double SS = Double.parseDouble(getBetweenStrings(lat_lng[1],"'","\""));

            Double MM2 = MM/60;
            Double SS2 = SS/3600;
            LNG = -(SS2 + MM2 + Deg);
        }

        return new LatLng(LAT,LNG);
    }

    /**
     * Initial great-circle bearing in degrees, from the coordinates turned into radians. The
     * result lies in -180..180 degrees, as atan2 returns, before rounding.
     */
    public double calculateAzimuth(LatLng starting, LatLng ending){

        double LAT = Math.toRadians(starting.latitude);
        double LON = Math.toRadians(starting.longitude);
        double Dest_LAT = Math.toRadians(ending.latitude);
        double Dest_LON = Math.toRadians(ending.longitude);


        double x = Math.sin(Dest_LON - LON) * Math.cos(Dest_LAT);
        double y = (Math.cos(LAT) * Math.sin(Dest_LAT)) - (Math.sin(LAT) * Math.cos(Dest_LAT) * Math.cos(Dest_LON - LON));
        // rounded to two decimals; fixed locale so the text parses back
        return Double.parseDouble(String.format(Locale.US, "%.2f",Math.toDegrees(Math.atan2(x,y))));
    }

    /**
     * Same conversion as Math.toRadians, written out.
     */
    private static double degreeToRadians(double degree) {
        return (degree * Math.PI / 180.0);
    }

    private static double radiansToDegree(double radian) {
        return (radian * 180.0 / Math.PI);
    }

    /**
     * Same initial bearing as calculateAzimuth, but unrounded and shifted into 0..360. Example: a
     * point due west gives atan2 of -90°, which is returned as 270.
     */
    public static double calculateBearing(final LatLng source, final LatLng destination) {

        final double srcLat = degreeToRadians(source.latitude);
        final double srcLng = degreeToRadians(source.longitude);
        final double destLat = degreeToRadians(destination.latitude);
        final double destLng = degreeToRadians(destination.longitude);

        final double longitudinalDifference = destLng - srcLng;

        final double y = Math.sin(longitudinalDifference) * Math.cos(destLat);
        final double x = (Math.cos(srcLat) * Math.sin(destLat)) - (Math.sin(srcLat) * Math.cos(destLat) * Math.cos(longitudinalDifference));

        final double angleRad = Math.atan2(y, x);
        final double angleDeg = radiansToDegree(angleRad);


        if(angleDeg >= 0) {
            return angleDeg;
        } else {
            return (360 + angleDeg);
        }
    }
}
