/*
 * Builds each row of the main list from two lists read at the same position: the Model entries
 * hold the selection state behind the row's select checkbox, and the Item entries supply the shown
 * name, colour, strike state, group data, totals, attachment and due day/time. getView inflates
 * and configures a row from MainActivity's static settings only when no recycled view is passed,
 * keeps its views in a ViewHolder stored as the row's tag, then rebinds the content on every call.
 * Thumbnails come from a PictureLoader kept in the holder, which is cancelled when the row is
 * reused. getTime formats the hour and minute shown in the alarm column.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class InteractiveArrayAdapter extends ArrayAdapter<Model> {

	private final Activity context;
	private ArrayList<Model> list = new ArrayList<Model>();
	/**
	 * Indexed with the same position as list, so it must hold at least as many entries as the
	 * adapter shows.
	 */
	private final ArrayList<Item> values;
	/**
	 * Scratch values overwritten during each getView call for the alarm column; they carry nothing
	 * between rows.
	 */
	private int minutesAlarm, minutesNow, uren, minuten;
	private int kleur;
	/**
	 * Decides whether struck items are drawn with a line through the text; fixed once in the
	 * constructor.
	 */
	private boolean doorhalen;
	/**
	 * Current year, read once, used for the years-ago suffix; an adapter kept across a year change
	 * keeps the old value.
	 */
	private int yearNu;
	
	/**
	 * Caches the row's views so a recycled row is rebound without repeated findViewById lookups;
	 * it also holds the row's running thumbnail task.
	 */
	static class ViewHolder {

	    public TextView text, totaal, aantal, nummer, alarmTime, bottomLine, upperLine;
	    public ImageView maPicture, phone, message, icon, secured;
	    protected CheckBox cboxSelect;
	    public FrameLayout groepFrame, select;
	    public View extraRightMargin;
	    public CheckBox cBox;
	    public View fill;
	    public FrameLayout listRow;
	    public PictureLoader pictureLoader;
	    public ProgressBar progress;
	    
	  }

	public InteractiveArrayAdapter(Activity context, ArrayList<Model> arrayList, ArrayList<Item> values) {
	    super(context, R.layout.rowlayout_stable, arrayList);

	    this.context = context;
	    this.list = arrayList;
	    this.values = values;
	    
	    // Strike-through is drawn when checkboxes are hidden or when checklistDoorhalen is set;
	    // otherwise a struck item is shown only by its checked cBox.
	    if (!MainActivity.showCBox || MainActivity.checklistDoorhalen) {
			doorhalen = true;
		} else {
			doorhalen = false;
		}
	    
	    yearNu = Calendar.getInstance().get(Calendar.YEAR);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;
		ViewHolder holder;
		
		// Everything in this branch runs once per inflated row, so changes to these MainActivity
		// flags only reach rows inflated afterwards.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout_stable, null);
			// configure view holder
			final ViewHolder rowHolder = new ViewHolder();
			holder = rowHolder;
			holder.cboxSelect = (CheckBox) rowView.findViewById(R.id.checkSelect);
			holder.extraRightMargin = (View) rowView.findViewById(R.id.extraRightMargin);
			holder.secured = (ImageView) rowView.findViewById(R.id.secured);
			holder.maPicture = (ImageView) rowView.findViewById(R.id.ma_picture);
			holder.aantal = (TextView) rowView.findViewById(R.id.getal);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon);
			holder.text = (TextView) rowView.findViewById(R.id.label);
			holder.groepFrame = (FrameLayout)rowView.findViewById(R.id.groep);
			holder.fill = (View) rowView.findViewById(R.id.vFill);
			holder.cBox = (CheckBox) rowView.findViewById(R.id.cbCBox);
			holder.nummer = (TextView) rowView.findViewById(R.id.tvNummer);
			holder.alarmTime = (TextView) rowView.findViewById(R.id.alarm_time);
			holder.totaal = (TextView) rowView.findViewById(R.id.ma_Totaalbedrag);
			holder.progress = (ProgressBar) rowView.findViewById(R.id.ma_ProgressBar1);
			holder.select = (FrameLayout)rowView.findViewById(R.id.flSelect);
			holder.bottomLine = (TextView)rowView.findViewById(R.id.spaceOnder);
			holder.upperLine = (TextView)rowView.findViewById(R.id.spaceBoven);
			
			// set text size
			holder.nummer.setTextSize(11+5+MainActivity.deviceTextSizeCorrectie);
			holder.text.setTextSize(16+MainActivity.deviceTextSizeCorrectie);
			holder.alarmTime.setTextSize(11+MainActivity.textSizeCorrectie);
			holder.aantal.setTextSize(13+MainActivity.textSizeCorrectie);
			holder.totaal.setTextSize(14+MainActivity.deviceTextSizeCorrectie);
			
			holder.icon.setImageDrawable(MainActivity.folder_symbol);
			if (MainActivity.folderCode == 4) {
				holder.aantal.setTextColor(Color.WHITE);
			} else {
				holder.aantal.setTextColor(MainActivity.defaultTextColor);
			}
			
			// text orientation
			if (MainActivity.rtl) {
				holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.alarmTime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.alarmTime.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			
			holder.select.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.GONE);
			holder.upperLine.setVisibility(View.GONE);

			// The listener reads its Model from the checkbox tag at event time, so it updates
			// whichever entry the row is bound to now; this needs the tag set before setChecked
			// further down.
			holder.cboxSelect.setOnCheckedChangeListener(
	        		new CompoundButton.OnCheckedChangeListener() {
	        		@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        			Model element = (Model) rowHolder.cboxSelect.getTag();
	        			element.setSelected(buttonView.isChecked());
	        		}
			});
		    
		    // Tapping the text toggles the select checkbox; when that box was made non-clickable
		    // for a protected group the tap shows a toast instead.
		    holder.text.setOnClickListener(
					new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rowHolder.cboxSelect.isClickable()) {
							rowHolder.cboxSelect.performClick();
						} else {
							Toast.makeText(context, context.getString(R.string.jsd_0005), Toast.LENGTH_SHORT).show();
						}
					}
				});

			// extra margin
			if (MainActivity.isTablet && MainActivity.extraRightMargin) {
				holder.extraRightMargin.setVisibility(View.VISIBLE); 
			}
			
			// regel hoogte
			if (MainActivity.regelHoogte) {
				holder.listRow = (FrameLayout)rowView.findViewById(R.id.listRow);
				holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				holder.text.setMaxLines(2);
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MainActivity.tabHoogte, MainActivity.minimumRegelHoogte);
			    params.setMargins(-MainActivity.rechterMarge, 0, MainActivity.rechterMarge, 0);
			    params.gravity = Gravity.CENTER_VERTICAL;
			    holder.groepFrame.setLayoutParams(params);
				int textSizeNow = 11;
				holder.aantal.setTextSize(textSizeNow);
				holder.secured.setScaleX(0.8f);
				holder.secured.setScaleY(0.8f);
			}

			// view aanpassen voor check box
			if (MainActivity.showCBox) {
				holder.cBox.setVisibility(View.VISIBLE);
				// Display only: it mirrors the item's strike state set during binding and can't be
				// toggled by the user.
				holder.cBox.setEnabled(false);
			} else {
				holder.cBox.setVisibility(View.GONE);
			}
			
			// view aanpassen voor rankinglijst
			if (MainActivity.rankingList) {
				holder.nummer.setVisibility(View.VISIBLE);
			} else {
				holder.nummer.setVisibility(View.GONE);
			}
			
			// The filler view takes the leading space only when neither the checkbox nor the
			// ranking number is shown.
			if (MainActivity.showCBox || MainActivity.rankingList) {
				holder.fill.setVisibility(View.GONE);
			} else {
				holder.fill.setVisibility(View.VISIBLE);
			}
			
			rowView.setTag(holder);
			
			// Ties the select checkbox to this position's Model; the reuse branch does the same
			// because a recycled row belongs to another position.
			holder.cboxSelect.setTag(list.get(position));
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.cboxSelect.setTag(list.get(position));
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
			
			// cancel loading task
			if (holder.pictureLoader != null) {
				holder.pictureLoader.cancel(true);
			}
			holder.maPicture.setImageBitmap(null);
		}
		
		// Pictures, videos and audio get a thumbnail: a cached one is shown at once, otherwise the
		// view is kept INVISIBLE so it holds its space while a PictureLoader runs for the item's
		// path.
		if (values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()) {
			int nummer = position;
			if (values.get(position).getThumbnail() == null) {
				holder.maPicture.setVisibility(View.INVISIBLE);
				holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.maPicture, nummer, values.get(position).getVideo(), 
						values.get(position).getAudio()).execute(values.get(position).getPath());
			} else {
				holder.maPicture.setImageBitmap(values.get(position).getThumbnail());
				holder.maPicture.setVisibility(View.VISIBLE);
			}
		} else {
			holder.maPicture.setVisibility(View.GONE);
		}

		// A file-type icon is shown only for documents that are neither video nor audio and whose
		// file exists; media rows keep the state set above and other rows hide the image.
		if (!values.get(position).getDocument() || values.get(position).getVideo() || values.get(position).getAudio()) {
			if (values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()) {
				
			} else {
				holder.maPicture.setVisibility(View.GONE);
			}
		} else {
			File file =new File(values.get(position).getPath());
			if(!file.exists())  {
				holder.maPicture.setVisibility(View.GONE);
			} else {
				String ext = values .get(position).getPath().toLowerCase(Locale.ENGLISH);
				holder.maPicture.setImageResource(Support.getFileTypeIcon(ext));
				holder.maPicture.setVisibility(View.VISIBLE);
			}
		}
			
		// view aanpassen voor rankinglijst
		if (MainActivity.rankingList) {
			// Rank is the 1-based position, e.g. position 0 shows "1.".
			holder.nummer.setText(Integer.toString(position+1) + ".");
		}
		
		kleur = values.get(position).getColor();

		// This colour value is treated as no custom colour and falls back to the theme's default
		// text colour.
		if (kleur == -16777216) {
			holder.text.setTextColor(MainActivity.defaultTextColor);
		} else {
			holder.text.setTextColor(kleur);
		}
		
		// streep door
		if (values.get(position).getStrike()) {
			if (doorhalen) {
				holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			holder.cBox.setChecked(true);
		} else {
			holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			holder.cBox.setChecked(false);
		}
		
		// Replaced below by the Item name with its suffixes, which is the text that stays visible.
		holder.text.setText(list.get(position).getName());
		
		String strSection = values.get(position).getName();
		// Shopping lists add the quantity to plain items, e.g. name "Milk" with quantity 3 shows
		// "Milk (3x)"; groups get no suffix.
		if (MainActivity.shopList && !values.get(position).getGroup()) {
			strSection += " (" + values.get(position).getQuantity() + "x)";
		}
		
		// On the top level of the today view, an item with a stored year shows how many years lie
		// between that year and the current year.
		if (values.get(position).getJaartal() > 0 && MainActivity.today && MainActivity.parent == 0) {
			strSection += " (" + String.valueOf(yearNu - values.get(position).getJaartal() + ")");
		}
		
		holder.text.setText(strSection);
		
		// Calling setChecked fires the listener, which writes the same value back to the Model now
		// set as the tag.
		holder.cboxSelect.setChecked(list.get(position).isSelected());
	    
		// als showLinks: web-, email- en telefoonlinks
		if (MainActivity.showLinks) {
			holder.text.setLinksClickable(false);
			Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			// tel nummer opmaak
			Linkify.addLinks(holder.text,
					     Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]"),
					     "tel:");
		} 
		
		// totaalbedrag
		if (values.get(position).getGroup()) {
			// groepen beschermen: niet selecteerbaar
			if (MainActivity.beschermGroepen) {
				holder.cboxSelect.setClickable(false);
				holder.cboxSelect.setEnabled(false);
				holder.cboxSelect.setVisibility(View.VISIBLE);
			}
			holder.groepFrame.setVisibility(View.VISIBLE);
			holder.groepFrame.setAlpha(0.8f);
			// A secured group shows the lock icon instead of its item count, but only when the
			// fingerprint scanner is enabled.
			if (values.get(position).getSecured() && MainActivity.vingerafdrukScanner) {
				holder.aantal.setVisibility(View.GONE);
				holder.secured.setVisibility(View.VISIBLE);
			} else {
				holder.aantal.setText(Integer.toString(values.get(position).getAantal()));
				holder.aantal.setVisibility(View.VISIBLE);
				holder.secured.setVisibility(View.GONE);
			}
			
			// A calculation group formats its total with its own currency and decimals;
			// non-breaking spaces from the number format become ordinary spaces before trimming.
			if (values.get(position).getRekenlijst()) {
				holder.totaal.setText(Support.getFormat(values.get(position).getValuta(), values.get(position).getDecimalen()).format(values.get(position).getTotal()).replace("\u00a0", " ").trim());
				holder.totaal.setVisibility(View.VISIBLE);
			} else {
				holder.totaal.setVisibility(View.GONE);
				// Outside calculation groups the total uses the shared MainActivity format, and
				// with doNotShowZeros a total of exactly 0 is hidden.
				if (MainActivity.rekenlijst) {
					if (MainActivity.doNotShowZeros) {
						if (values.get(position).getTotal() == 0) {
							holder.totaal.setVisibility(View.GONE);
						} else {
							holder.totaal.setText(MainActivity.format.format(values.get(position).getTotal()).replace("\u00a0", " ").trim());
							holder.totaal.setVisibility(View.VISIBLE);
						}
					} else {
						holder.totaal.setText(MainActivity.format.format(values.get(position).getTotal()).replace("\u00a0", " ").trim());
						holder.totaal.setVisibility(View.VISIBLE);
					}
				} else {
					holder.totaal.setVisibility(View.GONE);
				}
			}
		} else {
			// items blijven selecteerbaar
			if (MainActivity.beschermGroepen) {
				holder.cboxSelect.setClickable(true);
				holder.cboxSelect.setEnabled(true);
				holder.cboxSelect.setVisibility(View.VISIBLE);
			}
			holder.groepFrame.setVisibility(View.GONE);

			if (MainActivity.rekenlijst) {
				if (MainActivity.doNotShowZeros) {
					if (values.get(position).getTotal() == 0) {
						holder.totaal.setVisibility(View.GONE);
					} else {
						holder.totaal.setText(MainActivity.format.format(values.get(position).getTotal()).replace("\u00a0", " ").trim());
						holder.totaal.setVisibility(View.VISIBLE);
					}
				} else {
					holder.totaal.setText(MainActivity.format.format(values.get(position).getTotal()).replace("\u00a0", " ").trim());
					holder.totaal.setVisibility(View.VISIBLE);
				}
			} else {
				holder.totaal.setVisibility(View.GONE);
			}
		}
		
		// Struck items and items with day number 0 have no due date shown.
		if (values.get(position).getStrike() || values.get(position).getDays() == 0) {
			holder.alarmTime.setVisibility(View.GONE);
		} else {
			String newTime = "";
			// Due today: the stored time is shown, in red once it has passed; times below 500 mean
			// no time was set and two fixed strings are shown instead.
			if (values.get(position).getDays() == MainActivity.todayNumber) {
				if (values.get(position).getTime() >= 500) {
					// Time is stored as minutes times 1000 plus 500: e.g. 545500 gives
					// (545500-500)/1000 = 545 minutes, so uren 9 and minuten 5.
					minutesAlarm = (values.get(position).getTime() - 500) / 1000; // int afgerond
					Calendar now = Calendar.getInstance();
					minutesNow = now.getTime().getHours()*60 + now.getTime().getMinutes();
					uren = minutesAlarm/60;
					minuten = minutesAlarm - uren*60;
					
					newTime = getTime(uren, minuten, true);
					holder.alarmTime.setText(newTime);
					holder.alarmTime.setVisibility(View.VISIBLE);
					// Compared in minutes since midnight, so an alarm at the current minute still
					// counts as not passed.
					if (minutesAlarm >= minutesNow) {
						holder.alarmTime.setTextColor(MainActivity.defaultTextColor);
					} else {
						holder.alarmTime.setTextColor(Color.RED);
					}
				} else {
					newTime = context.getString(R.string.xkd_0130) + "\n" + context.getString(R.string.xkd_0135);
					holder.alarmTime.setText(newTime);
					holder.alarmTime.setVisibility(View.VISIBLE);
					holder.alarmTime.setTextColor(MainActivity.defaultTextColor);
				}
			} else {
				TimeZone tz = TimeZone.getDefault();
				// dagnummer omzetten naar tijdstip halverwege die dag
				long dateLong1 = 1420066800000L+86400000L*values.get(position).getDays()+43200000L;
				long dateLong = dateLong1 - tz.getOffset(dateLong1);
				if (values.get(position).getDays() < MainActivity.todayNumber) {
					// More than six days overdue shows the abbreviated date with the year on a
					// second line; one to six days overdue shows the weekday name above the date,
					// both in red.
					if (values.get(position).getDays() < MainActivity.todayNumber-6) {
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy", Locale.getDefault());
						Date resultdate2 = new Date(dateLong);
						String jaartal = sdf2.format(resultdate2);
						newTime = DateUtils.formatDateTime(context, dateLong, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR)+"\n"+jaartal;
						// Capitalises the first letter because some locales format dates in lower
						// case; dots from abbreviations are removed when the text is set.
						newTime = newTime.substring(0, 1).toUpperCase()+newTime.substring(1);
						holder.alarmTime.setText(newTime.replace(".", ""));
						holder.alarmTime.setVisibility(View.VISIBLE);
						holder.alarmTime.setTextColor(Color.RED);
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
						Date resultdate = new Date(dateLong);
						String day = sdf.format(resultdate);
						day = day.substring(0, 1).toUpperCase()+day.substring(1);
						day += "\n"+DateUtils.formatDateTime(context, dateLong, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
						holder.alarmTime.setText(day.replace(".", ""));
						holder.alarmTime.setVisibility(View.VISIBLE);
						holder.alarmTime.setTextColor(Color.RED);
					}
				} else {
					// Future days show the full date with year, then the time or the no-time
					// strings on the next line, in the default colour.
					if (values.get(position).getTime() >= 500) {
						minutesAlarm = (values.get(position).getTime() - 500) / 1000; // int afgerond
						Calendar now = Calendar.getInstance();
						minutesNow = now.getTime().getHours()*60 + now.getTime().getMinutes();
						uren = minutesAlarm/60;
						minuten = minutesAlarm - uren*60;
						
						newTime = getTime(uren, minuten, false);
					} else {
						newTime = context.getString(R.string.xkd_0130) + " " + context.getString(R.string.xkd_0135);
					}
					newTime = DateUtils.formatDateTime(context, dateLong, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)+"\n"+newTime;
					holder.alarmTime.setText(newTime);
					holder.alarmTime.setVisibility(View.VISIBLE);
					holder.alarmTime.setTextColor(MainActivity.defaultTextColor);
				}
			}
		}

	    return rowView;
	}

	/**
	 * Sets today's calendar to the given hour and minute and formats it as 24-hour or 12-hour time
	 * per MainActivity.is24; with nl the AM/PM marker goes on its own line, e.g. 13 and 5 give
	 * "13:05" or, in an English locale, "01:05" over "PM".
	 */
	private String getTime(int hours, int minuten, boolean nl) {
		Calendar mcurrentTime = Calendar.getInstance();
		mcurrentTime.set(Calendar.HOUR_OF_DAY, hours);
		mcurrentTime.set(Calendar.MINUTE, minuten);
		mcurrentTime.clear(Calendar.SECOND);
		SimpleDateFormat sdf;
		if (MainActivity.is24) {
			sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			if (nl) {
				sdf = new SimpleDateFormat("hh:mm\naa", Locale.getDefault());
			} else {
				sdf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
			}
		}
		String strDate = (sdf.format(mcurrentTime.getTime()));
		return strDate;
	}


}
