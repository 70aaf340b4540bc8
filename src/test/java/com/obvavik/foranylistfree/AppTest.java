package com.obvavik.foranylistfree;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What the job tests share: the app started as the launcher starts it, the phone's part of
 * following the activities that it starts, and reads of the app's own database and preferences.
 * Each test class runs in its own JVM (surefire reuseForks=false), since the app keeps its state
 * in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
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

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's start: StartActivity with ACTION_MAIN and CATEGORY_LAUNCHER, then each activity it starts. */
    protected Activity launch()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), StartActivity.class);
        return start(intent);
    }

    /** Builds the activity of an intent as the phone would, then follows what it starts in turn. */
    protected Activity start(Intent intent)
    {
        Activity activity = build(intent);
        Activity next;
        while ((next = next(activity)) != null) {
            activity = next;
        }
        return activity;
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

    protected void click(Activity activity, int id)
    {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    protected void menu(Activity activity, int id)
    {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id)
    {
        return app().getString(id);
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

    protected DataBase db()
    {
        return new DataBase(app()).open();
    }
}
