/*
 * Shows the rows of a saved CSV file as a list, with a floating button that slides a second button
 * out for sharing that file. onCreate takes the file name from the EXTRA_SESSION_FILE extra, shows
 * it as the title and builds the adapter. It then calls doRead, which resolves the name inside the
 * data folder on external storage and adds each parsed row to the adapter as a String array. The
 * share button rebuilds the same path and hands it to other apps as a FileProvider content URI.
 * isFABOpen records whether the share button is slid out and flips on each press of the main
 * button.
 */
package com.dev.misterj.geotool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dev.misterj.geotool.uitls.CSVReader;
import com.dev.misterj.geotool.uitls.ItemArrayAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class ReaderActivity extends AppCompatActivity {

    /**
     * True while the share button is moved up; only showFABMenu and closeFABMenu change it, and
     * the main button's listener reads it to choose between them.
     */
    boolean isFABOpen;

    private ItemArrayAdapter itemArrayAdapter;
    private ListView listView;
    private TextView tvFilename;

    FloatingActionButton fabShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        // The one name drives the title, the read and the share, so all three refer to the same
        // file inside the data folder.
        final String sessionFile = getIntent().getStringExtra("EXTRA_SESSION_FILE");
        listView = findViewById(R.id.listView);
        tvFilename = findViewById(R.id.tvFilename);
        tvFilename.setText(sessionFile);

        itemArrayAdapter = new ItemArrayAdapter(getApplicationContext(), R.layout.item_layout);

        Parcelable state = listView.onSaveInstanceState();
        listView.setAdapter(itemArrayAdapter);
        listView.onRestoreInstanceState(state);

        // Only a missing or unopenable file is caught here: a toast appears and the list stays
        // empty, while the buttons below are still wired up.
        try {
            doRead(sessionFile);
        } catch (FileNotFoundException fe) {
            Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_LONG).show();
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fabShare = findViewById(R.id.fab1);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This path must be built exactly as in doRead, otherwise the shared file would
                // differ from the one displayed.
                File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));
                final File Savedfile = new File(rootDatafolder, sessionFile);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The authority is the package name plus ".fileprovider" and must match the
                // declared provider; FileProvider throws IllegalArgumentException for a file
                // outside the paths configured for that authority.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ReaderActivity.this, getPackageName() + ".fileprovider", Savedfile));
                // Lets the receiving app read the content URI, since it has no access to this
                // app's files otherwise.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("text/csv");
                startActivity(Intent.createChooser(share, getString(R.string.share_file)));
            }
        });

    }

    private void doRead(String sessionFile) throws FileNotFoundException {
        File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));
        File Savedfile = new File(rootDatafolder, sessionFile);

        InputStream inputStream = new FileInputStream(Savedfile);
        CSVReader csvFile = new CSVReader(inputStream);
        // The list is raw, so the loop below relies on each element being a String[] row; any
        // other element type would fail at the cast with ClassCastException.
        List rowList = csvFile.read();

        Iterator itr = rowList.iterator();

        while (itr.hasNext()) {
            String[] rowValues = (String[]) itr.next();
            // Rows are appended in the order read() returned them, so the list shows the file top
            // to bottom.
            itemArrayAdapter.add(rowValues);
        }
    }


    private void showFABMenu(){
        isFABOpen=true;
        // getDimension returns pixels, and the negative Y translation moves the share button up by
        // the standard_60 dimension, animated from wherever it currently is.
        fabShare.animate().translationY(-getResources().getDimension(R.dimen.standard_60));
    }

    private void closeFABMenu(){
        isFABOpen=false;
        // Zero translation returns the share button to its layout position, under the main button.
        fabShare.animate().translationY(0);
    }
}
