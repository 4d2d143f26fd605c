/*
 * Splash screen that hides the title and status bar, shows a progress bar, secures storage
 * permission and the data folder, then opens MainActivity after five seconds. On API 23 and later
 * it checks WRITE_EXTERNAL_STORAGE: with the grant it creates the folder, and without it it asks,
 * so onRequestPermissionsResult creates the folder after a later grant. The delayed start of
 * MainActivity is scheduled whatever the permission outcome, so the app moves on even while the
 * request dialog is open or after a denial.
 */
package com.dev.misterj.geotool;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

public class StartupActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to pick out the storage request's result.
     */
    private static final int PERMISSION_REQUEST_CODE = 90;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 98;
    /**
     * storage is set true only in onRequestPermissionsResult, and only when that handler creates
     * the folder.
     */
    boolean storage, location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startup);
        ProgressBar progressBar = findViewById(R.id.loadingPanel);

        // The indeterminate drawable is tinted here only below API 21; on newer versions this code
        // applies no tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(StartupActivity.this, R.color.progressBar), PorterDuff.Mode.MULTIPLY);
        }

        // Below API 23 storage permission comes with installation, so nothing is checked or
        // requested and the folder is not created in this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkStoragePermission()) {
                File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));
                // checkStoragePermission has already tried mkdir, which creates only the last
                // level; if main_folder was missing that fails, and mkdirs here creates both
                // levels.
                if (!rootDatafolder.exists()) {
                    rootDatafolder.mkdirs();
                }
            } else {
                requestStoragePermission();
            }
        }

        // The Handler is created without a looper argument, so it uses this thread's looper, and
        // the runnable runs on the UI thread after 5000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                Intent mainIntent = new Intent(StartupActivity.this, MainActivity.class);
                StartupActivity.this.startActivity(mainIntent);
            }
        }, 5000);
    }


    /**
     * Returns true whenever the permission is granted, even if mkdir fails; the result reflects
     * only the permission, not the folder.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));

            if (!rootDatafolder.exists()) {
                rootDatafolder.mkdir();
            }
            return true;
        }
        return false;
    }

    private void requestStoragePermission() {
        // When a rationale is due, only the toast is shown and no request is made in this call, so
        // no result callback follows.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(R.string.storage_request), Toast.LENGTH_LONG).show();
        } else {
            // The answer arrives in onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array is treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", getString(R.string.permission_granted));

                // After a grant the data folder is created here, main_folder and child_folder
                // both. storage becomes true only when that folder did not exist before.
                File rootDatafolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.main_folder), getString(R.string.child_folder));

                if (!rootDatafolder.exists()) {
                    rootDatafolder.mkdirs();
                    storage = true;
                }
            } else {
                Log.e("value", getString(R.string.permission_denied));
                // A denial shows the rationale toast. Asking again would be denied at once when the
                // user chose not to be asked again, and would repeat without end.
                Toast.makeText(this, getString(R.string.storage_request), Toast.LENGTH_LONG).show();
            }
        }
    }
}
