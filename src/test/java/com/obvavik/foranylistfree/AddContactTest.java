/*
 * Robolectric tests for adding a person from the phone's contacts in the persons list. A contacts
 * provider is registered under ContactsContract.AUTHORITY and filled with a contact and its data
 * rows. The add button starts an ACTION_PICK on the contacts, and pick answers it with that
 * contact's uri. The tests then check the list row and the database: the phones, mails and events,
 * the yearly items made from birthdays, and the refusals when a contact is picked twice, no
 * contacts app answers or the persons limit is reached.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AddContactTest extends AppTest
{
    @Test
    public void aPickedContactBecomesAPersonWithPhonesMailsAndYearlyEvents()
    {
        guideDone();
        ContactenStandIn contacten = Robolectric.setupContentProvider(ContactenStandIn.class, ContactsContract.AUTHORITY);
        // Only this test gives the contact a byte array, and only this test asserts that the
        // person's path is an existing file.
        Uri anna = contacten.voegContactToe("Anna Jansen", new byte[]{1, 2, 3});
        contacten.voegGegevenToe(anna, Phone.CONTENT_ITEM_TYPE, "+31 6 12345678", Phone.TYPE_MOBILE);
        contacten.voegGegevenToe(anna, Phone.CONTENT_ITEM_TYPE, "+31 20 1234567", Phone.TYPE_HOME);
        contacten.voegGegevenToe(anna, Email.CONTENT_ITEM_TYPE, "anna@example.org", Email.TYPE_WORK);
        contacten.voegGegevenToe(anna, Event.CONTENT_ITEM_TYPE, "1990-03-15", Event.TYPE_BIRTHDAY);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity persons = persons();

        click(persons, R.id.bUpdate3);
        // READ_CONTACTS is not granted yet, so the click asks for it with request code 6; granting
        // it and passing the result back lets the pick go ahead.
        ShadowActivity.PermissionsRequest request = shadowOf(persons).getLastRequestedPermission();
        assertEquals(6, request.requestCode);
        grant(Manifest.permission.READ_CONTACTS);
        persons.onRequestPermissionsResult(6, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pick(persons, anna);

        Item person = listItem(persons, 0);
        assertEquals("Anna Jansen", person.getName());
        assertTrue(person.getGroup());
        assertTrue(new File(person.getPath()).exists());
        DataBase db = db();
        // Group -2 holds the persons, as the later tests also count them with names(-2).
        assertEquals("[Anna Jansen]", db.getItemsOfGroup(-2).toString());
        // Contact info kind 1 holds the phones, 2 the mails and 3 the events, each in the order
        // the provider returned them.
        assertEquals("[+31 6 12345678, +31 20 1234567]", data(db.getContactInfo(person.getRecordnr(), 1)).toString());
        assertEquals("[anna@example.org]", data(db.getContactInfo(person.getRecordnr(), 2)).toString());
        ArrayList<ContactData> events = db.getContactInfo(person.getRecordnr(), 3);
        assertEquals(1, events.size());
        assertEquals("1990-03-15", events.get(0).getDatum());
        Item birthday = db.getSingleItem(events.get(0).getEventNr(), false);
        assertEquals(string(R.string.jec_0070) + "Anna Jansen" + string(R.string.jec_0075), birthday.getName());
        // The birthday item is a today item under the parent stored in groepitemsperloc, and
        // getItemsFromPrilo links it back to the person.
        assertTrue(birthday.getToday());
        assertEquals(13, birthday.getRepeat());
        assertEquals(prefs().getInt("groepitemsperloc", 0), birthday.getParent());
        assertEquals("[" + birthday.getName() + "]", db.getItemsFromPrilo(person.getRecordnr()).toString());
        db.close();
    }

    @Test
    public void aBirthdayWithoutAYearBecomesAYearlyEventToo()
    {
        guideDone();
        ContactenStandIn contacten = Robolectric.setupContentProvider(ContactenStandIn.class, ContactsContract.AUTHORITY);
        Uri bob = contacten.voegContactToe("Bob Smit", null);
        // A birthday in the yearless --MM-DD form must give the same repeat as a dated one.
        contacten.voegGegevenToe(bob, Event.CONTENT_ITEM_TYPE, "--07-04", Event.TYPE_BIRTHDAY);
        grant(Manifest.permission.READ_CONTACTS);
        Activity persons = persons();
        click(persons, R.id.bUpdate3);
        pick(persons, bob);

        DataBase db = db();
        ArrayList<ContactData> events = db.getContactInfo(listItem(persons, 0).getRecordnr(), 3);
        Item birthday = db.getSingleItem(events.get(0).getEventNr(), false);
        db.close();
        assertEquals(13, birthday.getRepeat());
    }

    @Test
    public void aContactIsRefusedTwiceWithoutAContactsAppAndAtTheFolderLimit()
    {
        guideDone();
        ContactenStandIn contacten = Robolectric.setupContentProvider(ContactenStandIn.class, ContactsContract.AUTHORITY);
        Uri anna = contacten.voegContactToe("Anna Jansen", null);
        grant(Manifest.permission.READ_CONTACTS);
        Activity persons = persons();
        click(persons, R.id.bUpdate3);
        pick(persons, anna);
        // Picking the same contact a second time is refused with a toast and still leaves one
        // person.
        click(persons, R.id.bUpdate3);
        pick(persons, anna);
        assertEquals(string(R.string.jma_0045), toast());
        assertEquals(1, names(-2).size());

        // With activity checking on, no activity resolves the pick, so the click only shows a
        // toast; checking is switched off again so the later click can start activities.
        shadowOf(app()).checkActivities(true);
        click(persons, R.id.bUpdate3);
        assertEquals(string(R.string.jie_0090), toast());
        shadowOf(app()).checkActivities(false);

        DataBase db = db();
        // Ten folders and nine more persons, ten with the earlier one, reach the limit, so the
        // next click opens a message dialog and no new person appears.
        for (int i = 1; i <= 10; i++) {
            db.createEntry("Folder " + i, 10000, 0, Color.BLACK, 0, false, true, 0, 0);
        }
        for (int i = 2; i <= 10; i++) {
            db.createEntry("Person " + i, 10000, 0, Color.BLACK, -2, false, true, 0, 0);
        }
        db.close();
        click(persons, R.id.bUpdate3);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvlb_tekst));
        // Whatever activity the click started for a result must not be a contacts pick.
        ShadowActivity.IntentForResult last = shadowOf(persons).peekNextStartedActivityForResult();
        assertFalse(Intent.ACTION_PICK.equals(last.intent.getAction()));
        assertEquals(10, names(-2).size());
    }

    /** The contacts app's part: the pick started by the app, answered with the chosen contact. */
    private void pick(Activity persons, Uri contact)
    {
        // Takes the oldest activity started for a result off the queue, checks that it is a pick
        // on the contacts and feeds RESULT_OK with the contact uri back; idle then runs the work
        // that the result posted.
        Intent request = shadowOf(persons).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, request.getData());
        shadowOf(persons).receiveResult(request, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
    }

    /**
     * Reduces the contact rows to their data strings so that a whole list can be compared in one
     * assertion.
     */
    private static ArrayList<String> data(ArrayList<ContactData> rows)
    {
        ArrayList<String> data = new ArrayList<>();
        for (ContactData row : rows) {
            data.add(row.getData());
        }
        return data;
    }
}
