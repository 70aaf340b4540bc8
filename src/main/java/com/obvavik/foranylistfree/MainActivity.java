package com.obvavik.foranylistfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final boolean hAppGal = false;
    public static final boolean siFrat = true;
    public static final String siFratTekst = "sifratsjes";
    public static final int PICK_CONTACT = 6;
    /**
     * An optional leading +, then 9 to 15 digits. Each digit except the last may be followed by
     * one hyphen or whitespace. For example "+31 6 12345678" has 11 digits and matches, while
     * "12345678" has only 8 digits and fails.
     */
    public static final String TELEFOON_REGEX = "[+]?([0-9][-\\s]?){8,14}[0-9]";
    public static final int gratisPerloc = 10;
    public static final int BACKUP = 1;
    public static final int EXPORT = 2;
    public static final int CAMERA = 3;
    public static final int VOICE = 4;
    public static final int MUSIC = 5;
    private static final String KEY_INITIEEL = "initieel";
    public static StableArrayAdapter adapter;
    public static DynamicListView listView;
    /**
     * Starts with exactly one zero, so index 0 exists before anything is added. nCopies itself is
     * immutable, but the copy in the ArrayList can grow.
     */
    public static ArrayList<Integer> bovenste = new ArrayList<>(Collections.nCopies(1, 0));
    public static String parentName = "";
    public static FindFileReplacePath mFindFileReplacePath;
    public static int mItemSelected = -1;
    public static boolean today = false;
    public static int perlocGroupGoingTo = 0;
    public static int totaal = 0;

    public static boolean search = false;

    public static boolean extra = false;
    public static int telSchuiven = 0;
    public static String tekstUitleg = "";
    public static int defaultTextColor = 0, achtergrond = 0, tabTextColor = 0, pressedColor = 0;
    public static int groupColor = 0, pointerColor = 0;
    public static int groepItemsPerLoc = 0;
    public static boolean alfabetisch = false;
    public static boolean beschermGroepen = false;
    public static boolean achtergrondKleur = false;
    static int goodwill = 0;
    public static boolean justEdit = false;
    public static DynamicListView.SwipeLeftOption swipeLeftOption = DynamicListView.SwipeLeftOption.SO_TODAY;
    public static int swipeLeft = 3;
    public static boolean showLinks = true;
    public static boolean showCBox = false;
    public static int cBoxSetting = 1;
    public static int startInSetting = 2;
    public static boolean active = false;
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
    public static boolean refreshNeeded = false;
    public static boolean tijdalarm = false;
    public static boolean allesUitgevinkt = false;
    public static boolean regelHoogte = false;
    public static int minimumRegelHoogte = 20;
    public static int rechterMarge = 10;
    public static boolean vierTabs = false;
    public static int lijstKleur = 0;
    public static boolean isTablet;
    public static EditText sqlName;
    public static int autoSort = 0;
    public static double density = 1.0;
    public static boolean moveVinkjesToBottom = false;
    public static int textSizeCorrectie = 0;
    public static int deviceTextSizeCorrectie = 0;
    public static boolean vingerafdrukScanner;
    public static boolean isOrientationEnabled;
    public static int selectedBottomNavigationItem = 2;
    public static int niveau;
    public static int parent;
    public static boolean rodePlusKnopMeldingOK = false;
    public static int scrollSpeed = 0;
    public static boolean repeatTodayMeldingOK = false;
    public static boolean herStart = false;
    public static int tabHoogte = 144;
    public static ImageButton bUpdate;
    public static ImageButton bOrder;
    public static Button bUitleg;
    public static ImageButton archiveButton;
    public static TextView mapnaam;
    public static boolean doNotShowZeros;
    public static boolean metIntentGestart;
    public static Boolean oneHand = false;
    public static boolean searchPerloc = false;
    public static boolean autoRemovePictures;
    public static boolean checklistDoorhalen;
    public static PopupWindow movedPopup;
    public static boolean extraRightMargin;
    public static EditText etZoekPerloc;
    public static boolean rtl;
    public static boolean topFlag;
    public static boolean saveBattery = false;
    public static boolean showContactButtons;
    public static Toast sToast;
    public static ArrayList<Boolean> saveStrike;
    public static ArrayList<Integer> saveRecordnumbers;

    public static int folderCode = 1;
    public static Drawable folder_symbol;
    public static int hoogte = 2, dikte = 6;
    /**
     * Same layout as bovenste: one zero entry, held in a growable copy.
     */
    public static ArrayList<Integer> positie = new ArrayList<>(Collections.nCopies(1, 0));
    public static boolean forward = true;
    public static boolean uitleg1, uitleg2, uitleg3, uitleg4, uitleg5, uitleg6, uitleg7;
    public static boolean uitleg8, uitleg9, uitleg10;
    public static boolean uitleg = false;
    public static TabHost thost;
    public static int tab_aan, tab_uit;
    public static boolean widget = false;
    public static boolean locked = false, saveInBackground = false;
    static boolean doSave = true;
    public static boolean changed = false;
    public static boolean parentIsPerloc = false;
    public static int perlocComingFrom = 0;
    public static boolean perloc = false;
    public static boolean locaties = false;
    public static ArrayList<String> mainItems = new ArrayList<>();
    public static int hoogteNavBar;
    public static ImageButton lockButton;
    private static String imageName;
    private static File imagePath;
    private static Uri imageUri;
    private static long mImageTakenTime;
    TextView limietBereiktTekst;
    View iLimietBereikt;
    int bovenstePositie;
    private ArrayList<String> alleItems;
    private boolean showTotal, falVandaagGebruikt;
    TextView movedText;
    private ImageView backArrow;
    private ImageButton bLock;
    ImageButton navLocatiesIcon, navPersonenIcon, navBeginschermIcon;
    boolean multiWindow;
    TypedArray menuIcons;
    private int lastTab;
    private int orientatie = 1;
    private ArrayList<Item> items2;
    private View vNewLine, vLockLine;
    private boolean restoreMeldingOK;
    private boolean initieel = true, terug;
    String[] menutitles;
    private String melding = "";
    private MenuArrayAdapter smAdapter;
    ImageButton plusButton;
    Button extraGroepen;
    private boolean hasNavBar;
    private ArrayList<Item> producten;
    private List<RowItem> rowItems;
    private boolean moveMediaFile;
    private Toast mToast = null;
    private int alarmRecordNummer = 0;
    private TextView shoppingTotal;
    private TextView newShoppingList;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private SupportContacts supportContacts;
    Toolbar mainToolbar;
    private Double total;
    private int posMain;
    private ArrayList<String> thisList;

    private boolean daysHaveChanged;

    LinearLayout navigatieBalk;
    LinearLayout navllBeginscherm, navllLocaties, navllPersonen, navllIngepland, navllZoeken;
    LinearLayout fabButtons;
    TextView navLocatiesTekst, navPersonenTekst, navBeginschermTekst;
    int fabColorCode;

    Button vraagUitlegJa, vraagUitlegNee;

    View iVraagUitleg;

    SharedPreferences voorkeuren;
    Boolean pB;
    Boolean tB;

    Boolean longClick = false;
    boolean contactsIcon = false;
    boolean cameraIcon = true;
    /**
     * Holds 12 flags. Any code that indexes into this array must stay within those 12 positions.
     */
    Boolean[] isMenuOptie = {false, false, true, true, true, false, true, true, false, true, true, true};
    boolean groepBestaatAl = false;

    /**
     * Receives the broadcast sent after a swipe on a list row. The intent carries the row index in
     * "position" and, for moves only, the target parent in "newParent".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int position = intent.getIntExtra("position", 0);
            // A missing extra reads as 0. Only the move-up branch uses this value.
            int tempParent = intent.getIntExtra("newParent", 0);

            /*
             * Hier wordt de functie gecalled waarvoor de SWIPE-melding is binnengekomen
             * en opvolging wordt gegeven.
             */

            int todoTen = 1;
            // A missing "position" extra also reads as 0, so it passes this check whenever the
            // list is not empty. An index outside the current list means the list changed under
            // the swipe.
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
                    // Because && binds tighter than ||, the group test together with eMoveSituatie
                    // == 0 forms one alternative. Each of the other conditions suppresses the undo
                    // on its own.
                    todoTen = 0;
                }
                // Geen 'undo' voor de groep met de items per locatie
                if (DynamicListView.mItemList2.get(position).getRecordnr() == MainActivity.groepItemsPerLoc) {
                    // This test runs after the one above, so it can only clear the flag, never set
                    // it again.
                    todoTen = 0;
                }

                // Eerst wordt de SWIPE-aktie afgehandeld, daarna eventueel de 'undo'.

                if (DynamicListView.eMoveSituatie == -2) {
                    // For -2 and -1 the flag is already 0 because eMoveSituatie < 0. An undo can
                    // therefore follow only a delete (0) or a move up (positive).
                    handleMoveToVandaag(position);
                } else if (DynamicListView.eMoveSituatie == -1) {
                    handleStrikeOut(position);
                } else if (DynamicListView.eMoveSituatie == 0) {
                    handleDelete(position, 1);
                } else {
                    // Every value not matched above lands here, including positive ones. This is
                    // the only branch that uses tempParent.
                    handleMoveUp(position, tempParent);
                }

                // The undo runs after the action, so it acts on the list as the handler left it.
                if (todoTen != 0) {
                    listView.undo();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                // Rebuilds the activity so the list is read again after a swipe on a stale row.
                recreate();
            }
        }


    };
}
