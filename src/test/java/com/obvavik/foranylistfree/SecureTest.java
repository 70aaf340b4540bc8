/*
 * Robolectric tests of locking a group behind the fingerprint dialog. The first test secures a
 * group from its options menu and goes back to the root list. It then checks that tapping the
 * group shows a dialog, that a failed scan keeps the group closed and that a good scan opens it.
 * Finally it switches the lock off and checks that the group opens directly. The second test has
 * no sensor and checks that a group already carrying the lock bit opens without a dialog and
 * offers neither menu item.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

public class SecureTest extends AppTest
{
    @Test
    public void aListIsSecuredAndThenOpensOnlyWithTheFingerprint()
    {
        // The shadow sensor is made before launch, and the test expects the vingerafdrukScanner
        // preference to read true as a result.
        ShadowFingerprintManager sensor = fingerprintSensor();
        guideDone();
        int diary = group("Diary", 0, 1, 1);
        note("Secret", diary, 1);
        Activity main = launch();
        assertTrue(prefs().getBoolean("vingerafdrukScanner", false));
        // The secure item is hidden at the root list and only appears once a group is open.
        assertFalse(options(main).findItem(R.id.action_secure).isVisible());

        main = openGroup(main, "Diary");
        assertTrue(options(main).findItem(R.id.action_secure).isVisible());
        menu(main, R.id.action_secure);
        assertEquals(string(R.string.jma_0300), toast());
        // Securing sets bit 2 of the stored group value, so the created value 1 becomes 3;
        // switching the lock off brings it back to 1.
        assertEquals(2, groupValue(diary) & 2);
        assertFalse(options(main).findItem(R.id.action_secure).isVisible());
        assertTrue(options(main).findItem(R.id.action_secure_off).isVisible());

        main.onBackPressed();
        idle();
        main = next(main);
        assertEquals(0, MainActivity.parent);
        assertEquals(View.VISIBLE, row(main, "Diary").findViewById(R.id.secured).getVisibility());
        row(main, "Diary").findViewById(R.id.groep).performClick();
        idle();
        // No new screen starts on the tap; the fingerprint dialog has to succeed first.
        assertNull(next(main));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A failed scan shows the algemeen_0220 toast and still opens nothing, while the dialog
        // stays up for another try.
        sensor.authenticationFails();
        idle();
        assertEquals(string(R.string.algemeen_0220), toast());
        assertNull(next(main));
        sensor.authenticationSucceeds();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main = next(main);
        assertEquals(diary, MainActivity.parent);

        menu(main, R.id.action_secure_off);
        assertEquals(string(R.string.jma_0305), toast());
        assertEquals(1, groupValue(diary));
        main.onBackPressed();
        idle();
        main = next(main);
        main = openGroup(main, "Diary");
        assertEquals(diary, MainActivity.parent);
    }

    @Test
    public void withoutASensorNothingIsSecured()
    {
        guideDone();
        // The group is created with the lock bit already set (1 | 2), yet without a sensor it
        // opens straight away.
        int diary = group("Diary", 0, 1, 1 | 2);
        Activity main = launch();
        assertFalse(prefs().getBoolean("vingerafdrukScanner", true));

        main = openGroup(main, "Diary");
        assertEquals(diary, MainActivity.parent);
        Menu options = options(main);
        assertFalse(options.findItem(R.id.action_secure).isVisible());
        assertFalse(options.findItem(R.id.action_secure_off).isVisible());
    }
}
