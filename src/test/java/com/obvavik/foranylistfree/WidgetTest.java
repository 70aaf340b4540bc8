/*
 * Tests the home-screen Today widget under Robolectric: items are written straight to the
 * database, the widget is created with TodayWidgetProvider, and its rows come from
 * TodayWidgetService's RemoteViewsFactory. The shadow widget host binds no remote adapter, so
 * row() lays the factory's views into the widget's ListView itself, and tap() and button() turn a
 * click into the activity it starts. The tests cover which items show and how, where taps on rows
 * and buttons lead, ticking an item with its alarm, and opening attachments. placeWidget sets
 * widgetId and factory, so it must run before row, widget, tap or button, and
 * factory.onDataSetChanged must run again after data changes before rows are read.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** The Today widget on the home screen. */
public class WidgetTest extends AppTest
{
    /**
     * (23 * 60 + 59) * 1000 + 500 = 1,439,500; with the 24-hour setting the widget shows it as
     * "23:59".
     */
    private static final int LATE = (23 * 60 + 59) * 1000 + 500;

    /**
     * Both fields are set by placeWidget and read by every later helper; the factory keeps its
     * data until onDataSetChanged is called.
     */
    private int widgetId;
    private RemoteViewsService.RemoteViewsFactory factory;

    @Test
    public void theWidgetListsTheRootTodayItemsInTheChosenColours() throws Exception
    {
        guideDone();
        // Forces 24-hour format so the alarm time reads "23:59" whatever the default locale.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
        int today = ChangeItem.aantalDagenTotNuLocal();
        note("Bread", 0, 1, true, false);
        int tea = note("Tea", 0, 2, true, false);
        // Dentist has a time and today's day, so its row shows that time; Pay rent, ten days
        // earlier, still shows but its time is red; Party, three days ahead, does not show.
        note("Dentist", 0, 3, true, false, LATE, today);
        int shop = note("Shop", 0, 4, true, true);
        note("Milk", shop, 1, false, false);
        note("Eggs", shop, 2, false, false);
        // Ideas is not marked today, and Milk, Eggs, Rent and Food have a parent, so the six
        // expected rows are the today items at root in their order.
        note("Pay rent", 0, 5, true, false, 0, today - 10);
        note("Party", 0, 6, true, false, 0, today + 3);
        note("Ideas", 0, 7, false, false);
        int budget = note("Budget", 0, 8, true, true);
        int rent = note("Rent", budget, 1, false, false);
        int food = note("Food", budget, 2, false, false);
        DataBase db = db();
        db.updateStrike(tea, true);
        // Budget gets group value 1 | 1024 while Shop keeps its default; in this setup only
        // Budget's row shows the amount field.
        db.updateGroup(budget, 1 | 1024);
        // The two child totals, 12.5 + 7.5, give the "20" shown on the Budget row.
        db.updateTotal(rent, 12.5);
        db.updateTotal(food, 7.5);
        db.close();
        // With theme 1, the widget background is 0xFF1E1E1E and the checkbox drawables are the
        // dark ones.
        prefs().edit().putInt("thema", 1).commit();

        View widget = placeWidget();
        assertEquals(0xFF1E1E1E, ((ColorDrawable) widget.getBackground()).getColor());
        assertEquals(Arrays.asList("Bread", "Tea", "Dentist", "Shop", "Pay rent", "Budget"), widgetRows());
        View bread = row(0);
        assertEquals(R.drawable.btn_check_off_dark, icon(bread, R.id.checkboxImageView));
        assertEquals(View.GONE, bread.findViewById(R.id.widget_alarm_time).getVisibility());
        assertEquals(View.GONE, bread.findViewById(R.id.twgroep).getVisibility());
        View struck = row(1);
        assertEquals(R.drawable.btn_check_on_dark, icon(struck, R.id.checkboxImageView));
        assertTrue((text(struck, R.id.textofnote).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("23:59", text(row(2), R.id.widget_alarm_time).getText().toString());
        assertEquals(Color.parseColor("#e1e1e1"), text(row(2), R.id.widget_alarm_time).getCurrentTextColor());
        View group = row(3);
        assertEquals(View.VISIBLE, group.findViewById(R.id.twgroep).getVisibility());
        // Shop's row shows the number of its children, Milk and Eggs.
        assertEquals("2", text(group, R.id.twgetal).getText().toString());
        assertEquals(View.GONE, group.findViewById(R.id.twBedrag).getVisibility());
        assertEquals(Color.RED, text(row(4), R.id.widget_alarm_time).getCurrentTextColor());
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.twBedrag).getVisibility());
        assertEquals("20", text(row(5), R.id.twBedrag).getText().toString());

        // Position 3 of the slider list opens the settings screen, where light blue is chosen and
        // cbWidget is clicked.
        Activity main = launch();
        ((ListView) main.findViewById(R.id.slider_list)).performItemClick(null, 3, 3);
        idle();
        Activity settings = next(main);
        click(settings, R.id.bsetWidgetColor);
        ShadowDialog.getLatestDialog().findViewById(R.id.bloLichtblauw).performClick();
        click(settings, R.id.cbWidget);
        click(settings, R.id.bsetOk);
        // After OK the provider redraws at once with 0x99BBDEFB, but the rows keep the old icons
        // until the factory reloads below.
        assertEquals(0x99BBDEFB, ((ColorDrawable) widget().getBackground()).getColor());
        factory.onDataSetChanged();
        assertEquals(R.drawable.btn_check_off_light, icon(row(0), R.id.checkboxImageView));
    }

