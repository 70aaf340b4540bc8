/*
 * Robolectric tests that each settings group is written to preferences on OK and then changes the
 * screen or job that reads it. Each test opens the screen through settings, changes controls with
 * click and type, and presses OK through save, which returns the reopened main screen. The stored
 * preferences are then asserted, and the effect is checked on list rows, the widget, reminders,
 * the nightly run or files on storage. Cancel, back and the restore-defaults menu item are covered
 * too. The build override passes each MainActivity it creates through keepOpen.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen, drawer row 3: each group saved, then used by the screen that reads it. */
public class SettingsTest extends AppTest
{
    /**
     * (9 * 60 + 30) is 570, so the value is 570500; it is the time argument given to dated for the
     * reminder notes.
     */
    private static final int NINE_THIRTY = (9 * 60 + 30) * 1000 + 500;

    @Override
    protected Activity build(Intent intent)
    {
        Activity activity = super.build(intent);
        if (activity instanceof MainActivity) {
            keepOpen(activity);
        }
        return activity;
    }

    @Test
    public void u1TheChosenStartScreenAndCheckBoxesAreUsed()
    {
        guideDone();
        note("Bread", 0, 1, true);
        Activity settings = settings(launch());
        // The defaults are the all-notes start and the today check box; the test picks the today
        // start and swaps the check box to all notes, stored as 1 and 2.
        assertTrue(checked(settings, R.id.rbStartAllNotes));
        assertTrue(checked(settings, R.id.cbCheckMarkToday));
        click(settings, R.id.rbStartToday);
        click(settings, R.id.cbCheckMarkToday);
        click(settings, R.id.cbCheckMarkAllNotes);
        save(settings);
        assertEquals(1, prefs().getInt("startInSetting", 0));
        assertEquals(2, prefs().getInt("cBoxSetting", 0));

        Activity main = launch();
        assertTrue(MainActivity.today);
        // With startInSetting 1 the app opens in today, where Bread has no check box, while tab 1
        // shows one.
        assertEquals(View.GONE, row(main, "Bread").findViewById(R.id.cbCBox).getVisibility());
        main = tab(main, 1);
        assertFalse(MainActivity.today);
        assertEquals(View.VISIBLE, row(main, "Bread").findViewById(R.id.cbCBox).getVisibility());
    }

    @Test
    public void u2SwipeLeftStrikesOrMovesUpAsChosen()
    {
        guideDone();
        int shop = group("Groceries", 0, 1, 1, false);
        int eggs = note("Eggs", shop, 1, false);
        int tea = note("Tea", 0, 2, true);
        Activity main = openGroup(launch(), "Groceries");
        Activity settings = settings(main);
        // The default swipe option is 3; choosing rbsets1 stores 1, and a left swipe of three
        // quarters of the row strikes Eggs and leaves it in its group.
        assertTrue(checked(settings, R.id.rbsets3));
        click(settings, R.id.rbsets1);
        main = save(settings);
        assertEquals(1, prefs().getInt("swipeleftoptie", 0));
        swipe(main, "Eggs", -0.75f);
        assertTrue(item(eggs).getStrike());
        assertEquals(shop, item(eggs).getParent());

        settings = settings(tab(main, 0));
        click(settings, R.id.rbsets2);
        main = save(settings);
        assertEquals(2, prefs().getInt("swipeleftoptie", 0));
        // With option 2 the swipe on Tea shows jci_0045 and leaves the note unstruck.
        swipe(main, "Tea", -0.75f);
        assertEquals(string(R.string.jci_0045), toast());
        assertFalse(item(tea).getStrike());
    }

