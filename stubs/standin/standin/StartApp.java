/*
 * Starts GeoTool under Robolectric, its host here, from StartupActivity as a launcher would, with
 * the Bing Maps stand-in (BingStandIn) answering GeoCalculate and the Google Maps stand-in
 * (stubs/maps) in place of the map, and prints each screen that opens. It is the README's start
 * command, not one of the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dev.misterj.geotool.MainActivity;
import com.dev.misterj.geotool.R;
import com.dev.misterj.geotool.StartupActivity;
import com.dev.misterj.geotool.uitls.GeoCalculate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GeoCalculate.Bing_URL = BingStandIn.start();
        System.out.println("Bing Maps stand-in at " + GeoCalculate.Bing_URL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        System.out.println("Opened StartupActivity");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = shadowOf(startup).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("After 5 s opened " + next.getComponent().getShortClassName() + ", showing "
                + shown.getClass().getSimpleName());
        ((SupportMapFragment) shown.getChildFragmentManager().findFragmentById(R.id.frg)).getMapAsync(map ->
                System.out.println("Map ready, " + (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? "satellite" : "type " + map.getMapType())));
    }
}
