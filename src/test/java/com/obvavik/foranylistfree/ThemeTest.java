/*
 * Checks themeUtils against the theme screen. getFolderSymbol must draw the same pixels as the
 * preview for every symbol kind 1 to 4 and colour index 0 to 9. getFolderCode and getFabColorCode
 * must read back the preferences that KiesThema saves. teken renders drawables into 32 by 32
 * bitmaps that are compared with Bitmap.sameAs, and voorbeeld builds the expected image from a
 * resource and an optional tint.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which sameAs needs in order to
 * tell the symbols apart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest extends AppTest
{
    private static Bitmap teken(Drawable d)
    {
        // Both sides of each comparison use this same size and ARGB_8888 config, so sameAs
        // compares bitmaps of equal shape.
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 32, 32);
        d.draw(new Canvas(b));
        return b;
    }

    /** The symbol as the theme preview (ThemaArrayAdapter) draws it. */
    private Bitmap voorbeeld(int res, String kleur)
    {
        // mutate gives this drawable its own state, so the tint does not carry over to other
        // drawables loaded from the same resource.
        Drawable d = AppCompatResources.getDrawable(app(), res).mutate();
        if (kleur != null) {
            d = DrawableCompat.wrap(d);
            DrawableCompat.setTint(d, Color.parseColor(kleur));
        }
        return teken(d);
    }

    @Test
    public void eachFolderCodeGivesTheSymbolThatTheThemePreviewShows()
    {
        guideDone();
        Activity main = launch();
        for (int t = 0; t <= 9; t++) {
            // Kind 1 takes the untinted FOLDERSYMBOL resource for the index. Kinds 2, 3 and 4 tint
            // a template with the colour at that index from the secondary, third or fourth colour
            // list, and kinds 3 and 4 share folder_icon_general.
            assertTrue("1/" + t, teken(themeUtils.getFolderSymbol(main, 1, t)).sameAs(voorbeeld(Constants.FOLDERSYMBOL[t], null)));
            assertTrue("2/" + t, teken(themeUtils.getFolderSymbol(main, 2, t)).sameAs(voorbeeld(R.drawable.folder_icon_template, Constants.secundairyFolderColor[t])));
            assertTrue("3/" + t, teken(themeUtils.getFolderSymbol(main, 3, t)).sameAs(voorbeeld(R.drawable.folder_icon_general, Constants.thirdFolderColor[t])));
            assertTrue("4/" + t, teken(themeUtils.getFolderSymbol(main, 4, t)).sameAs(voorbeeld(R.drawable.folder_icon_general, Constants.fourthFolderColor[t])));
        }
        // These checks keep the loop from passing on identical images: kinds 3 and 4 differ at
        // index 0, and kind 1 differs between index 5 and index 0.
        assertFalse(teken(themeUtils.getFolderSymbol(main, 3, 0)).sameAs(teken(themeUtils.getFolderSymbol(main, 4, 0))));
        assertFalse(teken(themeUtils.getFolderSymbol(main, 1, 5)).sameAs(teken(themeUtils.getFolderSymbol(main, 1, 0))));
    }

    @Test
    public void theCodesAreReadUnderTheKeysThatKiesThemaWrites()
    {
        guideDone();
        Activity main = launch();
        // unset: the defaults with which MainActivity opens the theme picker
        for (int t = 0; t <= 9; t++) {
            // Worked defaults: indices 0, 3 and 6 give folder code 2 and the other indices 1,
            // while every FAB code defaults to 1.
            assertEquals(t == 0 || t == 3 || t == 6 ? 2 : 1, themeUtils.getFolderCode(prefs(), t));
            assertEquals(1, themeUtils.getFabColorCode(prefs(), t));
        }

        Activity kies = build(new Intent(main, KiesThema.class));
        // The distinct values 11 to 19 and 21 to 29 let each saved key be traced back to the
        // static field it came from after OK.
        KiesThema.folderCodeBlack = 11;
        KiesThema.folderCodeYellow = 12;
        KiesThema.folderCodeWhite = 13;
        KiesThema.folderCodeBlue = 14;
        KiesThema.folderCodePink = 15;
        KiesThema.folderCodeDarkblue = 16;
        KiesThema.folderCodeSand = 17;
        KiesThema.folderCodeGrey = 18;
        KiesThema.folderCodePurple = 19;
        KiesThema.fabColorCodeBlack = 21;
        KiesThema.fabColorCodeYellow = 22;
        KiesThema.fabColorCodeWhite = 23;
        KiesThema.fabColorCodeBlue = 24;
        KiesThema.fabColorCodePink = 25;
        KiesThema.fabColorCodeDarkblue = 26;
        KiesThema.fabColorCodeSand = 27;
        KiesThema.fabColorCodeGrey = 28;
        KiesThema.fabColorCodePurple = 29;
        click(kies, R.id.bSettingsOk);

        // theme 0 (the old white with a blue bar) shares the White keys with theme 3
        int[] code = {3, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        for (int t = 0; t <= 9; t++) {
            // Example: theme 2 must read 12 and 22, the Yellow fields, and theme 0 must read 13
            // and 23.
            assertEquals(10 + code[t], themeUtils.getFolderCode(prefs(), t));
            assertEquals(20 + code[t], themeUtils.getFabColorCode(prefs(), t));
        }
    }
}
