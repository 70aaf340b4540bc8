package com.obvavik.foranylistfree;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static boolean today, uitleg;
    public static boolean uitleg1, uitleg2, uitleg3, uitleg4, uitleg5, uitleg6, uitleg7, uitleg8, uitleg9, uitleg10;
    public static String parentName, tekstUitleg;
    public static int totaal, parent;
    public static TextView mapnaam;
    public static ImageButton archiveButton;
    public static ImageButton lockButton;
    public static Button bUitleg;
    public static boolean changed, rtl, parentIsPerloc;

    // List storing data from dynamic list.
    private ArrayList<Item> items2;

    SharedPreferences voorkeuren;

    ImageButton plusButton;
    private ImageView backArrow;

    LinearLayout fabButtons;

    private View vNewLine;
    LinearLayout navigatieBalk;
    View iVraagUitleg;
    Button vraagUitlegJa, vraagUitlegNee;

    // Flags handed to the background save.
    Boolean tB, pB;

    // Shows the list name with its item count and drives the explanation steps.
    private void toonParentName() {
        // The root list shows its own item count next to totaal; today and sublists show only
        // their own count.
        if (!today && parent == 0) {
            // In right-to-left layouts the count goes before the name.
            if (rtl)
                mapnaam.setText("(" + Integer.toString(items2.size()) + " " + getString(R.string.jma_0085) + " " + Integer.toString(totaal) + ") " + getString(R.string.algemeen_0020));
            else
                mapnaam.setText(getString(R.string.algemeen_0020) + " (" + Integer.toString(items2.size()) + " " + getString(R.string.jma_0085) + " " + Integer.toString(totaal) + ")");
        } else
        {
            // Newlines in the list name become spaces so the title stays on one line.
            if (rtl)
                mapnaam.setText("(" + Integer.toString(items2.size()) + ") " + parentName.replace("\n", " "));
            else
                mapnaam.setText(parentName.replace("\n", " ") + " (" + Integer.toString(items2.size()) + ")");

        }

        if (parent == 0)
            backArrow.setVisibility(View.GONE);
        else
            backArrow.setVisibility(View.VISIBLE);

        //Uitlegfuncties
        if (!uitleg) {
            bUitleg.setVisibility(View.VISIBLE);
            // Only the first matching branch runs. Reaching the next total marks the previous step
            // done, e.g. totaal == 2 sets uitleg2.
            if (totaal == 0 && !uitleg1) {
                bUitleg.setVisibility(View.GONE);
                iVraagUitleg = View.inflate(this, R.layout.uitleg_nodig, null);
                vraagUitlegNee = (Button) iVraagUitleg.findViewById(R.id.bvu_uitleg_nee);
                vraagUitlegJa = (Button) iVraagUitleg.findViewById(R.id.bvu_uitleg_ja);
                // setStateListAnimator exists from API 21; clearing it removes the raised press
                // animation on these buttons.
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
                d.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key is consumed, and touches outside do not cancel, so only the
                        // two buttons close this dialog.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
                d.show();
                vraagUitlegNee.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Answering no marks every step done and stores it with commit before
                        // recreate() rebuilds the screen.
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
                // The final message stays for 4000 ms, then fades over 1500 ms.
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
                // The flag is stored synchronously so the explanation does not return after a
                // restart.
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
            // The list is copied, not its items, so the write uses the entries present at this
            // call even if mItemList2 changes during the delay.
            final ArrayList<Item> buffer = new ArrayList<>();
            for(int i = 0; i < DynamicListView.mItemList2.size(); i++)
                buffer.add(DynamicListView.mItemList2.get(i));
            tB = false;
            pB = false;
            if (today)
                tB = true;
            if (parentIsPerloc)
                pB = true;
            // parent is static and may change before the thread runs, so its value at this call is
            // kept.
            final int parentCopy = parent + 0;
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    final int WRITE_TO_DATABASE_DELAY = 300;
                    try {
                        // An interrupt only prints the trace; the write still happens.
                        Thread.sleep(WRITE_TO_DATABASE_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The thread opens its own database instance rather than sharing one with the
                    // UI thread.
                    DataBase database2 = new DataBase(MainActivity.this);
                    database2.open();
                    database2.update(buffer, pB, tB, parentCopy, false);
                    database2.close();
                    // The widget is notified only after the write, so it reloads the saved data.
                    updateWidgetJustNotify();
                }
            });
            t.start();
        } else {
            // Without inThread, the live list is written on the caller's thread and changed is
            // cleared afterwards.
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
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Null is tolerated here, and the update is skipped.
        if (appWidgetManager != null) {
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(
                    new ComponentName(this, TodayWidgetProvider.class));

            // Nothing is notified when no widget of this provider is placed.
            if (appWidgetIds.length > 0) {
                // This makes the widget reload the collection shown in listViewWidget.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
            }
        }
    }
}
