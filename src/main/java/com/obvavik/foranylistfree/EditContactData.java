package com.obvavik.foranylistfree;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static com.obvavik.foranylistfree.MainActivity.rtl;
import static com.obvavik.foranylistfree.MainActivity.textSizeCorrectie;

/**
 * Edits the phone numbers, e-mail addresses and events of a person or location. Started by the
 * phone and message buttons of StableArrayAdapter (request 52) with the extras contactName,
 * contactRecNr, contactPicturePath and positionInList. ContactDataArrayAdapter deletes rows,
 * cycles labels, picks dates and toggles messages through the statics below; this screen adds
 * rows and saves everything through SupportContacts.saveContactData, where primary events with a
 * date become yearly Today items linked to the person or location. A row without a picture can
 * get a photo from the camera. Save returns RESULT_OK with picturePath (the new photo's path, else
 * the one given) and positionInLijst; cancel and back return RESULT_CANCELED and write nothing.
 */
public class EditContactData extends AppCompatActivity {

    // Gelezen en gewijzigd door ContactDataArrayAdapter
    public static ArrayList<String> telLabels, emailLabels, gebeurtenisLabels;
    public static ArrayList<ContactData> deleted;
    public static ArrayList<String> namen, itemsToday;
    public static String contactNaam;
    public static CustomListView tListView, eListView, gListView;

    private ArrayList<ContactData> telefoons, emails, gebeurtenissen;
    private ContactDataArrayAdapter tAdapter, eAdapter, gAdapter;
    private int recNr, positie;
    private boolean isLoc;
    private String picturePath, fotoPad;
    private long fotoTijd;
    private static final int FOTO = 1;
    private SupportContacts supportContacts;

