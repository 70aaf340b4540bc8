/*
 * Tests the search field of the Persons list. Typing in it narrows the list to names that contain
 * the text, ignoring case; while text is present, the add button shows a back arrow, and tapping
 * it clears the text. Tapping a filtered row opens the editor for that person's position in the
 * full list and also clears the filter. plusIcoon() tells the two button icons apart by their
 * drawable resource, and tikZoekveld() gives the field focus the way a tap does.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

/** The search field of the Persons list. */
public class PerLocFilterTest extends AppTest
{
    private int plusIcoon(Activity activity)
    {
        // Robolectric's drawable shadow reports the resource id the image was created from, which
        // is how the test can compare icons.
        return shadowOf(((ImageButton) activity.findViewById(R.id.fab_add)).getDrawable()).getCreatedFromResId();
    }

    /** A tap on the search field: it takes the focus. */
    private void tikZoekveld(Activity activity)
    {
        activity.findViewById(R.id.MA_etZoekPerLoc).requestFocus();
        // Runs whatever the focus change posts before any text is typed.
        idle();
    }

    @Test
    public void theFilterIgnoresCaseThePlusClearsItAndAResultOpensAtItsRealRow()
    {
        guideDone();
        // a phone in touch mode, as a finger uses it: no field has the focus until it is tapped
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity persons = persons();
        for (String naam : new String[] {"Anna", "Bart", "Johanna"}) {
            add(persons, naam);
        }
        assertEquals("[Anna, Bart, Johanna]", listNames(persons).toString());

        tikZoekveld(persons);
        // "ANNA" matches both Anna and Johanna: case is ignored and the match can be anywhere in
        // the name.
        type(persons, R.id.MA_etZoekPerLoc, "ANNA");
        assertEquals("[Anna, Johanna]", listNames(persons).toString());
        assertEquals(R.drawable.ic_arrow_back_white_normal_size_white, plusIcoon(persons));
        click(persons, R.id.fab_add);
        // The tap on the button clears the text in the static search field, restores the full list
        // and brings back the plus icon.
        assertEquals("", MainActivity.etZoekPerloc.getText().toString());
        assertEquals("[Anna, Bart, Johanna]", listNames(persons).toString());
        assertEquals(R.drawable.fab_add_white, plusIcoon(persons));

        tikZoekveld(persons);
        type(persons, R.id.MA_etZoekPerLoc, "han");
        assertEquals("[Johanna]", listNames(persons).toString());
        // Position 0 of the filtered list is Johanna; the editor gets key1 = 2, her index in the
        // full list [Anna, Bart, Johanna], not the filtered position.
        MainActivity.listView.performItemClick(null, 0, 0);
        idle();
        Intent editor = started(persons);
        assertEquals(ChangeItem.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("key1", -1));
        assertTrue(MainActivity.etZoekPerloc.getText().toString().isEmpty());
        assertEquals("[Anna, Bart, Johanna]", listNames(persons).toString());
    }
}
