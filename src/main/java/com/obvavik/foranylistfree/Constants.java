/*
 * Holds app-wide constants: the preferences file name, folder paths under shared storage, field
 * separators for text lines and backup files, and a set of theme tables. Every theme table has
 * exactly ten entries, and the same position in each table belongs to one theme, as the labels on
 * the folder colour tables show (0 blue, 1 black, 2 yellow, and so on). A theme number therefore
 * picks one entry from every table, so adding or removing a theme means changing every table at
 * the same position. The three storage directories are read from Environment once, when the class
 * is first loaded.
 */
package com.obvavik.foranylistfree;

import android.os.Environment;

import java.io.File;

public class Constants {
    // Instellingen
    public static final String FILENAME = "Preferences";

    // Huidige = laatst bijgewerkte backupversie
    public static final int HUIDIGEBACKUPVERSIE = 31;

    public static final int CONTACTS = 6;
    public static final int CONTACTS_PHOTO = 7;

    /**
     * All five ObvaVik paths are relative and start with OBVAVIK_FOLDER, so renaming that folder
     * means changing the other four strings as well.
     */
    public static final String ATTACHMENTS_FOLDER = "ObvaVik/Attachments";
    public static final String OBVAVIK_FOLDER = "ObvaVik";
    public static final String OBVAVIK_IMAGE_FOLDER = "ObvaVik/ObvaVik Images";
    public static final String OBVAVIK_VIDEO_FOLDER = "ObvaVik/ObvaVik Video recordings";
    public static final String OBVAVIK_VOICE_FOLDER = "ObvaVik/ObvaVik Voice recordings";
    public static final String WHATSAPP_MEDIA_FOLDER = "WhatsApp/Media";
    public static final double folderAlpha = 0.8;
    // grenzen van groepen waarin lijsten worden verdeeld:
    public static final int[] MAXAANTAL = { 100, 60, 30, 10 };

    public static final int CURRENT_LIST_VERSION_NUMBER = 3;

    public static final int trilling = 0;

    /**
     * Each separator is a one-character string made from a control character below the printable
     * range, which makes it unlikely to appear in text the user types.
     */
    public static final String PATH_SEPARATOR = ((char) 30) + ""; // scheidt de pad-elementen
    public static final String DELIMITER = ((char) 31) + "";      // scheidt de velden in een tekstregel
    public static final String LST_DELIMITER = ((char) 29) + "";  // scheidt de velden in een .LST-bestand
    /**
     * VR is two characters long, the field delimiter followed by a space, so splitting on
     * DELIMITER alone leaves a leading space on the following field.
     */
    public static final String VR = DELIMITER + " ";
    /**
     * This separator is two tildes, so any split has to match the whole two-character sequence and
     * not a single tilde.
     */
    public static final String BACKUP_SCHEIDINGSTEKEN = "~~";     // scheidt de velden in een tekstregel

    public static final String BACKUP_TRANSFER_FILENAME = "transfer_backup.csv";
    public static final String MANUAL_FILENAME = "obvavik.html";

