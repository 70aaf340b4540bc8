package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public class themeUtils
{
    // Index 0..9 into every theme table of Constants; the preference "thema" defaults to 3 (white).
    public static int sTheme = 3;

    // Preference key suffix per theme; themes 0 and 3 share the White keys, as in KiesThema.
    private static final String[] NAAM = {"White", "Black", "Yellow", "White", "Blue", "Pink", "Darkblue", "Sand", "Grey", "Purple"};

    // Must be called before setContentView. Themes 1 (black) and 6 (dark blue) are dark.
    public static void onActivityCreateSetTheme(Activity activity)
    {
        activity.setTheme(sTheme == 1 || sTheme == 6 ? R.style.AppTheme_Dark : R.style.AppTheme);
    }

    // Switches the theme live by restarting the activity; the callers store the theme themselves.
    public static void changeToTheme(Activity activity, int theme)
    {
        sTheme = theme;
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
        activity.overridePendingTransition(0, 0);
    }

    public static int getFabColorCode(SharedPreferences voorkeuren, int theme)
    {
        if (theme < 0 || theme > 9) return 1;
        return voorkeuren.getInt("fabColorCode" + NAAM[theme], 1);
    }

    public static int getFolderCode(SharedPreferences voorkeuren, int theme)
    {
        if (theme < 0 || theme > 9) return 1;
        return voorkeuren.getInt("folderCode" + NAAM[theme], (theme == 0 || theme == 3 || theme == 6) ? 2 : 1);
    }

    // The folder symbol of the list rows, as ThemaArrayAdapter shows it in the theme preview.
    public static Drawable getFolderSymbol(Context context, int folderCode, int theme)
    {
        String kleur;
        int symbool = R.drawable.folder_icon_general;
        switch (folderCode) {
            case 2: symbool = R.drawable.folder_icon_template;
                    kleur = Constants.secundairyFolderColor[theme]; break;
            case 3: kleur = Constants.thirdFolderColor[theme]; break;
            case 4: kleur = Constants.fourthFolderColor[theme]; break;
            default: return AppCompatResources.getDrawable(context, Constants.FOLDERSYMBOL[theme]);
        }
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, symbool).mutate());
        DrawableCompat.setTint(drawable, Color.parseColor(kleur));
        return drawable;
    }
}
