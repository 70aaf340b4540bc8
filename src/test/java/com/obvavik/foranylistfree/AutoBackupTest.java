/*
 * Robolectric tests of the automatic CSV backup the maintenance run writes into the ObvaVik folder
 * on external storage. Each test starts from an emptied folder, marks the app as used through a
 * launcher start, and checks the files left after maintenance. The backup name joins a prefix
 * string, chosen by whether today is Monday, with yesterday's date.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AutoBackupTest extends AppTest
{
    private final File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
    /**
     * Read once per test instance; picks between the jbr_0130 and jbr_0125 prefixes.
     */
    private final boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;

    @Before
    public void phone()
    {
        emptyAppFolder();
    }

    @Test
    public void theNightlyRunBacksUpAUsedAppAndDropsTheOlderAutomaticBackup() throws Exception
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String prefix = string(monday ? R.string.jbr_0130 : R.string.jbr_0125);
        write(new File(folder, prefix + " 2000-01-01.csv"), "old");
        // A CSV without the prefix must survive the cleanup.
        write(new File(folder, "mine.csv"), "old");
        useTheApp();

        maintenance();
        String name = yesterdaysBackup(prefix);
        String[] files = folder.list();
        Arrays.sort(files);
        // Only the new backup and mine.csv remain; the older prefixed file dated 2000-01-01 was
        // dropped.
        assertEquals(Arrays.toString(new String[] {name, "mine.csv"}), Arrays.toString(files));
        assertTrue(new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8").startsWith("31\r\n~~\r\n"));
        // The run clears falVandaagGebruikt, so another backup needs fresh use.
        assertFalse(prefs().getBoolean("falVandaagGebruikt", true));
    }

    @Test
    public void noBackupWhenUnusedSwitchedOffWithoutPermissionOrBesideThePaidApp() throws Exception
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        // launch alone, without the launcher path of useTheApp, leads to no backup.
        launch();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        maintenance();
        assertEquals(0, count());

        useTheApp();
        // Turning the autoBackup preference off blocks the run even after use.
        prefs().edit().putBoolean("autoBackup", false).commit();
        maintenance();
        assertEquals(0, count());

        prefs().edit().putBoolean("autoBackup", true).commit();
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        maintenance();
        assertEquals(0, count());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installPaidApp();
        maintenance();
        assertEquals(0, count());
        // With the paid app present nothing is written and falVandaagGebruikt stays set.
        assertTrue(prefs().getBoolean("falVandaagGebruikt", false));
    }

    @Test
    public void aFailedNightlyBackupKeepsTheOlderOne() throws Exception
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String prefix = string(monday ? R.string.jbr_0130 : R.string.jbr_0125);
        write(new File(folder, prefix + " 2000-01-01.csv"), "old");
        // A directory at the expected backup name makes the write fail, and the older backup must
        // then stay.
        new File(folder, yesterdaysBackup(prefix)).mkdirs();
        useTheApp();

        maintenance();
        assertTrue(new File(folder, prefix + " 2000-01-01.csv").exists());
    }

    /** The name that the nightly run gives the backup of the day before. */
    private static String yesterdaysBackup(String prefix)
    {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday is taken from the clock at call time and formatted as yyyy-MM-dd.
        return prefix + " " + new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + ".csv";
    }

    /** The user starts the app from the launcher, then leaves it. */
    private void useTheApp()
    {
        Activity start = build(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), StartActivity.class));
        // MainActivity is built from the intent StartActivity started, set up, then paused and
        // stopped.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(start)).setup();
        idle();
        main.pause().stop();
        idle();
    }

    private int count()
    {
        String[] files = folder.list();
        // list returns null when the folder does not exist, which counts as zero.
        return files == null ? 0 : files.length;
    }
}
