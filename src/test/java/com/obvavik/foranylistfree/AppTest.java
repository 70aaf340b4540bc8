package com.obvavik.foranylistfree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the job tests share: the app started as the launcher starts it, the phone's part of
 * following the activities that it starts, the controls and gestures of its screens, and reads and
 * writes of the app's own database, preferences, alarms and files.
 * Each test class runs in its own JVM (surefire reuseForks=false), since the app keeps its state
 * in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    // ---- The phone, for every test ----

    /** The main screens kept open (see keepOpen): each is left when another takes its place, and when the test ends. */
    protected final ArrayList<Activity> openScreens = new ArrayList<>();

    /**
     * The phone's clock stands at about midday: the app reads the local time through
     * Calendar.getInstance(), and some of its rules depend on the hour (no daily alarm before
     * 01:00, "later today"), so each test runs in a time zone where it is now 12 o'clock.
     */
    @Before
    public void middayClock()
    {
        int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Background work (AsyncTask) runs at once, so a screen's lists are loaded when the test looks. */
    @Before
    public void backgroundWorkAtOnce()
    {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** The privacy policy stands accepted, as by a user who has started the app before (StartTest shows a first start). */
    @Before
    public void privacyPolicyAccepted()
    {
        prefs().edit().putBoolean("PrivacyPolicyGelezen", true).commit();
    }

    /** The screens still kept open are left, so that a later test's broadcasts do not reach them. */
    @After
    public void leaveOpenScreens()
    {
        while (!openScreens.isEmpty()) {
            leaveScreen(openScreens.get(0));
        }
    }

    // ---- The app and its data ----

    protected Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs()
    {
        return app().getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE);
    }

    /** Skips the first-run guide, as a user who answered "no" to it. */
    protected void guideDone()
    {
        prefs().edit().putBoolean("uitleg", true).commit();
    }

    protected DataBase db()
    {
        return new DataBase(app()).open();
    }

    /** The names of the live notes in a list (0 = all notes root, -2 persons, -3 locations). */
    protected ArrayList<String> names(int parent)
    {
        DataBase db = new DataBase(app());
        db.open();
        try {
            return db.getItems(parent);
        } finally {
            db.close();
        }
    }

    /** The stored note or group of that record number. */
    protected Item item(int rec)
    {
        DataBase db = db();
        try {
            return db.getSingleItem(rec, false);
        } finally {
            db.close();
        }
    }

    /** Whether the record is still in the database (live or archived). */
    protected boolean exists(int rec)
    {
        DataBase db = db();
        try {
            return db.checkRecord(rec);
        } finally {
            db.close();
        }
    }

    /** The stored value of a group: its list type and settings bits. */
    protected int groupValue(int group)
    {
        DataBase db = db();
        try {
            return db.getGroupValue(group);
        } finally {
            db.close();
        }
    }

    /** A note at that place of a list (0 root, -2 persons, -3 locations), not in Today. */
    protected int note(String name, int parent, int order)
    {
        return note(name, parent, order, false, 0, 0);
    }

    protected int note(String name, int parent, int order, boolean today)
    {
        return note(name, parent, order, today, 0, 0);
    }

    /** A note at that place of its list and of Today; in Today with a time (minutes*1000+500) and a repeat as the editor stores them. */
    protected int note(String name, int parent, int order, boolean today, int time, int repeat)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, parent, today, false, time, repeat);
        db.close();
        return rec;
    }

    /** A group at that place of a list, with its stored value (list type and settings bits). */
    protected int group(String name, int parent, int order, int value)
    {
        return group(name, parent, order, value, false);
    }

    protected int group(String name, int parent, int order, int value, boolean today)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, parent, today, true, 0, 0);
        db.updateGroup(rec, value);
        db.close();
        return rec;
    }

    /** A note, or a group when group is true, added at the end of a list (in Today's order too). */
    protected int noteOrGroup(String name, int parent, boolean today, boolean group)
    {
        int end = names(parent).size();
        DataBase db = db();
        int rec = (int) db.createEntry(name, end, end, Color.BLACK, parent, today, group, 0, 0);
        db.close();
        return rec;
    }

    /** A root note on that day, in Today when day > 0 (time minutes*1000+500, repeat as the editor stores it). */
    protected int dated(String name, int order, int day, int time, int repeat, boolean struck)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, 0, day > 0, false, time, repeat);
        db.updateDays(rec, day);
        db.updateStrike(rec, struck);
        db.close();
        return rec;
    }

    /** Puts a note in the archive, as a delete does. */
    protected int archived(int rec)
    {
        DataBase db = db();
        db.deleteEntry(db.getSingleItem(rec, false));
        db.close();
        return rec;
    }

    /** A note deleted on that day, as the archive holds it. */
    protected int archived(String name, int parent, int day)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, 1, 0, Color.BLACK, parent, false, false, 0, 0);
        db.deleteEntry(db.getSingleItem(rec, false));
        db.updateDays(rec, day);
        db.close();
        return rec;
    }

    /** A root note with an attachment as the app stores it: name, record separator, path; kind -1 picture, -2 document. */
    protected int attachment(String name, File file, int kind, int order)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name + "\u001e" + file.getPath(), order, order, Color.BLACK, 0, false, false, 0, 0);
        db.updateGroup(rec, kind);
        db.close();
        return rec;
    }

    // ---- Screens: started, followed, left ----

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's start: StartActivity with ACTION_MAIN and CATEGORY_LAUNCHER, then each activity it starts. */
    protected Activity launch()
    {
        return start(launcherIntent());
    }

    private Intent launcherIntent()
    {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartActivity.class);
    }

    /** A second start from the launcher while the app's task runs: StartActivity, not the root of its task, as built. */
    protected Activity secondLaunch()
    {
        ActivityController<StartActivity> again = Robolectric.buildActivity(StartActivity.class, launcherIntent());
        shadowOf(again.get()).setIsTaskRoot(false);
        again.setup();
        idle();
        return again.get();
    }

    /** Builds the activity of an intent as the phone would, then follows what it starts in turn. */
    protected Activity start(Intent intent)
    {
        return follow(build(intent));
    }

    /** Builds the activity that the given one started last, or null when it started none. */
    protected Activity next(Activity activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : build(intent);
    }

    @SuppressWarnings("unchecked")
    protected Activity build(Intent intent)
    {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds each activity that the given one starts in turn: the last, or the given one when it started none. */
    protected Activity follow(Activity activity)
    {
        Activity next;
        while ((next = next(activity)) != null) {
            activity = next;
        }
        return activity;
    }

    /** The intent of the activity that the given one started, asserting that there is one. */
    protected Intent started(Activity activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** A result handed back to an activity that asked for one (the phone's part after the started screen ends). */
    protected void result(Activity activity, Activity finished)
    {
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Keeps a screen open until another takes its place or the test ends; then it is left (see leaveScreen). */
    protected Activity keepOpen(Activity screen)
    {
        if (!openScreens.contains(screen)) {
            openScreens.add(screen);
        }
        return screen;
    }

    /** The phone's part when a screen kept open is left: it is paused, so its receiver no longer listens. */
    protected void leaveScreen(Activity screen)
    {
        if (openScreens.remove(screen)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        }
    }

    /** The launcher's start, once the reminders that StartActivity sets in its own thread are in; it is kept open, and the screens kept open before are left. */
    protected Activity launchWithRemindersSet()
    {
        leaveOpenScreens();
        Activity main = keepOpen(launch());
        awaitReminders();
        return main;
    }

    /** Waits until StartActivity's own thread has set the reminders. */
    protected static void awaitReminders()
    {
        long until = System.nanoTime() + 20_000_000_000L;
        while (!StartActivity.remindersAreSet) {
            assertTrue("reminders not set", System.nanoTime() < until);
            Thread.yield();
        }
    }

    /** Follows the screen that the given one started in its place; a screen kept open hands that on to it. */
    protected Activity followInPlace(Activity screen)
    {
        Activity next = next(screen);
        assertNotNull(next);
        handOn(screen, next);
        return next;
    }

    private void handOn(Activity left, Activity next)
    {
        if (openScreens.contains(left)) {
            leaveScreen(left);
            keepOpen(next);
        }
    }

    /** The phone's part when another screen comes on top: the screen below is paused and stopped. */
    protected void toBackground(Activity screen)
    {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
    }

    /** The phone's part when the screen on top has finished: the one below restarts and comes to the front. */
    protected void toFront(Activity screen)
    {
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        idle();
    }

    /** Taps a row of the drawer menu and follows the screens that it opens. */
    protected Activity drawerRow(Activity main, int row)
    {
        ListView list = main.findViewById(R.id.slider_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        return follow(main);
    }

    /** The Persons list, opened by its button in the launcher's first screen. */
    protected Activity persons()
    {
        Activity main = launch();
        click(main, R.id.nb_ll_personen);
        return next(main);
    }

    /** The intent as the phone hands it on when another app sends it: to the activity of the app that the manifest's filters pick. */
    protected Intent resolved(Intent intent)
    {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity takes " + intent, info);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    // ---- Controls ----

    protected void click(Activity activity, int id)
    {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    /** Taps a view inside a dialog's or fragment's view. */
    protected void click(View root, int id)
    {
        root.findViewById(id).performClick();
        idle();
    }

    protected void click(Dialog dialog, int id)
    {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Types a name in the input row of a list and adds it. */
    protected void add(Activity screen, String name)
    {
        type(screen, R.id.etItem3, name);
        click(screen, R.id.bUpdate3);
    }

    protected void menu(Activity activity, int id)
    {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The options menu as the screen makes and prepares it. */
    protected static Menu options(Activity screen)
    {
        Menu options = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(options);
        screen.onPrepareOptionsMenu(options);
        return options;
    }

    /** Chooses the entry of that text in a spinner of the screen. */
    protected static void choose(Activity screen, int spinnerId, String entry)
    {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }

    protected static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id)
    {
        return app().getString(id);
    }

    // ---- The main screen ----

    /** The title of the main screen: the list's name and its counts. */
    protected static String title(Activity main)
    {
        return text(main, R.id.MA_Mapnaam);
    }

    /** A tab of the main screen (0 Today, 1 All notes, 2 Locations, 3 Persons). */
    protected static View tab(int index)
    {
        return MainActivity.thost.getTabWidget().getChildAt(index);
    }

    /** Taps a tab of the main screen and follows the screen that it starts, if any; a screen kept open hands that on to it. */
    protected Activity tab(Activity main, int index)
    {
        tab(index).performClick();
        idle();
        Activity next = next(main);
        if (next == null) {
            return main;
        }
        handOn(main, next);
        return next;
    }

    /** The toolbar's navigation icon, which opens the drawer. */
    protected static View navigationIcon(Activity main)
    {
        Toolbar toolbar = main.findViewById(R.id.MAToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation icon");
    }

    /** The phone's part: the frames that carry the drawer's slide to its end. */
    protected static void settle(DrawerLayout drawer)
    {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The names of the rows that the list shows. */
    protected static ArrayList<String> shown()
    {
        ArrayList<String> names = new ArrayList<>();
        for (Item item : DynamicListView.mItemList2) {
            names.add(item.getName());
        }
        return names;
    }

    /** The item of a row of the screen's list, as its adapter holds it. */
    protected static Item listItem(Activity screen, int index)
    {
        return (Item) ((ListView) screen.findViewById(R.id.listview)).getAdapter().getItem(index);
    }

    /** The names of all rows of the screen's list, as its adapter holds them. */
    protected static ArrayList<String> listNames(Activity screen)
    {
        ListView list = screen.findViewById(R.id.listview);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(listItem(screen, i).getName());
        }
        return names;
    }

    /** The row on screen whose text starts with the name (a row may add to it, as in "Apples (3x)"). */
    protected static View row(Activity main, String name)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row on screen at that position of the list. */
    protected static View row(Activity main, int position)
    {
        ListView list = main.findViewById(R.id.listview);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap on a row, as a user opens the note (or strikes it in a locked list). */
    protected static void tap(Activity main, String name)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        View row = row(main, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A tap on the folder icon of the row at that position. */
    protected static void groupIcon(Activity main, int position)
    {
        row(main, position).findViewById(R.id.groep).performClick();
        idle();
    }

    /** Opens a group by the folder icon of its row, as a user does; a screen kept open hands that on to the group's screen. */
    protected Activity openGroup(Activity main, String name)
    {
        row(main, name).findViewById(R.id.groep).performClick();
        idle();
        return followInPlace(main);
    }

    /** Opens the group at that position of the list by the folder icon of its row. */
    protected Activity openGroup(Activity main, int position)
    {
        View row = MainActivity.listView.getAdapter().getView(position, null, MainActivity.listView);
        row.findViewById(R.id.groep).performClick();
        idle();
        return next(main);
    }

    /** Opens the editor of the note of that name by a tap on its row. */
    protected Activity editor(Activity main, String name)
    {
        MainActivity.listView.performItemClick(null, shown().indexOf(name), 0);
        idle();
        Activity editor = next(main);
        assertTrue(editor instanceof ChangeItem);
        return editor;
    }

    /** The row's thumbnail, once the picture loader has shown it. */
    protected static View thumbnail(Activity main, String name)
    {
        waitUntil("no thumbnail for " + name, () -> row(main, name).findViewById(R.id.ma_picture).getVisibility() == View.VISIBLE);
        return row(main, name).findViewById(R.id.ma_picture);
    }

    /** The undo button of the popup that the list shows after an action, or null. */
    protected static View undoButton(Activity main)
    {
        ShadowWindowManagerImpl wm = Shadow.extract(main.getWindowManager());
        for (View root : wm.getViews()) {
            View button = root.findViewById(R.id.undo);
            if (button != null && button.isShown()) {
                return button;
            }
        }
        return null;
    }

    /** Taps the undo button of the popup that the list shows after an action. */
    protected static void undo(Activity main)
    {
        View button = undoButton(main);
        assertNotNull("no undo popup", button);
        button.performClick();
        idle();
    }

    /** Taps the text of a row in a selection list (listId), as a user ticks or unticks it. */
    protected static void tick(Activity screen, int listId, int position)
    {
        ListView list = screen.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.label).performClick();
        idle();
    }

    // ---- Gestures on the main list (DynamicListView) ----

    /** A finger laid on the row's text and drawn sideways by a part of the list's width (negative: to the left). */
    protected static void swipe(Activity main, String name, float part)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        int[] at = new int[2];
        int[] text = new int[2];
        list.getLocationOnScreen(at);
        View label = row(main, name).findViewById(R.id.label);
        label.getLocationOnScreen(text);
        float x = text[0] + label.getWidth() / 2f;
        float y = text[1] + label.getHeight() / 2f;
        float dx = list.getWidth() * part;
        long down = SystemClock.uptimeMillis();
        touch(list, at, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(list, at, down, MotionEvent.ACTION_MOVE, x + dx * i / 5, y);
        }
        touch(list, at, down, MotionEvent.ACTION_UP, x + dx, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A long press on the row's text, then the finger drawn down (negative: up) by dy pixels and lifted. */
    protected static void drag(Activity main, String name, float dy)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        int[] at = new int[2];
        int[] text = new int[2];
        list.getLocationOnScreen(at);
        View label = row(main, name).findViewById(R.id.label);
        label.getLocationOnScreen(text);
        float x = text[0] + label.getWidth() / 2f;
        float y = text[1] + label.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, at, down, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 5; i++) {
            touch(list, at, down, MotionEvent.ACTION_MOVE, x, y + dy * i / 5);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        touch(list, at, down, MotionEvent.ACTION_UP, x, y + dy);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Screen coordinates, handed to the list in its own coordinates (at: the list's place on screen) as its parent would. */
    private static void touch(DynamicListView list, int[] at, long down, int action, float x, float y)
    {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.offsetLocation(-at[0], -at[1]);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    // ---- Other screens' parts ----

    /** Measures and lays out a view at that size, as its window would, so that it has its rows. */
    protected static void layOut(View view, int width, int height)
    {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The day number of a date as the app counts it: days since 1 January 2015. */
    protected static int dayNumber(LocalDate date)
    {
        return (int) ChronoUnit.DAYS.between(LocalDate.of(2015, 1, 1), date);
    }

    /** Taps that day in a calendar (CalendarView), paging to its month first. */
    protected static void tapDay(View calendar, LocalDate day)
    {
        for (int page = 0; page < 30; page++) {
            AdapterView<?> grid = calendar.findViewById(R.id.calendar_grid);
            LocalDate middle = date(grid.getItemAtPosition(20));
            if (middle.getYear() == day.getYear() && middle.getMonth() == day.getMonth()) {
                for (int i = 0; i < grid.getCount(); i++) {
                    if (date(grid.getItemAtPosition(i)).equals(day)) {
                        grid.performItemClick(null, i, 0);
                        idle();
                        return;
                    }
                }
            }
            calendar.findViewById(middle.isBefore(day) ? R.id.calendar_next_button : R.id.calendar_prev_button).performClick();
            idle();
        }
        throw new AssertionError("no " + day);
    }

    /** The date of a calendar cell. */
    protected static LocalDate date(Object cell)
    {
        return ((Date) cell).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The position of the folder of that name in SelectGroup's list, or -1. */
    protected static int folderPosition(String name)
    {
        for (int i = 0; i < SelectGroup.groupInfo.size(); i++) {
            if (SelectGroup.groupInfo.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the folder of that name in SelectGroup. */
    protected static void pickFolder(String name)
    {
        SelectGroup.listView.performItemClick(null, folderPosition(name), 0);
        idle();
    }

    // ---- Alarms and notifications ----

    private AlarmManager alarmManager()
    {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    protected NotificationManager notifications()
    {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarms that the phone holds for a receiver (AlarmPublisher: the reminders; NotificationPublisher: the nightly run). */
    protected List<ScheduledAlarm> alarms(Class<?> receiver)
    {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (alarm.operation == null) {
                continue;
            }
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && receiver.getName().equals(intent.getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** The receiver's alarm for that record number (0 for the nightly run), or null. */
    protected ScheduledAlarm alarm(Class<?> receiver, int nr)
    {
        for (ScheduledAlarm alarm : alarms(receiver)) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("recordnummer", 0) == nr) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm of the note's reminder, or null. */
    protected ScheduledAlarm reminder(int nr)
    {
        return alarm(AlarmPublisher.class, nr);
    }

    /** When the note's reminder goes off, or -1 without one. */
    protected long reminderTime(int nr)
    {
        ScheduledAlarm reminder = reminder(nr);
        return reminder == null ? -1 : reminder.triggerAtTime;
    }

    /** Whether an alarm is scheduled for the note, found as Support finds it (by its PendingIntent). */
    protected boolean hasReminder(int rec)
    {
        PendingIntent operation = PendingIntent.getBroadcast(app(), rec, new Intent(app(), AlarmPublisher.class), PendingIntent.FLAG_NO_CREATE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (operation != null && operation.equals(alarm.operation)) {
                return true;
            }
        }
        return false;
    }

    /** The alarm goes off; waits for the work that it starts. */
    protected void fire(ScheduledAlarm alarm) throws InterruptedException
    {
        assertNotNull("no alarm", alarm);
        waitFor(() -> shadowOf(alarmManager()).fireAlarm(alarm));
    }

    /** The nightly alarm that the app's start registered goes off; waits for the work that it starts. */
    protected void maintenance() throws InterruptedException
    {
        fire(alarm(NotificationPublisher.class, 0));
    }

    /** Runs the action, then waits until the threads that it starts, and theirs, have ended. */
    protected static void waitFor(Runnable action) throws InterruptedException
    {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        boolean more = true;
        while (more) {
            idle();
            more = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(20000);
                    before.add(thread);
                    more = true;
                }
            }
        }
    }

    // ---- The rest of the phone ----

    /** The user allows the app these permissions. */
    protected void grant(String... permissions)
    {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** A camera app on the phone: it answers image and video capture. */
    protected static void camera()
    {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("camera.standin", "camera.standin.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    /** The phone's shared storage is mounted. */
    protected static void storageMounted()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The phone has an SD card (the app's only outside folder, mounted and not emulated). */
    protected File sdCard()
    {
        File card = app().getExternalFilesDir("");
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        return card;
    }

    /** The phone's storage is kept between the tests of a class: the app's folder (ObvaVik) starts empty. */
    protected static void emptyAppFolder()
    {
        deleteContents(new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik"));
    }

    private static void deleteContents(File folder)
    {
        File[] contents = folder.listFiles();
        if (contents != null) {
            for (File file : contents) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    /** A small file on the phone's storage, its folders made as needed; a picture when it ends in .png. */
    protected static File file(File folder, String path) throws IOException
    {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (path.endsWith(".png")) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(1);
            }
        }
        return file;
    }

    /** A text file, its folder made as needed. */
    protected static void write(File file, String text) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A phone with a fingerprint sensor, a finger enrolled, and the app allowed to use it. */
    protected ShadowFingerprintManager fingerprintSensor()
    {
        grant(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        return sensor;
    }

    /** The paid version of the app is installed. */
    protected void installPaidApp()
    {
        PackageInfo paid = new PackageInfo();
        paid.packageName = "com.obvavik.obvavik";
        shadowOf(app().getPackageManager()).installPackage(paid);
    }

    /** A phone with an app that shows PDF files. */
    protected void pdfReader() throws Exception
    {
        ShadowPackageManager apps = shadowOf(app().getPackageManager());
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.View");
        apps.addActivityIfNotPresent(reader);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        apps.addIntentFilterForActivity(reader, pdf);
    }

    /** The phone's part: PlayingService, built and handed to whoever binds to it. */
    protected PlayingService playingService()
    {
        PlayingService service = Robolectric.buildService(PlayingService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlayingService.class), service.onBind(null));
        return service;
    }

    /** The services that the phone lists as running. */
    protected void running(Class<?>... services)
    {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            list.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    protected static void sleep(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the work in the background has shown its result; fails with the message after 20 seconds. */
    protected static void waitUntil(String message, BooleanSupplier done)
    {
        long until = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue(message, System.nanoTime() < until);
            sleep(10);
            idle();
        }
    }
}
