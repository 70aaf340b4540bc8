/*
 * Tests three ways an item gets struck: the row checkbox inside a group, a left swipe on a
 * repeating note, and a tap in a shopping group after the lock button. Each test builds its rows
 * through the AppTest helpers and a DataBase handle that is closed before the launch. It then
 * reads the stored item back to check the strike flag, the reminder, and the shown order or
 * running total.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StrikeTest extends AppTest
{
    @Test
    public void theCheckboxStrikesAnItemResetsItsReminderAndSortsItDown()
    {
        guideDone();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        int chores = group("Chores", 0, 1, 1 | 4 | 3 * 32768);
        int dentist = note("Dentist", chores, 1, true, 600500, 0);
        note("Dishes", chores, 2, false, 0, 0);
        DataBase db = db();
        // The note is dated one day after the current day count and given a reminder before the
        // launch, so the strike below has a reminder to clear.
        db.updateDays(dentist, vandaag + 1);
        Support.setReminder(app(), db.getSingleItem(dentist, false), vandaag);
        db.close();
        Activity main = openGroup(launchWithRemindersSet(), "Chores");
        assertEquals("[Dentist, Dishes]", shown().toString());

        row(main, "Dentist").findViewById(R.id.cbCBox).performClick();
        idle();
        assertTrue(item(dentist).getStrike());
        assertFalse(hasReminder(dentist));
        assertEquals("[Dishes, Dentist]", shown().toString());

        // Clicking the same checkbox again unstrikes the note, and the reminder must come back, so
        // unstriking sets it up again from the stored date.
        row(main, "Dentist").findViewById(R.id.cbCBox).performClick();
        idle();
        assertFalse(item(dentist).getStrike());
        assertTrue(hasReminder(dentist));
    }

    @Test
    public void swipeLeftStrikesInTodayAndARepeatGetsItsHintOnce()
    {
        guideDone();
        prefs().edit().putInt("startInSetting", 1).commit();
        int vitamins = note("Vitamins", 0, 1, true, 0, 1);
        DataBase db = db();
        // The repeating note is dated today, which puts it in the view that startInSetting 1
        // opens.
        db.updateDays(vitamins, ChangeItem.aantalDagenTotNuLocal());
        db.close();
        Activity main = launchWithRemindersSet();

        // The negative fraction gives a left swipe; the first strike of this repeating note brings
        // up the jma_0245 hint, which the positive button closes.
        swipe(main, "Vitamins", -0.75f);
        assertTrue(item(vitamins).getStrike());
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jma_0245), shadowOf(hint).getMessage().toString());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The next left swipe unstrikes the note and the one after strikes it again. assertSame
        // proves no new hint dialog was built, and repeatTodayMeldingOK is the stored flag that
        // keeps the hint from showing twice.
        swipe(main, "Vitamins", -0.75f);
        assertFalse(item(vitamins).getStrike());
        swipe(main, "Vitamins", -0.75f);
        assertTrue(item(vitamins).getStrike());
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs().getBoolean("repeatTodayMeldingOK", false));
    }

    @Test
    public void aTapInALockedShoppingListStrikesAndCountsTheTotal()
    {
        guideDone();
        int market = group("Market", 0, 1, 1 | 16 | 1024);
        int cheese = note("Cheese", market, 1, false, 0, 0);
        int wine = note("Wine", market, 2, false, 0, 0);
        DataBase db = db();
        db.updateTotal(cheese, 4.5);
        db.updateTotal(wine, 10);
        db.close();
        Activity main = openGroup(launchWithRemindersSet(), "Market");
        click(main, R.id.fab_lock);
        // The lock click leaves a different activity instance, so main is replaced by what
        // followInPlace returns and the total view is looked up on that instance.
        main = followInPlace(main);
        assertTrue(MainActivity.locked);
        TextView totaal = main.findViewById(R.id.MA_ShoppingListTotal);
        // Expected texts use the same string resource and Support.getFormat(false, false) as the
        // screen does, so they follow the test locale instead of fixed digits.
        String label = string(R.string.jtd_0020) + ": ";

        // Worked totals: Cheese is 4.5 and Wine is 10, so the label reads 4.5 after the first tap
        // and 4.5 + 10 = 14.5 after the second. Once Cheese is tapped again and unstruck, the
        // total drops back to 10.
        tap(main, "Cheese");
        assertTrue(item(cheese).getStrike());
        assertEquals(label + Support.getFormat(false, false).format(4.5), totaal.getText().toString());
        tap(main, "Wine");
        assertEquals(label + Support.getFormat(false, false).format(14.5), totaal.getText().toString());

        tap(main, "Cheese");
        assertFalse(item(cheese).getStrike());
        assertEquals(label + Support.getFormat(false, false).format(10), totaal.getText().toString());
    }
}