    @Test
    public void rowsAndButtonsOpenTheApp() throws Exception
    {
        guideDone();
        note("Bread", 0, 1, true, false);
        note("Tea", 0, 2, true, false);
        int shop = note("Shop", 0, 3, true, true);
        note("Milk", shop, 1, false, false);
        placeWidget();

        // A tap on a row's name passes through two started activities to MainActivity, which in
        // turn opens the editor for that item.
        Activity main = next(next(tap(row(1), R.id.textofnote)));
        Activity editor = next(main);
        assertTrue(editor instanceof ChangeItem);
        assertEquals("Tea", ((EditText) editor.findViewById(R.id.etCINaam)).getText().toString());
        type(editor, R.id.etCINaam, "Green tea");
        click(editor, R.id.bCIOk);
        // Handing the editor's result to main saves the new name; Green tea keeps Tea's place in
        // the order.
        result(main, editor);
        assertEquals(Arrays.asList("Bread", "Green tea", "Shop"), names(0));
        assertTrue(MainActivity.today);
        assertFalse(MainActivity.widget);

        // A tap on the group count opens the list inside Shop, so parent is Shop and the in-memory
        // list holds only Milk.
        main = follow(tap(row(2), R.id.twgroep));
        assertTrue(main instanceof MainActivity);
        assertEquals(shop, MainActivity.parent);
        assertEquals(1, DynamicListView.mItemList2.size());
        assertEquals("Milk", DynamicListView.mItemList2.get(0).getName());

        // The all-items button clears the today flag and the today button sets it again; both open
        // at root.
        main = follow(button(R.id.twallitems));
        assertFalse(MainActivity.today);
        assertEquals(0, MainActivity.parent);
        main = follow(button(R.id.twtoday));
        assertTrue(MainActivity.today);
        assertEquals(0, MainActivity.parent);

        // oneHandSetting swaps the two targets: the name opens the group, the count opens the
        // editor, and backing out of the editor makes main start the home screen.
        prefs().edit().putBoolean("oneHandSetting", true).commit();
        main = follow(tap(row(2), R.id.textofnote));
        assertEquals(shop, MainActivity.parent);
        main = next(next(tap(row(2), R.id.twgroep)));
        editor = next(main);
        assertTrue(editor instanceof ChangeItem);
        assertEquals("Shop", ((EditText) editor.findViewById(R.id.etCINaam)).getText().toString());
        editor.onBackPressed();
        result(main, editor);
        assertTrue(started(main).hasCategory(Intent.CATEGORY_HOME));

        // While VoiceRecording is recording, a row tap only shows the toast and finishes, starting
        // nothing.
        Activity recorder = build(new Intent(app(), VoiceRecording.class));
        click(recorder, R.id.VR_fab_record);
        Activity handler = tap(row(1), R.id.textofnote);
        assertEquals(string(R.string.jtwhrc_0010), toast());
        assertNull(shadowOf(handler).getNextStartedActivity());
        assertTrue(handler.isFinishing());
        click(recorder, R.id.VR_fab_record);
    }

