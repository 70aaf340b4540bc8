/*
 * Connects list items to the Android contacts provider and to messaging apps. The get methods read
 * a picked contact's phone numbers, e-mail addresses, events and photo into ContactData rows.
 * saveContactData stores those rows through DataBase under a packed status code built by
 * bepaalStatusCode, and turns primary events with a usable date into items whose day count comes
 * from getDays. saveLastChoice and saveLastDailedNumber later rewrite bits 1024 and up of stored
 * codes, and getInfoRegelsMessage reads those order bits back to mark the remembered channel that
 * verzendBericht uses. Each method that touches the database opens and closes its own DataBase.
 */
package com.obvavik.foranylistfree;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class SupportContacts {

    /**
     * Set once in the constructor and used for intents, toasts, string resources, the content
     * resolver and every DataBase opened here.
     */
    Context context;

    public SupportContacts(Context ctx) { context = ctx; }

    //bericht versturen dmv intents (2 = e-mail, 3 = whatsapp, 4 = sms)
    public void verzendBericht(int typebericht, String bestemming, String berichtinhoud) {
        // A type other than 2, 3 or 4 matches no case, so nothing is sent and no toast appears. In
        // all three branches an empty berichtinhoud adds no text, while a null one is not equal to
        // "" and is passed on.
        switch (typebericht) {
            case 2:
                // The mailto scheme with the address as its scheme-specific part limits the choice
                // to mail handlers. The same text is used as both subject and body.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",bestemming,null));
                if (!"".equals(berichtinhoud)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, berichtinhoud);
                    intent.putExtra(Intent.EXTRA_TEXT, berichtinhoud);
                }
                try {
                    // The chooser lets the user pick a mail app. If no app can take the intent,
                    // the ActivityNotFoundException is caught and a toast is shown instead of a
                    // crash.
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.jbr_0065)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, context.getString(R.string.jbr_0070), Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                PackageManager pm = context.getPackageManager();
                Boolean app_installed = false;
                // Asking the package manager for the com.whatsapp package info works as an install
                // check: NameNotFoundException means it is absent, so the link below is only
                // opened when the package exists.
                try {
                    //controleren of whatsapp geinstalleerd is
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                }
                catch(PackageManager.NameNotFoundException e){
                    app_installed = false;
                }
                if(app_installed) {
                    String toNumber = "https://wa.me/" + bestemming;
                    Uri phone = Uri.parse(toNumber);
                    if (!"".equals(berichtinhoud)) {
                        String s;
                        s = toNumber + "?text=" + berichtinhoud;
                        phone = Uri.parse(s);
                    }
                    Intent waIntent = new Intent(Intent.ACTION_VIEW, phone);
                    try {
                        context.startActivity(waIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, context.getString(R.string.jie_0090), Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(context, context.getString(R.string.jec_0095), Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                    PackageManager packageManager2 = context.getPackageManager();
                    // SMS is only tried on devices that report the telephony feature. Other
                    // devices get a different toast and no intent is started.
                    boolean bellen_to_sms = packageManager2.hasSystemFeature("android.hardware.telephony");
                    if (bellen_to_sms) {
                        try {
                            // The sms scheme carries the number, and the body goes into the
                            // sms_body extra, which messaging apps read.
                            Intent sendToIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                                    "sms", bestemming, null));
                            if (!"".equals(berichtinhoud)) {
                                sendToIntent.putExtra("sms_body", berichtinhoud);
                            }
                            context.startActivity(sendToIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, context.getString(R.string.jie_0090), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.jec_0090), Toast.LENGTH_LONG).show();
                    }
                break;
        }
    }

    //berichtregels samenstellen uit de opgeslagen contactinfo (e-mail, whatsapp en sms)
    public ArrayList<ContactData> getInfoRegelsMessage(int itemnr) {
        // Stored e-mail rows (type 2) and phone rows (type 1) for the item are loaded, and the
        // database is closed before the list is built. Every returned row is a new ContactData
        // copy.
        DataBase dbase= new DataBase(context);
        dbase.open();
        ArrayList<ContactData> emailCtdt = dbase.getContactInfo(itemnr, 2);
        ArrayList<ContactData> teleCtdt = dbase.getContactInfo(itemnr, 1);
        dbase.close();
        ArrayList<ContactData> infawls = new ArrayList<ContactData>();
        for (int indx1 = 0; indx1 < emailCtdt.size(); indx1++) {
            ContactData contData = new ContactData(emailCtdt.get(indx1));
            // The stored order works as a bit set of the last chosen channel: 2 for e-mail, 4 for
            // the app link, 8 for SMS. Here it is reduced to 1 when this row's bit is set and 0
            // otherwise, so the caller can highlight the remembered choice.
            int ctSText = (emailCtdt.get(indx1).getOrder()) & 2;
            if (ctSText == 2) {
                contData.setOrder(1);
            } else {
                contData.setOrder(0);
            }
            infawls.add(contData);
        }
        for (int indx1 = 0; indx1 < teleCtdt.size(); indx1++) {
            // Only phone rows flagged for messages produce output, each giving two rows: one with
            // picto code 3 and one with code 4. For example, stored order 4 gives the code-3 row
            // order 1 and the code-4 row order 0.
            if (teleCtdt.get(indx1).getMessages()) {
                //whatsapp
                ContactData contData = new ContactData(teleCtdt.get(indx1));
                contData.setPictoCode(3);
                int ctWA = (teleCtdt.get(indx1).getOrder()) & 4;
                if (ctWA == 4) {
                    contData.setOrder(1);
                } else {
                    contData.setOrder(0);
                }
                infawls.add(contData);
                //sms
                ContactData contData2 = new ContactData(teleCtdt.get(indx1));
                contData2.setPictoCode(4);
                int ctSt = (teleCtdt.get(indx1).getOrder()) & 8;
                if (ctSt == 8) {
                    contData2.setOrder(1);
                } else {
                    contData2.setOrder(0);
                }
                infawls.add(contData2);
            }
        }
        return infawls;
    }

    //opslaan laatst gekozen berichtsoort in de statuscode van de contactinfo
    public void saveLastChoice(int recordNrBS, ContactData contDt) {
        DataBase dbase= new DataBase(context);
        dbase.open();
        int recordNrS = dbase.getContactInfoStatusCode(recordNrBS);
        //vorige keuze wissen door de bits vanaf 2048 op nul te zetten
        dbase.updateContactInfoStatusCode(recordNrBS ,(recordNrS & 2047));
        // The code is read after the clearing, so when contDt is the same record as recordNrBS the
        // new bit is added to the cleared value. Example: 5065 & 2047 = 969, plus 2048 for e-mail
        // gives 3017. The values 2048, 4096 and 8192 are 1024 times the order bits 2, 4 and 8
        // tested in getInfoRegelsMessage.
        int statusCode = dbase.getContactInfoStatusCode(contDt.getRecordNr());
        switch (contDt.getPictoCode()) {
            case 2:
                dbase.updateContactInfoStatusCode(contDt.getRecordNr(), (statusCode & 2047) + 2048);//voor e-mail
                break;
            case 3:
                dbase.updateContactInfoStatusCode(contDt.getRecordNr(), (statusCode & 2047) + 4096);//voor whatsapp
                break;
            case 4:
                dbase.updateContactInfoStatusCode(contDt.getRecordNr(), (statusCode & 2047) + 8192);//voor sms
                break;
        }
        dbase.close();
    }

    //opslaan laatst gedialde nummer in de statuscode (bit 1024)
    public void saveLastDailedNumber (ContactData entryToSave,int recNrBD) {
        DataBase dbase= new DataBase(context);
        dbase.open();
        //vorige markering verwijderen
        if((entryToSave.getOrder() & 1) == 1 ) {
            int statusCode = dbase.getContactInfoStatusCode(entryToSave.getRecordNr());
            dbase.updateContactInfoStatusCode(entryToSave.getRecordNr(), statusCode - 1024);
        }
        int tempo = dbase.getContactInfoStatusCode(recNrBD);
        // The bit is added only when it is missing, so repeated calls for the same record never
        // carry into bit 2048. When both records are the same, the subtraction above followed by
        // this addition leaves the mark set.
        int tm1 = tempo & 1024;
        if (tm1 == 0) {
            tempo = tempo + 1024;
            dbase.updateContactInfoStatusCode(recNrBD,tempo);
        }
        dbase.close();
    }

    //de labels ophalen aanwezig in het android systeem, volgorde is hetzelfde als bij verkrijgen telefoonnrs contacten
    public ArrayList<String> getTelLabel() {
        ArrayList<String> tllsstr = new ArrayList<String>();
        // List index equals the label code set in getPhoneNumbers: 0 mobile, 1 home, 2 work, 3
        // other. Each label is cast because getTypeLabel returns a CharSequence.
        tllsstr.add((String) ContactsContract.CommonDataKinds.Phone.
                getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ""));
        tllsstr.add((String) ContactsContract.CommonDataKinds.Phone.
                getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_HOME, ""));
        tllsstr.add((String) ContactsContract.CommonDataKinds.Phone.
                getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK, ""));
        tllsstr.add((String) ContactsContract.CommonDataKinds.Phone.
                getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, ""));
        return tllsstr;
    }

    //de labels ophalen aanwezig in het android systeem, volgorde is hetzelfde als bij verkrijgen info email contacten
    public ArrayList<String> getEmailLabel() {
        ArrayList<String> emailLbls = new ArrayList<String>();
        // List index equals the label code set in getEmailAdresses: 0 home, 1 work, 2 other.
        // getEvents also uses index 2 as its fallback label.
        emailLbls.add((String) ContactsContract.CommonDataKinds.Email.
                getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_HOME, ""));
        emailLbls.add((String) ContactsContract.CommonDataKinds.Email.
                getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_WORK, ""));
        emailLbls.add((String) ContactsContract.CommonDataKinds.Email.
                getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_OTHER, ""));
        return emailLbls;
    }

    //controleren of naam al voorkomt in groep -2
    public boolean checkNaam(String title) {
        Boolean title_exists = false;
        DataBase dbase= new DataBase(context);
        dbase.open();
        // Only titles in group -2 are checked. contains uses exact String equality, so a match
        // differing only in case or spacing is not caught. A match shows the toast and returns
        // true so the caller can refuse the name.
        ArrayList<String> names = dbase.getItemsOfGroup(-2);
        dbase.close();
        if (names.contains(title)) {
            Toast.makeText(context, context.getString(R.string.jma_0045), Toast.LENGTH_LONG).show();
            title_exists = true;
        }
        return title_exists;
    }

    //profielfoto van het contact opslaan als jpg, geeft het pad terug of "" als dat niet lukt
    public String getprofilePhoto (String idContact) {
        boolean save_profilephoto = true;
        Bitmap phone_photo =null;
        String pref_filename = "Preferences";
        SharedPreferences preferences = context.getSharedPreferences(pref_filename, Context.MODE_PRIVATE);
        File image= null;
        boolean bmpload;

        try {
            // The contact id string is turned into a long to build the contact URI. The provider
            // returns a null stream when the contact has no photo, which leaves phone_photo null.
            InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(idContact)));
            if (photo_stream != null) {
                phone_photo = BitmapFactory.decodeStream(photo_stream);
                photo_stream.close();
            }
            bmpload = true;
        } catch (IOException e) {
            e.printStackTrace();
            bmpload = false;
        }
        // A missing photo, or a stream that did not decode into a bitmap, also counts as a failed
        // load. In that case nothing is written and the method returns "".
        if(phone_photo == null){bmpload=false;}
        save_profilephoto=bmpload;
        if (save_profilephoto) {
            // The file is named FAL- plus the local time to the second in yyyyMMdd_HHmmss form,
            // with a .jpg extension. It is placed in the directory that Support.getImagePath
            // derives from the Preferences file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "FAL" + "-" + timeStamp;
            File storageDir=  Support.getImagePath(preferences);
            image= new File(storageDir, imageFileName + ".jpg");
            try{
            FileOutputStream fos = new FileOutputStream(image);
            try {
            // The bitmap is written as JPEG at quality 100. The finally block closes the stream
            // even when compress or flush throws, and that exception then reaches the catch blocks
            // below.
            phone_photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            } finally {
            fos.close();
            }
            // The scan broadcast makes the new file visible to media apps. The bitmap is recycled
            // only after a successful write.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(image)));
            phone_photo.recycle();
            } catch (FileNotFoundException e) {e.printStackTrace(); save_profilephoto = false;} catch (IOException e) {e.printStackTrace(); save_profilephoto = false;
            }
        }
        String rtnImage="";
        // The absolute path is returned only when the file exists after writing. Every failure
        // path leaves the empty string.
        if (save_profilephoto) { String pth = image.getAbsolutePath();
            File jpg = new File(pth);
            if (jpg.exists()) {rtnImage = pth; }
        }
        return rtnImage;
    }

    //telefoon nummers ophalen uit contacten, geselecteerde contact id is parameter (label code mobile, home,work,other)
    public ArrayList<ContactData> getPhoneNumbers(String idContact) {
        // Rows are built from four queries: mobile, home and work by type, then every number of
        // the contact. telnummers records the numbers already taken, so the last pass adds only
        // numbers of other types, with label code 3.
        ArrayList<ContactData> infoRegels = new ArrayList<>();
        ArrayList<String> telnummers = new ArrayList<>();
        Cursor cursorPhone;
        //mobiel nummers
        cursorPhone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[] {idContact}, null);
        while (cursorPhone.moveToNext()) {
            ContactData infoRegel = new ContactData();
            infoRegel.setData(cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            infoRegel.setFromContacts(true);
            infoRegel.setLabelCode(0);
            infoRegel.setDataType(1);
            // A row gets the messages flag exactly when its number is classed as mobile for the
            // device locale. getInfoRegelsMessage later turns only flagged rows into app and SMS
            // choices.
            infoRegel.setMobilePhone(isValidMobileNumber(infoRegel.getData()));
            infoRegel.setMessages(infoRegel.getMobilePhone());
            infoRegels.add(infoRegel);
            telnummers.add(infoRegel.getData());
        }
        cursorPhone.close();
        //thuis
        cursorPhone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_HOME, new String[]{idContact}, null);
        while (cursorPhone.moveToNext()) {
            ContactData infoRegel = new ContactData();
            infoRegel.setData(cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            infoRegel.setFromContacts(true);
            infoRegel.setLabelCode(1);
            infoRegel.setDataType(1);
            infoRegel.setMobilePhone(isValidMobileNumber(infoRegel.getData()));
            infoRegel.setMessages(infoRegel.getMobilePhone());
            infoRegels.add(infoRegel);
            telnummers.add(infoRegel.getData());
        }
        cursorPhone.close();
        //werk
        cursorPhone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_WORK, new String[]{idContact}, null);
        while (cursorPhone.moveToNext()) {
            ContactData infoRegel = new ContactData();
            infoRegel.setData(cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            infoRegel.setFromContacts(true);
            infoRegel.setLabelCode(2);
            infoRegel.setDataType(1);
            infoRegel.setMobilePhone(isValidMobileNumber(infoRegel.getData()));
            infoRegel.setMessages(infoRegel.getMobilePhone());
            infoRegels.add(infoRegel);
            telnummers.add(infoRegel.getData());
        }
        cursorPhone.close();
        //overig
        cursorPhone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{idContact}, null);
        ArrayList<ContactData> anwsrt = new ArrayList<>();
        while (cursorPhone.moveToNext()) {
            ContactData infoRegelb = new ContactData();
            infoRegelb.setData(cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            infoRegelb.setFromContacts(true);
            infoRegelb.setLabelCode(3);
            infoRegelb.setDataType(1);
            infoRegelb.setMobilePhone(isValidMobileNumber(infoRegelb.getData()));
            infoRegelb.setMessages(infoRegelb.getMobilePhone());
            anwsrt.add(infoRegelb);
        }
        cursorPhone.close();
        for (int indx = 0; indx < anwsrt.size(); indx++) {
            // Numbers are compared as exact strings, so the same number written with different
            // spacing or prefix is added a second time.
            if (!telnummers.contains(anwsrt.get(indx).getData())) {
                infoRegels.add(anwsrt.get(indx));
            }
        }
        // After sorting with SorteerContactdata, whichever row comes first is the only one marked
        // primary. A contact without numbers gives an empty list and no primary.
        Collections.sort(infoRegels, new SorteerContactdata());
        if (infoRegels.size() > 0) {
            infoRegels.get(0).setPrimair(true);
        }
        ArrayList<ItemImageChangedList> aanSic = new ArrayList<>();
        ArrayList<String> aanSis = new ArrayList<>();
        return infoRegels;
    }

    //mailadressen ophalen uit contacten op basis contact id
    public ArrayList<ContactData> getEmailAdresses(String contactId) {
        // Follows the same pattern as getPhoneNumbers: home addresses get label 0, work addresses
        // get label 1, and then all addresses of the contact are read, keeping only unseen ones as
        // label 2.
        ArrayList<String> sts = new ArrayList<>();
        ArrayList<ContactData> resultaat = new ArrayList<>();
        ArrayList<String> emailaas = new ArrayList<>();
        Cursor cursorEmail;
        //thuis adressen
        cursorEmail = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Email.TYPE + " = " + ContactsContract.CommonDataKinds.Email.TYPE_HOME, new String[]{contactId}, null);
        while (cursorEmail.moveToNext()) {
            ContactData infoRegelb = new ContactData();
            infoRegelb.setData(cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
            infoRegelb.setFromContacts(true);
            infoRegelb.setLabelCode(0);
            infoRegelb.setDataType(2);
            resultaat.add(infoRegelb);
            emailaas.add(infoRegelb.getData());
        }
        cursorEmail.close();
        //werk adressen
        cursorEmail = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Email.TYPE + " = " + ContactsContract.CommonDataKinds.Email.TYPE_WORK, new String[]{contactId}, null);
        while (cursorEmail.moveToNext()) {
            ContactData infoRegelb = new ContactData();
            infoRegelb.setData(cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
            infoRegelb.setFromContacts(true);
            infoRegelb.setLabelCode(1);
            infoRegelb.setDataType(2);
            resultaat.add(infoRegelb);
            emailaas.add(infoRegelb.getData());
        }
        cursorEmail.close();
        //de overige adressen die nog niet gevonden zijn
        cursorEmail = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
        ArrayList<ContactData> anwsrt = new ArrayList<>();
        while (cursorEmail.moveToNext()) {
            ContactData infoRegelb = new ContactData();
            infoRegelb.setData(cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
            infoRegelb.setFromContacts(true);
            infoRegelb.setLabelCode(2);
            infoRegelb.setDataType(2);
            anwsrt.add(infoRegelb);
        }
        cursorEmail.close();
        for (int indx = 0; indx < anwsrt.size(); indx++) {
            if (!emailaas.contains(anwsrt.get(indx).getData())) {
                resultaat.add(anwsrt.get(indx));
            }
        }
        // The comparator decides which address becomes the single primary one, and an empty result
        // has none.
        Collections.sort(resultaat, new SorteerContactdata());
        if (resultaat.size() > 0) {
            resultaat.get(0).setPrimair(true);
        }
        return resultaat;
    }


    //gebeurtenissen ophalen
    public ArrayList<ContactData> getEvents(String idContact, String titleContact) {
        ArrayList<ContactData> infoRegels = new ArrayList<ContactData>();
        ArrayList<String> lbliststr= new ArrayList<String>();
        // Used only in the pre-Lollipop branch, where entry 2, the e-mail other label, serves as
        // the label for other events.
        ArrayList<String> lbls= getEmailLabel();

        //de labels voor de gebeurtenissen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lbliststr.add((String) ContactsContract.CommonDataKinds.Event.
                    getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, ""));
            lbliststr.add((String) context.getString(R.string.jec_0060));
            lbliststr.add((String) ContactsContract.CommonDataKinds.Event.
                    getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, ""));
            lbliststr.add((String) ContactsContract.CommonDataKinds.Event.
                    getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Event.TYPE_OTHER, ""));
        } else {
            lbliststr.add((String) context.getString(R.string.jec_0055));
            lbliststr.add((String) context.getString(R.string.jec_0060));
            lbliststr.add((String) context.getString(R.string.jec_0065));
            lbliststr.add((String) lbls.get(2));
        }
        //verjaardag ophalen
        Uri Content_Uri = ContactsContract.Data.CONTENT_URI;
        String[] selec2 = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Event.START_DATE};
        // Each query filters Data rows by the event MIME type and the contact id, both passed as
        // bound arguments, with the event type written into the SQL. The three passes differ only
        // in that type and in the label code they assign.
        String SELECT_BIRTHDAY =
                ContactsContract.Data.MIMETYPE + "= ?" + " AND " +
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE +
                        "= " + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
        String[] WHERE_PARAMS_BIRTHDAY = new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,idContact};
        Cursor cursor = context.getContentResolver().query( Content_Uri,selec2,SELECT_BIRTHDAY,WHERE_PARAMS_BIRTHDAY,null);
        while (cursor.moveToNext()) {
            ContactData infoRegelb = new ContactData();
            // Birthday text wraps the contact title between two app strings. Anniversary and other
            // events use their label plus a space and the title instead.
            infoRegelb.setData(context.getString(R.string.jec_0070) + titleContact + context.getString(R.string.jec_0075));
            infoRegelb.setDatum(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
            infoRegelb.setFromContacts(true);
            infoRegelb.setLabelCode(0);
            infoRegelb.setDataType(3);
            // Every event row is marked primary, so saveContactData tries to create an item for
            // each one that has a usable date.
            infoRegelb.setPrimair(true);
            infoRegels.add(infoRegelb);
        }
        cursor.close();
        //jubileum ophalen
        SELECT_BIRTHDAY =
                ContactsContract.Data.MIMETYPE + "= ?" + " AND " +
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE +
                        "= " + ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;
        WHERE_PARAMS_BIRTHDAY = new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,idContact};
        cursor = context.getContentResolver().query( Content_Uri,selec2,SELECT_BIRTHDAY,WHERE_PARAMS_BIRTHDAY,null);
        while (cursor.moveToNext()) {
            ContactData infoRegelb = new ContactData();
            infoRegelb.setData(lbliststr.get(2) + " " + titleContact);
            infoRegelb.setDatum(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
            infoRegelb.setFromContacts(true);
            infoRegelb.setLabelCode(2);
            infoRegelb.setDataType(3);
            infoRegelb.setPrimair(true);
            infoRegels.add(infoRegelb);
        }
        cursor.close();
        //overige gebeurtenis ophalen
        SELECT_BIRTHDAY =
                ContactsContract.Data.MIMETYPE + "= ?" + " AND " +
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE +
                        "= " + ContactsContract.CommonDataKinds.Event.TYPE_OTHER;
        WHERE_PARAMS_BIRTHDAY = new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,idContact};
        cursor = context.getContentResolver().query(Content_Uri,selec2,SELECT_BIRTHDAY,WHERE_PARAMS_BIRTHDAY,null);
        while(cursor.moveToNext()) {
            ContactData infoRegelb = new ContactData();
            infoRegelb.setData(lbliststr.get(3) + " " + titleContact);
            infoRegelb.setDatum(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
            infoRegelb.setFromContacts(true);
            infoRegelb.setLabelCode(3);
            infoRegelb.setDataType(3);
            infoRegelb.setPrimair(true);
            infoRegels.add(infoRegelb);
        }
        cursor.close();
        for (int indx=0; indx<infoRegels.size(); indx++) {
            //datum jjjjmmdd omzetten naar jjjj-mm-dd
            if (infoRegels.get(indx).getDatum().length() == 8) {
                String jrdgtoel = infoRegels.get(indx).getDatum();
                infoRegels.get(indx).setDatum(jrdgtoel.substring(0, 4) +
                        "-" + jrdgtoel.substring(4, 6) + "-" + jrdgtoel.substring(6, 8));
            }
        }
        return infoRegels;
    }

    //vaststellen statuscode
    public int bepaalStatusCode (ContactData infRgl) {
        // Everything is packed into one int: data type in the low bits (1 phone, 2 e-mail, 3
        // event, as set by the readers here), label code times 8, then 64 primary, 128 from
        // contacts, 256 messages, 512 mobile, and order times 1024. Labels and types up to 3 sum
        // to at most 27, so they stay below the 64 flag. Example: a primary mobile home number
        // from contacts with messages and order 0 gives 64+128+256+512+8+1 = 969.
        int statuscode=0;
        if(infRgl.getPrimair()){statuscode+=64;}
        if(infRgl.getFromContacts()){statuscode+=128;}
        if(infRgl.getMessages()){statuscode+=256;}
        if(infRgl.getMobilePhone()){statuscode+=512;}
        statuscode= statuscode+infRgl.getLabelCode()*8 + infRgl.getDataType();
        //order in de bits vanaf 1024
        statuscode += infRgl.getOrder()*1024;
        return statuscode;
    }

    //controleren of het nummer een mobiel nummer is volgens de landinstelling
   public boolean isValidMobileNumber(String number) {
        // A null or empty number is never treated as mobile.
        if (TextUtils.isEmpty(number)) {return false;}
        boolean test = false;
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The default locale's country is the region used for numbers without an international
            // prefix. Any parse error is swallowed and gives false. Only the MOBILE type counts,
            // so a number classed as FIXED_LINE_OR_MOBILE returns false.
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, Locale.getDefault().getCountry());
            PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(numberProto);
            if (numberType == PhoneNumberUtil.PhoneNumberType.MOBILE) {test=true;}
        }
        catch (Exception e) {
        }
        return test;
    }

    //contactgegevens opslaan in de database, gebeurtenissen worden als item aangemaakt of bijgewerkt
    public void saveContactData(int itemNr, boolean saveProfileFoto, String title, ArrayList<ContactData> rawContactDataList,
                                ArrayList<ContactData> addedContactDataList, ArrayList<ContactData> phoneCtDtToSave,
                                ArrayList<ContactData> entryListObsolete, SharedPreferences preferences) {
        // A single DataBase connection serves every write in this method and is closed at the end.
        DataBase dbase= new DataBase(context);
        dbase.open();
        Boolean picture = false;
        for (int indx = 0; indx < rawContactDataList.size(); indx++) {
            // Record number 0 means the row is not stored yet, so it is created; otherwise it is
            // updated. Created rows get an empty date, while updates pass the row's date. Neither
            // path links an item, so the last argument is 0.
            if (rawContactDataList.get(indx).getRecordNr() == 0) {
                    dbase.createContactInfo(itemNr, bepaalStatusCode(rawContactDataList.get(indx)),
                            "", rawContactDataList.get(indx).getData(), 0);
            } else {
                    dbase.updateContactInfo(rawContactDataList.get(indx).getRecordNr(),
                            bepaalStatusCode(rawContactDataList.get(indx)),
                            rawContactDataList.get(indx).getDatum(),rawContactDataList.get(indx).getData(), 0);
            }
        }
        for (int indx = 0; indx < addedContactDataList.size(); indx++) {
                if (addedContactDataList.get(indx).getRecordNr() == 0) {
                    dbase.createContactInfo(itemNr, bepaalStatusCode(addedContactDataList.get(indx)), "",
                            addedContactDataList.get(indx).getData(), 0);
            } else {
                    dbase.updateContactInfo(addedContactDataList.get(indx).getRecordNr(),bepaalStatusCode(addedContactDataList.get(indx)),
                            addedContactDataList.get(indx).getDatum(),addedContactDataList.get(indx).getData(), 0);
            }
        }
        //voorkom dubbele namen
        ArrayList<String> names= new ArrayList<>();
        // Names already linked to itemNr are loaded only when there are event rows to save. New
        // names are added during the loop, so two rows with the same text create only one link.
        if (phoneCtDtToSave.size() > 0) {
            names = dbase.getItemsFromPrilo(itemNr);
        }
        for (int indx=0; indx < phoneCtDtToSave.size(); indx++) {
            // getDays returns -1 for a missing or unparsable date or for 29 February. The daysLeft
            // >= 0 checks below then skip item creation and, for stored rows, remove any linked
            // item.
            int daysLeft = getDays(phoneCtDtToSave.get(indx).getDatum());
            int newItemNr=0;
            if (phoneCtDtToSave.get(indx).getRecordNr() == 0) {
                if (phoneCtDtToSave.get(indx).getPrimair() && (daysLeft >= 0)) {
                    //groep aanmaken als die nog niet bestaat
                    if (preferences.getInt("groepitemsperloc", 0) == 0) {
                        MainActivity.groepItemsPerLoc = (int)dbase.createEntry(context.getString(R.string.jma_0040), 10000,
                                0, -16777216,0,false,true,0,0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("groepitemsperloc", MainActivity.groepItemsPerLoc);
                        editor.commit();
                    }
                                        // The new item is filed under that group and then given
                                        // the number of days until the next occurrence of the
                                        // date.
                                        newItemNr = (int) dbase.createEntry(phoneCtDtToSave.get(indx).getData(), 0, 0, -16777216,
                                                MainActivity.groepItemsPerLoc, true, false, 21, 0);
                    dbase.updateDays(newItemNr, daysLeft);
                    // With a non-empty title, the item moves to group -1 and updateName is called
                    // with the title. The picture argument is always false here.
                    if (!"".equals(title)) {
                        dbase.updateGroup(newItemNr, -1);
                        dbase.updateName(newItemNr, phoneCtDtToSave.get(indx).getData(), true, picture, title);
                    }
                    if (!names.contains(phoneCtDtToSave.get(indx).getData())) {
                                                dbase.createEntryPrilo(newItemNr, itemNr, saveProfileFoto, -1);
                        names.add(phoneCtDtToSave.get(indx).getData());
                    }
                }
                // The contact info row stores the new item number, or 0 when no item was made.
                // Later saves find the linked item through getEventNr.
                dbase.createContactInfo(itemNr, bepaalStatusCode(phoneCtDtToSave.get(indx)),
                        phoneCtDtToSave.get(indx).getDatum(),
                        phoneCtDtToSave.get(indx).getData(), newItemNr);

            } else {
                if (phoneCtDtToSave.get(indx).getPrimair() && daysLeft >= 0) {
                    // An existing linked item is updated in place. Its picture, document, path,
                    // today value and time are taken from getSingleItem so they are kept.
                    if (phoneCtDtToSave.get(indx).getEventNr() > 0) {
                        Item sti = dbase.getSingleItem(phoneCtDtToSave.get(indx).getEventNr(),false);
                        dbase.updateName(phoneCtDtToSave.get(indx).getEventNr(), phoneCtDtToSave.get(indx).getData(),
                                sti.getPicture(), sti.getDocument(), sti.getPath());
                        dbase.updateDays(phoneCtDtToSave.get(indx).getEventNr(), daysLeft);
                        dbase.updateToday(phoneCtDtToSave.get(indx).getEventNr(),sti.getToday(),21,sti.getTime());
                    } else {
                        //groep aanmaken als die nog niet bestaat
                        if (preferences.getInt("groepitemsperloc", 0) == 0) {
                            MainActivity.groepItemsPerLoc = (int)dbase.createEntry(context.getString(R.string.jma_0040), 10000,
                                    0, -16777216,0,false,true,0,0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("groepitemsperloc", MainActivity.groepItemsPerLoc);
                            editor.commit();
                        }
                         newItemNr = (int)dbase.createEntry(phoneCtDtToSave.get(indx).getData(), 0, 0,
                                -16777216, MainActivity.groepItemsPerLoc, true, false,21,0);
                        dbase.updateDays(newItemNr, daysLeft);
                        if (!"".equals(title)) {
                            dbase.updateGroup(newItemNr, -1);
                            dbase.updateName(newItemNr, phoneCtDtToSave.get(indx).getData(), true, picture,title);
                        }
                        // The new item number is written back into the caller's row so that the
                        // updateContactInfo call below stores the link.
                        phoneCtDtToSave.get(indx).setEventNr(newItemNr);
                        if (!names.contains(phoneCtDtToSave.get(indx).getData())) {
                            dbase.createEntryPrilo(newItemNr, itemNr, saveProfileFoto, -1);
                            names.add(phoneCtDtToSave.get(indx).getData());
                        }
                    }
                } else if (phoneCtDtToSave.get(indx).getEventNr() > 0) {
                    dbase.deleteEntryReal(phoneCtDtToSave.get(indx).getEventNr());
                    phoneCtDtToSave.get(indx).setEventNr(0);
                }
                dbase.updateContactInfo(phoneCtDtToSave.get(indx).getRecordNr(),bepaalStatusCode(phoneCtDtToSave.get(indx)),
                        phoneCtDtToSave.get(indx).getDatum(),
                        phoneCtDtToSave.get(indx).getData(),phoneCtDtToSave.get(indx).getEventNr());
            }
        }
        // For removed rows, events first delete their linked item, and then the contact info row
        // is deleted if it was ever stored. Rows with record number 0 are skipped.
        for (int indx=0; indx<entryListObsolete.size(); indx++) {
            if (entryListObsolete.get(indx).getDataType() == 3) {
                if (entryListObsolete.get(indx).getEventNr() > 0) {
                    dbase.deleteEntryReal(entryListObsolete.get(indx).getEventNr());
                }
            }
            if(entryListObsolete.get(indx).getRecordNr() > 0) {
                dbase.deleteContactInfo(entryListObsolete.get(indx).getRecordNr());
            }
        }
        dbase.close();

    }

    //aantal dagen vanaf 1 januari 2015 tot de eerstvolgende keer dat de datum valt, -1 bij ongeldige datum of 29 februari
    private int  getDays(String datum) {
        int month;
        int day;
        // Accepted layouts are yyyyMMdd, --MM-DD and yyyy-MM-dd; the year is ignored in all three.
        // The month is made 0-based to match Calendar.
        if (datum==null) {return -1;}
        if (datum.length() == 8) {
            try {
                month = Integer.parseInt(datum.substring(4, 6)) - 1;
                day = Integer.parseInt(datum.substring(6, 8));
            } catch (Exception e) {return -1;}
        } else if (datum.startsWith("--")) {
            try {
                month = Integer.parseInt(datum.substring(2, 4)) - 1;
                day = Integer.parseInt(datum.substring(5, 7));
            } catch (Exception e) {return -1;}
        } else {
            // Any other string that is not 8 characters is read as yyyy-mm-dd. Shorter strings make
            // substring throw and return -1, and so do non-numeric parts.
            try {
                month = Integer.parseInt(datum.substring(5, 7)) - 1;
                day = Integer.parseInt(datum.substring(8, 10));
            } catch (Exception e) {return -1;}
        }
        //geen schrikkeldag
        if (month == 1 && day == 29) {
            return -1;
        } else {
            Calendar now = Calendar.getInstance();
            int jaar = Calendar.YEAR;
            int maand = Calendar.MONTH;
            int dag = Calendar.DAY_OF_MONTH;
            int realJaar = now.get(jaar);
            int realMonth = now.get(maand);
            int realDay = now.get(dag);
            // A date earlier in the year than today moves to next year. A date equal to today
            // stays in the current year.
            if (realMonth > month || (realMonth == month && realDay > day)) {
                //dit jaar al geweest
                realJaar += 1;
            }
            // Whole days are counted from midnight on 1 January 2015 to noon on the target date.
            // The extra half day keeps integer division from losing a day. Example: a target of 1
            // January 2016 is 365.5 days after the start and yields 365.
            Calendar begintijd =Calendar.getInstance();
            begintijd.set(2015, 0, 1, 0, 0, 0);
            long start = begintijd.getTimeInMillis();
            Calendar eindtijd = Calendar.getInstance();
            eindtijd.set(realJaar, month, day, 12, 0, 0);
            long nog = ((eindtijd.getTimeInMillis() - start) / 1000 / 60 / 60 / 24);
            return (int)nog;
        }
    }
}
