package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Main list screen. onActivityResult dispatches on the request code: 8 photo, 16 own recording, 32
 * chosen audio file, 48 contact, 52 new photo path, 64 video. Any other code is the result of
 * editing an item, and there the result code carries that item's row index. Most state lives in
 * public static fields that other classes can read and change, so they must be kept in step with
 * DynamicListView.mItemList2 and the database.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{

    // Global data elements
    public static ArrayList<Integer> positie = null; //List for positions in level
    /**
     * Index into positie for the level currently shown; positie.get(niveau) is the position
     * counter of that level.
     */
    public static int niveau = 0;        //Contains the level number
    /**
     * Used instead of parent as the parent of new items when parentIsPerloc is set.
     */
    public static int groepItemsPerLoc = 0; //bewaart het oorspronkelijke nummer van de groep
    static boolean doSave;
    /**
     * Cleared on every activity result.
     */
    public static boolean justEdit = false;
    public static EditText sqlName;
    public static ArrayList<String> mainItems;
    static int goodwill;
    ///////////////////////////////////////////////////
    SharedPreferences voorkeuren;
    public static DynamicListView listView;
    public static StableArrayAdapter adapter;
    public static ImageButton bOrder;
    public static boolean uitleg, extra, changed = false, search, today, parentIsPerloc;
    public static boolean shopList, locaties, autoRemovePictures, widget;
    public static int parent = 0, totaal, autoSort;
    public static String parentName;                    //Naam van de groep
    /**
     * -1 means the insertion pointer sits above the first row. New items go in at mItemSelected +
     * 1, so -1 inserts at index 0.
     */
    public static int mItemSelected = -1;               //Which item has been tapped.
    public static boolean uitleg5, uitleg6, rekenlijst, showValuta, showDecimalen;
    public static NumberFormat format;
    private String melding;
    private int posMain;
    private boolean daysHaveChanged;
    public static boolean isOrientationEnabled = false;
    /**
     * When true, the taken photo is copied into the image folder from the preferences, and the
     * original is deleted before the item is created.
     */
    private boolean moveMediaFile = false;    //signaal om bestand in Media Storage te verplaatsen
    ///////////////////////////////////////////////////
    private static File imagePath;        //Path to the foto (file)
    /**
     * These fields are static, so the name, file, Uri and time set before the camera or video
     * intent starts are still there when the result reaches a new instance of this activity in the
     * same process.
     */
    private static String imageName; //Title of the foto
    private static Uri imageUri;
    private static long mImageTakenTime; //bewaart de aanmaakdatum voor foto
    private ArrayList<String> alleItems;
    private SupportContacts supportContacts;
    private ArrayList<String> thisList;


    /**
     * In the media and contact branches "position" is the result code, and -1 is
     * Activity.RESULT_OK. In the last branch it is the row index of the edited item, and -2 with
     * request code 1 reports a moved row.
     */
    @Override
    protected void onActivityResult(int code, int position, Intent data)
    {
        //position is de resultcode, of de positie van het gewijzigde item in de lijst
        super.onActivityResult(code, position, data);
        // Set on every result, before the request code is looked at.
        doSave = true;
        justEdit = false; //Reset om autosave bij eerstvolgende keer weer goed te laten werken
        //////////////////////////////////////////////////////////
        //Result van afbeelding
        if(code == 8)
        {
            // imagePath must have been set before the camera started; with a null path nothing is
            // stored and only the failure toast shows.
            if(position == -1 && imagePath != null)
            {
                //Script om foto te verwerken
                Support.verwerkFoto(this, mImageTakenTime, imagePath, imageUri);
                //Foto verplaatsen als nodig
                if(moveMediaFile)
                {
                    File pad = Support.getImagePath(voorkeuren);
                    File nieuwe = new File(pad, imageName + ".jpg");
                    // The original is deleted only after the copy succeeded. On IOException the
                    // photo stays at imagePath, and the method returns before any record is made.
                    try {
                        copy(imagePath, nieuwe);
                        imagePath.delete();      //oude foto verwijderen
                        imagePath = nieuwe;      //Bewaren nieuwe pad
                    } catch(IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.jma_0310), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //////////////////////
                mItemSelected = checkPointer(mItemSelected);
                //////////////////////
                Item tmpItem = new Item(); //Create a temporary Item for the ArrayAdapter
                // New rows always go in directly below the selected row, and mItemSelected then
                // moves onto them, so repeated additions stack downwards in the order they arrive.
                tmpItem.setName(imageName);
                tmpItem.setParent(parent);
                // Items on a location take groepItemsPerLoc as their parent. The link to the
                // location itself is made by createEntryPrilo below, with parent.
                if(parentIsPerloc)       //Items op een locatie
                    tmpItem.setParent(groepItemsPerLoc);
                if( today & parent == 0)
                    tmpItem.setToday(true);
                tmpItem.setGroup(false);
                // Only in the photo and video branches does a parent below -1 make the new item a
                // group.
                if(parent < -1)
                    tmpItem.setGroup(true);
                DataBase hulpje = new DataBase(this);
                hulpje.open();
                // The record must be created first, because its id is needed by updateGroup,
                // updateName and createEntryPrilo.
                long veldID = hulpje.createEntry(imageName, 10000, 0, Color.BLACK, tmpItem.getParent(), tmpItem.getToday(), tmpItem.getGroup(), tmpItem.getRepeat(), tmpItem.getTime());
                tmpItem.setRecordnr((int) veldID);
                tmpItem.setPicture(true);
                tmpItem.setDocument(false);
                // Photos pass -1 and audio or video pass -2, and only when the parent is -1 or
                // higher. Clearing an attachment later writes 0.
                if(parent > -1)
                    hulpje.updateGroup((int) veldID, -1);
                hulpje.updateName((int) veldID, imageName, true, false, imagePath.toString());
                tmpItem.setPath(imagePath.toString());
                //Als het een item op een locatie is
                if(parentIsPerloc)
                {
                    long prilonr = hulpje.createEntryPrilo((int) veldID, parent, locaties, 0);
                    tmpItem.setPrilonr((int) prilonr);
                }
                hulpje.close();
                // checkPointer has corrected mItemSelected beforehand, so mItemSelected + 1 is an
                // index from 0 to size. The list insert comes after the database record exists.
                DynamicListView.mItemList2.add(mItemSelected + 1, tmpItem);
                positie.add(niveau, positie.get(niveau) + 1);    //increase position
                totaal++;       //Increase total
                toonParentName();
                sqlName.setText(null); //Empty the editText
                mItemSelected++;
                changed = true;
                // The order button shows the bottom image only when the new row is the last one,
                // for example row 4 in a list of 5.
                if(mItemSelected == DynamicListView.mItemList2.size() - 1)
                    bOrder.setImageResource(R.drawable.bottom);
                else
                    bOrder.setImageResource(R.drawable.middle);
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(sqlName.getWindowToken(), 0);
                // Portrait is forced unless isOrientationEnabled is set; only the photo and video
                // branches do this.
                if(!isOrientationEnabled)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                StableArrayAdapter.refresh(DynamicListView.mItemList2);
                // The selection flag and DynamicListView.oranje are both set before notifyAdapter,
                // so the redraw sees both.
                if(mItemSelected>-1 && mItemSelected<DynamicListView.mItemList2.size())
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
                DynamicListView.oranje = true;
                notifyAdapter();
                // The list is scrolled only when the new row is first or last; for rows in between
                // the scroll position does not change.
                if(mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0)
                {
                    listView.requestFocusFromTouch();
                    listView.setSelection(mItemSelected);
                }
            } else
                Toast.makeText(getApplicationContext(), getString(R.string.jma_0310), Toast.LENGTH_SHORT).show();
        }
        ///////////////////////////////////////////////////////////
        //Result van zelf opname
        else if(code == 16)
        {
            if(position == -1)
            {
                //Haal de naam en het pad van de opname op
                Bundle mString = data.getExtras(); //Haal de data op
                // The extras bundle and both the fileName and filePath strings must be present;
                // otherwise nothing is stored and a long toast is shown.
                if(mString != null)
                {
                    String audioName = mString.getString("fileName");
                    String audioPath = mString.getString("filePath");
                    ////////////////////////////////////
                    if(audioPath != null && audioName != null)
                    {
                        mItemSelected = checkPointer(mItemSelected);
                        ////////////////////////////////////
                        Item tmpItem = new Item(); //Create a temporary Item for the ArrayAdapter
                        tmpItem.setName(audioName);
                        tmpItem.setParent(parent);
                        if(parentIsPerloc)       //Items op een locatie
                            tmpItem.setParent(groepItemsPerLoc);
                        if( today & parent == 0)
                            tmpItem.setToday(true);
                        // Unlike the photo branch, a parent below -1 does not turn a recording
                        // into a group.
                        tmpItem.setGroup(false);
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        long veldID = hulpje.createEntry(audioName, 10000, 0, Color.BLACK, tmpItem.getParent(), tmpItem.getToday(), tmpItem.getGroup(), tmpItem.getRepeat(), tmpItem.getTime());
                        tmpItem.setRecordnr((int) veldID);
                        tmpItem.setPicture(false);
                        tmpItem.setDocument(true);
                        tmpItem.setAudio(true);
                        if(parent > -1)
                            hulpje.updateGroup((int) veldID, -2);
                        hulpje.updateName((int) veldID, audioName, false, true, audioPath);
                        tmpItem.setPath(audioPath);
                        //Als het een item op een locatie is
                        if(parentIsPerloc)
                        {
                            long prilonr = hulpje.createEntryPrilo((int) veldID, parent, locaties, 0);
                            tmpItem.setPrilonr((int) prilonr);
                        }
                        hulpje.close();
                        DynamicListView.mItemList2.add(mItemSelected + 1, tmpItem);
                        positie.add(niveau, positie.get(niveau) + 1);    //increase position
                        totaal++;       //Increase total
                        toonParentName();
                        sqlName.setText(null); //Empty the editText
                        mItemSelected++;
                        changed = true;
                        if(mItemSelected == DynamicListView.mItemList2.size() - 1)
                            bOrder.setImageResource(R.drawable.bottom);
                        else
                            bOrder.setImageResource(R.drawable.middle);
                        StableArrayAdapter.refresh(DynamicListView.mItemList2);
                        if(mItemSelected>-1 && mItemSelected<DynamicListView.mItemList2.size())
                            DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
                        DynamicListView.oranje = true;
                        notifyAdapter();
                        if(mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0)
                        {
                            listView.requestFocusFromTouch();
                            listView.setSelection(mItemSelected);
                        }
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getApplicationContext(), getString(R.string.jma_0310), Toast.LENGTH_SHORT).show();
        }
        ///////////////////////////////////////////////////////////
        //Result van opgezochte audio opname
        else if(code == 32)
        {
            if(position == -1)
            {
                // A null Intent ends here without a toast.
                if(data== null)     //Als hij niets meegestuurd heeft stop
                    return;
                Uri audioUri = data.getData();
                String[] projection = new String[1];
                projection[0] = MediaStore.Video.Media.DATA;
                // The MediaStore.Video DATA constant is the same "_data" column used by every
                // MediaStore media type, so it also reads the file path of an audio Uri.
                // loadInBackground is called directly, so the query runs on the calling thread.
                CursorLoader loader = new CursorLoader(this, audioUri, projection, null, null, null);
                ////////////////////////////////////
                Cursor cursor = loader.loadInBackground();
                if(cursor != null)
                {
                    //zo krijg je de absolute filename
                    int column_index;
                    try {
                        // getColumnIndexOrThrow throws when the provider offers no file path
                        // column; the cursor is closed before returning.
                        column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    } catch(IllegalArgumentException ex) {
                        Toast.makeText(getApplicationContext(), getString(R.string.jci_0117), Toast.LENGTH_LONG).show();
                        cursor.close();
                        return;
                    }
                    cursor.moveToFirst();
                    String audioPath = cursor.getString(column_index);
                    cursor.close();
                    if(audioPath != null)
                    {
                        String audioName;
                        File file = new File(audioPath);
                        if(file.exists())
                        {
                            audioName = file.getName();
                            // The file name becomes the item name: "my_song.mp3" becomes "my
                            // song". A name starting with its only dot keeps that part, since pos
                            // must be above 0.
                            audioName = audioName.replace("_", " ");
                            //Strip extension
                            if(audioName != null && !"".equals(audioName))
                            {
                                int pos = audioName.lastIndexOf('.');
                                if(pos > 0)   //not a hidden file
                                    audioName = audioName.substring(0,pos);
                            }
                            //Check op dubbele namen
                            for (int i = 0; i < DynamicListView.mItemList2.size(); i++)
                            {
                                // Duplicates are checked only against the rows in view. The first
                                // match appends " (" plus the current time as yyyyMMdd_HHmmss plus
                                // ")", and the new name is not checked again.
                                if (audioName.equals(DynamicListView.mItemList2.get(i).getName()))
                                {
                                    String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                    audioName += " (" + date + ")";
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // A path whose file does not exist gives a toast and no record.
                            Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(audioPath != null && audioName != null)
                        {
                            mItemSelected = checkPointer(mItemSelected);
                            ////////////////////////////////////
                            Item tmpItem = new Item(); //Create a temporary Item for the ArrayAdapter
                            tmpItem.setName(audioName);
                            tmpItem.setParent(parent);
                            if(parentIsPerloc)       //Items op een locatie
                                tmpItem.setParent(groepItemsPerLoc);
                            if( today & parent == 0)
                                tmpItem.setToday(true);
                            tmpItem.setGroup(false);
                            DataBase hulpje = new DataBase(this);
                            hulpje.open();
                            long veldID = hulpje.createEntry(audioName, 10000, 0, Color.BLACK, tmpItem.getParent(), tmpItem.getToday(), tmpItem.getGroup(), tmpItem.getRepeat(), tmpItem.getTime());
                            tmpItem.setRecordnr((int) veldID);
                            tmpItem.setPicture(false);
                            tmpItem.setDocument(true);
                            tmpItem.setAudio(true);
                            tmpItem.setVideo(false);
                            if(parent > -1)
                                hulpje.updateGroup((int) veldID, -2);
                            hulpje.updateName((int) veldID, audioName, false, true, audioPath);
                            tmpItem.setPath(audioPath);
                            //Als het een item op een locatie is
                            if(parentIsPerloc)
                            {
                                long prilonr = hulpje.createEntryPrilo((int) veldID, parent, locaties, 0);
                                tmpItem.setPrilonr((int) prilonr);
                            }
                            hulpje.close();
                            DynamicListView.mItemList2.add(mItemSelected + 1, tmpItem);
                            positie.add(niveau, positie.get(niveau) + 1);    //increase position
                            totaal++;       //Increase total
                            toonParentName();
                            sqlName.setText(null); //Empty the editText
                            mItemSelected++;
                            changed = true;
                            if(mItemSelected == DynamicListView.mItemList2.size() - 1)
                                bOrder.setImageResource(R.drawable.bottom);
                            else
                                bOrder.setImageResource(R.drawable.middle);
                            StableArrayAdapter.refresh(DynamicListView.mItemList2);
                            if(mItemSelected>-1 && mItemSelected<DynamicListView.mItemList2.size())
                                DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
                            DynamicListView.oranje = true;
                            notifyAdapter();
                            if(mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0)
                            {
                                listView.requestFocusFromTouch();
                                listView.setSelection(mItemSelected);
                            }
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getApplicationContext(), getString(R.string.jma_0310), Toast.LENGTH_SHORT).show();
        }
        /////////////////////////////////////////////////////////////////////////////
        //Result van gekozen contact
        else if(code == 48)
        {
            // Only RESULT_OK with an Intent continues; a cancel returns without a toast.
            if(position != -1)
                return;
            if(data== null)     //Als hij niets meegestuurd heeft stop
                return;
            String id = "", name = "";
            // getData() method will have the Content Uri of the selected contact
            Uri uri = data.getData();
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            // if the cursor returned is valid, get the id and the name
            if (c.moveToFirst())
            {
                int columnId = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                int columnName = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                id = c.getString(columnId);
                name = c.getString(columnName);
            }
            supportContacts = new SupportContacts(this); //class to support contacts
            // When checkNaam returns true the contact is not added and nothing is changed.
            if( supportContacts.checkNaam(name) )
                return;
            ///////////////////////////////
            String iconPath = ""; //initial clear
            // The profile photo is fetched only when WRITE_EXTERNAL_STORAGE is granted. Without it
            // iconPath stays empty and the contact is stored without a picture.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                iconPath = supportContacts.getprofilePhoto(id);
            /////////////////////////
            mItemSelected = checkPointer(mItemSelected);
            Item tmpItem = new Item(); //Create a temporary Item for the ArrayAdapter
            tmpItem.setName(name);
            // Contacts always become groups with parent -2, whatever list is shown, and never get
            // the today flag.
            tmpItem.setParent(-2);
            tmpItem.setToday(false);
            //Maak altijd groep
            tmpItem.setGroup(true);
            DataBase hulpje = new DataBase(this);
            hulpje.open();
            long veldID = hulpje.createEntry(name, 10000, 0, Color.BLACK,-2, false, true, 0, 0);
            tmpItem.setRecordnr((int) veldID);
            tmpItem.setPicture(false);
            tmpItem.setDocument(false);
            tmpItem.setAudio(false);
            //Save icon
            if(!"".equals(iconPath))
            {
                // The picture flag and path are set only when a profile photo was found.
                tmpItem.setPicture(true);
                tmpItem.setPath(iconPath);
                hulpje.updateName((int) veldID, name, true, false, iconPath);
            }
            hulpje.close();
            ArrayList<ContactData> phoneNrs = supportContacts.getPhoneNumbers(id);
            ArrayList<ContactData> emails = supportContacts.getEmailAdresses(id);
            ArrayList<ContactData> events = supportContacts.getEvents(id, name);
            // The phone and message state are held as "true" or "false" strings until they are
            // turned into booleans below.
            String telefoon = "false", sms = "false";
            if(phoneNrs.size() > 0)
                telefoon = "true";
            // Any e-mail address is enough for the message flag. Otherwise it is set by the first
            // phone number whose getMessages() is true, and the loop stops there.
            if(emails.size() > 0)
                sms = "true";
            for (int i = 0; i < phoneNrs.size(); i++)
            {
                //stop het zoeken
                if("true".equals(sms))
                    break;
                if (phoneNrs.get(i).getMessages())
                    sms = "true";
            }
            tmpItem.setPhone("true".equals(telefoon));
            tmpItem.setMessage("true".equals(sms));
            ArrayList<ContactData> social = new ArrayList<>();
            // An empty social list is passed, so no social entries are saved for a picked contact.
            supportContacts.saveContactData((int) veldID, false, iconPath, phoneNrs, emails, events, social, voorkeuren);
            // The count shown for a contact is its number of events.
            tmpItem.setAantal(events.size());   //Alle events tellen
            DynamicListView.mItemList2.add(mItemSelected + 1, tmpItem);
            positie.add(niveau, positie.get(niveau) + 1);    //increase position
            totaal++;       //Increase total
            toonParentName();
            sqlName.setText(null); //Empty the editText
            mItemSelected++;
            changed = true;
            if(mItemSelected == DynamicListView.mItemList2.size() - 1)
                bOrder.setImageResource(R.drawable.bottom);
            else
                bOrder.setImageResource(R.drawable.middle);
            StableArrayAdapter.refresh(DynamicListView.mItemList2);
            if(mItemSelected>-1 && mItemSelected<DynamicListView.mItemList2.size())
                DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
            DynamicListView.oranje = true;
            notifyAdapter();
            if(mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0)
            {
                listView.requestFocusFromTouch();
                listView.setSelection(mItemSelected);
            }
        }
        /////////////////////////////////////////////////////////////////////////////
        //Nieuw pad voor foto
        else if(code == 52)
        {
            if(position != -1)
                return;
            if(data== null)     //Als hij niets meegestuurd heeft stop
                return;
            String photoPath = "";
            //////////////////////////
            int positie = -1;
            Bundle extra = data.getExtras(); //Haal de data op

            if(extra!= null)
            {
                photoPath = extra.getString("picturePath");
                // Both a non-empty picturePath and a positionInLijst inside the list are required;
                // -1 is the default when the extra is absent.
                positie = extra.getInt("positionInLijst", -1);
            }
            if("".equals(photoPath))
                return;
            if(positie < 0)
                return;
            if(DynamicListView.mItemList2 == null)
                return;
            if(positie < 0 || positie >= DynamicListView.mItemList2.size())
                return;
            // Applies only to an item whose path is still empty, so a new photo never replaces an
            // existing picture or document path.
            if(!"".equals(DynamicListView.mItemList2.get(positie).getPath()))
                return;
            //OK er is een nieuw pad ingevuld
            DynamicListView.mItemList2.get(positie).setPicture(true);
            DynamicListView.mItemList2.get(positie).setPath(photoPath);
            DataBase hulpje = new DataBase(getApplicationContext());
            hulpje.open();
            hulpje.updateName(DynamicListView.mItemList2.get(positie).getRecordnr(), DynamicListView.mItemList2.get(positie).getName(), true, false, photoPath);
            // Event items linked to the contact (getContactInfo kind 3) get the same photo path
            // and group value -1.
            ArrayList<ContactData> events = hulpje.getContactInfo(DynamicListView.mItemList2.get(positie).getRecordnr(), 3); //events
            for (int i = 0; i < events.size(); i++)      //Update agenda items
            {
                Item temp = hulpje.getSingleItem(events.get(i).getEventNr(), false);
                hulpje.updateName(temp.getRecordnr(), temp.getName(), true, false, photoPath);
                hulpje.updateGroup(temp.getRecordnr() ,-1);
            }
            hulpje.close();
            notifyAdapter();
        }
        ///////////////////////////////////////////////////////////
        //Result van video
        else if(code == 64)
        {
            if(position == -1 && imagePath != null)
            {
                // Unlike the other branches, the pointer is corrected inline here. An out-of-range
                // value becomes the last index when the order button shows the bottom image,
                // otherwise -1, above the first row.
                if(mItemSelected>-1 && mItemSelected<DynamicListView.mItemList2.size())
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                if( mItemSelected < -1 || mItemSelected >= DynamicListView.mItemList2.size())
                    if(Support.checkImageResource(this, bOrder, R.drawable.bottom))
                        mItemSelected = DynamicListView.mItemList2.size()-1;
                    else
                        mItemSelected = -1;     //Ga naar de pointer
                Item tmpItem = new Item(); //Create a temporary Item for the ArrayAdapter
                tmpItem.setName(imageName);
                tmpItem.setParent(parent);
                if(parentIsPerloc)       //Items op een locatie
                    tmpItem.setParent(groepItemsPerLoc);
                if( today & parent == 0)
                    tmpItem.setToday(true);
                tmpItem.setGroup(false);
                if(parent < -1)
                    tmpItem.setGroup(true);
                DataBase hulpje = new DataBase(this);
                hulpje.open();
                long veldID = hulpje.createEntry(imageName, 10000, 0, Color.BLACK, tmpItem.getParent(), tmpItem.getToday(), tmpItem.getGroup(), tmpItem.getRepeat(), tmpItem.getTime());
                tmpItem.setRecordnr((int) veldID);
                tmpItem.setPicture(false);
                tmpItem.setDocument(true);
                tmpItem.setAudio(false);
                tmpItem.setVideo(true);
                if(parent > -1)
                    hulpje.updateGroup((int) veldID, -2);
                hulpje.updateName((int) veldID, imageName, true, false, imagePath.toString());
                tmpItem.setPath(imagePath.toString());
                //Als het een item op een locatie is
                if(parentIsPerloc)
                {
                    long prilonr = hulpje.createEntryPrilo((int) veldID, parent, locaties, 0);
                    tmpItem.setPrilonr((int) prilonr);
                }
                hulpje.close();
                DynamicListView.mItemList2.add(mItemSelected + 1, tmpItem);
                positie.add(niveau, positie.get(niveau) + 1);    //increase position
                totaal++;       //Increase total
                toonParentName();
                sqlName.setText(null); //Empty the editText
                mItemSelected++;
                changed = true;
                if(mItemSelected == DynamicListView.mItemList2.size() - 1)
                    bOrder.setImageResource(R.drawable.bottom);
                else
                    bOrder.setImageResource(R.drawable.middle);
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(sqlName.getWindowToken(), 0);
                if(!isOrientationEnabled)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                StableArrayAdapter.refresh(DynamicListView.mItemList2);
                if(mItemSelected>-1 && mItemSelected<DynamicListView.mItemList2.size())
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
                DynamicListView.oranje = true;
                notifyAdapter();
                if(mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0)
                {
                    listView.requestFocusFromTouch();
                    listView.setSelection(mItemSelected);
                }
            } else
                Toast.makeText(getApplicationContext(), getString(R.string.jma_0310), Toast.LENGTH_SHORT).show();
        }
        //////////////////
        //Gewijzigd item
        else
        {
            //Geldige positie in de lijst
            if(position != -1 && position >= 0 && position <= DynamicListView.mItemList2.size() - 1)
            {
                // Rows chosen from the widget are highlighted and scrolled so that two rows above
                // stay visible: position 5 scrolls to row 3, and positions 0 and 1 scroll to row
                // 0.
                if(widget)  //gebruiker heeft via de widget een item gekozen
                {
                    widget = false;
                    maakOranje(position);
                    int firstTab = position - 2;
                    if(firstTab < 0) firstTab=0;
                    listView.setSelection(firstTab);
                }

                ///////////////////////////////////////////
                if(data == null)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                    return;
                }
                // key3 means the item was deleted. Its reminder is removed first, while the row at
                // position still gives the record number, and then handleDelete takes over.
                if(data.hasExtra("key3"))
                {
                    Support.removeReminder(this, DynamicListView.mItemList2.get(position).getRecordnr());
                    handleDelete(position, code);
                    return;
                }
                // All extras are read up front, and the checks below compare them with the row at
                // position before anything is written. Bundle getters give false, 0 or 0.0 for an
                // absent key; a key6 of -1 means the parent stays as it is.
                String naam = data.getExtras().getString("key2");
                boolean tijdvak = data.getExtras().getBoolean("key4");
                boolean isGroep = data.getExtras().getBoolean("key5");
                int parentNummer = data.getExtras().getInt("key6");      //ParentNummer veranderen
                int kleur = data.getExtras().getInt("key7"); //Kleur = 0 betekent niets
                int dagen = data.getExtras().getInt("key91");        //aantal dagen
                String parentIstNaam = data.getExtras().getString("key25");
                //Repeat
                int herhaal = data.getExtras().getInt("key88");
                int uur_minuten = data.getExtras().getInt("key511");
                boolean kalender = data.getExtras().getBoolean("key89");
                //Finance gegevens
                boolean rekeningLijst = data.getExtras().getBoolean("key136");
                boolean sorteren = data.getExtras().getBoolean("key137");
                boolean lijst = data.getExtras().getBoolean("key138");
                boolean extraValuta = data.getExtras().getBoolean("key139");
                boolean extraDecimalen = data.getExtras().getBoolean("key140");
                boolean laatstArts = data.getExtras().getBoolean("key144");
                boolean recent = data.getExtras().getBoolean("key145");
                double number1 = data.getExtras().getDouble("key141");
                double number2 = data.getExtras().getDouble("key142");
                double number3 = data.getExtras().getDouble("key143");
                boolean doorhalen = data.getExtras().getBoolean("key96");
                boolean picSet = data.getExtras().getBoolean("picSet");
                boolean docSet = data.getExtras().getBoolean("docSet");
                boolean vidSet = data.getExtras().getBoolean("vidSet");
                boolean autoSet = data.getExtras().getBoolean("audSet");
                String picdocPath = data.getExtras().getString("picdocPath");
                //Stop als ParentNaam afwijkt van locatie
                if(parentIsPerloc && !parentIstNaam.contains(parentName))
                {
                    // In a location view, an item whose parent name no longer contains the
                    // location name is only removed from the view; nothing else is saved.
                    wisItem(position);   //Doe te verwijderen
                    return;
                }
                //Check for invalid name, ignore
                if("".equals(naam) || naam == null)
                {
                    // This pattern is used for every refusal below: with request code 1 this
                    // screen stays open, any other code finishes it, and nothing after the check
                    // is saved.
                    Toast.makeText(this, getString(R.string.jma_0150), Toast.LENGTH_SHORT).show();
                    if(code == 1)
                        return;
                    finish(); //Sluit de activity
                    return; //Geef niets door
                }
                ///////////////////////////////////////////
                // PictureUri
                ///////////////////////////////////////////
                if(picSet != DynamicListView.mItemList2.get(position).getPicture())  //picture Uri veranderen
                {
                    // Picture and document share the single path of an item. That is why the
                    // picture block runs first, and the document block below reads the picture
                    // flag it left behind.
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    if(picSet)   //picture true
                    {
                        // Group value -1 is written only for items whose parent is -1 or higher;
                        // items with a parent below -1 keep theirs.
                        if(DynamicListView.mItemList2.get(position).getParent() > -1)
                            hulpje.updateGroup(DynamicListView.mItemList2.get(position).getRecordnr(), -1);
                        DynamicListView.mItemList2.get(position).setPicture(true);
                        int recordnr = DynamicListView.mItemList2.get(position).getRecordnr();
                        String naam2 = DynamicListView.mItemList2.get(position).getName();
                        boolean picture = DynamicListView.mItemList2.get(position).getPicture();
                        boolean docs = DynamicListView.mItemList2.get(position).getDocument();
                        hulpje.updateName(recordnr, naam2, picture, docs, picdocPath);
                        DynamicListView.mItemList2.get(position).setPath(picdocPath);
                        //Ook agenda aan- en uitzetten
                        if(DynamicListView.mItemList2.get(position).getParent() < 0)
                        {
                            // For items with a negative parent the linked event items follow:
                            // picture on with the same path and group value -1, or picture off
                            // with an empty path and group value 0.
                            ArrayList<ContactData> events = hulpje.getContactInfo(DynamicListView.mItemList2.get(position).getRecordnr(), 3); //events
                            for (int i = 0; i < events.size(); i++)
                            {
                                Item temp = hulpje.getSingleItem(events.get(i).getEventNr(), false);
                                hulpje.updateName(temp.getRecordnr(), temp.getName(), true, false, picdocPath);
                                hulpje.updateGroup(temp.getRecordnr(), -1);
                            }
                        }
                    }
                    else
                    {
                        //Verwijder de foto als dat ingesteld is en de bijlage nergens anders gebruikt wordt
                        if(autoRemovePictures && DynamicListView.mItemList2.get(position).getPath()!=null&&DynamicListView.mItemList2.get(position).getPath().contains("ObvaVik/ObvaVik Images"))
                            if(hulpje.bijlageMagWeg(DynamicListView.mItemList2.get(position).getPath(),  1))
                            {
                                // The file is deleted only when autoRemovePictures is on, the path
                                // lies in the ObvaVik Images folder, and bijlageMagWeg reports
                                // it unused elsewhere. Its gallery entry is removed with it.
                                File pad = new File(DynamicListView.mItemList2.get(position).getPath());
                                if (pad.exists())
                                {
                                    //noinspection ResultOfMethodCallIgnored
                                    pad.delete();
                                    Support.removePictureFromGallary(this, DynamicListView.mItemList2.get(position).getPath());
                                }
                            }
                        DynamicListView.mItemList2.get(position).setPicture(false); //picture veranderen naar false
                        //Als geen document is verwijder path
                        if(!docSet)
                        {
                            // The path is cleared only when no document remains, since a remaining
                            // document still uses it.
                            if(DynamicListView.mItemList2.get(position).getParent() > -1)
                                hulpje.updateGroup(DynamicListView.mItemList2.get(position).getRecordnr(), (0));
                            DynamicListView.mItemList2.get(position).setPath("");
                        }
                        int recordnr = DynamicListView.mItemList2.get(position).getRecordnr();
                        String naam2 = DynamicListView.mItemList2.get(position).getName();
                        boolean picture = DynamicListView.mItemList2.get(position).getPicture();
                        boolean docs = DynamicListView.mItemList2.get(position).getDocument();
                        String document = DynamicListView.mItemList2.get(position).getPath();
                        hulpje.updateName(recordnr, naam2, picture, docs, document);
                        ///////////////////////
                        //Ook agenda aan- en uitzetten
                        if(DynamicListView.mItemList2.get(position).getParent() < 0)
                        {
                            ArrayList<ContactData> events = hulpje.getContactInfo(DynamicListView.mItemList2.get(position).getRecordnr(), 3); //events
                            for (int i = 0; i < events.size(); i++)
                            {
                                Item temp = hulpje.getSingleItem(events.get(i).getEventNr(), false);
                                hulpje.updateName(temp.getRecordnr(), temp.getName(), false, DynamicListView.mItemList2.get(position).getDocument(), "");
                                hulpje.updateGroup(temp.getRecordnr() ,0);
                            }
                        }
                    }
                    DynamicListView.mItemList2.get(position).setThumbnail(null );
                    hulpje.close();
                }
                //////////////////////////
                else if(picSet)   //picture true
                    if(!DynamicListView.mItemList2.get(position).getPath().equals(picdocPath))  //Pad veranderd
                    {
                        // A changed picture path deletes the old file under the same three
                        // conditions as turning the picture off. The events of a negative-parent
                        // item then take the new path.
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        //Verwijder de foto als dat ingesteld is en de bijlage nergens anders gebruikt wordt
                        if(autoRemovePictures && DynamicListView.mItemList2.get(position).getPath().contains("ObvaVik/ObvaVik Images"))
                            if(hulpje.bijlageMagWeg(DynamicListView.mItemList2.get(position).getPath(), 1))
                            {
                                File pad = new File(DynamicListView.mItemList2.get(position).getPath());
                                if (pad.exists())
                                {
                                    //noinspection ResultOfMethodCallIgnored
                                    pad.delete();
                                    Support.removePictureFromGallary(this, DynamicListView.mItemList2.get(position).getPath());
                                }
                            }
                        hulpje.updateName(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getName(), true,
                                DynamicListView.mItemList2.get(position).getDocument(), picdocPath);
                        DynamicListView.mItemList2.get(position).setPath(picdocPath);
                        //Ook agenda aanpassen
                        if(DynamicListView.mItemList2.get(position).getParent() < 0)
                        {
                            ArrayList<ContactData> events = hulpje.getContactInfo(DynamicListView.mItemList2.get(position).getRecordnr(), 3);
                            for (int i = 0; i < events.size(); i++)
                            {
                                Item temp = hulpje.getSingleItem(events.get(i).getEventNr(), false);
                                hulpje.updateName(temp.getRecordnr(), temp.getName(), true, DynamicListView.mItemList2.get(position).getDocument(), picdocPath);
                            }
                        }
                        hulpje.close();
                    }
                ///////////////////////////////////////////
                // DocumentUri
                ///////////////////////////////////////////
                if(docSet != DynamicListView.mItemList2.get(position).getDocument())  //document Uri veranderen
                {
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    if(docSet)    //document toevoegen
                    {
                        // Adding a document always writes -2, without the parent check used for
                        // pictures.
                        hulpje.updateGroup(DynamicListView.mItemList2.get(position).getRecordnr(), -2);
                        DynamicListView.mItemList2.get(position).setDocument(true);
                        DynamicListView.mItemList2.get(position).setVideo(vidSet);
                        DynamicListView.mItemList2.get(position).setAudio(autoSet);
                        hulpje.updateName(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getName(),
                                DynamicListView.mItemList2.get(position).getPicture(), true, picdocPath);
                        DynamicListView.mItemList2.get(position).setPath(picdocPath);
                    } else      //document verwijderen
                    {
                        DynamicListView.mItemList2.get(position).setDocument(false);
                        DynamicListView.mItemList2.get(position).setVideo(vidSet);
                        DynamicListView.mItemList2.get(position).setAudio(autoSet);
                        // Removing the document keeps the path while the picture stays, since the
                        // picture still uses it. Only when neither is left are group value 0 and
                        // an empty path written.
                        if(!picSet)
                        {
                            hulpje.updateGroup(DynamicListView.mItemList2.get(position).getRecordnr(), (0));
                            DynamicListView.mItemList2.get(position).setPath("");
                        }
                        hulpje.updateName(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getName(), DynamicListView.mItemList2.get(position).getPicture(), false, DynamicListView.mItemList2.get(position).getPath());
                    }
                    hulpje.close();
                } else if(docSet) //document true
                    if(!DynamicListView.mItemList2.get(position).getPath().equals(picdocPath))  //Pad veranderd
                    {
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        hulpje.updateName(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getName(), DynamicListView.mItemList2.get(position).getPicture(), true, picdocPath);
                        DynamicListView.mItemList2.get(position).setPath(picdocPath);
                        DynamicListView.mItemList2.get(position).setVideo(vidSet);
                        DynamicListView.mItemList2.get(position).setAudio(autoSet);
                        hulpje.close();
                    }
                // The thumbnail is dropped on every edit, not only when a path changed.
                DynamicListView.mItemList2.get(position).setThumbnail(null );
                ///////////////////////////////////////////
                boolean sharp;
                // sharp marks that the reminder must be rebuilt. A time or day change further down
                // sets it as well.
                if(doorhalen != DynamicListView.mItemList2.get(position).getStrike())
                {
                    sharp = true; //Nodig voor het zetten van de reminder
                    DynamicListView.mItemList2.get(position).setStrike(doorhalen);
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    hulpje.updateStrike(DynamicListView.mItemList2.get(position).getRecordnr(), doorhalen);
                    hulpje.close();
                } else
                    sharp = false;
                //Kijk of kleur verandert
                if(kleur != 0)
                    if(kleur != DynamicListView.mItemList2.get(position).getColor())
                    {
                        DynamicListView.mItemList2.get(position).setColor(kleur);
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        hulpje.updateColor(DynamicListView.mItemList2.get(position).getRecordnr(), kleur);
                        hulpje.close();
                        // The first colour change sets uitleg5 unless uitleg is on.
                        if( !uitleg && !uitleg5)
                            uitleg5 = true;
                    }
                ////////////////////////////////////
                //Sla groep gegevens op
                if(DynamicListView.mItemList2.get(position).getGroup() && isGroep)
                {
                    // Group settings are saved here only when the row already was a group and
                    // stays one. An item becoming a group gets its value in the item-to-group step
                    // below.
                    Support.groepWaardeOpslaan(this, DynamicListView.mItemList2.get(position).getRecordnr(), rekeningLijst, sorteren, kalender, lijst, extraValuta, extraDecimalen, laatstArts, recent);
                }
                if(lijst)     //rekenlijst?
                {
                    Boolean valuta0 = DynamicListView.mItemList2.get(position).getValuta();   //Huidige instelling voor 'Valuta'
                    Boolean decimalen0 = DynamicListView.mItemList2.get(position).getDecimalen();       //Huidige instelling voor 'Decimalen'
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    int temp;
                    boolean omrekenen;
                    boolean valuta;
                    boolean decimalen;
                    // At the top level or on a location, the settings come from the group value of
                    // the record returned by getGrandParent. Inside a group, the shown list's own
                    // settings are used.
                    if(parent < 1 || parentIsPerloc)    //kijk welke grootouder
                    {
                        temp = hulpje.getGrandParent(DynamicListView.mItemList2.get(position).getRecordnr());
                        int kenmerk = hulpje.getGroupValue(temp);
                        // The same bits are written in the item-to-group step: 0x400 rekenlijst,
                        // 0x800 valuta, 0x1000 decimalen.
                        decimalen = (kenmerk & 0x1000) == 0x1000;
                        omrekenen = (kenmerk & 0x400) == 0x400;
                        valuta = (kenmerk & 0x800) == 0x800;
                    }
                    else
                    {
                        omrekenen = rekenlijst;
                        valuta = showValuta;
                        decimalen = showDecimalen;
                        temp = parent;
                    }
                    if(omrekenen)
                    {
                        if(valuta != extraValuta || decimalen != extraDecimalen)
                        {
                            // When the display of an enclosing rekenlijst changes, the walk climbs
                            // while the next level up is not 0 and still carries 0x400. Example:
                            // temp is C, the level above C is B with 0x400, the level above B is A
                            // with 0x400, and above A is 0; temp ends at A and reformatting starts
                            // there.
                            int t2 = hulpje.getGrandParent(temp);
                            int kenmerk = hulpje.getGroupValue(t2);
                            //Zoek de bovenste rekenlijst
                            while (t2 != 0 && (kenmerk & 0x400) == 0x400)
                            {
                                temp = t2;              //save old value
                                t2 = hulpje.getGrandParent(t2);
                                kenmerk = hulpje.getGroupValue(t2);
                            }
                            reFormatRekenlijsten(temp, extraValuta, extraDecimalen);
                        }
                    } else if(!DynamicListView.mItemList2.get(position).getGroup())
                        reFormatRekenlijsten(DynamicListView.mItemList2.get(position).getRecordnr(), extraValuta, extraDecimalen);
                    //Als de instelling van een groep anders was
                    else if(extraValuta != valuta0 || extraDecimalen != decimalen0)
                        reFormatRekenlijsten(DynamicListView.mItemList2.get(position).getRecordnr(), extraValuta, extraDecimalen);
                    //Bereken totaal van binnenste groep
                    DynamicListView.mItemList2.get(position).setTotal(hulpje.getTotalCheckedUnchecked(DynamicListView.mItemList2.get(position).getRecordnr(), false, false, false));
                    hulpje.close();
                    DynamicListView.mItemList2.get(position).setRekenlijst(lijst);
                    DynamicListView.mItemList2.get(position).setValuta(extraValuta);
                    DynamicListView.mItemList2.get(position).setDecimalen(extraDecimalen);
                    // When the shown list is itself a rekenlijst, the global format and every row
                    // in view switch to the new valuta and decimalen, not just the edited row.
                    if(rekenlijst)
                    {
                        format = Support.getFormat(extraValuta, extraDecimalen);
                        //Voer dit ook uit voor alle items in de lijst
                        for(int i=0; i<DynamicListView.mItemList2.size();i++)
                        {
                            DynamicListView.mItemList2.get(i).setValuta(extraValuta);
                            DynamicListView.mItemList2.get(i).setDecimalen(extraDecimalen);
                        }
                    }
                    notifyAdapter(); //Ververs ook het totaalbedrag in de header
                } else if(DynamicListView.mItemList2.get(position).getRekenlijst())
                {
                    DynamicListView.mItemList2.get(position).setRekenlijst(false);
                    notifyAdapter(); //Ververs ook het totaalbedrag in de header
                }
                // For plain items in a rekenlijst, number1 and number2 are stored as the numbers
                // and number3 as the total.
                if(rekenlijst && !isGroep) //Extra getallen aanpassen
                {
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    hulpje.updateNumbers(DynamicListView.mItemList2.get(position).getRecordnr(), number1, number2); //number3 is totaal
                    //Ook getotaliseerd bedrag aanpassen
                    hulpje.updateTotal(DynamicListView.mItemList2.get(position).getRecordnr(), number3);
                    if(shopList)    //Als dit een winkellijst is ook hoeveelheid bijhouden
                    {
                        // The quantity is stored as (int) number1, so 2.5 is saved as 2 while the
                        // row keeps 2.5.
                        hulpje.updateQuantity(DynamicListView.mItemList2.get(position).getRecordnr(), (int) number1, DynamicListView.mItemList2.get(position).getStrike());
                        DynamicListView.mItemList2.get(position).setQuantity(number1);
                    }
                    hulpje.close();
                    DynamicListView.mItemList2.get(position).setTotal(number3);   //ook totaal aanpassen
                }
                // Repeat and time go in the same updateToday call, which keeps the row's current
                // today flag.
                if(herhaal != DynamicListView.mItemList2.get(position).getRepeat())   //Herhaling ?
                {
                    DynamicListView.mItemList2.get(position).setRepeat(herhaal);
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    hulpje.updateToday(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getToday(), herhaal, uur_minuten);
                    hulpje.close();
                }
                // trigger asks autoSortAndSetPointer to re-sort; a change of time, days or name
                // sets it.
                boolean trigger;    //Nodig voor autoSort
                if(uur_minuten != DynamicListView.mItemList2.get(position).getTime())   //tijd veranderd ?
                {
                    DynamicListView.mItemList2.get(position).setTime(uur_minuten);
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    // With repeat 13 and a year set, 21 is written instead; the row itself keeps
                    // 13.
                    if(DynamicListView.mItemList2.get(position).getRepeat() == 13 && DynamicListView.mItemList2.get(position).getJaartal() > 0)
                        hulpje.updateToday(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getToday(), 21, uur_minuten);   //gecorrigeerde repeat
                    else
                        hulpje.updateToday(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getToday(), herhaal, uur_minuten);
                    hulpje.close();
                    trigger = true;
                    sharp = true;
                } else
                    trigger = false;
                ///////////////////////////////////////////
                //Kijk of het item al in de today lijst bestaat
                if(tijdvak && (tijdvak != DynamicListView.mItemList2.get(position).getToday() || !naam.equals(DynamicListView.mItemList2.get(position).getName())))
                {
                    // An item entering the today list, or renamed while in it, may not take a name
                    // that is already among the today items.
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    ArrayList<String> todays = hulpje.getTodayItems();
                    hulpje.close();
                    if(todays.contains(naam))
                    {
                        Toast.makeText(this, getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
                        if(code == 1)
                            return;
                        finish(); //Sluit de activity
                        return; //Geef niets door
                    }
                }
                ///////////////////////////////////////////
                //aantal dagen
                if(dagen != DynamicListView.mItemList2.get(position).getDays())
                {
                    daysHaveChanged = true;
                    DynamicListView.mItemList2.get(position).setDays(dagen);
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    hulpje.updateDays(DynamicListView.mItemList2.get(position).getRecordnr(), dagen);
                    // A changed day count also resets the today order of the record to 0.
                    hulpje.updateVolgordeToday(DynamicListView.mItemList2.get(position).getRecordnr(), 0);
                    hulpje.close();
                    // For request code 2, the saved position of the current Scheduled level is
                    // reset to -1 unless searching. The index is bounds-checked first.
                    if(code == 2)
                    {
                        //sPositie
                        if (!search && Scheduled.sNiveau > -1 && Scheduled.sNiveau < Scheduled.sPositie.size())
                            Scheduled.sPositie.set(Scheduled.sNiveau, -1);
                    }
                    trigger = true;
                    sharp = true;
                } else
                    daysHaveChanged = false;
                ////////////////////////////////////
                //Verplaatsen naar een andere groep ?
                ////////////////////////////////////
                int ouder = parent;
                // In the today view a row can come from any group, so its own parent is the
                // starting point; elsewhere it is the parent of the shown list.
                if(today )
                    ouder = DynamicListView.mItemList2.get(position).getParent();
                int nieuweGouder = parentNummer; //Nieuwe parent
                if(nieuweGouder == -1)
                    nieuweGouder = ouder;
                // A move happens only to a parent of 0 or higher that differs from the current
                // one, and the target may not already hold a child with the new name.
                if(nieuweGouder > -1 && ouder != nieuweGouder)
                {
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    ArrayList<String> kinderen = hulpje.getItemsOfGroup(nieuweGouder);
                    hulpje.close();
                    if(kinderen.contains(naam))
                    {
                        Toast.makeText(this, getString(R.string.jma_0155), Toast.LENGTH_LONG).show();
                        if(code == 1)
                            return;
                        finish(); //Sluit de activity
                        return; //Geef niets door
                    }
                    // The target group is looked up among the rows in view so its count can be
                    // raised. For a rekenlijst its total also grows by the item's total, e.g.
                    // 12.50 plus 3.25 gives 15.75. If the group is not in view, only the database
                    // changes.
                    int groepPos = 0;
                    while(groepPos<DynamicListView.mItemList2.size())
                    {
                        if(DynamicListView.mItemList2.get(groepPos).getGroup() && DynamicListView.mItemList2.get(groepPos).getRecordnr() == parentNummer)
                            break;
                        groepPos++;
                    }
                    //Verhoog aantal items met 1
                    if(groepPos<DynamicListView.mItemList2.size()) {
                        DynamicListView.mItemList2.get(groepPos).setAantal(DynamicListView.mItemList2.get(groepPos).getAantal() + 1);
                        //Bij een rekenlijst ook het totaal van de groep updaten
                        if(DynamicListView.mItemList2.get(groepPos).getRekenlijst())
                        {
                            double amountInParent = DynamicListView.mItemList2.get(groepPos).getTotal();
                            double amountInItem = DynamicListView.mItemList2.get(position).getTotal();
                            amountInParent = (amountInParent+amountInItem);
                            DynamicListView.mItemList2.get(groepPos).setTotal(amountInParent);
                        }
                    }
                    hulpje = new DataBase(this);
                    hulpje.open();
                    // Parent, name, attachment, today flag, colour, repeat and time are all
                    // written here in one call. The move returns before the later steps that would
                    // otherwise save them.
                    hulpje.updateParent(DynamicListView.mItemList2.get(position).getRecordnr(), nieuweGouder); //Update ouder
                    hulpje.updateEntry(DynamicListView.mItemList2.get(position).getRecordnr(), naam,DynamicListView.mItemList2.get(position).getPicture(),DynamicListView.mItemList2.get(position).getDocument(), DynamicListView.mItemList2.get(position).getPath(), tijdvak, DynamicListView.mItemList2.get(position).getColor(), herhaal, uur_minuten);
                    hulpje.updateVolgorde(DynamicListView.mItemList2.get(position).getRecordnr(), 0);   //update volgorde
                    hulpje.close();
                    DynamicListView.mItemList2.get(position).setParent(nieuweGouder);
                    DynamicListView.mItemList2.get(position).setName(naam);
                    // The moved row leaves the view except on a location view, or in a top-level
                    // today view while it stays a today item.
                    if(!parentIsPerloc && (!today | (today && parent > 0) | (today && !tijdvak)))
                        wisItem(position);
                    if(code == 1)
                        return;
                    // In search mode the position counter of the current level is reset to -1.
                    if(search)
                        positie.set(niveau, -1);
                    finish(); //Sluit de activity
                    return;
                }
                ////////////////////////////////////
                //Aanpassen naam en/of tijdsduur
                ////////////////////////////////////
                mainItems = new ArrayList<>();
                // mainItems is rebuilt on every edit but filled only in the top-level today view;
                // elsewhere it stays empty.
                if( today  && parent == 0)
                {
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();        //Maak verbinding met database
                    mainItems = hulpje.getItemsAI(0);
                    hulpje.close();
                }
                ////////////////////////////////////////
                //Check whether Items and Groups mixed up
                ////////////////////////////////////////
                if(naam.equals(DynamicListView.mItemList2.get(position).getName()) && (isGroep != DynamicListView.mItemList2.get(position).getGroup()))
                {
                    // Reached only when the name is unchanged and the group flag differs.
                    if (isGroep)    //Item wordt een groep
                    {
                        if(!uitleg && !uitleg6)
                            uitleg6 = true;
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        int groupValue = 0;
                        if(parent > 0)  //het is een group
                            groupValue = hulpje.getGroupValue(parent);
                        ArrayList<String> parents = hulpje.getAllGroupNames();
                        int locCount = hulpje.getAantalPerloc();
                        // Location groups are subtracted from the group count, but never more than
                        // 10 of them.
                        if(locCount > 10)
                            locCount = 10;
                        hulpje.close();
                        int limit = 10;
                        if(extra)
                            limit = 15 + goodwill;
                        // Example: 14 group names, 3 location groups and no extra give 14 - 1 - 3
                        // = 10, which reaches the limit of 10, so koopMelding is shown instead of
                        // the change. With extra the limit is 15 + goodwill.
                        if(parents.size()-1 - locCount >= limit)
                        {
                            koopMelding();
                            if(code == 1)
                                return;
                            finish(); //Sluit de activity
                            return; //Geef niets door
                        }
                        DynamicListView.mItemList2.get(position).setGroup(isGroep); //Stelt in dat het een group is
                        // Bit layout: 1 is always set, 5 with rekeningLijst, 0x8 sorteren, 0x10
                        // kalender, 0x400 rekenlijst, 0x800 valuta, 0x1000 decimalen. 0x2000 and
                        // 0x4000 are set when laatstArts and recent are off, and the 0x3c0 bits
                        // are copied from the parent group's value, which is 0 at the top level.
                        // Example: rekeningLijst, sorteren and lijst on, the rest off, no parent
                        // value: 5 | 0x8 | 0x400 | 0x2000 | 0x4000 = 0x640D.
                        int opslaan;
                        //rekeningLijst
                        if (rekeningLijst)
                            opslaan = 5;
                        else
                            opslaan = 1;
                        if (sorteren)
                            opslaan |= 0x8;
                        if (kalender)
                            opslaan |= 0x10;
                        //Bewaar wat er was
                        opslaan |= (groupValue & 0x3c0);
                        if(lijst)
                            opslaan |= 0x400;       //toevoegen rekenlijst kenmerk
                        if(extraValuta)
                            opslaan |= 0x800;       //toevoegen valuta kenmerk
                        if(extraDecimalen)
                            opslaan |= 0x1000;      //toevoegen decimalen
                        if(!laatstArts)
                            opslaan |= 0x2000;
                        if(!recent)
                            opslaan |= 0x4000;
                        hulpje = new DataBase(this);
                        hulpje.open();
                        hulpje.updateGroup(DynamicListView.mItemList2.get(position).getRecordnr(), opslaan);
                        hulpje.close();
                    }
                    else       //Groep wordt een item
                    {
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        // On a location, a group with more than one location entry cannot become
                        // an item. All top-level items and the names in view are kept for the name
                        // checks in the dialog.
                        if(parentIsPerloc)
                        {
                            ArrayList<String> heleLijst = hulpje.getPriloItems(DynamicListView.mItemList2.get(position).getRecordnr(), 0, true, true);
                            if(heleLijst.size() > 1)
                            {
                                Toast.makeText(this, getString(R.string.jma_0165), Toast.LENGTH_LONG).show();
                                if(code == 1)
                                    return;
                                finish(); //Sluit de activity
                                return; //Geef niets door
                            }
                            alleItems = hulpje.getItems(0);
                            thisList = new ArrayList<>();
                            for(int i=0; i<DynamicListView.mItemList2.size();i++)
                                thisList.add(i, DynamicListView.mItemList2.get(i).getName());
                        }
                        // Children are read now, and the dialog works on these lists rather than
                        // on a fresh query.
                        ArrayList<Integer> detetes = hulpje.getRecordnummers(DynamicListView.mItemList2.get(position).getRecordnr(), today);
                        ArrayList<String> entries = hulpje.getItems(DynamicListView.mItemList2.get(position).getRecordnr());
                        ArrayList<Item> nietVoltooid = hulpje.getItems2(DynamicListView.mItemList2.get(position).getRecordnr(),false, false, today, false, false);
                        hulpje.close();
                        // A group without children turns into an item at once; with children the
                        // user is asked first.
                        if(detetes.size() > 0)
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setTitle(getString(R.string.algemeen_0040) + ": " + DynamicListView.mItemList2.get(position).getName());
                            alert.setMessage(getString(R.string.jma_0175));
                            alert.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // posMain is looked up only in the today view and is used only
                                    // there, as the today order of moved children (posMain + 1).
                                    if(today)
                                        posMain = mainItems.indexOf(DynamicListView.mItemList2.get(position).getName());
                                    DataBase hulpje = new DataBase(MainActivity.this);
                                    hulpje.open();
                                    boolean allesVerplaatst = true;
                                    // detetes, entries and nietVoltooid are read with the same
                                    // index i, so this loop relies on the three queries returning
                                    // the same records, in the same order and number.
                                    for (int i = 0; i < detetes.size(); i++)
                                    {
                                        boolean bestaatAl;
                                        // Name clash rules: outside location and today views,
                                        // names in view are checked; the today view also checks
                                        // mainItems; a location view checks all top-level items
                                        // and the names in view. A child that clashes stays in the
                                        // group.
                                        if(!parentIsPerloc)
                                            if(!today)
                                                bestaatAl = StableArrayAdapter.mIdMap.containsKey(entries.get(i));
                                            else
                                                bestaatAl = StableArrayAdapter.mIdMap.containsKey(entries.get(i)) || mainItems.contains(entries.get(i));
                                        else
                                        {
                                            bestaatAl = alleItems.contains(entries.get(i));
                                            if(thisList.contains(entries.get(i)))
                                                bestaatAl = true;
                                        }
                                        if(bestaatAl)        //Als hij dezelfde naam heeft als een bestaand item
                                        {
                                            allesVerplaatst = false;
                                            continue;
                                        }
                                        //else OK item erbij voegen
                                        int nieuwPositie = position + 1;
                                        int yPositie = posMain + 1;
                                        // Each kept child is inserted at position + 1, right under
                                        // the group, so the children come out in reverse order:
                                        // children A, B, C end up as rows C, B, A below the group.
                                        DynamicListView.mItemList2.add(nieuwPositie, nietVoltooid.get(i));
                                        if(parentIsPerloc)
                                        {
                                            DynamicListView.mItemList2.get(nieuwPositie).setParent(0);
                                            hulpje.updateParent(DynamicListView.mItemList2.get(nieuwPositie).getRecordnr(), 0);
                                            hulpje.updateVolgorde(DynamicListView.mItemList2.get(nieuwPositie).getRecordnr(), i+5000);
                                            // On a location, each moved child goes to the top
                                            // level and gets its own location entry at the row
                                            // index it was inserted at.
                                            hulpje.createEntryPrilo(DynamicListView.mItemList2.get(nieuwPositie).getRecordnr(), parent, locaties, nieuwPositie);
                                        }
                                        else
                                        {
                                            DynamicListView.mItemList2.get(nieuwPositie).setParent(parent);
                                            hulpje.updateParent(DynamicListView.mItemList2.get(nieuwPositie).getRecordnr(), parent);
                                        }
                                        //Neem volgorde over
                                        if(today)
                                        {
                                            if(parent == 0 && !parentIsPerloc)
                                            {
                                                DynamicListView.mItemList2.get(nieuwPositie).setToday(true);
                                                hulpje.updateToday(DynamicListView.mItemList2.get(nieuwPositie).getRecordnr(), true, DynamicListView.mItemList2.get(nieuwPositie).getRepeat(), DynamicListView.mItemList2.get(nieuwPositie).getTime());  //update today
                                                hulpje.updateVolgorde(DynamicListView.mItemList2.get(nieuwPositie).getRecordnr(), yPositie);
                                            }
                                        }
                                        //////////////////////aantal updaten
                                        int teller = DynamicListView.mItemList2.get(position).getAantal()-1;
                                        // The group count drops by one for each moved child.
                                        DynamicListView.mItemList2.get(position).setAantal(teller);
                                        //////////////////////
                                        changed = true;     //Er zijn items verplaatst
                                    }
                                    // The group flag is cleared only when every child moved.
                                    // Otherwise the row stays a group and a toast is shown:
                                    // jma_0185 outside today and location views, jma_0180 in them.
                                    if(allesVerplaatst)        //alles verplaatst, dan ook geen groep meer
                                    {
                                        DynamicListView.mItemList2.get(position).setGroup(false);
                                        hulpje.updateGroup(DynamicListView.mItemList2.get(position).getRecordnr(), 0);  //maak het weer een gewoon item
                                    } else if( !parentIsPerloc && ! today)
                                        Toast.makeText(MainActivity.this, getString(R.string.jma_0185), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(MainActivity.this, getString(R.string.jma_0180), Toast.LENGTH_LONG).show();
                                    hulpje.close();
                                    toonParentName();
                                    StableArrayAdapter.refresh(DynamicListView.mItemList2);
                                    notifyAdapter();
                                }
                            });
                            alert.setNegativeButton(getString(R.string.algemeen_0010), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                    if(code == 1)
                                        return;
                                    finish(); //Sluit de activity
                                }
                            });
                            // show() returns at once, so the return or finish() after this block
                            // runs before either button is pressed. The listeners then work on the
                            // captured position and lists.
                            alert.show();
                        } else
                        {
                            DynamicListView.mItemList2.get(position).setGroup(isGroep); //Stelt in dat het geen group meer is
                            DataBase hulpje2 = new DataBase(this);
                            hulpje2.open();
                            hulpje2.updateGroup(DynamicListView.mItemList2.get(position).getRecordnr(), 0);
                            hulpje2.close();
                        }
                        if(code == 1)
                            return;
                        finish(); //Sluit de activity
                        return; //Geef niets door
                    }
                }

                //Geef waarschuwing als de nieuwe naam al bestaat
                if(!naam.equals(DynamicListView.mItemList2.get(position).getName()))
                {
                    // Outside the today view, a new name may not already exist among the rows in
                    // view.
                    if(!today )
                    {
                        if(StableArrayAdapter.mIdMap.containsKey(naam))
                        {
                            if(parent == 0)
                                melding = getString(R.string.jma_0065);
                            else
                                melding = getString(R.string.jma_0070) + " " + Support.getGroepNaam(this, parent).replace("\n", " ");
                            Toast.makeText(this, melding, Toast.LENGTH_LONG).show();
                            if(code == 1)
                                return;
                            finish(); //Sluit de activity
                            return; //Geef niets door
                        }
                    }
                    //////////////////////////
                    else        //If today
                    {
                        //Check existence of an item with the same name
                        if(StableArrayAdapter.mIdMap.containsKey(naam))
                        {
                            // In the today view the name is checked against the rows in view. A
                            // top-level today view then also checks all items of the row's own
                            // parent, today or not.
                            if(parent == 0)
                                melding = getString(R.string.jma_0075);
                            else
                                melding = getString(R.string.jma_0070) + " " + Support.getGroepNaam(this, parent).replace("\n", " ");
                            Toast.makeText(this, melding.replace("\n", " "), Toast.LENGTH_LONG).show();
                            if(code == 1)
                                return;
                            finish(); //Sluit de activity
                            return; //Geef niets door
                        }
                        //Check existence of an item with the same name but without today date
                        if(parent == 0)
                        {
                            ArrayList<String> alles;
                            if(DynamicListView.mItemList2.get(position).getParent() == 0)
                                alles = mainItems;
                            else    //alle items in deze groep
                            {
                                DataBase hulpje = new DataBase(this);
                                hulpje.open();
                                alles = hulpje.getItemsAI(DynamicListView.mItemList2.get(position).getParent());
                                hulpje.close();
                            }
                            if(alles.contains(naam))
                            {
                                if(DynamicListView.mItemList2.get(position).getParent() == 0)
                                    melding = getString(R.string.jma_0065);
                                else
                                    melding = getString(R.string.jma_0070) + " " + Support.getGroepNaam(this, DynamicListView.mItemList2.get(position).getParent()).replace("\n", " ");
                                Toast.makeText(this, melding, Toast.LENGTH_LONG).show();
                                if(code == 1)
                                    return;
                                finish(); //Sluit de activity
                                return; //Geef niets door
                            }
                        }
                    }
                }
                /////////////////////////
                //Update reminder
                /////////////////////////
                if( (tijdvak != DynamicListView.mItemList2.get(position).getToday()) || sharp)
                {
                    // The reminder is rebuilt when the today flag changes or when sharp was set by
                    // strike, time or days. Only record number, strike, time, days and today flag
                    // are passed on.
                    Item pauze = new Item();    //Maak een tijdelijk item
                    pauze.setRecordnr(DynamicListView.mItemList2.get(position).getRecordnr());
                    pauze.setStrike(doorhalen);
                    pauze.setTime(uur_minuten);
                    pauze.setDays(dagen);
                    pauze.setToday(tijdvak);
                    Support.setReminder(this, pauze, ChangeItem.aantalDagenTotNuLocal());  //Manage the alarms
                }
                // In this view the row stays visible only while it remains a today item.
                if(today && parent <= 0)
                {
                    if(tijdvak)   //Blijft een today item
                    {
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        hulpje.updateName(DynamicListView.mItemList2.get(position).getRecordnr(), naam,  DynamicListView.mItemList2.get(position).getPicture(), DynamicListView.mItemList2.get(position).getDocument(), DynamicListView.mItemList2.get(position).getPath());
                        if(DynamicListView.mItemList2.get(position).getParent() == 0)
                        {
                            // The rename is mirrored in mainItems at the same index, so its order
                            // is kept.
                            int update = mainItems.indexOf(DynamicListView.mItemList2.get(position).getName());
                            if(update > -1)
                            {
                                mainItems.remove(update);
                                mainItems.add(update, naam);
                            }
                        }
                        hulpje.close();
                        DynamicListView.mItemList2.get(position).setName(naam);
                        // A day count above aantalDagenTotNuLocal() calls voltooien instead of
                        // just refreshing: 5 against 3 calls it, 3 against 3 does not.
                        if( daysHaveChanged )
                            if(dagen > ChangeItem.aantalDagenTotNuLocal())
                                voltooien(position);
                            else
                            {
                                StableArrayAdapter.refresh(DynamicListView.mItemList2);
                                notifyAdapter();
                            }
                        else
                        {
                            StableArrayAdapter.refresh(DynamicListView.mItemList2);
                            notifyAdapter();
                        }
                    } else  //Als het geen Today-item meer is
                    {
                        // Leaving the today list writes days, repeat and time as 0 and the today
                        // flag as false before voltooien.
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        hulpje.updateDays(DynamicListView.mItemList2.get(position).getRecordnr(), 0);
                        if(DynamicListView.mItemList2.get(position).getParent() == 0)
                        {
                            int update = mainItems.indexOf(DynamicListView.mItemList2.get(position).getName());
                            if(update > -1)
                            {
                                mainItems.remove(update);
                                mainItems.add(update, naam);
                            }
                        }
                        DynamicListView.mItemList2.get(position).setName(naam);
                        hulpje.updateEntry(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getName(),
                                DynamicListView.mItemList2.get(position).getPicture(), DynamicListView.mItemList2.get(position).getDocument(),
                                DynamicListView.mItemList2.get(position).getPath(), false,
                                DynamicListView.mItemList2.get(position).getColor(), 0, 0);
                        hulpje.close();
                        voltooien(position);
                    }
                    /////////////////////////
                } else
                {
                    DynamicListView.mItemList2.get(position).getToday();
                    DynamicListView.mItemList2.get(position).setToday(tijdvak);
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    // Same rule as for a time change: repeat 13 with a year set is written as 21.
                    if(DynamicListView.mItemList2.get(position).getRepeat() == 13 && DynamicListView.mItemList2.get(position).getJaartal() > 0)
                    {
                        hulpje.updateToday(DynamicListView.mItemList2.get(position).getRecordnr(), tijdvak, 21, DynamicListView.mItemList2.get(position).getTime());
                    } else    //Normaal, of geen herhaling
                        hulpje.updateToday(DynamicListView.mItemList2.get(position).getRecordnr(), tijdvak, DynamicListView.mItemList2.get(position).getRepeat(), DynamicListView.mItemList2.get(position).getTime());
                    hulpje.close();
                    //update naam
                    if(!naam.equals(DynamicListView.mItemList2.get(position).getName()))
                    {
                        DynamicListView.mItemList2.get(position).setName(naam);
                        hulpje = new DataBase(this);
                        hulpje.open();  //Open cursor
                        hulpje.updateName(DynamicListView.mItemList2.get(position).getRecordnr(), naam, DynamicListView.mItemList2.get(position).getPicture(), DynamicListView.mItemList2.get(position).getDocument(), DynamicListView.mItemList2.get(position).getPath());
                        hulpje.close();     //Close the database
                        StableArrayAdapter.refresh(DynamicListView.mItemList2);
                        notifyAdapter();
                        trigger = true; //As name changed autosort
                    }
                }
                ////////////////////////////////
                //Sort the list if needed after editItem
                ////////////////////////////////
                if(code == 1)
                {
                    // With code 1 the screen stays open, and it is re-sorted only when autoSort is
                    // above 0. trigger tells whether time, days or name changed.
                    if(autoSort>0)
                        autoSortAndSetPointer(position, trigger);
                    return;
                }
                finish(); //Sluit de activity
                return; //Geef niets door
            }
            if(code == 1)
            {
                // After an edit started from the widget, the home screen is brought up.
                if(widget)  //Terug naar het startscherm
                {
                    widget = false;
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                }
                // -2 reports a row moved to nieuwePositie. It is sorted automatically when
                // autoSort is on; otherwise it is highlighted and marked as changed.
                if(position == -2)
                {
                    if(data == null)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(data.hasExtra("nieuwePositie"))
                    {
                        int nieuwePositie = data.getExtras().getInt("nieuwePositie");
                        StableArrayAdapter.refresh(DynamicListView.mItemList2);
                        if(autoSort > 0)
                            autoSortAndSetPointer(nieuwePositie, true);
                        else
                        {
                            maakOranje(nieuwePositie);
                            changed = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            // Any other request code without a row index closes this screen.
            finish();
        }
    }

}