    @Test
    public void u3TheNightlyRunKeepsRepeatsAndDeletesCheckedOnceItemsAsChosen() throws Exception
    {
        guideDone();
        int today = ChangeItem.aantalDagenTotNuLocal();
        int vitamins = dated("Vitamins", 1, today - 1, 0, 1, true);
        int bread = dated("Bread", 2, today, 0, 0, true);
        int tea = dated("Tea", 3, today, 0, 0, false);
        Activity settings = settings(launch());
        assertTrue(checked(settings, R.id.rbsetr2));
        assertTrue(checked(settings, R.id.rbseto1));
        // Stored as RecurrentOption 1 and OnceOption 3, in place of the defaults 2 and 1.
        click(settings, R.id.rbsetr1);
        click(settings, R.id.rbseto3);
        save(settings);
        assertEquals(1, prefs().getInt("RecurrentOption", 0));
        assertEquals(3, prefs().getInt("OnceOption", 0));

        maintenance();
        // Vitamins, repeat 1 and dated yesterday, keeps its day and its strike; Bread and Tea
        // differ only in the last argument to dated, and only Bread is deleted.
        assertEquals(today - 1, item(vitamins).getDays());
        assertTrue(item(vitamins).getStrike());
        assertTrue(item(bread).getDeleted());
        assertFalse(item(tea).getDeleted());
    }

