/*
 * Covers the first-run guide on the main screen: the opening question, the hint button whose text
 * moves on step by step as the user works, and the ways the guide ends. newProcess clears the
 * static step flags and the move count in MainActivity; static fields keep their values between
 * tests in one JVM. The touch helpers feed built MotionEvents straight to the DynamicListView,
 * advancing the main looper's clock between events so that long presses and delayed work run.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GuideTest extends AppTest
{
    @Test
    public void answeringNoEndsTheGuide()
    {
        newProcess();
        Activity main = launch();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // While the question is showing, the navigation bar and the fab buttons are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab_buttons).getVisibility());

        // Answering no stores "uitleg" as true; on the next launch no new dialog appears, the
        // navigation bar shows and the hint button is gone.
        click(question.getWindow().getDecorView(), R.id.bvu_uitleg_nee);
        assertFalse(question.isShowing());
        assertTrue(prefs().getBoolean("uitleg", false));
        int shown = ShadowDialog.getShownDialogs().size();
        main = launch();
        // Comparing the counts of shown dialogs before and after the launch proves the question is
        // not asked again.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bMAUitleg).getVisibility());
    }

    @Test
    public void theHintStepsOnAsTheUserWorks()
    {
        newProcess();
        Activity main = launch();
        Dialog question = ShadowDialog.getLatestDialog();
        click(question.getWindow().getDecorView(), R.id.bvu_uitleg_ja);
        assertEquals(string(R.string.jma_0090), hint(main));

        // During the guide, tapping tab 0 shows jma_0088 and opens nothing.
        tab(0).performClick();
        idle();
        assertEquals(string(R.string.jma_0088), toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        add(main, "Apples");
        assertEquals(string(R.string.jma_0095), hint(main));
        add(main, "Bread");
        assertEquals(string(R.string.jma_0097), hint(main));
        drag(main, 0, 1);
        assertEquals("Apples", DynamicListView.mItemList2.get(0).getName());
        add(main, "Cheese");
        assertEquals(string(R.string.jma_0100), hint(main));

        // Two downward drags leave the hint at jma_0100; only the upward drag from 2 to 1 moves it
        // on to jma_0102.
        drag(main, 0, 1);
        drag(main, 1, 2);
        assertEquals(string(R.string.jma_0100), hint(main));
        drag(main, 2, 1);
        assertEquals(string(R.string.jma_0102), hint(main));

        Activity change = edit(main, 0);
        change.findViewById(R.id.bCIKleur).performClick();
        idle();
        // Picking item 3 in the dialog opened by bCIKleur and saving moves the hint to jma_0105.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        click(change, R.id.bCIOk);
        result(main, change);
        assertEquals(string(R.string.jma_0105), hint(main));

        change = edit(main, 1);
        // Ticking cbCIGroep and saving turns the second row into a group, which the getGroup check
        // confirms.
        click(change, R.id.cbCIGroep);
        click(change, R.id.bCIOk);
        result(main, change);
        assertEquals(string(R.string.jma_0110), hint(main));
        Item group = DynamicListView.mItemList2.get(1);
        assertTrue(group.getGroup());

        // Dropping row 2 half a row up puts it into the group above, which then holds one item.
        dropIntoGroupAbove(main, 2);
        assertEquals(string(R.string.jma_0111), hint(main));
        assertEquals(1, names(group.getRecordnr()).size());

        groupIcon(main, 1);
        main = next(main);
        assertEquals(group.getRecordnr(), MainActivity.parent);
        assertEquals(string(R.string.jma_0112), hint(main));
        // Back from inside the group starts nothing, so the swipe below still happens inside the
        // group.
        main.onBackPressed();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        swipe(main, 0, 1);
        assertEquals(string(R.string.jma_0113), hint(main));

        // This second back does start the root screen, which shows jma_0114 and marks the guide
        // done.
        main.onBackPressed();
        idle();
        main = next(main);
        assertEquals(0, MainActivity.parent);
        assertEquals(string(R.string.jma_0114), hint(main));
        assertTrue(prefs().getBoolean("uitleg", false));
        // Five seconds later the hint button is INVISIBLE and the navigation bar is visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bMAUitleg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_bar).getVisibility());
    }

    @Test
    public void aDrawerRowEndsTheGuide()
    {
        newProcess();
        Activity main = launch();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bvu_uitleg_ja);
        ((ListView) main.findViewById(R.id.slider_list)).performItemClick(null, 9, 9);
        idle();
        assertEquals(string(R.string.jma_0089), toast());
        assertTrue(prefs().getBoolean("uitleg", false));
        assertEquals(HelpActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** The guide's steps live in static fields, which start cleared in a new process. */
    private void newProcess()
    {
        MainActivity.uitleg1 = MainActivity.uitleg2 = MainActivity.uitleg3 = MainActivity.uitleg4 = MainActivity.uitleg5 = false;
        MainActivity.uitleg6 = MainActivity.uitleg7 = MainActivity.uitleg8 = MainActivity.uitleg9 = MainActivity.uitleg10 = false;
        MainActivity.telSchuiven = 0;
    }

    private String hint(Activity main)
    {
        return ((Button) main.findViewById(R.id.bMAUitleg)).getText().toString();
    }

    private Activity edit(Activity main, int position)
    {
        ListView list = main.findViewById(R.id.listview);
        // The row is clicked with its own view and id; the intent started for result is then
        // removed from the queue so later checks of started activities do not see it, and the
        // editor is built from it.
        list.performItemClick(row(main, position), position, list.getItemIdAtPosition(position));
        idle();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        return build(intent);
    }

    /** A long press on a row, then the finger moving it down or up over the rows and lifting. */
    private void drag(Activity main, int from, int to)
    {
        View row = row(main, from);
        // Moves by whole rows plus a quarter row in the drag's direction, so the finger ends
        // inside the target row; with 100 px rows, 0 to 1 is 125 px down and 2 to 1 is 125 px up.
        move(main, from, (to - from) * row.getHeight() + (to > from ? row.getHeight() / 4 : -row.getHeight() / 4));
    }

    /** A finger moving a row sideways across the screen; direction 1 is to the right. */
    private void swipe(Activity main, int position, int direction)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        View row = row(main, position);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // Starts a quarter of the width in, and eight moves of a twelfth of the width each carry
        // it two thirds of the width, with 16 ms of looper time before each move; unlike move,
        // there is no long-press wait first.
        float x = row.getWidth() / 4f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y, at));
        for (int i = 1; i <= 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, x + direction * i * row.getWidth() / 12f, y, at));
        }
        list.onTouchEvent(event(down, MotionEvent.ACTION_UP, x + direction * 8 * row.getWidth() / 12f, y, at));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void dropIntoGroupAbove(Activity main, int position)
    {
        // Half a row up puts the finger over the middle of the row above.
        move(main, position, -row(main, position).getHeight() / 2);
    }

    private void move(Activity main, int position, int distance)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        View row = row(main, position);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y, at));
        // Holding 200 ms past the long-press timeout lets the press become a drag before any move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        int steps = 8;
        for (int i = 1; i <= steps; i++) {
            // The distance is split into eight equal steps with 20 ms between them; for example,
            // -50 px moves -6.25 px per step.
            list.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, x, y + distance * i / (float) steps, at));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.onTouchEvent(event(down, MotionEvent.ACTION_UP, x, y + distance, at));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private MotionEvent event(long down, int action, float x, float y, int[] at)
    {
        // The event is made at screen coordinates by adding the list's location, then shifted back
        // by it, so x and y are relative to the list while the raw coordinates stay on the screen.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + at[0], y + at[1], 0);
        event.offsetLocation(-at[0], -at[1]);
        return event;
    }
}
