/*
 * Checks that list data passes between this free app and the paid app under PAID, in both
 * directions, through StartActivity extras. With FALPAID, the data is written to the transfer
 * file; the paid app is then started with that file through the app's file provider, or, if it is
 * not installed, a toast is shown and the activity finishes. With FALFREE and a file uri,
 * well-formed backup data and its preferences are restored before the welcome dialog and the
 * storage permission lead to MainActivity. Malformed data, or no data, leads straight back to
 * StartActivity and stores no items.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class TransferTest extends AppTest
{
    /**
     * Package that the started intent's component must name; installPaidAppWithItsLauncher
     * registers its launcher under it.
     */
    private static final String PAID = "com.obvavik.obvavik";

    @Test
    public void theDataIsHandedToThePaidAppOrTheUserIsToldItIsMissing() throws IOException
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        // The transfer file lives in the app's files dir, under the name the started intent's uri
        // must end with.
        File file = new File(app().getFilesDir(), Constants.BACKUP_TRANSFER_FILENAME);
        Activity transfer = next(build(new Intent(app(), StartActivity.class).putExtra("FALPAID", true)));
        assertTrue(transfer instanceof TransferDataActivity);
        assertEquals(string(R.string.algemeen_0100), toast());
        assertTrue(transfer.isFinishing());
        // The file is written even when the paid app is missing; deleting it here means the read
        // below proves the second run wrote it anew.
        assertTrue(file.delete());

        installPaidAppWithItsLauncher();
        transfer = next(build(new Intent(app(), StartActivity.class).putExtra("FALPAID", true)));
        Intent paid = started(transfer);
        assertEquals(PAID, paid.getComponent().getPackageName());
        assertTrue(paid.getBooleanExtra("FALFREE", false));
        // The file is handed over as a content uri under "<package>.fileprovider", not as a file
        // uri the other app could not open.
        assertEquals(app().getPackageName() + ".fileprovider", paid.getData().getAuthority());
        assertTrue(paid.getData().getPath().endsWith("/" + Constants.BACKUP_TRANSFER_FILENAME));
        String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Only the header lines and one marker are checked, so the rest of the format can change
        // without breaking this test.
        assertTrue(content.startsWith("31\r\n~~\r\n"));
        assertTrue(content.contains("Prilo-tabel-Prilo"));
    }

    @Test
    public void transferredDataIsStoredAndTheAppOpensAfterTheWelcome() throws IOException
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        noteOrGroup("Bread", 0, false, false);
        // The option is 1 when the backup is taken and 2 afterwards, so reading 1 after receipt
        // shows preferences travel in the data.
        prefs().edit().putInt("swipeleftoptie", 1).commit();
        DataBase db = db();
        String data = db.getBackupData("~~");
        // Emptying the database means the names asserted after receipt can only come from the
        // received data.
        db.removeAll();
        db.close();
        prefs().edit().putInt("swipeleftoptie", 2).commit();

        Activity receive = next(build(received(data)));
        assertTrue(receive instanceof ReceiveDataActivity);
        assertEquals("[Milk, Bread]", names(0).toString());
        assertEquals(1, prefs().getInt("swipeleftoptie", 0));
        // Back before the welcome is answered must not finish the activity, or the welcome and
        // permission steps would be skipped.
        receive.onBackPressed();
        assertFalse(receive.isFinishing());

        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(welcome).getMessage().toString().startsWith(string(R.string.jma_0010)));
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The welcome's positive button leads to a request for write-storage permission; granting
        // it with request code 1 moves on to MainActivity.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(receive).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(receive).getAction());
        receive.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(start(started(receive)) instanceof MainActivity);
    }

    @Test
    public void invalidTransferredDataGoesStraightToTheApp() throws IOException
    {
        guideDone();
        // Empty text, a non-number first line, and the headers 32 and 0 in place of the 31 the
        // sending side writes: each makes the receiver finish and restart StartActivity with
        // nothing stored.
        for (String data : new String[] {"", "hello\r\n", "32\r\n~~\r\n", "0\r\n~~\r\n"}) {
            Activity receive = next(build(received(data)));
            assertTrue(receive.isFinishing());
            assertEquals(StartActivity.class.getName(), started(receive).getComponent().getClassName());
            assertEquals(0, names(0).size());
        }
        // FALFREE with no data uri also falls back to StartActivity.
        Activity receive = next(build(new Intent(app(), StartActivity.class).putExtra("FALFREE", true)));
        assertEquals(StartActivity.class.getName(), started(receive).getComponent().getClassName());
    }

    /** The paid app starting this one with its transfer file, as the phone hands it on. */
    private Intent received(String data) throws IOException
    {
        // A plain file in the cache dir, passed as a file uri rather than through a provider.
        File file = new File(app().getCacheDir(), "received.csv");
        write(file, data);
        return new Intent(app(), StartActivity.class).putExtra("FALFREE", true).setData(Uri.fromFile(file));
    }

    private void installPaidAppWithItsLauncher()
    {
        // Installing the package alone is not enough; the launcher resolve info added below is
        // what the second run of the first test needs to start the paid app.
        installPaidApp();
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PAID;
        launcher.activityInfo.name = PAID + ".StartActivity";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PAID), launcher);
    }
}