    @Test
    public void aTickFromTheWidgetStrikesTheItemEverywhereAndItsReminder() throws Exception
    {
        guideDone();
        int today = ChangeItem.aantalDagenTotNuLocal();
        note("Bread", 0, 1, true, false);
        int dentist = note("Dentist", 0, 2, true, false, LATE, today);
        // With startInSetting 1 and MainActivity launched, Dentist is at index 1 of the live list,
        // so the test can check that the in-memory list follows the widget.
        prefs().edit().putInt("startInSetting", 1).commit();
        launch();
        placeWidget();

        // One tick strikes Dentist in the database and in the open list and leaves no
        // AlarmPublisher alarm for it; the second tick undoes both and schedules exactly one
        // again.
        tap(row(1), R.id.checkboxImageView);
        assertTrue(strike(dentist));
        assertTrue(DynamicListView.mItemList2.get(1).getStrike());
        assertEquals(0, reminders(dentist));
        // The factory must reload before the row's icon shows the new strike state.
        factory.onDataSetChanged();
        assertEquals(R.drawable.btn_check_on_light, icon(row(1), R.id.checkboxImageView));

        tap(row(1), R.id.checkboxImageView);
        assertFalse(strike(dentist));
        assertFalse(DynamicListView.mItemList2.get(1).getStrike());
        assertEquals(1, reminders(dentist));
        factory.onDataSetChanged();
        assertEquals(R.drawable.btn_check_off_light, icon(row(1), R.id.checkboxImageView));
    }

