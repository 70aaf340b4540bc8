package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AutoBackupTest extends AppTest
{
    private final File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
    private final boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;

    @Before
    public void phone()
    {
        File[] old = folder.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    @Test
    public void theNightlyRunBacksUpAUsedAppAndDropsTheOlderAutomaticBackup() throws Exception
    {
        guideDone();
        note("Milk");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String prefix = string(monday ? R.string.jbr_0130 : R.string.jbr_0125);
        write(prefix + " 2000-01-01.csv");
        write("mine.csv");
        useTheApp();

        maintenance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String name = prefix + " " + new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + ".csv";
        String[] files = folder.list();
        Arrays.sort(files);
        assertEquals(Arrays.toString(new String[] {name, "mine.csv"}), Arrays.toString(files));
        assertTrue(new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8").startsWith("31\r\n~~\r\n"));
        assertFalse(prefs().getBoolean("falVandaagGebruikt", true));
    }

    @Test
    public void noBackupWhenUnusedSwitchedOffWithoutPermissionOrBesideThePaidApp() throws Exception
    {
        guideDone();
        note("Milk");
        launch();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        maintenance();
        assertEquals(0, count());

        useTheApp();
        prefs().edit().putBoolean("autoBackup", false).commit();
        maintenance();
        assertEquals(0, count());

        prefs().edit().putBoolean("autoBackup", true).commit();
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        maintenance();
        assertEquals(0, count());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo paid = new PackageInfo();
        paid.packageName = "com.obvavik.obvavik";
        shadowOf(app().getPackageManager()).installPackage(paid);
        maintenance();
        assertEquals(0, count());
        assertTrue(prefs().getBoolean("falVandaagGebruikt", false));
    }

    /** The user starts the app from the launcher, then leaves it. */
    private void useTheApp()
    {
        Activity start = build(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), StartActivity.class));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(start)).setup();
        idle();
        main.pause().stop();
        idle();
    }

    /** The daily alarm that the app's start registered goes off; waits for the work it starts. */
    private void maintenance() throws InterruptedException, PendingIntent.CanceledException
    {
        PendingIntent daily = PendingIntent.getBroadcast(app(), 0, new Intent(app(), NotificationPublisher.class),
                PendingIntent.FLAG_NO_CREATE);
        assertNotNull("no daily alarm", daily);
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        daily.send();
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(20000);
            }
        }
        idle();
    }

    private int count()
    {
        String[] files = folder.list();
        return files == null ? 0 : files.length;
    }

    private void note(String name)
    {
        DataBase db = db();
        db.createEntry(name, 0, 0, Color.BLACK, 0, false, false, 0, 0);
        db.close();
    }

    private void write(String name) throws IOException
    {
        folder.mkdirs();
        FileWriter writer = new FileWriter(new File(folder, name));
        writer.write("old");
        writer.close();
    }
}
