/*
 * Exercises the SelectGroup folder screen in three uses, each with its own title: the launcher's
 * folder-structure shortcut, the note editor's folder picker and the share screen's folder picker.
 * mappen builds a fixed tree, Work holding Mails (which holds the note Spam) next to Home, and
 * keeps their record numbers in fields. SelectGroup keeps its rows in the static groupInfo and its
 * list in the static listView, and the helpers read those directly. The tree view puts box-drawing
 * characters before names, so tests compare both a joined tree string and flat name lists.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

public class FolderBrowserTest extends AppTest
{
    /**
     * Record numbers from the latest mappen call, checked against MainActivity.parent and the
     * share preference.
     */
    private int work, mails, home;

    /** Work (holding Mails) and Home; Work carries the extra group bits given. */
    private void mappen(int werkBits)
    {
        DataBase db = db();
        // Spam, created with false in the sixth argument, never shows among the folder rows, while
        // the three created with true do.
        work = (int) db.createEntry("Work", 1, 0, 0xff000000, 0, false, true, 0, 0);
        // Work's group value is rewritten as 1 plus the caller's bits; the secured test passes 2,
        // giving the same 1 | 2 that FingerprintTest's securedGroup sets.
        db.updateGroup(work, 1 | werkBits);
        mails = (int) db.createEntry("Mails", 1, 0, 0xff000000, work, false, true, 0, 0);
        db.createEntry("Spam", 1, 0, 0xff000000, mails, false, false, 0, 0);
        home = (int) db.createEntry("Home", 2, 0, 0xff000000, 0, false, true, 0, 0);
        db.close();
    }

    /** The launcher shortcut "folder structure" (type 8). */
    private Activity snelkoppeling()
    {
        Intent intent = new Intent(app(), StartActivity.class).putExtra("CheckShortCut", true).putExtra("ShortCutType", 8)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Type 8 with the CheckShortCut extra must land on SelectGroup; the new-task and
        // clear-task flags start it as a fresh task.
        Activity sg = start(intent);
        assertTrue(sg instanceof SelectGroup);
        return sg;
    }

    private String rijen()
    {
        StringBuilder s = new StringBuilder();
        // Each row's box prefix and name are followed by "|", so the full tree reads like root|├
        // Work|│└ Mails|└ Home|.
        for (Groep g : SelectGroup.groupInfo) s.append(g.getBox()).append(g.getName()).append("|");
        return s.toString();
    }

    private void plusMin(String naam)
    {
        ListView list = SelectGroup.listView;
        // Builds a fresh row view for the folder from the adapter and clicks its bMapPlus button,
        // which opens or closes that folder.
        list.getAdapter().getView(folderPosition(naam), null, list).findViewById(R.id.bMapPlus).performClick();
        idle();
    }

    private String wortel()
    {
        return string(R.string.algemeen_0020);
    }

    @Test
    public void shortcutShowsTheTreeThatOpensAndCloses()
    {
        guideDone();
        mappen(0);
        launch();
        Activity sg = snelkoppeling();
        assertEquals(string(R.string.xsg_0010), ((TextView) sg.findViewById(R.id.tvSgTitle)).getText().toString());
        // The toolbar count is 3: the three folders, without the root or the note.
        assertEquals(string(R.string.jsg_0005) + ": 3", ((Toolbar) sg.findViewById(R.id.SGToolbar)).getTitle().toString());
        assertEquals(wortel() + "|\u251C Work|\u2502\u2514 Mails|\u2514 Home|", rijen());

        // Closing Work hides Mails and sets bit 32 in Work's stored group value, and reopening
        // clears it, so the open state is kept in the database.
        plusMin("Work");
        assertEquals(wortel() + "|\u251C Work|\u2514 Home|", rijen());
        assertEquals(32, groupValue(work) & 32);
        plusMin("Work");
        assertEquals(4, SelectGroup.groupInfo.size());
        assertEquals(0, groupValue(work) & 32);
        // The menu actions close or open every folder at once: 3 rows when closed, 4 when open.
        menu(sg, R.id.action_sgmin);
        assertEquals(3, SelectGroup.groupInfo.size());
        menu(sg, R.id.action_sgplus);
        assertEquals(4, SelectGroup.groupInfo.size());

        // The fab switches to an alphabetical flat list in a separate list view, saved as
        // "groepalfabetisch", with the root first; a second tap turns it off.
        click(sg, R.id.fab_group);
        assertTrue(prefs().getBoolean("groepalfabetisch", false));
        assertEquals(View.VISIBLE, sg.findViewById(R.id.Sg_Listview_alfabet).getVisibility());
        assertEquals("[" + wortel() + ", Home, Mails, Work]", namen());
        click(sg, R.id.fab_group);
        assertFalse(prefs().getBoolean("groepalfabetisch", true));

        // In shortcut mode a plain tap starts nothing; a long press opens the main screen inside
        // Mails and finishes the folder screen.
        pickFolder("Mails");
        assertTrue(shadowOf(sg).getNextStartedActivity() == null);
        SelectGroup.listView.getOnItemLongClickListener().onItemLongClick(SelectGroup.listView, null, folderPosition("Mails"), 0);
        idle();
        Activity main = next(sg);
        assertTrue(main instanceof MainActivity);
        assertEquals(mails, MainActivity.parent);
        assertEquals("[Spam]", names(mails).toString());
        assertTrue(sg.isFinishing());
    }

    private String namen()
    {
        ArrayList<String> namen = new ArrayList<>();
        for (Groep g : SelectGroup.groupInfo) namen.add(g.getName());
        return namen.toString();
    }

    @Test
    public void securedFolderStaysClosedUntilTheFingerprint()
    {
        guideDone();
        ShadowFingerprintManager vinger = fingerprintSensor();
        // With bit 2 on Work, its subtree shows closed while bit 32 stays clear, so here the
        // closing comes from the secured bit and not from the stored open state.
        mappen(2);
        launch();
        Activity sg = snelkoppeling();
        assertEquals(wortel() + "|\u251C Work|\u2514 Home|", rijen());
        assertEquals(0, groupValue(work) & 32);

        // The first switch to the flat list with a secured folder shows a jsg_0030 notice;
        // confirming it stores "verborgenMappenMeldingOK", and the list then leaves out Mails, the
        // secured folder's child.
        click(sg, R.id.fab_group);
        AlertDialog melding = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jsg_0030), shadowOf(melding).getTitle().toString());
        melding.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("verborgenMappenMeldingOK", false));
        assertEquals("[" + wortel() + ", Home, Work]", namen());
        // The fingerprint menu item is visible here, and a successful scan brings Mails into the
        // flat list.
        assertTrue(((Toolbar) sg.findViewById(R.id.SGToolbar)).getMenu().findItem(R.id.action_fingerprint).isVisible());
        menu(sg, R.id.action_fingerprint);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        vinger.authenticationSucceeds();
        idle();
        assertEquals("[" + wortel() + ", Home, Mails, Work]", namen());

        // Back in the tree the secured folder shows closed again, but after the scan plus opens it
        // to 4 rows.
        click(sg, R.id.fab_group);
        assertEquals(wortel() + "|\u251C Work|\u2514 Home|", rijen());
        plusMin("Work");
        assertEquals(4, SelectGroup.groupInfo.size());
    }

    @Test
    public void pickerReturnsTheChosenFolder()
    {
        guideDone();
        mappen(0);
        Activity main = launch();
        // Opened from the editor of Work itself, the picker lists only the root and Home, leaving
        // out Work and its child Mails, and the root starts checked.
        Activity ci = editor(main, "Work");
        click(ci, R.id.bCIMap);
        Activity sg = next(ci);
        assertEquals(string(R.string.xsg_0005), ((TextView) sg.findViewById(R.id.tvSgTitle)).getText().toString());
        assertEquals("[" + wortel() + ", Home]", namen());
        assertEquals(0, SelectGroup.listView.getCheckedItemPosition());
        // Tapping Home finishes the picker at once, and the editor's folder button then reads
        // Home.
        SelectGroup.listView.performItemClick(null, 1, 1);
        assertTrue(sg.isFinishing());
        result(ci, sg);
        assertEquals("Home", ((Button) ci.findViewById(R.id.bCIMap)).getText().toString());

        // Shared text opens the share screen, whose picker shows all four rows.
        Activity at = start(resolved(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call Bob")));
        click(at, R.id.ATKiesMap);
        sg = next(at);
        assertEquals(string(R.string.xsg_0007), ((TextView) sg.findViewById(R.id.tvSgTitle)).getText().toString());
        assertEquals(4, SelectGroup.groupInfo.size());
        // Back from the share picker still returns RESULT_OK with -1 in key13 and jci_0005 in
        // key14, and the share screen's button then shows the root name.
        sg.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(sg).getResultCode());
        assertEquals(-1, shadowOf(sg).getResultIntent().getIntExtra("key13", 0));
        assertEquals(string(R.string.jci_0005), shadowOf(sg).getResultIntent().getStringExtra("key14"));
        result(at, sg);
        assertEquals(wortel(), ((Button) at.findViewById(R.id.ATKiesMap)).getText().toString());
        click(at, R.id.ATKiesMap);
        sg = next(at);
        pickFolder("Mails");
        result(at, sg);
        assertEquals("Mails", ((Button) at.findViewById(R.id.ATKiesMap)).getText().toString());
        // The chosen folder is also stored in "sharemaprecnr".
        assertEquals(mails, prefs().getInt("sharemaprecnr", 0));
    }
}
