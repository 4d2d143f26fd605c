/*
 * Checks the saved-files screen reached through MainActivity's menu: the listing with icons,
 * opening by tap or context menu, sharing, renaming, deleting, and a missing folder. Before each
 * test three files are written to GeoTool/Files and the screen is opened. Helpers find rows by
 * title, so no test depends on the order in which the folder lists them.
 */
package com.dev.misterj.geotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {

    File folder;
    MainActivity activity;
    ListView list;

    /**
     * FileProvider keeps the roots it read for the whole run, while each test here has its own
     * external storage; a test that shares forgets them first.
     */
    static void forgetSharedRoots() throws ReflectiveOperationException {
        // sCache is a private static field, hence setAccessible and get(null); clearing it makes
        // the next share read the roots again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void openSavedFiles() throws Exception {
        forgetSharedRoots();
        folder = new File(Environment.getExternalStorageDirectory(), "GeoTool/Files");
        folder.mkdirs();
        // Two CSV files and one PDF cover both icons and both viewers.
        write("site.csv", "Tower,12\nBridge,7\nHill,30\n");
        write("survey.csv", "North,1\nSouth,2\n");
        write("report.pdf", "%PDF-1.4\n%%EOF\n");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.saved_files);
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.lstItems);
        // After this, getNextStartedActivity returns only the activities a test itself starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void write(String name, String text) throws IOException {
        try (FileWriter writer = new FileWriter(new File(folder, name))) {
            writer.write(text);
        }
    }

    private View row(int position) {
        // Builds a fresh row each time, passing no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    private int position(String name) {
        // Returns -1 when no row has that title.
        return titles().indexOf(name);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return titles;
    }

    private Intent tap(String name) {
        int i = position(name);
        // Position and id are both the index, and the started intent is returned for the caller to
        // check.
        list.performItemClick(row(i), i, i);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A long press, then the chosen item of the context menu that it opens. */
    private void choose(String name, int item) {
        int i = position(name);
        // The long press goes to the listener directly. The context menu the list registers is
        // then built by hand and must hold four items before one is dispatched, as the activity
        // would.
        list.getOnItemLongClickListener().onItemLongClick(list, row(i), i, i);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        list.createContextMenu(menu);
        assertEquals(4, menu.size());
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(item));
        // Runs any dialog or list refresh that the chosen item posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsEveryFileWithItsIcon() {
        assertEquals(3, list.getAdapter().getCount());
        // Icons follow the extension: both CSV files share one icon, and the PDF has another.
        int[] icons = {R.drawable.ic_csv_by_jay, R.drawable.ic_csv_by_jay, R.drawable.ic_pdf_by_jay};
        String[] names = {"site.csv", "survey.csv", "report.pdf"};
        for (int n = 0; n < names.length; n++) {
            ImageView icon = row(position(names[n])).findViewById(R.id.imgIcon);
            assertEquals(icons[n], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tapOpensCsvInTheReaderAndOthersInTheViewer() {
        Intent csv = tap("site.csv");
        // A .csv file opens ReaderActivity and the PDF opens PdfViewerActivity, each given only
        // the file name.
        assertEquals(ReaderActivity.class.getName(), csv.getComponent().getClassName());
        assertEquals("site.csv", csv.getStringExtra("EXTRA_SESSION_FILE"));
        Intent pdf = tap("report.pdf");
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("report.pdf", pdf.getStringExtra("EXTRA_SESSION_FILE"));

        // Open in the context menu passes the same file name as a tap.
        choose("survey.csv", R.id.open);
        assertEquals("survey.csv", shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_SESSION_FILE"));
    }

    @Test
    public void shareSendsAReadableLinkWithItsType() {
        // Each file's MIME type follows its extension.
        String[][] files = {{"site.csv", "text/csv"}, {"report.pdf", "application/pdf"}};
        for (String[] file : files) {
            choose(file[0], R.id.share);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(file[1], send.getType());
            assertEquals("content://com.dev.misterj.geotool.fileprovider/files/" + file[0], send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
            // The send intent must grant read access to the content URI, or the receiving app
            // could not open it.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    @Test
    public void renameKeepsTheExtensionAndRefreshesTheList() {
        choose("site.csv", R.id.rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("tower");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(folder, "tower.csv").exists());
        assertFalse(new File(folder, "site.csv").exists());
        assertTrue(titles().contains("tower.csv"));
        assertFalse(titles().contains("site.csv"));
    }

    @Test
    public void deleteRemovesTheFileAndRefreshesTheList() {
        choose("survey.csv", R.id.delete);
        assertFalse(new File(folder, "survey.csv").exists());
        // Three files less the deleted one leaves two rows.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(titles().contains("survey.csv"));
    }

    @Test
    public void aMissingDataFolderGivesAnEmptyList() {
        for (File file : folder.listFiles()) {
            // File.delete removes a folder only when it is empty, hence the files go first.
            file.delete();
        }
        folder.delete();
        // Opening the screen again rebuilds the list with no folder to read.
        shadowOf(activity).clickMenuItem(R.id.saved_files);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lstItems)).getAdapter().getCount());
    }
}
