package com.obvavik.foranylistfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity implements OnClickListener

{
    public static ImageButton lockButton, archiveButton, bOrder;
    Button extraGroepen;
    public static DynamicListView listView;
    public static StableArrayAdapter adapter;
    private ArrayList<Item> items2;
    private int alarmRecordNummer;
    public static NumberFormat format;
    private TextView shoppingTotal;
    private Double total;
    public static boolean vingerafdrukScanner, metIntentGestart, parentIsPerloc, locaties,
            perloc, extra, secured, locked, showCBox, showContactButtons, hideCrossed, today, shopList, rekenlijst,
            tijdalarm, rankingList;
    private boolean showTotal;
    public static int totaal, autoSort, cBoxSetting, todayNumber;
    public static String parentName;
    public static int parent, niveau = 0;
    public static ArrayList<Integer> positie, bovenste;
    public static int mItemSelected = -1;
    public static boolean changed;
    public static boolean topFlag;
    public static int hoogte = 2;
    View iLimietBereikt;
    private View vNewLine;
    TextView limietBereiktTekst;
    int fabColorCode;
    static boolean doSave;
    SharedPreferences voorkeuren;
    ImageButton plusButton;
    LinearLayout fabButtons, navigatieBalk;
    public static boolean moveVinkjesToBottom, uitleg, saveInBackground, doNotShowZeros, showValuta, showDecimalen;
    public static int textSizeCorrectie;
    public static boolean forward = true;


    private void prepareChangeItemWidget()
    {
        today = true;
        locaties = false;
        perloc = false;
        parentIsPerloc = false;
        parent = 0;

        int positie = 0;

        // With no extras, getExtras() returns null and the catch leaves positie at 0.
        try // the intent may come without extras
        {
            positie = getIntent().getExtras().getInt("positie");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        DataBase db = new DataBase(this);
        db.open();
        totaal = db.getAantal();
        // Loads the root list in today mode. makeListWidget later uses these items without opening
        // the database again.
        DynamicListView.mItemList2 = db.getItems2(0, false, false, true, false, false);
        items2 = DynamicListView.mItemList2;
        db.close();

        Intent i = new Intent(this, ChangeItem.class);
        i.putExtra("key1", positie);
        // Cleared before ChangeItem starts with request code 1.
        doSave = false;
        startActivityForResult(i, 1);
    }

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

        extraGroepen.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The market scheme opens the Play Store app. If no app handles it, the catch
                // opens the web page instead.
                Uri uri = Uri.parse("market://details?id=com.obvavik.foranylistfree");
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(i);
                } catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.obvavik.foranylistfree")));
                }
                // Saved at once with commit, so the button is hidden from the next time this
                // dialog opens.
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
            // A label of "Market" counts as not installed. A missing package also gives false.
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
        // Not cancelable, so the positive button is the only way out. That button saves
        // restoremeldingok and shows the buttons.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void makeList(int tl)
    {

        // The day number is computed before the items are read, as the today list depends on it.
        if (today) todayNumber = ChangeItem.aantalDagenTotNuLocal();

        DataBase db = new DataBase(this);
        db.open();

        // The group's type is a bit set: 2 secured, 4 checkboxes, 8 ranking, 16 shopping, 1024
        // calculation, 2048 currency, 4096 decimals, and bits 15 to 17 the sort mode.
        int type = db.getGroupValue(parent);

        if ((type & 2) == 2)
        {

            secured = true;
            if (StartActivity.vanuitWidgetGestart)
            {
                // Cleared first so the fingerprint check runs once per widget start, not again on
                // the next rebuild.
                StartActivity.vanuitWidgetGestart = false;
                if (vingerafdrukScanner)
                {
                    Support.fingerPrintRequired(this, StartActivity.positieInWidget, parent, 1);
                    // Showing the root list until the fingerprint check passes keeps the secured
                    // group's items out of view.
                    parent = 0;
                    clearPositie();
                    // show the list from two rows above the widget position
                    int nieuwePositie = (StartActivity.positieInWidget - 2 >= 0) ? (StartActivity.positieInWidget - 2) : 0;
                    bovenste.set(niveau, nieuwePositie);
                    positie.set(niveau, StartActivity.positieInWidget);
                    // With forward false, the row is always marked orange below, whatever
                    // DynamicListView.oranje says.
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
            doNotShowZeros = voorkeuren.getBoolean("doNotShowZeros", false);
            if ((type & 2048) == 2048) showValuta = true;
            else showValuta = false;
            if ((type & 4096) == 4096) showDecimalen = true;
            else showDecimalen = false;
            format = Support.getFormat(showValuta, showDecimalen);
        } else rekenlijst = false;

        // Bits 15 to 17 of the type hold the sort mode (0 to 7). Example: bits 15 and 16 set gives
        // 98304 / 32768 = 3, which moves checked items down. Only modes 1 to 4 sort; 0 and 5 to 7
        // keep the stored order.
        autoSort = (type & 229376) / 32768;

        // The total shows only for a calculation list that is also a shopping list and is locked.
        if (rekenlijst & shopList & locked) showTotal = true;
        else showTotal = false;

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

        parentIsPerloc = false;
        if (parent > 0)
        {
            int grandparent = db.getGrandParent(parent);
            // A negative grandparent makes this a prilo list, so its items come from
            // getItems2FromPrilo.
            if (grandparent < 0) parentIsPerloc = true;
        }

        if (parentIsPerloc)
        {
            items2 = db.getItems2FromPrilo(parent);

            changed = false;
        } else  // not a prilolist
        {
            if (showTotal) items2 = db.getItems2(parent, false, false, today, true, true);
            else items2 = db.getItems2(parent, false, false, today, true, false);

            changed = false;

            // Checked items move down only in the root list in today mode. An auto sort below can
            // reorder them again.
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
                        // The colour order is loaded lazily before the first colour sort.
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

        saveInBackground = false;

        // A first item with order value 0 also marks the list as changed, like the sorts above.
        if (items2.size() > 0 && items2.get(0).getVolgorde() == 0)
            changed = true;

        if (showTotal)
        {
            total = 0.0;
            // Only struck items add to the total.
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

        if(hideCrossed)
        {
            // Runs backwards so that removing an item does not shift the indexes still to be
            // visited. This runs after the total, so hidden crossed items still count in it.
            for (int i = items2.size()-1; i >= 0; i--)
            {
                if(items2.get(i).getStrike()) items2.remove(i);
            }
        }

        totaal = db.getAantal();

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

        showCBox = false;
        showContactButtons = false;
        // Checkbox bits in cBoxSetting: 1 for today's root list, 2 for the other root list, 4 for
        // parent -2 and 8 for parent -3. Groups use type bit 4 instead.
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

        db.close();

        toonParentName();
        bOrder.setImageResource(R.drawable.top);
        topFlag = false;
        mItemSelected = -1;
        adapter = new StableArrayAdapter(this, R.layout.text_view, items2);
        listView = this.findViewById(R.id.listview);
        listView.setItemList2(items2);

        // Colour code 2 takes the divider from the theme's table; any other code uses the shared
        // divider colours.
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

        // bovenste and positie hold, per level, the top visible row and the selected row. Without
        // this check a level outside the lists would throw.
        if (niveau > -1 && niveau < bovenste.size())
        {
            selectie = bovenste.get(niveau);

            int recordNummer = positie.get(niveau);

            // Going forward, the row is marked only when DynamicListView.oranje is set. Going
            // back, it is always marked.
            if (forward)
            {
                if (DynamicListView.oranje)
                    maakOranje(recordNummer);
            } else maakOranje(recordNummer);
        }

        listView.setSelection(selectie);

        if (today && alarmRecordNummer != 0)
        {
            int alarmPositie = -1;

            // Searches DynamicListView.mItemList2, not items2, for the alarm's record number.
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
                // Scrolls so that two rows show above the alarm row. Example: row 3 scrolls to 1;
                // rows 0 to 2 stay at the top.
                if (alarmPositie > 2) listView.setSelection(alarmPositie - 2);
            }
            // Reset so the alarm row is marked only on the first build after the alarm.
            alarmRecordNummer = 0;
            tijdalarm = false;
        }
    }

    /**
     * Builds today's root list from the items already loaded, without the database. Group flags
     * are reset to those of a plain list.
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

            Collections.sort(items2, new SorteerVinkjesNaarBeneden());
            changed = true;
        }

        shoppingTotal.setVisibility(View.GONE);

        archiveButton.setVisibility(View.INVISIBLE);
        lockButton.setVisibility(View.INVISIBLE);
        plusButton.setVisibility(View.VISIBLE);


        fabButtons.setVisibility(View.VISIBLE);


        // Sets showCBox only when bit 1 is set; it is never cleared here.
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
}
