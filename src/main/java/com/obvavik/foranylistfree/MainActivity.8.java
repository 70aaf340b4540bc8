package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static int parent = 0; // RecordNummer van de groep
    public static StableArrayAdapter adapter;
    public static DynamicListView listView;
    public static NumberFormat format;
    private Double total;

    public static boolean metIntentGestart = false;
    SharedPreferences voorkeuren;
    public static boolean locaties = false, changed = false;        // locaties: items vanuit Perloc of groep?
    public static boolean vingerafdrukScanner;
    public static boolean parentIsPerloc = false;
    public static EditText sqlName, etZoekPerloc;
    private boolean initieel;

    public static boolean uitleg = false, uitleg9 = false, uitleg10 = false;
    private boolean falVandaagGebruikt;
    private int orientatie;
    private BroadcastReceiver mMessageReceiver;
    public static boolean today = false;                            // Zijn we vandaag?
    public static int perlocComingFrom = 0;
    public static Toast sToast;
    public static ImageButton bOrder;
    public static boolean topFlag;

    public static ArrayList<Integer> positie;                       // Lijst met huidige positienummers
    public static int niveau = 0;                                   // Actueel niveau

    public static int mItemSelected = -1;

    public static int totaal, lijstKleur;
    public static boolean locked = false;
    public static boolean secured = false;

    public static int autoSort;
    public static boolean beschermGroepen;
    public static boolean shopList;
    public static boolean repeatTodayMeldingOK;
    static boolean doSave;
    public static boolean saveInBackground;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ArrayList<Item> items2;
    private TextView shoppingTotal, newShoppingList;

    private boolean showTotal; // Moet totaal van boodschappen lijst worden getoond?
    private String melding;
    public static boolean search = false, searchPerloc = false, refreshNeeded = false;
    private Toast mToast = null;

    private void voltooien(int position) {
        // The id map entry must be removed before the list entry, because the key is read from the
        // item still at this position.
        StableArrayAdapter.mIdMap.remove(DynamicListView.mItemList2.get(position).getName());
        DynamicListView.mItemList2.remove(position);
        StableArrayAdapter.refresh(DynamicListView.mItemList2);
        adapter.notifyDataSetChanged();

        // topFlag is true only for the duration of this synchronous performClick, so the bOrder
        // click handler sees it set only when the click comes from here.
        topFlag = true;
        bOrder.performClick();
        topFlag = false;
        toonParentName();
    }

    @Override
    protected void onPause() {
        // This is paired with the registration in onResume. The receiver listens for "remove item"
        // only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();

        // orientatie holds the orientation recorded earlier. A mismatch means the pause comes from
        // a rotation, and then the save runs in the foreground.
        boolean rotated = orientatie != getResources().getConfiguration().orientation; // Is scherm geroteerd?

        // Pending undo is dropped before saving, so an undo cannot refer to data that was saved in
        // another form.
        DynamicListView.discardUndo();

        // Saving happens only when a caller has set doSave. Unchanged data, or a Perloc search,
        // only refreshes the widget, and that runs on a separate thread.
        if (doSave) {
            if (changed && !searchPerloc) {
                if (!rotated && saveInBackground) {
                    saveData(true);
                } else {
                    saveData(false);
                }
            } else {
                new Thread(new Runnable() { // Niets gewijzigd: alleen de widget bijwerken
                    public void run() {
                        updateWidgetJustNotify();
                    }
                }).start();
            }
        }
        // This is reset on every pause, so the next pause saves in the foreground unless a menu
        // action sets it again.
        saveInBackground = false;
    }

    @Override
    protected void onDestroy() {
        if (vingerafdrukScanner) {
            FingerPrintHandler.dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flags are written only when the stored value was false. commit() writes
        // synchronously before onStop returns.
        if (!falVandaagGebruikt) {
            SharedPreferences.Editor editor = voorkeuren.edit();
            editor.putBoolean("falVandaagGebruikt", true);
            editor.putBoolean("falDezeWeekGebruikt", true);
            editor.commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (refreshNeeded) {
            // The flag is cleared before restarting, so the new instance does not restart again.
            refreshNeeded = false;
            // Today always reopens at parent 0 with the today key set and a cleared position
            // stack. Any other list reopens at the current parent and keeps positie.
            if (today) {
                lijstKleur = 0; // Kleur van Vandaag
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("sleutel1", 0);
                intent.putExtra("sleutel2", true);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", false);
                metIntentGestart = true;

                clearPositie();
                startActivity(intent);
                finish();
            } else {
                lijstKleur = Support.getLijstKleur(this, parent); // Bepaal de kleur
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("sleutel1", parent);
                intent.putExtra("sleutel2", today);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", false);
                metIntentGestart = true;

                startActivity(intent);
                finish();
            }
        }

        // The drawer and adapter may not be initialised yet. Only when all three exist is the
        // drawer closed and saving re-enabled.
        if (mDrawerList != null && mDrawerLayout != null && adapter != null) {
            mDrawerLayout.closeDrawer(mDrawerList);
            doSave = true;
            adapter.notifyDataSetChanged();
            toonParentName();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("remove item"));
    }

    // Verzet naar de lijst van vandaag
    private void handleMoveToVandaag(int position) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(MainActivity.this, getString(R.string.xkd_0018), Toast.LENGTH_LONG);
        mToast.show();

        DynamicListView.mItemList2.get(position).setStrike(false);
        // Setting days to the value of aantalDagenTotNuLocal is what places the item on today's
        // list. The strike is cleared and both fields are persisted below.
        DynamicListView.mItemList2.get(position).setDays(ChangeItem.aantalDagenTotNuLocal());
        adapter.notifyDataSetChanged();
        DataBase database = new DataBase(MainActivity.this);
        database.open();
        database.updateStrike(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getStrike());
        database.updateDays(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getDays());
        database.close();

        Support.setReminder(MainActivity.this, DynamicListView.mItemList2.get(position), ChangeItem.aantalDagenTotNuLocal());

        // A group is unstruck as a whole only when every child is struck. The scan stops at the
        // first unstruck child. An empty group counts as fully struck, but there is nothing to
        // update.
        if (DynamicListView.mItemList2.get(position).getGroup()) {
            // Als alle elementen binnen de groep gemarkeerd zijn, wordt de markering van de volledige inhoud opgeheven.
            DataBase database2 = new DataBase(MainActivity.this);
            database2.open();
            ArrayList<Item> nieuw = database2.getItems2(DynamicListView.mItemList2.get(position).getRecordnr(),
                    false, false, false, false, false);
            boolean volledigStrike = true;
            int i = 0;
            while (i < nieuw.size() && volledigStrike) {
                if (!nieuw.get(i).getStrike()) {
                    volledigStrike = false;
                }
                i++;
            }

            if (volledigStrike) {
                // The day value is taken once, so all children get reminders for the same day.
                int days = ChangeItem.aantalDagenTotNuLocal();
                for (i = 0; i < nieuw.size(); i++) {
                    database2.updateStrike(nieuw.get(i).getRecordnr(), false);
                    Support.setReminder(MainActivity.this, database2.getSingleItem(nieuw.get(i).getRecordnr(), false), days);
                }
            }
            database2.close();
        }

        maakOranje(position);
    }

    // Markeer (of de-markeer) het onderwerp als in gebruik (in boodschappen bijv.)
    protected void handleStrikeOut(int position) {
        // The total is adjusted before the strike flag is flipped, so the current state decides
        // the direction. A struck item is subtracted and an unstruck one is added. The result is
        // floored at 0. For example, 3.50 minus 5.00 gives 0.0, not -1.50.
        if (showTotal) {
            if (DynamicListView.mItemList2.get(position).getStrike()) {
                total = total - DynamicListView.mItemList2.get(position).getTotal();
                if (total < 0) {
                    total = 0.0;
                }
            } else {
                total = total + DynamicListView.mItemList2.get(position).getTotal();
            }

            shoppingTotal.setText(getString(R.string.jtd_0020) + ": " + format.format(total));
        }

        DynamicListView.mItemList2.get(position).setStrike(!DynamicListView.mItemList2.get(position).getStrike());
        adapter.notifyDataSetChanged();

        DataBase database = new DataBase(MainActivity.this);
        database.open();
        database.updateQuantity(DynamicListView.mItemList2.get(position).getRecordnr(),
                (int) DynamicListView.mItemList2.get(position).getQuantity(),
                DynamicListView.mItemList2.get(position).getStrike());
        database.close();

        Support.setReminder(MainActivity.this, DynamicListView.mItemList2.get(position), ChangeItem.aantalDagenTotNuLocal());

        // Als autoSort == 3 dan zakken de vinkjes automatisch naar onderen
        // Plaats het oranje item in beeld
        if (autoSort == 3) {
            // The record number is captured before sorting, because after the sort the position no
            // longer points to the same item.
            int record = DynamicListView.mItemList2.get(position).getRecordnr();
            if (DynamicListView.oranje) {
                // The old highlight is removed only when mItemSelected is a valid index. Otherwise
                // oranje stays set.
                if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                    DynamicListView.oranje = false;
                }
            }
            // Sorting reorders the list in memory only, so changed is raised to get it saved on
            // pause.
            Collections.sort(DynamicListView.mItemList2, new SorteerVinkjesNaarBeneden());
            changed = true;
            // If the record is not found after the sort, the highlight falls back to the first
            // row.
            int nieuwePositie = 0;
            // Zoek het record op verplaats de highlight
            for (int control = 0; control < DynamicListView.mItemList2.size(); control++) {
                if (record == DynamicListView.mItemList2.get(control).getRecordnr()) {
                    nieuwePositie = control;
                    break;
                }
            }
            maakOranje(nieuwePositie);
        }

        // Herhalende onderwerpen
        if (!repeatTodayMeldingOK && DynamicListView.mItemList2.get(position).getStrike() && today &&
                DynamicListView.mItemList2.get(position).getRepeat() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.jma_0245));
            builder.setTitle(getString(R.string.jma_0240));

            builder.setPositiveButton(getString(R.string.algemeen_0050), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = voorkeuren.edit();
                    editor.putBoolean("repeatTodayMeldingOK", true);
                    editor.commit();
                    repeatTodayMeldingOK = true;
                }
            });

            // The dialog cannot be cancelled, so only the positive button closes it, and that
            // button also stores the preference.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // Verplaats item omhoog naar groep tgroup
    protected void handleMoveUp(int position, int tgroup) {
        if (DynamicListView.eNotUpwards) {
            adapter.notifyDataSetChanged();

            if (sToast != null) {
                sToast.cancel();
            }
            sToast = Toast.makeText(MainActivity.this, getString(R.string.jci_0045), Toast.LENGTH_LONG);
            sToast.show();
        } else {
            // Na een verplaatsing worden delete en totaal bijgewerkt
            if (DynamicListView.eBestaatAl) {
                adapter.notifyDataSetChanged();
            } else {
                int bron = 0;
                // bron is the row position at the previous level and defaults to 0 when there is
                // no previous level.
                if (niveau - 1 >= 0 && niveau - 1 < positie.size())
                    bron = positie.get(niveau - 1); // bron is de positie op het oudere niveau voor terugkeer
                DataBase db = new DataBase(MainActivity.this);
                db.open();
                ArrayList<Integer> orde = db.getRecordnummers(tgroup, today);
                int volgorde = 0;
                // If bron is outside the target group's record list, the moved item gets sort
                // order 0.
                if (bron >= 0 && bron < orde.size()) {
                    volgorde = db.getVolgorde(orde.get(bron));
                }

                // Situation 3 moves out of Perloc. It also creates a Perloc link and keeps its row
                // number for the list view.
                if (DynamicListView.eMoveSituatie == 3) {
                    // Verplaatsing vindt plaats VANUIT PERLOC
                    db.updateParent(DynamicListView.mItemList2.get(position).getRecordnr(), tgroup);
                    listView.keepPriloRownr = (int) db.createEntryPrilo(DynamicListView.mItemList2.get(position).getRecordnr(),
                            perlocComingFrom, locaties, volgorde);
                } else {
                    // Verplaatsing vindt plaats BINNEN DE (WERK)LIJST
                    db.updateParent(DynamicListView.mItemList2.get(position).getRecordnr(), tgroup);
                    db.updateVolgorde(DynamicListView.mItemList2.get(position).getRecordnr(), volgorde);
                    // Situation 2 also puts the item on today with the same sort order.
                    if (DynamicListView.eMoveSituatie == 2) {
                        // Situatie 2: ook naar vandaag verplaatsen
                        db.updateVolgordeToday(DynamicListView.mItemList2.get(position).getRecordnr(), volgorde);
                        db.updateToday(DynamicListView.mItemList2.get(position).getRecordnr(), true, 0, 0);
                    }
                }

                db.close();
                // The counter is decremented before the row is removed, to match the item that has
                // left this list.
                totaal--;
                wisItem(position);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // initieel is saved so it survives recreation, for example on rotation.
        savedInstanceState.putBoolean("initieel", initieel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainactivity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        MenuItem itemCalendar = menu.findItem(R.id.action_calendar);
        MenuItem itemHome = menu.findItem(R.id.action_home);
        MenuItem itemPerloc = menu.findItem(R.id.action_perloc);
        MenuItem itemSort = menu.findItem(R.id.action_sort);
        MenuItem itemChangeTextColor = menu.findItem(R.id.action_change_text_color);
        MenuItem itemDelete = menu.findItem(R.id.action_delete);
        MenuItem itemMove = menu.findItem(R.id.action_move);
        MenuItem itemSelectToday = menu.findItem(R.id.action_select_today);
        MenuItem itemImportExport = menu.findItem(R.id.action_import_export);
        MenuItem itemReset = menu.findItem(R.id.action_reset);
        MenuItem itemListColor = menu.findItem(R.id.action_list_color);
        MenuItem itemAutoSort = menu.findItem(R.id.action_auto_sort);
        MenuItem itemLock = menu.findItem(R.id.action_lock);
        MenuItem itemSecure = menu.findItem(R.id.action_secure);
        MenuItem itemSecureOff = menu.findItem(R.id.action_secure_off);

        // Deze items worden hier nooit getoond
        itemSearch.setVisible(false);
        itemCalendar.setVisible(false);
        itemHome.setVisible(false);
        itemPerloc.setVisible(false);

        if (!locked && uitleg) {
            if (shopList) newShoppingList.setVisibility(View.VISIBLE);
            else newShoppingList.setVisibility(View.GONE);

            // Waarden afhankelijk van niveau
            if (parent >= -1) {
                // Delete, move and select-today are offered only for parent -1 and above. Lower
                // parents get a search hint instead.
                itemDelete.setVisible(true);
                itemMove.setVisible(true);
                itemSelectToday.setVisible(true);
            } else {
                itemDelete.setVisible(false);
                itemMove.setVisible(false);
                itemSelectToday.setVisible(false);
                if (locaties) {
                    etZoekPerloc.setHint(getString(R.string.jma_0031));
                } else {
                    etZoekPerloc.setHint(getString(R.string.jma_0036));
                }
            }

            // Het verzetten van onderwerpen is niet mogelijk als
            // je in Vandaag bent of uit PerLoc komt
            if (today && parent == 0 || parentIsPerloc) {
                itemMove.setVisible(false);
            }

            // List colour and auto-sort apply only to real groups (parent of 1 or more). Auto-sort
            // is hidden for shopping lists.
            if (parent < 1) {
                itemListColor.setVisible(false);
                itemAutoSort.setVisible(false);
            } else {
                itemListColor.setVisible(true);
                if (shopList) {
                    itemAutoSort.setVisible(false);
                } else {
                    itemAutoSort.setVisible(true);
                }
            }

            // Vingerafdruk bijwerken
            if (vingerafdrukScanner && parent > 0 && !parentIsPerloc) {
                if (secured) {
                    itemSecure.setVisible(false);
                    itemSecureOff.setVisible(true);
                } else {
                    itemSecure.setVisible(true);
                    itemSecureOff.setVisible(false);
                }
            } else {
                itemSecure.setVisible(false);
                itemSecureOff.setVisible(false);
            }
        } else {
            // Vergrendeld of uitleg nog niet gezien: verberg de menu-items
            itemSort.setVisible(false);
            itemChangeTextColor.setVisible(false);
            itemDelete.setVisible(false);
            itemMove.setVisible(false);
            itemSelectToday.setVisible(false);
            itemImportExport.setVisible(false);
            itemReset.setVisible(false);
            itemListColor.setVisible(false);
            itemAutoSort.setVisible(false);
            itemLock.setVisible(false);
            itemSecure.setVisible(false);
            itemSecureOff.setVisible(false);
            newShoppingList.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All menu actions are blocked until uitleg is set. The one exception is action_home while
        // inside a group (parent != 0), between the uitleg9 and uitleg10 stages.
        if (!uitleg && !(parent != 0 && uitleg9 && !uitleg10 && item.getItemId() == R.id.action_home)) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(MainActivity.this, getString(R.string.jma_0088), Toast.LENGTH_SHORT);
            mToast.show();
            return true;
        }

        // While locked, every menu selection is consumed without effect.
        if (locked) {
            return true;
        }

        // Every menu action leaves or reshapes the list, so pending undo is discarded first.
        DynamicListView.discardUndo();

        switch (item.getItemId()) {
            case android.R.id.home: // Terug
                onBackPressed();
                return true;

            case R.id.action_calendar: // Kalender
                doSave = true;
                saveInBackground = true;
                clearPositie();
                startActivity(new Intent(this, Scheduled.class));
                finish();
                return true;

            case R.id.action_search:  // Zoeken
                    doSave = true;
                    saveInBackground = true;
                    search = true;
                    clearPositie();
                    Zoeken.eersteKeer = true;
                    startActivity(new Intent(this, Zoeken.class));
                    finish();
                    return true;

            case R.id.action_change_text_color:   // Wijzig tekstkleur
                doSave = true;
                saveInBackground = true;
                Intent i = new Intent(this, ChangeTextColor.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("sleutel50", listView.getFirstVisiblePosition());
                startActivity(i);
                finish();
                return true;

            case R.id.action_delete: // Verwijder selectie
                melding = getString(R.string.jma_0205) + " ";
                // Parents -2 and -3 refuse deletion and only show a message naming the list.
                if (parent == -2) {
                    Toast.makeText(MainActivity.this,
                            melding + "\"" + getString(R.string.algemeen_0030) + "\"", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (parent == -3) {
                    Toast.makeText(MainActivity.this,
                            melding + "\"" + getString(R.string.algemeen_0025) + "\"", Toast.LENGTH_SHORT).show();
                    return true;
                }
                doSave = true;
                saveInBackground = false;
                // Only deletion protects groups with content. Move and select-today clear this
                // flag.
                beschermGroepen = true; // Bescherm groepen met inhoud
                // The selection screens receive the current list directly before they start.
                SelectToDelete.setItems(DynamicListView.mItemList2);
                i = new Intent(this, SelectToDelete.class);
                i.putExtra("sleutel50", listView.getFirstVisiblePosition());
                startActivity(i);
                finish();
                return true;

            case R.id.action_move: // Verplaats naar
                beschermGroepen = false;
                doSave = true;
                saveInBackground = false;
                MoveNotes.setItems(DynamicListView.mItemList2);
                i = new Intent(this, MoveNotes.class);
                i.putExtra("sleutel50", listView.getFirstVisiblePosition());
                startActivity(i);
                finish();
                return true;

            case R.id.action_select_today: // Kies voor Vandaag
                beschermGroepen = false;
                doSave = true;
                saveInBackground = false;
                SelectToday.setItems(DynamicListView.mItemList2);
                i = new Intent(this, SelectToday.class);
                i.putExtra("sleutel50", listView.getFirstVisiblePosition());
                startActivity(i);
                finish();
                return true;

            case R.id.action_import_export:  // Exporteer naar map>bestand en omgekeerd
                // Without write permission, request code 2 is used to ask for it, and no export
                // runs in this call.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    return false;
                }
                export();
                return true;

            case R.id.action_reset:  // Verwijder alle vinkjes
                doSave = true;
                saveInBackground = true;
                RemoveCheckMarks.setItems(DynamicListView.mItemList2);
                i = new Intent(this, RemoveCheckMarks.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return true;

            case R.id.action_sort: // Sorteer de lijst naar een andere volgorde
                doSave = true;
                saveInBackground = false;
                startActivity(new Intent(this, SortList.class));
                finish();
                return true;

            case R.id.action_list_color: // Lijstkleur
                doSave = true;
                saveInBackground = true;
                ListColor.newListTheme = lijstKleur;
                i = new Intent(this, ListColor.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return true;

            case R.id.action_auto_sort: // Automatisch sorteren
                doSave = true;
                saveInBackground = true;
                i = new Intent(this, AutoSort.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return true;

            case R.id.action_lock: // Vergrendel de lijst
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the window token of sqlName before the list locks.
                imm.hideSoftInputFromWindow(MainActivity.sqlName.getWindowToken(), 0);
                lock();
                return true;

            case R.id.action_secure: // Beveilig deze lijst met de vingerafdruk
                // The guard keeps a repeated selection from writing the group value again.
                if (!secured) {
                    secured = true;
                    DataBase db = new DataBase(this);
                    db.open();
                    int val = db.getGroupValue(parent);
                    // OR-ing sets only the value-2 bit and leaves the other bits as they were. For
                    // example, 5 becomes 7, and 7 stays 7.
                    val = val | 2;  // Zet bit met waarde 2
                    db.updateGroup(parent, val);
                    db.close();
                    Toast.makeText(this, getString(R.string.jma_0300), Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.action_secure_off: // Beveiliging uitschakelen
                if (secured) {
                    secured = false;
                    DataBase db = new DataBase(this);
                    db.open();
                    int val = db.getGroupValue(parent);
                    // The mask 0x7FFFD keeps bits 0 and 2 through 18 and clears bit 1 (value 2).
                    // For example, 7 becomes 5. Any bit above 18 in the stored group value is also
                    // cleared by this mask.
                    val = val & (0x7FFFD); // Wis bit met waarde 2
                    db.updateGroup(parent, val);
                    db.close();
                    Toast.makeText(this, getString(R.string.jma_0305), Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
