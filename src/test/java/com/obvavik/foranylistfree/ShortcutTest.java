/*
 * Robolectric tests for launcher shortcuts made in ShortCutActivity. Configuring lists the entries
 * of the chosen category and takes a label, and OK returns the shortcut intent in the result. That
 * intent starts StartActivity in a fresh task, which opens the target folder, with the folders
 * above it on the back stack. StartActivity shows a message instead when the folder is gone, or
 * when a sensor is present and the folder is secured. Shortcuts are made first and started after
 * the database has changed, which is how stale shortcuts are tested.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Launcher shortcuts: made in ShortCutActivity and started from the home screen. */
public class ShortcutTest extends AppTest
{
    @Test
    public void aFolderShortcutOpensTheFolderWithItsPathBehindItUntilItIsDeleted()
    {
        guideDone();
        int work = noteOrGroup("Work", 0, false, true);
        int reports = noteOrGroup("Reports", work, false, true);
        noteOrGroup("March", reports, false, false);
        noteOrGroup("Zoo", 0, false, true);
        noteOrGroup("Milk", 0, false, false);

        Activity config = configure();
        click(config, R.id.config_other);
        // The other category lists folders from every depth, sorted by name; the notes March and
        // Milk are not offered.
        assertEquals(Arrays.asList("Reports", "Work", "Zoo"), rows(config));
        pick(config, "Reports");
        // Picking an entry fills the label with its name; the label typed afterwards becomes the
        // shortcut name.
        assertEquals("Reports", ((EditText) config.findViewById(R.id.config_widget_label)).getText().toString());
        type(config, R.id.config_widget_label, "Monthly");
        Intent shortcut = make(config);
        assertEquals("Monthly", shadowOf(config).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shadowOf(config).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertTrue(icon.resourceName.endsWith("wfolder"));
        assertEquals(StartActivity.class.getName(), shortcut.getComponent().getClassName());
        // Both flags must be set, so starting the shortcut clears whatever task the app had open.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                shortcut.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        Activity main = start(shortcut);
        assertEquals(reports, MainActivity.parent);
        assertEquals(Arrays.asList("March"), shown());
        main.onBackPressed();
        idle();
        // Back from Reports leads to its parent Work, because the shortcut opens the path above it
        // too.
        main = next(main);
        assertEquals(work, MainActivity.parent);
        assertEquals(Arrays.asList("Reports"), shown());

        DataBase db = db();
        db.deleteEntry(db.getSingleItem(reports, false));
        db.close();
        start(shortcut);
        assertEquals(string(R.string.jsa_0005), toast());
        // A shortcut to a deleted folder shows jsa_0005 and opens the root.
        assertEquals(0, MainActivity.parent);
    }

    @Test
    public void eachCategoryListsItsOwnEntriesOrSaysThereAreNone()
    {
        guideDone();
        Activity config = configure();
        click(config, R.id.config_person);
        // Each empty category shows its own message in tvScaMelding instead of a list.
        assertEquals(string(R.string.xsca_0035), melding(config));
        click(config, R.id.config_location);
        assertEquals(string(R.string.xsca_0040), melding(config));
        click(config, R.id.config_shopping);
        assertEquals(string(R.string.xsca_0045), melding(config));
        menu(config, R.id.action_licence);
        assertEquals(Licences.class.getName(), started(config).getComponent().getClassName());

        // Ann, created under parent -2, is what the person category lists here.
        int ann = noteOrGroup("Ann", -2, false, true);
        int groceries = noteOrGroup("Groceries", 0, false, true);
        DataBase db = db();
        // Value 1 | 16 makes Groceries a shopping list, so the shopping category offers it.
        db.updateGroup(groceries, 1 | 16);
        db.close();
        noteOrGroup("Soap", groceries, false, false);

        config = configure();
        click(config, R.id.config_personV);
        assertEquals(Arrays.asList("Ann"), rows(config));
        pick(config, "Ann");
        Intent shortcut = make(config);
        start(shortcut);
        assertEquals(ann, MainActivity.parent);
        // Starting a person shortcut also sets MainActivity.perloc.
        assertTrue(MainActivity.perloc);

        config = configure();
        click(config, R.id.config_shopping);
        pick(config, "Groceries");
        start(make(config));
        assertEquals(groceries, MainActivity.parent);
        assertEquals(Arrays.asList("Soap"), shown());

        config = configure();
        click(config, R.id.config_menuM);
        // The menu category offers a single fixed entry, whose shortcut opens SelectGroup.
        assertEquals(Arrays.asList(string(R.string.xsca_0020)), rows(config));
        pick(config, string(R.string.xsca_0020));
        Activity structure = start(make(config));
        assertTrue(structure instanceof SelectGroup);
    }

    @Test
    public void withASensorASecuredFolderIsHiddenAndItsShortcutRefused()
    {
        guideDone();
        int diary = noteOrGroup("Diary", 0, false, true);
        int work = noteOrGroup("Work", 0, false, true);
        Activity config = configure();
        click(config, R.id.config_other);
        pick(config, "Diary");
        Intent toDiary = make(config);
        config = configure();
        click(config, R.id.config_other);
        pick(config, "Work");
        // Both shortcuts are made before the sensor exists and before Diary is secured.
        Intent toWork = make(config);

        fingerprintSensor();
        launch();
        DataBase db = db();
        // Value 1 | 2 marks Diary as secured; Work is deleted so that its shortcut becomes stale.
        db.updateGroup(diary, 1 | 2);
        db.deleteEntry(db.getSingleItem(work, false));
        db.close();
        config = configure();
        click(config, R.id.config_other);
        // With a sensor, the secured Diary is no longer offered.
        assertFalse(rows(config).contains("Diary"));

        // build keeps the refusing StartActivity at hand to check that it finishes without
        // starting anything.
        Activity start = build(toDiary);
        assertEquals(string(R.string.jsa_0007), toast());
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());

        start(toWork);
        assertEquals(string(R.string.jsa_0005), toast());
        assertEquals(0, MainActivity.parent);
    }

    /** The launcher's "add shortcut": ShortCutActivity asked for a shortcut. */
    private Activity configure()
    {
        return build(new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app(), ShortCutActivity.class));
    }

    private List<String> rows(Activity config)
    {
        ListView list = config.findViewById(R.id.config_Listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter entry is read, not only the rows on screen.
            names.add(((Groep) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void pick(Activity config, String name)
    {
        ListView list = config.findViewById(R.id.config_Listview);
        // The row is chosen by its index in the adapter; a name not in the list gives index -1.
        list.performItemClick(null, rows(config).indexOf(name), 0);
        idle();
    }

    /** OK: the launcher reads the shortcut's intent from the result. */
    private Intent make(Activity config)
    {
        click(config, R.id.config_widget_button);
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The launcher's intent sits inside the result intent as a nested extra.
        return shadowOf(config).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    private String melding(Activity config)
    {
        TextView melding = config.findViewById(R.id.tvScaMelding);
        // The message must be visible, not only set, before its text is compared.
        assertEquals(View.VISIBLE, melding.getVisibility());
        return melding.getText().toString();
    }
}