    /**
     * These File values are fixed during class initialisation and are never read from Environment
     * again.
     */
    public static final File EXTERNAL_STORAGE_DIRECTORY =
            Environment.getExternalStorageDirectory();
    public static final File PICTURES_DIRECTORY =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    public static final File DOWNLOAD_DIRECTORY =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Text colours are #RRGGBB strings. Positions 1 and 6, labelled black and darkblue in the
     * folder colour tables, share the same light value, and those two positions also differ in
     * most of the tables below.
     */
    public static final String[] TEKSTKLEUR = {
        "#000000",
        "#e1e1e1",
        "#000000",
        "#000000",
        "#013160",
        "#630460",
        "#e1e1e1",
        "#101010",
        "#000000",
        "#3a2551"
    };
    /**
     * Only positions 1, 5 and 6 use their own folder icon. All other positions use the plain
     * folder_icon.
     */
    public static final int[] FOLDERSYMBOL = {
            R.drawable.folder_icon,
            R.drawable.folder_icon_black,
            R.drawable.folder_icon,
            R.drawable.folder_icon,
            R.drawable.folder_icon,
            R.drawable.folder_icon_pink,
            R.drawable.folder_icon_darkblue,
            R.drawable.folder_icon,
            R.drawable.folder_icon,
            R.drawable.folder_icon
    };
    /**
     * Positions 0 and 3 hold the same drawable here, as they do in most tables, because both are
     * labelled blue.
     */
    public static final int[] BEDRAGACHTERGROND = {
        R.drawable.frame_total_wit,
        R.drawable.frame_total_zwart,
        R.drawable.frame_total_geel,
        R.drawable.frame_total_wit,
        R.drawable.frame_total_blauw,
        R.drawable.frame_total_roze,
        R.drawable.frame_total_donkerblauw,
        R.drawable.frame_total_zand,
        R.drawable.frame_total_grijs,
        R.drawable.frame_total_paars
    };
    public static final int[] THEMACOLORBUTTON = {
        R.drawable.color_button_thema_wit,
        R.drawable.color_button_thema_zwart,
        R.drawable.color_button_thema_geel,
        R.drawable.color_button_thema_wit,
        R.drawable.color_button_thema_lichtblauw,
        R.drawable.color_button_thema_roze,
        R.drawable.color_button_thema_donkerblauw,
        R.drawable.color_button_thema_zand,
        R.drawable.color_button_thema_grijs,
        R.drawable.color_button_thema_paars
    };
    /**
     * These are string resource ids, not text, so they must be resolved through a Context before
     * they are shown.
     */
    public static final int[] THEMANAME = {
        R.string.xci_0020,
        R.string.xse_0005,
        R.string.xse_0010,
        R.string.xse_0015,
        R.string.xci_0025,
        R.string.xse_0025,
        R.string.xci_0055,
        R.string.xse_0035,
        R.string.xse_0038,
        R.string.xse_0039
    };
    /**
     * Positions 1 and 6 use layer drawables instead of plain ones. TABOFF follows the same
     * pattern, so keep the two tables paired when editing either.
     */
    public static final int[] TABON = {
        R.drawable.tab_aan_wit,
        R.drawable.tab_aan_zwart_layer,
        R.drawable.tab_aan_geel,
        R.drawable.tab_aan_wit,
        R.drawable.tab_aan_blauw,
        R.drawable.tab_aan_roze,
        R.drawable.tab_aan_donkerblauw_layer,
        R.drawable.tab_aan_zand,
        R.drawable.tab_aan_grijs,
        R.drawable.tab_aan_paars
    };
    public static final int[] TABOFF = {
        R.drawable.tab_uit_wit,
        R.drawable.tab_uit_zwart_layer,
        R.drawable.tab_uit_geel,
        R.drawable.tab_uit_wit,
        R.drawable.tab_uit_blauw,
        R.drawable.tab_uit_roze,
        R.drawable.tab_uit_donkerblauw_layer,
        R.drawable.tab_uit_zand,
        R.drawable.tab_uit_grijs,
        R.drawable.tab_uit_paars
    };
    /**
     * THEME holds exactly the same ten drawables as THEMACOLORBUTTON, in the same order, so a
     * change to one needs the same change in the other.
     */
    public static final int[] THEME = {
        R.drawable.color_button_thema_wit,
        R.drawable.color_button_thema_zwart,
        R.drawable.color_button_thema_geel,
        R.drawable.color_button_thema_wit,
        R.drawable.color_button_thema_lichtblauw,
        R.drawable.color_button_thema_roze,
        R.drawable.color_button_thema_donkerblauw,
        R.drawable.color_button_thema_zand,
        R.drawable.color_button_thema_grijs,
        R.drawable.color_button_thema_paars
    };
    public static final int[] secondFabDrawable = {
        R.drawable.oval_blauw,
        R.drawable.oval_oranje,
        R.drawable.oval_paars,
        R.drawable.oval_blauw,
        R.drawable.oval_marineblauw,
        R.drawable.oval_donkerrood,
        R.drawable.oval_blauw,
        R.drawable.oval_groen,
        R.drawable.oval_grijs,
        R.drawable.oval_paars
    };
    /**
     * Unlike the tables above, this array and the colour tables after it lack final, so the array
     * reference itself can be replaced at runtime.
     */
    public static String[] secondFabColor = new String[]{
        "#0a71af",
        "#ff8b02",
        "#5d2d78",
        "#0a71af",
        "#155e7f",
        "#860e45",
        "#0168a6",
        "#126970",
        "#50534d",
        "#593c60"
    };
    /**
     * Each theme has three ARGB ints. In every row except row 1, the middle value has a higher
     * alpha than the two outer ones. Hex literals above 0x7fffffff are legal Java ints and come
     * out negative, which is the usual form for Android colour ints.
     */
    public static int[][] secondDeviderLineColor = new int[][]{
        { 0xaa0a71af, 0xff0a71af, 0xaa0a71af },
        { 0x88ff8b02, 0x88ff8b02, 0x88ff8b02 },
        { 0xaa5d2d78, 0xff5d2d78, 0xaa5d2d78 },
        { 0xaa0a71af, 0xff0a71af, 0xaa0a71af },
        { 0xaa155e7f, 0xff155e7f, 0xaa155e7f },
        { 0xaa860e45, 0xff860e45, 0xaa860e45 },
        { 0x990168a6, 0xee0168a6, 0x990168a6 },
        { 0xaa126970, 0xff126970, 0xaa126970 },
        { 0x8850534d, 0xcc50534d, 0x8850534d },
        { 0x88593c60, 0xcc593c60, 0x88593c60 }
    };
    public static String[] achtergrondkleur = new String[]{
        "#ffffff",
        "#282828",
        "#ffffd8",
        "#ffffff",
        "#caeffe",
        "#ffcfe4",
        "#1a2635",
        "#e1dcc6",
        "#e3e5d7",
        "#d6cae1"
    };
    /**
     * Matches TEKSTKLEUR except at positions 1 and 6, which carry an alpha byte first in the
     * #AARRGGBB form that Color.parseColor accepts.
     */
    public static String[] tabAppTekstkleur = new String[]{
            "#000000",
            "#aae1e1e1",
            "#000000",
            "#000000",
            "#013160",
            "#630460",
            "#aae1e1e1",
            "#101010",
            "#000000",
            "#3a2551"
    };
    public static String[] pressed = new String[]{
        "#cecece",
        "#464646",
        "#e2e3b8",
        "#cecece",
        "#aad8eb",
        "#efa1c2",
        "#43576f",
        "#b8b4a2",
        "#c5c7bb",
        "#b2a8c0"
    };
    /**
     * Only two values are used: one at positions 1 and 6, and a second at positions 4 and 5 that
     * differs from the rest.
     */
    public static String[] group = new String[]{
        "#c4df9b",
        "#037b3d",
        "#c4df9b",
        "#c4df9b",
        "#b0ffb7",
        "#b0ffb7",
        "#037b3d",
        "#c4df9b",
        "#c4df9b",
        "#c4df9b"
    };
    // touch-selected themakleur
    public static String[] selected = new String[]{
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e"
    };
    // rood
    public static String[] rood = new String[]{
        "#fe6e6e",
        "#7d1515",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#fe6e6e",
        "#7d1515",
        "#fd645c",
        "#fe6e6e",
        "#fe6e6e"
    };
    /**
     * fourthFolderColor repeats these colours with an alpha byte added, except at positions 1 and
     * 6.
     */
    public static String[] backColor = new String[]{
        "#0168a6",
        "#222222",
        "#52256c",
        "#0168a6",
        "#0d5372",
        "#6d0b38",
        "#1a2635",
        "#0b5c63",
        "#50534d",
        "#593c60"
    };
    /**
     * Six-digit and eight-digit colour strings are mixed here. Both forms parse, and the
     * eight-digit ones are fully opaque.
     */
    public static String[] playButtonColor = new String[]{
            "#ffffffff",
            "#e1e1e1",
            "#ffffffff",
            "#ffffffff",
            "#ffffffff",
            "#ffffffff",
            "#e1e1e1",
            "#ffffffff",
            "#ffffffff",
            "#ffffffff"
    };
    // statusbalk kleur
    public static String[] statusBarColor = new String[]{
        "#015a8f",
        "#141414",
        "#441f5a",
        "#015a8f",
        "#0b4761",
        "#560027",
        "#121b25",
        "#0a4d53",
        "#30332e",
        "#261736"
    };

