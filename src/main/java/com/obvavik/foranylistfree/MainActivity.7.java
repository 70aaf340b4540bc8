package com.obvavik.foranylistfree;

import static com.obvavik.foranylistfree.DynamicListView.mItemList2;
import static com.obvavik.foranylistfree.DynamicListView.oranje;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static int niveau;  //Actuele niveau in array positie.
    //Positie per niveau.
    public static ArrayList<Integer> positie;
    public static ArrayList<Integer> saveRecordnumbers;
    public static ArrayList<Boolean> saveStrike;
    public static boolean changed;
    public static boolean today;
    public static int parent;
    public static boolean topFlag;
    public static StableArrayAdapter adapter;
    public static DynamicListView listView;
    public static ImageButton bOrder; //show and set order button
    public static int mItemSelected = -1;  //Positie van geselecteerd item, - 1 is geen item geselecteerd.
    public static boolean perloc; //per locatie?
    public static int totaal; //Totaal aantal items
    public static boolean search; //searching
    public static int groepItemsPerLoc; //Item per loc
    public static int hoogteNavBar; //Hoogte navigation bar, voor het plaatsen van popup item verschoven
    public static boolean allesUitgevinkt; //Voor repeat vanuit lijst.
    public static int autoSort; //sorteren
    public static double density; //Actuele resolutie
    public static boolean repeatTodayMeldingOK; //Beveiliging meldingen repeatToday
    public static ArrayList<String> mainItems; //Items die in main scherm worden getoond.
    public static int validDelayedMsgId;
    public static PopupWindow movedPopup;
    public static Toast sToast;
    int bovenstePositie;
    TextView movedText;
    SharedPreferences voorkeuren;

    private static class HideMovedPopupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only the message whose what equals the latest validDelayedMsgId dismisses the popup.
            // movedPopup must already exist by the time the 3500 ms delay expires.
            if(msg.what==validDelayedMsgId && movedPopup.isShowing()){
                movedPopup.dismiss();
            }
        }
    }

    //Sorteer volgorde van de lijst op gekozen sorteermethode.
    private void autoSortAndSetPointer(int itemSelected, boolean scrollToSelection)
    {
        //Bewaar pointer
        int recordnummer = mItemList2.get(itemSelected).getRecordnr();
        //Herstel pointer en sorteer lijst.
        if (oranje == true)
        {
            // The selection flag is only cleared for an in-range index. Otherwise oranje stays
            // true.
            if (mItemSelected > -1 && mItemSelected < mItemList2.size())
            {
                mItemList2.get(mItemSelected).setSelected(false);
                oranje = false;
            }
        }
        switch (autoSort)
        {
            case 1: //Volgens alfabet
                Collections.sort(mItemList2, new SorteerItemOpNaam());
                break;
            case 2: //Volgens kleur
                // The colour order table is loaded on first use, before the colour comparator
                // needs it.
                if (SortList.kleurSorteerTabel ==null)
                {
                    Support.getKleurVolgorde(this);
                }
                Collections.sort(mItemList2, new SorteerItemOpKleur());
                break;
            case 3: //Volgens vinkjes
                Collections.sort(mItemList2, new SorteerVinkjesNaarBeneden());
                break;
            case 4: //Volgens verval datum
                Collections.sort(mItemList2, new SorteerItemOpVervalDatum());
                break;
        }
        // changed is set even when autoSort matches none of the cases and the list is left as it
        // was.
        changed = true;
        //Bepaal nieuwe positie van geselecteerd item
        int herstelPosizie = 0;
        // The item is found again by record number after the sort. If it is not found, position 0
        // is used.
        for (int i=0; i<mItemList2.size(); i++)
        {
            if (recordnummer == mItemList2.get(i).getRecordnr())
            {
                herstelPosizie = i;
                break;
            }
        }
        maakOranje(herstelPosizie);
        //Ga naar herstelde positie
        if (scrollToSelection && (mItemSelected < listView.getFirstVisiblePosition() || mItemSelected > listView.getLastVisiblePosition()))
        {
            bovenstePositie = mItemSelected;
            // Example: selection 10 gives setSelection(8). Selections 0 to 2 are used as they are.
            if (mItemSelected > 2) bovenstePositie = mItemSelected - 2;
            //Positioneer item twee plaatsen onder de bovenkant van het scherm.
            listView.post(new Runnable()
                          {
                              @Override
                              public void run()
                              {
                                  listView.setSelection(bovenstePositie);
                              }
                          }
            );
        }
    }

    private void notifyAdapter()
    {
        if (adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            // Without an adapter the list cannot be refreshed, so the activity is rebuilt.
            Toast.makeText(getApplicationContext(),getString(R.string.algemeen_0120),Toast.LENGTH_LONG).show();
            //Geen adapter: activity opnieuw opbouwen
            recreate();
        }
    }

    //Controleer pointer en zet hem zo nodig binnen de grenzen van de lijst
    private int checkPointer(int oldPointer){
        int newpointer = oldPointer;
        //Herstel oranje van positie in list
        if (newpointer > -1 && newpointer < mItemList2.size()) mItemList2.get(newpointer).setSelected(false);
        // Valid pointers run from -1 (no item) to size - 1. An out-of-range pointer goes to the
        // last item if bOrder shows the bottom image, else to -1. On an empty list both choices
        // give -1.
        if (newpointer < -1 || newpointer >= mItemList2.size()) {
            if (Support.checkImageResource(this,bOrder,R.drawable.bottom)){
                newpointer = mItemList2.size() - 1; //bottom=highest
            }else{
                newpointer= -1; //top
            }
        }
        return newpointer;
    }

    /**
     * valuta and decimalen are unboxed, so a null for either throws. The database rows are changed
     * first, then the matching items in mItemList2 get the same flags.
     */
    private void reFormatRekenlijsten(int recordnrParent,Boolean valuta,Boolean decimalen){
        //Zet valuta en decimalen van de gekoppelde rekenlijsten
        ArrayList<Integer> rekenlijsten = new ArrayList<>();
        DataBase db = new DataBase(this);
        db.open();
        rekenlijsten = db.getConnectedRekenlijsten(recordnrParent);
        int actueel;
        for (int i=0;i<rekenlijsten.size();i++){
            // The mask 0x7e7ff clears bits 0x800 and 0x1000, plus every bit above 0x40000, and
            // keeps the rest. For example, 0x1fff becomes 0x7ff, and with valuta set it becomes
            // 0xfff.
            actueel = db.getGroupValue(rekenlijsten.get(i)) & 0x7e7ff; //Wis decimalen en valuta
            if( valuta)actueel = actueel | 0x800;
            if(decimalen)actueel = actueel | 0x1000;
            db.updateGroup(rekenlijsten.get(i), actueel);
        }
        db.close();
        for(int i=0;i<mItemList2.size();i++){
            if (rekenlijsten.contains(mItemList2.get(i).getRecordnr())){
                mItemList2.get(i).setValuta(valuta);
                mItemList2.get(i).setDecimalen(decimalen);
            }
        }
    }

    private void copy(File src, File dst) throws IOException
    {
        //This function copies a file from src to dst
        FileInputStream inStream = new FileInputStream(src);
        // FileOutputStream truncates dst, so any existing content is replaced by the full content
        // of src.
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    private void verschuifDatum(int days, int positie, int requestCode){
        // The list item and the database are changed together. Strike goes off and volgordeToday
        // is reset to 0.
        mItemList2.get(positie).setDays(days);
        mItemList2.get(positie).setStrike(false); //strike uit
        //Ga naar DB en wijzig
        DataBase database = new DataBase(this);
        database.open();
        database.updateDays(mItemList2.get(positie).getRecordnr(), days);
        database.updateVolgordeToday(mItemList2.get(positie).getRecordnr(), 0);
        database.updateStrike(mItemList2.get(positie).getRecordnr(), false);
        database.close();
        //Bereken de nieuwe datum voor de melding.
        TimeZone tz = TimeZone.getDefault();
        // Millisecond time for the day count past the base value, plus half a day. For example,
        // days 2 gives 172800000 + 1420066800000 + 43200000 = 1420282800000.
        long seconden = 86400000L *days + 1420066800000L + 43200000L; //86.400.000 is milliseconden in 1 dag; dagen vanaf de basisdatum plus een halve dag
        // Subtracting the zone offset makes the local wall clock show the computed time. The extra
        // half day keeps that time away from midnight, so the formatted date stays on the intended
        // day.
        seconden = seconden - tz.getOffset(seconden);
        String datum = DateUtils.formatDateTime(this, seconden, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        //Pas een eventueel bestaand alarm aan aan nieuw alarm
        Support.setReminder(this, mItemList2.get(positie), ChangeItem.aantalDagenTotNuLocal());
        voltooien(positie);
        //Toon nieuwe datum
        if (sToast != null) {
            // An earlier fallback toast is cancelled so it does not overlap the new message.
            sToast.cancel();
        }
        if (movedPopup.isShowing()){
            movedPopup.dismiss();
        }
        movedText.setText(getString(R.string.xkd_0017) + " " + datum);
        float dy = hoogteNavBar + getResources().getDimension(R.dimen.moved_bottom_offset);
        movedPopup.setAnimationStyle(R.style.fade_animation);
        float density = getResources().getDisplayMetrics().density;
        float fixed = 400; //dp
        // The width is 400 dp, capped at 90% of the list width. For example, density 2.0 with a
        // list 720 px wide gives min(800, 648) = 648 px.
        movedPopup.setWidth((int) Math.min(fixed*density, listView.getWidth()*0.9f));
        try{
            movedPopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)dy);
        }catch (Exception e){
            e.printStackTrace();
            //Popup opnieuw opbouwen en nogmaals tonen
            setupPopup();
            movedText.setText(getString(R.string.xkd_0017) + " " + datum);
            movedPopup.setAnimationStyle(R.style.fade_animation);
            movedPopup.setWidth((int) Math.min(fixed*density, listView.getWidth()*0.9f));
            try{
                movedPopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)dy);
            }catch (Exception e1){
                e1.printStackTrace();
                //fallback as last resort...
                sToast = Toast.makeText(this, getString(R.string.xkd_0017) + " " + datum, Toast.LENGTH_SHORT);
                sToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,40);
                sToast.show();
            }
        }
        // Each shown popup gets a fresh id. A pending hide message from an earlier call carries an
        // older id and is ignored, so it cannot close this newer popup early.
        validDelayedMsgId++;
        MainActivity.HideMovedPopupHandler hideMovedPopup = new MainActivity.HideMovedPopupHandler();
        hideMovedPopup.sendMessageDelayed(hideMovedPopup.obtainMessage(validDelayedMsgId), 3500);
    }

    //Wis item, of verschuif de datum bij een herhaling in today
    private void handleDelete(final int positie, final int requestCode)
    {
        allesUitgevinkt = false; //Voor repeat vanuit lijst.
        saveStrike = new ArrayList<>();
        saveRecordnumbers = new ArrayList<>();
        int days;
        //Kan de groep item per loc niet verwijderen!
        if (mItemList2.get(positie).getRecordnr() == groepItemsPerLoc) {
            Toast.makeText(this, getString(R.string.jci_0080), Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();//swipe terugzetten
            if (requestCode==1) return;//main activity
            finish();//als popup
            return;
        }
        //Is de notitie een groep die gewist moet worden?
        if (mItemList2.get(positie).getGroup() && !(today && parent == 0 && mItemList2.get(positie).getRepeat() != 0)) {//wissen
            DataBase database = new DataBase(this);
            database.open();
            final ArrayList<Integer> alleRecordnummersGroep = database.getGroupItemRecords(mItemList2.get(positie).getRecordnr());
            database.close();
            // The same protection applies when the per-location group is anywhere inside the group
            // being deleted.
            if (alleRecordnummersGroep.contains(groepItemsPerLoc)) //Kan de groep item per loc niet verwijderen!
            {
                database = new DataBase(this);
                database.open();
                String locatie = database.getName(groepItemsPerLoc);
                database.close();
                //Geef toast melding door: aktie niet toegestaan!
                Toast.makeText(this, getString(R.string.jma_0220) + " \"" + locatie.replace("\n", " ") + "\" " + getString(R.string.jma_0225), Toast.LENGTH_LONG).show();
                adapter.notifyDataSetChanged();//swipe terugzetten
                if (requestCode==1) return; //main activity
                finish();//als popup
                return;
            }
            else
            {
                // The record list includes the group itself, so size - 1 is the number of other
                // items. Without confirmation nothing is deleted.
                if (alleRecordnummersGroep.size() > 1 || parent < -1) {
                    //Bevestiging via dialoog. Zonder bevestiging geen wissen.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.algemeen_0040) + ": " + mItemList2.get(positie).getName());
                    if (((alleRecordnummersGroep.size() - 1) > 1) && !(perloc && parent <= -1)) {
                        dialog.setMessage(getString(R.string.jma_0120) + " " + (alleRecordnummersGroep.size() - 1) + " " + getString(R.string.jma_0121));
                    }
                    if (((alleRecordnummersGroep.size() - 1) == 0) && perloc && parent == -2) {
                        dialog.setMessage(getString(R.string.jma_0125));
                    }
                    if (((alleRecordnummersGroep.size() - 1) == 0) && perloc && parent == -3) {
                        dialog.setMessage(getString(R.string.jma_0130));
                    }
                    if (((alleRecordnummersGroep.size() - 1) == 1) && !(perloc && parent <= -1))
                    {
                        dialog.setMessage(getString(R.string.jma_0135));
                    }
                    dialog.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            //Wis alle items uit groep
                            DataBase database = new DataBase(MainActivity.this);
                            database.open();
                            for (int i = 0; i < alleRecordnummersGroep.size(); i++) {
                                Item delitem = new Item();
                                delitem = database.getSingleItem(alleRecordnummersGroep.get(i), false);
                                database.deleteEntry(delitem);
                                Support.removeReminder(MainActivity.this, delitem.getRecordnr()); //tbv reminders
                                // totaal drops once per deleted record, the group record included.
                                --totaal;
                            }
                            database.close();
                            try {
                                // The database is already changed at this point, so if updating
                                // the list fails, the activity is rebuilt from scratch.
                                wisItem(positie);
                            }
                            catch (Exception e){
                                //Lukt het wissen uit de lijst niet, dan activity opnieuw opbouwen.
                                recreate();
                            }
                            if (requestCode==1) return; //main activity
                            // After a delete from a popup, the stored position for the current
                            // level is reset to no selection (-1).
                            MainActivity.positie.set(niveau, -1);
                            finish();//als popup
                        }
                    });
                    //Bevestiging neen
                    dialog.setNegativeButton(R.string.algemeen_0010, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Ga terug naar bestaande situatie.
                            adapter.notifyDataSetChanged();//swipe terugzetten
                            dialog.cancel();
                            if (requestCode==1) return; //main activity
                            finish();//als popup
                        }
                    });
                    // Not cancelable, so the user must choose. Each choice either deletes or
                    // restores the swipe.
                    dialog.setCancelable(false);
                    dialog.show();
                } else {//Wis 1 item uit groep ---------------------------------------------------------------------
                    DataBase database = new DataBase(this);
                    database.open();
                    Item delitem = new Item();
                    delitem = database.getSingleItem(alleRecordnummersGroep.get(0), false);
                    database.deleteEntry(delitem);
                    Support.removeReminder(this, delitem.getRecordnr()); //tbv reminders
                    database.close();
                    wisItem(positie);
                    --totaal;
                    if (requestCode==1) return; //main activity
                    MainActivity.positie.set(niveau, -1);
                    finish();//als popup
                }
            }
        } else {
            if (today && (parent == 0) && (mItemList2.get(positie).getRepeat() > 0)) {
                //==========================================
                //Herhaling in today: verschuif de datum
                //==========================================
                if (!repeatTodayMeldingOK) {
                    // The preference is stored only the first time a repeat is shifted from today.
                    // commit writes it synchronously.
                    repeatTodayMeldingOK = true;
                    SharedPreferences.Editor editor = voorkeuren.edit();
                    editor.putBoolean("repeatTodayMeldingOK", true);
                    editor.commit();
                }
                int AantalDagenTotNuVanuitRestart = ChangeItem.aantalDagenTotNuLocal();
                int AantalDagenTotNuOUD = mItemList2.get(positie).getDays();
                // If no repeat rule below matches, days keeps the old value and the date is
                // rewritten unchanged.
                days = AantalDagenTotNuOUD;
                boolean verschuiven = true;

                //Bereken nieuwe datum volgens de herhaling
                if (mItemList2.get(positie).getRepeat() == 20) {
                    //Zoek de eerstvolgende niet verlopen datum.
                    ArrayList<Dates> verlopenOudeNieuweDataPrio = Support.nietVerlopenPriloDates(MainActivity.this, mItemList2.get(positie).getRecordnr());
                    // Repeat 20 takes the first listed date later than the current one, together
                    // with its alarm time. If there is none, the swipe is undone and no shift
                    // happens.
                    boolean ok = false;
                    int newdays = -1;
                    int newtime = -1;
                    for (int i = 0; i < verlopenOudeNieuweDataPrio.size(); i++) {
                        if (verlopenOudeNieuweDataPrio.get(i).getDays() > AantalDagenTotNuOUD) {
                            newdays = verlopenOudeNieuweDataPrio.get(i).getDays();
                            newtime = verlopenOudeNieuweDataPrio.get(i).getAlarmTime();
                            ok = true;
                            break;
                        }
                    }
                    if (ok) {
                        days = newdays; //Is herhaling met andere datum in plaats van met intervallen
                        //werk tijd bij
                        mItemList2.get(positie).setTime(newtime);
                        DataBase database = new DataBase(this);
                        database.open();
                        database.updateToday(mItemList2.get(positie).getRecordnr(), true, 20, newtime);
                        database.close();

                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.xkd_0118), Toast.LENGTH_LONG).show();
                        adapter.notifyDataSetChanged();//swipe terugzetten
                        verschuiven = false;//Niet doorgaan met verschuiving
                    }
                }

                // A once-repeat on a group unchecks every item in the group. saveRecordnumbers and
                // saveStrike hold the records and their previous states at matching indexes.
                if (mItemList2.get(positie).getRepeat() == 1) {
                    days = Support.getItemdagenCase1(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                    //Een ingevinkte 1x herhaling in een groep: vinkjes van alle items uitzetten
                    if (mItemList2.get(positie).getGroup()) {
                        allesUitgevinkt = true; //Voor repeat vanuit lijst.
                        DataBase database = new DataBase(MainActivity.this);
                        database.open();
                        saveRecordnumbers = database.getGroupItemRecords(mItemList2.get(positie).getRecordnr());
                        for (int i = 0; i < saveRecordnumbers.size(); i++) {
                            // saveStrike was emptied at the start of handleDelete, so add(i, ...)
                            // appends.
                            saveStrike.add(i, database.getStrike(saveRecordnumbers.get(i)));
                            //zet vink uit
                            database.updateStrike(saveRecordnumbers.get(i), false);
                            //Pas een eventueel bestaand alarm aan aan nieuw alarm
                            Support.setReminder(this, database.getSingleItem(saveRecordnumbers.get(i), false), AantalDagenTotNuVanuitRestart);
                        }
                        database.close();
                    }
                    //Einde 1x herhalen
                }
                if (mItemList2.get(positie).getRepeat() == 3) {
                    days = Support.getItemdagenCase3(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 4) {
                    days = Support.getItemdagenCase4(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 7) {
                    days = Support.getItemdagenCase7(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 8) {
                    days = Support.getItemdagenCase8(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 9) {
                    days = Support.getItemdagenCase9(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 13) {
                    days = Support.getItemdagenCase13(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 14) {
                    days = Support.getItemdagenCase14(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 15) {
                    days = Support.getItemdagenCase15(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 16) {
                    days = Support.getItemdagenCase16(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() == 17){
                    days = Support.getItemdagenCase17(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() > 99 && mItemList2.get(positie).getRepeat() < 199){ //Aantal dagen
                   days = Support.getItemdagenCaseAantalDagen(mItemList2.get(positie).getRepeat(), AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() > 199 && mItemList2.get(positie).getRepeat() < 259) { //Aantal weken
                    days = Support.getItemdagenCaseAantalWeken(mItemList2.get(positie).getRepeat(), AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() > 259 && mItemList2.get(positie).getRepeat() < 289) { //Aantal maanden
                    days = Support.getItemdagenCaseAantalMaanden(mItemList2.get(positie).getRepeat(), AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() > 289 && mItemList2.get(positie).getRepeat() < 299) { //Aantal jaren
                    days = Support.getItemdagenCaseAantalJaren(mItemList2.get(positie).getRepeat(), AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (mItemList2.get(positie).getRepeat() > 299 && mItemList2.get(positie).getRepeat() < 428) { //Dagen van de week
                    days = Support.getItemdagenCaseDagenVanDeWeek(mItemList2.get(positie).getRepeat(), AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                }
                if (verschuiven)
                {
                    verschuifDatum(days, positie, requestCode);
                }
            }
            else
            if (mItemList2.get(positie).getRepeat() > 0) {
                //==========================================
                //Herhaling buiten today: bevestiging vragen voor wissen
                //==========================================
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(mItemList2.get(positie).getName());
                dialog.setMessage(getString(R.string.jma_0230));
                dialog.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        wissenVanEenEnkeleNotitie(positie,requestCode);
                    }
                });
                dialog.setNegativeButton(getString(R.string.algemeen_0010), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Ga terug naar bestaande situatie.
                        adapter.notifyDataSetChanged();//swipe terugzetten
                        dialog.cancel();
                        if (requestCode==1) return; //main activity
                        finish();//als popup
                    }
                });
                dialog.show();
            }
            else //Wis een enkele Notitie!
            {
                wissenVanEenEnkeleNotitie(positie,requestCode);
            }
        }
    }

    private void wissenVanEenEnkeleNotitie(int positie, int requestCode){
        //Werk record en volgorde bij en verwijder daarna het item.
        DataBase database = new DataBase(MainActivity.this);
        database.open();
        database.updateEntry(mItemList2.get(positie).getRecordnr(), mItemList2.get(positie).getName(), mItemList2.get(positie).getPicture(),
                mItemList2.get(positie).getDocument(), mItemList2.get(positie).getPath(),
                mItemList2.get(positie).getToday(), mItemList2.get(positie).getColor(),
                mItemList2.get(positie).getRepeat(), mItemList2.get(positie).getTime());
        //herbereken uniciteit positie en wijzig indien dubbel.
        int positieItem = mItemList2.get(positie).getVolgorde();
        // The order value is made larger than the previous item's before the record is deleted.
        // For example, previous 5 and own 5 give 6. At position 0 the comparison is with 0.
        int oldpositieItemMin1 = 0;
        if (positie > 0) {
            oldpositieItemMin1 = mItemList2.get(positie - 1).getVolgorde();
        }
        if (positieItem <= oldpositieItemMin1) {
            positieItem = oldpositieItemMin1 + 1;
        }
        database.updateVolgorde(mItemList2.get(positie).getRecordnr(), positieItem);
        database.deleteEntry(mItemList2.get(positie));
        database.close();
        // The reminder is removed before wisItem, because wisItem removes the element at positie.
        Support.removeReminder(this, mItemList2.get(positie).getRecordnr());
        // With requestCode 2 the list is not touched. Only the stored position of the search or
        // scheduled view at its current level is reset, if that level is in range.
        if(requestCode==2){
            if(search){
                if(Zoeken.zNiveau>-1 && Zoeken.zNiveau<Zoeken.zPositie.size()){
                    Zoeken.zPositie.set(Zoeken.zNiveau, -1);
                }
            }else{
                if(Scheduled.sNiveau>-1 && Scheduled.sNiveau<Scheduled.sPositie.size()){
                    Scheduled.sPositie.set(Scheduled.sNiveau, -1);
                }
            }
        }else {
            wisItem(positie);
            --totaal; //Wis aantal items
        }
        if (requestCode==1) return; //main activity
        MainActivity.positie.set(niveau, -1);
        finish();//als popup
    }

    private void wisItem(int positie){
        // mIdMap is keyed by name, so the entry is removed before the list item goes.
        StableArrayAdapter.mIdMap.remove(mItemList2.get(positie).getName());
        // Removes the first entry with the same name from mainItems.
        if (today == true) mainItems.remove(mItemList2.get(positie).getName());
        mItemList2.remove(positie);
        StableArrayAdapter.refresh(mItemList2);
        adapter.notifyDataSetChanged();
        // topFlag is true only while this programmatic click on bOrder runs.
        topFlag = true;
        bOrder.performClick();
        topFlag = false;
        //Toon naam van de parent
        toonParentName();
    }

}
