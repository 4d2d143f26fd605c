/*
 * Covers how the startup screen handles the storage permission. When storage is already granted,
 * the data folder is made and MainActivity follows after a delay. Otherwise request 90 is made; a
 * grant then creates the folder, and a denial shows a toast instead of asking again.
 */
package com.dev.misterj.geotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private File dataFolder() {
        // The same GeoTool/Files path the other tests use.
        return new File(Environment.getExternalStorageDirectory() + File.separator + "GeoTool", "Files");
    }

    @Test
    public void withStorageGrantedMakesTheDataFolderAndOpensMainAfterFiveSeconds() {
        // Granted before the build, so setup makes no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();

        assertTrue(dataFolder().isDirectory());
        // While it waits, the screen hides the action bar and shows the loading panel.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingPanel).getVisibility());

        // At 4.5 s nothing has started yet; another 1 s takes the clock past 5 s, when
        // MainActivity starts and the panel is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void aGrantInTheDialogLeavesADataFolderTheListCanRead() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(90, request.requestCode);
        // Without the grant no folder exists yet; only the result below creates it.
        assertFalse(dataFolder().exists());

        activity.onRequestPermissionsResult(90, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(dataFolder().isDirectory());
        // The folder is new and empty, so the list it feeds has nothing to show yet.
        assertEquals(0, dataFolder().listFiles().length);
    }

    @Test
    public void aDenialThatMayNotBeAskedAgainShowsTheToastOnce() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(90, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object shows that no second request was made after the denial.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.storage_request), ShadowToast.getTextOfLatestToast());
    }
}
