package com.obvavik.foranylistfree;
import android.Manifest;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
  public static boolean topFlag = false;

  public static boolean forward = true;
  public static boolean uitleg = false;
  public static boolean isOrientationEnabled = false; // globaal
  /** vaste huidige lijstkleur die alleen globaal levensduur heeft */
  public static int lijstKleur = 0; // globaal
  public static int parent = 0;
  public static int niveau = 0;
  public static EditText sqlName;
  public static boolean search = false; // globaal
  public static ImageButton bUpdate;
  LinearLayout fabButtons;
  LinearLayout navigatieBalk;
  public static ImageButton bOrder;
  public static PopupWindow movedPopup; // globaal
  public static boolean uitleg8 = false, uitleg9 = false, uitleg10 = false;
  SharedPreferences voorkeuren;
  // zet welke position er nu gebruikt wordt steeds vast voor evt terug
  public static ArrayList<Integer> positie;
  public static ArrayList<Integer> bovenste;
  public static int mItemSelected = -1;
  static boolean doSave = false;
  public static boolean today = false;
  public static boolean parentIsPerloc = false;
  public static boolean locaties = false;
  public static int perlocComingFrom;
  public static int perlocGroupGoingTo;
  public static boolean perloc = false;
  public static boolean locked = false;
  public static boolean saveInBackground = false;
  public static int startInSetting;
  private boolean terug;
  public static boolean shopList = false;

  public static boolean active;
  public static int validDelayedMsgId;
  public static boolean vierTabs = false;

  private DrawerLayout mDrawerLayout;
  private ListView mDrawerList;

  public static boolean herStart = false;

  private View vNewLine ;

  @Override
  public void onClick(View v) {}



  @Override
  public void onBackPressed() {
    if (!uitleg) {
      // While the tutorial is still running, back does nothing between step 8 and step 9. After
      // step 9 the first back press marks step 10 as done.
      if (uitleg8 && !uitleg9) {
        return;
      }
      if (uitleg9 && !uitleg10) {
        uitleg10 = true;
      }
    }
    try {
      if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
        mDrawerLayout.closeDrawer(mDrawerList);
        return;
      }
    } catch (Exception ignored) {}
    if (locked) {
      if (!shopList) {
        return;
      }
      DataBase database = new DataBase(this);
      database.open();
      int groupValue = database.getGroupValue(database.getGrandParent(parent));
      database.close();
      // A locked list only allows going back when it is a shop list whose grandparent group has
      // bit 16 set; otherwise back is ignored.
      if ((groupValue & 16) != 16) {
        return;
      }
    }
    DynamicListView.discardUndo();
    // Back first closes the new-line entry when no hardware keyboard is open. It brings back the
    // navigation bar and buttons, and frees the orientation only if rotation is enabled.
    if (vNewLine.getVisibility() == View.VISIBLE && getResources().getConfiguration().hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
      vNewLine.setVisibility(View.GONE);
      navigatieBalk.setVisibility(View.VISIBLE);
      fabButtons.setVisibility(View.VISIBLE);
      if (isOrientationEnabled) {
        MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }
      sqlName.clearFocus();
    }
    else if (parent > 0) {    //er is al een niveau geopend
      goBack();
    }
    else if( (parent<-1 && startInSetting>2)||(parent==0 && startInSetting<3) || vierTabs) {
      backButtonHandler();
    }
    else {
      // Restarts at the start screen for startInSetting. The extras keep the same order as in
      // goBack: parent, today, locaties, perloc.
      Intent i = new Intent(getApplicationContext(), MainActivity.class);
      if (parent == 0) {
        if (startInSetting == 3) {
          i.putExtra("sleutel1", -2);
          i.putExtra("sleutel2", false);
          i.putExtra("sleutel3", false);
          i.putExtra("sleutel4", true);
        }
        else {
          i.putExtra("sleutel1", -3);
          i.putExtra("sleutel2", false);
          i.putExtra("sleutel3", true);
          i.putExtra("sleutel4", true);
        }      }
      else {
        if (startInSetting == 1) {
          i.putExtra("sleutel1", 0);
          i.putExtra("sleutel2", true);
          i.putExtra("sleutel3", false);
          i.putExtra("sleutel4", false);
        }
        else {
          i.putExtra("sleutel1", 0);
          i.putExtra("sleutel2", false);
          i.putExtra("sleutel3", false);
          i.putExtra("sleutel4", false);
        }
      }
      // This is static and set before startActivity, so it is already true when the new instance
      // is created.
      metIntentGestart = true;
      clearPositie();
      lijstKleur = 0;
      startActivity(i);
      finish();
    }
  }

  private void goBack() {
    saveInBackground = true;
    DataBase database = new DataBase(this);
    // If the database cannot be opened, nothing is done and the back press is dropped.
    boolean okGom = false;
    try {
      database.open();
      okGom = true;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    if (okGom) {
      int opaPaarent;
      if (perloc) {
        // When coming from the per-location view, going back from its target group returns to the
        // group it came from instead of the database grandparent.
        if (parent == perlocGroupGoingTo) {
          opaPaarent = perlocComingFrom;
        }
        else {
          opaPaarent = database.getGrandParent(parent);
        }
        if (opaPaarent > -1) {
          sqlName.setHint(getString(R.string.jma_0025));
        }
        else if (locaties) {
          sqlName.setHint(getString(R.string.jma_0030));
        }
        else {
          sqlName.setHint(getString(R.string.jma_0035));
        }
      }
      else {//else van if (perloc)
        boolean groupParentVanDog = false;
        // The today check only applies at level 1 inside a list. A today parent goes straight back
        // to the root 0.
        if (parent != 0 && niveau == 1){
          groupParentVanDog=database.getParentToday(parent);
        }

        if (today && groupParentVanDog) {
          opaPaarent = 0;
        }
        else{
          if (parent == 0) {
            opaPaarent = 0;
          }
          else {
            opaPaarent = database.getGrandParent(parent);  }
        }
      }
      if (opaPaarent > 0) {
        int inste= database.getGroupValue(opaPaarent);
        // Bits 6 to 9 (mask 960) of the group value hold the list colour, and dividing by 64
        // shifts them down to 0..15. For example, 709 & 960 = 704, and 704 / 64 = 11.
        inste=(inste& 960);//1111000000: de bits van de lijstkleur
        lijstKleur = inste/64;
      }
      else {
        lijstKleur=0;
      }
      database.close();

      // Level drops by one and forward is cleared before the restart, so the new instance knows it
      // came back.
      niveau = niveau - 1;
      forward = false;
      doSave = true;
      saveInBackground = true;
      lijstKleur=Support.getLijstKleur(this, opaPaarent);
      Intent i = new Intent(this, MainActivity.class);
      i.putExtra("sleutel1", opaPaarent);
      i.putExtra("sleutel2", today);
      i.putExtra("sleutel3", locaties);
      i.putExtra("sleutel4", perloc);
      metIntentGestart = true;
      startActivity(i);
      finish();
    }
  }

  public static boolean metIntentGestart=false;




  /** Eerste keer terug toont een melding, nog een keer terug binnen 3 seconden verlaat de lijst */
  public void backButtonHandler() {
    if (terug) {
      if (mToast != null) {
        mToast.cancel();
      }
      doSave = true;
      saveInBackground = true;
      terug = false;
      // After a restart, a second back press exits the whole application. Otherwise only the home
      // screen is brought forward and this activity stays.
      if (herStart) {
        herStart = false;
        ExitActivity.exitApplication(this);
        finish();
      }
      else {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
      }
    }
    else {
      if (mToast != null) {
        mToast.cancel();
      }
      mToast = Toast.makeText(this, getString(R.string.jma_0202), Toast.LENGTH_SHORT);
      mToast.show();
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          // Back presses within 3000 ms of this one are taken as the second press. After that,
          // terug resets and the next press shows the message again.
          terug = true;
          try {
            Thread.sleep(3000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          terug = false;
        }
      };
      Thread thread = new Thread(runnable);
      thread.start();
    }
  }

  public static void maakOranje(int i) {
    // The previous item is only deselected if it is highlighted and its index is still inside the
    // current list.
    if (i != mItemSelected) {
      if (DynamicListView.oranje) {
        if (mItemSelected > -1) {
          if (mItemSelected < DynamicListView.mItemList2.size()) {
            DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
            DynamicListView.oranje = false;
          }
        }
      }
    }
    mItemSelected = i;
    if (mItemSelected > -1) {
      if (mItemSelected < DynamicListView.mItemList2.size()) {
        DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
        DynamicListView.oranje = true;
      }
    }
    // Stores the selection for the current level only when that level already has a slot in
    // positie.
    if (niveau > -1 && niveau < positie.size()) {
      positie.set(niveau, i);
    }
    // With an empty list, size - 1 is -1, so a cleared selection (-1) also shows the bottom icon.
    if (mItemSelected == DynamicListView.mItemList2.size() - 1) {
      bOrder.setImageResource(R.drawable.bottom);
    }
    else {
      bOrder.setImageResource(R.drawable.middle);
    }
  }



  /** Wat moet er gebeuren bij een klik op een item van het menu */
  class SlideitemListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      updateDisplay_2(position);
    }
  }

  private Toast mToast = null;

  private void updateDisplay_2(int i) {
    // The first menu use shows a one-time hint and stores uitleg right away with a synchronous
    // commit.
    if (!uitleg) {
      if (mToast != null) {
        mToast.cancel();
      }
      mToast = Toast.makeText(this, getString(R.string.jma_0089), Toast.LENGTH_LONG);
      mToast.show();
      uitleg = true;
      SharedPreferences.Editor editor = voorkeuren.edit();
      editor.putBoolean("uitleg", uitleg);
      editor.commit();
      setUpdateIcon(parent);
    }
    Intent launchNewIntent;
    switch (i) {
      case 0:
        launchNewIntent = new Intent(this, AboutActivity.class);
        startActivity(launchNewIntent);
        finish();
        break;
      case 2:
        doSave = true;
        saveInBackground = true;
        // Loads the theme and colour codes into statics before KiesThema opens. The defaults are
        // 1, except the white and dark blue folders, which are 2.
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        KiesThema.fabColorCodeBlack = voorkeuren.getInt("fabColorCodeBlack", 1);
        KiesThema.fabColorCodeYellow = voorkeuren.getInt("fabColorCodeYellow", 1);
        KiesThema.fabColorCodeWhite = voorkeuren.getInt("fabColorCodeWhite", 1);
        KiesThema.fabColorCodeBlue = voorkeuren.getInt("fabColorCodeBlue", 1);
        KiesThema.fabColorCodePink = voorkeuren.getInt("fabColorCodePink", 1);
        KiesThema.fabColorCodeDarkblue = voorkeuren.getInt("fabColorCodeDarkblue", 1);
        KiesThema.fabColorCodeSand = voorkeuren.getInt("fabColorCodeSand", 1);
        KiesThema.fabColorCodeGrey = voorkeuren.getInt("fabColorCodeGrey", 1);
        KiesThema.fabColorCodePurple = voorkeuren.getInt("fabColorCodePurple", 1);
        KiesThema.folderCodeBlack = voorkeuren.getInt("folderCodeBlack", 1);
        KiesThema.folderCodeYellow = voorkeuren.getInt("folderCodeYellow", 1);
        KiesThema.folderCodeWhite = voorkeuren.getInt("folderCodeWhite", 2);
        KiesThema.folderCodeBlue = voorkeuren.getInt("folderCodeBlue", 1);
        KiesThema.folderCodePink = voorkeuren.getInt("folderCodePink", 1);
        KiesThema.folderCodeDarkblue = voorkeuren.getInt("folderCodeDarkblue", 2);
        KiesThema.folderCodeSand = voorkeuren.getInt("folderCodeSand", 1);
        KiesThema.folderCodeGrey = voorkeuren.getInt("folderCodeGrey", 1);
        KiesThema.folderCodePurple = voorkeuren.getInt("folderCodePurple", 1);
        launchNewIntent = new Intent(this, KiesThema.class);
        startActivity(launchNewIntent);
        finish();
        break;
      case 3:
        launchNewIntent = new Intent(this, SettingsActivity.class);
        startActivity(launchNewIntent);
        finish();
        break;
      case 4:
        // Request code 1 is answered in onRequestPermissionsResult, which runs the backup once
        // access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(this, new String[]{
              Manifest.permission.WRITE_EXTERNAL_STORAGE
          }, 1);
        }
        else {
          backup();
          finish();
        }
        break;
      case 6:
        archive();
        finish();
        break;
      case 7:
        kopieerMap();
        finish();
        break;
      case 9:
        doSave = true;
        saveInBackground = true;
        launchNewIntent = new Intent(this, HelpActivity.class);
        startActivity(launchNewIntent);
        finish();
        break;
      case 10:
        launchNewIntent = new Intent(this, AboutActivity.class);
        startActivity(launchNewIntent);
        finish();
        break;
      case 11:
        doSave = true;
        saveInBackground = true;
        // Recording and playback services are stopped before the exit, and the recording flag is
        // cleared with them.
        if (Support.isMyServiceRunning(this, RecordingService.class)) {
          stopService(new Intent(this, RecordingService.class));
          VoiceRecording.opnameLoopt = false;
        }
        if (Support.isMyServiceRunning(this, PlayingService.class)) {
          stopService(new Intent(this, PlayingService.class));
        }
        active = false;
        ExitActivity.exitApplication(this);
        finish();
        break;
    }
  }

  private void kopieerMap() {
    doSave = true;
    // This activity is not finished, so it stays under SelectGroup.
    saveInBackground = false;
    themeUtils.sTheme = voorkeuren.getInt("thema", 3);
    Intent intent = new Intent(this, SelectGroup.class);
    intent.putExtra("menu", true);
    intent.putExtra("copy", true);
    startActivity(intent);
  }

  private void folderStructure() {
    doSave = true;
    saveInBackground = false;
    themeUtils.sTheme = voorkeuren.getInt("thema", 3);
    Intent intent = new Intent(this, SelectGroup.class);
    intent.putExtra("menu", true);
    startActivity(intent);
  }

  private void search() {
    doSave = true;
    saveInBackground = true;
    search = true;
    Zoeken.eersteKeer = true;
    Zoeken.vanuitZoekAdapterGestart = false;
    startActivity(new Intent(this, Zoeken.class));
    finish();
  }

  private void ingepland() {
    doSave = true;
    saveInBackground = true;
    clearPositie();
    startActivity(new Intent(this, Scheduled.class));
    finish();
  }

  private void lock() {
    // Restarts at the same parent with locked set, keeping the current view flags.
    locked = true;
    doSave = true;
    saveInBackground = false;
    lijstKleur=Support.getLijstKleur(this, parent);
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("sleutel1", parent);
    intent.putExtra("sleutel2", today);
    intent.putExtra("sleutel3", locaties);
    intent.putExtra("sleutel4", perloc);
    metIntentGestart = true;
    startActivity(intent);
    finish();//lock
  }

  private void archive() {
    doSave = true;
    saveInBackground = true;
    Archief.vanuitAdapterGestart = false;
    startActivity(new Intent(this, Archief.class));
    finish();
  }

  private void export() {
    doSave = true;
    saveInBackground = true;
    topFlag = true;
    ImportExport.itemSelected = mItemSelected;
    if (parentIsPerloc) {
      // For a per-location parent the index itself is passed. Otherwise the record number of the
      // selected item is passed, or 0 when nothing valid is selected.
      ImportExport.invoegenOnderRecord = mItemSelected;
    }
    else if (mItemSelected >= 0 && mItemSelected < DynamicListView.mItemList2.size()) {
      ImportExport.invoegenOnderRecord = DynamicListView.mItemList2.get(mItemSelected).getRecordnr();
    }
    else {
      ImportExport.invoegenOnderRecord = 0;
    }
    bOrder.performClick();
    StableArrayAdapter.refresh(DynamicListView.mItemList2);
    startActivity(new Intent(this, ImportExport.class));
  }

  private void backup() {
    doSave = true;
    saveInBackground = false;
    topFlag = true;
    bOrder.performClick();
    StableArrayAdapter.refresh(DynamicListView.mItemList2);
    startActivity(new Intent(this, BackupRestore.class));
  }

  private void voiceRecording() {
    Intent intent = new Intent(this, VoiceRecording.class);
    // Result code 16 marks a voice recording and 32 a picked music file.
    startActivityForResult(intent, 16);
  }

  private void pickMusicFile() {
    try {
      Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
      startActivityForResult(intent, 32);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      Toast.makeText(this, getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Request codes: 1 backup, 2 export, 3 clear-and-update, 4 recording, 5 music, 6 contact. A
    // cancelled request gives an empty array, so nothing runs.
    switch (requestCode) {
      case 1: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          backup();
        }
        break;
      }

      case 6: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          pickContact();
        }
        break;
      }

      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          export();
        }
        break;
      }

      case 3: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          sqlName.setText("");
          bUpdate.performClick();
        }
        break;
      }

      case 4: {
        // Recording needs two permissions, and both must be granted.
        if (grantResults.length > 1) {
          boolean permission0 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
          boolean permission1 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
          if (permission0 && permission1) {
            voiceRecording();
          }
        }
        break;
      }

      case 5: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          pickMusicFile();
        }
        break;
      }
    }
  }

  @Override
  protected void onUserLeaveHint() {
    if (PlayerDialog.active) {
      PlayerDialog.gotoForground();
    }
    super.onUserLeaveHint();
  }

  /**
   * Resets to level 0 with one slot in each list, so positie.set(0, ..) in maakOranje stays in
   * range.
   */
  public static void clearPositie() {
    forward = true;
    niveau = 0;
    positie = new ArrayList<>();
    positie.add(niveau, 0);
    bovenste = new ArrayList<>();
    bovenste.add(niveau, 0);
  }

  private void clearNotifications() {
    NotificationManager clear = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    clear.cancelAll();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public void setTitle(CharSequence title) {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // The menu key is always consumed. When unlocked it only discards the pending undo.
      case KeyEvent.KEYCODE_MENU:
        if (locked) {
          return true;
        }
        DynamicListView.discardUndo();
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  private static class HideMovedPopupHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      // Only the latest delayed message, whose what equals validDelayedMsgId, hides the popup;
      // older ones are ignored.
      if (msg.what == validDelayedMsgId) {
        if (movedPopup.isShowing()) {
          movedPopup.dismiss();
        }
      }
    }
  } //end of message handler class
}
