/*
 * Shows a list of Dates as rows, each with a locale-formatted date, an alarm-time label and a
 * delete icon, and lets the user edit each row in place. Tapping the date opens a calendar dialog
 * and tapping the alarm label opens a time picker. Both write the entry back through
 * DataBase.updatePriloDate, re-sort the shared list with SorteerDatesOpTijd and call
 * notifyDataSetChanged. Deleting removes the database record at once and the list entry after a
 * fade, then resizes the date list of the active host dialog. The list passed in is changed in
 * place, and the fields dagenNieuw, hour24, minutes and wacht are shared by all rows and dialogs.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatesArrayAdapter extends ArrayAdapter<Dates>{

	private final Activity context;
	private final ArrayList<Dates> values;
	private ViewHolder holder;
	/**
	 * wacht is true while a delete is in progress, so further taps on any row's delete icon are
	 * ignored until the removal finishes.
	 */
	private boolean wacht = false;
	
	private int uren;
	private int minuten;
	private int minutesAlarm;

	// tbv de datumkeus Dialog
	private int dagenNieuw = 0;

	// tbv Alarm Tijd Dialog
	private int hour24 = 0;
	/**
	 * hour24 and minutes hold the time-picker dialog's time. They are seeded from the row when the
	 * dialog opens and overwritten from the picker when it is confirmed.
	 */
	private int minutes = 0;
	
	final int INVALID_ID = -1;
	
	public DatesArrayAdapter(Context context, int textViewResourceId, ArrayList<Dates> values) {
		super(context, textViewResourceId, values);
		// The cast requires an Activity, because getView takes its LayoutInflater from it.
		this.context = (Activity) context;
		this.values = values;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.rowlayout_dates, parent, false);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.text = (TextView)convertView.findViewById(R.id.dates_label);
            viewHolder.delete = (ImageView)convertView.findViewById(R.id.dates_delete);
            viewHolder.alarmTijd = (TextView)convertView.findViewById(R.id.dates_alarm_time);

            viewHolder.text.setTextSize(MainActivity.textSizeCorrectie + 14);
            
            if(MainActivity.rtl) {
            	viewHolder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
             } else {
            	viewHolder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
             }
            
            convertView.setTag(viewHolder);
		}

      	// The holder is read from the tag on both paths, which is why the tag must be set right
      	// after inflation.
      	holder = (ViewHolder) convertView.getTag();

      	int days = values.get(position).getDays();
      	// Toon de datum conform Locale
		holder.text.setText(getDateDescription(days));

		// The alarm time is stored as ((hour*60)+minute)*1000+500, and any value of 500 or more
		// means on. For example, 450500 gives (450500-500)/1000 = 450 minutes, which is 7 hours
		// and 30 minutes.
		if(values.get(position).getAlarmTime() >= 500) {
			int it = values.get(position).getAlarmTime();
			minutesAlarm = (it - 500)/1000;
			uren = minutesAlarm/60;
			minuten = minutesAlarm - (uren*60);
			
			holder.alarmTijd.setText(getTime(uren, minuten));
			holder.alarmTijd.setTextSize(MainActivity.textSizeCorrectie + 13);
		} else {
			holder.alarmTijd.setTextSize(MainActivity.textSizeCorrectie + 11);
			String test = context.getString(R.string.xkd_0130) + " " + context.getString(R.string.xkd_0135);
			// When the two off-state strings joined by a space are longer than 10 characters, they
			// are put on two lines instead.
			if(test.length() > 10) {
				holder.alarmTijd.setText(context.getString(R.string.xkd_0130) + "\n" + context.getString(R.string.xkd_0135));
			} else {
				holder.alarmTijd.setText(context.getString(R.string.xkd_0130) + " " + context.getString(R.string.xkd_0135));
			}
		}
		
		// Voorkomen dat de onderliggende views de focus krijgen
		ViewGroup tmpViewGroup = (ViewGroup) convertView;
		tmpViewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// Listeners are set again on every getView call, so a recycled row's handlers use the
		// position it is currently bound to.
		holder.text.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				boolean ntDialog = NewTaskDialog.ntDialog;
				View view = View.inflate(context, R.layout.kalender, null);
				Button bKalKlaar = (Button)view.findViewById(R.id.bkal_klaar);
				final CalendarView cvKal = (CalendarView) view.findViewById(R.id.cvkal_kalender);

				// dagenNieuw is reset from the row each time the dialog opens, because an earlier
				// dialog closed without confirming may have left another day in this shared field.
				dagenNieuw = values.get(position).getDays();

				final TimeZone timeZone = TimeZone.getDefault();
				// Converts the day count to an instant: days times 86400000 ms, plus a fixed base,
				// plus 12 hours, minus the default zone's offset at that instant. This is the same
				// conversion getDateDescription uses.
				long time = (dagenNieuw * 86400000L) + 1420066800000L + 43200000L;
				long time2 = time-timeZone.getOffset(time);
				cvKal.updateCalendar(time2);

				final Dialog dialogkal = new Dialog(context);
				dialogkal.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogkal.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialogkal.setContentView(view);
				dialogkal.show();
						
				// Only confirming stores the chosen day: the row gets dagenNieuw and is saved by
				// record number with its current alarm time. Closing the dialog any other way
				// leaves the row unchanged.
				bKalKlaar.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						dialogkal.dismiss();
						
						values.get(position).setDays(dagenNieuw);
							
						DataBase db = new DataBase(context);
						db.open();
						db.updatePriloDate(values.get(position).getRecordnr(), values.get(position).getDays(), values.get(position).getAlarmTime());
						db.close();

						// Re-sorting is needed because a changed day can move the entry;
						// notifyDataSetChanged then rebinds every row to its new position.
						Collections.sort(values, new SorteerDatesOpTijd());
						notifyDataSetChanged();
					}
				});
					
				cvKal.setEventHandler(new CalendarView.EventHandler() {

					@Override
					public void onDayClick(Date date) {

						Calendar dt = Calendar.getInstance();
						dt.setTime(date);
						
						int jr = dt.get(Calendar.YEAR);
						int mnd = dt.get(Calendar.MONTH);
						int dag = dt.get(Calendar.DAY_OF_MONTH);

						Calendar caler = Calendar.getInstance();
						caler.set(2015, 0, 1, 0, 0, 0); // 1 jan 2015 (00:00) en maand = 0 is januari
						// The start is midnight of day 0, while the chosen day is taken at noon. A
						// one-hour daylight-saving shift therefore cannot push the truncating
						// division across a day boundary; for example, 3 Jan 2015 at noon gives
						// 2.5 days, which truncates to 2.
						long startDate = caler.getTimeInMillis();

						Calendar cals = Calendar.getInstance();
						cals.set(jr, mnd, dag, 12, 0, 0); // 12:00 uur
						long time = cals.getTimeInMillis();
						
						// Bereken het verschil in dagen
						dagenNieuw = (int) ((time - startDate) / 1000 / 60 / 60 / 24);

						// A day earlier than ChangeItem.aantalDagenTotNuLocal() is refused with a
						// toast and replaced by that value. In both branches the calendar is
						// redrawn on the day that dagenNieuw now holds.
						if(dagenNieuw - ChangeItem.aantalDagenTotNuLocal() < 0) {
							Toast.makeText(context, context.getString(R.string.jkd_0005), Toast.LENGTH_SHORT).show();
							// waarde terug zetten naar huidige dag
							dagenNieuw =  ChangeItem.aantalDagenTotNuLocal();
							// nieuwe dag ook tonen in calendar
							final TimeZone timeZone = TimeZone.getDefault();
							long time1 = (dagenNieuw * 86400000L) + 1420066800000L + 43200000L;
							long time2 = time1-timeZone.getOffset(time1);
							cvKal.updateCalendar(time2);
						} else {
							// nieuwe dag ook tonen in calendar
							final TimeZone timeZone = TimeZone.getDefault();
							long time1 = (dagenNieuw * 86400000L) + 1420066800000L + 43200000L;
							long time2 = time1-timeZone.getOffset(time1);
							cvKal.updateCalendar(time2);
						}
					}

					@Override
					public void onMonthClick(Date date) {
						// Lege shell abstracte methode
					}

					@Override
					public void onResetClick() {
						// Niet gebruikt
					}
			
				});	
	
			}
		});
		
		holder.alarmTijd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				View view = View.inflate(context, R.layout.alarmtijd, null);

	            TextView title = (TextView)view.findViewById(R.id.tvat_kopregel);
	            title.setText(context.getString(R.string.xkd_0120));

	        	final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timeClock);
	        	timePicker.setIs24HourView(MainActivity.is24);
	        	
				// Voorkomen dat de onderliggende views de focus krijgen
	        	timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
				
				Button bATKlaar = (Button)view.findViewById(R.id.bat_klaar);
		
				// Haal 500 er vanaf (500 zorgt ervoor dat de optie on wordt)
				int it = values.get(position).getAlarmTime();
				// When the alarm is off, for example a value of 0, (0-500)/1000 truncates to 0 in
				// Java, so the picker opens at 00:00.
				int alarmMinutes = (it - 500)/1000;
				hour24 = alarmMinutes/60;
				minutes = alarmMinutes - (hour24*60);

				// setHour and setMinute exist from API 23 on; older versions only have
				// setCurrentHour and setCurrentMinute.
				if (Build.VERSION.SDK_INT >= 23) {
					timePicker.setHour(hour24);
					timePicker.setMinute(minutes);					
				} else {
					timePicker.setCurrentHour(hour24);
					timePicker.setCurrentMinute(minutes);
				}
	
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setContentView(view);
				dialog.show();
	
				bATKlaar.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
				
						dialog.dismiss();
				
						// hour24 and minutes bevatten eerder waardes als default voor de klok.
						// Als de gebruiker overschrijft pakken we de nieuwe waarde


						if (Build.VERSION.SDK_INT >= 23) {
							// The picker is read only on confirm, so whatever the user dialled
							// replaces the seeded time.
							hour24 = timePicker.getHour();
							minutes = timePicker.getMinute();
						} else {
							hour24 = timePicker.getCurrentHour();
							minutes = timePicker.getCurrentMinute();
						}

						// Stel de alarmtijd in tbv de regel
						values.get(position).setAlarmTime(((hour24 * 60) + minutes) * 1000 + 500);
						// + 500 geeft aan dat de alarmtijd aan staat.
						// uitleg: bij weergave wordt gecheckt of getAlarmTime >= 500 is, zo ja dan is de optie aan gezet.

						DataBase db = new DataBase(context);
						db.open();
						db.updatePriloDate(values.get(position).getRecordnr(), values.get(position).getDays(), values.get(position).getAlarmTime());
						db.close();

						Collections.sort(values, new SorteerDatesOpTijd());
		            	notifyDataSetChanged();
					}
				});				
			}
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				if(wacht) 
					return;
				
				wacht = true;
				
				// The delete icon's accessibility parent is used as the row view that fades out.
				final View row = (View) v.getParentForAccessibility();
				
				DataBase db = new DataBase(context);
				db.open();
				// The database record goes at once, while the list entry is removed only when the
				// fade ends.
				db.deleteEntryPrilo(values.get(position).getRecordnr());
				db.close();

				
				// withEndAction needs API 16. Older versions skip the fade and run the same
				// removal steps immediately.
				if (Build.VERSION.SDK_INT >= 16) {
					row.animate().setDuration(600).alpha(0.0f).withEndAction(new Runnable() {

						@Override
						public void run() {
							// After removal, NewTaskDialog.ntDialog chooses whether
							// NewTaskDialog.datesListView or KiesDatum.datesListView is resized to
							// the new row count.
							values.remove(position);
	    					notifyDataSetChanged();
	    					
		    				// Gebruik de juiste methode afhankelijk vanuit welk dialog het is aangeroepen
		    				if(NewTaskDialog.ntDialog) { // Vanuit de NewTaskDialog
		        				// nieuwe lijsthoogte berekening tbv de datumlijst
		        				Support.setListViewHeightBasedOnChildren(context, NewTaskDialog.datesListView, 32, true);
		    				} else { // Vanuit de KiesDatum Dialog
		        				// nieuwe lijsthoogte berekening tbv de datumlijst
		        				Support.setListViewHeightBasedOnChildren(context, KiesDatum.datesListView, 32, true);
		    				}
		    				
		    				// Opacity is restored because the faded view is recycled for another
		    				// row, which would otherwise stay invisible.
		    				row.setAlpha(1f);
		    				
		    				wacht = false;
							
						}
						
					});
				} else {
					// animate method is niet toegestaan
					values.remove(position);
					notifyDataSetChanged();

    				// Gebruik de juiste methode afhankelijk vanuit welk dialog het is aangeroepen
    				if(NewTaskDialog.ntDialog) { // Vanuit de NewTaskDialog
        				// nieuwe lijsthoogte berekening tbv de datumlijst
        				Support.setListViewHeightBasedOnChildren(context, NewTaskDialog.datesListView, 32, true);
    				} else { // Vanuit de KiesDatum Dialog
        				// nieuwe lijsthoogte berekening tbv de datumlijst
        				Support.setListViewHeightBasedOnChildren(context, KiesDatum.datesListView, 32, true);
    				}

            		// Releases the guard, so the next delete tap is accepted.
            		wacht = false;
				}
				
			}
			
		});
		
		
		return convertView;
	}

   	static class ViewHolder {
		public TextView text;
		public ImageView delete;
		public TextView alarmTijd;
	}

   	/**
   	 * Formats an hour and minute in the default locale. MainActivity.is24 chooses 24-hour HH:mm or
   	 * 12-hour time with an AM/PM marker. The date part is today's and is not shown.
   	 */
   	private String getTime(int hr, int min)  {
   		Calendar calPop = Calendar.getInstance();

   		calPop.set(Calendar.HOUR_OF_DAY, hr);
   		calPop.set(Calendar.MINUTE, min);
   		calPop.clear(Calendar.SECOND);

   		SimpleDateFormat sdf;
   		if(MainActivity.is24) {
   			sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
   		} else {
   			sdf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
   		}

   		return sdf.format(calPop.getTime());

   	}

   	// Toon de datum conform Locale

	protected String getDateDescription(int daysfromlocal) {

		String dateTime1 = "";
		
		final TimeZone timeZone = TimeZone.getDefault();
		// Datum en tijd gecorrigeerd met TimeZone

		long time = (daysfromlocal * 86400000L) + 1420066800000L + 43200000L;   // 43200000 is 12 uur
		// The offset is taken at the computed instant, so the daylight-saving state of that date
		// applies, not today's.
		long time2 = time-timeZone.getOffset(time);

		// The output shows weekday, date and year, all abbreviated, in the device locale; the
		// result's first character is then uppercased.
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_ALL;
		dateTime1 = DateUtils.formatDateTime(context, time2, flags);

		// eerste letter uppercase
		return dateTime1.substring(0,1).toUpperCase() + dateTime1.substring(1);

	}

   	@Override
	public boolean hasStableIds() {
		// Returns false from API 20 on and true below that. Item ids come from ArrayAdapter's
		// default, which is the position.
		if (Build.VERSION.SDK_INT >= 20) {
			return false;
		} else {
			return true;
		}
	}

}
