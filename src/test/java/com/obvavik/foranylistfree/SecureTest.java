package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

public class SecureTest extends AppTest
{
    @Test
    public void aListIsSecuredAndThenOpensOnlyWithTheFingerprint()
    {
        ShadowFingerprintManager sensor = sensor();
        guideDone();
        int diary = group("Diary", 1);
        note("Secret", diary);
        Activity main = launch();
        assertTrue(prefs().getBoolean("vingerafdrukScanner", false));
        assertFalse(options(main).findItem(R.id.action_secure).isVisible());

        main = open(main, "Diary");
        assertTrue(options(main).findItem(R.id.action_secure).isVisible());
        menu(main, R.id.action_secure);
        assertEquals(string(R.string.jma_0300), toast());
        assertEquals(2, value(diary) & 2);
        assertFalse(options(main).findItem(R.id.action_secure).isVisible());
        assertTrue(options(main).findItem(R.id.action_secure_off).isVisible());

        main.onBackPressed();
        idle();
        main = next(main);
        assertEquals(0, MainActivity.parent);
        assertEquals(View.VISIBLE, row(main, "Diary").findViewById(R.id.secured).getVisibility());
        row(main, "Diary").findViewById(R.id.groep).performClick();
        idle();
        assertNull(next(main));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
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
        assertEquals(1, value(diary));
        main.onBackPressed();
        idle();
        main = next(main);
        main = open(main, "Diary");
        assertEquals(diary, MainActivity.parent);
    }

    @Test
    public void withoutASensorNothingIsSecured()
    {
        guideDone();
        int diary = group("Diary", 1 | 2);
        Activity main = launch();
        assertFalse(prefs().getBoolean("vingerafdrukScanner", true));

        main = open(main, "Diary");
        assertEquals(diary, MainActivity.parent);
        Menu options = options(main);
        assertFalse(options.findItem(R.id.action_secure).isVisible());
        assertFalse(options.findItem(R.id.action_secure_off).isVisible());
    }

    /** A phone with a fingerprint sensor, one finger enrolled, and the app allowed to use it. */
    private ShadowFingerprintManager sensor()
    {
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        return sensor;
    }

    private static Menu options(Activity main)
    {
        Menu options = new MenuBuilder(main);
        main.onCreateOptionsMenu(options);
        main.onPrepareOptionsMenu(options);
        return options;
    }

    /** Opens a group by its folder icon, as a user does. */
    private Activity open(Activity main, String name)
    {
        row(main, name).findViewById(R.id.groep).performClick();
        idle();
        Activity next = next(main);
        assertNotNull(next);
        return next;
    }

    private View row(Activity main, String name)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private int value(int group)
    {
        DataBase db = db();
        int value = db.getGroupValue(group);
        db.close();
        return value;
    }

    private void note(String name, int parent)
    {
        DataBase db = db();
        db.createEntry(name, 1, 1, Color.BLACK, parent, false, false, 0, 0);
        db.close();
    }

    private int group(String name, int value)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, 1, 1, Color.BLACK, 0, false, true, 0, 0);
        db.updateGroup(rec, value);
        db.close();
        return rec;
    }
}
