/*
 * Restores a backup that arrives as the intent's data Uri. onCreate reads every line of the
 * stream, takes the first line as the backup version and, if the content is usable, runs StoreData
 * in the background. StoreData restores preferences, database items and reminders. When it
 * finishes, a non-cancelable dialog appears whose button requests storage permission on API 23 and
 * later and otherwise goes straight to StartActivity. The permission result also leads to
 * StartActivity, as does any failed import.
 */
package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ReceiveDataActivity extends AppCompatActivity {

    ArrayList<String> importItems;
    int iVersion;
    int aantalFouten;
    Toolbar toolbar;
    ProgressBar progressBar;
    TextView progressBartext;
    SharedPreferences voorkeuren;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The theme index is read from preferences, defaulting to 3, before the theme is applied,
        // so the colors match the saved choice.
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_receive_data);
        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBartext = (TextView) findViewById(R.id.progressBartext);

        // Locks the orientation to the current rotation so turning the device does not recreate
        // the activity while the import runs.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }

        Uri uri = getIntent().getData();
        importItems = new ArrayList<String>();
        boolean importOK = true;

        String line = null;
        BufferedReader in = null;
        if (uri != null) {
            try {
                // openInputStream can return null; then in stays null and the import fails below.
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    in = new BufferedReader(new InputStreamReader(inputStream));
                }
            } catch (FileNotFoundException fnf) {
                fnf.printStackTrace();
            }

            if (in != null) {
                int line_nr = 0;
                try {
                    while ((line = in.readLine()) != null) {
                        // line_nr always equals the list size, so this appends lines in file
                        // order.
                        importItems.add(line_nr, line);
                        line_nr++;
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    importOK = false;
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        } else {
            importOK = false;
        }

        // A missing reader or an empty stream fails the import.
        if (in == null || importItems.size() == 0) {
            importOK = false;
        }

        // first line holds the version of the backup
        if (importItems.size() > 0) {
            // The version line is removed, so importItems holds only the data lines passed to
            // restoreVoorkeuren.
            line = importItems.get(0);
            importItems.remove(0);
        }
        iVersion = 0;
        try {
            // With no lines, line is still null and parseInt throws NumberFormatException, which
            // also fails the import.
            iVersion = Integer.parseInt(line);
        } catch (NumberFormatException n) {
            n.printStackTrace();
            importOK = false;
        }
        // Version 0 and versions above 31 are refused; for example "31" is accepted and "32" is
        // not.
        if (iVersion > 31 || iVersion == 0) {
            importOK = false;
        }

        if (importOK == false) {

            gotoStart();

        } else {
            // The restore runs in StoreData so the UI thread stays free while the progress bar
            // shows.
            new ReceiveDataActivity.StoreData().execute();
        }
    }

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.AAToolbar);
        toolbar.setTitle(getString(R.string.title_activity_mainactivity));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }


    /**
     * Runs the restore steps in order: preferences from importItems, then database items, then
     * reminders after the database is closed. The error count from restoreItems is kept in
     * aantalFouten and returned.
     */
    private class StoreData extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {

            Support.restoreVoorkeuren(ReceiveDataActivity.this, iVersion, importItems);

            DataBase lcDatabase = new DataBase(ReceiveDataActivity.this);
            lcDatabase.open();
            // restoreItems reads the static BackupRestore lists and separator and also receives
            // iVersion.
            aantalFouten = lcDatabase.restoreItems(BackupRestore.importItems1, BackupRestore.importItems2, BackupRestore.importItems3, BackupRestore.importItems4, BackupRestore.scheidingsteken, iVersion);
            lcDatabase.close();

            Support.reproduceReminders(ReceiveDataActivity.this);

            return aantalFouten;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after the restore; replacing the static lists with empty ones
            // keeps their contents from being reused by a later restore.
            BackupRestore.importItems1 = new ArrayList<String>();
            BackupRestore.importItems2 = new ArrayList<String>();
            BackupRestore.importItems3 = new ArrayList<String>();
            BackupRestore.importItems4 = new ArrayList<String>();

            progressBar.setVisibility(View.GONE);
            progressBartext.setVisibility(View.GONE);

            welkomMelding();

        }
    }


    // back is ignored while the data is being stored
    @Override
    public void onBackPressed() {
    }

    private void welkomMelding() {
        String message;

        // From API 23 storage permission is requested at runtime, so the message gains the
        // jma_0011 text.
        if (Build.VERSION.SDK_INT >= 23) {
            message = getString(R.string.jma_0010) + "\n\n" + getString(R.string.jma_0011);
        } else {
            message = getString(R.string.jma_0010);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getString(R.string.title_activity_mainactivity));
        builder.setPositiveButton(getString(R.string.algemeen_0052), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (Build.VERSION.SDK_INT >= 23) {
                    ActivityCompat.requestPermissions(ReceiveDataActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    gotoStart();
                }
            }
        });

        // The dialog is not cancelable, so its button is the only way on.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void gotoStart() {
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        // CLEAR_TOP brings an existing StartActivity forward by removing activities above it, and
        // finish closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one used in welkomMelding; StartActivity opens whether or not the
        // permission was granted.
        if (requestCode != 1) {
            return;
        }
        gotoStart();

    }


}
