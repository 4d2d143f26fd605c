/*
 * Displays a PDF stored in the app's folder on external storage and lets the user share it. The
 * file name arrives as the EXTRA_SESSION_FILE intent extra. The same folder and name are resolved
 * once for display and again in the share handler. The main button toggles the share button,
 * sliding it up and back.
 */
package com.dev.misterj.geotool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

public class PdfViewerActivity extends AppCompatActivity {

    PDFView pdfViewer;
    TextView tvFilename;
    FloatingActionButton fabShare;

    boolean isFABOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        Intent intent = getIntent();
        // Name of the PDF inside the child folder; it is also shown as the title text.
        final String sessionFile = intent.getStringExtra("EXTRA_SESSION_FILE");

        tvFilename =  findViewById(R.id.tvFilename);
        pdfViewer = findViewById(R.id.pdfView);

        tvFilename.setText(sessionFile);

        // The folder is the external storage root, then main_folder, then child_folder, with both
        // names taken from string resources.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder),
                getString(R.string.child_folder));
        File file = new File(dir, sessionFile);

        pdfViewer.fromFile(file).load();

        FloatingActionButton fab = findViewById(R.id.fab);
        fabShare = findViewById(R.id.fab1);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFABOpen)
                    showFABMenu();
                else
                    closeFABMenu();
            }
        });
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder),
                        getString(R.string.child_folder));
                File file = new File(dir, sessionFile);
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The file is shared through a content Uri from the FileProvider whose authority
                // is the package name plus ".fileprovider". The read grant lets the receiving app
                // open it.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PdfViewerActivity.this, getPackageName() + ".fileprovider", file));
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.setType("application/pdf");
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_file)));
            }
        });
    }

    private void showFABMenu(){
        isFABOpen=true;
        // The negative offset moves the share button up by standard_60; closeFABMenu returns it to
        // 0.
        fabShare.animate().translationY(-getResources().getDimension(R.dimen.standard_60));
    }

    private void closeFABMenu(){
        isFABOpen=false;
        fabShare.animate().translationY(0);
    }
}
