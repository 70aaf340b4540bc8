/*
 * Checks rules kept by Support: the result codes of controleerNoteNaam, the number formats
 * returned by getFormat, and restoreVoorkeuren reading the app's own backup text. The backup test
 * writes preferences and rows, exports them with getBackupData, clears the preferences, then
 * restores them. restoreVoorkeuren sets the preferences back and fills the static BackupRestore
 * lists and separator. DataBase.restoreItems then turns those lists back into rows after
 * removeAll.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class SupportListRulesTest extends AppTest
{
    /**
     * Holds the default locale captured when the test instance is made; herstel puts it back after
     * each test, because the format test changes the JVM-wide default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void herstel()
    {
        Locale.setDefault(locale);
    }

    @Test
    public void aNameShownAlreadyAndEmptyInputAreRefused()
    {
        guideDone();
        Activity main = launch();
        add(main, "Milk");
        // Codes seen here: 0 accepts a name, 2 refuses a name already in the list and raises the
        // jma_0065 toast, and empty input gets some refusal code above 1 whose exact value is not
        // fixed.
        assertEquals(2, Support.controleerNoteNaam(main, "Milk"));
        assertEquals(string(R.string.jma_0065), toast());
        assertEquals(0, Support.controleerNoteNaam(main, "Bread"));
        assertTrue(Support.controleerNoteNaam(main, "") > 1);
    }

    @Test
    public void theFolderLimitReturnsOneForANewPersonOnly()
    {
        guideDone();
        DataBase db = db();
        for (int i = 1; i <= 10; i++) {
            // Ten entries are created with -2 as the fifth argument, the value that names(-2)
            // later lists Anna under, and nine with 0.
            db.createEntry("Person " + i, 10000, 0, Color.BLACK, -2, false, true, 0, 0);
        }
        for (int i = 1; i <= 9; i++) {
            db.createEntry("Folder " + i, 10000, 0, Color.BLACK, 0, false, true, 0, 0);
        }
        db.close();
        Activity main = launch();
        click(main, R.id.nb_ll_personen);
        Activity persons = next(main);
        // With nine entries of 0, a new name on the persons screen is still accepted with 0.
        assertEquals(0, Support.controleerNoteNaam(persons, "Anna"));

        db = db();
        // A tenth entry of 0 makes the same check on the persons screen return 1. The start screen
        // still returns 0 for a note, so the limit only applies when adding a new person.
        db.createEntry("Folder 10", 10000, 0, Color.BLACK, 0, false, true, 0, 0);
        db.close();
        assertEquals(1, Support.controleerNoteNaam(persons, "Anna"));

        click(persons, R.id.nb_ll_beginscherm);
        Activity notes = next(persons);
        assertEquals(0, Support.controleerNoteNaam(notes, "Milk"));
    }

    @Test
    public void totalsAreFormattedWithOrWithoutCurrencyAndDecimals()
    {
        Locale.setDefault(Locale.US);
        // Under Locale.US the first flag adds the currency sign and the second keeps two decimals.
        // So 1234.5 becomes $1,234.50 or 1,234.50, 1234 without decimals gives 1,234, and 3 gives
        // $3.
        assertEquals("$1,234.50", Support.getFormat(true, true).format(1234.5));
        assertEquals("1,234.50", Support.getFormat(false, true).format(1234.5));
        assertEquals("1,234", Support.getFormat(false, false).format(1234));
        assertEquals("$3", Support.getFormat(true, false).format(3));
        Locale.setDefault(Locale.GERMANY);
        // The German currency format puts a no-break space before the euro sign; it is replaced
        // here so the comparison can use a plain space.
        assertEquals("1.234,50 €", Support.getFormat(true, true).format(1234.5).replace("\u00a0", " "));
    }

    @Test
    public void theAppsOwnBackupIsSplitIntoPreferencesAndTables() throws Exception
    {
        guideDone();
        launch();
        // Int and boolean preferences are set to values other than 0 and false, so each restored
        // value can be told apart from a default read.
        prefs().edit().putInt("thema", 5).putBoolean("groepalfabetisch", true).putInt("rood", 7)
                .putInt("RecurrentOption", 3).putInt("widgetKleur", 2).putInt("folderCodeGrey", 3)
                .putInt("fabColorCodePurple", 2).putBoolean("DatumTijdToevoegen", true).commit();
        DataBase db = db();
        int milk = (int) db.createEntry("Milk", 10000, 0, Color.BLACK, 0, false, false, 0, 0);
        int anna = (int) db.createEntry("Anna", 10000, 0, Color.BLACK, -2, false, true, 0, 0);
        // The link, the numbers and the contact row add to the two entries, giving the data the
        // four import lists are counted against below.
        db.createEntryPrilo(milk, anna, false, 0);
        db.updateNumbers(milk, 2, 1.5);
        db.createContactInfo(anna, 1, "2024-01-31", "Birthday", 0);
        String backup = db.getBackupData(Constants.BACKUP_SCHEIDINGSTEKEN);
        db.close();

        // read as ReceiveDataActivity reads a received backup: line by line, version line first
        ArrayList<String> regels = new ArrayList<>();
        BufferedReader in = new BufferedReader(new StringReader(backup));
        // readLine strips the line ends, so each list element is one backup line. The first line
        // is removed and parsed as the version passed to both restore calls.
        for (String regel; (regel = in.readLine()) != null; ) regels.add(regel);
        int versie = Integer.parseInt(regels.remove(0));
        // Clearing every preference first means each value asserted below can only have come from
        // the restore.
        prefs().edit().clear().commit();

        Support.restoreVoorkeuren(app(), versie, regels);

        assertEquals(5, prefs().getInt("thema", 0));
        assertTrue(prefs().getBoolean("groepalfabetisch", false));
        assertEquals(7, prefs().getInt("rood", 0));
        assertEquals(3, prefs().getInt("RecurrentOption", 0));
        assertTrue(prefs().getBoolean("DatumTijdToevoegen", false));
        assertEquals(2, prefs().getInt("widgetKleur", 0));
        assertEquals(3, prefs().getInt("folderCodeGrey", 0));
        assertEquals(2, prefs().getInt("fabColorCodePurple", 0));
        assertEquals(Constants.BACKUP_SCHEIDINGSTEKEN, BackupRestore.scheidingsteken);
        assertEquals(2, BackupRestore.importItems1.size());
        assertEquals(1, BackupRestore.importItems2.size());
        assertEquals(1, BackupRestore.importItems3.size());
        assertEquals(1, BackupRestore.importItems4.size());

        db = db();
        // removeAll empties the tables so restoreItems rebuilds them from the import lists alone.
        // The call returns 0 here, and the Milk link under Anna plus Anna listed under -2 show
        // that the rows came back.
        db.removeAll();
        assertEquals(0, (int) db.restoreItems(BackupRestore.importItems1, BackupRestore.importItems2,
                BackupRestore.importItems3, BackupRestore.importItems4, BackupRestore.scheidingsteken, versie));
        assertEquals("[Milk]", db.getItemsFromPrilo(anna).toString());
        db.close();
        assertEquals("[Anna]", names(-2).toString());
    }
}
