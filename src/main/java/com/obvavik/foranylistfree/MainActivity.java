/*
 * Runs the main list screen. It loads one level of notes from DataBase into
 * DynamicListView.mItemList2 and shows them through a StableArrayAdapter. From there the user can
 * add, edit, strike, move, reschedule and delete rows, and attach photos, video, audio and
 * contacts. Switching between Today, All, Locations and Persons, or into and out of a folder,
 * never changes the content in place: a new MainActivity starts with extras sleutel1 to sleutel4
 * (parent, today, locaties, perloc), this one finishes, and onCreate rebuilds the screen from
 * those extras and the static fields. Row changes go to the database at once; onPause writes the
 * whole list back through saveData when changed is set. Swipes arrive as "remove item" broadcasts,
 * received only between onResume and onPause.
 */
package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import static com.obvavik.foranylistfree.DynamicListView.mItemList2;
import static com.obvavik.foranylistfree.DynamicListView.oranje;

/**
 * Main list screen. Its state is kept in public static fields shared with the list view, adapter
 * and other screens, and it survives the restarts this screen uses in place of switching content.
 *
 * Main list screen. onActivityResult dispatches on the request code: 8 photo, 16 own recording, 32
 * chosen audio file, 48 contact, 52 new photo path, 64 video. Any other code is the result of
 * editing an item, and there the result code carries that item's row index. Most state lives in
 * public static fields that other classes can read and change, so they must be kept in step with
 * DynamicListView.mItemList2 and the database.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final boolean hAppGal = false;
    public static final boolean siFrat = true;
    public static final String siFratTekst = "sifratsjes";
    public static final int PICK_CONTACT = 6;
    /**
     * Accepts an optional leading plus and then 9 to 15 digits, where each of the first 8 to 14
     * digits may be followed by one hyphen or whitespace character and the last digit by none. So
     * "123-456-789" matches, while "12345678" (8 digits) does not.
     */
    public static final String TELEFOON_REGEX = "[+]?([0-9][-\\s]?){8,14}[0-9]";
    public static final int gratisPerloc = 10;
    public static final int BACKUP = 1;
    public static final int EXPORT = 2;
    public static final int CAMERA = 3;
    public static final int VOICE = 4;
    public static final int MUSIC = 5;
    private static final String KEY_INITIEEL = "initieel";
    /**
     * Shared with DynamicListView and other screens. makeList and makeListWidget replace both with
     * new instances on every creation, and the root search watcher replaces adapter again on every
     * change of the search text.
     */
    public static StableArrayAdapter adapter;
    public static DynamicListView listView;
    /**
     * Row index to scroll to, one entry per folder level and indexed by niveau. makeList passes
     * bovenste.get(niveau) to setSelection, and clearPositie resets the list to the single entry
     * 0.
     */
    public static ArrayList<Integer> bovenste = new ArrayList<>(Collections.nCopies(1, 0));
    /**
     * Title of the open list, set in makeList. onActivityResult tests whether the key25 extra
     * still contains it to decide whether an edited row still belongs to a per-location list.
     */
    public static String parentName = "";
    public static FindFileReplacePath mFindFileReplacePath;
    /**
     * Index of the insert pointer in mItemList2. -1 means the pointer sits above the first row, so
     * a new item goes to index mItemSelected + 1 = 0; size - 1 means the bottom. Values outside
     * -1..size-1 are brought back by checkPointer or the inline checks before each insert.
     */
    public static int mItemSelected = -1;
    /**
     * True while the Today view is shown. Together with parent == 0 it selects the Today rules:
     * new rows get the today flag, deleting a repeating row reschedules it, and makeList passes it
     * to getItems2.
     */
    public static boolean today = false;
    /**
     * Read by goBack: when the open parent equals this value, going back returns to
     * perlocComingFrom instead of the database grandparent.
     */
    public static int perlocGroupGoingTo = 0;
    /**
     * Item count shown in the All title. makeList and prepareChangeItemWidget load it with
     * getAantal, and each local add or delete changes it by one, so the title stays current
     * without a new query.
     */
    public static int totaal = 0;

    /**
     * Set before Zoeken starts. wissenVanEenEnkeleNotitie reads it to decide whether the search
     * position or the Scheduled position is cleared after a delete made from another screen.
     */
    public static boolean search = false;

    /**
     * Stored preference that raises the group limit from 10 to 15 + goodwill in the add and
     * group-conversion checks. koopMelding sets and stores it when its button is used.
     */
    public static boolean extra = false;
    public static int telSchuiven = 0;
    public static String tekstUitleg = "";
    /**
     * Theme colours resolved in onCreate from the Constants arrays for themeUtils.sTheme. They
     * stay 0 until the first MainActivity has been created.
     */
    public static int defaultTextColor = 0, achtergrond = 0, tabTextColor = 0, pressedColor = 0;
    public static int groupColor = 0, pointerColor = 0;
    /**
     * Record number of the group that holds notes added under a person or location. 0 means it
     * does not exist yet, and makeList creates it. handleDelete refuses to delete it, alone or
     * inside another group, and the swipe receiver never runs undo for it.
     */
    public static int groepItemsPerLoc = 0;
    public static boolean alfabetisch = false;
    public static boolean beschermGroepen = false;
    public static boolean achtergrondKleur = false;
    /**
     * Extra groups granted on top of 15 once extra is set; loaded from the preferences in
     * onCreate.
     */
    static int goodwill = 0;
    public static boolean justEdit = false;
    /**
     * Chosen from swipeLeft in onCreate: 1 gives STRIKE_OUT, 2 MOVE_UP and 3 SO_TODAY. Any other
     * stored value leaves the option as it was, which starts as SO_TODAY.
     */
    public static DynamicListView.SwipeLeftOption swipeLeftOption = DynamicListView.SwipeLeftOption.SO_TODAY;
    public static int swipeLeft = 3;
    public static boolean showLinks = true;
    public static boolean showCBox = false;
    /**
     * Bit set that chooses where row check boxes appear, read in makeList: 1 for Today, 2 for All,
     * 4 for the Persons root and 8 for the Locations root. For example 5 shows them in Today and
     * on the Persons root only.
     */
    public static int cBoxSetting = 1;
    /**
     * Start view. 1 starts in Today and 2 in All. At the top of Today or All, onBackPressed goes
     * to Persons when the value is 3 and to Locations for any other value of 3 or more. The value
     * also decides which navigation entry is drawn bright.
     */
    public static int startInSetting = 2;
    public static boolean active = false;
    /**
     * Counter raised for each moved-date popup. HideMovedPopupHandler dismisses the popup only for
     * a message whose what equals the current value, so an older timer cannot hide a newer popup.
     */
    public static int validDelayedMsgId = 0;
    public static NumberFormat format;
    public static boolean includeCrossed = true;
    public static boolean includeSubLists = true;
    public static boolean hideCrossed = false, vinkje = false;
    public static boolean shopList = false;
    public static boolean rankingList = false, rekenlijst = false;
    public static boolean showValuta = false, showDecimalen = false;

    public static boolean secured = false;
    public static boolean is24 = true;
    public static int todayNumber = 0;
    /**
     * Checked and cleared in onRestart. When set, the current list is rebuilt by a fresh
     * MainActivity instead of showing the old rows.
     */
    public static boolean refreshNeeded = false;
    /**
     * While set, switching to the Today tab does not cancel notifications. makeList clears it
     * after highlighting the row of an alarm start.
     */
    public static boolean tijdalarm = false;
    /**
     * Set by handleDelete when a repeating group is rescheduled and its children are unchecked;
     * saveStrike and saveRecordnumbers then hold what was changed.
     */
    public static boolean allesUitgevinkt = false;
    public static boolean regelHoogte = false;
    /**
     * Minimum row height in pixels. onCreate sets 36 dp (108 px at density 3) when regelHoogte is
     * on, and otherwise leaves the value at 20.
     */
    public static int minimumRegelHoogte = 20;
    public static int rechterMarge = 10;
    /**
     * True when all four tabs show. Otherwise only two tabs remain, and they serve either
     * Today/All or Locations/Persons depending on perloc.
     */
    public static boolean vierTabs = false;
    /**
     * List colour index for the next screen created. onCreate uses it as the theme when it lies in
     * 1..9, and otherwise uses the stored theme. Navigation code sets it before starting the next
     * MainActivity, usually to 0 for the roots.
     */
    public static int lijstKleur = 0;
    public static boolean isTablet;
    public static EditText sqlName;
    /**
     * Automatic sort of the open group, taken from the group value in makeList. 0 means none; 1 to
     * 4 choose SorteerItemOpNaam, SorteerItemOpKleur, SorteerVinkjesNaarBeneden and
     * SorteerItemOpVervalDatum.
     */
    public static int autoSort = 0;
    /**
     * Display density stored in onCreate; verschuifDatum reads the same value again into a local.
     */
    public static double density = 1.0;
    public static boolean moveVinkjesToBottom = false;
    public static int textSizeCorrectie = 0;
    public static int deviceTextSizeCorrectie = 0;
    public static boolean vingerafdrukScanner;
    public static boolean isOrientationEnabled;
    /**
     * Bottom navigation entry chosen last; the start-screen, Locations and Persons entries set 2,
     * 3 and 4.
     */
    public static int selectedBottomNavigationItem = 2;
    /**
     * Depth of the open folder, used as index into positie and bovenste. clearPositie sets 0 and
     * goBack lowers it by one, which is why most index uses first check that it lies within the
     * list size.
     */
    public static int niveau;
    /**
     * Record number of the open group. 0 is the top level of Today and All, -2 the Persons root
     * and -3 the Locations root. Throughout the class, values below -1 mark these roots.
     */
    public static int parent;
    public static boolean rodePlusKnopMeldingOK = false;
    public static int scrollSpeed = 0;
    public static boolean repeatTodayMeldingOK = false;
    /**
     * When set, the second back press within three seconds closes the app through ExitActivity
     * instead of showing the home screen, and the flag is cleared.
     */
    public static boolean herStart = false;
    /**
     * Tab height in pixels, set to 48 dp times the density in onCreate; the default 144 equals
     * density 3.
     */
    public static int tabHoogte = 144;
    public static ImageButton bUpdate;
    public static ImageButton bOrder;
    public static Button bUitleg;
    public static ImageButton archiveButton;
    public static TextView mapnaam;
    public static boolean doNotShowZeros;
    public static boolean metIntentGestart;
    /**
     * Boxed Boolean, unboxed wherever it is tested; onCreate loads it from oneHandSetting. When it
     * is set, a tap on a group row opens the group instead of editing it.
     */
    public static Boolean oneHand = false;
    /**
     * True while the root search field has focus or text. It turns the plus button into a
     * clear-search button and stops onPause from saving.
     */
    public static boolean searchPerloc = false;
    public static boolean autoRemovePictures;
    public static boolean checklistDoorhalen;
    /**
     * Popup that shows the new date after a reschedule. setupPopup builds it, verschuifDatum shows
     * it, and HideMovedPopupHandler hides it.
     */
    public static PopupWindow movedPopup;
    public static boolean extraRightMargin;
    public static EditText etZoekPerloc;
    public static boolean rtl;
    public static boolean topFlag;
    public static boolean saveBattery = false;
    public static boolean showContactButtons;
    /**
     * Last toast from verschuifDatum or handleMoveUp, kept so a new message can cancel the one
     * before.
     */
    public static Toast sToast;
    /**
     * Old check states of a rescheduled group's children, matched by index with saveRecordnumbers.
     * Both lists are replaced at the start of every handleDelete.
     */
    public static ArrayList<Boolean> saveStrike;
    public static ArrayList<Integer> saveRecordnumbers;

    /**
     * Folder icon choice for the theme; folder_symbol is the drawable built from it.
     */
    public static int folderCode = 1;
    public static Drawable folder_symbol;
    /**
     * Divider thickness. onCreate sets hoogte to the density cut to an int and dikte to twice
     * that, so density 2.75 gives 2 and 4.
     */
    public static int hoogte = 2, dikte = 6;
    /**
     * Highlighted row index per level, indexed by niveau. maakOranje writes it and makeList reads
     * it to restore the highlight; -1 means no row.
     */
    public static ArrayList<Integer> positie = new ArrayList<>(Collections.nCopies(1, 0));
    /**
     * Set false by goBack, which tells makeList to restore the saved highlight even when
     * DynamicListView.oranje is off. clearPositie and the onCreate branch for recreations set it
     * true again.
     */
    public static boolean forward = true;
    /**
     * Explanation steps that toonParentName uses while uitleg is false. Most count steps set the
     * flag of the step before. Other actions set the rest: a colour change sets uitleg5 and
     * turning a row into a group sets uitleg6.
     */
    public static boolean uitleg1, uitleg2, uitleg3, uitleg4, uitleg5, uitleg6, uitleg7;
    public static boolean uitleg8, uitleg9, uitleg10;
    /**
     * True once the explanation steps are finished or declined. Until then most navigation, menus
     * and attachment buttons show a hint instead of acting.
     */
    public static boolean uitleg = false;
    public static TabHost thost;
    /**
     * Tab background drawables for the selected and the unselected tab of the current theme.
     */
    public static int tab_aan, tab_uit;
    /**
     * Set when the screen opens from the Today widget. onCreate then opens the chosen row in
     * ChangeItem, and onActivityResult clears it.
     */
    public static boolean widget = false;
    /**
     * locked freezes the list for shopping or reading. saveInBackground tells onPause to write on
     * a delayed thread instead of directly, and onPause resets it to false after every pause.
     */
    public static boolean locked = false, saveInBackground = false;
    /**
     * Off while ChangeItem is open, so onPause does not write the list at that moment;
     * onActivityResult turns it on again.
     */
    static boolean doSave = true;
    /**
     * Set when mItemList2 differs from what is stored; onPause calls saveData only while it is
     * set.
     */
    public static boolean changed = false;
    /**
     * True when the open group's grandparent is negative, so the group sits directly under a
     * person or location. Rows are then read through prilo entries, and new notes go into
     * groepItemsPerLoc with a prilo link to parent.
     */
    public static boolean parentIsPerloc = false;
    /**
     * Group from which a per-location group was entered. goBack returns to it, and handleMoveUp
     * uses it as the prilo owner when it moves a row out of a per-location list.
     */
    public static int perlocComingFrom = 0;
    /**
     * perloc selects the Persons/Locations side, and locaties then tells Locations (true) from
     * Persons (false).
     */
    public static boolean perloc = false;
    public static boolean locaties = false;
    /**
     * Names of the top-level rows, loaded in onActivityResult for the Today top level. They are
     * used to refuse duplicate names, and wisItem and renames keep them current.
     */
    public static ArrayList<String> mainItems = new ArrayList<>();
    /**
     * Height of the system navigation bar in pixels when it counts for the popup position, else 0.
     * setupPopup sets it and verschuifDatum adds it to the popup offset.
     */
    public static int hoogteNavBar;
    public static ImageButton lockButton;
    /**
     * fotoMaken and filmpjeMaken fill these, and result codes 8 and 64 read them. They are static,
     * so they outlive a recreation of the activity within the same process while the camera app is
     * open.
     */
    private static String imageName;
    private static File imagePath;
    private static Uri imageUri;
    /**
     * Time the capture started; result code 8 passes it to Support.verwerkFoto together with the
     * file.
     */
    private static long mImageTakenTime;
    TextView limietBereiktTekst;
    View iLimietBereikt;
    /**
     * A field rather than a local, so the Runnable posted in autoSortAndSetPointer can read it.
     */
    int bovenstePositie;
    /**
     * All top-level names, loaded when a group in a per-location list turns back into an item, so
     * its children can be tested for name clashes.
     */
    private ArrayList<String> alleItems;
    /**
     * showTotal is true only for a locked shopping list that is also a calculation list.
     * falVandaagGebruikt is loaded in onCreate, and while it is false onStop stores both usage
     * flags.
     */
    private boolean showTotal, falVandaagGebruikt;
    TextView movedText;
    private ImageView backArrow;
    private ImageButton bLock;
    ImageButton navLocatiesIcon, navPersonenIcon, navBeginschermIcon;
    /**
     * Multi-window state at creation. In that mode the plus button opens and closes the input line
     * by hand, and tab rules change.
     */
    boolean multiWindow;
    TypedArray menuIcons;
    /**
     * Tab selected at creation. The tab touch listeners compare with it to detect a tap on the tab
     * that is already open.
     */
    private int lastTab;
    /**
     * Orientation at creation; onPause compares it with the current one to tell a rotation from a
     * normal pause.
     */
    private int orientatie = 1;
    /**
     * Rows loaded for this list. It is normally the same list object the adapter and listView get,
     * and its size is the count in the title.
     */
    private ArrayList<Item> items2;
    private View vNewLine, vLockLine;
    private boolean restoreMeldingOK;
    /**
     * initieel is true in every new instance and is kept across recreation through
     * onSaveInstanceState. terug is true for three seconds after the first back press at a start
     * view.
     */
    private boolean initieel = true, terug;
    String[] menutitles;
    private String melding = "";
    private MenuArrayAdapter smAdapter;
    ImageButton plusButton;
    Button extraGroepen;
    private boolean hasNavBar;
    /**
     * Plain rows of the shopping list (no groups, no repeating rows) that the new-list action
     * deletes after confirmation.
     */
    private ArrayList<Item> producten;
    private List<RowItem> rowItems;
    private boolean moveMediaFile;
    private Toast mToast = null;
    /**
     * Record number sent in an alarm intent; makeList highlights that row in Today and then clears
     * the value.
     */
    private int alarmRecordNummer = 0;
    private TextView shoppingTotal;
    private TextView newShoppingList;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private SupportContacts supportContacts;
    Toolbar mainToolbar;
    /**
     * Sum of getTotal over the struck rows, shown in shoppingTotal. makeList builds it and
     * handleStrikeOut adjusts it.
     */
    private Double total;
    /**
     * Index of the converted group in mainItems; children moved out of it get order posMain + 1 in
     * Today.
     */
    private int posMain;
    private ArrayList<String> thisList;

    /**
     * Set in onActivityResult when the day count of the edited row changed. Later in the same
     * call, a Today row moved beyond today is removed from view.
     */
    private boolean daysHaveChanged;

    LinearLayout navigatieBalk;
    LinearLayout navllBeginscherm, navllLocaties, navllPersonen, navllIngepland, navllZoeken;
    LinearLayout fabButtons;
    TextView navLocatiesTekst, navPersonenTekst, navBeginschermTekst;
    /**
     * 2 selects the theme's second FAB drawable, FAB colour and divider colour; other values use
     * the oval drawable and the default colours.
     */
    int fabColorCode;

    Button vraagUitlegJa, vraagUitlegNee;

    View iVraagUitleg;

    SharedPreferences voorkeuren;
    /**
     * pB and tB are set by saveData from parentIsPerloc and today just before its thread starts,
     * and the thread passes them to database2.update.
     */
    Boolean pB;
    Boolean tB;

    /**
     * Marks a bUpdate press that came from a long click. It gets no haptic feedback, the keyboard
     * stays open for the next entry, and on the Persons root an empty field takes a photo instead
     * of picking a contact.
     */
    Boolean longClick = false;
    /**
     * Which icon bUpdate shows while the input is empty. setUpdateIcon sets contactsIcon on the
     * Persons root and cameraIcon everywhere else, and typing clears both.
     */
    boolean contactsIcon = false;
    boolean cameraIcon = true;
    /**
     * One flag per drawer row, matched by index with R.array.titles and R.array.icons. It needs at
     * least as many entries as there are titles, or the drawer loop in onCreate fails with an
     * index error.
     */
    Boolean[] isMenuOptie = {false, false, true, true, true, false, true, true, false, true, true, true};
    boolean groepBestaatAl = false;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int position = intent.getIntExtra("position", 0);
            // Target group of a move-up swipe; only handleMoveUp reads it.
            int tempParent = intent.getIntExtra("newParent", 0);

            /*
             * Hier wordt de functie gecalled waarvoor de SWIPE-melding is binnengekomen
             * en opvolging wordt gegeven.
             */

            int todoTen = 1;
            if (position >= 0 && position < DynamicListView.mItemList2.size()) {
                // Bepaalt of na de aktie een 'undo' op de lijst moet worden uitgevoerd
                if ((DynamicListView.mItemList2.get(position).getGroup()
                        && DynamicListView.mItemList2.get(position).getAantal() != 0
                        && DynamicListView.mItemList2.get(position).getRepeat() == 0)
                        && DynamicListView.eMoveSituatie == 0
                        || MainActivity.parent < -1
                        || DynamicListView.eBestaatAl
                        || DynamicListView.eNotUpwards
                        || DynamicListView.eMoveSituatie < 0
                        || DynamicListView.skipUndo) {
                    todoTen = 0;
                }
                // Geen 'undo' voor de groep met de items per locatie
                if (DynamicListView.mItemList2.get(position).getRecordnr() == MainActivity.groepItemsPerLoc) {
                    todoTen = 0;
                }

                // Eerst wordt de SWIPE-aktie afgehandeld, daarna eventueel de 'undo'.

                if (DynamicListView.eMoveSituatie == -2) {
                    // eMoveSituatie picks the action: -2 moves the row to Today, -1 toggles its
                    // strike, 0 deletes it with request code 1 so the screen stays, and any other
                    // value moves it up into tempParent.
                    handleMoveToVandaag(position);
                } else if (DynamicListView.eMoveSituatie == -1) {
                    handleStrikeOut(position);
                } else if (DynamicListView.eMoveSituatie == 0) {
                    handleDelete(position, 1);
                } else {
                    handleMoveUp(position, tempParent);
                }

                if (todoTen != 0) {
                    listView.undo();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                recreate();
            }
        }


    };

    /**
     * Drawer row taps; the row index goes to updateDisplay_2, which maps it to an action.
     */
    class SlideitemListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            updateDisplay_2(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores initieel, so a rotation does not reset the navigation state a second time.
        if (savedInstanceState != null)
            initieel = savedInstanceState.getBoolean("initieel");
        active = true;
        searchPerloc = false;

        try {
            // Reads the system auto-rotate switch, and a missing setting counts as off. Only when
            // it is on does the screen follow the sensor, and several handlers lock and release
            // the orientation only in that case.
            isOrientationEnabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            isOrientationEnabled = false;
        }
        if (isOrientationEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        rtl = false;
        // The layout direction comes from the default locale only on API 17 and later; older
        // versions are treated as left-to-right.
        if (Build.VERSION.SDK_INT >= 17) {
            rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }

        // Every setting below comes from the "Preferences" file, so keys and defaults here must
        // match the screens that write them.
        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
        // a list colour set for this list overrides the chosen theme
        if (lijstKleur != 0 && lijstKleur <= 9) {
            themeUtils.sTheme = lijstKleur;
        } else {
            themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        }
        // fabColorCode depends on the theme, so it is read only after sTheme has been settled.
        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);
        alfabetisch = voorkeuren.getBoolean("groepalfabetisch", false);
        uitleg = voorkeuren.getBoolean("uitleg", false);
        extra = voorkeuren.getBoolean("extra", false);

        // 0 until makeList creates the group for notes at a person or location.
        groepItemsPerLoc = voorkeuren.getInt("groepitemsperloc", 0);
        restoreMeldingOK = voorkeuren.getBoolean("restoremeldingok", false);
        rodePlusKnopMeldingOK = voorkeuren.getBoolean("rodePlusKnopMeldingOK", false);
        repeatTodayMeldingOK = voorkeuren.getBoolean("repeatTodayMeldingOK", false);
        includeCrossed = voorkeuren.getBoolean("includeCrossed", true);
        includeSubLists = voorkeuren.getBoolean("includeSubLists", true);
        regelHoogte = voorkeuren.getBoolean("rowminheight", false);
        falVandaagGebruikt = voorkeuren.getBoolean("falVandaagGebruikt", false);
        vingerafdrukScanner = voorkeuren.getBoolean("vingerafdrukScanner", false);
        extraRightMargin = voorkeuren.getBoolean("extraRightMargin", false);
        oneHand = voorkeuren.getBoolean("oneHandSetting", false);
        hasNavBar = voorkeuren.getBoolean("hasNavigationBar", false);
        // The default differs by platform: true below VERSION_CODES.Q and false from Q on. A
        // stored value wins either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveBattery = voorkeuren.getBoolean("saveBattery", true);
        } else {
            saveBattery = voorkeuren.getBoolean("saveBattery", false);
        }

        // Pixel sizes derive from the density. At density 3 the tabs become 144 px, hoogte 3 and
        // dikte 6, and with regelHoogte on, rows get at least 108 px and a 15 px right margin.
        double tempValue = getResources().getDisplayMetrics().density;
        density = tempValue;
        tabHoogte = (int) (48 * tempValue);
        hoogte = (int) tempValue;
        dikte = 2 * hoogte;
        if (regelHoogte) {
            minimumRegelHoogte = (int) (36 * tempValue);
            rechterMarge = (int) (5 * tempValue);
        }
        is24 = DateFormat.is24HourFormat(MainActivity.this);
        isTablet = voorkeuren.getBoolean("isTablet", false);
        goodwill = voorkeuren.getInt("goodwill", 0);
        showLinks = voorkeuren.getBoolean("autolink", true);
        autoRemovePictures = voorkeuren.getBoolean("autoRemovePictures", true);
        moveVinkjesToBottom = voorkeuren.getBoolean("moveVinkjesToBottom", false);
        checklistDoorhalen = voorkeuren.getBoolean("checklistTekstDoorhalen", true);
        cBoxSetting = voorkeuren.getInt("cBoxSetting", 1);
        startInSetting = voorkeuren.getInt("startInSetting", 2);
        swipeLeft = voorkeuren.getInt("swipeleftoptie", 3);
        textSizeCorrectie = voorkeuren.getInt("TextSizeCorrectie", 0);
        // The device correction is stored on top of the user's correction, so both are added: 2
        // and 1 give 3.
        deviceTextSizeCorrectie = textSizeCorrectie + voorkeuren.getInt("deviceTextSizeCorrectie", 0);
        scrollSpeed = voorkeuren.getInt("ScrollSpeed", 0);

        switch (swipeLeft) {
            case 1:
                swipeLeftOption = DynamicListView.SwipeLeftOption.STRIKE_OUT;
                break;
            case 2:
                swipeLeftOption = DynamicListView.SwipeLeftOption.MOVE_UP;
                break;
            case 3:
                swipeLeftOption = DynamicListView.SwipeLeftOption.SO_TODAY;
                break;
        }
        orientatie = getResources().getConfiguration().orientation;

        // isInMultiWindowMode exists from API 24 on; older versions are always treated as full
        // screen.
        multiWindow = false;
        if (Build.VERSION.SDK_INT >= 24) {
            multiWindow = isInMultiWindowMode();
        }

        // Tablets show four tabs except in multi-window portrait, and phones only in landscape
        // outside multi-window. So a phone in portrait gets two tabs, while a tablet in
        // multi-window landscape gets four.
        vierTabs = false;
        if (isTablet) {
            if (!multiWindow || orientatie != Configuration.ORIENTATION_PORTRAIT) {
                vierTabs = true;
            }
        } else {
            if (!multiWindow && orientatie == Configuration.ORIENTATION_LANDSCAPE) {
                vierTabs = true;
            }
        }
        // The folder icon, tab drawables and colours are all looked up by sTheme, so it must be
        // final before these lines.
        folderCode = themeUtils.getFolderCode(voorkeuren, themeUtils.sTheme);
        folder_symbol = themeUtils.getFolderSymbol(this, folderCode, themeUtils.sTheme);
        tab_aan = Constants.TABON[themeUtils.sTheme];
        tab_uit = Constants.TABOFF[themeUtils.sTheme];
        defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
        achtergrond = Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
        tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
        pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
        groupColor = Color.parseColor(Constants.group[themeUtils.sTheme]);


        // The theme is applied before setContentView so the inflated layout uses it.
        themeUtils.onActivityCreateSetTheme(MainActivity.this);
        setContentView(R.layout.activity_mainactivity);

        initToolBar();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // The moved-date popup is built before the list exists, because verschuifDatum shows it as
        // soon as a swipe arrives.
        setupPopup();

        // Edit-only start from another screen. prepareChangeItem loads the list and opens
        // ChangeItem with request code 2, and the rest of onCreate is skipped; onActivityResult
        // then finishes this instance to return to the calling screen.
        if (justEdit) {
            prepareChangeItem();
            return;
        }

        // Start from the Today widget: the Today rows are loaded and ChangeItem opens with request
        // code 1, while onCreate goes on building the screen so the list is in place when the edit
        // returns.
        if (widget) {
            prepareChangeItemWidget();
        }
        // On API 21 and later the explanation button loses its press animation and bold face.
        bUitleg = (Button) findViewById(R.id.bMAUitleg);
        if (Build.VERSION.SDK_INT >= 21) {
            bUitleg.setStateListAnimator(null);
            bUitleg.setTypeface(null, Typeface.NORMAL);
        }
        // Each drawer row combines the title, the icon and the isMenuOptie flag of the same index.
        menutitles = getResources().getStringArray(R.array.titles);
        menuIcons = getResources().obtainTypedArray(R.array.icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.slider_list);

        rowItems = new ArrayList<RowItem>();
        for (int i = 0; i < menutitles.length; i++) {
            RowItem items = new RowItem(menutitles[i], menuIcons.getResourceId(i, -1), isMenuOptie[i]);
            rowItems.add(items);
        }

        // The typed array is recycled once all icon ids are read, as TypedArray requires.
        menuIcons.recycle();

        smAdapter = new MenuArrayAdapter(getApplicationContext(), rowItems);
        mDrawerList.setAdapter(smAdapter);
        mDrawerList.setOnItemClickListener(new SlideitemListener());

        // Four tabs are always added in a fixed order: tag3 Today, tag4 All, tag5 Locations, tag6
        // Persons. In two-tab mode the last two are hidden and the first two relabelled.
        thost = (TabHost) findViewById(R.id.thMain);
        thost.setup();
        TabHost.TabSpec spec = thost.newTabSpec("tag3");
        spec.setContent(R.id.tToday);
        spec.setIndicator(getString(R.string.algemeen_0015));
        thost.addTab(spec);

        spec = thost.newTabSpec("tag4");
        spec.setContent(R.id.tAll);
        spec.setIndicator(getString(R.string.algemeen_0020));
        thost.addTab(spec);

        spec = thost.newTabSpec("tag5");
        spec.setContent(R.id.tLocations);
        spec.setIndicator(getString(R.string.algemeen_0025));
        thost.addTab(spec);

        spec = thost.newTabSpec("tag6");
        spec.setContent(R.id.tPersons);
        spec.setIndicator(getString(R.string.algemeen_0030));
        thost.addTab(spec);
        thost.getTabWidget().setDividerDrawable(null);

        navigatieBalk = findViewById(R.id.navigation_bar);
        // initieel is true in every new instance unless a saved state cleared it, so this branch
        // runs for each newly started MainActivity except widget starts. It resets the view to
        // parent 0, with Today or All according to startInSetting. For intent starts, the extras
        // read below then overwrite these values.
        if (initieel && !widget) {
            DynamicListView.oranje = false;
            initieel = false;
            parent = 0;
            locaties = false;
            perloc = false;
            if (startInSetting == 1) {
                today = true;
            } else {
                today = false;
            }
        } else {
            // A recreation, for example after a rotation, or a widget start keeps the navigation
            // state and only sets forward.
            forward = true;
        }

        // metIntentGestart is set by the code that started this instance. The extras sleutel1 to
        // sleutel4 then give parent, today, locaties and perloc, and makeList clears the flag
        // again.
        if (metIntentGestart) {
            DynamicListView.oranje = false;
            try {
                Intent intent = getIntent();
                // Only alarm intents carry recordnummer; 0 means none.
                alarmRecordNummer = intent.getIntExtra("recordnummer", 0);
                Bundle extras = intent.getExtras();
                parent = extras.getInt("sleutel1");
                today = extras.getBoolean("sleutel2");
                locaties = extras.getBoolean("sleutel3");
                perloc = extras.getBoolean("sleutel4");

                // menuoptiecode 1 opens the folder-structure screen on top at once.
                if (extras.getInt("menuoptiecode", 0) == 1) {
                    folderStructure();
                }

                // Tab mapping. With two tabs, tab 0 is Today or Locations and tab 1 is All or
                // Persons; with four tabs the order is Today, All, Locations, Persons. The
                // start-screen entry is drawn bright only when the view shown matches
                // startInSetting.
                if (!vierTabs) {
                    if (perloc) {
                        if (locaties) {
                            thost.setCurrentTab(0);
                            maakLocatiesWit();
                        } else {
                            thost.setCurrentTab(1);
                            maakPersonenWit();
                        }
                    } else {
                        if (today) {
                            thost.setCurrentTab(0);
                            if (startInSetting == 1) {
                                maakBeginschermWit();
                            }
                        } else {
                            thost.setCurrentTab(1);
                            if (startInSetting == 2) {
                                maakBeginschermWit();
                            }
                        }
                    }
                } else {
                    if (perloc) {
                        if (locaties) {
                            thost.setCurrentTab(2);
                            maakLocatiesWit();
                        } else {
                            thost.setCurrentTab(3);
                            maakPersonenWit();
                        }
                    } else {
                        if (today) {
                            thost.setCurrentTab(0);
                            if (startInSetting == 1) {
                                maakBeginschermWit();
                            }
                        } else {
                            thost.setCurrentTab(1);
                            if (startInSetting == 2) {
                                maakBeginschermWit();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the extras, such as a missing bundle, is only logged,
                // and the static state from before is kept.
                e.printStackTrace();
            }
        } else {
            // Without an intent the static state picks the tab. In per-location mode today is
            // forced off so the Today rules cannot apply to a root list.
            if (!vierTabs) {
                if (perloc) {
                    today = false;
                    if (locaties) {
                        thost.setCurrentTab(0);
                        maakLocatiesWit();
                    } else {
                        thost.setCurrentTab(1);
                        maakPersonenWit();
                    }
                } else {
                    if (today) {
                        thost.setCurrentTab(0);
                        if (startInSetting == 1) {
                            maakBeginschermWit();
                        }
                    } else {
                        thost.setCurrentTab(1);
                        if (startInSetting == 2) {
                            maakBeginschermWit();
                        }
                    }
                }
            } else {
                if (perloc) {
                    today = false;
                    if (locaties) {
                        thost.setCurrentTab(2);
                        maakLocatiesWit();
                    } else {
                        thost.setCurrentTab(3);
                        maakPersonenWit();
                    }
                } else {
                    if (today) {
                        thost.setCurrentTab(0);
                        if (startInSetting == 1) {
                            maakBeginschermWit();
                        }
                    } else {
                        thost.setCurrentTab(1);
                        if (startInSetting == 2) {
                            maakBeginschermWit();
                        }
                    }
                }
            }
        }
        lastTab = thost.getCurrentTab();
        // Tab text is 15 sp plus the user's size correction, so a correction of 2 gives 17 sp.
        final int finalTekstGrootte = 15 + textSizeCorrectie;
        // Two-tab layout: only the first two tab views get a height and labels, and the labels
        // follow perloc.
        if (!vierTabs) {
            thost.getTabWidget().getChildAt(0).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(1).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
            thost.getTabWidget().getChildAt(3).setVisibility(View.GONE);

            TextView titleView = (TextView) thost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
            titleView.setTextColor(tabTextColor);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(finalTekstGrootte);
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setAllCaps(false);
            if (perloc) {
                titleView.setText(R.string.algemeen_0025);
            } else {
                titleView.setText(getString(R.string.algemeen_0015));
            }
            titleView = (TextView) thost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            titleView.setTextColor(tabTextColor);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(finalTekstGrootte);
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setAllCaps(false);
            if (perloc) {
                titleView.setText(R.string.algemeen_0030);
            } else {
                titleView.setText(R.string.algemeen_0020);
            }
        } else {
            // Four-tab layout: all tabs get the same height, background and fixed labels.
            thost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
            thost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);
            thost.getTabWidget().getChildAt(0).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(1).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(2).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(2).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(3).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(3).getLayoutParams().height = tabHoogte;

            TextView tv = (TextView) thost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
            tv.setTextColor(tabTextColor);
            tv.setText(R.string.algemeen_0015);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(finalTekstGrootte);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setAllCaps(false);

            tv = (TextView) thost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            tv.setTextColor(tabTextColor);
            tv.setGravity(Gravity.CENTER);
            tv.setText(R.string.algemeen_0020);
            tv.setTextSize(finalTekstGrootte);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setAllCaps(false);

            tv = ((TextView) thost.getTabWidget().getChildAt(2).findViewById(android.R.id.title));
            tv.setText(R.string.algemeen_0025);
            tv.setTextColor(tabTextColor);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(finalTekstGrootte);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setAllCaps(false);

            tv = ((TextView) thost.getTabWidget().getChildAt(3).findViewById(android.R.id.title));
            tv.setText(R.string.algemeen_0030);
            tv.setTextColor(tabTextColor);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(finalTekstGrootte);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setAllCaps(false);
        }
        // Only the current tab gets the selected background; the others keep the unselected one
        // set above.
        thost.getTabWidget().getChildAt(thost.getCurrentTab()).setBackgroundResource(tab_aan);

        // Field for new items. Its gravity follows the layout direction, and the text wraps over
        // up to three lines instead of scrolling sideways.
        sqlName = (EditText) findViewById(R.id.etItem3);
        if (rtl) {
            sqlName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            sqlName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        bUpdate = (ImageButton) findViewById(R.id.bUpdate3);
        bOrder = (ImageButton) findViewById(R.id.border);

        vLockLine = findViewById(R.id.vMALockLine);
        vNewLine = findViewById(R.id.llMAinvoerregel);
        bLock = (ImageButton) findViewById(R.id.bMALock);
        sqlName.setTextSize(18 + textSizeCorrectie);
        sqlName.setHorizontallyScrolling(false);
        sqlName.setMaxLines(3);

        // Locked mode: no navigation bar and no input line, the lock line shown, the drawer shut
        // and locked, the screen kept on, and the orientation frozen at the current rotation.
        if (locked) {
            navigatieBalk.setVisibility(View.GONE);
            vNewLine.setVisibility(View.GONE);
            vLockLine.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Each display rotation maps to the matching fixed orientation, so the list does not
            // turn while locked.
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 1
                    break;
                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 0
                    break;
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); // 9
                    break;
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); // 8
                    break;
            }
        }

        // FAB backgrounds and the pointer colour follow fabColorCode.
        fabButtons = findViewById(R.id.fab_buttons);
        archiveButton = findViewById(R.id.fab_archive);
        lockButton = (ImageButton) findViewById(R.id.fab_lock);
        plusButton = (ImageButton) findViewById(R.id.fab_add);
        if (fabColorCode == 2) {
            archiveButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
            lockButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
            plusButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
            pointerColor = Color.parseColor(Constants.secondFabColor[themeUtils.sTheme]);
        } else {
            archiveButton.setBackgroundResource(R.drawable.oval);
            lockButton.setBackgroundResource(R.drawable.oval);
            plusButton.setBackgroundResource(R.drawable.oval);
            pointerColor = Color.parseColor(Constants.selected[themeUtils.sTheme]);
        }
        // The FAB block is placed with margins, not gravity: left margin = screen width - 275 dp,
        // top = screen height - 152 dp, right 70 dp, bottom 60 dp. The variable named bottom holds
        // the left margin. On a 411 x 731 dp screen that gives a left margin of 136 dp and a top
        // margin of 579 dp.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpHeight = metrics.heightPixels / metrics.density;
        float dpWidth = metrics.widthPixels / metrics.density;
        final float bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth - 275, this.getResources().getDisplayMetrics());
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight - 152, this.getResources().getDisplayMetrics());
        float right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, this.getResources().getDisplayMetrics());
        float top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(Math.round(bottom), Math.round(height), Math.round(right), Math.round(top));
        fabButtons.setLayoutParams(params);

        // Before the explanation is done, the input line stays open and the navigation bar and
        // FABs are hidden. Afterwards bUpdate gets its camera or contacts icon instead.
        if (!uitleg) {
            bUpdate.setImageResource(R.drawable.plus_long);
            cameraIcon = false;
            contactsIcon = false;
            navigatieBalk.setVisibility(View.GONE);
            fabButtons.setVisibility(View.GONE);
            vNewLine.setVisibility(View.VISIBLE);
        } else {
            setUpdateIcon(parent);
        }
        bUpdate.isHapticFeedbackEnabled();
        bOrder.setImageResource(R.drawable.top);
        bOrder.isHapticFeedbackEnabled();
        // topFlag stays false except around the bOrder.performClick calls that must send the
        // pointer to the top.
        topFlag = false;

        // Each creation starts with the pointer above the first row.
        mItemSelected = -1;

        // The roots (parent below -1) show the search field for persons or locations with a
        // matching hint; every other list uses the plain hint.
        if (parent > -1) {
            sqlName.setHint(R.string.jma_0025);
        } else {
            initEtZoekPerloc();
            etZoekPerloc.setVisibility(View.VISIBLE);
            if (locaties) {
                sqlName.setHint(R.string.jma_0030);
            } else {
                sqlName.setHint(R.string.jma_0035);
            }
        }
        // makeListWidget works on the rows that prepareChangeItemWidget loaded earlier in
        // onCreate.
        if (!widget) {
            makeList(parent);
        } else {
            makeListWidget(parent);
        }
        DynamicListView.eValidDelayedMsgId = 0;
        // Tab switches rebuild the screen. The chosen tab becomes id 0 (Today or All), -3
        // (Locations) or -2 (Persons), a new MainActivity starts with those extras, and this one
        // finishes.
        thost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                // While locked, or before the explanation is done, the switch is refused and
                // nothing restarts.
                if (checkUitlegLocked()) {
                    return;
                }
                // A new view starts at level 0 with no saved scroll or highlight.
                MainActivity.clearPositie();

                MainActivity.thost.getTabWidget().performHapticFeedback(0);
                boolean okToday = false, okLocaties = false, okPerloc = false;
                int id = -3;

                // With two tabs the meaning depends on perloc: tab 0 is Locations or Today, tab 1
                // is Persons or All. With four tabs the tag names decide: tag6 Persons, tag5
                // Locations, tag4 All, tag3 Today.
                if (!vierTabs) {
                    if (perloc) {
                        okPerloc = true;
                        okLocaties = (MainActivity.thost.getCurrentTab() == 0);
                        id = (okLocaties ? -3 : -2);
                    } else {
                        okToday = (MainActivity.thost.getCurrentTab() == 0);
                        id = 0;
                    }
                } else {
                    id = -2;

                    if (arg0.equals("tag6")) {
                        okPerloc = true;
                    }
                    if (arg0.equals("tag5")) {
                        id = -3;
                        okPerloc = true;
                        okLocaties = true;
                    }
                    if (arg0.equals("tag4")) {
                        id = 0;
                    }
                    if (arg0.equals("tag3")) {
                        id = 0;
                        okToday = true;
                    }
                }
                // Opening Today cancels this app's notifications unless tijdalarm is set.
                if (okToday && (!tijdalarm)) {
                    clearNotifications();
                }
                if (id > 0) {
                    DataBase sql = new DataBase(MainActivity.this);
                    sql.open();
                    int colorInt = sql.getGroupValue(id) & 0x03C0;
                    sql.close();
                    lijstKleur = colorInt / 64;
                } else {
                    lijstKleur = 0;
                }
                // saveInBackground lets onPause write this list on a delayed thread while the new
                // screen starts.
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", id);
                intent.putExtra("sleutel2", okToday);
                intent.putExtra("sleutel3", okLocaties);
                intent.putExtra("sleutel4", okPerloc);
                metIntentGestart = true;
                saveInBackground = true;
                startActivity(intent);
                finish();
            }
        });

        // Tab touch listeners. A finger lifted on the tab that is already open jumps to the root
        // of that view and consumes the touch. Every other touch returns false, so TabHost handles
        // it and onTabChanged restarts the screen.
        thost.getTabWidget().getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (checkUitlegLocked()) {
                    return false;
                }
                switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastTab == 0) {
                            MainActivity.thost.getTabWidget().getChildAt(0).performHapticFeedback(0);
                            if (perloc) {
                                naarRootLocaties();
                            } else {
                                naarRootVandaag();
                            }
                            return true;
                        }
                }
                return false;
            }
        });

        // Same for the second tab: the Persons root in per-location mode, otherwise the top of
        // All.
        thost.getTabWidget().getChildAt(1).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (checkUitlegLocked()) {
                    return false;
                }
                switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastTab == 1) {
                            MainActivity.thost.getTabWidget().getChildAt(1).performHapticFeedback(0);
                            if (perloc) {
                                naarRootPersonen();
                            } else {
                                naarRootAlleNotities();
                            }
                            return true;
                        }
                }
                return false;
            }
        });
        // The third tab shows only with four tabs and always leads to the Locations root.
        thost.getTabWidget().getChildAt(2).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (checkUitlegLocked()) {
                    return false;
                }
                switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastTab == 2) {
                            MainActivity.thost.getTabWidget().getChildAt(2).performHapticFeedback(0);
                            naarRootLocaties();
                            return true;
                        }
                }
                return false;
            }
        });

        // The fourth tab leads to the Persons root.
        thost.getTabWidget().getChildAt(3).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (checkUitlegLocked()) {
                    return false;
                }
                switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastTab == 3) {
                            MainActivity.thost.getTabWidget().getChildAt(3).performHapticFeedback(0);
                            naarRootPersonen();
                            return true;
                        }
                }
                return false;
            }
        });

        // Once the explanation is done, keyboard visibility drives the bottom area. When the
        // keyboard opens, the input line shows (except during a root search), navigation and FABs
        // hide, and the orientation locks. When it closes, they come back unless a hardware
        // keyboard is exposed (hardKeyboardHidden 1, HARDKEYBOARDHIDDEN_NO), and both fields lose
        // focus.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (uitleg) {
                    if (isOpen) {
                        navigatieBalk.setVisibility(View.GONE);
                        if (!searchPerloc) {
                            vNewLine.setVisibility(View.VISIBLE);
                        }
                        fabButtons.setVisibility(View.GONE);
                        if (isOrientationEnabled) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        }
                    } else {
                        if (getResources().getConfiguration().hardKeyboardHidden != 1) {
                            vNewLine.setVisibility(View.GONE);
                            navigatieBalk.setVisibility(View.VISIBLE);
                            fabButtons.setVisibility(View.VISIBLE);
                            if (isOrientationEnabled && !searchPerloc) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }
                        sqlName.clearFocus();
                        if (parent < -1) {
                            etZoekPerloc.clearFocus();
                        }
                    }
                }
            }

        });

        // Focus on the input drops any pending undo. Losing focus while the field is still visible
        // takes focus straight back, so the field keeps it until it is hidden.
        sqlName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DynamicListView.discardUndo();
                } else {
                    if (sqlName.getVisibility() == View.VISIBLE) {
                        sqlName.requestFocus();
                    }
                }
            }
        });

        // The Done key is consumed here, so the keyboard's default Done handling does not run and
        // no item is added by it.
        sqlName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return false;
            }
        });

        // Swaps the bUpdate icon: an empty field shows the camera or contacts icon again, and the
        // first typed character brings back the plus.
        sqlName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!uitleg) {
                    return;
                }
                if (s.length() == 0) {
                    setUpdateIcon(parent);
                } else {
                    if (cameraIcon || contactsIcon) {
                        bUpdate.setImageResource(R.drawable.plus_long);
                        cameraIcon = false;
                        contactsIcon = false;
                    }
                }
            }
        });

        // A row tap either opens a group (one-hand mode) or edits the row in ChangeItem. A
        // position no longer in mItemList2 makes the screen rebuild.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the single-choice check the ListView sets on a tap; the highlight is kept
                // in the row items instead.
                MainActivity.listView.setItemChecked(position, false);
                boolean group;
                int ri = 0;
                try {
                    group = DynamicListView.mItemList2.get(position).getGroup();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.algemeen_0110), Toast.LENGTH_SHORT).show();
                    recreate();
                    return;
                }
                // In one-hand mode a tap on a group opens it. While locked, only groups with bit
                // 0x0010 in their group value open, the bit makeList reads as shopList.
                if (oneHand && (group)) {
                    if (locked) {
                        if (!shopList) {
                            return;
                        } else {
                            DataBase sql = new DataBase(MainActivity.this);
                            sql.open();
                            int colorInt = sql.getGroupValue(DynamicListView.mItemList2.get(position).getRecordnr());
                            sql.close();
                            if ((colorInt & 0x0010) != 0x0010) {
                                return;
                            }
                        }
                    }
                    // A level outside the saved arrays resets them before a deeper level is added.
                    if (niveau <= -1 || niveau >= bovenste.size()) {
                        MainActivity.clearPositie();
                    }
                    listView.performHapticFeedback(0);
                    // During a root search the tapped row's index in the full group order is
                    // looked up by record number, because the filtered list has other indexes. A
                    // record that is not found leaves ri at 0.
                    if (searchPerloc) {
                        ArrayList<Integer> temp = new ArrayList<Integer>();

                        DataBase sql = new DataBase(MainActivity.this);
                        sql.open();
                        temp = sql.getRecordnummers(MainActivity.parent, false);
                        sql.close();

                        for (int index = 0; index < temp.size(); index++) {
                            if (DynamicListView.mItemList2.get(position).getRecordnr() == temp.get(index)) {
                                ri = index;
                                break;
                            }
                        }
                    } else {
                        ri = position;
                    }

                    // vraag om vingerafdruk
                    if (vingerafdrukScanner) {
                        // With the scanner setting on, secured groups ask for a fingerprint first
                        // and get the same row and record as the direct jump.
                        if (DynamicListView.mItemList2.get(position).getSecured()) {
                            Support.fingerPrintRequired(MainActivity.this, ri, DynamicListView.mItemList2.get(position).getRecordnr(), 1);
                        } else {
                            Support.jumpToSubFolder(MainActivity.this, ri, DynamicListView.mItemList2.get(position).getRecordnr(), searchPerloc);
                        }
                    } else {
                        Support.jumpToSubFolder(MainActivity.this, ri, DynamicListView.mItemList2.get(position).getRecordnr(), searchPerloc);
                    }
                } else {
                    // Editing is allowed once the explanation is done or has reached step 4. While
                    // locked, only shopping lists react, and a tap toggles the strike instead,
                    // except on groups in one-hand mode.
                    if (uitleg || uitleg4) {
                        if (locked) {
                            if (shopList && (!oneHand || (!DynamicListView.mItemList2.get(position).getGroup()))) {
                                handleStrikeOut(position);
                            }
                        } else {
                            DynamicListView.discardUndo();
                            // A tap in search results clears the search text, which reloads the
                            // full list through the search watcher. The row is then found again by
                            // record number and scrolled two rows below the top.
                            if (searchPerloc) {
                                int recordnummer;
                                recordnummer = DynamicListView.mItemList2.get(position).getRecordnr();
                                etZoekPerloc.setText("");

                                // zoek de positie van het item in de volledige lijst
                                for (int index = 0; index < DynamicListView.mItemList2.size(); index++) {
                                    if (recordnummer == DynamicListView.mItemList2.get(index).getRecordnr()) {
                                        position = index;
                                        break;
                                    }
                                }
                                listView.setSelection(position - 2);
                            }
                            // The row is highlighted before ChangeItem opens with its index in
                            // key1. Request code 1 brings the result back to this screen, and
                            // doSave stays off while the editor is open.
                            MainActivity.maakOranje(position);
                            Intent intent = new Intent(MainActivity.this, ChangeItem.class);
                            intent.putExtra("key1", position);
                            doSave = false;
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            }
        });

        // Unlocking clears hideCrossed and restarts the same list, unlocked and in its own colour.
        bLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bLock.performHapticFeedback(0);
                locked = false;
                hideCrossed = false;

                lijstKleur = Support.getLijstKleur(MainActivity.this, parent);

                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", parent);
                intent.putExtra("sleutel2", today);
                intent.putExtra("sleutel3", locaties);
                intent.putExtra("sleutel4", perloc);
                metIntentGestart = true;
                startActivity(intent);
                finish();
            }
        });

        // Going to ArchiefShop makes onPause save directly (saveInBackground false), so the
        // archive reads the current list.
        archiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                archiveButton.performHapticFeedback(0);
                doSave = true;
                saveInBackground = false;
                Archief.vanuitAdapterGestart = false;
                Intent intent = new Intent(MainActivity.this, ArchiefShop.class);
                startActivity(intent);
                finish();
            }
        });

        // lock() only queues the new screen, so hideCrossed set after the call is already in place
        // when the new instance runs makeList.
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lockButton.performHapticFeedback(0);
                lock();
                hideCrossed = true;
            }
        });

        // During a root search the button clears the search text. In a locked shopping list it
        // reloads the screen. Otherwise it opens the input: in multi-window it opens and closes
        // the input line by hand, elsewhere it focuses the field and asks for the keyboard.
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchPerloc) {
                    etZoekPerloc.setText("");
                    return;
                }
                plusButton.performHapticFeedback(0);
                if (locked && shopList) {
                    recreate();
                } else {
                    sqlName.clearFocus();

                    if (multiWindow) {
                        if (vNewLine.getVisibility() == View.VISIBLE) {
                            vNewLine.setVisibility(View.GONE);
                            navigatieBalk.setVisibility(View.VISIBLE);
                            fabButtons.setVisibility(View.VISIBLE);
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(sqlName.getWindowToken(), 0);
                            sqlName.clearFocus();
                        } else {
                            navigatieBalk.setVisibility(View.GONE);
                            vNewLine.setVisibility(View.VISIBLE);
                            fabButtons.setVisibility(View.GONE);
                            sqlName.requestFocus();
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(sqlName, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else {
                        sqlName.requestFocus();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(sqlName, InputMethodManager.SHOW_IMPLICIT);

                        // With a hardware keyboard exposed (value 1), the input line, the hidden
                        // navigation and the orientation lock are set here directly.
                        if (getResources().getConfiguration().hardKeyboardHidden == 1) {
                            vNewLine.setVisibility(View.VISIBLE);
                            navigatieBalk.setVisibility(View.GONE);
                            fabButtons.setVisibility(View.GONE);
                            if (isOrientationEnabled) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            }
                        }
                    }
                }
            }
        });

        // A long press opens the attachment chooser once the explanation is done and no search
        // runs. The first long press also stores rodePlusKnopMeldingOK, so the camera hint in
        // bUpdate no longer appears.
        plusButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!uitleg) {
                    return true;
                }
                if (searchPerloc) {
                    return true;
                }
                if (!rodePlusKnopMeldingOK) {
                    rodePlusKnopMeldingOK = true;
                    SharedPreferences.Editor editor = voorkeuren.edit();
                    editor.putBoolean("rodePlusKnopMeldingOK", true);
                    editor.commit();
                }
                // On a root, the long press empties the field and runs bUpdate as a long click,
                // which takes a photo. The Locations root has cameraIcon set, and on the Persons
                // root contactsIcon together with longClick selects the same branch.
                if (parent < -1) {
                    sqlName.setText( "");
                    longClick = true;
                    bUpdate.performClick();
                    return true;
                }
                // Four attachment buttons, each label 14 sp plus the correction.
                View layout = View.inflate(MainActivity.this, R.layout.toevoegen_bijlage, null);
                ImageButton bVoice = (ImageButton) layout.findViewById(R.id.bVoice);
                ImageButton bVideo = (ImageButton) layout.findViewById(R.id.bVideo);
                ImageButton bCamera = (ImageButton) layout.findViewById(R.id.bPhoto);
                ImageButton bSong = (ImageButton) layout.findViewById(R.id.bMusic);

                ((TextView) layout.findViewById(R.id.bVoiceText)).setTextSize(textSizeCorrectie + 14);
                ((TextView) layout.findViewById(R.id.bVideoText)).setTextSize(textSizeCorrectie + 14);
                ((TextView) layout.findViewById(R.id.bPhotoText)).setTextSize(textSizeCorrectie + 14);
                ((TextView) layout.findViewById(R.id.bMusicText)).setTextSize(textSizeCorrectie + 14);

                // An untitled dialog with a transparent window, so only the layout shows; a tap
                // outside closes it.
                final Dialog dialog = new Dialog(MainActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(layout);
                dialog.show();
                bVoice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Voice needs both storage and audio. The request code (4 here; 3, 5, 6 and 7
                        // elsewhere) is what onRequestPermissionsResult receives to tell these
                        // requests apart. The dialog closes in every case.
                        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean cameraPermission1 = (result1 == PackageManager.PERMISSION_GRANTED);
                        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
                        boolean cameraPermission = (result == PackageManager.PERMISSION_GRANTED);
                        if (!cameraPermission1 || !cameraPermission) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    },
                                    4);
                        } else {
                            voiceRecording();
                        }
                        dialog.dismiss();
                    }
                });

                // A music file needs only storage permission. Without it, request code 5 asks, and
                // the picker starts when the permission is granted. The dialog closes either way.
                bSong.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean cameraPermission1 = (result1 == PackageManager.PERMISSION_GRANTED);
                        if (cameraPermission1) {
                            pickMusicFile();
                        } else {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    5);
                        }
                        dialog.dismiss();
                    }
                });

                // Video needs a camera and storage permission. The dialog closes only once the
                // recorder has started, and stays open after a permission request or the no-camera
                // toast.
                bVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!uitleg) {
                            return;
                        }
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            boolean cameraPermission = (result == PackageManager.PERMISSION_GRANTED);

                            if (!cameraPermission) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        7);
                            } else {
                                filmpjeMaken();
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.jma_0250), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The photo button reuses bUpdate with an empty field, which reaches the photo
                // branch because cameraIcon is set everywhere outside the Persons root.
                bCamera.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            sqlName.setText( "");
                            bUpdate.performClick();
                            dialog.dismiss();
                    }
                });
                return true;
            }
        });

        // Moves the insert pointer between top and bottom. From -1 it goes to the last row, which
        // gets the highlight and the bottom icon. From any other row the highlight is cleared and
        // the pointer returns to -1 with the top icon. With topFlag set, the first block clears
        // the highlight and sets 0, so the call always ends in the reset branch at the top.
        bOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicListView.discardUndo();
                if (!topFlag) {
                    bOrder.performHapticFeedback(0);
                }
                if (topFlag) {
                    if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                        DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                    DynamicListView.oranje = false;
                    mItemSelected = 0;
                }
                if (mItemSelected == -1) {
                    mItemSelected = DynamicListView.mItemList2.size() - 1;
                    bOrder.setImageResource(R.drawable.bottom);
                    if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                        DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                    DynamicListView.oranje = true;
                } else {
                    if (mItemSelected > -1) {
                        if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                            DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                        }
                        adapter.notifyDataSetChanged();
                        DynamicListView.oranje = false;
                    }
                    bOrder.setImageResource(R.drawable.top);
                    mItemSelected = -1;
                }
            }
        });

        // A long press runs the same click path with longClick set.
        bUpdate.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClick = true;
                bUpdate.performClick();
                return true;
            }
        });

        // Adds the typed text as a new row after the pointer; with an empty field it starts a
        // photo or a contact pick instead.
        bUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClick) {
                    bUpdate.performHapticFeedback(0);
                }

                DynamicListView.discardUndo();

                // Carriage returns are removed and the text is trimmed, so a field holding only
                // spaces counts as empty.
                String sqlName1 = sqlName.getText().toString().replace("\r", "").trim();
                if (sqlName1.equals("")) {
                    if (!uitleg) {
                        return;
                    }
                    // Photo branch, chosen by cameraIcon or by contactsIcon with a long click. It
                    // needs a camera and storage permission, and request code 3 repeats this click
                    // once the permission is granted. The first use shows a one-time hint, which
                    // stores rodePlusKnopMeldingOK before the camera starts.
                    if (cameraIcon || (contactsIcon && (longClick))) {
                        longClick = false;
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                            int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            boolean cameraPermission = (result == PackageManager.PERMISSION_GRANTED);

                            if (!cameraPermission) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        3);
                            } else {
                                // The hint cannot be cancelled; its only button stores the flag
                                // and then takes the photo.
                                if (!rodePlusKnopMeldingOK) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                    alertDialogBuilder.setMessage(getString(R.string.jma_0235));
                                    alertDialogBuilder.setTitle(getString(R.string.jma_0240));
                                    alertDialogBuilder.setPositiveButton(getString(R.string.algemeen_0050), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int button) {
                                            SharedPreferences.Editor editor = voorkeuren.edit();
                                            editor.putBoolean("rodePlusKnopMeldingOK", true);
                                            editor.commit();
                                            rodePlusKnopMeldingOK = true;
                                            MainActivity.this.fotoMaken();
                                        }
                                    });
                                    alertDialogBuilder.setCancelable(false);
                                    AlertDialog PIN = alertDialogBuilder.create();
                                    PIN.show();
                                } else {
                                    fotoMaken();
                                }
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.jma_0250), Toast.LENGTH_LONG).show();
                        }
                        return;
                    } else {
                        // Contact branch, used only on the Persons root. It checks the group limit
                        // first and needs READ_CONTACTS; request code 6 picks the contact once
                        // that is granted.
                        if (contactsIcon) {
                            if (parent != -2) {
                                return;
                            }
                            if (parent == -2) {
                                DataBase sql = new DataBase(MainActivity.this);
                                sql.open();
                                ArrayList<String> sqlNamen = sql.getAllGroupNames();
                                int perloc = sql.getAantalPerloc();
                                // Group limit check. The number of group names minus one minus the
                                // per-location entries (capped at 10) must stay below 10, or below
                                // 15 + goodwill with extra, and the check applies only once the
                                // capped count reaches 10. Example: 25 names and 12 per-location
                                // entries give 25 - 1 - 10 = 14, which is at least 10, so the buy
                                // dialog shows.
                                if (perloc > 10) {
                                    perloc = 10;
                                }
                                sql.close();
                                int maxResult = extra ? 15 + goodwill : 10;
                                if (sqlNamen.size() - 1 - perloc >= maxResult && perloc >= 10) {
                                    koopMelding();
                                    return;
                                }
                            }
                            int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS);
                            boolean readContactsPermission = (result == PackageManager.PERMISSION_GRANTED);
                            if (!readContactsPermission) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.READ_CONTACTS},
                                        6);
                            } else {
                                pickContact();
                            }
                            return;
                        }
                    }
                }

                // A positive result from controleerNoteNaam blocks the insert, and the value 1
                // also shows the buy dialog.
                int i = Support.controleerNoteNaam(MainActivity.this, sqlName1);

                if (i > 0) {
                    if (i == 1) {
                        koopMelding();
                    }
                    return;
                }

                // The old highlight is cleared. A pointer outside -1..size-1 moves to the bottom
                // when bOrder shows the bottom icon, and to the top otherwise, as in checkPointer.
                if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                }
                if ((mItemSelected < -1) || (mItemSelected >= DynamicListView.mItemList2.size())) {
                    if (Support.checkImageResource(MainActivity.this, bOrder, R.drawable.bottom)) {
                        mItemSelected = DynamicListView.mItemList2.size() - 1;
                    } else {
                        mItemSelected = -1;
                    }
                }

                // The new row gets the open group as parent, or groepItemsPerLoc in a per-location
                // list. On the Today top level it gets the today flag, and on a root it becomes a
                // group, that is, a person or location.
                Item wia = new Item();
                wia.setName(sqlName1);
                wia.setParent(parent);
                if (parentIsPerloc) {
                    wia.setParent(groepItemsPerLoc);
                }
                // & on two booleans evaluates both sides but gives the same result as &&.
                if (today & parent == 0) {
                    wia.setToday(true);
                }
                wia.setGroup(false);
                if (parent < -1) {
                    wia.setGroup(true);
                }

                DataBase sql = new DataBase(MainActivity.this);
                sql.open();
                long insertedId;
                // The insert id becomes the record number. In a per-location list a prilo row then
                // links the record to the open person or location, and that row's id is kept in
                // the item as well.
                insertedId = sql.createEntry(sqlName1, 10000, 0, Color.BLACK, wia.getParent(), wia.getToday(), wia.getGroup(), wia.getRepeat(), wia.getTime());
                wia.setRecordnr((int) insertedId);

                if (parentIsPerloc) {
                    insertedId = sql.createEntryPrilo(wia.getRecordnr(), parent, locaties, 0);
                    wia.setPrilonr((int) insertedId);
                }

                sql.close();

                // The row goes in right after the pointer, and the pointer moves onto it. With the
                // pointer at -1 the row lands at 0 and the pointer becomes 0; with the pointer at
                // 4 the row lands at 5. The level's saved highlight follows the pointer.
                DynamicListView.mItemList2.add(mItemSelected + 1, wia);
                totaal++;
                toonParentName();
                sqlName.setText( null);
                mItemSelected++;
                if (niveau > -1 && niveau < positie.size()) {
                    positie.set(niveau, mItemSelected);
                }

                changed = true;
                // bOrder shows the bottom icon when the pointer is on the last row, and the middle
                // icon otherwise.
                if (mItemSelected == DynamicListView.mItemList2.size() - 1) {
                    bOrder.setImageResource(R.drawable.bottom);
                } else {
                    bOrder.setImageResource(R.drawable.middle);
                }

                // After a long click the keyboard stays open for the next entry; a normal click
                // hides it and frees the orientation.
                if (longClick) {
                    longClick = false;
                } else {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(sqlName.getWindowToken(), 0);
                    if (isOrientationEnabled) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }

                // In multi-window the input line closes after each insert.
                if (multiWindow) {
                    vNewLine.setVisibility(View.GONE);
                    navigatieBalk.setVisibility(View.VISIBLE);
                    fabButtons.setVisibility(View.VISIBLE);
                }

                if (!uitleg) {
                    bUpdate.setImageResource(R.drawable.plus_long);
                    cameraIcon = false;
                    contactsIcon = false;
                } else {
                    setUpdateIcon(parent);

                    // With a hardware keyboard exposed, the input line closes by hand.
                    if (getResources().getConfiguration().hardKeyboardHidden == 1) {
                        vNewLine.setVisibility(View.GONE);
                        navigatieBalk.setVisibility(View.VISIBLE);
                        fabButtons.setVisibility(View.VISIBLE);
                    }
                }

                // With name sorting the list is sorted at once, and the pointer follows the new
                // row, which is found by its record number.
                if (autoSort == 1) {
                    Collections.sort(DynamicListView.mItemList2, new SorteerItemOpNaam());
                    mItemSelected = 0;
                    // zoek het nieuwe item na het sorteren
                    for (int index = 0; index < DynamicListView.mItemList2.size(); index++) {
                        if (wia.getRecordnr() == DynamicListView.mItemList2.get(index).getRecordnr()) {
                            mItemSelected = index;
                            break;
                        }
                    }
                }

                // The adapter helper gets the changed list before the highlight is set and the
                // view notified.
                StableArrayAdapter.refresh(DynamicListView.mItemList2);

                if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
                }
                DynamicListView.oranje = true;
                adapter.notifyDataSetChanged();

                // With sorting, the view scrolls only when the new row is off screen, putting it
                // two rows below the top. Without sorting, it scrolls only when the row is first
                // or last.
                if (autoSort == 1) {
                    // controleer of Item met positie mItemSelected in beeld is
                    if (mItemSelected < listView.getFirstVisiblePosition() || mItemSelected > listView.getLastVisiblePosition()) {
                        if (mItemSelected > 2) {
                            listView.setSelection(mItemSelected - 2);
                        } else {
                            listView.setSelection(mItemSelected);
                        }
                    }
                } else {
                    if (mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0) {
                        listView.setSelection(mItemSelected);
                    }
                }
            }
        });

        navllIngepland = (LinearLayout) findViewById(R.id.nb_ll_ingepland);
        navllZoeken = (LinearLayout) findViewById(R.id.nb_ll_zoeken);
        navllBeginscherm = (LinearLayout) findViewById(R.id.nb_ll_beginscherm);
        navllLocaties = (LinearLayout) findViewById(R.id.nb_ll_locaties);
        navllPersonen = (LinearLayout) findViewById(R.id.nb_ll_personen);

        // Scheduled view; with saveInBackground false, onPause writes directly.
        navllIngepland.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllIngepland.performHapticFeedback(0);
                doSave = true;
                saveInBackground = false;
                Intent intent = new Intent(MainActivity.this, Scheduled.class);
                Support.animateToNewActivity(MainActivity.this, intent, false);
            }
        });

        // Search opens Zoeken as a fresh first search, and the list is saved on a thread.
        navllZoeken.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllZoeken.performHapticFeedback(0);
                doSave = true;
                saveInBackground = true;
                search = true;
                Zoeken.vanuitZoekAdapterGestart = false;
                Zoeken.eersteKeer = true;
                Intent intent = new Intent(MainActivity.this, Zoeken.class);
                Support.animateToNewActivity(MainActivity.this, intent, false);
            }
        });

        // The start-screen entry goes to Today when startInSetting is 1 and to All otherwise. When
        // that view is already open the save runs directly, otherwise on a thread.
        // FLAG_ACTIVITY_CLEAR_TOP and clearPositie start the view at level 0.
        navllBeginscherm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllBeginscherm.performHapticFeedback(0);
                selectedBottomNavigationItem = 2;
                doSave = true;
                boolean id = (startInSetting == 1);

                if (id) {
                    if (!(parent == 0 && today)) {
                        saveInBackground = true;
                    } else {
                        saveInBackground = false;
                    }
                } else {
                    if (!(parent == 0 && !today)) {
                        saveInBackground = true;
                    } else {
                        saveInBackground = false;
                    }
                }
                lijstKleur = 0;
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", 0);
                intent.putExtra("sleutel2", id);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                metIntentGestart = true;
                MainActivity.clearPositie();

                Support.animateToNewActivity(MainActivity.this, intent, true);

                finish();
            }
        });

        navllLocaties.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllLocaties.performHapticFeedback(0);
                selectedBottomNavigationItem = 3;
                // The Locations root; the save runs on a thread only when another list is being
                // left.
                saveInBackground = !(parent == -3);
                lijstKleur = 0;
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", -3);
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", true);
                intent.putExtra("sleutel4", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                metIntentGestart = true;
                MainActivity.clearPositie();

                Support.animateToNewActivity(MainActivity.this, intent, true);
                finish();
            }
        });

        // The Persons root, the same pattern with -2 and locaties false.
        navllPersonen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllPersonen.performHapticFeedback(0);
                selectedBottomNavigationItem = 4;
                saveInBackground = !(parent == -2);
                lijstKleur = 0;
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", -2);
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                metIntentGestart = true;
                MainActivity.clearPositie();

                Support.animateToNewActivity(MainActivity.this, intent, true);

                finish();
            }
        });

        // A long press on the Scheduled entry shows the calendar instead.
        navllIngepland.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Support.showCalendar(MainActivity.this);
                return true;
            }
        });
    }

	/**
	 * Builds the moved-date popup and works out hoogteNavBar for its position.
	 */
	private void setupPopup(){
		int hoogteNavbar = 0;

		LayoutInflater  layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_moved, null);

		movedText = popupView.findViewById(R.id.moved_text);
		movedText.setTextSize(textSizeCorrectie + 16);
		// The popup text shrinks from 16 to 12 sp (plus the correction) in 1 sp steps until it
		// fits.
		TextViewCompat.setAutoSizeTextTypeWithDefaults(movedText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(movedText,
                textSizeCorrectie + 12,
                textSizeCorrectie + 16,
				1, TypedValue.COMPLEX_UNIT_SP);
		
		// The popup is not focusable, so touches outside it still reach the list while it shows.
		movedPopup = new PopupWindow(
		  popupView, 
		  ViewGroup.LayoutParams.WRAP_CONTENT, 
		  ViewGroup.LayoutParams.WRAP_CONTENT,
		  false);

		hoogteNavBar = 0;
		// With hasNavBar set, the system navigation bar height is read from the platform dimen; a
		// missing resource leaves 0.
		if(hasNavBar){
			int resourceId = 	getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				hoogteNavbar =  getResources().getDimensionPixelSize(resourceId);
			}
		}
		// The navigation bar height only counts on tablets, or in portrait outside multi-window mode
		if(isTablet){
			hoogteNavBar = hoogteNavbar;
		}
		else{
			if(orientatie == Configuration.ORIENTATION_PORTRAIT && !multiWindow)
				hoogteNavBar = hoogteNavbar;
		}
	}

	/**
	 * Opens the system contact picker with request code 48; without a picker a toast shows.
	 */
	private void pickContact(){
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		try {
		    startActivityForResult(intent, 48);
	    }
		catch (ActivityNotFoundException e) {
	       e.printStackTrace();
	       Toast.makeText(this, getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Sets the icon flags for an empty field: contacts on the Persons root, camera everywhere
	 * else.
	 */
	private void setUpdateIcon(int parent){
		if(parent == -2){
			bUpdate.setImageResource(R.drawable.wcontacts );
			contactsIcon = true;
			cameraIcon = false;
		}
		else{
			bUpdate.setImageResource(R.drawable.camera);
			contactsIcon = false;
			cameraIcon = true;
		}
	}

	/**
	 * Prepares a camera capture into a new jpg named "FAL-" plus a yyyyMMdd_HHmmss time stamp, in
	 * the folder from Support.getImagePath.
	 */
	private void fotoMaken() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// moveMediaFile stays false here, so result code 8 keeps the file where the camera wrote
		// it.
		moveMediaFile = false;
		File file = Support.getImagePath(voorkeuren);
        imageName= "FAL-" + timeStamp;
		imagePath = new File(file, imageName + ".jpg");
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    imageUri = FileProvider.getUriForFile(
		    		this,
                    getApplicationContext().getPackageName() + ".fileprovider", imagePath);
		} else {
		    imageUri = Uri.fromFile(imagePath);
		}
		mImageTakenTime = System.currentTimeMillis();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Without a camera app the intent is not sent, and no message is shown.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        startActivityForResult(takePictureIntent, 8);
		}
	}

    /**
     * Works like fotoMaken for an mp4 from Support.getVideoPath, with result code 64. It reuses
     * imageName, imagePath and imageUri, so one capture at a time can be pending.
     */
    private void filmpjeMaken(){
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = Support.getVideoPath(voorkeuren);
        imageName= "FAL-" + timeStamp; 
        imagePath = new File(file, imageName + ".mp4");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".fileprovider", imagePath);
        } else {
            imageUri = Uri.fromFile(imagePath);
        }
        mImageTakenTime = System.currentTimeMillis();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 64);
        }
    }

	/**
	 * Tints the Persons icon and text with navigation_bright to mark the current section; the
	 * Locations and start-screen versions below do the same.
	 */
	private void maakPersonenWit(){
		navPersonenIcon = findViewById(R.id.nb_ib_personen);
		ImageViewCompat.setImageTintList(navPersonenIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.navigation_bright)));
		navPersonenTekst = findViewById(R.id.nb_tv_personen);
		navPersonenTekst.setTextColor(getResources().getColor(R.color.navigation_bright));
	}

	private void maakLocatiesWit(){
		navLocatiesIcon = findViewById(R.id.nb_ib_locaties);
		ImageViewCompat.setImageTintList(navLocatiesIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.navigation_bright)));
		navLocatiesTekst =  findViewById(R.id.nb_tv_locaties);
		navLocatiesTekst.setTextColor(getResources().getColor(R.color.navigation_bright));
	}

	private void maakBeginschermWit(){
		navBeginschermIcon = findViewById(R.id.nb_ib_beginscherm);
		ImageViewCompat.setImageTintList(navBeginschermIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.navigation_bright)));
		navBeginschermTekst = findViewById(R.id.nb_tv_beginscherm);
		navBeginschermTekst.setTextColor(getResources().getColor(R.color.navigation_bright));
	}

	/**
	 * Returns true when an action must be refused: while locked, or before the explanation is
	 * done, in which case a hint toast replaces any earlier one. Otherwise it drops the pending
	 * undo and returns false.
	 */
	private boolean checkUitlegLocked(){
		if(locked) {
			return true;
		}
	    if(!uitleg){
	    	if (mToast != null) {
	    		mToast.cancel();
	    	}
		    mToast = Toast.makeText(this, getString(R.string.jma_0088), Toast.LENGTH_SHORT);
		    mToast.show();
		    return true;
	    }
	    else{
	    	DynamicListView.discardUndo();
	    	return false;
	    }
	}

	/**
	 * Sets up the toolbar: no title, a menu icon that opens the drawer, and mapnaam and backArrow
	 * both acting as back.
	 */
	public void initToolBar(){

		mainToolbar  = findViewById(R.id.MAToolbar);
		mapnaam = findViewById(R.id.MA_Mapnaam);
		backArrow = findViewById(R.id.MA_backArrow);
        newShoppingList = findViewById(R.id.MA_NewShoppingList);
        shoppingTotal = findViewById(R.id.MA_ShoppingListTotal);

		setSupportActionBar(mainToolbar);
		// The title is set to null because the list name is shown in mapnaam.
		getSupportActionBar().setTitle(null);
		mainToolbar.setNavigationIcon(R.drawable.ic_menu_white_normal_size_white);
		mainToolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		mapnaam.setTextColor(ContextCompat.getColor(this,R.color.white));

		if (rtl) {
			backArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_white_normal_size_white_rtl));
		    mapnaam.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }   
        else {
                mapnaam.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);  
	    }
		// Status and navigation bar colours can be set only from API 21 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
			getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.black));
		}

		// The drawer stays shut while locked; opening it drops any undo and rebuilds the options
		// menu.
		mainToolbar.setNavigationOnClickListener(new Toolbar.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (locked) return;
				mDrawerLayout.openDrawer(mDrawerList);
				DynamicListView.discardUndo();
				invalidateOptionsMenu();
			}
		});
		
		// Tapping the list name works as the back key.
		mapnaam.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mapnaam.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				onBackPressed();
			}
		});
		// the arrow before the title goes back as the title does
		backArrow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mapnaam.performClick();
			}
		});

        // Starts a new shopping list. After confirmation the plain rows are deleted together with
        // their reminders, and the archive opens. An empty list with no deleted records gets only
        // a toast.
        newShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (locked) return;

                DynamicListView.discardUndo();
                invalidateOptionsMenu();

                // is the listview empty
                if (DynamicListView.mItemList2.size() == 0){
                    // Deleted records in the group are counted here; with none there is nothing to
                    // archive.
                    DataBase db = new DataBase(getApplicationContext());
                    db.open();
					int aantalDeletedRecords = db.getAantalDeletedRecords(parent);
                    db.close();
                    if (aantalDeletedRecords <= 0) {
                        Toast.makeText(MainActivity.this, getString(R.string.jma_0270), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // collect the items that are neither a group nor repeating into producten
                producten = new ArrayList<>();
                for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
                    if (!DynamicListView.mItemList2.get(i).getGroup() &&
                        !(DynamicListView.mItemList2.get(i).getRepeat() > 0)) {
                        producten.add(DynamicListView.mItemList2.get(i));
                    }
                }

                if (producten.size() > 0) {
                    newShoppingList.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.jma_0260));
                    builder.setMessage(getString(R.string.jma_0265));
                    builder.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Unsaved changes are written first, so the database matches
                                    // the list before rows are deleted.
                                    if (changed) {
                                        saveData(false);
                                    }

                                    DataBase db = new DataBase(getApplicationContext());
                                    db.open();
                                    for (int i = 0; i < producten.size(); i++) {
                                        db.deleteEntry(producten.get(i));
                                        Support.removeReminder(MainActivity.this, producten.get(i).getRecordnr());
                                    }
                                    db.close();

                                    // The archive click finishes this screen, so mItemList2 is
                                    // left as it is.
                                    archiveButton.performClick();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.algemeen_0010), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }});
                    builder.create().show();
                } else {
                    // With no plain rows the archive opens without asking.
                    archiveButton.performClick() ;
                }
            }
        });
	}

	/**
	 * Wires the root search field. The listeners are added in a Runnable posted to the view, so
	 * they attach after onCreate has finished.
	 */
	private void initEtZoekPerloc(){

        etZoekPerloc = findViewById(R.id.MA_etZoekPerLoc);

		etZoekPerloc.post(new Runnable() {

			public void run() {
				etZoekPerloc.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						// An empty field reloads the full group and restores the normal divider,
						// the search icon and the plus button. Search mode ends and changed is
						// cleared.
						if (s.length() == 0) {
						 	DataBase db = new DataBase(MainActivity.this);
				    		db.open();
				    		items2 = db.getItems2(parent, false, false, false, false, false);
				    		db.close();
							// A new adapter is built for the reloaded rows because the old one
							// holds the filtered list.
							adapter = new StableArrayAdapter(MainActivity.this, R.layout.text_view, items2);
							listView.setItemList2(items2);
							if (fabColorCode == 2)
								listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
					    				Constants.secondDeviderLineColor[themeUtils.sTheme]));
								else
									listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
							    				StartActivity.dividerColors));
							listView.setDividerHeight(hoogte);
							etZoekPerloc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_search_white_small, 0, 0, 0);
							searchPerloc = false;
							changed = false;
							plusButton.setImageResource(R.drawable.fab_add_white);
							etZoekPerloc.clearFocus();
							if (isOrientationEnabled) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						} else {
							// Each change reads the group again and keeps the rows whose name
							// contains the text, ignoring case, so "ann" keeps "Anna" and
							// "Joanne".
							DataBase db = new DataBase(MainActivity.this);
				    		db.open();
					    	items2 = db.getItems2(parent, false, false, false, false, false);
				    		db.close();
					    	String zoekarg = s.toString().toLowerCase();
					    	ArrayList<Item> arrlist = new ArrayList<Item>();
					    	for (int index = 0; index < items2.size(); index++){
					    		if (items2.get(index).getName().toLowerCase().contains(zoekarg)) 
					    			arrlist.add(items2.get(index));
							}
				    		adapter = new StableArrayAdapter(MainActivity.this, R.layout.text_view, arrlist);
							listView.setItemList2(arrlist);
							// A thicker divider in the pressed colour marks the search results.
							listView.setDivider((new ColorDrawable(pressedColor)));
							listView.setDividerHeight(hoogte * 2);
							etZoekPerloc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						// Both branches build a new adapter, which is attached here.
						listView.setAdapter(adapter);							
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

				});
				
				// Focus starts search mode, hides the input line and turns the plus button into a
				// back arrow that points the right way for the layout direction.
				etZoekPerloc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					  @Override
					  public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							etZoekPerloc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							searchPerloc = true;
                            vNewLine.setVisibility(View.GONE);
							if (rtl)
								plusButton.setImageResource(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
							else
								plusButton.setImageResource(R.drawable.ic_arrow_back_white_normal_size_white);
						} else {
							// Losing focus ends search mode only when the field is empty; then the
							// keyboard hides and the orientation is freed.
							if (etZoekPerloc.getText().length() == 0) {
								etZoekPerloc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_search_white_small, 0, 0, 0);
								searchPerloc = false;
								changed = false;
								plusButton.setImageResource(R.drawable.fab_add_white);
								InputMethodManager inputManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								inputManager2.hideSoftInputFromWindow(etZoekPerloc.getWindowToken(), 0);
								if (isOrientationEnabled) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						}
					  }
					});
			}
		});
	}

	/**
	 * Restarts the screen at the Persons root. The save runs directly when Persons is already open
	 * and on a thread otherwise.
	 */
	protected void naarRootPersonen() {
		if (parent == -2)
			saveInBackground = false;
		else
			saveInBackground = true;
		lijstKleur = 0;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sleutel1", -2);
		intent.putExtra("sleutel2", false);
		intent.putExtra("sleutel3", false);
		intent.putExtra("sleutel4", true);
		metIntentGestart = true;
		clearPositie();
		Support.animateToNewActivity(this, intent, false);
		finish();
	}

	/**
	 * The same for the Locations root.
	 */
	protected void naarRootLocaties() {
		if (parent == -3)
			saveInBackground = false;
		else
			saveInBackground = true;
		lijstKleur = 0;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sleutel1", -3);
		intent.putExtra("sleutel2", false);
		intent.putExtra("sleutel3", true);
		intent.putExtra("sleutel4", true);
		metIntentGestart = true;
		clearPositie();
		Support.animateToNewActivity(this, intent, false);
		finish();
	}

	/**
	 * The same for the top of All; the save runs directly only when All itself is open.
	 */
	protected void naarRootAlleNotities() {
		if (parent == 0 && today != true)
			saveInBackground = false;
		else
			saveInBackground = true;
		lijstKleur = 0;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sleutel1", 0);
		intent.putExtra("sleutel2", false);
		intent.putExtra("sleutel3", false);
		intent.putExtra("sleutel4", false);
		metIntentGestart = true;
		clearPositie();
		Support.animateToNewActivity(this, intent, false);
		finish();
	}

	/**
	 * The same for the top of Today.
	 */
	protected void naarRootVandaag() {
		if (parent == 0 & today == true)
			saveInBackground = false;
		else
			saveInBackground = true;
		lijstKleur = 0;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sleutel1", 0);
		intent.putExtra("sleutel2", true);
		intent.putExtra("sleutel3", false);
		intent.putExtra("sleutel4", false);
		metIntentGestart = true;
		clearPositie();
		Support.animateToNewActivity(this, intent, false);
		finish();
	}

	/**
	 * Edit-only mode for one record. parent and recordnr come from the extras, and a failure there
	 * leaves both 0. The group is loaded without Today rules, and the row is found by record
	 * number, falling back to row 0.
	 */
	private void prepareChangeItem(){

		today = false;
		locaties = false;
		perloc = false;
		parentIsPerloc = false;
		Item item = null;
		int recordnr = 0;
		try{
			Bundle extras = getIntent().getExtras();
			parent = extras.getInt("parent");
			recordnr = extras.getInt("recordnr");
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// fabButtons is looked up here because onCreate returns before its usual lookup.
		fabButtons = findViewById(R.id.fab_buttons);
		fabButtons.setVisibility(View.GONE);

		DataBase db = new DataBase(this);
		db.open();
		// ChangeItem gets only the row index in key1, so the list that index refers to is placed
		// in DynamicListView.mItemList2 here.
		DynamicListView.mItemList2 = db.getItems2(parent, false, false, today, false, false);
		db.close();
		items2 = DynamicListView.mItemList2;
		int position = 0;
		for (int i=0; i < DynamicListView.mItemList2.size();i++){
			item = DynamicListView.mItemList2.get(i);
			if (item.getRecordnr() == recordnr) {
				position = i;
				break;
			}
		}
		// With request code 2, onActivityResult finishes this screen after the edit.
		Intent intent = new Intent(MainActivity.this,ChangeItem.class);
		intent.putExtra("key1", position);
		doSave = false;
		startActivityForResult(intent, 2);
	}

    /**
     * Widget edit: the Today top-level list is loaded, and the row index comes straight from the
     * positie extra, or 0 when it is missing. Request code 1 keeps this screen afterwards.
     */
    private void prepareChangeItemWidget()
    {
        today = true;
        locaties = false;
        perloc = false;
        parentIsPerloc = false;
        parent = 0;

        int positie = 0;

        try // the intent may come without extras
        {
            positie = getIntent().getExtras().getInt("positie");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        DataBase db = new DataBase(this);
        db.open();
        // totaal is set here because makeListWidget does not query the count.
        totaal = db.getAantal();
        DynamicListView.mItemList2 = db.getItems2(0, false, false, true, false, false);
        items2 = DynamicListView.mItemList2;
        db.close();

        Intent i = new Intent(this, ChangeItem.class);
        i.putExtra("key1", positie);
        doSave = false;
        startActivityForResult(i, 1);
    }

    /**
     * Shows the limit dialog; the upgrade button appears only while extra is false.
     */
    private void koopMelding()
    {

        iLimietBereikt = View.inflate(this, R.layout.limiet_bereikt, null);
        extraGroepen = iLimietBereikt.findViewById(R.id.blb_extra);
        extraGroepen.setTextSize(textSizeCorrectie + 15);
        if (Build.VERSION.SDK_INT >= 21)
        {
            extraGroepen.setStateListAnimator(null);
            extraGroepen.setTypeface(null, Typeface.NORMAL);
        }

        limietBereiktTekst = iLimietBereikt.findViewById(R.id.tvlb_tekst);
        limietBereiktTekst.setTextSize(textSizeCorrectie + 16);
        limietBereiktTekst.setMovementMethod(LinkMovementMethod.getInstance());
        Boolean installCheck = false;
        // The message holds a store link that LinkMovementMethod makes clickable.
        limietBereiktTekst.setText(Html.fromHtml(this.getString(R.string.jma_0020)
                + " <a href=\"market://details?id=com.obvavik.obvavik\">Google Play</a>. "
                + this.getString(R.string.jma_0021)));

        if (!extra)
        {
            extraGroepen.setVisibility(View.VISIBLE);
        } else extraGroepen.setVisibility(View.GONE);


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(iLimietBereikt);
        dialog.show();

        // Opens the store page through a market: URI, falls back to the web page when no app
        // handles it, and then stores extra, so the limit rises to 15 + goodwill.
        extraGroepen.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("market://details?id=com.obvavik.foranylistfree");
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(i);
                } catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.obvavik.foranylistfree")));
                }
                extra = true;
                SharedPreferences.Editor editor = voorkeuren.edit();
                editor.putBoolean("extra", extra);
                editor.commit();
                dialog.dismiss();
            }
        });
    }

    /**
     * @return Boolean true if google play is installed
     */
    private Boolean isGooglePlayInstalled()
    {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try
        {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            app_installed = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    private void restoreMelding()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.jma_0015));
        builder.setTitle(this.getString(R.string.title_activity_mainactivity));
        builder.setPositiveButton(this.getString(R.string.algemeen_0052), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SharedPreferences.Editor editor = voorkeuren.edit();
                editor.putBoolean("restoremeldingok", true);
                editor.putBoolean("uitleg", uitleg);
                editor.commit();

                {
                    archiveButton.setVisibility(View.INVISIBLE);
                    lockButton.setVisibility(View.INVISIBLE);
                    plusButton.setVisibility(View.VISIBLE);
                    fabButtons.setVisibility(View.VISIBLE);
                    vNewLine.setVisibility(View.GONE);
                    navigatieBalk.setVisibility(View.VISIBLE);

                }
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads and shows the open group. It reads the group flags, picks the rows, applies sorting,
     * hiding and totals, sets the FAB and check box visibility, and finally builds the adapter and
     * restores the scroll and highlight.
     */
    private void makeList(int tl)
    {

        // Today's day number is refreshed on each Today load.
        if (today) todayNumber = ChangeItem.aantalDagenTotNuLocal();

        DataBase db = new DataBase(this);
        db.open();

        // One int of bit flags per group, read below: 2 secured, 4 check boxes, 8 rankingList, 16
        // shopList, 1024 calculation list, 2048 currency, 4096 decimals, and bits 15 to 17 the
        // auto sort.
        int type = db.getGroupValue(parent);

        if ((type & 2) == 2)
        {

            secured = true;
            // A secured list opened from the widget with the scanner on asks for a fingerprint and
            // loads the top level instead, scrolled two rows above the widget position. Position 5
            // gives top row 3 and highlight 5; position 1 gives top row 0.
            if (StartActivity.vanuitWidgetGestart)
            {
                StartActivity.vanuitWidgetGestart = false;
                if (vingerafdrukScanner)
                {
                    Support.fingerPrintRequired(this, StartActivity.positieInWidget, parent, 1);
                    parent = 0;
                    clearPositie();
                    // show the list from two rows above the widget position
                    int nieuwePositie = (StartActivity.positieInWidget - 2 >= 0) ? (StartActivity.positieInWidget - 2) : 0;
                    bovenste.set(niveau, nieuwePositie);
                    positie.set(niveau, StartActivity.positieInWidget);
                    forward = false;
                }

            }
        } else secured = false;

        if ((type & 16) == 16) shopList = true;
        else shopList = false;

        if ((type & 8) == 8) rankingList = true;
        else rankingList = false;

        if ((type & 1024) == 1024)
        {
            rekenlijst = true;
            // doNotShowZeros is read only for calculation lists.
            doNotShowZeros = voorkeuren.getBoolean("doNotShowZeros", false);
            if ((type & 2048) == 2048) showValuta = true;
            else showValuta = false;
            if ((type & 4096) == 4096) showDecimalen = true;
            else showDecimalen = false;
            // format is shared by all rows and by the shopping total.
            format = Support.getFormat(showValuta, showDecimalen);
        } else rekenlijst = false;

        // 229376 covers bits 15 to 17, so dividing by 32768 gives 0 to 7. For example a value with
        // 65536 set gives 2, colour sorting.
        autoSort = (type & 229376) / 32768;

        // The running total shows only in a locked shopping list that is also a calculation list.
        if (rekenlijst & shopList & locked) showTotal = true;
        else showTotal = false;

        // Title: Persons or Locations at a root, All or Today at the top level, and the group name
        // inside a group.
        if (perloc)
        {
            if (parent == -2) parentName = this.getString(R.string.algemeen_0030);
            if (parent == -3) parentName = this.getString(R.string.algemeen_0025);
            if (parent > 0) parentName = db.getName(parent);
        } else
        {
            parentName = this.getString(R.string.algemeen_0020);
            if (today) parentName = this.getString(R.string.algemeen_0015);
            if (parent > 0) parentName = db.getName(parent);
        }

        // A group whose grandparent is negative sits directly under a person or location.
        parentIsPerloc = false;
        if (parent > 0)
        {
            int grandparent = db.getGrandParent(parent);
            if (grandparent < 0) parentIsPerloc = true;
        }
        // The "items per location" group is made when a per-location list first opens, so notes
        // added there are not stored at the top level.
        if (parentIsPerloc && groepItemsPerLoc == 0)
        {
            groepItemsPerLoc = (int) db.createEntry(getString(R.string.jma_0040), 10000, 0, Color.BLACK, 0, false, true, 0, 0);
            voorkeuren.edit().putInt("groepitemsperloc", groepItemsPerLoc).commit();
        }

        // Per-location lists are read through their prilo links and are not sorted here.
        if (parentIsPerloc)
        {
            items2 = db.getItems2FromPrilo(parent);

            changed = false;
        } else  // not a prilolist
        {
            // The last getItems2 argument is true only when the total shows.
            if (showTotal) items2 = db.getItems2(parent, false, false, today, true, true);
            else items2 = db.getItems2(parent, false, false, today, true, false);

            changed = false;

            // On the Today top level the check-to-bottom option sorts the rows and marks the list
            // changed, so onPause stores the new order.
            if (moveVinkjesToBottom && parent == 0 && today)
            {
                Collections.sort(items2, new SorteerVinkjesNaarBeneden());
                changed = true;
            }
            if (autoSort > 0)
            {
                switch (autoSort)
                {
                    case 1:
                        Collections.sort(items2, new SorteerItemOpNaam());
                        changed = true;
                        break;
                    case 2:
                        // The colour order table is loaded on first use, before sorting by colour.
                        if (SortList.kleurSorteerTabel == null)
                            Support.getKleurVolgorde(this);
                        Collections.sort(items2, new SorteerItemOpKleur());
                        changed = true;
                        break;
                    case 3:
                        Collections.sort(items2, new SorteerVinkjesNaarBeneden());
                        changed = true;
                        break;
                    case 4:
                        Collections.sort(items2, new SorteerItemOpVervalDatum());
                        changed = true;
                        break;
                }
            }
        }

        // Loading resets saveInBackground, so a value left over from an earlier screen does not
        // decide the next save.
        saveInBackground = false;

        // A first row with order 0 marks the list changed, so onPause writes it back.
        if (items2.size() > 0 && items2.get(0).getVolgorde() == 0)
            changed = true;

        // Sums getTotal over the struck rows: struck rows of 2.50 and 1.25 and an unstruck 4.00
        // give 3.75.
        if (showTotal)
        {
            total = 0.0;
            for (int i = 0; i < items2.size(); i++)
            {
                if (items2.get(i).getStrike())
                {
                    double doubleStringValue = items2.get(i).getTotal();
                    total += doubleStringValue;
                }
            }


            shoppingTotal.setText(this.getString(R.string.jtd_0020) + ": " + format.format(total));
            shoppingTotal.setVisibility(View.VISIBLE);
        } else shoppingTotal.setVisibility(View.GONE);

        // hideCrossed drops struck rows from the shown list. Walking from the end keeps the
        // indexes not yet visited valid after each removal.
        if(hideCrossed)
        {
            for (int i = items2.size()-1; i >= 0; i--)
            {
                if(items2.get(i).getStrike()) items2.remove(i);
            }
        }

        // The All title needs the count of all items, read while the database is still open.
        totaal = db.getAantal();

        // FAB rules. Locked shopping lists show only a refresh button, and other locked lists show
        // no FABs. Unlocked shopping lists show archive, lock and plus, and other lists only plus.
        // Before the explanation is done nothing here changes.
        if (locked)
        {
            if (uitleg)
            {
                if (shopList)
                {
                    archiveButton.setVisibility(View.INVISIBLE);
                    lockButton.setVisibility(View.INVISIBLE);
                    plusButton.setVisibility(View.VISIBLE);
                    plusButton.setImageResource(R.drawable.ic_menu_refresh_white);

                } else fabButtons.setVisibility(View.GONE);
            }
        } else
        {
            if ((uitleg))
            {
                if (shopList)
                {
                    archiveButton.setVisibility(View.VISIBLE);
                    lockButton.setVisibility(View.VISIBLE);
                    plusButton.setVisibility(View.VISIBLE);
                } else
                {
                    archiveButton.setVisibility(View.INVISIBLE);
                    lockButton.setVisibility(View.INVISIBLE);
                    plusButton.setVisibility(View.VISIBLE);
                }
                fabButtons.setVisibility(View.VISIBLE);
            }
        }

        // Check boxes come from cBoxSetting at the top level and on the roots, and from bit 4 of
        // the group value inside a group. Contact buttons show only on the roots, each controlled
        // by its own preference.
        showCBox = false;
        showContactButtons = false;
        if (parent < 1)
        {

            if (parent == 0)
            {
                if (today)
                {
                    if ((cBoxSetting & 1) == 1)
                        showCBox = true;
                } else if ((cBoxSetting & 2) == 2)
                    showCBox = true;
            }

            if (parent == -2)
            {
                showContactButtons = voorkeuren.getBoolean("ShowContactInfoPersons", true);
                if ((cBoxSetting & 4) == 4)
                    showCBox = true;
            }

            if (parent == -3)
            {
                showContactButtons = voorkeuren.getBoolean("ShowContactInfoLocations", true);
                if ((cBoxSetting & 8) == 8)
                    showCBox = true;
            }
        } else
        {
            if ((type & 4) == 4) showCBox = true;
        }

        // The database stays open for all reads above and is closed once, here.
        db.close();

        toonParentName();
        bOrder.setImageResource(R.drawable.top);
        topFlag = false;
        mItemSelected = -1;
        // A new adapter and a fresh reference to the list view are taken on each load, since every
        // new activity has its own views.
        adapter = new StableArrayAdapter(this, R.layout.text_view, items2);
        listView = this.findViewById(R.id.listview);
        listView.setItemList2(items2);

        // The divider gradient follows fabColorCode, as in the search reload.
        if (fabColorCode == 2)
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, Constants.secondDeviderLineColor[themeUtils.sTheme]));
        else
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors));
        listView.setDividerHeight(hoogte);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Passes the ids of the row parts DynamicListView uses for swiping.
        listView.setSwipingLayout(R.id.swiping_layout, R.id.stickyPart, R.id.ikoon_delete, R.id.ikoon_moveup, R.id.streep, R.id.ikoon_reschedule);

        // Clearing the flag makes later recreations rely on the static state instead of old
        // extras.
        metIntentGestart = false;

        int selectie = 0;

        // Scroll and highlight are restored for the current level. Going forward, the saved row is
        // highlighted only when a highlight was on; after goBack it always is. positie holds a row
        // index, despite the local name recordNummer.
        if (niveau > -1 && niveau < bovenste.size())
        {
            selectie = bovenste.get(niveau);

            int recordNummer = positie.get(niveau);

            if (forward)
            {
                if (DynamicListView.oranje)
                    maakOranje(recordNummer);
            } else maakOranje(recordNummer);
        }

        listView.setSelection(selectie);

        // An alarm start highlights the row with that record, scrolls it two rows below the top,
        // and then clears the alarm state.
        if (today && alarmRecordNummer != 0)
        {
            int alarmPositie = -1;

            for (int i = 0; i < DynamicListView.mItemList2.size(); i++)
            {
                if (DynamicListView.mItemList2.get(i).getRecordnr() == alarmRecordNummer)
                {
                    alarmPositie = i;
                    break;
                }
            }
            if (alarmPositie > -1)
            {
                maakOranje(alarmPositie);
                if (alarmPositie > 2) listView.setSelection(alarmPositie - 2);
            }
            alarmRecordNummer = 0;
            tijdalarm = false;
        }
    }

    /**
     * Works like makeList for the widget start, but with the Today rows already in items2 and
     * every group feature turned off.
     */
    private void makeListWidget(int tl)
    {

        secured = false;
        shopList = false;
        rankingList = false;
        rekenlijst = false;
        autoSort = 0;
        showTotal = false;

        parentName = this.getString(R.string.algemeen_0015);

        parentIsPerloc = false;

        changed = false;

        if (moveVinkjesToBottom)
        {

            // The Today top level follows moveVinkjesToBottom here, as it does in makeList.
            Collections.sort(items2, new SorteerVinkjesNaarBeneden());
            changed = true;
        }

        shoppingTotal.setVisibility(View.GONE);

        archiveButton.setVisibility(View.INVISIBLE);
        lockButton.setVisibility(View.INVISIBLE);
        plusButton.setVisibility(View.VISIBLE);


        fabButtons.setVisibility(View.VISIBLE);


        // Only the Today bit of cBoxSetting applies to this list.
        if ((cBoxSetting & 1) == 1)
            showCBox = true;


        toonParentName();
        bOrder.setImageResource(R.drawable.top);
        topFlag = false;
        mItemSelected = -1;
        adapter = new StableArrayAdapter(this, R.layout.text_view, items2);
        listView = this.findViewById(R.id.listview);
        listView.setItemList2(items2);

        if (fabColorCode == 2)
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, Constants.secondDeviderLineColor[themeUtils.sTheme]));
        else
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors));
        listView.setDividerHeight(hoogte);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSwipingLayout(R.id.swiping_layout, R.id.stickyPart, R.id.ikoon_delete, R.id.ikoon_moveup, R.id.streep, R.id.ikoon_reschedule);

        metIntentGestart = false;

        int selectie = 0;

        if (niveau > -1 && niveau < bovenste.size())
        {
            selectie = bovenste.get(niveau);

            int recordNummer = positie.get(niveau);

            if (forward)
            {
                if (DynamicListView.oranje)
                    maakOranje(recordNummer);
            } else maakOranje(recordNummer);
        }

        listView.setSelection(selectie);
    }

    // Shows the list name with its item count and drives the explanation steps.
    private void toonParentName() {
        // The All title shows the shown rows and the total count with jma_0085 between them, e.g.
        // 12 and 40; other lists show only the row count. In right-to-left layouts the count comes
        // first.
        if (!today && parent == 0) {
            if (rtl)
                mapnaam.setText("(" + Integer.toString(items2.size()) + " " + getString(R.string.jma_0085) + " " + Integer.toString(totaal) + ") " + getString(R.string.algemeen_0020));
            else
                mapnaam.setText(getString(R.string.algemeen_0020) + " (" + Integer.toString(items2.size()) + " " + getString(R.string.jma_0085) + " " + Integer.toString(totaal) + ")");
        } else
        {
            if (rtl)
                mapnaam.setText("(" + Integer.toString(items2.size()) + ") " + parentName.replace("\n", " "));
            else
                mapnaam.setText(parentName.replace("\n", " ") + " (" + Integer.toString(items2.size()) + ")");

        }

        // There is no back arrow at the top level.
        if (parent == 0)
            backArrow.setVisibility(View.GONE);
        else
            backArrow.setVisibility(View.VISIBLE);

        //Uitlegfuncties
        if (!uitleg) {
            bUitleg.setVisibility(View.VISIBLE);
            if (totaal == 0 && !uitleg1) {
                bUitleg.setVisibility(View.GONE);
                iVraagUitleg = View.inflate(this, R.layout.uitleg_nodig, null);
                vraagUitlegNee = (Button) iVraagUitleg.findViewById(R.id.bvu_uitleg_nee);
                vraagUitlegJa = (Button) iVraagUitleg.findViewById(R.id.bvu_uitleg_ja);
                if (Build.VERSION.SDK_INT >= 21) {
                    vraagUitlegNee.setStateListAnimator(null);
                    vraagUitlegJa.setStateListAnimator(null);
                    vraagUitlegNee.setTypeface(null, Typeface.NORMAL);
                    vraagUitlegJa.setTypeface(null, Typeface.NORMAL);
                }
                final Dialog  d = new Dialog(MainActivity.this);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setCanceledOnTouchOutside(false);
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                d.setContentView(iVraagUitleg);
                // The back key is swallowed, so the dialog closes only through its buttons.
                d.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
                d.show();
                vraagUitlegNee.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Declining marks every step done, stores uitleg and rebuilds the screen
                        // in its full form.
                        uitleg = true;
                        uitleg1 = uitleg2 = uitleg3 = uitleg4 = uitleg5 = uitleg6 = uitleg7 = uitleg8 = uitleg9 = uitleg10 = true;
                        bUitleg.setVisibility(View.GONE);
                        SharedPreferences.Editor editor1 = voorkeuren.edit();
                        editor1.putBoolean("uitleg", uitleg);
                        editor1.commit();
                        setUpdateIcon(parent);
                        d.dismiss();
                        MainActivity.this.recreate();
                    }
                });
                // Accepting shows the first step text on the explanation button.
                vraagUitlegJa.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        bUitleg.setVisibility(View.VISIBLE);
                        bUitleg.setText(getString(R.string.jma_0090));
                        d.dismiss();
                    }
                });
            }
            else if (totaal == 1 && !uitleg2) {
                uitleg1 = true;
                bUitleg.setText(getString(R.string.jma_0095));
            } else if (totaal == 2 && !uitleg3) {
                uitleg2 = true;
                bUitleg.setText(getString(R.string.jma_0097));
            } else if (totaal >= 3 && !uitleg4) {
                uitleg3 = true;
                bUitleg.setText(getString(R.string.jma_0100));
                tekstUitleg = getString(R.string.jma_0102);
            }
            else if (uitleg4 && !uitleg5) {
                bUitleg.setText(getString(R.string.jma_0102));
            } else if (uitleg5 && !uitleg6) {
                bUitleg.setText(getString(R.string.jma_0105));
            } else if (uitleg6 && !uitleg7) {
                bUitleg.setText(getString(R.string.jma_0110));
                tekstUitleg = getString(R.string.jma_0111);
            } else if (uitleg7 && !uitleg8) {
                bUitleg.setText(getString(R.string.jma_0111));
            } else if (uitleg8 && parent != 0 && !uitleg9) {
                bUitleg.setText(getString(R.string.jma_0112));

            } else if (parent != 0 && uitleg9 && !uitleg10) {
                bUitleg.setText(getString(R.string.jma_0113));
            }
            // All steps done: show the last message, then fade the explanation out.
            else if (uitleg1 && uitleg2 && uitleg3 && uitleg4 && uitleg5 && uitleg6 && uitleg7 && uitleg8 && uitleg10) {
                bUitleg.setText(getString(R.string.jma_0114));
                // The fade starts 4 s after the last text is shown, while the flag is stored at
                // once, so the next screen already starts in normal mode.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                AlphaAnimation fadeout = new AlphaAnimation(1.f, 0.f);
                                fadeout.setDuration(1500);
                                bUitleg.startAnimation(fadeout);
                                bUitleg.setVisibility(View.INVISIBLE);
                                archiveButton.setVisibility(View.INVISIBLE);
                                lockButton.setVisibility(View.INVISIBLE);
                                plusButton.setVisibility(View.VISIBLE);
                                fabButtons.setVisibility(View.VISIBLE);
                            }
                        },
                        4000);
                uitleg = true;
                SharedPreferences.Editor editor1 = voorkeuren.edit();
                editor1.putBoolean("uitleg", uitleg);
                editor1.commit();
                setUpdateIcon(parent);
                if (uitleg) {
                    vNewLine.setVisibility(View.GONE);
                    navigatieBalk.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Saving the data from dynamic list.
    public void saveData(boolean inThread) {
        // In the background a copy of the list is written after a short delay.
        if (inThread) {
            // A new list holding the same Item objects is taken at once, so later adds or removals
            // in mItemList2 do not change which rows the thread writes.
            final ArrayList<Item> buffer = new ArrayList<>();
            for(int i = 0; i < DynamicListView.mItemList2.size(); i++)
                buffer.add(DynamicListView.mItemList2.get(i));
            tB = false;
            pB = false;
            if (today)
                tB = true;
            if (parentIsPerloc)
                pB = true;
            // parent + 0 copies the current value into a final local for the thread.
            final int parentCopy = parent + 0;
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    final int WRITE_TO_DATABASE_DELAY = 300;
                    try {
                        Thread.sleep(WRITE_TO_DATABASE_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After a 300 ms wait the thread writes through its own DataBase connection
                    // and then refreshes the widget.
                    DataBase database2 = new DataBase(MainActivity.this);
                    database2.open();
                    database2.update(buffer, pB, tB, parentCopy, false);
                    database2.close();
                    updateWidgetJustNotify();
                }
            });
            t.start();
        } else {
            // The direct path writes the live list and clears changed; the thread path leaves
            // changed as it is.
            DataBase database = new DataBase(MainActivity.this);
            database.open();
            database.update(DynamicListView.mItemList2, parentIsPerloc, today, parent,false);
            database.close();
            updateWidgetJustNotify();
            changed = false;
        }
    }

    // Updating data into TODAY widget with notification change
    private void updateWidgetJustNotify() {
        // Refreshes the list view of every Today widget placed; with none placed nothing happens.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        if (appWidgetManager != null) {
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(
                    new ComponentName(this, TodayWidgetProvider.class));

            if (appWidgetIds.length > 0) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
            }
        }
    }

    @Override
    protected void onActivityResult(int code, int position, Intent data)
    {
        //position is de resultcode, of de positie van het gewijzigde item in de lijst
        super.onActivityResult(code, position, data);
        // doSave went off when ChangeItem opened, so it is turned on again for the next pause.
        doSave = true;
        justEdit = false; //Reset om autosave bij eerstvolgende keer weer goed te laten werken
        //////////////////////////////////////////////////////////
        //Result van afbeelding
        if(code == 8)
        {
            // RESULT_OK is -1, so position == -1 means the camera saved the photo. imagePath is
            // static and is still set after a recreation.
            if(position == -1 && imagePath != null)
            {
                //Script om foto te verwerken
                Support.verwerkFoto(this, mImageTakenTime, imagePath, imageUri);
                //Foto verplaatsen als nodig
                if(moveMediaFile)
                {
                    // With moveMediaFile set, the photo is copied into the image folder and the
                    // original deleted; if the copy fails a toast shows and nothing is added.
                    File pad = Support.getImagePath(voorkeuren);
                    File nieuwe = new File(pad, imageName + ".jpg");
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
                // The row is named after the file and placed like a typed row: in groepItemsPerLoc
                // for a per-location list, with the today flag on the Today top level, and as a
                // group on a root.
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
                tmpItem.setPicture(true);
                tmpItem.setDocument(false);
                // Rows under a parent of 0 or more get updateGroup(id, -1) here, while audio,
                // video and document rows below get -2.
                if(parent > -1)
                    hulpje.updateGroup((int) veldID, -1);
                // The record stores the path with the picture flag on and the document flag off.
                hulpje.updateName((int) veldID, imageName, true, false, imagePath.toString());
                tmpItem.setPath(imagePath.toString());
                //Als het een item op een locatie is
                if(parentIsPerloc)
                {
                    long prilonr = hulpje.createEntryPrilo((int) veldID, parent, locaties, 0);
                    tmpItem.setPrilonr((int) prilonr);
                }
                hulpje.close();
                // The row is inserted after the pointer like a typed row, but here the level's
                // saved highlight is raised by one instead of set to the pointer.
                DynamicListView.mItemList2.add(mItemSelected + 1, tmpItem);
                if(niveau > -1 && niveau < positie.size())
                    positie.set(niveau, positie.get(niveau) + 1);    //increase position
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
                // The orientation is left to the sensor when auto-rotate is on and set to portrait
                // otherwise.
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
        ///////////////////////////////////////////////////////////
        //Result van zelf opname
        else if(code == 16)
        {
            // Code 16: VoiceRecording returns fileName and filePath in its extras; missing extras
            // or values show the general error toast.
            if(position == -1)
            {
                //Haal de naam en het pad van de opname op
                Bundle mString = data.getExtras(); //Haal de data op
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
                        tmpItem.setGroup(false);
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        long veldID = hulpje.createEntry(audioName, 10000, 0, Color.BLACK, tmpItem.getParent(), tmpItem.getToday(), tmpItem.getGroup(), tmpItem.getRepeat(), tmpItem.getTime());
                        tmpItem.setRecordnr((int) veldID);
                        tmpItem.setPicture(false);
                        // An own recording is stored as an audio document, not as a picture.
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
                        if(niveau > -1 && niveau < positie.size())
                            positie.set(niveau, positie.get(niveau) + 1);    //increase position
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
            // Code 32: the picked audio item is resolved to a file path through the MediaStore
            // DATA column; a provider without that column gives a toast.
            if(position == -1)
            {
                if(data== null)     //Als hij niets meegestuurd heeft stop
                    return;
                Uri audioUri = data.getData();
                String[] projection = new String[1];
                projection[0] = MediaStore.Video.Media.DATA;
                // loadInBackground is called directly, so the query runs on the calling thread.
                CursorLoader loader = new CursorLoader(this, audioUri, projection, null, null, null);
                ////////////////////////////////////
                Cursor cursor = loader.loadInBackground();
                if(cursor != null)
                {
                    //zo krijg je de absolute filename
                    int column_index;
                    try {
                        column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    } catch(IllegalArgumentException ex) {
                        Toast.makeText(getApplicationContext(), getString(R.string.jci_0117), Toast.LENGTH_LONG).show();
                        cursor.close();
                        return;
                    }
                    // Only the first row of the cursor is read.
                    cursor.moveToFirst();
                    String audioPath = cursor.getString(column_index);
                    cursor.close();
                    if(audioPath != null)
                    {
                        String audioName;
                        File file = new File(audioPath);
                        // The row name comes from the file name. Underscores become spaces and the
                        // part after the last dot is cut, so "my_song.mp3" becomes "my song". A
                        // name starting with a dot, such as ".mix", keeps its dot because pos is
                        // 0.
                        if(file.exists())
                        {
                            audioName = file.getName();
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
                                // A clash with an existing row name adds the time stamp in
                                // brackets once; the loop stops at the first clash.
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
                            Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A missing file ends with the general error toast before anything is
                        // stored.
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
                            if(niveau > -1 && niveau < positie.size())
                                positie.set(niveau, positie.get(niveau) + 1);    //increase position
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
            // Code 48: a picked contact becomes a group row under the Persons root (-2), whatever
            // list is open.
            if(position != -1)
                return;
            if(data== null)     //Als hij niets meegestuurd heeft stop
                return;
            String id = "", name = "";
            // getData() method will have the Content Uri of the selected contact
            Uri uri = data.getData();
            // The contact's row gives the id and the display name; an empty cursor leaves both as
            // empty strings.
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            // if the cursor returned is valid, get the id and the name
            if (c != null && c.moveToFirst())
            {
                int columnId = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                int columnName = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                id = c.getString(columnId);
                name = c.getString(columnName);
            }
            if (c != null)
                c.close();
            // checkNaam returning true stops the insert.
            supportContacts = new SupportContacts(this); //class to support contacts
            if( supportContacts.checkNaam(name) )
                return;
            ///////////////////////////////
            String iconPath = ""; //initial clear
            // The profile photo is fetched only when storage permission is granted; otherwise the
            // row has no picture.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                iconPath = supportContacts.getprofilePhoto(id);
            /////////////////////////
            mItemSelected = checkPointer(mItemSelected);
            Item tmpItem = new Item(); //Create a temporary Item for the ArrayAdapter
            tmpItem.setName(name);
            tmpItem.setParent(-2);
            tmpItem.setToday(false);
            //Maak altijd groep
            tmpItem.setGroup(true);
            DataBase hulpje = new DataBase(this);
            hulpje.open();
            // The record is created directly with parent -2 and the group flag, independent of
            // tmpItem.
            long veldID = hulpje.createEntry(name, 10000, 0, Color.BLACK,-2, false, true, 0, 0);
            tmpItem.setRecordnr((int) veldID);
            tmpItem.setPicture(false);
            tmpItem.setDocument(false);
            tmpItem.setAudio(false);
            //Save icon
            if(!"".equals(iconPath))
            {
                tmpItem.setPicture(true);
                tmpItem.setPath(iconPath);
                hulpje.updateName((int) veldID, name, true, false, iconPath);
            }
            hulpje.close();
            // Any phone number sets the phone flag. Any email address, or any number that accepts
            // messages, sets the message flag, and the loop stops once that is known.
            ArrayList<ContactData> phoneNrs = supportContacts.getPhoneNumbers(id);
            ArrayList<ContactData> emails = supportContacts.getEmailAdresses(id);
            ArrayList<ContactData> events = supportContacts.getEvents(id, name);
            String telefoon = "false", sms = "false";
            if(phoneNrs.size() > 0)
                telefoon = "true";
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
            // saveContactData stores the phones, emails, events and an empty social list for the
            // new record.
            supportContacts.saveContactData((int) veldID, false, iconPath, phoneNrs, emails, events, social, voorkeuren);
            // The row's count shows the number of events.
            tmpItem.setAantal(events.size());   //Alle events tellen
            DynamicListView.mItemList2.add(mItemSelected + 1, tmpItem);
            if(niveau > -1 && niveau < positie.size())
                positie.set(niveau, positie.get(niveau) + 1);    //increase position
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
            // Code 52: a picture path chosen elsewhere for the row at positionInLijst. It is
            // applied only to a valid index whose row has no path yet.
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
            if(!"".equals(DynamicListView.mItemList2.get(positie).getPath()))
                return;
            //OK er is een nieuw pad ingevuld
            DynamicListView.mItemList2.get(positie).setPicture(true);
            // The row becomes a picture row, and the record and each of its events (contact info
            // type 3) get the same path.
            DynamicListView.mItemList2.get(positie).setPath(photoPath);
            DataBase hulpje = new DataBase(getApplicationContext());
            hulpje.open();
            hulpje.updateName(DynamicListView.mItemList2.get(positie).getRecordnr(), DynamicListView.mItemList2.get(positie).getName(), true, false, photoPath);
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
            // Code 64: a recorded video is added like a photo, with the pointer normalised inline
            // as checkPointer does.
            if(position == -1 && imagePath != null)
            {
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
                // The row is flagged as a video document.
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
                if(niveau > -1 && niveau < positie.size())
                    positie.set(niveau, positie.get(niveau) + 1);    //increase position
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
                // A row picked from the widget is highlighted and scrolled two rows below the top.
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
                    // Without data nothing is changed.
                    Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                    return;
                }
                // key3 asks for deletion. The reminder goes first, then handleDelete runs with
                // this request code, so code 1 stays on this screen and code 2 finishes it.
                if(data.hasExtra("key3"))
                {
                    Support.removeReminder(this, DynamicListView.mItemList2.get(position).getRecordnr());
                    handleDelete(position, code);
                    return;
                }
                // The extras carry the full edited state. Each block below compares one part with
                // the row and writes only what changed.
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
                    // In a per-location list, a row whose new parent name no longer contains this
                    // list's name has left the list, so it is only removed from view.
                    wisItem(position);   //Doe te verwijderen
                    return;
                }
                //Check for invalid name, ignore
                if("".equals(naam) || naam == null)
                {
                    // An empty name is refused. Request code 1 stays on this screen and any other
                    // code finishes it; every refusal below ends the same way.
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
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    if(picSet)   //picture true
                    {
                        // Turning the picture on: rows under a parent of 0 or more get group value
                        // -1 and the path is stored. Rows under a negative parent also pass the
                        // path on to their events.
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
                        // Turning the picture off keeps the path only when a document remains.
                        // Without one, the path is cleared and rows under a parent of 0 or more
                        // get group value 0.
                        DynamicListView.mItemList2.get(position).setPicture(false); //picture veranderen naar false
                        //Als geen document is verwijder path
                        if(!docSet)
                        {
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
                    // The thumbnail is cleared so the adapter makes a new one for the changed
                    // picture.
                    DynamicListView.mItemList2.get(position).setThumbnail(null );
                    hulpje.close();
                }
                //////////////////////////
                else if(picSet)   //picture true
                    if(!DynamicListView.mItemList2.get(position).getPath().equals(picdocPath))  //Pad veranderd
                    {
                        // Picture kept but path changed: the old file may be deleted under the
                        // same rules as above, then the record and its events get the new path.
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
                        // Turning the document on stores the path with group value -2 and the
                        // video and audio flags.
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
                        // Turning the document off keeps the path only while a picture remains.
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
                        // Document kept with a new path: the record, the path and the video and
                        // audio flags are updated.
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        hulpje.updateName(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getName(), DynamicListView.mItemList2.get(position).getPicture(), true, picdocPath);
                        DynamicListView.mItemList2.get(position).setPath(picdocPath);
                        DynamicListView.mItemList2.get(position).setVideo(vidSet);
                        DynamicListView.mItemList2.get(position).setAudio(autoSet);
                        hulpje.close();
                    }
                DynamicListView.mItemList2.get(position).setThumbnail(null );
                ///////////////////////////////////////////
                boolean sharp;
                // A strike change is stored and sets sharp, which makes the reminder update
                // further down.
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
                        // kleur 0 means no colour was chosen, so only a non-zero colour that
                        // differs is stored. A colour change also completes explanation step 5.
                        DynamicListView.mItemList2.get(position).setColor(kleur);
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        hulpje.updateColor(DynamicListView.mItemList2.get(position).getRecordnr(), kleur);
                        hulpje.close();
                        if( !uitleg && !uitleg5)
                            uitleg5 = true;
                    }
                ////////////////////////////////////
                //Sla groep gegevens op
                if(DynamicListView.mItemList2.get(position).getGroup() && isGroep)
                {
                    // Group settings are stored only when the row was a group and stays one.
                    Support.groepWaardeOpslaan(this, DynamicListView.mItemList2.get(position).getRecordnr(), rekeningLijst, sorteren, kalender, lijst, extraValuta, extraDecimalen, laatstArts, recent);
                }
                if(lijst)     //rekenlijst?
                {
                    // Calculation list handling. The currency and decimal settings are compared
                    // with those of the enclosing list, and when they differ they are rewritten
                    // for the top calculation list and every list linked to it.
                    Boolean valuta0 = DynamicListView.mItemList2.get(position).getValuta();   //Huidige instelling voor 'Valuta'
                    Boolean decimalen0 = DynamicListView.mItemList2.get(position).getDecimalen();       //Huidige instelling voor 'Decimalen'
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    int temp;
                    boolean omrekenen;
                    boolean valuta;
                    boolean decimalen;
                    if(parent < 1 || parentIsPerloc)    //kijk welke grootouder
                    {
                        // On a root or in a per-location list the enclosing list comes from
                        // getGrandParent of the row's own record; otherwise the static flags of
                        // the open list are used.
                        temp = hulpje.getGrandParent(DynamicListView.mItemList2.get(position).getRecordnr());
                        int kenmerk = hulpje.getGroupValue(temp);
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
                            // Walks up while the next ancestor is a calculation list and not 0, so
                            // temp ends at the highest one. Starting at B, whose parent A is
                            // flagged and sits at the top, temp becomes A.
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
                    // The row's total is recomputed from its children before its flags are set.
                    hulpje.close();
                    DynamicListView.mItemList2.get(position).setRekenlijst(lijst);
                    DynamicListView.mItemList2.get(position).setValuta(extraValuta);
                    DynamicListView.mItemList2.get(position).setDecimalen(extraDecimalen);
                    // When the open list is itself a calculation list, its format and all its rows
                    // take the new settings, so the header total follows.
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
                if(rekenlijst && !isGroep) //Extra getallen aanpassen
                {
                    // Rows of a calculation list store number1 and number2 plus the total number3.
                    // In a shopping list number1 is also the quantity, cut to an int, so 2.7
                    // becomes 2.
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    hulpje.updateNumbers(DynamicListView.mItemList2.get(position).getRecordnr(), number1, number2); //number3 is totaal
                    //Ook getotaliseerd bedrag aanpassen
                    hulpje.updateTotal(DynamicListView.mItemList2.get(position).getRecordnr(), number3);
                    if(shopList)    //Als dit een winkellijst is ook hoeveelheid bijhouden
                    {
                        hulpje.updateQuantity(DynamicListView.mItemList2.get(position).getRecordnr(), (int) number1, DynamicListView.mItemList2.get(position).getStrike());
                        DynamicListView.mItemList2.get(position).setQuantity(number1);
                    }
                    hulpje.close();
                    DynamicListView.mItemList2.get(position).setTotal(number3);   //ook totaal aanpassen
                }
                // A changed repeat is stored together with the time.
                if(herhaal != DynamicListView.mItemList2.get(position).getRepeat())   //Herhaling ?
                {
                    DynamicListView.mItemList2.get(position).setRepeat(herhaal);
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    hulpje.updateToday(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getToday(), herhaal, uur_minuten);
                    hulpje.close();
                }
                boolean trigger;    //Nodig voor autoSort
                // A changed time is stored and sets trigger (sort again) and sharp (update the
                // reminder).
                if(uur_minuten != DynamicListView.mItemList2.get(position).getTime())   //tijd veranderd ?
                {
                    DynamicListView.mItemList2.get(position).setTime(uur_minuten);
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    // Repeat 13 with a year set is stored as 21.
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
                    // Moving a row into Today, or renaming a Today row, is refused when Today
                    // already holds that name.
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
                    // A changed day count resets the row's Today order. For request code 2 the
                    // saved Scheduled position is cleared, except during a search.
                    daysHaveChanged = true;
                    DynamicListView.mItemList2.get(position).setDays(dagen);
                    DataBase hulpje = new DataBase(this);
                    hulpje.open();
                    hulpje.updateDays(DynamicListView.mItemList2.get(position).getRecordnr(), dagen);
                    hulpje.updateVolgordeToday(DynamicListView.mItemList2.get(position).getRecordnr(), 0);
                    hulpje.close();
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
                // In Today the row's own parent counts as the old parent, because Today mixes rows
                // of several groups.
                if(today )
                    ouder = DynamicListView.mItemList2.get(position).getParent();
                // key6 = -1 means the parent did not change.
                int nieuweGouder = parentNummer; //Nieuwe parent
                if(nieuweGouder == -1)
                    nieuweGouder = ouder;
                // Moving to another group that is not a root. It is refused when the target
                // already has the name. Otherwise the target row's count, and for calculation
                // lists its total, rise when that row is shown in this list.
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
                    // The record gets its new parent, the edited values and order 0.
                    hulpje = new DataBase(this);
                    hulpje.open();
                    hulpje.updateParent(DynamicListView.mItemList2.get(position).getRecordnr(), nieuweGouder); //Update ouder
                    hulpje.updateEntry(DynamicListView.mItemList2.get(position).getRecordnr(), naam,DynamicListView.mItemList2.get(position).getPicture(),DynamicListView.mItemList2.get(position).getDocument(), DynamicListView.mItemList2.get(position).getPath(), tijdvak, DynamicListView.mItemList2.get(position).getColor(), herhaal, uur_minuten);
                    hulpje.updateVolgorde(DynamicListView.mItemList2.get(position).getRecordnr(), 0);   //update volgorde
                    hulpje.close();
                    DynamicListView.mItemList2.get(position).setParent(nieuweGouder);
                    DynamicListView.mItemList2.get(position).setName(naam);
                    // The row leaves the view unless the list is per-location, or it is a Today
                    // row on the top level that keeps its Today flag. `|` evaluates all three
                    // parts but gives the same result as `||`.
                    if(!parentIsPerloc && (!today | (today && parent > 0) | (today && !tijdvak)))
                        wisItem(position);
                    if(code == 1)
                        return;
                    // For a code 2 edit during a search, this screen's saved highlight at the
                    // current level is cleared before leaving.
                    if(search)
                        positie.set(niveau, -1);
                    finish(); //Sluit de activity
                    return;
                }
                ////////////////////////////////////
                //Aanpassen naam en/of tijdsduur
                ////////////////////////////////////
                mainItems = new ArrayList<>();
                // On the Today top level the top-level names are loaded for the duplicate checks
                // below.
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
                    // The name is unchanged but the group flag changed. Turning an item into a
                    // group first checks the group limit, as the add path does.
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
                        if(locCount > 10)
                            locCount = 10;
                        hulpje.close();
                        int limit = 10;
                        if(extra)
                            limit = 15 + goodwill;
                        if(parents.size()-1 - locCount >= limit)
                        {
                            koopMelding();
                            if(code == 1)
                                return;
                            finish(); //Sluit de activity
                            return; //Geef niets door
                        }
                        DynamicListView.mItemList2.get(position).setGroup(isGroep); //Stelt in dat het een group is
                        // The group value is built from the editor's choices: 5 when rekeningLijst
                        // is set, else 1; 0x8 for sorteren; 0x10 for kalender; the list colour
                        // bits 0x3c0 of the open parent group; 0x400 for lijst, 0x800 currency and
                        // 0x1000 decimals; 0x2000 and 0x4000 when laatstArts and recent are off.
                        // With everything off the value is 1 | 0x2000 | 0x4000 = 24577. makeList
                        // reads these bits, so 0x10 also makes the group a shopping list.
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
                        // In a per-location list a group with more than one prilo link cannot
                        // become an item. For the name checks, all top-level names and this list's
                        // names are collected.
                        if(parentIsPerloc)
                        {
                            ArrayList<Prilo> heleLijst = hulpje.getPriloItems(DynamicListView.mItemList2.get(position).getRecordnr(), 0, true, true);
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
                        ArrayList<Integer> detetes = hulpje.getRecordnummers(DynamicListView.mItemList2.get(position).getRecordnr(), today);
                        ArrayList<String> entries = hulpje.getItems(DynamicListView.mItemList2.get(position).getRecordnr());
                        ArrayList<Item> nietVoltooid = hulpje.getItems2(DynamicListView.mItemList2.get(position).getRecordnr(),false, false, today, false, false);
                        hulpje.close();
                        if(detetes.size() > 0)
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setTitle(getString(R.string.algemeen_0040) + ": " + DynamicListView.mItemList2.get(position).getName());
                            alert.setMessage(getString(R.string.jma_0175));
                            alert.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    if(today)
                                        posMain = mainItems.indexOf(DynamicListView.mItemList2.get(position).getName());
                                    DataBase hulpje = new DataBase(MainActivity.this);
                                    hulpje.open();
                                    boolean allesVerplaatst = true;
                                    for (int i = 0; i < detetes.size(); i++)
                                    {
                                        boolean bestaatAl;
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
                                        DynamicListView.mItemList2.add(nieuwPositie, nietVoltooid.get(i));
                                        if(parentIsPerloc)
                                        {
                                            DynamicListView.mItemList2.get(nieuwPositie).setParent(0);
                                            hulpje.updateParent(DynamicListView.mItemList2.get(nieuwPositie).getRecordnr(), 0);
                                            hulpje.updateVolgorde(DynamicListView.mItemList2.get(nieuwPositie).getRecordnr(), i+5000);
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
                                        DynamicListView.mItemList2.get(position).setAantal(teller);
                                        //////////////////////
                                        changed = true;     //Er zijn items verplaatst
                                    }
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
                    Item pauze = new Item();    //Maak een tijdelijk item
                    pauze.setRecordnr(DynamicListView.mItemList2.get(position).getRecordnr());
                    pauze.setStrike(doorhalen);
                    pauze.setTime(uur_minuten);
                    pauze.setDays(dagen);
                    pauze.setToday(tijdvak);
                    Support.setReminder(this, pauze, ChangeItem.aantalDagenTotNuLocal());  //Manage the alarms
                }
                if(today && parent <= 0)
                {
                    if(tijdvak)   //Blijft een today item
                    {
                        DataBase hulpje = new DataBase(this);
                        hulpje.open();
                        hulpje.updateName(DynamicListView.mItemList2.get(position).getRecordnr(), naam,  DynamicListView.mItemList2.get(position).getPicture(), DynamicListView.mItemList2.get(position).getDocument(), DynamicListView.mItemList2.get(position).getPath());
                        if(DynamicListView.mItemList2.get(position).getParent() == 0)
                        {
                            int update = mainItems.indexOf(DynamicListView.mItemList2.get(position).getName());
                            if(update > -1)
                            {
                                mainItems.remove(update);
                                mainItems.add(update, naam);
                            }
                        }
                        hulpje.close();
                        DynamicListView.mItemList2.get(position).setName(naam);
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
                // the guide's hint follows the colour and folder steps set above
                toonParentName();
                ////////////////////////////////
                //Sort the list if needed after editItem
                ////////////////////////////////
                if(code == 1)
                {
                    if(autoSort>0)
                        autoSortAndSetPointer(position, trigger);
                    return;
                }
                finish(); //Sluit de activity
                return; //Geef niets door
            }
            if(code == 1)
            {
                if(widget)  //Terug naar het startscherm
                {
                    widget = false;
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                }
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
            finish();
        }
    }

    private static class HideMovedPopupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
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
        changed = true;
        //Bepaal nieuwe positie van geselecteerd item
        int herstelPosizie = 0;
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
        if (newpointer < -1 || newpointer >= mItemList2.size()) {
            if (Support.checkImageResource(this,bOrder,R.drawable.bottom)){
                newpointer = mItemList2.size() - 1; //bottom=highest
            }else{
                newpointer= -1; //top
            }
        }
        return newpointer;
    }

    private void reFormatRekenlijsten(int recordnrParent,Boolean valuta,Boolean decimalen){
        //Zet valuta en decimalen van de gekoppelde rekenlijsten
        ArrayList<Integer> rekenlijsten = new ArrayList<>();
        DataBase db = new DataBase(this);
        db.open();
        rekenlijsten = db.getConnectedRekenlijsten(recordnrParent);
        int actueel;
        for (int i=0;i<rekenlijsten.size();i++){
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
        }
    }

    private void verschuifDatum(int days, int positie, int requestCode){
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
        long seconden = 86400000L *days + 1420066800000L + 43200000L; //86.400.000 is milliseconden in 1 dag; dagen vanaf de basisdatum plus een halve dag
        seconden = seconden - tz.getOffset(seconden);
        String datum = DateUtils.formatDateTime(this, seconden, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        //Pas een eventueel bestaand alarm aan aan nieuw alarm
        Support.setReminder(this, mItemList2.get(positie), ChangeItem.aantalDagenTotNuLocal());
        voltooien(positie);
        //Toon nieuwe datum
        if (sToast != null) {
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
                                --totaal;
                            }
                            database.close();
                            try {
                                wisItem(positie);
                            }
                            catch (Exception e){
                                //Lukt het wissen uit de lijst niet, dan activity opnieuw opbouwen.
                                recreate();
                            }
                            if (requestCode==1) return; //main activity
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
                    dialog.setCancelable(false);
                    dialog.show();
                } else {//Wis 1 item uit groep ---------------------------------------------------------------------
                    database = new DataBase(this);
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
                    repeatTodayMeldingOK = true;
                    SharedPreferences.Editor editor = voorkeuren.edit();
                    editor.putBoolean("repeatTodayMeldingOK", true);
                    editor.commit();
                }
                int AantalDagenTotNuVanuitRestart = ChangeItem.aantalDagenTotNuLocal();
                int AantalDagenTotNuOUD = mItemList2.get(positie).getDays();
                days = AantalDagenTotNuOUD;
                boolean verschuiven = true;

                //Bereken nieuwe datum volgens de herhaling
                if (mItemList2.get(positie).getRepeat() == 20) {
                    //Zoek de eerstvolgende niet verlopen datum.
                    ArrayList<Dates> verlopenOudeNieuweDataPrio = Support.nietVerlopenPriloDates(MainActivity.this, mItemList2.get(positie).getRecordnr());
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

                if (mItemList2.get(positie).getRepeat() == 1) {
                    days = Support.getItemdagenCase1(AantalDagenTotNuOUD, AantalDagenTotNuVanuitRestart);
                    //Een ingevinkte 1x herhaling in een groep: vinkjes van alle items uitzetten
                    if (mItemList2.get(positie).getGroup()) {
                        allesUitgevinkt = true; //Voor repeat vanuit lijst.
                        DataBase database = new DataBase(MainActivity.this);
                        database.open();
                        saveRecordnumbers = database.getGroupItemRecords(mItemList2.get(positie).getRecordnr());
                        for (int i = 0; i < saveRecordnumbers.size(); i++) {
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
        Support.removeReminder(this, mItemList2.get(positie).getRecordnr());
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
        StableArrayAdapter.mIdMap.remove(mItemList2.get(positie).getName());
        if (today == true) mainItems.remove(mItemList2.get(positie).getName());
        mItemList2.remove(positie);
        StableArrayAdapter.refresh(mItemList2);
        adapter.notifyDataSetChanged();
        topFlag = true;
        bOrder.performClick();
        topFlag = false;
        //Toon naam van de parent
        toonParentName();
    }

    private void voltooien(int position) {
        StableArrayAdapter.mIdMap.remove(DynamicListView.mItemList2.get(position).getName());
        DynamicListView.mItemList2.remove(position);
        StableArrayAdapter.refresh(DynamicListView.mItemList2);
        adapter.notifyDataSetChanged();

        topFlag = true;
        bOrder.performClick();
        topFlag = false;
        toonParentName();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();

        boolean rotated = orientatie != getResources().getConfiguration().orientation; // Is scherm geroteerd?

        DynamicListView.discardUndo();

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
            refreshNeeded = false;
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
        DynamicListView.mItemList2.get(position).setDays(ChangeItem.aantalDagenTotNuLocal());
        adapter.notifyDataSetChanged();
        DataBase database = new DataBase(MainActivity.this);
        database.open();
        database.updateStrike(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getStrike());
        database.updateDays(DynamicListView.mItemList2.get(position).getRecordnr(), DynamicListView.mItemList2.get(position).getDays());
        database.close();

        Support.setReminder(MainActivity.this, DynamicListView.mItemList2.get(position), ChangeItem.aantalDagenTotNuLocal());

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
            int record = DynamicListView.mItemList2.get(position).getRecordnr();
            if (DynamicListView.oranje) {
                if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                    DynamicListView.oranje = false;
                }
            }
            Collections.sort(DynamicListView.mItemList2, new SorteerVinkjesNaarBeneden());
            changed = true;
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
                if (niveau - 1 >= 0 && niveau - 1 < positie.size())
                    bron = positie.get(niveau - 1); // bron is de positie op het oudere niveau voor terugkeer
                DataBase db = new DataBase(MainActivity.this);
                db.open();
                ArrayList<Integer> orde = db.getRecordnummers(tgroup, today);
                int volgorde = 0;
                if (bron >= 0 && bron < orde.size()) {
                    volgorde = db.getVolgorde(orde.get(bron));
                }

                if (DynamicListView.eMoveSituatie == 3) {
                    // Verplaatsing vindt plaats VANUIT PERLOC
                    db.updateParent(DynamicListView.mItemList2.get(position).getRecordnr(), tgroup);
                    listView.keepPriloRownr = (int) db.createEntryPrilo(DynamicListView.mItemList2.get(position).getRecordnr(),
                            perlocComingFrom, locaties, volgorde);
                } else {
                    // Verplaatsing vindt plaats BINNEN DE (WERK)LIJST
                    db.updateParent(DynamicListView.mItemList2.get(position).getRecordnr(), tgroup);
                    db.updateVolgorde(DynamicListView.mItemList2.get(position).getRecordnr(), volgorde);
                    if (DynamicListView.eMoveSituatie == 2) {
                        // Situatie 2: ook naar vandaag verplaatsen
                        db.updateVolgordeToday(DynamicListView.mItemList2.get(position).getRecordnr(), volgorde);
                        db.updateToday(DynamicListView.mItemList2.get(position).getRecordnr(), true, 0, 0);
                    }
                }

                db.close();
                totaal--;
                wisItem(position);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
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
        if (!uitleg && !(parent != 0 && uitleg9 && !uitleg10 && item.getItemId() == R.id.action_home)) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(MainActivity.this, getString(R.string.jma_0088), Toast.LENGTH_SHORT);
            mToast.show();
            return true;
        }

        if (locked) {
            return true;
        }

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
                beschermGroepen = true; // Bescherm groepen met inhoud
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
                imm.hideSoftInputFromWindow(MainActivity.sqlName.getWindowToken(), 0);
                lock();
                return true;

            case R.id.action_secure: // Beveilig deze lijst met de vingerafdruk
                if (!secured) {
                    secured = true;
                    DataBase db = new DataBase(this);
                    db.open();
                    int val = db.getGroupValue(parent);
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

  @Override
  public void onClick(View v) {}

  @Override
  public void onBackPressed() {
    if (!uitleg) {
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
      if ((groupValue & 16) != 16) {
        return;
      }
    }
    DynamicListView.discardUndo();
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
        inste=(inste& 960);//1111000000: de bits van de lijstkleur
        lijstKleur = inste/64;
      }
      else {
        lijstKleur=0;
      }
      database.close();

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

  /** Eerste keer terug toont een melding, nog een keer terug binnen 3 seconden verlaat de lijst */
  public void backButtonHandler() {
    if (terug) {
      if (mToast != null) {
        mToast.cancel();
      }
      doSave = true;
      saveInBackground = true;
      terug = false;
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
    if (niveau > -1 && niveau < positie.size()) {
      positie.set(niveau, i);
    }
    if (mItemSelected == DynamicListView.mItemList2.size() - 1) {
      bOrder.setImageResource(R.drawable.bottom);
    }
    else {
      bOrder.setImageResource(R.drawable.middle);
    }
  }

  private void updateDisplay_2(int i) {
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
    // Request codes: 1 backup, 2 export, 3 clear-and-update, 4 recording, 5 music, 6 contact, 7 video. A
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

      case 7: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          filmpjeMaken();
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
}
