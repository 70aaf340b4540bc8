/*
 * Drives the KiesThema screen, opened through drawerRow(…, 2), and checks what its choices change.
 * A colour button finishes the screen and starts a new KiesThema, which kleur follows. The FAB
 * button and the folder in the preview list's first row step through codes held in KiesThema's
 * static fields. OK writes the theme and codes to preferences, recolours a Today widget and starts
 * StartActivity. Back starts MainActivity and leaves the stored values as they were.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class ThemeScreenTest extends AppTest
{
    @Test
    public void aColourFabAndFolderAreChosenInThePreviewAndSaved()
    {
        guideDone();
        // A widget built from the white layout first shows 0xFFFFFFFF, so the later 0xFF1E1E1E
        // proves that saving the black theme redraws it.
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app()));
        int widget = home.createWidget(TodayWidgetProvider.class, R.layout.todaywidget_layout_white);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) home.getViewFor(widget).getBackground()).getColor());
        Activity thema = drawerRow(launch(), 2);
        assertTrue(thema instanceof KiesThema);
        // With no stored theme the toolbar uses backColor[3], the same index the white button
        // later sets as sTheme.
        assertEquals(Color.parseColor(Constants.backColor[3]), toolbar(thema));

        thema = kleur(thema, R.id.bblackbotton);
        assertEquals(1, themeUtils.sTheme);
        assertEquals(Color.parseColor(Constants.backColor[1]), toolbar(thema));
        // One FAB click on theme 1 takes the drawable and pointer colour from index 1 of
        // secondFabDrawable and secondFabColor; OK later stores this as fabColorCodeBlack 2.
        click(thema, R.id.fab_kies_theme_plus);
        assertEquals(Constants.secondFabDrawable[1], shadowOf(thema.findViewById(R.id.fab_kies_theme_plus).getBackground()).getCreatedFromResId());
        assertEquals(Color.parseColor(Constants.secondFabColor[1]), KiesThema.thema_pointerColor);

        // Each click on the folder steps its code. After three clicks the count text is white,
        // after four it is back to thema_DefaultTextColor, and after five folderCode reads 2, the
        // value saved as folderCodeBlack.
        map(thema).performClick();
        map(thema).performClick();
        map(thema).performClick();
        assertEquals(0xFFFFFFFF, aantal(thema).getCurrentTextColor());
        map(thema).performClick();
        assertEquals(KiesThema.thema_DefaultTextColor, aantal(thema).getCurrentTextColor());
        map(thema).performClick();
        assertEquals(2, KiesThema.folderCode);

        click(thema, R.id.bSettingsOk);
        assertTrue(thema.isFinishing());
        assertEquals(1, prefs().getInt("thema", 0));
        assertEquals(2, prefs().getInt("fabColorCodeBlack", 0));
        assertEquals(2, prefs().getInt("folderCodeBlack", 0));
        // Yellow was never touched yet still gets 1 written, the same value getFabColorCode
        // returns when the key is unset.
        assertEquals(1, prefs().getInt("fabColorCodeYellow", 0));
        assertEquals(0xFF1E1E1E, ((ColorDrawable) home.getViewFor(widget).getBackground()).getColor());
        assertEquals(StartActivity.class.getName(), started(thema).getComponent().getClassName());
    }

    @Test
    public void cancelKeepsTheSavedThemeAndDefaultResetsToWhite()
    {
        guideDone();
        // The stored theme 4 and white FAB code 2 are the values that leaving with back must keep.
        prefs().edit().putInt("thema", 4).putInt("fabColorCodeWhite", 2).commit();
        Activity thema = drawerRow(launch(), 2);
        assertEquals(4, themeUtils.sTheme);
        thema = kleur(thema, R.id.bwhitebotton);
        assertEquals(3, themeUtils.sTheme);
        assertEquals(Constants.secondFabDrawable[3], shadowOf(thema.findViewById(R.id.fab_kies_theme_plus).getBackground()).getCreatedFromResId());

        thema = kleur(thema, R.id.bpinkbotton);
        // The action_sstandaard item restarts the screen on the white theme 3 with
        // fabColorCodeWhite 1 and the oval FAB, even though pink was chosen just before.
        menu(thema, R.id.action_sstandaard);
        thema = next(thema);
        assertEquals(3, themeUtils.sTheme);
        assertEquals(1, KiesThema.fabColorCodeWhite);
        assertEquals(R.drawable.oval, shadowOf(thema.findViewById(R.id.fab_kies_theme_plus).getBackground()).getCreatedFromResId());
        // This folder click changes a code that is not saved; back must not store it, so
        // folderCodeWhite stays absent.
        map(thema).performClick();

        thema.onBackPressed();
        assertTrue(thema.isFinishing());
        Intent terug = started(thema);
        assertEquals(MainActivity.class.getName(), terug.getComponent().getClassName());
        // Back starts MainActivity with sleutel1 set to 0, and building that intent puts sTheme
        // back to the stored 4.
        assertEquals(0, terug.getIntExtra("sleutel1", -1));
        assertEquals(4, prefs().getInt("thema", 0));
        assertEquals(2, prefs().getInt("fabColorCodeWhite", 0));
        assertFalse(prefs().contains("folderCodeWhite"));
        build(terug);
        assertEquals(4, themeUtils.sTheme);
    }

    /** A colour button: the screen starts itself anew in that colour. */
    private Activity kleur(Activity thema, int knop)
    {
        click(thema, knop);
        assertTrue(thema.isFinishing());
        Activity nieuw = next(thema);
        assertTrue(nieuw instanceof KiesThema);
        return nieuw;
    }

    private static int toolbar(Activity thema)
    {
        // Returns the toolbar colour as an int, for comparison with Color.parseColor of the
        // Constants entries.
        return ((ColorDrawable) thema.findViewById(R.id.KTToolbar).getBackground()).getColor();
    }

    /** The folder of the first group in the preview list. */
    private static View map(Activity thema)
    {
        return rij(thema).findViewById(R.id.groep);
    }

    private static TextView aantal(Activity thema)
    {
        return rij(thema).findViewById(R.id.getal);
    }

    private static View rij(Activity thema)
    {
        // Asks the adapter for a new view of position 0 without a view to reuse, so each call from
        // map or aantal sees the state after the last click.
        ListView lijst = thema.findViewById(R.id.thema_listview);
        return lijst.getAdapter().getView(0, null, lijst);
    }
}
