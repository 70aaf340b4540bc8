/*
 * Tests the item editor opened from a row of the main list. Each test builds a list through the UI
 * with lijst, opens ChangeItem with editor, changes fields, and saves through opslaan. It then
 * reads the stored Item back from the database with item and compares it with mItemList2 on
 * screen. The field main holds the list activity and must be set by lijst before the other helpers
 * run, since opslaan hands the editor's result to it. kind and the loop in g3 write rows straight
 * to the database, creating group contents that are not on screen.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/** The item editor: a row of the main list, ChangeItem, save, and the database. */
public class ChangeItemTest extends AppTest
{
    /**
     * Set by lijst and replaced when g5 steps into a group; opslaan delivers editor results to
     * whichever activity it holds.
     */
    private Activity main;

    private void lijst(String... namen)
    {
        guideDone();
        main = launch();
        for (String naam : namen) {
            add(main, naam);
        }
    }

    private void opslaan(Activity editor)
    {
        click(editor, R.id.bCIOk);
        // The editor's outcome is passed back to main after the click, so the list activity
        // receives the save before the test reads anything.
        result(main, editor);
    }

    /** The stored row of that name in a list (0 = root). */
    private Item item(int parent, String naam)
    {
        DataBase db = db();
        try {
            // Returns the first row under that parent whose name equals naam exactly, or null; g4
            // relies on the null to show that a row left the root.
            for (Item item : db.getItems2(parent, false, false, false, false, false)) {
                if (naam.equals(item.getName())) {
                    return item;
                }
            }
            return null;
        } finally {
            db.close();
        }
    }

    private void maakGroep(String naam)
    {
        Activity editor = editor(main, naam);
        click(editor, R.id.cbCIGroep);
        opslaan(editor);
    }

    /** A note made straight in the database, inside a group that is not on screen. */
    private void kind(String naam, int groep)
    {
        DataBase db = db();
        // Order 1, black, not a group, stored under record groep.
        db.createEntry(naam, 1, 0, Color.BLACK, groep, false, false, 0, 0);
        db.close();
    }

    private int groepWaarde(String naam)
    {
        DataBase db = db();
        try {
            // If no root row has that name, item returns null and this line throws
            // NullPointerException.
            return db.getGroupValue(item(0, naam).getRecordnr());
        } finally {
            db.close();
        }
    }

    @Test
    public void g1NameColourAndStrike()
    {
        lijst("Milk", "Bread");
        Activity editor = editor(main, "Milk");
        // A name of only spaces is refused with jma_0150, and the stored names stay as they were.
        type(editor, R.id.etCINaam, "  ");
        opslaan(editor);
        assertEquals(string(R.string.jma_0150), toast());
        assertEquals("[Milk, Bread]", names(0).toString());

        editor = editor(main, "Milk");
        type(editor, R.id.etCINaam, "Butter");
        click(editor, R.id.cbCIDoorhalen);
        click(editor, R.id.bCIKleur);
        // The colour dialog's item 1 is expected to give 0xFFEE1C24, as asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        opslaan(editor);
        Item butter = item(0, "Butter");
        assertNotNull(butter);
        assertTrue(butter.getStrike());
        assertEquals(0xFFEE1C24, butter.getColor());
        assertFalse(item(0, "Bread").getStrike());
        // The renamed row is also found under its new name in the shown list.
        assertEquals("Butter", DynamicListView.mItemList2.get(shown().indexOf("Butter")).getName());
    }

