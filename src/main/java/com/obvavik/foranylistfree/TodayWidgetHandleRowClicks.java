/*
 * Activity started by taps on the today widget; it performs the tapped action and then finishes at
 * once. The UPDATE_CODE extra selects the action: 1 and 3 open StartActivity for editing or for
 * the group, and 2 toggles the checkbox in the database and in the lists held by the app and the
 * widget. 4 opens the attached picture, audio or document, and 5 and 6 open StartActivity in a
 * given view and rebuild the widget. Missing extras default to 0 or false, and an action of 0
 * matches no case, so the activity simply finishes.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class TodayWidgetHandleRowClicks extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Niets doen zolang een opname loopt
		if (VoiceRecording.opnameLoopt){
			Toast.makeText(this, getString(R.string.jtwhrc_0010), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// When MainActivity is not active, the shared day number and clock format are recomputed
		// here, as TodayListProvider.onCreate does.
		if (!MainActivity.active){
			MainActivity.todayNumber = ChangeItem.aantalDagenTotNuLocal();
			MainActivity.is24 = DateFormat.is24HourFormat(this);
		}
		int action = getIntent().getIntExtra(TodayWidgetProvider.UPDATE_CODE, 0);
		int recnr = getIntent().getIntExtra(TodayWidgetProvider.RECNR, 0);
		int positie = getIntent().getIntExtra(TodayWidgetProvider.POSITIE, 0);
		boolean noteIsGroup = getIntent().getBooleanExtra(TodayWidgetProvider.NOTEISGROUP, false);		

		SharedPreferences voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE );
		MainActivity.oneHand = voorkeuren.getBoolean("oneHandSetting", false);
		// The default for battery saving depends on the platform level: on by default below Q, off
		// from Q onwards.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q)
			MainActivity.saveBattery = voorkeuren.getBoolean("saveBattery", true);
		else MainActivity.saveBattery = voorkeuren.getBoolean("saveBattery", false);

		switch (action){
		
		case 1:
			// als noteIsGroup en OHB, dan groep openen bij op een notitie klikken, anders openen voor wijzigen
			if (noteIsGroup && MainActivity.oneHand){
				final Intent in2 = new Intent(this, StartActivity.class);
				in2.putExtra("recnr", recnr); 
				in2.putExtra("groep", true);
				in2.putExtra("positie", positie);
				in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in2);
			} else {
				final Intent in2 = new Intent(this, StartActivity.class);
				in2.putExtra("positie", positie);
				in2.putExtra("tekst", true);
				in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in2);
			}
			break;
			
		case 2:
			
			// Toggles the stored strike flag and keeps the fetched item in step with it, because
			// that item is passed to setReminder afterwards.
			DataBase dbw = new DataBase(this);
			dbw.open();
			Item item = dbw.getSingleItem(recnr,false);
			boolean strike = item.getStrike();
			dbw.updateStrike(recnr, !strike);
			dbw.close();
			item.setStrike(!strike);
			
			// Mirrors the change into the app's open list only when that list shows the today view
			// at the top level, and only if the position still exists in it.
			if (DynamicListView.mItemList2 !=null && MainActivity.today && MainActivity.parent==0){
				if (positie<DynamicListView.mItemList2.size())
					DynamicListView.mItemList2.get(positie).setStrike(!strike);
			}
			
			Support.setReminder(this, item, ChangeItem.aantalDagenTotNuLocal());
			
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(this, TodayWidgetProvider.class));
			// A null cached list means the widget factory has not been created yet, so a plain
			// notify makes it load from the database. Otherwise the cached entry is patched and
			// vinkje is set, so onDataSetChanged skips its database reload once.
			if (TodayListProvider.taken ==null){
				widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
			} else {
				if (positie<TodayListProvider.taken.size())
					TodayListProvider.taken.get(positie).setStrike(!strike);			
				MainActivity.vinkje = true;
				widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
			}
			break;
		
		case 3:
			// als noteIsGroup en OHB, dan bewerken kiezen bij op groep klikken, anders openen voor submenu
			if (noteIsGroup && MainActivity.oneHand){
				final Intent in2 = new Intent(this, StartActivity.class);
				in2.putExtra("positie", positie);
				in2.putExtra("tekst", true);
				in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in2);
			} else {
				final Intent in2 = new Intent(this, StartActivity.class);
				in2.putExtra("recnr", recnr); 
				in2.putExtra("groep", true);
				in2.putExtra("positie", positie);
				in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in2);
			}
			break;
		
		case 4:
			
			DataBase db = new DataBase(this);
			db.open();
			Item item2 = db.getSingleItem(recnr,false);		
			ArrayList<Item> fotosVideos;
			// The item list from getItems2 is handed to the picture viewer together with the
			// tapped file.
			fotosVideos = db.getItems2(0, false, false, true, false, false);
			db.close();
			
			// Each attachment kind first checks that the file exists and shows a toast if it does
			// not. Audio passes only the list position to PlayAudioFromWidget.
			File fotoVolledig = new File(item2.getPath());
			if (item2.getPicture()){
				if (fotoVolledig.exists())
					Support.startViewer(this, fotosVideos, fotoVolledig);
				else 
					Toast.makeText(this, getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
			} else if (item2.getAudio()){
				if (fotoVolledig.exists()){
					Intent in = new Intent(this,PlayAudioFromWidget.class); 
					in.putExtra("positie", positie);	
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
					startActivity(in);
				} else 
					Toast.makeText(this, getString(R.string.xata_0045), Toast.LENGTH_SHORT).show();
			} else if (item2.getDocument()){
				if (fotoVolledig.exists())
					Support.openBijlage(this, fotoVolledig, item2.getPath());
				else 
					Toast.makeText(this, getString(R.string.xata_0045), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 5:
			Intent in3 = new Intent(this, StartActivity.class);
			in3.putExtra("heute", true);
			in3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			startActivity(in3);
			// Rebuilds the widget after the app has been opened in the chosen view.
			verversWidget();
			break;

		case 6:
			Intent in4 = new Intent(this, StartActivity.class);
			in4.putExtra("alleNotizen", true);
			in4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			startActivity(in4);
			verversWidget();
			break;			
		 
		}
		
		finish();
			

	}
	
	/**
	 * On a background thread, reruns TodayWidgetProvider.onUpdate for every placed widget and then
	 * tells their lists to reload. Nothing happens when no widget is placed.
	 */
	private void verversWidget(){
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Context ctx = getApplicationContext();
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
				if (appWidgetManager != null){
					ComponentName thisAppWidget = new ComponentName(ctx.getPackageName(), TodayWidgetProvider.class.getName());
					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
					if (appWidgetIds.length > 0){
						new TodayWidgetProvider().onUpdate(ctx, appWidgetManager, appWidgetIds);
						appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
					}
				}
			}
		});
	}
	
	

}
