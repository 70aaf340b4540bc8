/*
 * Checks that fingerprint checks guard secured groups and other actions, using Robolectric's
 * fingerprint shadow to make scans fail, succeed or report errors. securedGroup makes a root group
 * and sets its group value to 1 | 2. Tapping that group's icon shows a dialog and starts nothing
 * until a scan succeeds, after which the main screen opens inside the group. The last test drives
 * Support.fingerPrintRequired with codes 2 to 11 and traces each success to the local broadcast or
 * activity that the code leads to.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

public class FingerprintTest extends AppTest
{
    @Test
    public void aSecuredGroupOpensAfterTheFingerprint()
    {
        ShadowFingerprintManager sensor = fingerprintSensor();
        guideDone();
        int vault = securedGroup("Vault");
        noteOrGroup("Pin", vault, false, false);

        Activity main = launch();
        // With the sensor shadow set up, launch stores true in "vingerafdrukScanner"; the third
        // test shows it becomes false once no fingerprints are enrolled.
        assertTrue(prefs().getBoolean("vingerafdrukScanner", false));
        groupIcon(main, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is started while the dialog waits, so the group cannot be entered without a
        // scan.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A failed scan only shows the algemeen_0220 toast and keeps the dialog open for another
        // try.
        sensor.authenticationFails();
        idle();
        assertEquals(string(R.string.algemeen_0220), toast());
        assertTrue(dialog.isShowing());

        sensor.authenticationSucceeds();
        idle();
        assertFalse(dialog.isShowing());
        // After success the main screen is started again with parent set to the group, whose only
        // note is Pin.
        main = next(main);
        assertEquals(vault, MainActivity.parent);
        assertEquals("[Pin]", names(vault).toString());
    }

    @Test
    public void aWidgetRowToASecuredGroupShowsTheRootUntilTheFingerprint()
    {
        ShadowFingerprintManager sensor = fingerprintSensor();
        guideDone();
        noteOrGroup("Bread", 0, false, true);
        int vault = securedGroup("Vault");
        noteOrGroup("Pin", vault, false, false);

        // A widget row aimed at a secured group (extras groep, recnr and positie) first opens the
        // root with the dialog on top; only a successful scan moves into the group.
        Activity main = start(new Intent(app(), StartActivity.class).putExtra("groep", true).putExtra("recnr", vault).putExtra("positie", 1));
        assertEquals(0, MainActivity.parent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        sensor.authenticationSucceeds();
        idle();
        main = next(main);
        assertEquals(vault, MainActivity.parent);
    }

    @Test
    public void errorsCloseTheDialogACancelLeavesItAndNoSensorOpensDirectly()
    {
        ShadowFingerprintManager sensor = fingerprintSensor();
        guideDone();
        int vault = securedGroup("Vault");

        Activity main = launch();
        groupIcon(main, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The shadow holds the callback of the pending authenticate call in its private field
        // pendingCallback, which is read by reflection so that error codes can be delivered
        // directly.
        FingerprintManager.AuthenticationCallback callback = ReflectionHelpers.getField(sensor, "pendingCallback");
        // Error 5, the platform's cancel code, shows its message but keeps the dialog open; error
        // 7, the lockout code, shows its message, closes the dialog and still starts nothing.
        callback.onAuthenticationError(5, "Fingerprint operation cancelled.");
        idle();
        assertEquals("Fingerprint operation cancelled.", toast());
        assertTrue(dialog.isShowing());
        callback.onAuthenticationError(7, "Too many attempts. Try again later.");
        idle();
        assertEquals("Too many attempts. Try again later.", toast());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        groupIcon(main, 0);
        dialog = ShadowDialog.getLatestDialog();
        // The icon was tapped again, so a new authenticate call is pending and its callback must
        // be fetched afresh; the timeout code 3 also closes the dialog.
        callback = ReflectionHelpers.getField(sensor, "pendingCallback");
        callback.onAuthenticationError(3, "Fingerprint operation timed out.");
        idle();
        assertFalse(dialog.isShowing());

        // Once no fingerprints are enrolled, the next launch stores false and the secured group
        // opens without any dialog.
        sensor.setHasEnrolledFingerprints(false);
        main = launch();
        assertFalse(prefs().getBoolean("vingerafdrukScanner", true));
        groupIcon(main, 0);
        main = next(main);
        assertEquals(vault, MainActivity.parent);
    }

    @Test
    public void eachSuccessCodeReachesItsScreen()
    {
        ShadowFingerprintManager sensor = fingerprintSensor();
        guideDone();
        Activity main = launch();
        final List<String> heard = new ArrayList<>();
        // Logs each broadcast as action, returnCode, pos and position, with 0 or -1 for an absent
        // extra, so the list below shows exactly which extras each code sends.
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                heard.add(intent.getAction() + " " + intent.getIntExtra("returnCode", 0) + " "
                        + intent.getIntExtra("pos", -1) + " " + intent.getIntExtra("position", -1));
            }
        };
        for (String action : new String[] {"Zoeken", "BackupRestore", "ImportExport", "SelectGroup", "Archief"}) {
            LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(action));
        }
        // Each code gets its own request and success. Every call passes 4 and 9, yet only code 7
        // forwards both (SelectGroup 1 4 9), code 8 forwards only pos, and the other codes forward
        // neither.
        int[] codes = {2, 3, 4, 5, 6, 7, 8, 9, 11};
        for (int code : codes) {
            Support.fingerPrintRequired(main, 4, 9, code);
            sensor.authenticationSucceeds();
            idle();
        }
        assertEquals("[Zoeken 0 -1 -1, BackupRestore 1 -1 -1, ImportExport 1 -1 -1, BackupRestore 2 -1 -1, "
                + "ImportExport 2 -1 -1, SelectGroup 1 4 9, SelectGroup 2 4 -1, SelectGroup 3 -1 -1, Archief 0 -1 -1]",
                heard.toString());

        // Code 10 broadcasts nothing; it starts Archief directly with 9 in sleutel1 and sets
        // Archief.vanuitAdapterGestart.
        Support.fingerPrintRequired(main, 4, 9, 10);
        sensor.authenticationSucceeds();
        idle();
        Intent archive = started(main);
        assertEquals(Archief.class.getName(), archive.getComponent().getClassName());
        assertEquals(9, archive.getIntExtra("sleutel1", 0));
        assertTrue(Archief.vanuitAdapterGestart);
    }

    private int securedGroup(String name)
    {
        // Creates a root group through noteOrGroup, then overwrites its group value with 1 | 2,
        // which the tests show turns on the fingerprint check; returns its record number.
        int nr = noteOrGroup(name, 0, false, true);
        DataBase db = db();
        db.updateGroup(nr, 1 | 2);
        db.close();
        return nr;
    }
}