    /**
     * Equals statusBarColor with a fully opaque alpha byte added, except at positions 1 and 6,
     * which use a translucent value instead.
     */
    public static String[] secundairyFolderColor = new String[]{
            "#ff015a8f", // blue
            "#99ffffff", // black
            "#ff441f5a", // yellow
            "#ff015a8f", // blue
            "#ff0b4761", // lightblue
            "#ff560027", // pink
            "#99ffffff", // darkblue
            "#ff0a4d53", // earth
            "#ff30332e", // grey
            "#ff261736"  // purple
    };


    /**
     * Only positions 1 and 6 are partly transparent. Every other entry is opaque.
     */
    public static String[] thirdFolderColor = new String[]{
            "#ffbbbbbb", // blue
            "#66ed1c24", // black
            "#ffc7c7a7", // yellow
            "#ffbbbbbb", // blue
            "#ff9ccbde", // lightblue
            "#ffe1a3be", // pink
            "#4400aeef", // darkblue
            "#ffb8b4a2", // earth
            "#ffaeafa5", // grey
            "#ffaba0ba"  // purple
    };

    public static String[] fourthFolderColor = new String[]{
            "#ee0168a6", // blue
            "#770e9393", // black
            "#f052256c", // yellow
            "#ee0168a6", // blue
            "#ee0d5372", // lightblue
            "#dd6d0b38", // pink
            "#44ffffff", // darkblue
            "#f80b5c63", // earth
            "#f850534d", // grey
            "#f8593c60"  // purple
    };

    /**
     * These action strings lack final, so they are ordinary static fields and not compile-time
     * constants.
     */
    public static String INIT_ACTION = "action.init";
    public static String PREV_ACTION = "action.prev";
    public static String PLAY_ACTION = "action.play";
    public static String NEXT_ACTION = "action.next";
    public static String STARTFOREGROUND_ACTION = "startforeground";
    public static String STOPFOREGROUND_ACTION = "stopforeground";
    public static String MAIN_ACTION = "action.main";

}