    @Test
    public void u4TheListShowsLinksStrikesOrderZerosAndOneHandAsChosen()
    {
        guideDone();
        prefs().edit().putInt("startInSetting", 1).commit();
        int tea = note("Tea", 0, 1, true);
        note("See www.example.org", 0, 2, true);
        int budget = group("Budget", 0, 3, 1 | 1024, true);
        note("Rent", budget, 1, false);
        int food = note("Food", budget, 2, false);
        DataBase db = db();
        db.updateStrike(tea, true);
        db.updateTotal(food, 7.5);
        db.close();
        Activity settings = settings(launch());
        click(settings, R.id.cbAutoLink);
        click(settings, R.id.cbChecklist);
        click(settings, R.id.cbMoveVinkjesToBottom);
        click(settings, R.id.cbCalculationList);
        click(settings, R.id.rbOnehandOptional);
        Activity main = save(settings);
        assertFalse(prefs().getBoolean("autolink", true));
        assertFalse(prefs().getBoolean("checklistTekstDoorhalen", true));
        assertTrue(prefs().getBoolean("moveVinkjesToBottom", false));
        assertTrue(prefs().getBoolean("doNotShowZeros", false));
        assertTrue(prefs().getBoolean("oneHandSetting", false));

        // With moveVinkjesToBottom the struck Tea moves below the group Budget; it keeps a ticked
        // box but has no strike-through, and the URL text gets no URLSpan.
        assertEquals("[See www.example.org, Budget, Tea]", shown().toString());
        TextView label = row(main, "Tea").findViewById(R.id.label);
        assertEquals(0, label.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertTrue(((CompoundButton) row(main, "Tea").findViewById(R.id.cbCBox)).isChecked());
        CharSequence link = ((TextView) row(main, "See www.example.org").findViewById(R.id.label)).getText();
        assertFalse(link instanceof Spanned && ((Spanned) link).getSpans(0, link.length(), URLSpan.class).length > 0);

        MainActivity.listView.performItemClick(null, shown().indexOf("Budget"), 0);
        idle();
        main = next(main);
        assertEquals(budget, MainActivity.parent);
        // doNotShowZeros hides the total of Rent, which has none, and keeps Food's 7.5 visible.
        assertEquals(View.GONE, row(main, "Rent").findViewById(R.id.ma_Totaalbedrag).getVisibility());
        assertEquals(View.VISIBLE, row(main, "Food").findViewById(R.id.ma_Totaalbedrag).getVisibility());
    }

    /**
     * The sw600dp qualifier runs this test in a wide-screen configuration, and the test expects
     * the tablet right-margin option to be visible there.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void u5SizesRowHeightMarginScrollAndKeyboardAreUsed()
    {
        guideDone();
        note("Bread", 0, 1, false);
        Activity settings = settings(launch());
        click(settings, R.id.rbSetBiggest);
        click(settings, R.id.bstapGroter);
        click(settings, R.id.bstapGroter);
        // Two steps up give a device correction of 2, and with the biggest size the sample text is
        // 20 sp.
        assertEquals(string(R.string.xset_0108) + " = 2", ((TextView) settings.findViewById(R.id.bDeviceCorrectie)).getText().toString());
        assertEquals(sp(20), ((TextView) settings.findViewById(R.id.tvVoorbeeld)).getTextSize(), 0.01);
        click(settings, R.id.rbrhMinimaal);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llSetRightMargintablet).getVisibility());
        click(settings, R.id.cbSetRightMargintablet);
        click(settings, R.id.rbSetScrollSpeedFaster);
        click(settings, R.id.rbSetKeyboardAlternative);
        // The alternative keyboard switches the test field to TYPE_CLASS_PHONE at once, and after
        // saving the item editor's price field uses it too.
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) settings.findViewById(R.id.etTryNumericKeyboard)).getInputType());
        Activity main = save(settings);
        assertEquals(2, prefs().getInt("TextSizeCorrectie", 0));
        assertEquals(2, prefs().getInt("deviceTextSizeCorrectie", 0));
        assertTrue(prefs().getBoolean("rowminheight", false));
        assertTrue(prefs().getBoolean("extraRightMargin", false));
        assertEquals(1, prefs().getInt("ScrollSpeed", 0));
        assertTrue(prefs().getBoolean("phone", false));

        View bread = row(main, "Bread");
        assertEquals(sp(20), ((TextView) bread.findViewById(R.id.label)).getTextSize(), 0.01);
        // The minimal row height is expected as 36 dp scaled by the display density, and the
        // faster scroll speed gives the list an edge scroll amount of 64, read by reflection.
        assertEquals((int) (36 * main.getResources().getDisplayMetrics().density), bread.findViewById(R.id.listRow).getMinimumHeight());
        assertEquals(View.VISIBLE, bread.findViewById(R.id.extraRightMargin).getVisibility());
        assertEquals(64, (int) ReflectionHelpers.getField(main.findViewById(R.id.listview), "mSmoothScrollAmountAtEdge"));
        MainActivity.listView.performItemClick(null, 0, 0);
        idle();
        Activity editor = next(main);
        assertTrue(editor instanceof ChangeItem);
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) editor.findViewById(R.id.etCIPrijs)).getInputType());
    }

    @Test
    public void u6ContactButtonsShowOnlyWhereChosen()
    {
        guideDone();
        // The -2 and -3 parents put Anna in the persons list and Office in the locations list,
        // opened from their drawer rows below.
        note("Anna", -2, 1, false);
        note("Office", -3, 1, false);
        Activity settings = settings(launch());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llsetContactButtonsPersonen).getVisibility());
        // Unticking the persons box hides its button row on the settings screen straight away.
        click(settings, R.id.cbsetContactInfoPersonen);
        assertEquals(View.GONE, settings.findViewById(R.id.llsetContactButtonsPersonen).getVisibility());
        Activity main = save(settings);
        assertFalse(prefs().getBoolean("ShowContactInfoPersons", true));
        assertTrue(prefs().getBoolean("ShowContactInfoLocations", false));

        click(main, R.id.nb_ll_personen);
        main = next(main);
        assertEquals(View.GONE, row(main, "Anna").findViewById(R.id.llContactButtons).getVisibility());
        click(main, R.id.nb_ll_locaties);
        main = next(main);
        assertEquals(View.VISIBLE, row(main, "Office").findViewById(R.id.llContactButtons).getVisibility());
    }

    @Test
    public void u7TheWidgetGoesBackToTheThemeColourAndOpaque()
    {
        guideDone();
        note("Bread", 0, 1, true);
        prefs().edit().putInt("thema", 1).putInt("widgetKleur", 4).putBoolean("transparanteWidget", true).commit();
        // The shadow manager places a widget from the today provider; with theme 1, colour 4 and
        // transparency it is drawn as 0x99BBDEFB, whose alpha byte 0x99 is below opaque.
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(TodayWidgetProvider.class, R.layout.todaywidget_layout_white);
        assertEquals(0x99BBDEFB, background(widget));

        Activity settings = settings(launch());
        assertEquals(string(Constants.THEMANAME[4]), ((TextView) settings.findViewById(R.id.tvsetWidgetColorText)).getText().toString());
        assertTrue(checked(settings, R.id.cbWidget));
        click(settings, R.id.bsetWidgetColor);
        // The standard button in the colour dialog sets widgetKleur to 0, and unticking cbWidget
        // stores transparency off, so the redrawn widget is 0xFF1E1E1E, fully opaque.
        ShadowDialog.getLatestDialog().findViewById(R.id.bloStandaard).performClick();
        click(settings, R.id.cbWidget);
        save(settings);
        assertEquals(0, prefs().getInt("widgetKleur", -1));
        assertFalse(prefs().getBoolean("transparanteWidget", true));
        assertEquals(0xFF1E1E1E, background(widget));
    }

    @Test
    public void u8RemindersAreSetAgainInexactAndEachKeepsItsNotification() throws Exception
    {
        guideDone();
        int today = ChangeItem.aantalDagenTotNuLocal();
        int dentist = dated("Dentist", 1, today + 1, NINE_THIRTY, 0, false);
        int party = dated("Party", 2, today + 2, NINE_THIRTY, 0, false);
        // The flag is cleared so the launch schedules reminders again, which awaitReminders waits
        // for; with the default exact choice they allow running while idle.
        StartActivity.remindersAreSet = false;
        Activity main = launch();
        awaitReminders();
        assertTrue(reminder(dentist).isAllowWhileIdle());

        Activity settings = settings(main);
        assertTrue(checked(settings, R.id.rbTimeAlarmExact));
        assertTrue(checked(settings, R.id.rbMeldingenAuto));
        // The circle button switches to the inexact alarm, saved as saveBattery true;
        // rbMeldingenNotAuto stores verwijderMeldingen false.
        click(settings, R.id.bTimeAlarmCircle);
        assertTrue(checked(settings, R.id.rbTimeAlarmNotExact));
        click(settings, R.id.rbMeldingenNotAuto);
        StartActivity.remindersAreSet = false;
        save(settings);
        awaitReminders();
        assertTrue(prefs().getBoolean("saveBattery", false));
        assertFalse(prefs().getBoolean("verwijderMeldingen", true));
        assertFalse(reminder(dentist).isAllowWhileIdle());
        assertFalse(reminder(party).isAllowWhileIdle());

        fire(reminder(dentist));
        fire(reminder(party));
        // Firing both reminders leaves two notifications, one per note.
        assertEquals(2, shadowOf(notifications()).size());
    }

    @Test
    public void u9MediaMoveToTheSdCardThatIsThenUsedAndPicturesStayWhenChosen() throws Exception
    {
        guideDone();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File kaart = sdCard();
        // Both pictures start in the device folder that Support.getImagePath returns; old.png
        // belongs to an archived note.
        File cat = file(Support.getImagePath(prefs()), "cat.png");
        int catNote = media("Cat", cat, false);
        File old = file(Support.getImagePath(prefs()), "old.png");
        media("Old", old, true);
        Activity settings = settings(launch());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llSetOpslag).getVisibility());
        assertTrue(checked(settings, R.id.rbOpslagApparaat));
        TextView naarKaart = settings.findViewById(R.id.bDeviceToSDcard);
        // The button label is filled in after the screen opens, so the click waits until it ends
        // with ")."
        waitUntil("waited too long", () -> naarKaart.getText().toString().endsWith(")."));

        // Before any StatFs stats are registered for the card, the move is refused with xset_0450
        // and cat.png stays; registering 10000 blocks of each kind lets the second click move it
        // and update the note's path.
        click(settings, R.id.bDeviceToSDcard);
        assertEquals(string(R.string.xset_0450), toast());
        assertTrue(cat.exists());
        ShadowStatFs.registerStats(kaart, 10000, 10000, 10000);
        click(settings, R.id.bDeviceToSDcard);
        Dialog voortgang = ShadowDialog.getLatestDialog();
        waitUntil("waited too long", () -> !voortgang.isShowing());
        File verhuisd = new File(kaart, "ObvaVik/ObvaVik Images/cat.png");
        assertTrue(verhuisd.exists());
        assertFalse(cat.exists());
        assertEquals(verhuisd.getPath(), item(catNote).getPath());

        click(settings, R.id.rbOpslagSDcard);
        click(settings, R.id.cbRemovePicture);
        save(settings);
        assertTrue(prefs().getBoolean("sdKaartGebruiken", false));
        assertFalse(prefs().getBoolean("autoRemovePictures", true));
        // After choosing the card, getImagePath points into its ObvaVik/ObvaVik Images folder.
        assertEquals(new File(kaart, "ObvaVik/ObvaVik Images"), Support.getImagePath(prefs()));

        settings = settings(launch());
        assertTrue(checked(settings, R.id.rbOpslagSDcard));
        click(settings, R.id.bEmptyArchiveNow);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With autoRemovePictures off, emptying the archive counts one item but leaves old.png on
        // the card.
        assertEquals(string(R.string.xset_0590) + " 1", toast());
        assertTrue(new File(kaart, "ObvaVik/ObvaVik Images/old.png").exists());
    }

    @Test
    public void u10ArchiveDaysAndAutoBackupAreUsedAndTheArchiveEmptiedNow() throws Exception
    {
        guideDone();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int today = ChangeItem.aantalDagenTotNuLocal();
        // With a 30-day custom period the nightly run drops Receipt, archived 40 days ago, and
        // keeps Letter at 10 days.
        int receipt = archived("Receipt", 0, today - 40);
        int letter = archived("Letter", 0, today - 10);
        int shop = group("Shop", 0, 1, 1 | 16, false);
        int soap = archived("Soap", shop, today - 10);
        Activity settings = settings(launch());
        assertTrue(checked(settings, R.id.rbArchiefStandaard));
        assertTrue(checked(settings, R.id.cbAutoBackup));
        click(settings, R.id.cbAutoBackup);
        click(settings, R.id.rbArchiefAangepast);
        type(settings, R.id.etArchiefDagen, "30");
        save(settings);
        assertFalse(prefs().getBoolean("autoBackup", true));
        assertFalse(prefs().getBoolean("standaardArchiefBewaardagen", true));
        assertEquals(30, prefs().getInt("archiefCustomBewaardagen", 0));

        // Both flags are set true before the run, and with autoBackup off they are expected to
        // stay true after it.
        prefs().edit().putBoolean("falVandaagGebruikt", true).putBoolean("falDezeWeekGebruikt", true).commit();
        maintenance();
        assertFalse(exists(receipt));
        assertTrue(exists(letter));
        assertTrue(prefs().getBoolean("falVandaagGebruikt", false) && prefs().getBoolean("falDezeWeekGebruikt", false));

        settings = settings(launch());
        click(settings, R.id.bEmptyArchiveNow);
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        // The question counts one item, Letter, while Soap, archived inside the Shop group, is
        // kept; once the archive is empty a second click shows no new dialog.
        assertEquals(string(R.string.xset_0570) + " 1 " + string(R.string.xset_0580), shadowOf(vraag).getMessage().toString());
        vraag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(exists(letter));
        assertTrue(exists(soap));
        assertEquals(string(R.string.xset_0590) + " 1", toast());
        click(settings, R.id.bEmptyArchiveNow);
        assertEquals(vraag, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void u11DefaultsAreRestoredAndSavedWhileCancelKeepsTheOldValues()
    {
        guideDone();
        prefs().edit().putInt("startInSetting", 1).putInt("swipeleftoptie", 1).putInt("cBoxSetting", 6)
                .putInt("TextSizeCorrectie", -1).putInt("RecurrentOption", 3).putBoolean("autolink", false)
                .putBoolean("standaardArchiefBewaardagen", false).putInt("archiefCustomBewaardagen", 30).commit();
        Activity settings = settings(launch());
        menu(settings, R.id.action_standaard_settings);
        assertTrue(checked(settings, R.id.rbStartAllNotes));
        assertEquals("92", ((EditText) settings.findViewById(R.id.etArchiefDagen)).getText().toString());
        // bsetAn leaves without saving, so the defaults just shown are dropped and startInSetting
        // and swipeLeft stay 1.
        click(settings, R.id.bsetAn);
        assertTrue(next(settings) instanceof MainActivity);
        assertEquals(1, prefs().getInt("startInSetting", 0));
        assertEquals(1, MainActivity.swipeLeft);

        settings = settings(launch());
        assertTrue(checked(settings, R.id.rbStartToday));
        menu(settings, R.id.action_standaard_settings);
        save(settings);
        // The saved defaults are start 2 (all notes), swipe 3, check box 1, text size 0, recurrent
        // 2 and links on, plus standard archive days with 92 as the custom value.
        assertEquals(2, prefs().getInt("startInSetting", 0));
        assertEquals(3, prefs().getInt("swipeleftoptie", 0));
        assertEquals(1, prefs().getInt("cBoxSetting", 0));
        assertEquals(0, prefs().getInt("TextSizeCorrectie", 9));
        assertEquals(2, prefs().getInt("RecurrentOption", 0));
        assertTrue(prefs().getBoolean("autolink", false));
        assertTrue(prefs().getBoolean("standaardArchiefBewaardagen", false));
        assertEquals(92, prefs().getInt("archiefCustomBewaardagen", 0));
        launch();
        assertFalse(MainActivity.today);
        // After relaunch the all-notes start is used and swipe option 3 is read as SO_TODAY.
        assertEquals(DynamicListView.SwipeLeftOption.SO_TODAY, MainActivity.swipeLeftOption);
    }

    @Test
    public void anEmptyArchiveDaysFieldFallsBackToTheLoadedValueAndLeadingZerosGo()
    {
        guideDone();
        prefs().edit().putBoolean("standaardArchiefBewaardagen", false).putInt("archiefCustomBewaardagen", 45).commit();
        Activity settings = settings(launch());
        EditText dagen = settings.findViewById(R.id.etArchiefDagen);
        assertTrue(checked(settings, R.id.rbArchiefAangepast));
        assertEquals("45", dagen.getText().toString());
        type(settings, R.id.etArchiefDagen, "");
        click(settings, R.id.rbArchiefStandaard);
        // An emptied field is refilled with the loaded 45 when the radio choice changes.
        assertEquals("45", dagen.getText().toString());
        click(settings, R.id.rbArchiefAangepast);
        type(settings, R.id.etArchiefDagen, "007");
        save(settings);
        // "007" is stored as 7, and a blank field on the next save keeps 7 and the custom choice.
        assertEquals(7, prefs().getInt("archiefCustomBewaardagen", 0));

        settings = settings(launch());
        type(settings, R.id.etArchiefDagen, " ");
        save(settings);
        assertEquals(7, prefs().getInt("archiefCustomBewaardagen", 0));
        assertFalse(prefs().getBoolean("standaardArchiefBewaardagen", true));
    }

    @Test
    public void theStorageChoiceIsOfferedOnlyWithAnSdCardAndKeptWithout()
    {
        guideDone();
        prefs().edit().putBoolean("sdKaartGebruiken", true).commit();
        Activity settings = settings(launch());
        // No card is found, so the storage choice is hidden; the stored true survives the save
        // while the image path stays on external storage.
        assertFalse(prefs().getBoolean("sdKaartAaanwezig", true));
        assertEquals(View.GONE, settings.findViewById(R.id.llSetOpslag).getVisibility());
        save(settings);
        assertTrue(prefs().getBoolean("sdKaartGebruiken", false));
        assertEquals(new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_IMAGE_FOLDER), Support.getImagePath(prefs()));
    }

    @Test
    public void theDeviceCorrectionWrapsAroundAndIsKeptOnTopOfTheTextSize()
    {
        guideDone();
        Activity settings = settings(launch());
        click(settings, R.id.rbSetBigger);
        click(settings, R.id.bstapKleiner);
        click(settings, R.id.bstapKleiner);
        click(settings, R.id.bstapKleiner);
        TextView correctie = settings.findViewById(R.id.bDeviceCorrectie);
        // The readings 12 after three steps down and -2 after one step up show the correction
        // wrapping between -2 and 12.
        assertEquals(string(R.string.xset_0108) + " = 12", correctie.getText().toString());
        click(settings, R.id.bstapGroter);
        assertEquals(string(R.string.xset_0108) + " = -2", correctie.getText().toString());
        click(settings, R.id.bDeviceCorrectie);
        click(settings, R.id.bstapGroter);
        // With rbSetBigger the sample is expected at 1 + 16 + 1 sp; after saving, the stored
        // correction is 1 while MainActivity.deviceTextSizeCorrectie reads 2.
        assertEquals(sp(1 + 16 + 1), ((TextView) settings.findViewById(R.id.tvVoorbeeld)).getTextSize(), 0.01);
        save(settings);
        assertEquals(1, prefs().getInt("deviceTextSizeCorrectie", 0));
        assertEquals(2, MainActivity.deviceTextSizeCorrectie);

        settings = settings(launch());
        assertEquals(string(R.string.xset_0108) + " = 1", ((TextView) settings.findViewById(R.id.bDeviceCorrectie)).getText().toString());
    }

    @Test
    public void anUnchangedAlarmChoiceLeavesTheRemindersAloneAndBackCancels() throws Exception
    {
        guideDone();
        int today = ChangeItem.aantalDagenTotNuLocal();
        int dentist = dated("Dentist", 1, today + 1, NINE_THIRTY, 0, false);
        StartActivity.remindersAreSet = false;
        Activity main = launch();
        awaitReminders();
        Activity settings = settings(main);
        click(settings, R.id.rbTimeAlarmNotExact);
        // Back after changing the alarm choice returns to the main screen without writing
        // saveBattery.
        settings.onBackPressed();
        idle();
        assertTrue(next(settings) instanceof MainActivity);
        assertFalse(prefs().contains("saveBattery"));

        Activity opnieuw = settings(launch());
        // The reminder is removed and the flag cleared before an unchanged save, so the asserts
        // show that this save neither sets reminders again nor sets the flag.
        Support.removeReminder(app(), dentist);
        StartActivity.remindersAreSet = false;
        waitFor(() -> save(opnieuw));
        assertFalse(prefs().getBoolean("saveBattery", true));
        assertFalse(StartActivity.remindersAreSet);
        assertNull(reminder(dentist));
    }

    @Test
    public void outsideAttachmentsAreCopiedIntoTheAppFolderWhenThereIsRoom() throws Exception
    {
        guideDone();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File manual = file(new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "Download"), "manual.pdf");
        int manualNote = media("Manual", manual, false);
        Activity settings = settings(launch());
        TextView kopieer = settings.findViewById(R.id.bCopyExternalAttachments);
        // The label reports one outside attachment; the first copy is refused with xset_0450 until
        // StatFs stats are registered for ObvaVik/Attachments.
        waitUntil("waited too long", () -> kopieer.getText().toString().startsWith(string(R.string.jset_0020) + " 1 "));
        click(settings, R.id.bCopyExternalAttachments);
        assertEquals(string(R.string.xset_0450), toast());

        ShadowStatFs.registerStats(new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik/Attachments"), 10000, 10000, 10000);
        click(settings, R.id.bCopyExternalAttachments);
        Dialog voortgang = ShadowDialog.getLatestDialog();
        waitUntil("waited too long", () -> !voortgang.isShowing());
        File kopie = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik/Attachments/manual.pdf");
        assertTrue(kopie.exists());
        // The copy keeps the original in Download, the note's path points to the copy, and the
        // label count falls to 0.
        assertTrue(manual.exists());
        assertEquals(kopie.getAbsolutePath(), item(manualNote).getPath());
        waitUntil("waited too long", () -> kopieer.getText().toString().startsWith(string(R.string.jset_0020) + " 0 "));
    }

    @Test
    public void theKeyboardTestFieldAddsUpWhatParsesAndDropsTheRest()
    {
        guideDone();
        Activity settings = settings(launch());
        type(settings, R.id.etTryNumericKeyboard, "12,5");
        // "12,5" is parsed as 12.5; the expected text is that value formatted, with non-breaking
        // spaces replaced and trimmed, as the total label shows it.
        assertEquals(Support.getFormat(true, true).format(12.5).replace("\u00A0", " ").trim(),
                ((TextView) settings.findViewById(R.id.tvSetTotaalbedrag)).getText().toString());
        type(settings, R.id.etTryNumericKeyboard, "1,2,");
        assertEquals(string(R.string.jci_0110), toast());
        // "1,2," does not parse, so jci_0110 is shown and the trailing comma is dropped; choosing
        // the alternative keyboard then clears the field.
        assertEquals("1,2", ((EditText) settings.findViewById(R.id.etTryNumericKeyboard)).getText().toString());
        click(settings, R.id.rbSetKeyboardAlternative);
        assertEquals("", ((EditText) settings.findViewById(R.id.etTryNumericKeyboard)).getText().toString());
    }

    /** Drawer row 3 opens the settings screen. */
    private Activity settings(Activity main)
    {
        Activity settings = drawerRow(main, 3);
        // The settings screen must be what drawer row 3 starts; leaveScreen on the main screen
        // follows before it is returned.
        assertTrue(settings instanceof SettingsActivity);
        leaveScreen(main);
        return settings;
    }

    /** Save, and the main screen that it opens again. */
    private Activity save(Activity settings)
    {
        click(settings, R.id.bsetOk);
        // OK must finish the settings screen, and the next started activity must be the main
        // screen.
        assertTrue(settings.isFinishing());
        Activity main = next(settings);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    private boolean checked(Activity activity, int id)
    {
        // The cast covers both radio buttons and check boxes, since both are CompoundButtons.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private float sp(float size)
    {
        // Converts sp to pixels with the app's display metrics, the unit TextView.getTextSize
        // returns.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app().getResources().getDisplayMetrics());
    }

    /** A picture (.png) or document note as the app stores it; archived when deleted is true. */
    private int media(String name, File file, boolean deleted)
    {
        // The .png suffix alone decides the type: pictures get group value -1 and the picture
        // flag, other files get -2 and the document flag, each with the file's path.
        boolean picture = file.getName().endsWith(".png");
        DataBase db = db();
        int rec = (int) db.createEntry(name, 1, 1, Color.BLACK, 0, false, false, 0, 0);
        db.updateGroup(rec, picture ? -1 : -2);
        db.updateName(rec, name, picture, !picture, file.getPath());
        if (deleted) {
            db.deleteEntry(db.getSingleItem(rec, false));
        }
        db.close();
        return rec;
    }

    /** The background colour of the placed widget as the provider drew it last. */
    private int background(int widget)
    {
        View view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
        // Reads the colour of the ColorDrawable background on the view the shadow manager holds
        // for that widget.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
