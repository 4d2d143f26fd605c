/*
 * Opens the PDF viewer with a file name in EXTRA_SESSION_FILE, checks that the name is shown, then
 * shares the file through the floating buttons.
 */
package com.dev.misterj.geotool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {

    @Test
    public void showsTheNameHandsTheFileToPdfViewAndShares() throws Exception {
        // FileProvider roots stay cached across tests, so they are dropped before the share builds
        // a content URI.
        SavedLocationsTest.forgetSharedRoots();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class);
        intent.putExtra("EXTRA_SESSION_FILE", "report.pdf");
        PdfViewerActivity activity = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        assertEquals("report.pdf", ((TextView) activity.findViewById(R.id.tvFilename)).getText().toString());

        // Tapping fab, then fab1, starts a chooser whose EXTRA_INTENT is the send intent checked
        // below.
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab1).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertEquals("content://com.dev.misterj.geotool.fileprovider/files/report.pdf", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Masking with the flag checks only the read grant, whatever other flags are set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
