/*
 * Shows a checkable list of files from the ObvaVik folder under external storage whose lowercased
 * names end in the requested extension, and deletes the checked ones when the delete button is
 * pressed. The file models live in a static list so they outlive activity recreation. A parallel
 * static thumbnail list on WisOverbodigeFiles is filled in the same order. Both buttons and back
 * clear those static lists and restore the theme saved on first entry before finishing, and the
 * menu selects or clears every entry and rebuilds the adapter.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists files in the ObvaVik directory whose names end in the extension given by the "extensie"
 * extra, and deletes the ones selected. The theme is forced to 1 while the activity is open and
 * restored when it closes.
 */
public class WisFiles extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so a recreated activity shows the same list and keeps the user's checks; every exit
     * path replaces it with an empty list.
     */
    private static ArrayList<Model> xFiles;
    private InteractiveFileArrayAdapter adapterm;
    /**
     * When deleting, entries with colour 1 are resolved against path1 and any other colour against
     * path2.
     */
    private File path1 = null, path2 = null;
    private File[] listOfFiles;
    Button wissen;
    Button annuleer;
    private TextView empty;
    private CustomListView listView;
    String extension = "";   // overschreven door de geroepen
    /**
     * True until the list has been built once. It is saved in the bundle so a recreation reuses
     * the static list instead of rescanning.
     */
    private boolean initieel = true;

    private static final String KEY_INITIEEL = "initieel";
    private static final String KEY_EXTENSION = "extension";
    /**
     * Theme in effect before this screen forced theme 1. It is static and captured only on first
     * creation, because after a recreation themeUtils.sTheme is already 1.
     */
    private static int onthoudThema = 3;
    int fabColorCode;
    SharedPreferences voorkeuren;
    Toolbar toolbar;
    Button titel;

    @Override
    public void onClick(View v) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {  // if activity is killed
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
            extension = savedInstanceState.getString(KEY_EXTENSION);
        } else
            onthoudThema = themeUtils.sTheme; // if the activity is first called

        // Every creation forces theme 1 before the layout is set, so the colour lookups below read
        // the theme-1 entries.
        themeUtils.sTheme = 1;
        themeUtils.onActivityCreateSetTheme(this);

        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_wis_files);

        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);
        initToolBar();

        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen density truncated to an int, stored in MainActivity.hoogte and used as the
        // divider height; a density of 2.75 gives 2 pixels.
        MainActivity.hoogte = (int) dm.density;

        wissen = findViewById(R.id.bWfOk);
        wissen.setTextSize(MainActivity.textSizeCorrectie + 16);
        annuleer = findViewById(R.id.bWfAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        titel = findViewById(R.id.tvWfTitle);
        titel.setTextSize(MainActivity.textSizeCorrectie + 15);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wissen.setStateListAnimator(null);
            annuleer.setStateListAnimator(null);
            titel.setStateListAnimator(null);
            wissen.setTypeface(null, Typeface.NORMAL);
            annuleer.setTypeface(null, Typeface.NORMAL);
            titel.setTypeface(null, Typeface.NORMAL);
        }
        empty = findViewById(R.id.Wf_Empty_view);
        empty.setTextSize(MainActivity.textSizeCorrectie + 20);
        listView = findViewById(R.id.Wf_Listview);
        listView.setDividerHeight(MainActivity.hoogte);
        path1 = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");

        // The list is built once. A recreated activity reuses the static xFiles while it still exists.
        if (initieel || xFiles == null) {
            /* only files with the requested extension are shown */
            extension = getIntent().getExtras().getString("extensie");
            // The filter lowercases only the file name, so the extension must arrive in lower
            // case: with ".csv", "LIST.CSV" matches, but with ".CSV" nothing would. listFiles
            // returns null when the folder is missing or unreadable, which leaves the list empty.
            listOfFiles = path1.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File f, String name) {
                    return name.toLowerCase().endsWith(extension);
                }
            });

            xFiles = new ArrayList<>();
            if (listOfFiles != null) {
                for (int i = 0; i < listOfFiles.length; i++) {
                    // Matching directories are skipped. Each kept file becomes a model marked with
                    // colour 1 to record which folder it came from.
                    if (listOfFiles[i].isFile()) {
                        String name = listOfFiles[i].getName();
                        Model model = new Model(name);
                        model.setColor(1); /* located in path1 */
                        xFiles.add(model);
                    }
                }
            }

            voorkeuren.getBoolean("sdKaartAaanwezig", false);

            // Sorting happens before thumbnails are built, so both lists share the same index
            // order.
            Collections.sort(xFiles, new SorteerModelOpNaam());

            /* generate list */
            WisOverbodigeFiles.xThumbnails = new ArrayList<Item>();
            // Adds one thumbnail item per model, in the same order, flagged as a picture when
            // Support.isImage accepts the path and as a document otherwise.
            for (int i = 0; i < xFiles.size(); i++) {
                Item item = new Item();
                item.setPath((xFiles.get(i).getPicturePath()));
                if (Support.isImage(new File(xFiles.get(i).getPicturePath())))
                    item.setPicture(true);
                else
                    item.setDocument(true);

                WisOverbodigeFiles.xThumbnails.add(item);
            }
            initieel = false;
        }

        // The empty-list message depends on the extension: one for .csv, one for .txt, and a
        // general one for anything else.
        if (xFiles.size() == 0) {
            if (extension.equals(".csv"))
                empty.setText(getString(R.string.xbr_0045));
            else if (extension.equals(".txt"))
                empty.setText((getString(R.string.xie_0070)));
            else
                empty.setText((getString(R.string.xie_0072)));

            empty.setVisibility(View.VISIBLE);
        } else
            empty.setVisibility(View.GONE);

        // The adapter is given the static list itself, not a copy, along with an empty second
        // list.
        adapterm = new InteractiveFileArrayAdapter(WisFiles.this, xFiles, new ArrayList<>());
        listView.setAdapter(adapterm);

        /* Buttons */
        annuleer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel deletes nothing. It empties both static lists so the next opening
                // rebuilds them, and puts the saved theme back before finishing.
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                xFiles = new ArrayList<>();
                WisOverbodigeFiles.xThumbnails = new ArrayList<>();
                themeUtils.sTheme = onthoudThema;
                WisFiles.this.finish();
            }
        });

        wissen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = null;
                wissen.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Deletes each selected entry from path1 when its colour is 1 and from path2
                // otherwise. The result of delete is not checked, so a file that stays on disk
                // leaves no trace here.
                for (int i = 0; i < xFiles.size(); i++) {
                    if (xFiles.get(i).isSelected()) {
                        if (xFiles.get(i).getColor() == 1) {
                            file = new File(path1, xFiles.get(i).getName());
                            file.delete();
                        } else {
                            file = new File(path2, xFiles.get(i).getName());
                            file.delete();
                        }
                    }
                }

                // Same cleanup as cancel, done after the deletions.
                xFiles = new ArrayList<>();
                WisOverbodigeFiles.xThumbnails = new ArrayList<>();
                themeUtils.sTheme = onthoudThema;
                WisFiles.this.finish();
            }
        });
    }

    /**
     * Both the bar and its back arrow route to onBackPressed, which goes through cancel.
     */
    public void initToolBar() { // activity Wis files: select files you want to delete
        toolbar = findViewById(R.id.WFToolbar);
        toolbar.setTitle(getString(R.string.title_activity_wis_files));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
    }

    /**
     * Marks every model selected in place and returns the same list, so assigning the result to
     * xFiles keeps the same object.
     */
    private ArrayList<Model> getTrue(ArrayList<Model> x){
        for(int i=0; i<x.size(); i++)
            x.get(i).setSelected(true);
        return x;
    }

    /**
     * Clears every selection in place and returns the same list.
     */
    private ArrayList<Model> getFalse(ArrayList<Model> x){
        for(int i=0; i<x.size(); i++)
            x.get(i).setSelected(false);
        return x;
    }

    /**
     * Only the flag and the extension are saved, because the list itself survives in the static
     * field. If that field is gone, for example after the process was killed, onCreate sees xFiles
     * null and rebuilds it from the intent's extension.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INITIEEL, initieel);
        outState.putString(KEY_EXTENSION, extension);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_to_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Select all and select none each rebuild the adapter so the list redraws with the new
            // checks.
            case R.id.action_stdalles: {
                xFiles = getTrue(xFiles);
                InteractiveFileArrayAdapter adapter = new InteractiveFileArrayAdapter(WisFiles.this, xFiles, new ArrayList<>());
                listView.setAdapter(adapter);
                return true;
            }

            case R.id.action_stdniets: {
                xFiles = getFalse(xFiles);
                InteractiveFileArrayAdapter adapter = new InteractiveFileArrayAdapter(WisFiles.this, xFiles, new ArrayList<>());
                listView.setAdapter(adapter);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Back goes through cancel, which restores the theme and clears the lists; finish is then
     * called a second time after the click.
     */
    @Override
    public void onBackPressed() {
        annuleer.performClick();
        this.finish();
    }
}
