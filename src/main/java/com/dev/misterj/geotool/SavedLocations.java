/*
 * Lists the files in the app's data folder on external storage, each with a CSV or PDF icon, and
 * lets the user open, share, rename or delete them. Both the tap and the long-press listeners read
 * the touched row's name from its title view into itemClickfileName, which the context menu
 * handlers then use. A long press also sets itemLongClick, so the menu built next is inflated
 * instead of opening the reader. Names containing ".csv" go to ReaderActivity or are shared as
 * text/csv; all others go to PdfViewerActivity or are shared as application/pdf. After a
 * successful delete or rename the list is rebuilt by rescanning the folder into a new Adapter.
 */
package com.dev.misterj.geotool;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dev.misterj.geotool.uitls.Adapter;
import com.dev.misterj.geotool.uitls.Entity;

import java.io.File;
import java.util.ArrayList;

public class SavedLocations extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private static final int PERMISSION_REQUEST_CODE = 98;

    View rootView;
    /**
     * Name of the last tapped or long-pressed row; the context menu handlers act on this value
     * rather than on the menu's own position info.
     */
    String itemClickfileName;
    /**
     * Set by the long-click listener and cleared by onCreateContextMenu, so it holds for one menu
     * only.
     */
    boolean itemLongClick;

    private ListView lstItems;
    private Adapter adapter;

    public SavedLocations() {
    }

    /**
     * Stores both strings in the argument Bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static SavedLocations newInstance(String param1, String param2) {
        SavedLocations fragment = new SavedLocations();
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

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_saved_locations, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lstItems = rootView.findViewById(R.id.lstItems);

        // GetArrayItems rescans the folder on each call, so the list reflects the files present
        // when the view is created.
        adapter = new Adapter(getActivity(), GetArrayItems());
        lstItems.setAdapter(adapter);

        // Registration makes a long press on a row open the context menu through
        // onCreateContextMenu.
        registerForContextMenu(lstItems);

        lstItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The row layout must contain txtTitle holding the bare file name, since that text
                // is joined onto the data folder path later.
                TextView header = view.findViewById(R.id.txtTitle);
                itemClickfileName = header.getText().toString();
                itemLongClick = true;
                // Returning false leaves the long press unconsumed, so the registered context menu
                // still appears after the name has been stored.
                return false;
            }
        });

        lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView header = view.findViewById(R.id.txtTitle);
                String filename = header.getText().toString();
                itemClickfileName = filename;
                try {
                    // This is a substring test, not an extension check: "trip.csv.pdf" would be
                    // opened as CSV.
                    if (filename.contains(".csv")) {
                        openCSVReader(filename);
                    } else {
                        openPDFReader(filename);
                    }
                } catch (ActivityNotFoundException e) {
                    // Raised when no activity can handle the intent; the same toast text is used
                    // for both the CSV and the PDF branch.
                    Toast.makeText(getActivity(), getString(R.string.no_excel), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // After a long press the menu items are inflated; otherwise no items are added and the
        // last stored name is opened in ReaderActivity instead.
        if (itemLongClick) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);
            // Cleared so that a later menu request without a fresh long press takes the other
            // branch.
            itemLongClick = false;
        } else {
            openCSVReader(itemClickfileName);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.open) {
            if (itemClickfileName.contains(".csv")) {
                openCSVReader(itemClickfileName);
            } else {
                openPDFReader(itemClickfileName);
            }
        } else if (item.getItemId() == R.id.share) {
            if (itemClickfileName.contains(".csv")) {
                shareCSVFile(itemClickfileName);
            } else {
                sharePDFFile(itemClickfileName);
            }
        } else if (item.getItemId() == R.id.rename) {
            renameFile(itemClickfileName);
        } else if (item.getItemId() == R.id.delete) {
            deleteFile(itemClickfileName);
        }
        // Returns true for every item, including ids not matched above, so the selection is always
        // reported as handled.
        return true;
    }


    /**
     * Identical to sharePDFFile except for the MIME type, which tells the chooser which apps can
     * receive the file.
     */
    private void shareCSVFile(String filename) {
        File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));
        final File Savedfile = new File(rootDatafolder, filename);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The authority must match the provider declared for this package, and the read grant flag
        // below lets the receiver open the URI.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", Savedfile));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("text/csv");
        startActivity(Intent.createChooser(share, getString(R.string.share_file)));
    }

    private void sharePDFFile(String filename) {
        File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));
        final File Savedfile = new File(rootDatafolder, filename);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", Savedfile));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("application/pdf");
        startActivity(Intent.createChooser(share, getString(R.string.share_file)));
    }

    private void openCSVReader(String sessionfileName) {
        Intent intent = new Intent(getActivity(), ReaderActivity.class);
        // The key must match the one ReaderActivity reads; only the bare name is passed, and the
        // reader rebuilds the folder path itself.
        intent.putExtra("EXTRA_SESSION_FILE", sessionfileName);
        startActivity(intent);
    }

    private void openPDFReader(String sessionfileName) {
        Intent intent = new Intent(getActivity(), PdfViewerActivity.class);
        intent.putExtra("EXTRA_SESSION_FILE", sessionfileName);
        startActivity(intent);
    }

    /**
     * The list is rebuilt only when delete() returns true, so a missing file or a failed delete
     * leaves the displayed rows unchanged.
     */
    private void deleteFile(String sessionfileName) {
        File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));
        File Savedfile = new File(rootDatafolder, sessionfileName);
        boolean deleted = false;
        if (Savedfile.exists()) {
            deleted = Savedfile.delete();
        }

        if (deleted) {
            adapter = new Adapter(getActivity(), GetArrayItems());
            lstItems.setAdapter(adapter);
        }
    }

    /**
     * Builds one Entity per folder entry, with icon, name and absolute path. The icon test looks
     * for "csv" anywhere in the name, looser than the ".csv" test used when opening: "mycsv.pdf"
     * gets the CSV icon but opens as a PDF.
     */
    private ArrayList<Entity> GetArrayItems() {
        ArrayList<Entity> listItems = new ArrayList<>();

        File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));
        File[] files = rootDatafolder.listFiles();
        // Without the data folder, e.g. while storage is not granted, the list is empty.
        if (files == null)
            return listItems;

        // Order follows listFiles, which guarantees none, so rows may not be sorted by name or
        // date.
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains("csv")) {
                listItems.add(new Entity(R.drawable.ic_csv_by_jay, files[i].getName(), files[i].getAbsolutePath()));
            } else {
                listItems.add(new Entity(R.drawable.ic_pdf_by_jay, files[i].getName(), files[i].getAbsolutePath()));
            }
        }
        return listItems;
    }

    /**
     * Asks for a new base name in a dialog and keeps the old file's type: a name containing ".csv"
     * gets ".csv" appended, any other gets ".pdf".
     */
    private void renameFile(String filename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.input_box_filename));

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.continue_key), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));
                File file = new File(rootDatafolder, filename);

                String inputFilename = "";
                // Example: renaming "site.csv" with input "north" gives "north.csv"; typing
                // "north.csv" would give "north.csv.csv".
                if (filename.contains(".csv")) {
                    inputFilename = input.getText().toString() + ".csv";
                } else {
                    inputFilename = input.getText().toString() + ".pdf";
                }
                // The boolean from renameTo is not used; success is judged below by the old path
                // no longer existing.
                file.renameTo(new File(rootDatafolder, inputFilename));

                // If the rename failed, the old file still exists and the list is left as is.
                if (!file.exists()) {
                    adapter = new Adapter(getActivity(), GetArrayItems());
                    lstItems.setAdapter(adapter);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel_key), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog and leaves the file untouched.
                dialog.cancel();
            }
        });
        builder.show();
    }
}