    @Test
    public void g2PlanDateRepeatAndAlarm()
    {
        lijst("Milk", "Bread");
        Activity editor = editor(main, "Milk");
        click(editor, R.id.bCIDatum);
        Activity kies = next(editor);
        assertTrue(kies instanceof KiesDatum);
        click(kies, R.id.calendar_next_button);
        AdapterView<?> raster = kies.findViewById(R.id.calendar_grid);
        // The date is read from grid position 20 of the following month before that cell is
        // clicked, so the expected day follows whatever the calendar shows.
        Date gekozen = (Date) raster.getItemAtPosition(20);
        raster.performItemClick(null, 20, 0);
        idle();
        click(kies, R.id.cbKdTerugkerend);
        click(kies, R.id.cbKdAlarmAt);
        click(kies, R.id.bkdOk);
        result(editor, kies);
        opslaan(editor);

        LocalDate datum = gekozen.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        Item milk = item(0, "Milk");
        assertTrue(milk.getToday());
        // getDays is the count of days from the fixed start in this assertion to the chosen date.
        assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2015, 1, 1), datum), milk.getDays());
        // Ticking recurring stores repeat 4, ticking the alarm stores time 540500, and the
        // reminder falls at 9:00 on the chosen day.
        assertEquals(4, milk.getRepeat());
        assertEquals(540500, milk.getTime());
        assertEquals(datum.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), reminderTime(milk.getRecordnr()));

        // Leaving Today clears date, repeat and alarm
        editor = editor(main, "Milk");
        // Unticking Today resets days and time to 0, and reminderTime then reports -1.
        click(editor, R.id.cbCIToday);
        opslaan(editor);
        milk = item(0, "Milk");
        assertFalse(milk.getToday());
        assertEquals(0, milk.getDays());
        assertEquals(0, milk.getTime());
        assertEquals(-1, reminderTime(milk.getRecordnr()));
    }

    @Test
    public void g3ItemToGroupAndBackWithinTheFolderLimit()
    {
        lijst("Fruit", "Milk");
        Activity editor = editor(main, "Fruit");
        click(editor, R.id.cbCIGroep);
        click(editor, R.id.cbCICheck);
        opslaan(editor);
        // A group with the check box ticked stores the value 5.
        assertEquals(5, groepWaarde("Fruit"));
        int fruit = item(0, "Fruit").getRecordnr();
        kind("Apple", fruit);
        kind("Milk", fruit);

        editor = editor(main, "Fruit");
        click(editor, R.id.cbCIGroep);
        opslaan(editor);
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jma_0175), shadowOf(vraag).getMessage().toString());
        // Turning the group back into a note first asks jma_0175; confirming moves Apple to the
        // root.
        vraag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Milk is already in the main list, so it stays behind and Fruit stays a group
        assertEquals(string(R.string.jma_0185), toast());
        assertEquals("[Milk]", names(fruit).toString());
        assertTrue(names(0).contains("Apple"));
        assertTrue(item(0, "Fruit").getGroup());

        // Ten folders in all: the free version makes no more
        for (int i = 1; i < 10; i++) {
            DataBase db = db();
            db.createEntry("Map " + i, 1, 0, Color.BLACK, fruit, false, true, 0, 0);
            db.close();
        }
        maakGroep("Apple");
        // Making Apple a group is refused at this count: it stays a note, and the dialog
        // containing blb_extra is shown.
        assertFalse(item(0, "Apple").getGroup());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.blb_extra));
    }

    private void verplaats(String naam, String map)
    {
        Activity editor = editor(main, naam);
        click(editor, R.id.bCIMap);
        Activity kies = next(editor);
        // pickFolder chooses the target in the folder picker, and the button must show that
        // folder's name before saving.
        pickFolder(map);
        result(editor, kies);
        assertEquals(map, ((Button) editor.findViewById(R.id.bCIMap)).getText().toString());
        opslaan(editor);
    }

    @Test
    public void g4MoveToAnotherGroup()
    {
        lijst("Fruit", "Milk", "Bread");
        maakGroep("Fruit");
        int fruit = item(0, "Fruit").getRecordnr();
        kind("Bread", fruit);
        verplaats("Bread", "Fruit");
        // Bread already exists inside Fruit, so the move is refused with jma_0155 and Bread stays
        // in the root.
        assertEquals(string(R.string.jma_0155), toast());
        assertNotNull(item(0, "Bread"));

        verplaats("Milk", "Fruit");
        assertEquals(null, item(0, "Milk"));
        assertNotNull(item(fruit, "Milk"));
        assertEquals(-1, shown().indexOf("Milk"));
        // Milk leaves both the root rows and the shown list, and the Fruit row's getAantal reads
        // 1.
        assertEquals(1, DynamicListView.mItemList2.get(shown().indexOf("Fruit")).getAantal());
    }

    @Test
    public void g5GroupAndCalculationSettings()
    {
        lijst("Fruit", "Milk");
        maakGroep("Fruit");
        Activity editor = editor(main, "Fruit");
        click(editor, R.id.cbCITotals);
        opslaan(editor);
        // Group bit 1 plus 0x400, 0x800 and 0x1000 from the totals box; the exact value is
        // compared.
        assertEquals(1 | 0x400 | 0x800 | 0x1000, groepWaarde("Fruit"));
        int fruit = item(0, "Fruit").getRecordnr();

        // Into the group (its folder icon), where the notes have amounts
        groupIcon(main, shown().indexOf("Fruit"));
        main = next(main);
        // Opening through the folder icon is expected to set rekenlijst, the mode in which notes
        // get amount and price fields.
        assertTrue(MainActivity.rekenlijst);
        type(main, R.id.etItem3, "Apple");
        click(main, R.id.bUpdate3);
        editor = editor(main, "Apple");
        type(editor, R.id.etCIAantal, "2");
        type(editor, R.id.etCIPrijs, "1.2.5");
        click(editor, R.id.bCIOk);
        // The price 1.2.5 is refused with jci_0110, and the editor stays open for another try.
        assertEquals(string(R.string.jci_0110), toast());
        assertFalse(editor.isFinishing());
        // With a comma as the decimal mark, 1,25 is accepted and stored as 1.25.
        type(editor, R.id.etCIPrijs, "1,25");
        opslaan(editor);
        DataBase db = db();
        Amount bedrag = db.getNumbers(item(fruit, "Apple").getRecordnr());
        db.close();
        assertEquals(2, bedrag.getHoeveelheid(), 0);
        assertEquals(1.25, bedrag.getPrijs(), 0);
        // Quantity 2 times price 1.25 gives the shown total of 2.5.
        assertEquals(2.5, DynamicListView.mItemList2.get(shown().indexOf("Apple")).getTotal(), 0);
    }

    private void kiesBestand(String naam, String bestand)
    {
        Activity editor = editor(main, naam);
        click(editor, R.id.bCIBestand);
        Activity kies = next(editor);
        ListView lijst = kies.findViewById(R.id.KB_Listview);
        // The first row is opened, then rows are scanned by name until the wanted file is found
        // and clicked.
        lijst.performItemClick(null, 0, 0);
        idle();
        int i = 0;
        while (!bestand.equals(((DirEntry) lijst.getAdapter().getItem(i)).getName())) {
            i++;
        }
        lijst.performItemClick(null, i, 0);
        result(editor, kies);
        opslaan(editor);
    }

    @Test
    public void g6AttachReplaceAndRemove() throws Exception
    {
        File pdf = new File(Environment.getExternalStorageDirectory(), "notes.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        File png = new File(Environment.getExternalStorageDirectory(), "photo.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        storageMounted();
        // As on a phone, a file that is no picture does not decode as one
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        sdCard();
        lijst("Milk", "Bread");

        kiesBestand("Milk", "notes.pdf");
        Item milk = item(0, "Milk");
        // A PDF is stored as a document along with its full path.
        assertTrue(milk.getDocument());
        assertEquals(pdf.getPath(), milk.getPath());

        kiesBestand("Milk", "photo.png");
        milk = item(0, "Milk");
        assertTrue(milk.getPicture());
        // Choosing a picture replaces the document: the picture flag is set, the document flag is
        // cleared, and the path is new.
        assertFalse(milk.getDocument());
        assertEquals(png.getPath(), milk.getPath());

        Activity editor = editor(main, "Milk");
        click(editor, R.id.bCIVerwijder);
        // Removing the attachment clears both flags and keeps the name, but the file itself stays
        // on disk.
        opslaan(editor);
        milk = item(0, "Milk");
        assertFalse(milk.getPicture() || milk.getDocument());
        assertEquals("Milk", milk.getName());
        assertTrue(png.exists());
    }

    @Test
    public void g7MoveOrDeleteFromTheEditor()
    {
        lijst("Fruit", "Milk", "Bread", "Eggs");
        Activity editor = editor(main, "Eggs");
        click(editor, R.id.bCIBoven);
        result(main, editor);
        // bCIBoven moves Eggs to position 0 and leaves that row selected.
        assertEquals(0, shown().indexOf("Eggs"));
        assertTrue(DynamicListView.mItemList2.get(0).getSelected());

        editor = editor(main, "Bread");
        click(editor, R.id.bCIWissen);
        result(main, editor);
        // Bread is not a group, so deleting it removes it from the database at once, with no
        // question.
        assertEquals("[Fruit, Milk, Eggs]", names(0).toString());
        assertEquals(-1, shown().indexOf("Bread"));

        // A group with a note in it is deleted only after the question
        maakGroep("Fruit");
        kind("Apple", item(0, "Fruit").getRecordnr());
        editor = editor(main, "Fruit");
        click(editor, R.id.bCIWissen);
        result(main, editor);
        // Answering no to the question keeps the group in the root.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(item(0, "Fruit"));
    }
}
