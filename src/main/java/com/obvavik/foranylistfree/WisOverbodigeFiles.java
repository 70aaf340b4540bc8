/*
 * Shows the files that Support.getUnusedPhotos reports as unused, lets the user tick them, and
 * deletes the ticked ones from storage and the gallery. A background task builds two parallel
 * static lists: xFiles holds each file's path, name and color, and xThumbnails holds its media
 * kind. Both lists feed InteractiveFileArrayAdapter. Because the lists are static and the initieel
 * flag is saved in the instance state, a recreated activity rebinds the earlier scan instead of
 * scanning again. The screen forces theme 1 while open, and either button puts the remembered
 * theme back into themeUtils.sTheme before finishing.
 */
package com.obvavik.foranylistfree;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WisOverbodigeFiles extends AppCompatActivity implements View.OnClickListener {
    private File path = null;
    SharedPreferences voorkeuren;
    /**
     * True until the first scan has been bound to the list; it is saved across recreation, so a
     * rotated screen does not scan again.
     */
    private boolean initieel = true;
    private static final String KEY_INITIEEL = "initieel";
    /**
     * Theme that was active before this screen forced theme 1; it is static so it survives
     * recreation, when sTheme already reads 1.
     */
    private static int onthoudThema = 3;
    private ProgressBar mSpinner;

    /**
     * Kept index-aligned with xFiles, so entry i describes the media kind of file i; both are
     * reset to empty lists when the screen closes.
     */
    public static ArrayList<Item> xThumbnails;
    private static ArrayList<Model> xFiles;

    Toolbar toolbar;
    Button annuleer, wissen, titel;
    int fabColorCode;
    private CustomListView listView;
    private InteractiveFileArrayAdapter adapterm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start records the caller's theme, because after recreation sTheme has
        // already been set to 1 below and reading it again would lose the theme to restore.
        if (savedInstanceState != null) {
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
        } else {
            onthoudThema = themeUtils.sTheme;
        }
        // sTheme is switched to 1 before the layout is inflated, and fabColorCode and the colors
        // below are looked up with that value.
        themeUtils.sTheme = 1;
        themeUtils.onActivityCreateSetTheme(this);
        voorkeuren = this.getSharedPreferences("Preferences", 0);
        setContentView(R.layout.activity_wis_files);
        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);
        initToolBar();
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Density truncated to whole pixels and used as the divider height; for example a density
        // of 2.75 gives 2 and 0.75 gives 0.
        MainActivity.hoogte = (int) getResources().getDisplayMetrics().density;

        wissen = (Button) findViewById(R.id.bWfOk);
        wissen.setTextSize(MainActivity.textSizeCorrectie + 16);
        annuleer = (Button) findViewById(R.id.bWfAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        titel = (Button) findViewById(R.id.tvWfTitle);
        titel.setTextSize(MainActivity.textSizeCorrectie + 15);
        titel.setText(getString(R.string.jwof_0010));
        mSpinner = (ProgressBar) findViewById(R.id.progressBar);

        if (Build.VERSION.SDK_INT >= 21) {
            wissen.setStateListAnimator(null);
            annuleer.setStateListAnimator(null);
            titel.setStateListAnimator(null);
            wissen.setTypeface(null, Typeface.NORMAL);
            annuleer.setTypeface(null, Typeface.NORMAL);
            titel.setTypeface(null, Typeface.NORMAL);
        }

        listView = (CustomListView) findViewById(R.id.Wf_Listview);
        listView.setDividerHeight(MainActivity.hoogte);

        path = Support.getImagePath(voorkeuren);

        // Scans on the first creation, or when the static lists were lost with the process. After
        // recreation the static lists from the earlier scan are bound directly.
        if (initieel || xFiles == null) {
            new UnusedFiles().execute();
        } else {
            adapterm = new InteractiveFileArrayAdapter(WisOverbodigeFiles.this, xFiles, xThumbnails);
            listView.setAdapter(adapterm);
        }

//Cancel
        annuleer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Empties the shared lists and restores the remembered theme before finishing;
                // back navigation also ends up here.
                xFiles = new ArrayList<Model>();
                xThumbnails = new ArrayList<Item>();
                themeUtils.sTheme = onthoudThema;
                finish();
            }
        });

