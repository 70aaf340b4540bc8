/*
 * Takes content that another app shares with or opens in this activity and stores it in the
 * database as notes or as an imported folder. Shared text is split into unique lines and added by
 * addNotes. A shared stream becomes one attachment note through createNewNote, once its file path
 * has been resolved, copied or searched for by methodeC. An opened file is read line by line, then
 * passed to BackupRestore, rejected, imported as a .list export by inlezenListFile, or handled as
 * text. MainActivity's static theme fields are overwritten while this screen shows and restored in
 * onStop unless skipThis marks a hand-off.
 */
package com.obvavik.foranylistfree;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.TextUtilsCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class AcceptText extends AppCompatActivity {

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate. They keep whether the .list preview
     * was open and the path of an image copy this screen made, so that after recreation the same
     * copy is shown again instead of copying the image a second time.
     */
    private static final String KEY_LIST_INHOUD_ZICHTBAAR = "listInhoudZichtbaar";
    private static final String KEY_BEWAARDE_KOPIE = "bewaardeKopie";
    /**
     * Value of the shared themeUtils.sTheme before this screen applied its own theme. onCreate,
     * onStop and onActivityResult write it back so that other screens keep the theme they had.
     */
    static int keepOldTheme;

    Button samenvoegen;
    RelativeLayout tekstItems;
    RelativeLayout lijstMap;
    TextView regelWissen;
    TextView ATtextViewKop;
    TextView ATtextViewBestemming;
    TextView tvLegendaAT;
    TextView aantalNotities;
    Button opslaanEnTerug;
    Button opslaanNaarMap;
    Button annuleer;
    Button kiesMap;
    CheckBox cbToday;
    ListView importList;
    /**
     * Separator between the fields of each .list item line. It is set in onCreate and split on in
     * getListFromImportItems.
     */
    String delimiter;
    SharedPreferences voorkeuren;

    private ProgressBar spinnerAT;
    private CustomListView lstViewAT;
    /**
     * Items parsed from the .list lines for the preview list, filled by getListFromImportItems and
     * shown by showLstAT. Because the field is static, it still holds the items when onCreate runs
     * again after recreation and reopens the preview from the saved flag.
     */
    private static ArrayList<Item> toonLijst;

    ArrayAdapter<String> ladapter;
    /**
     * Working lines. For shared text these are the cleaned lines; for an opened file they are
     * every raw line, header included. The list adapter in toonLijst is built directly on this
     * list, so removing an entry here changes what is shown once notifyDataSetChanged runs.
     */
    ArrayList<String> alleRegels;
    /**
     * Copy of alleRegels taken just before the lines are joined, so that a second tap on the join
     * button can restore them.
     */
    ArrayList<String> oudeRegels;
    ArrayList<String> namenInToday;
    ArrayList<String> bestaandeNamen;
    /**
     * toeTeVoegen, zetInVandaag and strikeStatus are filled in step by addNotes, so the same index
     * always describes the same new note: its text, whether it also goes into Today, and whether
     * it starts struck through.
     */
    ArrayList<String> toeTeVoegen;
    ArrayList<Boolean> zetInVandaag;
    ArrayList<Boolean> strikeStatus;
    ArrayList<Item> bestaandeItems;

    /**
     * samengevoegd is true while alleRegels holds the single joined line. meerdereRegels records
     * that the input had more than one line, which keeps the join button visible after joining
     * reduces the list to one entry.
     */
    Boolean samengevoegd = false;
    Boolean meerdereRegels = false;
    String fileType = "";
    boolean listInhoudZichtbaar = false;
    String nieuweMapNaam = "";
    /**
     * Set by each background task in onPreExecute and cleared in onPostExecute. The click handlers
     * return early while it is true, so a second save cannot start during an import.
     */
    Boolean running = false;
    /**
     * Set just before another screen is started on purpose (the folder picker or MainActivity). It
     * makes onStop skip restoring the saved MainActivity values and onRestart skip reloading them.
     */
    boolean skipThis = false;

    DirEntry entry;
    /**
     * Record number of the destination folder; 0 stands for the folder named by the algemeen_0020
     * string. groepsNaam is its display name, used on the picker button and in messages.
     */
    private int groepNummer;
    private String groepsNaam;
    /**
     * Folder name read from the .list header. When the user clears the name field,
     * mapNaamNietCorrect puts this value back.
     */
    String importListFolderName = "";
    private BackupFileArrayAdapter bAdapter;

    EditText listMapNaam;
    ImageView folderIcon;

    Toolbar toolbar;

    EditText listBijlageNaam;
    ImageView bijlageIcon;

    Uri uri;
    boolean attachment = false;
    boolean attachmentIsImage = false;
    boolean attachmentIsVideo = false;
    boolean attachmentIsAudio = false;
    String attachmentPath = "";
    String attachmentNaam = "";
    String attachmentFileName = "";
    String nieuweAttachmentNaam = "";
    /**
     * True only when attachmentPath points to a file this screen created itself (an image copy or
     * a copied file). Cancelling then deletes that file, while a file that belongs to another app
     * is never deleted.
     */
    boolean wissenBijAnnuleren = false;
    /**
     * Path of an earlier image copy, restored from the saved state. handleIncomingFile reuses it
     * if the file still exists.
     */
    String bewaardeKopie = "";
    RelativeLayout lijstBijlage;

    /**
     * Theme index read from the "thema" preference (default 3). It indexes the Constants color
     * arrays for this screen without changing the shared theme setting.
     */
    int localTheme;

    /**
     * MainActivity's static display values as they were before setDisplaySettings replaced them.
     * onStop writes them back.
     */
    int old_defaultTextColor;
    int old_tabTextColor;
    Drawable old_folder_symbol;
    int old_achtergrond;
    int old_pressedColor;
    int old_groupColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation, restore whether the .list preview was open and which image copy was
        // already made, before handleIncomingFile decides whether it has to copy again.
        if (savedInstanceState != null) {
            listInhoudZichtbaar = savedInstanceState.getBoolean(KEY_LIST_INHOUD_ZICHTBAAR);
            bewaardeKopie = savedInstanceState.getString(KEY_BEWAARDE_KOPIE, "");
        }
        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Apply the preferred theme by putting it briefly into the shared themeUtils.sTheme, keep
        // it in localTheme, and then put the previous value back. The global setting is therefore
        // unchanged once the call returns.
        keepOldTheme = themeUtils.sTheme;
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        themeUtils.onActivityCreateSetTheme(this);
        localTheme = themeUtils.sTheme;
        themeUtils.sTheme = keepOldTheme;

        setContentView(R.layout.activity_accept_text);

        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[localTheme]));

        // Must run before the views below are sized, because each setTextSize call adds
        // MainActivity.textSizeCorrectie, and this call loads that value from the preferences.
        setDisplaySettings();

        tekstItems = (RelativeLayout) findViewById(R.id.ATTxtItems);
        lijstMap = (RelativeLayout) findViewById(R.id.ATLijstMap);
        lijstBijlage = (RelativeLayout) findViewById(R.id.ATLijstAttachment);

        // Every text size is a base size plus the user's correction. For example, a correction of
        // 2 turns the heading's 12 into 14.
        ATtextViewKop = (TextView)findViewById(R.id.ATtextViewKop); ATtextViewKop.setTextSize((float) (MainActivity.textSizeCorrectie + 12));
        regelWissen = (TextView)findViewById(R.id.ATtvTekstRegel); regelWissen.setTextSize((float) (MainActivity.textSizeCorrectie + 13));
        samenvoegen = (Button)findViewById(R.id.ATSamenvoegen); samenvoegen.setTextSize((float) (MainActivity.textSizeCorrectie + 14));
        ATtextViewBestemming = (TextView)findViewById(R.id.ATtextViewBestemming); ATtextViewBestemming.setTextSize((float) (MainActivity.textSizeCorrectie + 12));
        kiesMap = (Button)findViewById(R.id.ATKiesMap); kiesMap.setTextSize((float) (MainActivity.textSizeCorrectie + 14));
        cbToday = (CheckBox)findViewById(R.id.ATToday); cbToday.setTextSize((float) (MainActivity.textSizeCorrectie + 14));
        annuleer = (Button)findViewById(R.id.ATAnnuleer); annuleer.setTextSize((float) (MainActivity.textSizeCorrectie + 14));
        opslaanEnTerug = (Button)findViewById(R.id.ATOpslaanTerug); opslaanEnTerug.setTextSize((float) (MainActivity.textSizeCorrectie + 14));
        opslaanNaarMap = (Button)findViewById(R.id.ATOpslaanNaar); opslaanNaarMap.setTextSize((float) (MainActivity.textSizeCorrectie + 14));
        importList = (ListView)findViewById(R.id.ATListView);
        lstViewAT = findViewById(R.id.cvATFalFile);
        tvLegendaAT = findViewById(R.id.tvLegendaAT); tvLegendaAT.setTextSize((float) (MainActivity.textSizeCorrectie + 11));
        listMapNaam = (EditText)findViewById(R.id.etATLijstMap); listMapNaam.setTextSize((float) (MainActivity.textSizeCorrectie + 16)); listMapNaam.setImeOptions(EditorInfo.IME_ACTION_DONE); listMapNaam.setHorizontallyScrolling(false); listMapNaam.setMaxLines(3);
        aantalNotities = (TextView)findViewById(R.id.ATgetal); aantalNotities.setTextSize((float) (MainActivity.textSizeCorrectie + 13));
        folderIcon = (ImageView) findViewById(R.id.ATfolderIcon);
        // The folder symbol depends on the folder code chosen for the theme. Code 4 gets a white
        // count label, and every other code uses the theme's text color.
        int folderCode = themeUtils.getFolderCode(voorkeuren, localTheme);
        Drawable folderSymbol = themeUtils.getFolderSymbol(this, folderCode, localTheme);
        folderIcon.setImageDrawable(folderSymbol);

        if (folderCode == 4) {aantalNotities.setTextColor(Color.WHITE);} else {aantalNotities.setTextColor(MainActivity.defaultTextColor);}
        delimiter = "\u001D";
        spinnerAT = (ProgressBar)findViewById(R.id.progressBarAT);
        listBijlageNaam = (EditText)findViewById(R.id.etATLijstAttachment); listBijlageNaam.setTextSize((float) (MainActivity.textSizeCorrectie + 16)); listBijlageNaam.setImeOptions(EditorInfo.IME_ACTION_DONE); listBijlageNaam.setHorizontallyScrolling(false); listBijlageNaam.setMaxLines(3);
        bijlageIcon = (ImageView) findViewById(R.id.ATattachmentIcon);

        // In a right-to-left locale, the editable name fields align their text to the right.
        if (MainActivity.rtl){
            listMapNaam.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            listBijlageNaam.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            listMapNaam.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            listBijlageNaam.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // From Lollipop on, the press elevation animation is removed and the button text is drawn
        // in the normal style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            annuleer.setStateListAnimator(null);
            opslaanEnTerug.setStateListAnimator(null);
            opslaanNaarMap.setStateListAnimator(null);
            samenvoegen.setStateListAnimator(null);
            kiesMap.setStateListAnimator(null);

            annuleer.setTypeface(null, Typeface.NORMAL);
            opslaanEnTerug.setTypeface(null, Typeface.NORMAL);
            opslaanNaarMap.setTypeface(null, Typeface.NORMAL);
            samenvoegen.setTypeface(null, Typeface.NORMAL);
            kiesMap.setTypeface(null, Typeface.NORMAL);
        }

        // The destination folder and the Today checkbox come from the last share choice. With no
        // stored choice, folder 0 is used and Today is checked.
        groepNummer = voorkeuren.getInt("sharemaprecnr", 0);
        if (voorkeuren.contains("sharemaprecnr")){
            groepNummer = voorkeuren.getInt("sharemaprecnr", 0);
            cbToday.setChecked(voorkeuren.getBoolean("sharetoday", true));
        } else {
            groepNummer = 0;
            cbToday.setChecked(true);
        }
        // A stored folder whose name comes back empty or that is marked deleted falls back to
        // folder 0, with Today checked again.
        if (groepNummer ==0) {groepsNaam = getString(R.string.algemeen_0020);} else {
            DataBase dbase = new DataBase(this);
            dbase.open();
            groepsNaam = dbase.getName(groepNummer);
            boolean deleted = dbase.checkDeleted(groepNummer);
            dbase.close();
            if ("".equals(groepsNaam) || deleted) {
                groepNummer = 0;
                cbToday.setChecked(true);
                groepsNaam = getString(R.string.algemeen_0020);
            }
        }
        kiesMap.setText(groepsNaam);

        alleRegels = new ArrayList<String>();


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        uri = intent.getData();

        // A send with a text MIME type is handled as text; any other type is handled as an
        // attachment. The media flags are set by substring tests on the type, so "image/jpeg" sets
        // only attachmentIsImage, while a type such as "application/pdf" leaves all three false
        // and later gets a file type icon.
        if (Intent.ACTION_SEND.equals(action) && type != null) {      //hier komen we als er vanuit een andere app wordt gedeeld
            if (type.toLowerCase().contains("text/")) {
                handleSendText(intent);}   //tekst
            else {                                //bijlage (foto video of audio)
                attachment = true;
                attachmentIsImage = false;
                wissenBijAnnuleren = false;
                if (type.toLowerCase().contains("image/")) {
                    attachmentIsImage = true;}
                if (type.toLowerCase().contains("video/")) {
                    attachmentIsVideo = true;}
                if (type.toLowerCase().contains("audio/")) {
                    attachmentIsAudio = true;}
                // Without read permission the request uses code 2, and onRequestPermissionsResult
                // goes on with handleIncomingFile only if it is granted. If it is refused, the
                // screen stays open with no content.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    handleIncomingFile();       //is incoming file
                }
            }
        }

        else if (Intent.ACTION_VIEW.equals(action) && type != null) {   //hier komen we als een bestand wordt bekeken of geopend
            // Opening a file needs both a type and a data URI. Permission request code 1 leads
            // back to handleSendFile in onRequestPermissionsResult.
            if (uri != null) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    handleSendFile();       //is file
                }
            }
        }

        // The join button label shows which action the next tap will take: jata_0010 while the
        // lines are joined, jata_0005 otherwise.
        if (samengevoegd) {
            samenvoegen.setText(getString(R.string.jata_0010));
        } else {
            samenvoegen.setText(getString(R.string.jata_0005));
        }

        // Reopen the .list preview after recreation. The static toonLijst still holds the items
        // parsed earlier.
        if (listInhoudZichtbaar) {
            showLstAT();
        }


        //*** Listeners *******************************************************************************************

        kiesMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SelectGroup with request code 1. skipThis keeps onStop from restoring the
                // old MainActivity values while the picker is in front, and sTheme is set to this
                // screen's theme so the picker uses it. onActivityResult reads the chosen folder
                // back.
                if (running) {return;}
                Intent intent = new Intent(AcceptText.this, SelectGroup.class);
                intent.putExtra("key11", 0);
                intent.putExtra("key12", "");
                intent.putExtra("share", true);
                skipThis = true;
                themeUtils.sTheme = localTheme;      /*this remains if you press the home button from this activity*/
                startActivityForResult(intent, 1);
            }
        });

        // Each toggle of Today is stored at once, together with the current folder, so the next
        // share starts with the same choice.
        cbToday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setGroepVoorkeur();
            }
        });

        annuleer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {return;}
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Only a file this screen created is deleted. A shared original is left in place.
                if (wissenBijAnnuleren) {
                    File file = new File(attachmentPath);
                    if (file.exists()) {file.delete();}}
                finish();
            }
        });

        opslaanEnTerug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(running) {return;}
                opslaanEnTerug.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // A .list import is checked for folder limits, an empty name and duplicate names
                // first. An attachment is checked for an empty or duplicate name. The false
                // argument makes each task finish this screen afterwards instead of opening the
                // folder.
                if (".list".equals(fileType)){
                    if (nietGeslaagdVoorControles()) {return;}
                    new inlezenListFile(nieuweMapNaam, alleRegels, 0, false, cbToday.isChecked()).execute();   //false is niet naar een ander scherm
                } else if (attachment){
                    if (nietGeslaagdVoorAttachmentControles()) {return;}
                    createNewNote();
                    // MainActivity is marked for refresh only when the folder it shows is the
                    // destination or it shows Today, the two places where the new note appears.
                    if (MainActivity.parent == groepNummer || MainActivity.today) {MainActivity.refreshNeeded = true;}
                    finish();
                } else {
                    new addNotes(false, cbToday.isChecked()).execute((File[]) null); //normale tekstregels
                }
            }
        });

        opslaanNaarMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(running) {return;}
                opslaanNaarMap.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Does the same work as the button above, then opens the destination folder in
                // MainActivity instead of just closing.
                if (".list".equals(fileType)){
                    if (nietGeslaagdVoorControles()) {return;}
                    new inlezenListFile(nieuweMapNaam, alleRegels, 0, true, cbToday.isChecked()).execute();   //true is ga naar het geimporteerde scherm

                } else if (attachment){
                    if (nietGeslaagdVoorAttachmentControles()) {return;}
                    createNewNote();
                    // bepaalPad rebuilds MainActivity's navigation stacks down to the destination
                    // folder. The next lines add one more level for the new note's row and step
                    // back, so niveau ends on the folder. For example, a note sorted to index 5
                    // stores positie 5 and bovenste 3; at index 1, bovenste is clamped to 0.
                    bepaalPad(groepNummer);
                    int positieInList = bepaalPositieInLijst(groepNummer, nieuweAttachmentNaam);
                    MainActivity.positie.add(MainActivity.niveau, positieInList);
                    if (positieInList - 2 < 0) {
                        MainActivity.bovenste.add(MainActivity.niveau, 0);} else {
                        MainActivity.bovenste.add(MainActivity.niveau, positieInList - 2);}
                    MainActivity.niveau = MainActivity.niveau + 1;
                    MainActivity.positie.add(MainActivity.niveau, 0);
                    MainActivity.bovenste.add(MainActivity.niveau, 0);
                    MainActivity.niveau = MainActivity.niveau - 1;
                    MainActivity.forward = false;
                    gotoFolder();
                } else {
                    new addNotes(true, cbToday.isChecked()).execute((File[]) null); //true is ga naar het geimporteerde scherm
                }
            }
        });

        samenvoegen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for garbage collection before a join builds a possibly very large string.
                System.gc();

                // Joining and unjoining toggle. Unjoining copies the saved oudeRegels back into a
                // new list. Joining saves a copy, then puts every line into one entry with
                // newlines between them and no newline at the end, so ["a", "b", "c"] becomes the
                // single entry "a\nb\nc".
                if (samengevoegd) {
                    samengevoegd = false;
                    alleRegels = new ArrayList<String>();
                    for (int i = 0; i < oudeRegels.size(); i++) {
                        alleRegels.add(i, oudeRegels.get(i));
                    }
                    samenvoegen.setText(getString(R.string.jata_0005));
                    updateButtons();
                    toonLijst();
                } else {
                    samengevoegd = true;
                    oudeRegels = new ArrayList<String>();
                    for (int i = 0; i < alleRegels.size(); i++) {
                        oudeRegels.add(i, alleRegels.get(i));
                    }
                    StringBuilder regel = new StringBuilder();
                    try {
                        for (int i = 0; i < alleRegels.size(); i++) {
                            regel.append(alleRegels.get(i));
                            regel.append("\n");
                        }
                        if (regel.length() > 0) {
                            regel.deleteCharAt(regel.length() - 1);
                        }
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(AcceptText.this, getString(R.string.jata_0050), Toast.LENGTH_LONG).show();
                        samenvoegen.setText(getString(R.string.jata_0010));
                        alleRegels = new ArrayList<String>();
                        alleRegels.add(getString(R.string.jata_0050));
                        updateButtons();
                        toonLijst();
                        return;
                    }
                    samenvoegen.setText(getString(R.string.jata_0010));
                    alleRegels = new ArrayList<String>();
                    alleRegels.add(regel.toString());
                    updateButtons();
                    toonLijst();
                }
            }
        });

        // Shows or hides the preview of the folders and notes inside the .list file. Each time it
        // opens, the items are parsed again from alleRegels.
        folderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (running) {return;}
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(listMapNaam.getWindowToken(), 0);

                if (lstViewAT.getVisibility() == View.VISIBLE) {
                    lstViewAT.setVisibility(View.GONE);
                    tvLegendaAT.setVisibility(View.GONE);
                } else {
                    toonLijst = getListFromImportItems();   //getList
                    showLstAT();
                }
            }
        });

        // Opens the attachment according to its kind: images in the picture viewer, audio in the
        // player dialog, and anything else through Support.openBijlage.
        bijlageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attachmentIsImage) {
                    ArrayList<Item> lijst = new ArrayList<>();
                    Item item = new Item();
                    item.setPicture(true);
                    item.setPath(attachmentPath);
                    lijst.add(item);
                    File file = new File(attachmentPath);
                    Support.startViewer(AcceptText.this, lijst, file);
                } else if (attachmentIsAudio) {
                    ArrayList<Item> audio = new ArrayList<>();
                    Item item = new Item();
                    item.setName(attachmentNaam);
                    item.setPath(attachmentPath);
                    item.setAudio(true);
                    audio.add(item);
                    Support.showPlayerDialog(AcceptText.this, audio, 0, false, false);
                } else {
                    File file = new File(attachmentPath);
                    Support.openBijlage(AcceptText.this, file, attachmentPath);
                }
            }
        });


    }

    /**
     * Starts MainActivity on the destination folder in a fresh task that replaces this one, so the
     * back stack holds only MainActivity. The static start values are set beforehand, and skipThis
     * keeps onStop from overwriting colors that MainActivity has loaded.
     */
    private void gotoFolder() {
        MainActivity.metIntentGestart = true;
        MainActivity.lijstKleur = Support.getLijstKleur(this, groepNummer);
        skipThis = true;
        Intent intentTot = new Intent(this, MainActivity.class);
        intentTot.putExtra("sleutel1", groepNummer);
        intentTot.putExtra("sleutel2", false);
        intentTot.putExtra("sleutel3", false);
        intentTot.putExtra("sleutel4", false);
        intentTot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentTot);
        finish();
    }

    /**
     * Inserts the attachment as the first note of the destination folder: its order is the current
     * first order number minus one, so with a first order of 4 the note gets 3. updateName then
     * stores the name and path, and updateGroup writes -1 for an image and -2 for any other
     * attachment.
     */
    private void createNewNote() {
        DataBase dbase = new DataBase(this);
        dbase.open();
        Integer order = dbase.getVolgordeNummerEersteOfLaatsteRecord(groepNummer, true); //eerste
        order = order - 1;
        long regelid = dbase.createEntry(nieuweAttachmentNaam, order, 0, Color.BLACK, groepNummer, cbToday.isChecked(), false, 0 ,0);
        dbase.updateName((int) regelid, nieuweAttachmentNaam, attachmentIsImage, !attachmentIsImage, attachmentPath);
        if (attachmentIsImage) {
            dbase.updateGroup((int) regelid, -1);
        } else {
            dbase.updateGroup((int) regelid, -2);
        }
        dbase.close();
    }

    /**
     * Resolves the shared stream to a file path. An image that is not under DCIM, the Pictures
     * directory or the app's own image folder is copied first, and that copy is deleted again on
     * cancel. After recreation, a saved copy that still exists is reused. If copying fails, the
     * real path of the original is used.
     */
    private void handleIncomingFile() {

        // Reads the stream URI from the share intent's extras. Without one there is nothing to
        // show, so the screen closes with a message.
        uri = ShareCompat.IntentReader.from(this).getStream();
        if (uri == null) {
            Toast.makeText(this, getString(R.string.jbr_0030), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        attachmentNaam = Support.getFileName(this, uri, false);
        attachmentFileName = Support.getFileName(this, uri, true);
        String imagePath = getUriRealPath(this, uri);
        // The folder tests are substring matches on the resolved path, which is empty when it
        // cannot be resolved. In that case all three tests are false and an image is copied.
        boolean inDCIM = imagePath.contains("/" + Environment.DIRECTORY_DCIM + "/");
        boolean inPICTURES = imagePath.contains(Constants.PICTURES_DIRECTORY.getPath());
        boolean inFAL = imagePath.contains("ObvaVik/ObvaVik Images");
        if (attachmentIsImage && !inDCIM && !inPICTURES && !inFAL) {
            if (!"".equals(bewaardeKopie) && new File(bewaardeKopie).exists()) {
                // After recreation the copy made earlier is shown again instead of a new one.
                attachmentPath = bewaardeKopie;
                if ("".equals(attachmentNaam)) {attachmentNaam = new File(bewaardeKopie).getName().replace(".jpg", "");}
                wissenBijAnnuleren = true;
                showNote();
            } else if (afbeeldingKopieren()) {
                wissenBijAnnuleren = true;
                showNote();
            } else {
                pathOphalen();
            }
        } else {
            pathOphalen();
        }
    }

    /**
     * When the URI cannot be mapped to a file path, methodeC searches storage for the file name in
     * the background. Otherwise the note is shown at once.
     */
    private void pathOphalen() {
        attachmentPath = getUriRealPath(this, uri);
        if ("".equals(attachmentPath)) {
            new methodeC().execute((File[]) null); //in case of external files
        } else {
            showNote();
        }
    }

    /**
     * Decodes the shared image and writes it as a JPEG at quality 100 into the app's image folder,
     * named "FAL-" plus a yyyyMMdd_HHmmss timestamp, then tells the media scanner about it. It
     * returns true only when decoding, writing and all three result values succeed; only then do
     * attachmentPath and uri point at the copy, and an empty name takes the file name.
     */
    private boolean afbeeldingKopieren() {
        boolean lukt = false;
        String apiErrorfileName = null;
        String apiErrorbestemming = null;
        Uri apiErrorUri = null;
        Bitmap bitmap = null;
        try {
            InputStream invoer = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(invoer);
            if (invoer != null) {try {invoer.close();} catch (IOException e) {e.printStackTrace();}}
            lukt = true;
        } catch (FileNotFoundException e) {
            bitmap = null;
        }

        // If decodeStream returns null for a stream it cannot decode, lukt is still true but the
        // three result values stay null, so the check below turns the result into false.
        if (bitmap != null && lukt) {
            String fileNamePart = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = "FAL-" + fileNamePart;
            apiErrorfileName = fileName;
            File fileDirectory = Support.getImagePath(voorkeuren);
            File file = new File(fileDirectory, fileName + ".jpg");

            String bestemming = file.getAbsolutePath();
            apiErrorbestemming = bestemming;
            // From Android N on, the copy is exposed through the app's FileProvider authority;
            // earlier versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apiErrorUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            } else {
                apiErrorUri = Uri.fromFile(file);}
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                bitmap.recycle();
                bitmap = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                lukt = false;
            } catch (IOException e) {
                e.printStackTrace();
                lukt = false;
            }
        }

        // Any step that did not complete leaves at least one of these values null, which marks the
        // copy as failed.
        if (apiErrorfileName == null || apiErrorbestemming ==null || apiErrorUri ==null) {lukt = false;}

        if (lukt) {
            if ("".equals(attachmentNaam)) {
                attachmentNaam = apiErrorfileName;
            }
            attachmentPath = apiErrorbestemming;
            uri = apiErrorUri;
        }
        return lukt;
    }

    /**
     * Shows the attachment panel with a preview taken from the file. If the file does not exist,
     * the screen closes with a message, which also covers a storage search that found nothing.
     * Icons for non-media files are fixed at 38 dp wide.
     */
    private void showNote() {
        File attachmentCheck = new File(attachmentPath);
        if (!attachmentCheck.exists()) {
            Toast.makeText(this, getString(R.string.xata_0045), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ATtextViewKop.setText(getString(R.string.xata_0012));
        tekstItems.setVisibility(View.GONE);
        listBijlageNaam.setText(attachmentNaam);
        if (attachmentIsImage) {
            Bitmap bitmap = Support.loadBitmap(this, attachmentPath);
            bijlageIcon.setImageBitmap(bitmap);
        } else if (attachmentIsVideo) {
            Bitmap bitmap = Support.loadBitmapVideo(this, attachmentPath);
            bijlageIcon.setImageBitmap(bitmap);
        } else if (attachmentIsAudio) {
            Bitmap bitmap = Support.loadBitmapAudio(this, attachmentPath);
            bijlageIcon.setImageBitmap(bitmap);
        } else {
            bijlageIcon.setImageResource(Support.getFileTypeIcon(attachmentPath));
            bijlageIcon.getLayoutParams().width = (int) (MainActivity.density * 38.0);
        }
        lijstBijlage.setVisibility(View.VISIBLE);
    }

    /**
     * Saves six of MainActivity's static display values into the old_ fields, then loads all
     * display settings from the preferences and the local theme. onRestart calls it again after
     * the user returns, unless skipThis marks a planned hand-off.
     */
    private void setDisplaySettings() {

        // Sla de normale kleuren op (MainActivity pas daarna laden)
        old_defaultTextColor = MainActivity.defaultTextColor;
        old_tabTextColor = MainActivity.tabTextColor;
        old_folder_symbol = MainActivity.folder_symbol;
        old_achtergrond = MainActivity.achtergrond;
        old_pressedColor = MainActivity.pressedColor;
        old_groupColor = MainActivity.groupColor;

        MainActivity.density = getResources().getDisplayMetrics().density;
        // Divider height in whole pixels, truncated from the density: 2.75 gives 2.
        MainActivity.hoogte = (int) MainActivity.density;

        // Laad alfabetisch
        MainActivity.alfabetisch = voorkeuren.getBoolean("groepalfabetisch", false);

        // The values below are read by the views of this screen as well as by MainActivity, so
        // they must be set before the layout is sized.
        MainActivity.isTablet = getResources().getBoolean(R.bool.isTablet);
        MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[localTheme]);
        MainActivity.tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[localTheme]);
        MainActivity.textSizeCorrectie = voorkeuren.getInt("TextSizeCorrectie", 0);
        MainActivity.folderCode = themeUtils.getFolderCode(voorkeuren, localTheme);

        MainActivity.folder_symbol =  themeUtils.getFolderSymbol(this, MainActivity.folderCode, localTheme);

        MainActivity.achtergrond = Color.parseColor(Constants.achtergrondkleur[localTheme]);
        MainActivity.pressedColor = Color.parseColor(Constants.pressed[localTheme]);
        MainActivity.groupColor = Color.parseColor(Constants.group[localTheme]);
        MainActivity.extra = voorkeuren.getBoolean("extra", false);
        MainActivity.goodwill = voorkeuren.getInt("goodwill", 0);
        MainActivity.groepItemsPerLoc = voorkeuren.getInt("groepitemsperloc", 0);

        // Bepaal RTL layout
        MainActivity.rtl = false;
        // Right-to-left is taken from the default locale's layout direction, and only on API 17 or
        // later; earlier versions stay left-to-right.
        if (Build.VERSION.SDK_INT >= 17) {
            MainActivity.rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                    View.LAYOUT_DIRECTION_RTL;}
    }

    /**
     * The checks run in order and stop at the first one that fails. Each failing check shows its
     * own message, so the user sees one reason at a time.
     */
    private boolean nietGeslaagdVoorControles() {
        if (teWeinigMappen()) {return true;}
        if (mapNaamNietCorrect()) {return true;}
        if (naamBestaatAl(nieuweMapNaam)) {return true;}
        return false;
    }

    private boolean nietGeslaagdVoorAttachmentControles() {
        if (attachmentNaamNietCorrect()) {return true;}
        if (naamBestaatAl(nieuweAttachmentNaam)) {return true;}
        return false;
    }

    /**
     * Looks for an exact, case-sensitive match among the names in the destination folder and, when
     * Today is checked, among the Today names. The message names the place where the duplicate was
     * found, with newlines in the folder name replaced by spaces.
     */
    private boolean naamBestaatAl(String naam) {
        namenInToday = new ArrayList<String>();
        bestaandeNamen = new ArrayList<String>();

        DataBase dbase = new DataBase(this);
        dbase.open();
        bestaandeNamen = dbase.getItemsOfGroup(groepNummer);
        if (cbToday.isChecked()) {namenInToday = dbase.getTodayItems();}
        dbase.close();

        if (bestaandeNamen.contains(naam)) {
            Toast.makeText(this, getString(R.string.jie_0020) + " \"" + naam + "\" " + getString(R.string.jie_0021) + " \"" + groepsNaam.replace("\n", " ") + "\" ", Toast.LENGTH_LONG).show();
            return true;
        }

        if (cbToday.isChecked()) {    //ook Today moet worden gecontroleerd
            if (namenInToday.contains(naam)) {
                Toast.makeText(this, getString(R.string.jie_0020) + " \"" + naam + "\" " + getString(R.string.jie_0021) + " \"" + getString(R.string.algemeen_0015) + "\" ", Toast.LENGTH_LONG).show();
                return true;
            }}
        return false;
    }

    /**
     * The name is trimmed, so a name made only of spaces counts as empty. An empty name is refused
     * and the name from the file header is put back into the field.
     */
    private boolean mapNaamNietCorrect() {
        nieuweMapNaam = listMapNaam.getText().toString().trim();
        if ("".equals(nieuweMapNaam)) {
            Toast.makeText(this, getString(R.string.jsg_0015), Toast.LENGTH_LONG).show();
            listMapNaam.setText(importListFolderName);
            return true;
        }
        return false;
    }

    private boolean attachmentNaamNietCorrect() {
        nieuweAttachmentNaam = listBijlageNaam.getText().toString().trim();
        if ("".equals(nieuweAttachmentNaam)) {
            Toast.makeText(this, getString(R.string.jsg_0015), Toast.LENGTH_LONG).show();
            listBijlageNaam.setText(attachmentNaam);
            return true;
        }
        return false;
    }

    /**
     * Counts the folders the import would add: one for the new folder, plus each group item in the
     * file when header index 1 is "true". The limit is 10 (or 15 plus goodwill with extra) plus
     * the per-location count capped at 10, minus the existing folders. For example, with no extra,
     * per-location 3 and 8 stored names (7 folders), 10 + 3 - 7 = 6 are allowed; 1 + 5 passes and
     * 1 + 6 is refused.
     */
    private boolean teWeinigMappen() {
        int aantalMappen = 1; //standaard met vandaag
        // handleSendFile already refused .list files with fewer than 10 lines, so header index 1
        // is present here.
        if ("true".equals(alleRegels.get(1))) {
            toonLijst = getListFromImportItems();
            for (int i = 0; i < toonLijst.size(); i++) {
                if (toonLijst.get(i).getGroup()) {aantalMappen++;}
            }
        }
        DataBase dataBase = new DataBase(getApplicationContext());
        dataBase.open();
        // The count of all group names minus one is taken as the number of existing folders.
        int bestaandeMappen = dataBase.getAllGroupNames().size() - 1;
        int aantalItemsItemsPerloc = dataBase.getAantalPerloc();
        dataBase.close();

        //maximaliseren op 10
        if (aantalItemsItemsPerloc > 10) {aantalItemsItemsPerloc = 10;}

        int maximum = 10;
        if (MainActivity.extra) {
            maximum = 15 + MainActivity.goodwill;
        }
        if (aantalMappen > (maximum + aantalItemsItemsPerloc - bestaandeMappen)) {
            Toast.makeText(this, getString(R.string.jsg_0025), Toast.LENGTH_LONG).show();
            return true;}
        return false;
    }

    /**
     * Colors the toolbar and system bars from the local theme. The navigation icon is chosen by
     * the app_name string. A tap on the icon or anywhere on the toolbar acts like Back.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.ATToolbar);
        toolbar.setTitle(getString(R.string.title_activity_accept_text));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (getString(R.string.app_name).equals("ObvaVik")) {toolbar.setNavigationIcon(R.drawable.obvavik_paid_icon);} else {toolbar.setNavigationIcon(R.drawable.obvavik_free_icon);}
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[localTheme]));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[localTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Stores the destination folder and the Today choice with commit, so the write finishes before
     * the call returns; addNotes also calls this from its background thread.
     */
    protected void setGroepVoorkeur() {
        SharedPreferences.Editor editor = voorkeuren.edit();
        editor.putInt("sharemaprecnr", groepNummer);
        editor.putBoolean("sharetoday", cbToday.isChecked());
        editor.commit();
    }

    /**
     * Shows alleRegels as it is, one row per line. A tap fades the row for 500 ms on API 16 and
     * later, then removes the first line equal to the tapped text. When only one line is left,
     * taps are ignored, so at least one line always remains.
     */
    protected void toonLijst() {   // zet de regels in de arrayadapter
        ladapter = new ArrayAdapter<String>(this ,R.layout.text_view_import, alleRegels);
        importList.setAdapter(ladapter);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors);
        importList.setDivider(gradientDrawable);
        importList.setDividerHeight(MainActivity.hoogte);

        importList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                if (alleRegels.size() == 1) {return;}
                final String item = (String) l.getItemAtPosition(position);

                if (Build.VERSION.SDK_INT >= 16) {
                    v.animate().setDuration(500).alpha(0)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {

                                    alleRegels.remove(item);
                                    ladapter.notifyDataSetChanged();

                                    if (alleRegels.size() == 1) {meerdereRegels = false;}
                                    // List rows are reused for other lines, so the faded row must
                                    // be made fully visible again.
                                    v.setAlpha(1);  //hergebruikte rij weer zichtbaar maken
                                    updateButtons();
                            }
                        });
                } else {
                    alleRegels.remove(item);
                    ladapter.notifyDataSetChanged();
                    if (alleRegels.size() == 1) {
                        meerdereRegels = false;}
                    updateButtons();
                    }
                }
            });
    }

    private void handleSendFile() {
        // Leest een gedeeld of geopend bestand in. Een .list bestand begint met de marker "DIELB",
        // regel 2 is de versie (vanaf versie 3 BASE64), regel 4 de mapnaam en regel 6 het aantal notities.
        String path = uri.getPath();
        // A content URI's path usually does not contain the file name, so for that scheme the
        // display name is queried and used for the extension checks.
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            ContentResolver resolver = getContentResolver();   //anders kan er geen zoekopdracht naar de filename worden gedaan
            path = getEmailFileName(resolver, uri);}

        if (path != null) {
            // The extension checks are substring tests on the lowercased name. A .csv goes to
            // BackupRestore together with the URI and read permission, in a new task that replaces
            // this one. A .list is marked for the import path, and an .html file is refused.
            if (path.toLowerCase(Locale.US).contains(".csv")) {
                Intent intentCSV = new Intent(this, BackupRestore.class);
                intentCSV.setData(uri);
                intentCSV.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intentCSV);
                finish();
                return;}
            if (path.toLowerCase(Locale.US).contains(".list")) {fileType = ".list";}
            if (path.toLowerCase(Locale.US).contains(".html")) {
                Toast.makeText(this, getString(R.string.jata_0045), Toast.LENGTH_LONG).show();
                finish();
                return;}
        }

        BufferedReader reader = null;
        InputStream inputStream = null;     // als dit niet open is kun je ook niet lezen en ook niet closen
        FileReader fileReader = null;
        // Content URIs are read through the content resolver and other schemes as a file path. If
        // neither reader can be opened, the screen closes with a message.
        if ("content".equals(scheme)) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
                reader = new BufferedReader(new InputStreamReader(inputStream));
            } catch (FileNotFoundException e) {e.printStackTrace();} catch (SecurityException e) {e.printStackTrace();}
        } else {
            try {
                fileReader = new FileReader(path);
                reader = new BufferedReader(fileReader);
            } catch (FileNotFoundException e) {e.printStackTrace();}}

        if (reader == null) {
            Toast.makeText(this, getString(R.string.jbr_0030), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        alleRegels = new ArrayList<String>();
        String regel;
        int i = 0;
        try {
            // The whole file is read into memory, one entry per line. A read error or running out
            // of memory closes the screen with a message.
            while ((regel = reader.readLine()) != null) {
                alleRegels.add(i, regel);
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.jbr_0030), Toast.LENGTH_SHORT).show();
            finish();
            return;
        } catch (OutOfMemoryError e) {Toast.makeText(this, getString(R.string.jbr_0030) + " " + getString(R.string.jata_0050), Toast.LENGTH_LONG).show();finish();return;}

        try {
            if (reader != null) {reader.close();}
            if (inputStream != null) {inputStream.close();}
            if (fileReader != null) {fileReader.close();}
        } catch (IOException e) {
            e.printStackTrace();
        }

        int aantal = alleRegels.size();
        if (aantal == 0) {
            Toast.makeText(this, getString(R.string.jata_0015), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A second line of "~~" marks a backup file, which is handed to BackupRestore in the same
        // way as a .csv.
        if (aantal > 1){
            meerdereRegels = true;
            if ("~~".equals(alleRegels.get(1))) {
                Intent backupIntent = new Intent( this, BackupRestore.class );
                backupIntent.setData(uri);
                backupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity( backupIntent );
                finish();
                return;}
        }

        //nu is het bestand in de array opgeslagen en er wordt gekeken wat voor type het is.
        if (".list".equals(fileType)) {
            // A .list file is accepted only with at least 10 lines, "DIELB" as its first line and
            // a numeric version of at most 3 at index 2. Any other form closes the screen with a
            // message.
            if (alleRegels.size() < 10) {Toast.makeText(this, getString(R.string.jie_0110), Toast.LENGTH_LONG).show(); finish(); return;}    //controle op correcte .list file
            if (!"DIELB".equals(alleRegels.get(0))) {Toast.makeText(this, getString(R.string.jie_0110), Toast.LENGTH_LONG).show(); finish(); return;}
            int version;
            try {
                version = Integer.parseInt(alleRegels.get(2));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.jie_0110), Toast.LENGTH_LONG).show();
                finish();
                return;}
            if (version > 3) {Toast.makeText(this, getString(R.string.jie_0115), Toast.LENGTH_LONG).show(); finish(); return;}
            ATtextViewKop.setText(getString(R.string.xata_0010));
            tekstItems.setVisibility(View.GONE);

            // From version 3 the folder name is Base64 text in UTF-8. If decoding to UTF-8 fails,
            // the raw line is shown instead.
            if (version > 2) {
                try {
                    importListFolderName = new String(Base64.decode(alleRegels.get(4),Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    importListFolderName = alleRegels.get(4);    //als het mislukt dan gewoon uitlezen
                } } else {
                importListFolderName = alleRegels.get(4);}
            listMapNaam.setText(importListFolderName);
            aantalNotities.setText(alleRegels.get(6));
            lijstMap.setVisibility(View.VISIBLE);

        } else {
            // Any other file is treated like shared text, but its lines are kept as read, empty
            // and repeated lines included.
            ATtextViewKop.setText(getString(R.string.xata_0005));
            lijstMap.setVisibility(View.GONE);
            lstViewAT.setVisibility(View.GONE);
            tvLegendaAT.setVisibility(View.GONE);
            tekstItems.setVisibility(View.VISIBLE);      //normale tekst
            updateButtons();
            toonLijst();
        }
    }

    /**
     * Splits the shared text on CRLF, a lone CR or a run of LFs, trims each part, and drops empty
     * and repeated parts. For example, "milk\n\n bread \r\nmilk" becomes ["milk", "bread"].
     * Without EXTRA_TEXT, the screen closes with a message.
     */
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            alleRegels = new ArrayList<String>();
            String[] splitListOfItems = sharedText.split("\r\n|\r|\n+");
            for(int i = 0; i < splitListOfItems.length; i++) {
                String item = splitListOfItems[i].trim();
                if (!"".equals(item) && !alleRegels.contains(item)) {alleRegels.add(item);}
            }
            if (alleRegels.size() > 1) {meerdereRegels = true;}
            ATtextViewKop.setText(getString(R.string.xata_0005));
            lijstMap.setVisibility(View.GONE);
            lstViewAT.setVisibility(View.GONE);
            tvLegendaAT.setVisibility(View.GONE);
            tekstItems.setVisibility(View.VISIBLE);      //normale tekst
            updateButtons();
            toonLijst();
        } else {
            Toast.makeText(this, getString(R.string.jata_0015), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * With a single line, the delete hint is hidden and the join button stays visible only if
     * there were several lines before, so a join can still be undone. With one line from the
     * start, both are hidden.
     */
    private void updateButtons() {
        if (alleRegels.size() == 1) {regelWissen.setVisibility(View.GONE); if (meerdereRegels) {samenvoegen.setVisibility(View.VISIBLE);} else {samenvoegen.setVisibility(View.GONE);}}
        else {regelWissen.setVisibility(View.VISIBLE); samenvoegen.setVisibility(View.VISIBLE);}
    }

    /**
     * Returns the index the named item will have in the folder, sorted the way the folder is
     * sorted. The sort code is bits 15 to 17 of the group value: a value of 0x18000 masks to
     * 98304, and 98304 / 32768 = 3, which puts checked items last. Codes 0 and 5 to 7 keep the
     * database order. A name that is not found returns 0.
     */
    private int bepaalPositieInLijst(int groupNr, String naam) {
        int x = 0;
        DataBase dataBase = new DataBase(getApplicationContext());
        dataBase.open();
        int sortering = (dataBase.getGroupValue(groupNr) & 0x38000) / 32768;
        ArrayList<Item> lijst = new ArrayList<>();
        lijst = dataBase.getItems2(groupNr, false, false, false, false, false);
        switch (sortering) {
            case 1: Collections.sort(lijst, new SorteerItemOpNaam()); break;   //sorteert op naam
            case 2:   //sorteert op kleur
                // The color comparator needs the color order table, which is loaded first if it
                // has not been loaded yet.
                if (SortList.kleurSorteerTabel == null) {
                    Support.getKleurVolgorde(this);
                }
                Collections.sort(lijst, new SorteerItemOpKleur());
                break;
            case 3: Collections.sort(lijst, new SorteerVinkjesNaarBeneden()); break;   //vinkjes naar beneden
            case 4: Collections.sort(lijst, new SorteerItemOpVervalDatum()); break;    //sorteert op vervaldatum
        }
        dataBase.close();
        for (int i = 0; i < lijst.size(); i++) {
            if (lijst.get(i).getName().equals(naam)) {
                x = i;
                break;
            }
        }
        return x;
    }

    /**
     * Collects the folder and its ancestors by following getParent until it is 0 or less. Then,
     * from the top folder down, it pushes each folder's row onto MainActivity's position stacks,
     * with bovenste two rows above it and never below 0. For example, a folder at row 4 inside a
     * top-level folder at row 1 pushes 1/0 and then 4/2.
     */
    private void bepaalPad(int groupNr) {
        ArrayList<Item> lijst = new ArrayList<Item>();
        DataBase dataBase = new DataBase(getApplicationContext());
        dataBase.open();
        lijst.add(dataBase.getSingleItem(groupNr, false));
        int parent = lijst.get(0).getParent();
        Item item = new Item();
        while (parent > 0) {
            item = dataBase.getSingleItem(parent, false);
            lijst.add(item);
            parent = item.getParent();
        }
        dataBase.close();
        MainActivity.clearPositie();
        for (int i = lijst.size()-1; i > -1; i--) {
                int x = Support.getPositie(this , lijst.get(i).getParent(), lijst.get(i).getName());  //bepaalt het nummer in de lijst
                MainActivity.positie.add(MainActivity.niveau, x);
                if (x-2 < 0) {MainActivity.bovenste.add(MainActivity.niveau, 0);} else {MainActivity.bovenste.add(MainActivity.niveau, x-2);}  //bovenste is minimaal 0
                MainActivity.niveau = MainActivity.niveau + 1;
                MainActivity.positie.add(MainActivity.niveau, 0);
                MainActivity.bovenste.add(MainActivity.niveau, 0);}
    }

    /**
     * Queries the display name column of a content URI. A query that throws, a missing column or
     * an empty cursor (where getString throws CursorIndexOutOfBoundsException) all give "". A null
     * name skips the extension checks in handleSendFile.
     */
    private String getEmailFileName(ContentResolver resolver, Uri emailUri) {
        Cursor cursor;
        try {
            cursor = resolver.query(emailUri, new String[]{"_display_name"}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();return "";
        }
        if (cursor != null) {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex("_display_name");
            if (index >= 0 && index < cursor.getColumnCount()) {
                try {
                    String name = cursor.getString(index);
                    cursor.close();
                    return name;
                } catch (CursorIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return "";
    }

    private ArrayList<Item> getListFromImportItems() {
        int version = 1; //standard
        try {
            // An unreadable version only shows a message and is then treated as version 1. A
            // version above 3 also only warns here, because handleSendFile has already refused
            // such files.
            version = Integer.parseInt(alleRegels.get(2));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.jie_0110), Toast.LENGTH_LONG).show();
        }
        if (version > 3) {Toast.makeText(this, getString(R.string.jie_0115), Toast.LENGTH_LONG).show();}

        boolean base64 = version > 2; // versie3=base64

        //de items beginnen op regel 10
        toonLijst = new ArrayList<>();

        for (int i = 10; i < alleRegels.size(); i++){
            String lijstRegel = "";
            if (base64) {
                try {
                    String base64Decoded = new String(Base64.decode(alleRegels.get(i),Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
                    lijstRegel = base64Decoded;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    lijstRegel = alleRegels.get(i);}
            } else {
                lijstRegel = alleRegels.get(i);}
            String[] onderdelenRegel = lijstRegel.split(delimiter);
            Item item = new Item();
            try {
                if (Integer.parseInt(onderdelenRegel[6]) == 1) {item.setGroup(true);} else {item.setGroup(false);}
                if (Integer.parseInt(onderdelenRegel[4]) == 1) {item.setStrike(true);} else {item.setStrike(false);}
                if (Integer.parseInt(onderdelenRegel[7]) == 1) {item.setPicture(true);} else {item.setPicture(false);}
                if (Integer.parseInt(onderdelenRegel[8]) == 1) {item.setDocument(true);} else {item.setDocument(false);}
                item.setName(onderdelenRegel[2].replace("\u001F", " "));
                item.setColor(Integer.parseInt(onderdelenRegel[3]));
            } catch(NumberFormatException e) {e.printStackTrace(); continue;
            } catch (ArrayIndexOutOfBoundsException e) {e.printStackTrace(); continue;}
            toonLijst.add(item);}
        return toonLijst;
    }

    /**
     * Builds the preview from the static toonLijst. The dividers use the background color and the
     * same height as the text list.
     */
    private void showLstAT() {
        bAdapter = new BackupFileArrayAdapter(this, R.layout.text_view, toonLijst);
        lstViewAT.setAdapter(bAdapter);
        lstViewAT.setDivider(new ColorDrawable(MainActivity.achtergrond));

        lstViewAT.setDividerHeight(MainActivity.hoogte);
        lstViewAT.setVisibility(View.VISIBLE);
        tvLegendaAT.setVisibility(View.VISIBLE);
    }

    /**
     * Searches storage in the background for a shared file whose path could not be resolved, while
     * the spinner shows and running blocks the buttons. Afterwards showNote either displays the
     * file found or closes the screen.
     */
    private class methodeC extends AsyncTask<File, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            lstViewAT.setVisibility(View.GONE);
            tvLegendaAT.setVisibility(View.GONE);
            spinnerAT.setVisibility(View.VISIBLE);
            running = true;
        }

        /**
         * Resets the shared entry, because searchFilesExternal writes into it. Each later step
         * runs only while no path has been found: a media folder when the name contains "WA", a
         * copy of a file with the special name from internal storage, the whole external storage,
         * and finally the SD card path stored in the preferences when a card is flagged as
         * present.
         */
        @Override
        protected Integer doInBackground(File... arg0) {
            if (!"".equals(attachmentNaam)) {
                entry = new DirEntry();
                attachmentPath = "";
            if (attachmentNaam.contains("WA")) {
                File directory = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "WhatsApp/Media");
                if (directory.exists()) {
                    entry = searchFilesExternal(directory, attachmentFileName);
                    attachmentPath = entry.getPath();
                }
            }

            // This file is in the app's private storage, so it is copied into the image folder
            // where it can be opened. The copy is deleted on cancel and the private original is
            // deleted now.
            if (attachmentFileName.equals("obvavik.html")) {
                File target = new File(getFilesDir(), "obvavik.html");
                File destination = new File(Support.getImagePath(voorkeuren), "obvavik.html");
                try {
                    copy(target, destination);
                    attachmentPath = destination.getPath();
                    attachmentNaam = getString(R.string.xha_0005) + " ObvaVik";
                    wissenBijAnnuleren = true;
                    target.delete();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            if ("".equals(attachmentPath)) {
            entry = searchFilesExternal(Constants.EXTERNAL_STORAGE_DIRECTORY, attachmentFileName);
            attachmentPath = entry.getPath();}

            if ("".equals(attachmentPath)) {
                boolean sdCardKaartAanwezig = voorkeuren.getBoolean("sdKaartAaanwezig", false);
                String sHomeDir = voorkeuren.getString("sdCardPath", "");
                if (sHomeDir != null && !"".equals(sHomeDir) && sdCardKaartAanwezig) {
                    entry = searchFilesExternal(new File(sHomeDir), attachmentFileName);
                    attachmentPath = entry.getPath();
                }
            }
        }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread, so the views can be changed here.
            spinnerAT.setVisibility(View.GONE);
            running = false;
            showNote();
        }
    }

    /**
     * Adds the text lines as notes in the background. New names are inserted in one block; names
     * that already exist only have their strike state updated, and only when the line carried a
     * check marker.
     */
    private class addNotes extends AsyncTask<File, Integer, Integer> {
        boolean naarDoelmap;
        boolean todayIsChecked;
        boolean bovenaan;

        public addNotes(boolean naarDoelmap, boolean todayIsChecked) {
            this.naarDoelmap = naarDoelmap;
            this.todayIsChecked = todayIsChecked;
        }

        @Override
        protected void onPreExecute() {
            lstViewAT.setVisibility(View.GONE);
            tvLegendaAT.setVisibility(View.GONE);
            tekstItems.setVisibility(View.GONE);
            spinnerAT.setVisibility(View.VISIBLE);
            running = true;
        }

        @Override
        protected Integer doInBackground(File... arg0) {
            // Stores the current folder and Today choice, so the next share starts with the same
            // destination.
            setGroepVoorkeur();

            namenInToday = new ArrayList<>();
            bestaandeNamen = new ArrayList<>();
            bestaandeItems = new ArrayList<>();
            toeTeVoegen = new ArrayList<>();
            zetInVandaag = new ArrayList<>();
            strikeStatus = new ArrayList<>();

            DataBase dbase = new DataBase(AcceptText.this);
            dbase.open();
            bestaandeNamen = dbase.getItemsOfGroup(groepNummer);
            bestaandeItems = dbase.getItems2(groepNummer, false, false, false, false, false);
            if (todayIsChecked) {namenInToday = dbase.getTodayItems();}

            for (int i = 0; i < alleRegels.size(); i++) {
                String key = alleRegels.get(i);
                boolean doorstrepen = false;
                boolean checked = false;
                // A leading "[x]" (any case, spaces ignored) marks a struck-through note and "[]"
                // an unstruck one; the marker is removed from the text. For example, "[ X ] eggs"
                // becomes "eggs", struck. Lines without a marker are added unstruck and leave
                // existing notes unchanged.
                if (key.contains("]")) {
                    String checkString = key.substring(0, key.indexOf("]") + 1).replace(" ", "").toLowerCase(); //verwijder spaties en maak checkString lowercase
                    if ("[x]".equals(checkString)) {                                                             //controleer op [x]
                        key = key.substring(key.indexOf("]") + 1).trim();                                        //trim de spaties na ]
                        alleRegels.set(i, key);                                                                  //herbewaar nu ingekorte key
                        doorstrepen = true;
                        checked = true;
                    }
                    if ("[]".equals(checkString)) {
                        key = key.substring(key.indexOf("]") + 1).trim();
                        alleRegels.set(i, key);
                        doorstrepen = false;
                        checked = true;
                    }}

                // For an existing name, the first item with that name whose strike state differs
                // is updated, and the line is not added again.
                if (bestaandeNamen.contains(alleRegels.get(i))) {
                    if (checked) {
                        for (int j = 0; j < bestaandeItems.size(); j++) {
                            if (bestaandeItems.get(j).getName().equals(key)) {
                                if (bestaandeItems.get(j).getStrike() != doorstrepen) {
                                    bestaandeItems.get(j).setStrike(doorstrepen);
                                    dbase.updateQuantity(bestaandeItems.get(j).getRecordnr(), (int) bestaandeItems.get(j).getQuantity(), doorstrepen);
                                    break;
                                }
                            }}}
                } else {
                    toeTeVoegen.add(alleRegels.get(i));
                    zetInVandaag.add(todayIsChecked);
                    strikeStatus.add(doorstrepen);
                }}

            dbase.close();

            // A name that is already in Today is not placed there a second time.
            if (todayIsChecked) {
                for (int i = 0; i < zetInVandaag.size(); i++) {
                    if (namenInToday.contains(toeTeVoegen.get(i))) {zetInVandaag.set(i, false);}}}

            //zoek het hoogste of laagste volgordenummer op
            DataBase dbase2 = new DataBase(AcceptText.this);
            // Folder 0 with Today checked appends the block after the last order number; any other
            // case puts it before the first one. For example, with a first order of 5 and three
            // new notes, 5 - 3 - 1 = 1, so they get 1, 2 and 3 and stay in their original order
            // above the existing notes.
            dbase2.open();
            Integer metBlokAchterAanPlakken = 0;
            Integer order = 0;
            if (groepNummer == 0 && todayIsChecked) {
                order = dbase2.getVolgordeNummerEersteOfLaatsteRecord(groepNummer, false);  //laatste
                order = order + 1;
                bovenaan = false;
            } else {
                order = dbase2.getVolgordeNummerEersteOfLaatsteRecord(groepNummer, true);  //eerste
                order = order - toeTeVoegen.size() - 1;
                bovenaan = true;
            }

            //voeg nu alle items toe
            for (int i = 0; i < toeTeVoegen.size(); i++) {
                // Each note gets the next order number and a second number counting up from
                // -10000. Its strike state is written right after it is created.
                long regelnr = dbase2.createEntry(toeTeVoegen.get(i), order+i, metBlokAchterAanPlakken+i-10000, Color.BLACK, groepNummer, zetInVandaag.get(i), false, 0, 0);
                dbase2.updateStrike((int) regelnr, strikeStatus.get(i));}
            dbase2.close();
            return toeTeVoegen.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            spinnerAT.setVisibility(View.GONE);
            running = false;
            if (toeTeVoegen.size() == 0) {
                Toast.makeText(AcceptText.this, getString(R.string.jata_0040), Toast.LENGTH_SHORT).show();

            } else if (toeTeVoegen.size() == 1) {
                if (bovenaan) {
                    Toast.makeText(AcceptText.this, getString(R.string.jata_0025) + " \"" + groepsNaam.replace("\n", " ") + "\" " + getString(R.string.jata_0037), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AcceptText.this, getString(R.string.jata_0020) + " \"" + groepsNaam.replace("\n", " ") + "\" " + getString(R.string.jata_0037), Toast.LENGTH_LONG).show();
                }
            } else {
                if (bovenaan) {
                    Toast.makeText(AcceptText.this, toeTeVoegen.size() + " " + getString(R.string.jata_0035) + " \"" + groepsNaam.replace("\n", " ") + "\" " + getString(R.string.jata_0037), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AcceptText.this, toeTeVoegen.size() + " " + getString(R.string.jata_0030) + " \"" + groepsNaam.replace("\n", " ") + "\" " + getString(R.string.jata_0037), Toast.LENGTH_LONG).show();
                }
            }
            if (naarDoelmap) {
                bepaalPad(groepNummer);
                gotoFolder();
            } else {
                if (MainActivity.parent == groepNummer || MainActivity.today) {MainActivity.refreshNeeded = true;}
                finish();
            }

        }
    }

    /**
     * Imports the validated .list lines as a new folder in the background through
     * Support.importListFile, with the current destination and Today choice. It then closes the
     * screen or opens the destination folder.
     */
    private class inlezenListFile extends AsyncTask<File, Integer, Integer> {
        String newFolderName;
        int belowRecord;
        Boolean naarDoelmap;
        Boolean ookInVandaag;
        ArrayList<String> importLijstCompleet;

        public inlezenListFile(String newFolderName, ArrayList<String> importLijstCompleet, int belowRecord, boolean naarDoelmap, boolean ookInVandaag) {
            this.newFolderName = newFolderName;
            this.importLijstCompleet = importLijstCompleet;
            this.belowRecord = belowRecord;
            this.naarDoelmap = naarDoelmap;
            this.ookInVandaag = ookInVandaag;
        }

        @Override
        protected void onPreExecute() {
            lstViewAT.setVisibility(View.GONE);
            tvLegendaAT.setVisibility(View.GONE);
            spinnerAT.setVisibility(View.VISIBLE);
            running = true;
        }

        @Override
        protected Integer doInBackground(File... arg0) {
            // Returns the number of lines skipped. 0, 1 and more each get their own message.
            int nieuw = Support.importListFile(AcceptText.this, newFolderName, importLijstCompleet, belowRecord, groepNummer, true, ookInVandaag, MainActivity.groepItemsPerLoc, false, false, false);
            return nieuw;
        }

        @Override
        protected void onPostExecute(Integer result) {
            spinnerAT.setVisibility(View.GONE);
            running = false;
            if (result == 0) {Toast.makeText(AcceptText.this, getString(R.string.jie_0125), Toast.LENGTH_LONG).show();}
            if (result == 1) {Toast.makeText(AcceptText.this,  getString(R.string.jbr_0105), Toast.LENGTH_LONG).show();}
            if (result > 1) {Toast.makeText(AcceptText.this, result + " " + getString(R.string.jbr_0110), Toast.LENGTH_LONG).show();}
            // Opens the destination folder with the new folder's row selected, building the
            // navigation stacks in the same way as the attachment save.
            if (naarDoelmap) {
                bepaalPad(groepNummer);
                int positieInList = bepaalPositieInLijst(groepNummer, newFolderName);
                MainActivity.positie.add(MainActivity.niveau, positieInList);
                if (positieInList - 2 < 0) {
                    MainActivity.bovenste.add(MainActivity.niveau, 0);} else {
                    MainActivity.bovenste.add(MainActivity.niveau, positieInList - 2);}
                MainActivity.niveau = MainActivity.niveau + 1;
                MainActivity.positie.add(MainActivity.niveau, 0);
                MainActivity.bovenste.add(MainActivity.niveau, 0);
                MainActivity.niveau = MainActivity.niveau - 1;
                MainActivity.forward = false;
                gotoFolder();
            } else {
                finish();
            }
        }
    }

    /**
     * The copy path is saved only while this screen owns the copy, so after recreation
     * handleIncomingFile does not copy the image again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_LIST_INHOUD_ZICHTBAAR, (lstViewAT.getVisibility() == View.VISIBLE));
        if (wissenBijAnnuleren) {outState.putString(KEY_BEWAARDE_KOPIE, attachmentPath);}
    }

    /**
     * Handles the answer from the folder picker. Only result codes of zero or higher that come
     * with data are used. The chosen folder replaces the destination and is stored at once, and
     * folder 0 always gets Today checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1:
                if (resultCode > -1 && data != null) {
                    themeUtils.sTheme = keepOldTheme;
                    if (data.getExtras() != null) {
                        groepNummer = data.getExtras().getInt("key13");
                        groepsNaam = data.getExtras().getString("key14");
                        kiesMap.setText(groepsNaam);

                        if (groepNummer == 0) { cbToday.setChecked(true);}
                        setGroepVoorkeur();
                    } else { Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();}
                }
                break;
        }
    }

    /**
     * Coming back from another app reloads the display settings that onStop restored. Coming back
     * from the folder picker does not, because skipThis was set and onStop did not restore them.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (skipThis) {
            skipThis = false;
        } else {
            setDisplaySettings();
        }
    }

    /**
     * When the player dialog is active while the user leaves the screen,
     * PlayerDialog.gotoForground is called first.
     */
    @Override
    protected void onUserLeaveHint() {
        if (PlayerDialog.active) {PlayerDialog.gotoForground();}
        super.onUserLeaveHint();
    }

    /**
     * Puts MainActivity's display values and the shared theme back, so other screens do not keep
     * this screen's settings. It is skipped while skipThis marks a planned hand-off.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!skipThis) {
            MainActivity.defaultTextColor = old_defaultTextColor;
            MainActivity.tabTextColor = old_tabTextColor;
            MainActivity.folder_symbol = old_folder_symbol;
            MainActivity.achtergrond = old_achtergrond;
            MainActivity.pressedColor = old_pressedColor;
            MainActivity.groupColor = old_groupColor;

            themeUtils.sTheme = keepOldTheme;}       //als je het midden in een activity hebt veranderd

    }

    //bepaalt het echte bestandspad van een uri
    private String getUriRealPath(Context ctx, Uri uri) {
        // Maps a URI to a file path, giving "" when it cannot be resolved. From KitKat on,
        // document URIs are handled as well; earlier versions query the data column directly.
        String ret;
        if (isAboveKitKat()){
            ret = getUriRealPathAboveKitkat(ctx, uri);}
        else {
            ret = getImageRealPath(getContentResolver(), uri, null, null);}
        return ret;
    }

    /**
     * Handles content URIs that are not documents (the last path segment for isGooglePhotoDoc,
     * otherwise a data column query) and file URIs (their path). For document URIs, media ids such
     * as "image:42" are looked up by _ID in the matching media collection, numeric download ids in
     * the public downloads table, and "primary:Download/a.pdf" becomes the external storage
     * directory plus "/Download/a.pdf".
     */
    private String getUriRealPathAboveKitkat(Context ctx, Uri uri){
        String ret = "";
        if(ctx != null && uri != null) {
            if(isContentUri(uri) && !isDocumentUri(ctx, uri)) {
                if(isGooglePhotoDoc(uri.getAuthority())) {
                    ret = uri.getLastPathSegment(); }
                else {
                    ret = getImageRealPath(getContentResolver(), uri, null, null); }
            } else if(isFileUri(uri)) {
                ret = uri.getPath(); }
            else if(isDocumentUri(ctx, uri)){
                // Get uri related document id.
                String documentId = DocumentsContract.getDocumentId(uri);
                // Get uri authority.
                String uriAuthority = uri.getAuthority();
                if(isMediaDoc(uriAuthority)) {
                    String idArr[] = documentId.split(":");
                    if(idArr.length == 2) {
                        // use first item as image type.
                        String imageType = idArr[0];
                        // Get image id.
                        String imageId = idArr[1];
                        String whereClause = MediaStore.Images.Media._ID + " = ?";
                        Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI ;
                        if("image".equals(imageType)) { mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; }
                        else if("video".equals(imageType)) { mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; }
                        else if("audio".equals(imageType)) { mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; }
                        // Get real file path from media content id.
                        ret = getImageRealPath(getContentResolver(), mediaContentUri, whereClause, new String[]{imageId}); }
                } else if(isDownloadDoc(uriAuthority)) {
                    // Build download uri.
                    Uri downloadUri = Uri.parse("content://downloads/public_downloads");
                    // Append download document id at uri end.
                    // Ids that are not numbers, or a provider that refuses the query, leave the path empty.
                    try {
                        // A document id that is not a number throws NumberFormatException, which
                        // is caught here together with a refused query, leaving the path empty.
                        Uri downloadUriAppendId = ContentUris.withAppendedId(downloadUri, Long.valueOf(documentId));
                        // Get real file path from download document id.
                        ret = getImageRealPath(getContentResolver(), downloadUriAppendId, null, null);
                    } catch (RuntimeException e) {
                        ret = "";
                    }
                } else if(isExternalStoreDoc(uriAuthority)) {
                    String idArr[] = documentId.split(":");
                    if(idArr.length == 2) {
                        // first item is external storage type.
                        String type = idArr[0];
                        // second item is external storage id.
                        String extStorageId = idArr[1];
                        // rebuild external storage uri.
                        if("primary".equalsIgnoreCase(type)) { ret = Environment.getExternalStorageDirectory() + "/" + extStorageId; }
                    }}}}
        // A null path from the cursor becomes "", so callers only ever test for the empty string.
        if (ret != null) {
            return ret; }
        else {
            return "";}}

    private boolean isAboveKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private boolean isDocumentUri(final Context ctx, final Uri uri) {
        if(ctx != null && uri != null) {
            return DocumentsContract.isDocumentUri(ctx, uri); }
        return false;
    }

    private boolean isContentUri(final Uri uri) {
        if(uri != null) {
            String uriSchema = uri.getScheme();
            if(ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uriSchema)) {
                return true; }
        }
        return false;
    }

    private boolean isFileUri(final Uri uri) {
        if(uri != null) {
            String uriSchema = uri.getScheme();
            if(ContentResolver.SCHEME_FILE.equalsIgnoreCase(uriSchema)) {
                return true; }
        }
        return false;
    }

    private boolean isExternalStoreDoc(String uriAuthority) {
        return "com.android.externalstorage.documents".equals(uriAuthority);
    }

    private boolean isDownloadDoc(String uriAuthority) {
        return "com.android.providers.downloads.documents".equals(uriAuthority);
    }

    private boolean isMediaDoc(String uriAuthority) {
        return"com.android.providers.media.documents".equals(uriAuthority);
    }

    private boolean isGooglePhotoDoc(String uriAuthority) {
        return "com.google.android.apps.photos.content".equals(uriAuthority);
    }

    /**
     * Returns the data column of the first row of the query, or "" when there is no cursor, no row
     * or no such column.
     */
    private String getImageRealPath(ContentResolver contentResolver, Uri uri, String whereClause, String[] whereArgs){
        String ret = "";
        Cursor cursor = contentResolver.query(uri, null, whereClause, whereArgs, null);
        if( cursor != null ) {
            if (cursor.moveToFirst()) {
                Uri uriToQuery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (uriToQuery == MediaStore.Images.Media.EXTERNAL_CONTENT_URI ||
                        uriToQuery == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ||
                        uriToQuery == MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                ) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex > -1) {
                        ret = cursor.getString(columnIndex); }}
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Walks the directory tree depth first and stops at the first file whose lowercased name
     * contains the lowercased search name, so "img_1.jpg" also matches "Copy of IMG_1.JPG".
     * Results go into the shared entry field, which callers reset beforehand; after each
     * subdirectory the loop checks that field to stop. A directory that cannot be listed returns
     * entry unchanged.
     */
    public DirEntry searchFilesExternal(File dir, String fN){
        File[] files = dir.listFiles();

        if (files != null) {
            String attachmentFileLC = fN.toLowerCase();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    searchFilesExternal(files[i], fN);
                    String gevonden = entry.getPath();
                    if (gevonden != null && !"".equals(gevonden)) {break;}
                }   else {
                    String imageFileLC = files[i].getName().toLowerCase();
                    if (imageFileLC.contains(attachmentFileLC)) {
                        entry.setName(files[i].getName());
                        entry.setPath(files[i].getPath());
                        entry.setDir(false);
                        break;
                    }
                }
            } return entry;
        } return entry;
    }

    /**
     * Copies the file through a channel transfer. Both streams are closed in finally blocks even
     * when the copy throws.
     */
    public void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        } }

    /**
     * Continues the flow that asked for read permission: code 1 goes on with an opened file and
     * code 2 with a shared stream. If permission is refused, nothing further happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleSendFile();
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleIncomingFile();
                }
                break;
            }
        }
    }
}
