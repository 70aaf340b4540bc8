/*
 * Builds the rows of a list of scheduled items, reusing recycled row views through a ViewHolder
 * that caches each child view. For every position, getView reads the Item and sets the title, the
 * coloured circle, a thumbnail or file-type icon, the group frame with count or total, and the
 * alarm time text. Thumbnails without a cached bitmap are loaded by a PictureLoader task kept in
 * the holder, so a recycled row can cancel it. Deleted items are drawn differently: centred text
 * in the colours chosen by the constructor, with no circle or time. Click listeners on the picture
 * and the group frame are rebuilt on every bind and capture that bind's position.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class ScheduledArrayAdapter extends ArrayAdapter<Item> {
	private final Activity context;
	private final ArrayList<Item> values;
	final int INVALID_ID = -1;


    int dagnaamAchtergrond, dagnaamTextkleur;
	private int yearNu;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     * Themes 1 and 6 use MainActivity.pressedColor with a translucent light grey text; any other
     * theme indexes Constants.backColor, so sTheme must be a valid index there.
     */
    ScheduledArrayAdapter(Context context, @SuppressWarnings("SameParameterValue") int resource, ArrayList<Item> values) {
        super(context, resource, values);
        this.context = (Activity) context;
        this.values = values;

        if ((themeUtils.sTheme == 1) || (themeUtils.sTheme == 6)){
			dagnaamAchtergrond = MainActivity.pressedColor;
			dagnaamTextkleur = Color.parseColor("#aae1e1e1");
		} else {
			dagnaamAchtergrond = Color.parseColor(Constants.backColor[themeUtils.sTheme]);
			dagnaamTextkleur = Color.parseColor("#ffffffff");
		}

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView;
		ViewHolder vh;

		// Inflating a new row finds all child views once and applies the sizes and colours that
		// don't change per item; recycled rows skip this and keep those settings.
		if ((view == null)) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout_scheduled, parent, false);
			vh = new ViewHolder();
			vh.text = (TextView) rowView.findViewById(R.id.label);
			vh.aantal = (TextView) rowView.findViewById(R.id.getal);
			vh.icon = (ImageView) rowView.findViewById(R.id.icon);
			vh.bottomLine = (TextView) rowView.findViewById(R.id.spaceOnder);
			vh.groepFrame = (FrameLayout) rowView.findViewById(R.id.groep);
			vh.aTime = (TextView) rowView.findViewById(R.id.sc_alarm_time);
			vh.scPicture = (ImageView) rowView.findViewById(R.id.sc_picture);
			vh.secured = (ImageView) rowView.findViewById(R.id.secured);
			vh.circle = (TextView) rowView.findViewById(R.id.sch_circle);
			vh.totaal = (TextView) rowView.findViewById(R.id.sc_Totaalbedrag);

			vh.aantal.setTextSize((float) (MainActivity.textSizeCorrectie + 13));
			vh.aTime.setTextSize((float) (MainActivity.textSizeCorrectie + 12));
			vh.totaal.setTextSize((float) (MainActivity.deviceTextSizeCorrectie + 14));
			vh.groepFrame.setAlpha((float) 0.8);
			vh.icon.setImageDrawable(MainActivity.folder_symbol);
			if (MainActivity.folderCode == 4) {
                vh.aantal.setTextColor(Color.WHITE);
            } else {
				vh.aantal.setTextColor(MainActivity.defaultTextColor);
			}
			// listRow is only looked up when regelHoogte is set at inflation, so it stays null
			// otherwise.
			if (MainActivity.regelHoogte) {
				vh.listRow = (RelativeLayout) rowView.findViewById(R.id.rl_row_scheduled);
				vh.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				vh.text.setMaxLines(2);
			}
			rowView.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
			rowView = view;
			// A recycled view may still hold the previous row's state: the group frame is hidden,
			// a pending loader is cancelled and the old bitmap cleared before this position is
			// bound.
			vh.groepFrame.setVisibility(View.GONE);

			if (vh.pictureLoader != null) {
				vh.pictureLoader.cancel(true);
			}
			vh.scPicture.setImageBitmap(null);

		}

		String toekomstig = values.get(position).getName();
		// A positive getJaartal appends the difference getVolgorde minus getJaartal in brackets,
		// e.g. name "A" with 50 and 20 becomes "A (30)".
		if (values.get(position).getJaartal() > 0) {
			int deference = (values.get(position).getVolgorde()) - (values.get(position).getJaartal());
			toekomstig = toekomstig + " (" + deference + ")"; }
		vh.text.setText(toekomstig);
		if (values.get(position).getDeleted()) {
			vh.circle.setVisibility(View.GONE);
		} else {
			vh.circle.setVisibility(View.VISIBLE);
			// Only sort orders 0, 2, 4 and 8 choose a background; any other value keeps whatever
			// background the view already had.
			switch (values.get(position).getSortOrder()) {
				case 0:
					vh.circle.setBackgroundResource(R.drawable.circle_background_grey_small); break;
				case 2:
					vh.circle.setBackgroundResource(R.drawable.circle_background_green_small);break;
				case 4:
					vh.circle.setBackgroundResource(R.drawable.circle_background_orange_small);break;
				case 8:
					vh.circle.setBackgroundResource(R.drawable.circle_background_red_small); break;
			}
		}

		if (values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()) {
			// INVISIBLE rather than GONE keeps the image's space in the layout while the loader
			// fetches the thumbnail from the item's path.
			if (values.get(position).getThumbnail() == null) {
				vh.scPicture.setVisibility(View.INVISIBLE);
				vh.pictureLoader = (PictureLoader) new PictureLoader(context, values, vh.scPicture, position,
						values.get(position).getVideo(), values.get(position).getAudio()).
						execute(values.get(position).getPath());
			} else {
				vh.scPicture.setImageBitmap(values.get(position).getThumbnail());
				vh.scPicture.setVisibility(View.VISIBLE);
			}
		} else {
			vh.scPicture.setVisibility(View.GONE);
		}

		// Documents that aren't video or audio show an icon chosen from the lower-cased path, or
		// nothing if the file no longer exists; Locale.ENGLISH keeps the lower-casing independent
		// of the device language.
		if (values.get(position).getDocument() && !values.get(position).getVideo()  && !values.get(position).getAudio()) {
			if (!(new File(values.get(position).getPath())).exists()) {
				vh.scPicture.setVisibility(View.GONE);
			} else {
				String filePath = values.get(position).getPath();
				filePath = filePath.toLowerCase(Locale.ENGLISH);
				vh.scPicture.setImageResource(Support.getFileTypeIcon(filePath));
				vh.scPicture.setVisibility(View.VISIBLE);
			}
		} else {
			if (!values.get(position).getPicture() && !values.get(position).getVideo()  && !values.get(position).getAudio()) {
				vh.scPicture.setVisibility(View.GONE);
			}
		}

		int listColor = values.get(position).getColor();

		if (values.get(position).getSelected()) {
			vh.bottomLine.setBackgroundColor(MainActivity.pointerColor);
		} else {
			vh.bottomLine.setBackgroundColor(0);
		}

		if (values.get(position).getStrike()) {
			vh.text.setPaintFlags(vh.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			vh.text.setPaintFlags(vh.text.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}

		if (values.get(position).getAantalPerLoc() > 1) {
			vh.text.setTypeface(null, Typeface.BOLD);
		} else {
			vh.text.setTypeface(null, Typeface.NORMAL);
		}

		// Pure opaque black is treated as no colour and replaced by the default text colour.
		if (listColor == 0xFF000000) {
			vh.text.setTextColor(MainActivity.defaultTextColor);
		} else {
			vh.text.setTextColor(listColor);
		}

		// Deleted rows use textSizeCorrectie, centred text and the constructor's colours,
		// overriding the text colour set just above; other rows use deviceTextSizeCorrectie and
		// the row background.
		if (values.get(position).getDeleted()) {
			vh.text.setTextSize((float) (MainActivity.textSizeCorrectie + 15));
			vh.text.setGravity(Gravity.CENTER_VERTICAL| Gravity.CENTER_HORIZONTAL );
			rowView.setBackgroundColor(dagnaamAchtergrond);
			vh.text.setTextColor(dagnaamTextkleur);
		} else {
			vh.text.setTextSize((float) (MainActivity.deviceTextSizeCorrectie + 15));
			rowView.setBackgroundColor(MainActivity.achtergrond);
			if (MainActivity.rtl) {
				vh.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				vh.aTime.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			} else {
				vh.text.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL);
				vh.aTime.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}

			if (values.get(position).getGroup()) {
				vh.groepFrame.setVisibility(View.VISIBLE);
				// With getSecured and the scanner flag both true, the lock icon replaces the
				// count.
				if (values.get(position).getSecured() && MainActivity.vingerafdrukScanner) {
					vh.aantal.setVisibility(View.GONE);
					vh.secured.setVisibility(View.VISIBLE);
				} else {
					vh.aantal.setText(Integer.toString(values.get(position).getAantal()));
					vh.aantal.setVisibility(View.VISIBLE);
					vh.secured.setVisibility(View.GONE);
				}
				if (values.get(position).getRekenlijst()) {
					NumberFormat currencyFormat = Support.getFormat(values.get(position).getValuta(), values.get(position).getDecimalen());
					String grandTotal = currencyFormat.format(values.get(position).getTotal());
					// Currency formats can put a non-breaking space between amount and symbol; it
					// is swapped for a normal space before trimming.
					grandTotal = grandTotal.replace("\u00A0", " ").trim();
					vh.totaal.setText(grandTotal);
					vh.totaal.setVisibility(View.VISIBLE);
				} else {
					vh.totaal.setVisibility(View.GONE);
				}
			} else {
				vh.groepFrame.setVisibility(View.GONE);
				vh.totaal.setVisibility(View.GONE);
			}

			if (listColor == 0xFF000000) {
				vh.text.setTextColor(MainActivity.defaultTextColor);
			} else {
				vh.text.setTextColor(listColor);
			}

		}


		if(!values.get(position).getDeleted()) {
			// Values of 500 or more show a time: 500 is subtracted, then divided by 1000, and that
			// quotient is split into hours (quotient / 60) and minutes (remainder); e.g. 450500
			// gives 450, so 7 hours 30 minutes.
			if (values.get(position).getTime() >= 500) {
				int totalSeconds = (values.get(position).getTime() - 500)/1000;
				int hours = totalSeconds/60;
				int minutes =  totalSeconds-(hours*60);

				vh.aTime.setText(getTime(hours, minutes));
				vh.aTime.setVisibility(View.VISIBLE);
				vh.aTime.setTextColor(MainActivity.defaultTextColor);
			} else {
				vh.aTime.setVisibility(View.GONE);
			}
		} else {
			vh.aTime.setVisibility(View.GONE);
		}

		if (MainActivity.showLinks) {
			vh.text.setLinksClickable(false);
			Linkify.addLinks(vh.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			// The phone pattern matches 9 to 15 digits, optionally led by "+", with a dash or
			// whitespace allowed after any digit but the last.
			Linkify.addLinks(vh.text, Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]"), "tel:");
        }



		((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);



		vh.scPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Pictures open in the viewer or show a toast if the file is gone; documents open
				// as an audio player dialog or an attachment, and a missing document does nothing.
				File fPath = new File(values.get(position).getPath());
				if (values.get(position).getPicture()) {
					if (fPath.exists()) {
						Support.startViewer(context, values, fPath);
					} else {
						Toast.makeText(context,
								getContext().getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (values.get(position).getDocument())  {
						if (fPath.exists()) {
							if (values.get(position).getAudio()) {
								Support.showPlayerDialog(context, values, position, false, false);
							} else {
								Support.openBijlage(context, fPath, values.get(position).getPath());
							}
						}
					}
				}

			}
		});

		vh.groepFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Deleted rows ignore the click; with oneHand set, static MainActivity flags are
				// set before a new MainActivity is started with the item's parent and record
				// number.
				if (values.get(position).getDeleted()) {  return;  }
				if(MainActivity.oneHand){
					MainActivity.justEdit = true;
					MainActivity.lijstKleur = themeUtils.sTheme;
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("parent", values.get(position).getParent());
					intent.putExtra("recordnr", values.get(position).getRecordnr());
					context.startActivity(intent);
				} else	Toast.makeText(context,
						getContext().getString(R.string.jsch_0050), Toast.LENGTH_LONG).show();

			}
		});



		return rowView;

	}

    /**
     * Holds the child views found at inflation, stored as the row's tag; pictureLoader is the last
     * thumbnail task started for this view.
     */
    static class ViewHolder {
		public TextView aantal;
		public ImageView icon;
		public RelativeLayout listRow;
		public ImageView secured;
		public TextView totaal;
		FrameLayout groepFrame;
		TextView aTime;
        ImageView scPicture;
		PictureLoader pictureLoader;
        TextView bottomLine;
		TextView text, circle;
    }

    /**
     * Formats the given hour and minute on today's date as "HH:mm" in 24-hour mode, otherwise as
     * 12-hour time with the AM/PM marker on a second line; e.g. 19 and 5 give "19:05" or, in an
     * English locale, "07:05\nPM".
     */
    private String getTime(int hr,int min) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hr);
		calendar.set(Calendar.MINUTE, min);
		calendar.clear(Calendar.SECOND);
		SimpleDateFormat formatter;
		if(MainActivity.is24) {
			formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			formatter = new SimpleDateFormat("hh:mm\naa", Locale.getDefault());
		}
		return formatter.format(calendar.getTime());
	}

	@Override
	public boolean hasStableIds() {
		// Reports stable IDs only on API levels below KITKAT_WATCH.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
	}




}
