/*
 * Builds the home-screen widget. For each widget id, onUpdate picks a colour layout from the saved
 * preferences and binds its list to TodayWidgetService through a per-widget adapter intent. It
 * also sends row clicks and two header buttons to TodayWidgetHandleRowClicks. The theme number and
 * the transparency flag are static fields that onUpdate must fill before updateWidgetListView
 * reads them.
 */
package com.obvavik.foranylistfree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

public class TodayWidgetProvider extends AppWidgetProvider {

    /**
     * Shared with updateWidgetListView. Values 1 to 9 select a colour layout, and any other value
     * leaves the white layout in place.
     */
    public static int themanummer;
    /**
     * When true, the *_trans variants of the layouts are used instead of the opaque ones.
     */
    public static boolean transparant;

    public static String RECNR = "Recordnumber";
    public static String POSITIE = "Positie";
    public static String NOTEISGROUP = "NoteIsGroup";
    /**
     * Extra key under which the two header button intents carry their code.
     */
    public static String UPDATE_CODE = "Update-code";

    SharedPreferences voorkeuren;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        //Restore theme
        this.voorkeuren = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // A widget-specific colour of 0 means none was chosen, so the app theme is used instead,
        // with 3 (white) as its default. Example: widgetKleur 0 and thema 5 give the pink layout.
        themanummer = this.voorkeuren.getInt("widgetKleur", 0);
        if (themanummer == 0) {
            themanummer = this.voorkeuren.getInt("thema", 3);
        }
        transparant = this.voorkeuren.getBoolean("transparanteWidget", false);

        // Every id passed in gets its own fresh RemoteViews, but the same preferences apply to all
        // of them.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            RemoteViews updateViews = updateWidgetListView(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {

        //which layout to show on widget
        RemoteViews remoteViews;
        Intent svcIntent = new Intent(context, TodayWidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Turning the intent into its own data URI makes intents for different widget ids unequal
        // under Intent.filterEquals, which ignores extras. Without it the system could serve every
        // widget from the first list factory it bound.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // The layout is built as white first and then replaced by the switch, so a theme outside 1
        // to 9 keeps that white default.
        if (transparant) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_white_trans);
            switch (themanummer) {
                case 1:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_black_trans);
                    break;
                case 2:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_yellow_trans);
                    break;
                case 3:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_white_trans);
                    break;
                case 4:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_blue_trans);
                    break;
                case 5:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_pink_trans);
                    break;
                case 6:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_darkblue_trans);
                    break;
                case 7:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_sand_trans);
                    break;
                case 8:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_grey_trans);
                    break;
                case 9:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_purple_trans);
                    break;
            }
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_white);
            switch (themanummer) {
                case 1:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_black);
                    break;
                case 2:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_yellow);
                    break;
                case 3:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_white);
                    break;
                case 4:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_blue);
                    break;
                case 5:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_pink);
                    break;
                case 6:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_darkblue);
                    break;
                case 7:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_sand);
                    break;
                case 8:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_grey);
                    break;
                case 9:
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_purple);
                    break;
            }
        }

        // Rows of listViewWidget are filled by TodayListProvider through TodayWidgetService, using
        // the per-widget intent built above.
        remoteViews.setRemoteAdapter(R.id.listViewWidget, svcIntent);
        // Template for clicks on the rows of the list
        Intent handleViewIntent = new Intent(context, TodayWidgetHandleRowClicks.class);
        // Per-row fill-in intents complete this template, so every row opens
        // TodayWidgetHandleRowClicks in a new, cleared task. Its request code 0 keeps it apart
        // from the button intents.
        handleViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent handleViewPendingIntent = PendingIntent.getActivity(context, 0, handleViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.listViewWidget, handleViewPendingIntent);

// TODAY starts
// #######################
        Intent startIntentToday=new Intent(context,TodayWidgetHandleRowClicks.class);
        // Codes 5 and 6 tell the two buttons apart. Their request codes (1 and 2) must also
        // differ, because PendingIntent matching ignores extras. With equal codes,
        // FLAG_UPDATE_CURRENT would overwrite the other button's extras.
        startIntentToday.putExtra(UPDATE_CODE,5); // clicked the TODAY button
        startIntentToday.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingTodayIntent=PendingIntent.getActivity(context,1, startIntentToday, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.twtoday,pendingTodayIntent);
// #######################
// ALL ITEMS starts
// #######################
        Intent startIntentAllItems=new Intent(context,TodayWidgetHandleRowClicks.class);
        startIntentAllItems.putExtra(UPDATE_CODE,6); // clicked the ALL ITEMS button
        startIntentAllItems.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingAllItemsIntent=PendingIntent.getActivity(context,2,startIntentAllItems,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.twallitems,pendingAllItemsIntent);
// #######################

        // If a widget has empty data bring up empty-item text view
        remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);

        // Nothing reaches the screen until onUpdate passes this object to
        // AppWidgetManager.updateAppWidget.
        return remoteViews;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

}
