/*
 * Runs launch checks through the AppTest helpers. Once the guide is done, the launcher opens
 * MainActivity, and a typed note is stored while blank input is not. The privacy dialog shown by
 * StartActivity controls entry to the app: declining it finishes StartActivity without starting
 * another screen. Accepting it leads to MainActivity, and a later launch shows no dialog at all.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest
{
    @Test
    public void launcherOpensTheMainList()
    {
        guideDone();
        Activity screen = launch();
        assertTrue(screen instanceof MainActivity);
    }

    @Test
    public void aNoteTypedIsAdded()
    {
        guideDone();
        Activity main = launch();
        type(main, R.id.etItem3, "Milk");
        click(main, R.id.bUpdate3);
        // The second input is only spaces, so it must not add a row and the list still reads just
        // Milk.
        type(main, R.id.etItem3, "   ");
        click(main, R.id.bUpdate3);
        assertEquals("[Milk]", names(0).toString());
    }

    @Test
    public void aFirstStartShowsThePrivacyPolicyUntilItIsAccepted()
    {
        guideDone();
        // Removing the PrivacyPolicyGelezen key makes this launch behave as a first start, so
        // StartActivity opens with the policy dialog.
        prefs().edit().remove("PrivacyPolicyGelezen").commit();
        Activity start = launch();
        assertTrue(start instanceof StartActivity);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.xpp_0005), shadowOf(policy).getTitle());
        policy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(start.isFinishing());
        assertNull(next(start));

        start = launch();
        assertTrue(start instanceof StartActivity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(follow(start) instanceof MainActivity);
        // The dialog record is cleared so that the null check below can only see a dialog created
        // by this last launch.
        ShadowAlertDialog.reset();
        assertTrue(launch() instanceof MainActivity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
