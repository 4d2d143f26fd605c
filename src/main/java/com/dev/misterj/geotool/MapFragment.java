/*
 * Shows a map where taps or typed coordinates place either measuring markers joined by red lines
 * or route waypoints joined by blue lines that follow fetched directions. Measuring markers get an
 * info window with position, elevation, address, azimuth, tilt and distance. The flags route and
 * rule are set by the menu buttons and decide whether a point goes to addRuleElements or
 * addRouteElements; rule wins when both are set, and nothing happens when neither is. The click
 * handlers, the info window adapter and the clear button all share the counters and last points.
 * Every map action needs gMap, which is assigned only once getMapAsync delivers the map.
 */
package com.dev.misterj.geotool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dev.misterj.geotool.uitls.GeoCalculate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class MapFragment extends Fragment {
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 98;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * True while the floating menu items are slid out. showMenu and closeMenu keep it in step with
     * the views, and the more, route and rule buttons read it to choose which of the two to call.
     */
    boolean isMenuOpen;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    View rootView;
    GoogleMap gMap;
    RelativeLayout rlToolBar;
    ImageView imgRoute, imgRule, imgClear, imgLayout, imgMore, imgAddLocation;
    TextView tvMapRoutes, tvMapMesure, tvMapClear, tvMapType;

    /**
     * Point mode: rule sends points to the measuring path and route sends them to the waypoint
     * path. Only the route and rule buttons change them, and each press sets one true and the
     * other false.
     */
    boolean route, rule;
    /**
     * markerCount and waypointCount count the points placed since the last clear; zero marks the
     * first point of each path, which draws no line. type is the map type the next press of the
     * layout button applies, from 1 to 4.
     */
    int markerCount, waypointCount, type;
    /**
     * Previous measuring marker and previous waypoint, used as the start of the next red or blue
     * line. Each is read only when its counter is above zero.
     */
    LatLng lastMarker, lastWaypoint;
    LatLng[] routePoints;


    /**
     * Stores both strings in the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static MapFragment newInstance(String param1, String param2) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_map, container, false);

        // Reset each time the view is created, so a recreated view starts fresh paths. type 1
        // means the first press of the layout button switches to the normal map, since the map
        // itself starts as satellite.
        markerCount = waypointCount = 0;
        type = 1;

        rlToolBar = rootView.findViewById(R.id.rlToolBar);

        // One calculator instance is captured by the info window adapter and reused for every
        // marker.
        final GeoCalculate geoCalculate = new GeoCalculate();

        // Getting reference to the SupportMapFragment
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.frg);

        // Getting GoogleMap object from the fragment
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;
                // Satellite view by default
                gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                googleMap.clear();

                // Before Android 6 location permissions are granted at install, so the my-location
                // layer is turned on directly. From 6 on, both permissions must be held at run
                // time; if they are not, they are requested and onRequestPermissionsResult turns
                // the layer on later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkLocationPermission()) {
                        gMap.setMyLocationEnabled(true);

                    }
                    else
                        requestLocationPermission();
                }
                else
                    gMap.setMyLocationEnabled(true);
                // Setting some properties
                gMap.getUiSettings().setZoomControlsEnabled(true);
                gMap.getUiSettings().setCompassEnabled(true);

                gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    // Returning null keeps the default window frame, so the view from
                    // getInfoContents is drawn inside it.
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public View getInfoContents(Marker marker) {
                        // Waypoints carry a title and keep the default window that shows it; only
                        // rule markers are measured.
                        if (marker.getTitle() != null)
                            return null;

                        // Stays empty if any lookup below throws, because text is assigned only
                        // after the whole string is built; the window then shows just the title.
                        String text = "";

                        String title = "     " + getString(R.string.markers) + " " + markerCount + "     ";
                        String point = marker.getPosition().latitude + ", " + marker.getPosition().longitude;

                        try {

                            // The first marker after a clear has nothing to compare with, so only
                            // location, elevation and address are shown. Otherwise azimuth and
                            // tilt are taken against lastMarker in both directions, plus the
                            // distance to it. Example: with markerCount 1 the labels read (0-1)
                            // and (1-0).
                            if (markerCount == 0)
                                text = getString(R.string.location) + " " + point + "\n" +
                                    getString(R.string.elevation) + " " + Double.toString(geoCalculate.getElevation(marker.getPosition().latitude,
                                        marker.getPosition().longitude)) + "m\n" +
                                        getString(R.string.address) + " " + getAddress(marker.getPosition().latitude,
                                        marker.getPosition().longitude);
                            else {
                                String markerNumber1 = "(" + (markerCount-1) + "-" + markerCount + ")";
                                String markerNumber2 = "(" + markerCount + "-" + (markerCount-1) + ")";
                                text = getString(R.string.location) + " " + point + "\n" +
                                        getString(R.string.elevation) + " " + Double.toString(geoCalculate.getElevation(marker.getPosition().latitude,
                                            marker.getPosition().longitude)) + "m\n" +
                                            getString(R.string.address) + " " + getAddress(marker.getPosition().latitude,
                                            marker.getPosition().longitude) + "\n" +
                                            getString(R.string.azimuth) + " " + markerNumber1 + ": " + geoCalculate.calculateAzimuth(lastMarker, marker.getPosition()) + "\n" +
                                            getString(R.string.azimuth) + " " + markerNumber2 + ": " + geoCalculate.calculateAzimuth(marker.getPosition(), lastMarker) + "\n" +
                                            getString(R.string.tilt) + " " + markerNumber1 + ": " + geoCalculate.calculateTilt(lastMarker, marker.getPosition()) + "\n" +
                                            getString(R.string.tilt) + " " + markerNumber2 + ": " + geoCalculate.calculateTilt(marker.getPosition(), lastMarker) + "\n" +
                                            getString(R.string.distance) + " " + geoCalculate.distance(lastMarker, marker.getPosition()) + "m";
                            }


                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Inflated with no parent, since the map draws the returned view itself
                        // rather than attaching it to a layout.
                        @SuppressLint("InflateParams")
                        View v = getLayoutInflater().inflate(R.layout.infowindow_layout, null);

                        TextView tvLocation =  v.findViewById(R.id.info_location);
                        TextView tv =  v.findViewById(R.id.info_data);

                        tvLocation.setText(title);
                        tv.setText(text);

                        return v;
                    }
                });

                // Taps are ignored until route or rule mode is chosen.
                gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (rule)
                            addRuleElements(latLng);
                        else if (route) {
                            addRouteElements(latLng);
                        }
                    }
                });
            }
        });

        tvMapClear = rootView.findViewById(R.id.tvMapLab1);
        tvMapRoutes = rootView.findViewById(R.id.tvMapLab2);
        tvMapMesure = rootView.findViewById(R.id.tvMapLab3);
        tvMapType = rootView.findViewById(R.id.tvMapLab4);

        imgMore = rootView.findViewById(R.id.more_btn);
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMenuOpen) showMenu();
                else closeMenu();
            }
        });



        imgClear = rootView.findViewById(R.id.clear_btn1);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every marker and line. Zeroing both counters makes the next point of
                // each kind start a new path, so the old lastMarker and lastWaypoint are
                // overwritten before they are read again.
                gMap.clear();
                markerCount = waypointCount = 0;
            }
        });

        imgRoute = rootView.findViewById(R.id.route_btn2);
        imgRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the menu is closed, the first press opens it. A press while it is open
                // keeps the new mode, closes the menu and shows the toolbar.
                route = true;
                rule = false;

                if (!isMenuOpen) showMenu();
                else {
                    closeMenu();
                    rlToolBar.setVisibility(View.VISIBLE);
                }
            }
        });

        imgRule = rootView.findViewById(R.id.rule_btn3);
        imgRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                route = false;
                rule = true;

                if (!isMenuOpen) showMenu();
                else{
                    closeMenu();
                    rlToolBar.setVisibility(View.VISIBLE);
                }
            }
        });

        imgLayout = rootView.findViewById(R.id.layout_btn4);
        imgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // type names the map applied on this press and is then advanced, wrapping from 4
                // back to 1. Starting from satellite with type 1, four presses give normal,
                // satellite, terrain, hybrid.
                if (type == 1) {
                    Toast.makeText(getActivity(), getString(R.string.normal_map), Toast.LENGTH_LONG).show();
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if (type == 2) {
                    Toast.makeText(getActivity(), getString(R.string.satellital_map), Toast.LENGTH_LONG).show();
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (type == 3) {
                    Toast.makeText(getActivity(), getString(R.string.terrain_map), Toast.LENGTH_LONG).show();
                    gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else if (type == 4) {
                    Toast.makeText(getActivity(), getString(R.string.hybrid_map), Toast.LENGTH_LONG).show();
                    gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                type++;
                if (type > 4)
                    type = 1;
            }
        });

        imgAddLocation = rootView.findViewById(R.id.add_btn);
        imgAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.insert_location));

                // Set up the input
                final EditText input = new EditText(getActivity());
                // Specify the type of input expected;
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                input.setHint(getString(R.string.location_example));

                // Set up the buttons
                builder.setPositiveButton(getString(R.string.continue_key), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LatLng location;
                        try {
                            // Text with no minus sign that contains a compass letter is read as
                            // degrees, minutes and seconds with spaces removed. Anything else is
                            // read as "lat,lng" decimals, e.g. "40.4168, -3.7038" becomes parts
                            // "40.4168" and "-3.7038".
                            if (!input.getText().toString().contains("-") &&
                                    (input.getText().toString().toUpperCase().contains("N") ||
                                    input.getText().toString().toUpperCase().contains("S") ||
                                    input.getText().toString().toUpperCase().contains("E") ||
                                    input.getText().toString().toUpperCase().contains("W"))) {

                                location = GeoCalculate.DMSToDecimal(input.getText().toString().replace(" ", ""));
                            }
                            else {
                                // A string with no comma gives a single part, so parts[1] throws
                                // IndexOutOfBoundsException. A non-numeric part throws
                                // NumberFormatException. Both land in the catch below.
                                String[] parts = input.getText().toString().replace(" ", "").split(",");
                                location = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                            }
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            // Text in neither form, e.g. a place name, shows the expected forms.
                            Toast.makeText(getContext(), getString(R.string.location_example), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Typed points follow the same mode rule as map taps; if no mode is chosen
                        // the point is dropped.
                        if (rule)
                            addRuleElements(location);
                        else if (route)
                            addRouteElements(location);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_key), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        return rootView;
    }

    /**
     * Places a waypoint marker titled with its index, starting at 0; the title makes the info
     * window adapter leave it to the default window. From the second waypoint on, directions
     * between lastWaypoint and the new point are fetched and drawn as blue segments: one from the
     * start to the first returned point, then one between each consecutive pair. Example: three
     * returned points give three segments, two give two, and one or none give no segment.
     */
    private void addRouteElements(LatLng latLng) {

        if (waypointCount != 0) {

            MarkerOptions m1 = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_wp)).position(latLng).title(getString(R.string.waypoint_key) + " " + waypointCount);

            gMap.addMarker(m1);

            if (waypointCount >= 1) {

                LatLng[] start_end = new LatLng[2];
                start_end[0] = lastWaypoint;
                start_end[1] = latLng;

                try {
                    GeoCalculate geoCalculate = new GeoCalculate();
                    LatLng[] routePoints = geoCalculate.getRouteDirections(start_end);

                    for (int i = 0; i < routePoints.length - 1; i++) {
                        if (i == 0)
                            gMap.addPolyline(new PolylineOptions().add(start_end[0], routePoints[0]).width(15).color(Color.BLUE));
                        gMap.addPolyline(new PolylineOptions().add(routePoints[i], routePoints[i + 1]).width(15).color(Color.BLUE));
                    }
                } catch (ExecutionException | InterruptedException | JSONException e) {
                    // The route segment is skipped when directions cannot be fetched
                }
            }

            lastWaypoint = latLng;
            waypointCount++;

        }
        else {
            MarkerOptions m1 = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_wp)).position(latLng).title(getString(R.string.waypoint_key) + " " + waypointCount);
            gMap.addMarker(m1);

            waypointCount++;
        }

        // Covers both branches, so the next waypoint always starts from this one.
        lastWaypoint = latLng;

    }

    /**
     * Drops an untitled marker, so its info window is built by getInfoContents, and centres the
     * camera on it. From the second marker on, it joins the marker to lastMarker with a red line.
     * showInfoWindow is called before lastMarker and markerCount move on, so at that call those
     * fields still describe the previous marker.
     */
    private void addRuleElements(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        gMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        gMap.addMarker(markerOptions).showInfoWindow();

        if (markerCount != 0) {
            gMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(lastMarker.latitude, lastMarker.longitude),
                            new LatLng(latLng.latitude, latLng.longitude))
                    .width(5)
                    .color(Color.RED));

            lastMarker = new LatLng(latLng.latitude, latLng.longitude);
            markerCount++;
        }
        else {
            lastMarker = new LatLng(latLng.latitude, latLng.longitude);
            markerCount++;
        }
    }

    /**
     * Makes the four menu items and their labels visible, then slides them out in a column using
     * the dimensions standard_60, standard_120, standard_180 and standard_240, so each item sits
     * one step below the last.
     */
    private void showMenu() {
        isMenuOpen = true;

        imgClear.setVisibility(View.VISIBLE);
        tvMapClear.setVisibility(View.VISIBLE);

        imgRule.setVisibility(View.VISIBLE);
        tvMapMesure.setVisibility(View.VISIBLE);

        imgRoute.setVisibility(View.VISIBLE);
        tvMapRoutes.setVisibility(View.VISIBLE);

        imgLayout.setVisibility(View.VISIBLE);
        tvMapType.setVisibility(View.VISIBLE);

        imgClear.animate().translationY(getResources().getDimension(R.dimen.standard_60));
        tvMapClear.animate().translationY(getResources().getDimension(R.dimen.standard_60));

        imgRule.animate().translationY(getResources().getDimension(R.dimen.standard_120));
        tvMapMesure.animate().translationY(getResources().getDimension(R.dimen.standard_120));

        imgRoute.animate().translationY(getResources().getDimension(R.dimen.standard_180));
        tvMapRoutes.animate().translationY(getResources().getDimension(R.dimen.standard_180));

        imgLayout.animate().translationY(getResources().getDimension(R.dimen.standard_240));
        tvMapType.animate().translationY(getResources().getDimension(R.dimen.standard_240));
    }
    /**
     * Animates every item back to offset 0 and hides it at once. INVISIBLE keeps each item's space
     * in the layout.
     */
    private void closeMenu() {
        isMenuOpen = false;

        imgClear.animate().translationY(0);
        tvMapClear.animate().translationY(0);

        imgRule.animate().translationY(0);
        tvMapMesure.animate().translationY(0);

        imgRoute.animate().translationY(0);
        tvMapRoutes.animate().translationY(0);

        imgLayout.animate().translationY(0);
        tvMapType.animate().translationY(0);

        imgClear.setVisibility(View.INVISIBLE);
        tvMapClear.setVisibility(View.INVISIBLE);

        imgRule.setVisibility(View.INVISIBLE);
        tvMapMesure.setVisibility(View.INVISIBLE);

        imgRoute.setVisibility(View.INVISIBLE);
        tvMapRoutes.setVisibility(View.INVISIBLE);

        imgLayout.setVisibility(View.INVISIBLE);
        tvMapType.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true only when both fine and coarse location are held; if either is missing it
     * returns false.
     */
    private boolean checkLocationPermission() {
        int result1 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        return result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only grantResults[0], the fine-location answer, is checked here, and an empty array from
        // a cancelled request counts as a denial. The layer is enabled only after
        // checkLocationPermission confirms both permissions. gMap is set by then, because the
        // request is made only from onMapReady.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {

            // Checking whether user granted the permission or not.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Showing the toast message
                Log.e("value", getString(R.string.permission_granted));
                Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_LONG).show();

                if (checkLocationPermission()) {
                    gMap.setMyLocationEnabled(true);
                }
            } else {
                Log.e("value", getString(R.string.permission_denied));
                // A denial shows the rationale toast. Asking again would be denied at once when the
                // user chose not to be asked again, and would repeat without end.
                Toast.makeText(getContext(), getString(R.string.location_request), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks for both permissions in one request: a second request made while the first is open is
     * cancelled at once, and that empty answer would read as a denial and ask again. When a
     * rationale is due, only the toast is shown and no request is made.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(getContext(), getString(R.string.location_request), Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Forwards a Uri to the hosting activity while attached. After onDetach the listener is null
     * and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context fails at once with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reverse-geocodes a single result with the device locale and returns its first address line.
     * Returns an empty string when nothing is found or the lookup fails with IOException, so the
     * info window then shows a blank address.
     */
    private String getAddress(double latitude, double longitude) {

        Geocoder geocoder;
        List<Address> addresses = null;
        String address = "";

        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;

    }

}