    Button annuleer, opslaan, bTelefoon, bEmail, bGebeurtenis, bFoto;
    EditText etTelefoon, etEmail;
    TextView kopregel;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_edit_contact_data);
        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        Intent intent = getIntent();
        contactNaam = intent.getStringExtra("contactName");
        if (contactNaam == null) contactNaam = "";
        recNr = intent.getIntExtra("contactRecNr", 0);
        picturePath = intent.getStringExtra("contactPicturePath");
        if (picturePath == null) picturePath = "";
        positie = intent.getIntExtra("positionInList", -1);
        if (savedInstanceState != null) {
            fotoPad = savedInstanceState.getString("fotoPad");
            fotoTijd = savedInstanceState.getLong("fotoTijd");
        }

        // Labels in de volgorde van de labelcodes (zie SupportContacts.getTelLabel, getEmailLabel, getEvents)
        supportContacts = new SupportContacts(this);
        telLabels = supportContacts.getTelLabel();
        emailLabels = supportContacts.getEmailLabel();
        gebeurtenisLabels = new ArrayList<String>();
        gebeurtenisLabels.add((String) ContactsContract.CommonDataKinds.Event.
                getTypeLabel(getResources(), ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, ""));
        gebeurtenisLabels.add(getString(R.string.jec_0060));
        gebeurtenisLabels.add((String) ContactsContract.CommonDataKinds.Event.
                getTypeLabel(getResources(), ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, ""));
        gebeurtenisLabels.add((String) ContactsContract.CommonDataKinds.Event.
                getTypeLabel(getResources(), ContactsContract.CommonDataKinds.Event.TYPE_OTHER, ""));

        DataBase db = new DataBase(this);
        db.open();
        telefoons = db.getContactInfo(recNr, 1);
        emails = db.getContactInfo(recNr, 2);
        gebeurtenissen = db.getContactInfo(recNr, 3);
        namen = db.getItemsFromPrilo(recNr);
        itemsToday = db.getTodayItems();
        // -3 = locaties, -2 = personen
        isLoc = db.getGrandParent(recNr) == -3;
        db.close();
        deleted = new ArrayList<ContactData>();

        kopregel = findViewById(R.id.tvEcdNaam);
        kopregel.setTextSize(textSizeCorrectie + 18);
        kopregel.setText(contactNaam);
        ((TextView) findViewById(R.id.tvEcdTelefoon)).setTextSize(textSizeCorrectie + 14);
        ((TextView) findViewById(R.id.tvEcdEmail)).setTextSize(textSizeCorrectie + 14);
        ((TextView) findViewById(R.id.tvEcdGebeurtenissen)).setTextSize(textSizeCorrectie + 14);
        etTelefoon = findViewById(R.id.etEcdTelefoon);
        etTelefoon.setTextSize(textSizeCorrectie + 14);
        etEmail = findViewById(R.id.etEcdEmail);
        etEmail.setTextSize(textSizeCorrectie + 14);
        bTelefoon = findViewById(R.id.bEcdTelefoon);
        bEmail = findViewById(R.id.bEcdEmail);
        bGebeurtenis = findViewById(R.id.bEcdGebeurtenis);
        annuleer = findViewById(R.id.bEcdAnnuleer);
        annuleer.setTextSize(textSizeCorrectie + 16);
        opslaan = findViewById(R.id.bEcdOpslaan);
        opslaan.setTextSize(textSizeCorrectie + 16);
        if (Build.VERSION.SDK_INT >= 21) {
            annuleer.setStateListAnimator(null);
            opslaan.setStateListAnimator(null);
            annuleer.setTypeface(null, Typeface.NORMAL);
            opslaan.setTypeface(null, Typeface.NORMAL);
        }

        tListView = findViewById(R.id.ecd_tListView);
        eListView = findViewById(R.id.ecd_eListView);
        gListView = findViewById(R.id.ecd_gListView);
        tAdapter = new ContactDataArrayAdapter(this, R.layout.text_view, telefoons);
        eAdapter = new ContactDataArrayAdapter(this, R.layout.text_view, emails);
        gAdapter = new ContactDataArrayAdapter(this, R.layout.text_view, gebeurtenissen);
        tListView.setAdapter(tAdapter);
        eListView.setAdapter(eAdapter);
        gListView.setAdapter(gAdapter);
        Support.setListViewHeightBasedOnChildren(this, tListView, 32, true);
        Support.setListViewHeightBasedOnChildren(this, eListView, 32, true);
        Support.setListViewHeightBasedOnChildren(this, gListView, 32, true);

        bTelefoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voegToe(1, etTelefoon, telefoons, tAdapter, tListView);
            }
        });

        bEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voegToe(2, etEmail, emails, eAdapter, eListView);
            }
        });

        // Alleen een regel zonder foto krijgt hier een foto van de camera (MainActivity, request 52)
        bFoto = findViewById(R.id.bEcdFoto);
        bFoto.setVisibility("".equals(picturePath) ? View.VISIBLE : View.GONE);
        bFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Support.cameraKlaar(EditContactData.this, FOTO)) fotoMaken();
            }
        });

        bGebeurtenis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voegGebeurtenisToe();
            }
        });

        opslaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opslaan.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                SharedPreferences voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
                supportContacts.saveContactData(recNr, isLoc, picturePath, telefoons, emails, gebeurtenissen,
                        deleted, voorkeuren);
                // MainActivity ververst de knoppen van de regel niet zelf
                DataBase db = new DataBase(EditContactData.this);
                db.open();
                if (DynamicListView.mItemList2 != null) {
                    for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
                        Item item = DynamicListView.mItemList2.get(i);
                        if (item.getRecordnr() == recNr) {
                            item.setPhone(db.checkContactInfoPhone(recNr));
                            item.setMessage(db.checkContactInfoMessages(recNr));
                            if (item.getGroup()) item.setAantal(db.getCountGroup(recNr));
                        }
                    }
                }
                db.close();
                Intent data = new Intent();
                data.putExtra("picturePath", picturePath);
                data.putExtra("positionInLijst", positie);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        annuleer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void fotoMaken() {
        fotoPad = Support.fotoMaken(this, getSharedPreferences("Preferences", MODE_PRIVATE), FOTO);
        fotoTijd = System.currentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fotoPad", fotoPad);
        outState.putLong("fotoTijd", fotoTijd);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == FOTO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            fotoMaken();
    }

    /**
     * A photo taken becomes the picture handed back by Save; a cancelled capture leaves it "".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOTO && resultCode == RESULT_OK && fotoPad != null) {
            File foto = new File(fotoPad);
            Support.verwerkFoto(this, fotoTijd, foto, Support.bestandUri(this, foto));
            picturePath = fotoPad;
            bFoto.setText(R.string.ecd_foto_gemaakt);
        }
        fotoPad = null;
    }

    /**
     * Adds the typed phone number (type 1) or e-mail address (type 2). An empty entry is refused.
     * A phone number gets the mobile and messages flags from SupportContacts.isValidMobileNumber.
     * The new row is primary only when no row of that list is.
     */
    private void voegToe(int type, EditText et, ArrayList<ContactData> lijst, ContactDataArrayAdapter adapter,
                         CustomListView lv) {
        String tekst = et.getText().toString().trim();
        if ("".equals(tekst)) {
            Toast.makeText(this, getString(R.string.jma_0150), Toast.LENGTH_LONG).show();
            return;
        }
        ContactData contactData = new ContactData();
        contactData.setDataType(type);
        contactData.setPerLocNr(recNr);
        contactData.setData(tekst);
        if (type == 1) {
            contactData.setMobilePhone(supportContacts.isValidMobileNumber(tekst));
            contactData.setMessages(contactData.getMobilePhone());
        }
        boolean primair = true;
        for (int i = 0; i < lijst.size(); i++) {
            if (lijst.get(i).getPrimair()) primair = false;
        }
        contactData.setPrimair(primair);
        lijst.add(contactData);
        adapter.notifyDataSetChanged();
        Support.setListViewHeightBasedOnChildren(this, lv, 32, true);
        et.setText("");
    }

    /**
     * Asks the date, then adds a primary event with the first label whose text is not yet used by
     * an item of this person or location or by a Today item (the adapter removes the text from both
     * lists again on delete). When all four texts are in use, the event is refused.
     */
    private void voegGebeurtenisToe() {
        Calendar nu = Calendar.getInstance();
        DatePickerDialog mPicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        for (int code = 0; code < gebeurtenisLabels.size(); code++) {
                            String naam;
                            if (code == 0) naam = getString(R.string.jec_0070) + contactNaam + getString(R.string.jec_0075);
                            else naam = gebeurtenisLabels.get(code) + " " + contactNaam;
                            if (!namen.contains(naam) && !itemsToday.contains(naam)) {
                                ContactData contactData = new ContactData();
                                contactData.setDataType(3);
                                contactData.setPerLocNr(recNr);
                                contactData.setLabelCode(code);
                                contactData.setData(naam);
                                // format = 2020-01-10
                                contactData.setDatum(String.format(Locale.US, "%04d", y) + "-" + String.format(Locale.US, "%02d", m + 1)
                                        + "-" + String.format(Locale.US, "%02d", d));
                                contactData.setPrimair(true);
                                gebeurtenissen.add(contactData);
                                namen.add(naam);
                                itemsToday.add(naam);
                                gAdapter.notifyDataSetChanged();
                                Support.setListViewHeightBasedOnChildren(EditContactData.this, gListView, 32, true);
                                return;
                            }
                        }
                        Toast.makeText(EditContactData.this, getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
                    }
                },
                nu.get(Calendar.YEAR), nu.get(Calendar.MONTH), nu.get(Calendar.DAY_OF_MONTH));
        mPicker.show();
    }

    public void initToolBar() {
        toolbar = findViewById(R.id.ECDToolbar);
        toolbar.setTitle(getString(R.string.title_activity_edit_contact_data));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back behaves exactly like Cancel: nothing is written.
     */
    @Override
    public void onBackPressed() {
        annuleer.performClick();
    }
}
