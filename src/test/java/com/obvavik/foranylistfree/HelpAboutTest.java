/*
 * Covers the help and about screens opened from drawer rows 9 and 0. Help topics are rows of
 * H_Listview, and a topic is open when its text view shows; open() builds each row's view from the
 * adapter to read that state. Sharing writes the manual as obvavik.html in the files dir and
 * offers it through a chooser. About sends the buy button to a market address, or to a web address
 * when the market address does not resolve, and both screens' back buttons finish and start
 * MainActivity.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class HelpAboutTest extends AppTest
{
    @Test
    public void helpTopicsOpenAndCloseAndTheManualIsShared() throws IOException
    {
        guideDone();
        Activity main = launch();
        Activity help = drawerRow(main, 9);
        assertTrue(help instanceof HelpActivity);
        String[] titels = app().getResources().getStringArray(R.array.title);
        // There is one row for each entry of the title array, and all start closed.
        assertEquals(titels.length, lijst(help).getAdapter().getCount());
        assertEquals(0, open(help).size());

        // A tap toggles just that topic, while the menu's open and close actions switch all topics
        // at once.
        lijst(help).performItemClick(null, 1, 1);
        assertEquals("[1]", open(help).toString());
        lijst(help).performItemClick(null, 1, 1);
        assertEquals(0, open(help).size());
        menu(help, R.id.action_open);
        assertEquals(titels.length, open(help).size());
        menu(help, R.id.action_dicht);
        assertEquals(0, open(help).size());

        // Sharing sends message/rfc822 through a chooser, with the manual attached as a URI from
        // the app's file provider.
        menu(help, R.id.action_share);
        Intent kiezer = started(help);
        assertEquals(Intent.ACTION_CHOOSER, kiezer.getAction());
        Intent mail = kiezer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        Uri bijlage = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obvavik.foranylistfree.fileprovider", bijlage.getAuthority());
        String html = new String(Files.readAllBytes(new File(app().getFilesDir(), "obvavik.html").toPath()), StandardCharsets.UTF_8);
        // The written file is a whole HTML page holding each title as an h4 heading.
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        for (String titel : titels) {
            assertTrue(titel, html.contains("<h4>" + titel + "</h4>"));
        }

        // With checkActivities on, nothing resolves the share, so the jbr_0070 toast is shown
        // instead.
        shadowOf(app()).checkActivities(true);
        menu(help, R.id.action_share);
        assertEquals(string(R.string.jbr_0070), toast());

        click(help, R.id.bHelpTerug);
        assertTrue(help.isFinishing());
        assertEquals(MainActivity.class.getName(), started(help).getComponent().getClassName());
    }

    @Test
    public void aboutOffersThePaidAppAndOpensLicencesThanksAndPrivacy()
    {
        guideDone();
        Activity about = drawerRow(launch(), 0);
        assertTrue(about instanceof AboutActivity);
        // bab_extra is hidden, and the feedback text's first link span is a mailto address.
        assertEquals(View.GONE, about.findViewById(R.id.bab_extra).getVisibility());
        URLSpan[] link = ((android.text.Spanned) ((TextView) about.findViewById(R.id.feedback)).getText()).getSpans(0, 100, URLSpan.class);
        assertTrue(link[0].getURL().startsWith("mailto:"));

        click(about, R.id.bab_koop);
        assertEquals(Uri.parse("market://details?id=com.obvavik.obvavik"), started(about).getData());
        shadowOf(app()).checkActivities(true);
        browser();
        // Once activities are checked and only the browser handles http, the same button opens the
        // web address; buying is not recorded, since extra stays false in both the preference and
        // MainActivity.
        click(about, R.id.bab_koop);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.obvavik.obvavik"), started(about).getData());
        shadowOf(app()).checkActivities(false);
        assertTrue(!prefs().getBoolean("extra", false) && !MainActivity.extra);

        // Each of the three menu screens finishes from its back button; Licences and PrivacyPolicy
        // both use blcTerug.
        menu(about, R.id.action_licence);
        Activity scherm = next(about);
        assertTrue(scherm instanceof Licences);
        click(scherm, R.id.blcTerug);
        assertTrue(scherm.isFinishing());
        menu(about, R.id.action_thanks);
        scherm = next(about);
        assertTrue(scherm instanceof ThanksTo);
        click(scherm, R.id.btyTerug);
        assertTrue(scherm.isFinishing());
        menu(about, R.id.action_privacy_policy);
        scherm = next(about);
        assertTrue(scherm instanceof PrivacyPolicy);
        click(scherm, R.id.blcTerug);
        assertTrue(scherm.isFinishing());

        click(about, R.id.babTerug);
        assertTrue(about.isFinishing());
        assertEquals(MainActivity.class.getName(), started(about).getComponent().getClassName());
    }

    /** A phone without a store app but with a web browser. */
    private void browser()
    {
        // Registers an activity that handles ACTION_VIEW for http in the default category, so web
        // links resolve while market links still do not.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        ShadowPackageManager apps = shadowOf(app().getPackageManager());
        apps.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        apps.addIntentFilterForActivity(browser, web);
    }

    private static ListView lijst(Activity help)
    {
        return help.findViewById(R.id.H_Listview);
    }

    /** The positions of the topics whose text shows. */
    private static ArrayList<Integer> open(Activity help)
    {
        // The looper is idled first so that taps and menu actions have been applied before the
        // views are read.
        idle();
        ListView lijst = lijst(help);
        ArrayList<Integer> open = new ArrayList<>();
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            // Each view is built fresh with no convertView, so it shows what the adapter would
            // draw for that position now.
            if (lijst.getAdapter().getView(i, null, lijst).findViewById(R.id.tvRlH_tekst).getVisibility() == View.VISIBLE) {
                open.add(i);
            }
        }
        return open;
    }
}