//OK
        wissen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wissen.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The adapterm check blocks deletion while the scan is still running, because
                // adapterm is only set once the lists are bound, and it is tested before
                // xFiles.size() so a null list is never touched; each selected file is removed
                // from storage and then from the gallery by its path.
                for (int i = 0; adapterm != null && i < xFiles.size(); i++) {
                    if (xFiles.get(i).isSelected()) {
                        Boolean.valueOf(new File(xFiles.get(i).getPicturePath()).delete());
                        Support.removePictureFromGallary(WisOverbodigeFiles.this, xFiles.get(i).getPicturePath());
                    }
                }
                // Same teardown as cancel, done after the deletions.
                xFiles = new ArrayList<Model>();
                xThumbnails = new ArrayList<Item>();
                themeUtils.sTheme = onthoudThema;
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Scans on a background thread and binds on the UI thread, with the spinner shown for the
     * duration.
     */
    private class UnusedFiles extends AsyncTask<File, Integer, String> {

        @Override
        protected void onPreExecute() {

            mSpinner.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(File... files) {
            // getUnusedFiles also assigns xFiles itself; sorting happens before xThumbnails is
            // built, so entry i of both lists refers to the same file.
            xFiles = getUnusedFiles();
            Collections.sort(xFiles, new SorteerModelOpNaam());
            xThumbnails = new ArrayList<>();
            for (int i = 0; i < xFiles.size(); i++) {
                Item item = new Item();

                item.setPath(xFiles.get(i).getPicturePath());
                // Anything Support.isImage rejects counts as a document, further flagged as video
                // or, failing that, audio when Support recognises the path; a plain document has
                // neither flag.
                if (Support.isImage(new File(xFiles.get(i).getPicturePath()))) {
                    item.setPicture(true);
                } else {
                    item.setDocument(true);
                    if (Support.isVideoFile(item.getPath())) {
                        item.setVideo(true);
                    } else {
                        item.setAudio(Support.isAudioFile(item.getPath()));
                    }
                }
                xThumbnails.add(item);
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            // initieel becomes false only after binding, so a recreation during the scan starts a
            // new one.
            adapterm = new InteractiveFileArrayAdapter(WisOverbodigeFiles.this, xFiles, xThumbnails);
            listView.setAdapter(adapterm);
            initieel = false;
            mSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each DirEntry into a Model carrying its name, its path and its store location as the
     * row color; it runs on the background thread.
     */
    private ArrayList<Model> getUnusedFiles() {
        List<DirEntry> dirs = Support.getUnusedPhotos(this, voorkeuren);
        xFiles = new ArrayList<>();
        for (int i = 0; i < dirs.size(); i++) {
            Model model = new Model(dirs.get(i).getName());
            model.setPicturePath(dirs.get(i).getPath());
            model.setColor(dirs.get(i).getStoreLoc());
            xFiles.add(model);
        }
        return xFiles;
    }

    /**
     * Decodes only the bounds, without allocating pixels; BitmapFactory leaves outWidth and
     * outHeight at -1 when it cannot decode the file, so a null, missing or non-image file gives
     * false.
     */
    public static boolean isImage(File file) {
        boolean bReturn = false;
        if (file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);

            bReturn = (options.outWidth != -1 && options.outHeight != -1);
        }
        return bReturn;
    }

    /**
     * Styles the toolbar from the forced theme and sends both the navigation icon and a tap
     * anywhere on the toolbar to onBackPressed, which acts as cancel; right-to-left layouts get
     * the mirrored arrow.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.WFToolbar);
        toolbar.setTitle(getString(R.string.title_activity_wis_overbodige_files));
        toolbar.setTitleTextColor(ContextCompat.getColor(WisOverbodigeFiles.this, R.color.white));
        setSupportActionBar(toolbar);
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(WisOverbodigeFiles.this, R.color.black));
        }

        toolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Marks every Model selected in place and returns the same list; getFalse clears them the same
     * way.
     */
    private ArrayList<Model> getTrue(ArrayList<Model> List) {
        for (int i = 0; i < List.size(); i++)
            List.get(i).setSelected(true);
        return List;
    }

    private ArrayList<Model> getFalse(ArrayList<Model> List) {
        for (int i = 0; i < List.size(); i++)
            List.get(i).setSelected(false);
        return List;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INITIEEL, initieel);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.select_to_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.onBackPressed();
                return true;
            }
            // Select all and select none do nothing until the scan has bound its adapter; both
            // change the shared Model objects and then bind a fresh adapter so every row redraws
            // its selection state.
            case (R.id.action_stdalles): {
                if (adapterm == null) return true;
                xFiles = getTrue(xFiles);
                InteractiveFileArrayAdapter adapter;
                adapter = new InteractiveFileArrayAdapter(WisOverbodigeFiles.this, xFiles, xThumbnails);
                listView.setAdapter(adapter);
                return true;
            }
            case (R.id.action_stdniets): {
                if (adapterm == null) return true;
                xFiles = getFalse(xFiles);
                InteractiveFileArrayAdapter adapter;
                adapter = new InteractiveFileArrayAdapter(WisOverbodigeFiles.this, xFiles, xThumbnails);
                listView.setAdapter(adapter);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Goes through the cancel handler so the lists are cleared and the theme is restored.
        annuleer.performClick();
        this.finish();
    }

}
