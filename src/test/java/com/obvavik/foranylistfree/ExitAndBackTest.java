/*
 * Robolectric tests of leaving the main screen. They cover the drawer's exit entry, back at the
 * root, back after a second launcher start, and back with the drawer open or from Persons. The
 * exit path is checked through the static flags of MainActivity and VoiceRecording. Back presses
 * are paced with Thread.sleep, so the double-back window is measured in real time.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExitAndBackTest extends AppTest
{
    @Test
    public void exitFromTheDrawerStopsRecordingAndPlayingAndClosesTheApp()
    {
        guideDone();
        Activity main = launch();
        // Both services are marked as running and a recording is flagged, so exit has something to
        // stop.
        running(RecordingService.class, PlayingService.class);
        VoiceRecording.opnameLoopt = true;

        ((ListView) main.findViewById(R.id.slider_list)).performItemClick(null, 11, 11);
        idle();

        // Recording is stopped before playing, in that order.
        assertEquals(RecordingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(PlayingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(VoiceRecording.opnameLoopt);
        assertFalse(MainActivity.active);
        assertTrue(main.isFinishing());
        Intent exit = started(main);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // CLEAR_TASK clears the task under ExitActivity, and ExitActivity finishes as soon as it
        // is built.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(build(exit).isFinishing());
    }

    @Test
    public void backAtTheRootAsksOnceThenGoesHome() throws Exception
    {
        guideDone();
        Activity main = launch();

        // The first back at the root only shows a toast and starts nothing.
        main.onBackPressed();
        idle();
        assertEquals(string(R.string.jma_0202), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        Thread.sleep(200);

        // A second back 200 ms later, inside the window, starts the home screen and leaves main
        // unfinished.
        main.onBackPressed();
        idle();
        assertTrue(started(main).hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        ShadowToast.reset();
        main.onBackPressed();
        idle();
        // Waiting 3.3 s lets the window lapse, so the second press only shows a toast again: two
        // toasts in all and nothing started.
        Thread.sleep(3300);
        main.onBackPressed();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void afterASecondLauncherStartTheDoubleBackExits() throws Exception
    {
        guideDone();
        Activity main = launch();
        secondLaunch();

        // After a second launcher start, the same double back starts ExitActivity, finishes main
        // and clears herStart.
        main.onBackPressed();
        idle();
        Thread.sleep(200);
        main.onBackPressed();
        idle();
        assertEquals(ExitActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(MainActivity.herStart);
    }

    @Test
    public void backClosesTheDrawerAndLeavesPersonsForTheStartScreen()
    {
        guideDone();
        Activity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View rows = main.findViewById(R.id.slider_list);
        // The navigation icon opens the drawer. Back then closes it and shows no exit toast.
        navigationIcon(main).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(rows));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(rows));
        assertNull(toast());

        // Persons runs with parent -2. Back from there returns to the root list, with today and
        // perloc off.
        click(main, R.id.nb_ll_personen);
        main = next(main);
        assertEquals(-2, MainActivity.parent);
        main.onBackPressed();
        idle();
        main = next(main);
        assertEquals(0, MainActivity.parent);
        assertFalse(MainActivity.today);
        assertFalse(MainActivity.perloc);
    }
}
