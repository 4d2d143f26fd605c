/*
 * Drives MainActivity end to end under Robolectric. The map fragment comes up first, a location
 * grant delivered to the activity reaches that fragment, and the action bar menu swaps between
 * saved files and map.
 */
package com.dev.misterj.geotool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheMapSwitchesToSavedFilesAndBackAndHandsOnTheLocationAnswer() {
        // Gives the saved-files screen a data folder to list when the menu switches to it.
        new File(Environment.getExternalStorageDirectory(), "GeoTool/Files").mkdirs();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertFalse(map.gMap.isMyLocationEnabled());

        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // 98 is the request code the map fragment asks with; the result goes to the activity, so
        // the next assertion passes only if the activity hands it on.
        activity.onRequestPermissionsResult(98, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(map.gMap.isMyLocationEnabled());

        shadowOf(activity).clickMenuItem(R.id.saved_files);
        // Fragment transactions are committed asynchronously, so the looper is drained before the
        // container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SavedLocations);
        shadowOf(activity).clickMenuItem(R.id.map);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
    }
}
