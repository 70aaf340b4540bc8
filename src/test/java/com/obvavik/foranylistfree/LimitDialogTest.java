/*
 * Checks the folder limit. When the limit is reached, saving a note as a folder shows a dialog
 * instead and the note stays a plain note. Without the extra setting the limit is ten folders; the
 * dialog's store button opens the store, turns extra on, and the next attempt then saves. With
 * extra the limit is fifteen and that button is hidden. mappen seeds the folders, maakMap drives
 * the editor and returns the dialog, and apple reads the note back from the database.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LimitDialogTest extends AppTest
{
    /**
     * Main screen of the running test; maakMap opens the editor from it.
     */
    private Activity main;

    @Test
    public void theEleventhFolderShowsTheDialogWhoseStoreButtonSetsExtra()
    {
        guideDone();
        // Ten root folders already exist, so Apple would be the eleventh.
        mappen(10);
        main = launch();
        add(main, "Apple");

        Dialog melding = maakMap("Apple");
        assertFalse(apple().getGroup());
        View extra = melding.findViewById(R.id.blb_extra);
        assertEquals(View.VISIBLE, extra.getVisibility());
        // The dialog text holds a market link, found by reading the URLSpans of its message.
        URLSpan[] link = ((Spanned) ((TextView) melding.findViewById(R.id.tvlb_tekst)).getText()).getSpans(0, 1000, URLSpan.class);
        assertEquals("market://details?id=com.obvavik.obvavik", link[0].getURL());

        // The click opens the app's own store page with ACTION_VIEW, stores extra in preferences
        // and MainActivity.extra, and closes the dialog. The retry below then saves Apple as a
        // folder.
        extra.performClick();
        idle();
        Intent winkel = started(main);
        assertEquals(Intent.ACTION_VIEW, winkel.getAction());
        assertEquals(Uri.parse("market://details?id=com.obvavik.foranylistfree"), winkel.getData());
        assertTrue(prefs().getBoolean("extra", false));
        assertTrue(MainActivity.extra);
        assertFalse(melding.isShowing());

        Activity editor = editor(main, "Apple");
        click(editor, R.id.cbCIGroep);
        click(editor, R.id.bCIOk);
        result(main, editor);
        assertTrue(apple().getGroup());
    }

    @Test
    public void withExtraTheLimitIsFifteenAndAStoredGoodwillDoesNotRaiseIt()
    {
        guideDone();
        // A stored goodwill of 95 is read as 0 by MainActivity and leaves the limit at fifteen.
        prefs().edit().putBoolean("extra", true).putInt("goodwill", 95).commit();
        mappen(15);
        main = launch();
        assertEquals(0, MainActivity.goodwill);
        add(main, "Apple");

        Dialog melding = maakMap("Apple");
        assertFalse(apple().getGroup());
        assertEquals(View.GONE, melding.findViewById(R.id.blb_extra).getVisibility());
    }

    /** Ticks "folder" in the note's editor and saves: the limit dialog shows instead. */
    private Dialog maakMap(String naam)
    {
        Activity editor = editor(main, naam);
        click(editor, R.id.cbCIGroep);
        click(editor, R.id.bCIOk);
        // Reset before the result is delivered, so getLatestDialog can only return a dialog opened
        // by this save.
        ShadowDialog.reset();
        result(main, editor);
        Dialog melding = ShadowDialog.getLatestDialog();
        assertTrue("no limit dialog", melding != null && melding.isShowing());
        return melding;
    }

    private Item apple()
    {
        DataBase db = db();
        try {
            // Reads the root items again on each call, so group changes made by the screen are
            // seen.
            for (Item item : db.getItems2(0, false, false, false, false, false)) {
                if ("Apple".equals(item.getName())) {
                    return item;
                }
            }
            throw new AssertionError("no Apple");
        } finally {
            db.close();
        }
    }

    private void mappen(int aantal)
    {
        DataBase db = db();
        for (int i = 1; i <= aantal; i++) {
            db.createEntry("Folder " + i, i, 0, Color.BLACK, 0, false, true, 0, 0);
        }
        db.close();
    }
}
