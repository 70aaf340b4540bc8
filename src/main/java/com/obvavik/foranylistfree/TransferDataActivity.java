/*
 * Runs once per launch. onCreate applies the saved theme, locks the current rotation and starts
 * PerformBackup on a file in the app's files directory. The background step writes the database
 * backup text. onPostExecute then shares the file through a content URI and finishes the activity
 * whether or not the write or the launch succeeded. Back presses are ignored, so finishing is left
 * to that step.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the database backup to a private CSV file, hands it through FileProvider to the
 * com.obvavik.obvavik app's launch intent, then finishes.
 */
public class TransferDataActivity extends AppCompatActivity {

	SharedPreferences voorkeuren;
    Toolbar toolbar;
	
	File filePathName;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore Theme
		this.voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		// sTheme also indexes Constants.backColor and statusBarColor, so it must stay within their
		// range.
		themeUtils.sTheme = this.voorkeuren.getInt("thema", 3);
		themeUtils.onActivityCreateSetTheme(this);

		setContentView(R.layout.activity_transfer_data);

        //Initialize ToolBar
		initToolBar();
        // Scherm-kleur
		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

		//  orientation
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

		// Backup file
 		filePathName = new File(this.getFilesDir(), "transfer_backup.csv");
		
		new PerformBackup().execute(filePathName);

	}




	@Override
	public void onBackPressed() {
	}


	//
	// BACKUP
	//
	private class PerformBackup extends AsyncTask<File, Integer, Boolean> {
		private String aItems;

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(File... params) {
			// BACKUP-settings from Database

            DataBase db = new DataBase(getApplicationContext());

            db.open();
            // The whole backup is built as one string before any file I/O starts.
            aItems = db.getBackupData("~~");
            db.close();

			// Backup write to file
			try {
				// FileWriter truncates an existing file, so each run replaces the previous backup.
				// The inner finally closes the writer even if write throws.
				FileWriter fw = new FileWriter(params[0]);
				try {
					fw.write(aItems);
				} finally {
					fw.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Either failure returns false. onPostExecute still shares the file, only without
				// the FALFREE extra.
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}



		@Override
		protected void onPostExecute(Boolean result) {

			// The authority must match a FileProvider declared in the manifest whose paths cover
			// the files directory, or getUriForFile throws.
			Uri backupFilePathName= FileProvider.getUriForFile(TransferDataActivity.this, getApplicationContext().getPackageName() + ".fileprovider",filePathName);
			// Read and write access to this content URI go to that single package only.
			grantUriPermission("com.obvavik.obvavik", backupFilePathName, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent dataIntent = getPackageManager().getLaunchIntentForPackage("com.obvavik.obvavik");
            // This is null when that package is not installed or has no launcher activity. A toast
            // is shown, and the activity still finishes below.
            if (dataIntent == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
            } else {


				dataIntent.setData(backupFilePathName);
				if (result) {
					dataIntent.putExtra("FALFREE", true);
				}

				// setFlags replaces any flags the launch intent already had. NEW_TASK starts the
				// other app in its own task.
				dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dataIntent);
            }
			// Finish this intent
			TransferDataActivity.this.finish();
		}
	}

    public void initToolBar(){
        // Initialize the ToolBar
        toolbar = (Toolbar) findViewById(R.id.AAToolbar); // attaching the layout to the toolbar object
        toolbar.setTitle(getString(R.string.title_activity_mainactivity));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);  // setting toolbar as your ActionBar
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme])); // Strip color
        // Handle colors for Android 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }

}
