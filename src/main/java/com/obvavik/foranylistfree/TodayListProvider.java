/*
 * Supplies the rows of the today-list home screen widget, built from a public static list of items
 * read from the database. onCreate picks theme colours and icons from preferences and refreshes
 * the shared day number and clock format in MainActivity. onDataSetChanged re-checks the theme and
 * reloads the items with their thumbnails, unless MainActivity.vinkje says a checkbox tap has
 * already updated the list in memory. getViewAt turns each item into a row with its text colour,
 * check state, due time or date, attachment image, group count and total. Each row also gets four
 * click fill-ins whose UPDATE_CODE tells TodayWidgetHandleRowClicks which part was tapped, and
 * that class edits the static list directly.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TodayListProvider implements RemoteViewsService.RemoteViewsFactory {

	SharedPreferences voorkeuren;
	private int newThemanummer;
	/**
	 * Shared with TodayWidgetHandleRowClicks, which flips the strike flag of an entry in place. It
	 * stays null until onCreate runs, and the handler checks for that before touching it.
	 */
	public static ArrayList<Item> taken=null;
	/**
	 * kleur, uren, minuten, minutesAlarm and minutesNow are per-row scratch values reused on every
	 * getViewAt call. The remaining fields hold theme state set by setThema.
	 */
	private int uren, minuten, minutesAlarm, minutesNow, kleur, yearNu, defaultTextColor, bedragTextColor, bedragAchtergrond,
	    folderSymbol, checkOff, checkOn, themanummer;
	private boolean doorhalen;
	private Context context  = null;
	
	
	
	/**
	 * Only the context is kept; the intent is not read.
	 */
	public TodayListProvider(Context context, Intent intent) {
		this.context=context;
	}
	
	@Override
	public void onCreate() {	
		// In onCreate() te doen setup
		taken = new ArrayList<>();
		voorkeuren = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE );
		// A widgetKleur of 0 means there is no widget-specific theme, so the app theme is used,
		// defaulting to 3. onDataSetChanged repeats the same fallback.
		themanummer = voorkeuren.getInt("widgetKleur", 0);
		if (themanummer==0)
			themanummer =  voorkeuren.getInt("thema", 3);
		setThema(themanummer);
		// Read only once here, so the age suffix in getViewAt uses the year in which the factory
		// was created.
		yearNu = Calendar.getInstance().get(Calendar.YEAR);
		// Refreshes the shared day number and clock format. getViewAt compares item days against
		// the day number, and getTime reads the clock format.
		MainActivity.todayNumber = ChangeItem.aantalDagenTotNuLocal();
		MainActivity.is24 = DateFormat.is24HourFormat(context);
	}
	
	
	/**
	 * Looks up colours and icons by theme index in the Constants tables, so the index must lie
	 * within those arrays. Themes 1 and 6 get the dark checkbox drawables and a translucent light
	 * amount text; every other theme gets the light drawables and opaque white text.
	 */
	private void setThema(int themanummer){
		defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themanummer]);
		folderSymbol = Constants.FOLDERSYMBOL[themanummer];
		bedragAchtergrond = Constants.BEDRAGACHTERGROND[themanummer];
		if (themanummer==1 || themanummer==6){
			checkOff = R.drawable.btn_check_off_dark;
			checkOn = R.drawable.btn_check_on_dark;
			bedragTextColor = Color.parseColor("#aae1e1e1");
		} else {
			checkOff = R.drawable.btn_check_off_light;
			checkOn = R.drawable.btn_check_on_light;
			bedragTextColor = Color.parseColor("#ffffffff");
		}
	}
	

	private void populateListItem() {
		
		// Read on every reload, so a changed strike-through setting shows after the next refresh.
		doorhalen = voorkeuren.getBoolean("checklistTekstDoorhalen", true);
		DataBase dbw = new DataBase(context);
		dbw.open();
		// Replaces the whole list, and the previous thumbnails are dropped with it.
		taken = dbw.getItems2(0, false, false, true, true, false);
		dbw.close();
		
		
		// Thumbnails are loaded here, once per reload, so getViewAt only has to read them. Only
		// one media kind is loaded per item, checked in the order picture, video, audio.
		for (int i = 0; i<taken.size(); i++){
			if (taken.get(i).getPicture()){
				Bitmap image = Support.loadBitmap(context, taken.get(i).getPath());		
				taken.get(i).setThumbnail(image);
			} else if (taken.get(i).getVideo()){
				Bitmap image = Support.loadBitmapVideo(context,taken.get(i).getPath());		
				taken.get(i).setThumbnail(image);
			} else if (taken.get(i).getAudio()){
				Bitmap image = Support.loadBitmapAudio(context,taken.get(i).getPath());		
				taken.get(i).setThumbnail(image);
			}
		}
		
	}
	
	
	@Override
	public void onDataSetChanged() {
		// onDataSetChanged() or onDestroy() heavy lifting
		
		newThemanummer = voorkeuren.getInt("widgetKleur", 0);
		if (newThemanummer==0)
			newThemanummer =  voorkeuren.getInt("thema", 3);
	    if (themanummer != newThemanummer){
	    	themanummer = newThemanummer;
	    	setThema(themanummer);
	    }
		
		// When a checkbox tap has already set the new strike state on the cached list, the
		// database reload is skipped once and the flag is cleared. The next change after that
		// reloads normally.
		if (!MainActivity.vinkje)
			populateListItem();
		else
			MainActivity.vinkje = false;
	}
	
	@Override
	public void onDestroy() {
		// Nothing to do
	}
	
	@Override
	public int getCount() {
		// Fails if called before onCreate has created the list.
		return taken.size();
	}
	
	@Override
	public RemoteViews getViewAt(int position) {
		String note, alarmType;
		// If position is past the end, this bare layout is returned without being filled.
		RemoteViews row = new RemoteViews(context.getPackageName(),
				R.layout.rowlayout_today_widget);
		if (position < getCount()) {
			note = taken.get(position).getName();
			// A positive year value appends, in brackets after the name, the difference between
			// the current year and that value.
			if (taken.get(position).getJaartal()>0)
				note += " (" + String.valueOf(yearNu-taken.get(position).getJaartal()+ ")");
			row.setTextViewText(R.id.textofnote, note);
			kleur = taken.get(position).getColor();
			// Black is treated as no colour chosen and is replaced with the theme's text colour.
			if (kleur == Color.BLACK)
				row.setTextColor(R.id.textofnote, defaultTextColor);
			else
				row.setTextColor(R.id.textofnote, kleur);
			//Afvinken
			if (taken.get(position).getStrike()) {
				row.setImageViewResource(R.id.checkboxImageView, checkOn);
				// Strike-through is drawn only for checked items, and only when the preference
				// allows it. An AantalPerLoc above 1 adds fake bold in every branch.
				if (doorhalen ){
					if (taken.get(position).getAantalPerLoc()>1)
						row.setInt(R.id.textofnote, "setPaintFlags", Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG|Paint.FAKE_BOLD_TEXT_FLAG);
					else 
						row.setInt(R.id.textofnote, "setPaintFlags", Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					if (taken.get(position).getAantalPerLoc()>1)
						row.setInt(R.id.textofnote, "setPaintFlags", Paint.ANTI_ALIAS_FLAG|Paint.FAKE_BOLD_TEXT_FLAG);
					else		
						row.setInt(R.id.textofnote, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
				}
			} else {
				row.setImageViewResource(R.id.checkboxImageView, checkOff);
				if (taken.get(position).getAantalPerLoc()>1)
					row.setInt(R.id.textofnote, "setPaintFlags", Paint.ANTI_ALIAS_FLAG|Paint.FAKE_BOLD_TEXT_FLAG);
				else
					row.setInt(R.id.textofnote, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
			}
			
			if(taken.get(position).getStrike()==false ) {
				//Tijd of datum tonen bij niet afgevinkte notities
				if(taken.get(position).getDays()==MainActivity.todayNumber){
					// Time values of 500 and above hold an alarm. Subtracting 500 and dividing by
					// 1000 gives minutes since midnight: for example, 480500 gives 480 minutes, so
					// 8 and 0 are passed to getTime. The time is shown in red once the current
					// minute of the day is past it.
					if (taken.get(position).getTime()>=500){
						minutesAlarm =  (taken.get(position).getTime()-500)/1000;
						Calendar calendar = Calendar.getInstance();
						minutesNow = (calendar.getTime().getHours()*60)+calendar.getTime().getMinutes();
						uren = minutesAlarm/60;
						minuten = minutesAlarm-(uren*60);
						alarmType = getTime(uren, minuten);
						row.setTextViewText(R.id.widget_alarm_time, alarmType);
						row.setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
						if (minutesAlarm>=minutesNow)
							row.setTextColor(R.id.widget_alarm_time, defaultTextColor);	
						else	
							row.setTextColor(R.id.widget_alarm_time, Color.RED);
					} else {
						// Below 500, an item dated today has no time, so two fixed strings are
						// shown stacked instead.
						alarmType = context.getString(R.string.xkd_0130) + "\n" + context.getString(R.string.xkd_0135);
						row.setTextViewText(R.id.widget_alarm_time, alarmType);
						row.setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
						row.setTextColor(R.id.widget_alarm_time, defaultTextColor);
					}
				} else if (taken.get(position).getDays()==0){
					//geen tijd tonen
					row.setViewVisibility(R.id.widget_alarm_time, View.GONE);
				} else {
					//datum tonen
					TimeZone timeZone = TimeZone.getDefault();
					// Day numbers count whole days from this fixed base, at 86400000 ms per day.
					// The default zone's offset at that instant is then subtracted before
					// formatting.
					long jan1 = 1420066800000L + 43200000L;  //begin
					long millis = (taken.get(position).getDays()*86400000L)+jan1;
					millis = millis - timeZone.getOffset(millis);
					// Items more than six days before today show the date plus the year; every
					// other non-zero day shows the weekday and the date, both in red. For example,
					// with today at 100, day 93 is below 94 and gets the year, while day 95 gets
					// the weekday.
					if (taken.get(position).getDays()<MainActivity.todayNumber-6) {	
						String jaar = new SimpleDateFormat("yyyy", Locale.getDefault()).format(millis);
						alarmType = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_NO_YEAR|DateUtils.FORMAT_ABBREV_MONTH);
						alarmType += "\n" + jaar;
						// Capitalises the first letter and removes the dots that abbreviated month
						// names can contain.
						alarmType = alarmType.substring(0, 1).toUpperCase()+alarmType.substring(1);
						alarmType = alarmType.replace(".", "");
						row.setTextViewText(R.id.widget_alarm_time, alarmType);	
						row.setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
						row.setTextColor(R.id.widget_alarm_time, Color.RED);
					} else {
						alarmType = new SimpleDateFormat("EEE", Locale.getDefault()).format(millis);
						alarmType = alarmType.substring(0, 1).toUpperCase()+alarmType.substring(1);
						alarmType = alarmType + "\n" + DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_NO_YEAR|DateUtils.FORMAT_ABBREV_MONTH);
						alarmType = alarmType.replace(".", "");
						row.setTextViewText(R.id.widget_alarm_time, alarmType);	
						row.setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
						row.setTextColor(R.id.widget_alarm_time, Color.RED);
					}
				}
			} else
				//aangevinkte tijd verbergen
				row.setViewVisibility(R.id.widget_alarm_time, View.GONE);
			
			// A picture, video or audio item whose thumbnail failed to load shows a placeholder
			// instead.
			if ((taken.get(position).getPicture() || taken.get(position).getVideo() || taken.get(position).getAudio())){
				if (taken.get(position).getThumbnail()==null){
					row.setViewVisibility(R.id.widget_picture, View.VISIBLE);
					row.setImageViewResource(R.id.widget_picture, R.drawable.placeholder);						
				} else {
					row.setImageViewBitmap(R.id.widget_picture, taken.get(position).getThumbnail());
					row.setViewVisibility(R.id.widget_picture, View.VISIBLE);
				}
			} else {
				row.setViewVisibility(R.id.widget_picture, View.GONE);
			}
			
			// Runs after the media step, so for a document that is neither video nor audio, this
			// step alone decides the image. The image is hidden if the file is missing; otherwise
			// it shows a file-type icon chosen from the lowercased path.
			if (taken.get(position).getDocument() && !taken.get(position).getVideo() && !taken.get(position).getAudio()){
				File fotoVolledig = new File(taken.get(position).getPath());
				if (!fotoVolledig.exists())
					row.setViewVisibility(R.id.widget_picture, View.GONE);		
				else {
					String extensie = taken.get(position).getPath().toLowerCase(Locale.ENGLISH);
					int resId = Support.getFileTypeIcon(extensie);						
					row.setImageViewResource(R.id.widget_picture, resId);
					row.setViewVisibility(R.id.widget_picture, View.VISIBLE);
				}
				
			} else if (!taken.get(position).getPicture() && !taken.get(position).getVideo() && !taken.get(position).getAudio()) {
				row.setViewVisibility(R.id.widget_picture, View.GONE);	
			}
			
			
			if (taken.get(position).getGroup()){
				row.setViewVisibility(R.id.twgroep, View.VISIBLE);
				row.setImageViewResource(R.id.twicon, folderSymbol);
				// When a fingerprint scanner is available, secured groups show a lock view instead
				// of their item count.
				if (taken.get(position).getSecured() && MainActivity.vingerafdrukScanner){
					row.setViewVisibility(R.id.twgetal, View.GONE);
					row.setViewVisibility(R.id.twsecured, View.VISIBLE);
				} else {
					row.setTextViewText(R.id.twgetal, Integer.toString(taken.get(position).getAantal()));
					row.setTextColor(R.id.twgetal, defaultTextColor);
					row.setViewVisibility(R.id.twgetal, View.VISIBLE);
					row.setViewVisibility(R.id.twsecured, View.GONE);
				}
				// For a calculation-list group, the total is formatted with its currency and
				// number of decimals. Non-breaking spaces become plain spaces, and the ends are
				// trimmed.
				if (taken.get(position).getRekenlijst()){
					row.setViewVisibility(R.id.twBedrag, View.VISIBLE);
					row.setInt(R.id.twBedrag, "setBackgroundResource", bedragAchtergrond);	
					String grootTotaal = Support.getFormat(taken.get(position).getValuta(), taken.get(position).getDecimalen()).format(taken.get(position).getTotal());
					grootTotaal = grootTotaal.replace("\u00A0", " ");
					grootTotaal = grootTotaal.trim();
					row.setTextViewText(R.id.twBedrag, grootTotaal);
					row.setTextColor(R.id.twBedrag, bedragTextColor);
				} else {
					row.setViewVisibility(R.id.twBedrag, View.GONE);
				}
			} else {
				row.setViewVisibility(R.id.twgroep, View.GONE);
				row.setViewVisibility(R.id.twBedrag, View.GONE);	
			}
			
			// Next, set a fill-intent, which will be used to fill in the pending intent template
			Intent fillInIntent=new Intent();
			// Each clickable part gets its own fill-in with an UPDATE_CODE: 1 for the text and
			// amount, 2 for the checkbox, 3 for the group icon and 4 for the image. Every fill-in
			// carries the record number, the position and the group flag, which
			// TodayWidgetHandleRowClicks reads.
			Bundle extrasTekst = new Bundle();
			extrasTekst.putInt(TodayWidgetProvider.UPDATE_CODE, 1);
			extrasTekst.putInt(TodayWidgetProvider.RECNR, taken.get(position).getRecordnr());	
			extrasTekst.putInt(TodayWidgetProvider.POSITIE, position);
			extrasTekst.putBoolean(TodayWidgetProvider.NOTEISGROUP, taken.get(position).getGroup());
			fillInIntent.putExtras(extrasTekst);
			row.setOnClickFillInIntent(R.id.textofnote, fillInIntent);
			row.setOnClickFillInIntent(R.id.twBedrag, fillInIntent);
			
			Intent fillInIntent1=new Intent();
			Bundle extrasCheckbox = new Bundle();
			extrasCheckbox.putInt(TodayWidgetProvider.UPDATE_CODE, 2);
			extrasCheckbox.putInt(TodayWidgetProvider.RECNR, taken.get(position).getRecordnr());	
			extrasCheckbox.putInt(TodayWidgetProvider.POSITIE, position);
			extrasCheckbox.putBoolean(TodayWidgetProvider.NOTEISGROUP, taken.get(position).getGroup());
			fillInIntent1.putExtras(extrasCheckbox);
			row.setOnClickFillInIntent(R.id.checkboxImageView, fillInIntent1);
			
			Intent fillInIntent2=new Intent();
			Bundle extrasButton = new Bundle();
			extrasButton.putInt(TodayWidgetProvider.UPDATE_CODE, 3);
			extrasButton.putInt(TodayWidgetProvider.RECNR, taken.get(position).getRecordnr());
			extrasButton.putInt(TodayWidgetProvider.POSITIE, position);
			extrasButton.putBoolean(TodayWidgetProvider.NOTEISGROUP, taken.get(position).getGroup());
			fillInIntent2.putExtras(extrasButton);
			row.setOnClickFillInIntent(R.id.twgroep, fillInIntent2);
			
			Intent fillInIntent3=new Intent();
			Bundle extrasButton3 = new Bundle();
			extrasButton3.putInt(TodayWidgetProvider.UPDATE_CODE, 4);
			extrasButton3.putInt(TodayWidgetProvider.RECNR, taken.get(position).getRecordnr());
			extrasButton3.putInt(TodayWidgetProvider.POSITIE, position);
			extrasButton3.putBoolean(TodayWidgetProvider.NOTEISGROUP, taken.get(position).getGroup());
			fillInIntent3.putExtras(extrasButton3);
			row.setOnClickFillInIntent(R.id.widget_picture, fillInIntent3);
		}
		return row;
	}
	
	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the widget host show its default loading view.
		return null;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	
	/**
	 * Formats a clock time using the shared 24-hour flag; in 12-hour mode the AM/PM marker goes on
	 * a second line. For example, 8 and 0 give 08:00 in 24-hour mode.
	 */
	private String getTime(int hour, int minute) {
	      Calendar calendar = Calendar.getInstance();
	      calendar.set(Calendar.HOUR_OF_DAY, hour);
	      calendar.set(Calendar.MINUTE, minute);
	      calendar.clear(Calendar.SECOND);
	      SimpleDateFormat sdf;
	      if (MainActivity.is24)
	    	  sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
	      else {
	    	  sdf = new SimpleDateFormat("hh:mm\naa", Locale.getDefault());
	      }
	      return sdf.format(calendar.getTime());
	  }
	

}
