/*
 * Robolectric tests of the phone and message buttons on the first row of the Persons list. anna()
 * builds the setup through the screens: one person, two phone numbers and a mail address, saved
 * through EditContactData. Each test then taps or long-presses a button, picks a line of the
 * chooser dialog with kies, and checks the intent that Persons starts. The persons field is set by
 * anna() and read by knop and gestart, so anna() must run first in every test. Telephony is
 * switched on and off through the shadow package manager to reach the refusal paths.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The phone and message buttons of a person's row. */
public class ContactButtonsTest extends AppTest
{
    /**
     * Set by anna(). knop and gestart read it, so calling them before anna() fails on a null
     * field.
     */
    private Activity persons;

    /** Anna made in the Persons list; her phone button, without data yet, opens EditContactData, where her numbers and mail go in. */
    private void anna()
    {
        guideDone();
        persons = persons();
        add(persons, "Anna");
        // Anna has no contact data yet, so this tap opens the editor rather than a chooser.
        knop(R.id.bPhone).performClick();
        idle();
        Activity editor = next(persons);
        assertTrue(editor instanceof EditContactData);
        // Each number is typed and then added with its button. The first chooser offers them in
        // the order they were added.
        type(editor, R.id.etEcdTelefoon, "+31 6 12345678");
        click(editor, R.id.bEcdTelefoon);
        type(editor, R.id.etEcdTelefoon, "+31 20 1234567");
        click(editor, R.id.bEcdTelefoon);
        type(editor, R.id.etEcdEmail, "anna@example.org");
        click(editor, R.id.bEcdEmail);
        click(editor, R.id.bEcdOpslaan);
        result(persons, editor);
    }

    /**
     * Takes child 0 of the list, so it finds Anna's buttons only while her row is the first one
     * shown.
     */
    private View knop(int id)
    {
        return ((ListView) persons.findViewById(R.id.listview)).getChildAt(0).findViewById(id);
    }

    /**
     * Shadow of the app's package manager. The tests use it to toggle the telephony feature and to
     * install a package.
     */
    private ShadowPackageManager telefoon()
    {
        return shadowOf(app().getPackageManager());
    }

    /** Taps a line of the chooser that the button opened. */
    private void kies(int regel)
    {
        // Finds the list in the most recent dialog, so it must be called right after the tap that
        // opened the chooser.
        ListView lijst = ShadowDialog.getLatestDialog().findViewById(R.id.SPN_Listview);
        lijst.performItemClick(null, regel, 0);
        idle();
    }

    private String gestart()
    {
        return adres(started(persons));
    }

    /**
     * Joins the scheme with the decoded scheme-specific part, so a number keeps its spaces, as in
     * tel:+31 20 1234567.
     */
    private static String adres(Intent intent)
    {
        return intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void aTappedNumberIsDialledAndALongPressDialsItAgain()
    {
        anna();
        telefoon().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        knop(R.id.bPhone).performClick();
        idle();
        kies(1);
        Intent dial = started(persons);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+31 20 1234567", adres(dial));

        // A long press repeats the last chosen number without showing a chooser.
        knop(R.id.bPhone).performLongClick();
        idle();
        assertEquals("tel:+31 20 1234567", gestart());

        knop(R.id.bPhone).performClick();
        idle();
        kies(1);
        assertEquals("tel:+31 6 12345678", gestart());
        knop(R.id.bPhone).performLongClick();
        idle();
        assertEquals("tel:+31 6 12345678", gestart());

        // With telephony off, dialling is refused with a toast and no activity is started.
        telefoon().setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        knop(R.id.bPhone).performClick();
        idle();
        kies(0);
        assertEquals(string(R.string.jec_0090), toast());
        assertNull(shadowOf(persons).getNextStartedActivity());
    }

    @Test
    public void mailSmsAndWhatsAppWithTheLastChoiceRemembered()
    {
        anna();
        telefoon().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        knop(R.id.bMessage).performClick();
        idle();
        kies(0);
        Intent keuze = started(persons);
        assertEquals(Intent.ACTION_CHOOSER, keuze.getAction());
        Intent mail = keuze.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:anna@example.org", adres(mail));

        knop(R.id.bMessage).performClick();
        idle();
        kies(2);
        Intent sms = started(persons);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:+31 6 12345678", adres(sms));
        knop(R.id.bMessage).performLongClick();
        idle();
        assertEquals("sms:+31 6 12345678", gestart());

        // the last choice heads the list: sms, mail, WhatsApp
        knop(R.id.bMessage).performClick();
        idle();
        kies(2);
        // WhatsApp is not installed yet, so this choice only shows a toast.
        assertEquals(string(R.string.jec_0095), toast());
        assertNull(shadowOf(persons).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        telefoon().installPackage(whatsApp);
        // Once the package is installed, the long press repeats the WhatsApp choice made just
        // before and opens a wa.me link.
        knop(R.id.bMessage).performLongClick();
        idle();
        assertEquals("https://wa.me/+31 6 12345678", started(persons).getData().toString());
    }
}
