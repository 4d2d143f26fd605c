/*
 * Opens ReaderActivity on a CSV in GeoTool/Files named by EXTRA_SESSION_FILE. It checks the title,
 * the list rows and the share intent, and also what happens when the named file is missing.
 */
package com.dev.misterj.geotool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /**
     * The file name travels in EXTRA_SESSION_FILE, and setup runs the activity through to resumed,
     * so its list is already filled when it is returned.
     */
    private ReaderActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
        intent.putExtra("EXTRA_SESSION_FILE", name);
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNameAndTheFirstTwoColumnsOfEachLineAndShares() throws Exception {
        // Drops the cached FileProvider roots so the share URI is built against this test's
        // storage.
        SavedLocationsTest.forgetSharedRoots();
        File folder = new File(Environment.getExternalStorageDirectory(), "GeoTool/Files");
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, "site.csv"))) {
            // The extra third column on Tower shows that only the first two columns are used;
            // Bridge has exactly two.
            writer.write("Tower,12,x\nBridge,7\n");
        }
        ReaderActivity activity = open("site.csv");
        assertEquals("site.csv", ((TextView) activity.findViewById(R.id.tvFilename)).getText().toString());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second line, Bridge, with its second column shown as the score.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bridge", text(row, R.id.name));
        assertEquals("7", text(row, R.id.score));

        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab1).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        // The URI maps the file under the files root of the app's FileProvider authority.
        assertEquals("content://com.dev.misterj.geotool.fileprovider/files/site.csv", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void aMissingFileShowsTheToastAndAnEmptyList() {
        ReaderActivity activity = open("gone.csv");
        // No file is written here, so the reader shows a toast and an empty list instead of
        // failing.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
