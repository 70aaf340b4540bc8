/*
 * Robolectric tests of EditContactData, opened from the buttons of a person's row in the Persons
 * list. anna() adds the person and open() taps a button and returns the editor. Helpers type a
 * phone, pick a date in the date dialog, delete a list row and save, and saving hands the editor's
 * result back to Persons. The checks read the contact data from the database, along with the today
 * item linked to the birthday and the row flags in DynamicListView.mItemList2. One test plays the
 * camera app's part to give Anna a picture.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** EditContactData from a person's row: phones and events in, and out again. */
public class EditContactDataTest extends AppTest
{
    /**
     * Set by anna(). open and opslaan use it, so anna() must run first.
     */
    private Activity persons;

    private void anna()
    {
        guideDone();
        persons = persons();
        add(persons, "Anna");
    }

    /** Taps a button of Anna's row; without data behind it, EditContactData opens. */
    private Activity open(int knop)
    {
        ((ListView) persons.findViewById(R.id.listview)).getChildAt(0).findViewById(knop).performClick();
        idle();
        Activity editor = next(persons);
        assertTrue(editor instanceof EditContactData);
        return editor;
    }

    private void telefoon(Activity editor, String nummer)
    {
        type(editor, R.id.etEcdTelefoon, nummer);
        click(editor, R.id.bEcdTelefoon);
    }

    private void verjaardag(Activity editor, int jaar, int maand, int dag)
    {
        click(editor, R.id.bEcdGebeurtenis);
        DatePickerDialog kiezer = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 1990, 2, 15 is saved as 1990-03-15.
        kiezer.updateDate(jaar, maand, dag);
        kiezer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void opslaan(Activity editor)
    {
        click(editor, R.id.bEcdOpslaan);
        // Hands the finished editor's result to Persons, so the list sees the saved data.
        result(persons, editor);
    }

    private int anna(DataBase db)
    {
        // Persons are read under parent -2. Anna is the first and only one there.
        return db.getItems2(-2, false, false, false, false, false).get(0).getRecordnr();
    }

    @Test
    public void aPhoneAndABirthdayAreSavedAndTheBirthdayBecomesAYearlyTodayItem()
    {
        anna();
        Activity editor = open(R.id.bPhone);
        // A blank number is refused with a toast, and the next number is entered normally.
        telefoon(editor, "  ");
        assertEquals(string(R.string.jma_0150), toast());
        telefoon(editor, "+31 6 12345678");
        verjaardag(editor, 1990, 2, 15);
        opslaan(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("positionInLijst", -1));

        DataBase db = db();
        int anna = anna(db);
        ArrayList<ContactData> telefoons = db.getContactInfo(anna, 1);
        assertEquals(1, telefoons.size());
        assertEquals("+31 6 12345678", telefoons.get(0).getData());
        // This mobile number is marked as able to take messages. The landline in the next test is
        // not.
        assertTrue(telefoons.get(0).getMessages());
        ArrayList<ContactData> gebeurtenissen = db.getContactInfo(anna, 3);
        assertEquals(1, gebeurtenissen.size());
        assertEquals("1990-03-15", gebeurtenissen.get(0).getDatum());
        Item verjaardag = db.getSingleItem(gebeurtenissen.get(0).getEventNr(), false);
        // The birthday item's name is Anna's name between two strings.
        assertEquals(string(R.string.jec_0070) + "Anna" + string(R.string.jec_0075), verjaardag.getName());
        assertTrue(verjaardag.getToday());
        assertEquals(13, verjaardag.getRepeat());
        // The item is filed under the folder stored in the groepitemsperloc preference, and it is
        // linked back to Anna.
        assertEquals(prefs().getInt("groepitemsperloc", 0), verjaardag.getParent());
        assertEquals("[" + verjaardag.getName() + "]", db.getItemsFromPrilo(anna).toString());
        db.close();
        // Anna's row in the list now flags both a phone and a messaging number.
        assertTrue(DynamicListView.mItemList2.get(0).getPhone());
        assertTrue(DynamicListView.mItemList2.get(0).getMessage());
    }

    @Test
    public void aDeletedPhoneAndBirthdayAreGoneWithTheirTodayItem()
    {
        anna();
        Activity editor = open(R.id.bPhone);
        telefoon(editor, "+31 20 1234567");
        verjaardag(editor, 1990, 2, 15);
        opslaan(editor);
        // A landline gives Anna a phone, but the row gets no message flag.
        assertFalse(DynamicListView.mItemList2.get(0).getMessage());

        // a landline sends no messages, so the message button still leads here
        editor = open(R.id.bMessage);
        // Each call removes the only row of its list, first the phone and then the event.
        verwijder(editor, R.id.ecd_tListView);
        verwijder(editor, R.id.ecd_gListView);
        assertEquals(0, ((ListView) editor.findViewById(R.id.ecd_tListView)).getAdapter().getCount());
        opslaan(editor);

        DataBase db = db();
        int anna = anna(db);
        assertEquals(0, db.getContactInfo(anna, 1).size());
        assertEquals(0, db.getContactInfo(anna, 3).size());
        // Removing the event also removes the today item that was linked to Anna.
        assertTrue(db.getItemsFromPrilo(anna).isEmpty());
        assertFalse(db.getTodayItems().contains(string(R.string.jec_0070) + "Anna" + string(R.string.jec_0075)));
        db.close();
        assertFalse(DynamicListView.mItemList2.get(0).getPhone());
    }

    @Test
    public void aPhotoTakenForAPersonWithoutOneBecomesItsPicture() throws IOException
    {
        anna();
        camera();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity editor = open(R.id.bPhone);
        click(editor, R.id.bEcdFoto);
        // the camera app's part: it writes the photo where the app's uri says and answers OK
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file sits in the app's image path under the uri's last segment. Its name is FAL-,
        // eight digits, an underscore, six digits and .jpg.
        File foto = new File(Support.getImagePath(prefs()), output.getLastPathSegment());
        assertTrue(foto.getName().matches("FAL-\\d{8}_\\d{6}\\.jpg"));
        try (OutputStream out = new FileOutputStream(foto)) {
            // A 4 x 4 JPEG is written to that file, as the camera app would do.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering RESULT_OK changes the button text to the photo-taken string.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(string(R.string.ecd_foto_gemaakt), text(editor, R.id.bEcdFoto));
        opslaan(editor);

        // The row's picture appears asynchronously, so the test polls until it is visible.
        waitUntil("no picture", () -> row(persons, "Anna").findViewById(R.id.ma_perloc_picture).getVisibility() == View.VISIBLE);
        DataBase db = db();
        Item anna = db.getSingleItem(anna(db), false);
        db.close();
        assertTrue(anna.getPicture());
        // Anna's stored path is the file the camera wrote.
        assertEquals(foto.getPath(), anna.getPath());
    }

    /** The delete cross of the first row of a list, then the row's fade. */
    private void verwijder(Activity editor, int lijst)
    {
        ((ListView) editor.findViewById(lijst)).getChildAt(0).findViewById(R.id.contacts_delete).performClick();
        // Advances the main looper by 700 ms so the fade has ended before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
