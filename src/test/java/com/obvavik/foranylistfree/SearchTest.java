/*
 * Tests the search screen opened by R.id.nb_ll_zoeken. zoek() types a term and presses search, and
 * resultaten() reads the rows back. The tests check which notes match and how a tap or long press
 * hands off to the editor or the list. They also check how back behaves, and that matches in a
 * secured folder wait for a fingerprint.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Search over all notes. */
public class SearchTest extends AppTest
{
    /**
     * Fails unless the activity opened from the navigation item is Zoeken.
     */
    private Activity zoeken()
    {
        Activity main = launch();
        click(main, R.id.nb_ll_zoeken);
        Activity zoeken = next(main);
        assertTrue(zoeken instanceof Zoeken);
        return zoeken;
    }

    private void zoek(Activity zoeken, String term)
    {
        type(zoeken, R.id.etZoekterm, term);
        click(zoeken, R.id.bZoek);
    }

    /**
     * Row names carry <b> tags around the matched text. Sorting makes the check independent of row
     * order.
     */
    private static ArrayList<String> resultaten(Activity zoeken)
    {
        ListView lijst = zoeken.findViewById(R.id.Sl_Listview);
        ArrayList<String> namen = new ArrayList<>();
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            namen.add(((Item) lijst.getAdapter().getItem(i)).getName());
        }
        Collections.sort(namen);
        return namen;
    }

    /**
     * The name must be given with its tags, as the row shows it; returns -1 if absent.
     */
    private static int rij(Activity zoeken, String naam)
    {
        ListView lijst = zoeken.findViewById(R.id.Sl_Listview);
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            if (naam.equals(((Item) lijst.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void matchesInBoldATapEditsALongPressOpensTheListAndBackClearsThenLeaves()
    {
        guideDone();
        noteOrGroup("Bread", 0, false, false);
        noteOrGroup("Milk", 0, false, false);
        int zuivel = noteOrGroup("Dairy", 0, false, true);
        noteOrGroup("Cheese", zuivel, false, false);
        noteOrGroup("Buttermilk", zuivel, false, false);
        noteOrGroup("MILK shake", 0, false, false);
        Activity zoeken = zoeken();
        // Matching ignores case but keeps each note's own case inside the tags, and it reaches
        // into groups such as Dairy. Sorted, "<b>MILK</b> shake" comes before "<b>Milk</b>"
        // because 'I' sorts before 'i'. "Butter<b>milk</b>" comes last because '<' sorts before
        // 'B'.
        zoek(zoeken, "mIlK");
        assertEquals("[<b>MILK</b> shake, <b>Milk</b>, Butter<b>milk</b>]", resultaten(zoeken).toString());

        ListView lijst = zoeken.findViewById(R.id.Sl_Listview);
        // A tap opens an intermediate MainActivity with justEdit set. That activity opens
        // ChangeItem, with key1 indexing DynamicListView.mItemList2.
        lijst.performItemClick(null, rij(zoeken, "Butter<b>milk</b>"), 0);
        idle();
        Activity bewerk = next(zoeken);
        assertTrue(MainActivity.justEdit);
        Activity editor = next(bewerk);
        assertTrue(editor instanceof ChangeItem);
        assertEquals("Buttermilk", DynamicListView.mItemList2.get(editor.getIntent().getIntExtra("key1", -1)).getName());
        click(editor, R.id.bCIOk);
        result(bewerk, editor);
        assertTrue(bewerk.isFinishing());
        assertFalse(MainActivity.justEdit);

        zoeken = zoeken();
        zoek(zoeken, "milk");
        lijst = zoeken.findViewById(R.id.Sl_Listview);
        // A long press finishes search and opens Dairy. MainActivity.positie holds Dairy's place
        // at the level above and Buttermilk's place at the current level.
        lijst.getOnItemLongClickListener().onItemLongClick(lijst, null, rij(zoeken, "Butter<b>milk</b>"), 0);
        idle();
        assertTrue(zoeken.isFinishing());
        Intent map = started(zoeken);
        assertEquals(zuivel, map.getIntExtra("sleutel1", 0));
        assertEquals("Dairy", names(0).get(MainActivity.positie.get(MainActivity.niveau - 1)));
        assertEquals("Buttermilk", names(zuivel).get(MainActivity.positie.get(MainActivity.niveau)));

        zoeken = zoeken();
        zoek(zoeken, "milk");
        // The first back press clears the term and the results and stays on the screen; the second
        // leaves for MainActivity.
        click(zoeken, R.id.bTerug);
        assertEquals("", ((android.widget.EditText) zoeken.findViewById(R.id.etZoekterm)).getText().toString());
        assertEquals(0, ((ListView) zoeken.findViewById(R.id.Sl_Listview)).getAdapter().getCount());
        assertFalse(zoeken.isFinishing());
        click(zoeken, R.id.bTerug);
        assertTrue(zoeken.isFinishing());
        assertEquals(MainActivity.class.getName(), started(zoeken).getComponent().getClassName());
    }

    @Test
    public void resultsInASecuredFolderWaitForTheFingerprint()
    {
        ShadowFingerprintManager sensor = fingerprintSensor();
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        int kluis = noteOrGroup("Vault", 0, false, true);
        DataBase db = db();
        // Marks Vault through updateGroup so that its contents need a fingerprint, as the steps
        // below show.
        db.updateGroup(kluis, 1 | 2);
        db.close();
        noteOrGroup("Milk money", kluis, false, false);

        Activity zoeken = zoeken();
        zoek(zoeken, "bread");
        // A term with no match leaves the list empty.
        assertEquals("[]", resultaten(zoeken).toString());
        zoek(zoeken, "milk");
        // A term that matches inside Vault opens the fingerprint dialog. Until the fingerprint
        // succeeds, even the match outside Vault is held back.
        Dialog vinger = ShadowDialog.getLatestDialog();
        assertTrue(vinger.isShowing());
        assertEquals("[]", resultaten(zoeken).toString());
        sensor.authenticationSucceeds();
        idle();
        assertFalse(vinger.isShowing());
        // Once the sensor accepts, the dialog closes and matches from inside and outside Vault are
        // both listed.
        assertEquals("[<b>Milk</b>, <b>Milk</b> money]", resultaten(zoeken).toString());
    }
}