    @Test
    public void theAttachmentOfARowOpensInItsViewer() throws Exception
    {
        guideDone();
        File cat = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Pictures/cat.png");
        File song = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Music/song.mp3");
        File manual = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Documents/manual.pdf");
        // Song and manual are both stored with kind -2, yet below one opens the in-app player and
        // the other an external ACTION_VIEW for application/pdf, so the choice rests on more than
        // the kind.
        todayAttachment("Cat", cat, -1, 1);
        todayAttachment("Song", song, -2, 2);
        todayAttachment("Manual", manual, -2, 3);
        // Dog points at dog.png in the cat's folder, which nothing here creates; tapping it shows
        // the jsaa_0005 toast and starts no activity.
        todayAttachment("Dog", new File(cat.getParentFile(), "dog.png"), -1, 4);
        playingService();
        placeWidget();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.widget_picture).getVisibility());

        Activity viewer = follow(tap(row(0), R.id.widget_picture));
        assertTrue(viewer instanceof PictureViewer);
        assertEquals(Arrays.asList(cat.getPath()), PictureViewer.pictures);

        Activity audio = follow(tap(row(1), R.id.widget_picture));
        assertTrue(audio instanceof PlayAudioFromWidget);
        Fragment dialog = audio.getFragmentManager().findFragmentByTag("PlayerDialog");
        assertTrue(dialog instanceof PlayerDialog);
        assertEquals(Arrays.asList(song.getPath()), dialog.getArguments().getStringArrayList("paths"));

        pdfReader();
        Intent external = shadowOf(tap(row(2), R.id.widget_picture)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("application/pdf", external.getType());

        Activity handler = tap(row(3), R.id.widget_picture);
        assertEquals(string(R.string.jsaa_0005), toast());
        assertNull(shadowOf(handler).getNextStartedActivity());
    }

    /** The home screen places the widget: the provider draws it, and its list binds to TodayWidgetService. */
    private View placeWidget()
    {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app()));
        // Creating the widget runs the provider, which draws the white layout and the chosen
        // colours; idle lets its queued work finish.
        widgetId = home.createWidget(TodayWidgetProvider.class, R.layout.todaywidget_layout_white);
        idle();
        Intent bind = new Intent(app(), TodayWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The service gets the same intent with the widget id; onCreate and then onDataSetChanged
        // must run before getCount or getViewAt, as a real host would call them.
        factory = Robolectric.buildService(TodayWidgetService.class, bind).create().get().onGetViewFactory(bind);
        factory.onCreate();
        factory.onDataSetChanged();
        return widget();
    }

    private View widget()
    {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    /**
     * A row of the list as the home screen shows it: the factory's views, marked as collection items,
     * laid out in the widget's ListView (Robolectric's widget host sets no remote adapter itself).
     */
    private View row(final int position)
    {
        ListView list = widget().findViewById(R.id.listViewWidget);
        // The adapter is replaced on every call, so each row reflects the factory's current data.
        list.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return factory.getCount();
            }

            @Override
            public Object getItem(int i)
            {
                return null;
            }

            @Override
            public long getItemId(int i)
            {
                return factory.getItemId(i);
            }

            @Override
            public View getView(int i, View old, ViewGroup parent)
            {
                RemoteViews views = factory.getViewAt(i);
                // Without the collection-child flag, fill-in click intents on the row views are
                // not applied, and taps would never reach the list's template.
                views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return views.apply(app(), parent);
            }
        });
        // The list must be tall enough for every row to be laid out, since getChildAt only returns
        // children that fit on screen.
        layOut(list, 1000, 5000);
        return list.getChildAt(position);
    }

    private ArrayList<String> widgetRows()
    {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each call to row rebuilds the adapter and layout, which is slow but keeps every row
            // current.
            names.add(text(row(i), R.id.textofnote).getText().toString());
        }
        return names;
    }

    /** A tap on a view of a row; the home screen fills the list's template with the view's own intent and sends it. */
    private Activity tap(View row, int id)
    {
        row.findViewById(id).performClick();
        idle();
        return build(shadowOf(app()).getNextStartedActivity());
    }

    private Activity button(int id)
    {
        widget().findViewById(id).performClick();
        idle();
        return build(shadowOf(app()).getNextStartedActivity());
    }

    private TextView text(View row, int id)
    {
        return (TextView) row.findViewById(id);
    }

    private int icon(View row, int id)
    {
        // The resource id the drawable was created from, compared with R.drawable ids to tell
        // checked from unchecked and light from dark.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int note(String name, int parent, int order, boolean today, boolean group)
    {
        return note(name, parent, order, today, group, 0, 0);
    }

    private int note(String name, int parent, int order, boolean today, boolean group, int time, int day)
    {
        DataBase db = db();
        // The order value fills both order arguments; the returned row id is the item's number for
        // later updates.
        int nr = (int) db.createEntry(name, order, order, Color.BLACK, parent, today, group, time, 0);
        // The day is set separately; plain notes pass 0.
        db.updateDays(nr, day);
        db.close();
        return nr;
    }

    /** A Today note with an attachment as the app stores it; kind -1 picture, -2 document. */
    private void todayAttachment(String name, File file, int kind, int order)
    {
        DataBase db = db();
        int nr = (int) db.createEntry(name, order, order, Color.BLACK, 0, true, false, 0, 0);
        db.updateGroup(nr, kind);
        // Picture flag for kind -1, document flag for kind -2, together with the file's path.
        db.updateName(nr, name, kind == -1, kind == -2, file.getPath());
        db.close();
    }

    private boolean strike(int nr)
    {
        DataBase db = db();
        try {
            // The finally block closes the database even if the lookup throws.
            return db.getSingleItem(nr, false).getStrike();
        } finally {
            db.close();
        }
    }

    private int reminders(int nr)
    {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(AlarmPublisher.class)) {
            // Counts only AlarmPublisher alarms whose saved intent carries this item's number
            // under recordnummer.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("recordnummer", 0) == nr) {
                count++;
            }
        }
        return count;
    }
}
