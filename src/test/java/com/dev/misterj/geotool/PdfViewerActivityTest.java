package com.dev.misterj.geotool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {

    @Test
    public void showsTheNameHandsTheFileToPdfViewAndShares() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class);
        intent.putExtra("EXTRA_SESSION_FILE", "report.pdf");
        PdfViewerActivity activity = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        assertEquals("report.pdf", ((TextView) activity.findViewById(R.id.tvFilename)).getText().toString());

        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab1).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/pdf", send.getType());
        File file = new File(Environment.getExternalStorageDirectory(), "GeoTool/Files/report.pdf");
        assertEquals(file.getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
