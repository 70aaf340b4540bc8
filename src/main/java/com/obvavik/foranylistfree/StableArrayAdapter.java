/*
 * Binds each Item of a list to a reusable row view. Each row shows the item's name with a quantity
 * or age suffix, a check box or rank number, a group bubble with a count or lock icon, totals,
 * attachment or contact pictures, alarm date and time, and contact buttons, all driven by per-item
 * data and static MainActivity mode flags. getView either inflates a row and does one-time setup
 * from those flags, or reuses a row and cancels its pending picture load; it then sets every
 * per-item part and reattaches click listeners that capture the row position. Those listeners
 * write quantities through DataBase, open dialogs or activities on the hosting Activity, or start
 * background file searches whose RUNNING state the next binding reads. Row ids come from the
 * static name-to-index map that the constructor and refresh rebuild, so that map has to be rebuilt
 * whenever the list changes for getItemId to return current indexes.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ImageViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class StableArrayAdapter extends ArrayAdapter<Item> {

    /**
     * Returned by getItemId for a position outside the list and for a name that has no entry in
     * mIdMap.
     */
    final int INVALID_ID = -1;
    /**
     * The constructor casts the given Context to Activity, so the adapter only works when created
     * with an Activity; getLayoutInflater, getFragmentManager and startActivityForResult below all
     * rely on that.
     */
    private final Activity context;
    /**
     * Static and shared by every adapter instance; it maps an item name to its list index and is
     * rebuilt by the constructor and by refresh. With duplicate names the later index overwrites
     * the earlier one, e.g. names A, B, A give A→2 and B→1.
     */
    public static HashMap<String, Integer> mIdMap = new HashMap<>();
    /**
     * The same list handed to the superclass, so changes made here through setQuantity, setTotal
     * or setPath show up on the next notifyDataSetChanged.
     */
    private final ArrayList<Item> values;
    /**
     * True when struck items get strikethrough text; false only when check boxes are shown and
     * MainActivity.checklistDoorhalen is off, so checked items then keep plain text.
     */
    private boolean doorhalen;
    private DecimalFormat formatDouble;
    /**
     * kleur holds the current item's color during one getView call; uren, minuten, minutesAlarm
     * and minutesNow carry the alarm time from its computation to the color test; yearNu is the
     * year at construction time, used for the age suffix.
     */
    private int kleur, uren, minuten, minutesAlarm, minutesNow, yearNu;
    private Intent newList;
    /**
     * Replaced by a new SupportContacts in each message action and in the dial dialog's item
     * handler; the message dialog's item handler uses the field as it stands when an entry is
     * tapped.
     */
    private SupportContacts supportContacts;
    private ViewHolder holder;

    /**
     * Fixes the strike mode and the current year once, so a later change to MainActivity.showCBox
     * or checklistDoorhalen only takes effect in a new adapter. It then rebuilds the shared id map
     * for this list, replacing whatever mapping another instance had built.
     */
    public StableArrayAdapter(Context context, int textViewResourceId, ArrayList<Item> values) {
        super(context, textViewResourceId, values);

        this.context = (Activity) context;
        this.values = values;
        if (MainActivity.showCBox && !MainActivity.checklistDoorhalen) {
            doorhalen = false;
        } else {
            doorhalen = true;
        }
        yearNu = Calendar.getInstance().get(Calendar.YEAR);

        // Prints quantities with up to six decimals and no trailing zeros, e.g. 2.5 as "2.5" and
        // 3.0 as "3".
        formatDouble = new DecimalFormat("0.######");

        mIdMap.clear();
        for (int i = 0; i < values.size(); ++i) {
            mIdMap.put(values.get(i).getName(), i);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        /** Welke regellayout willen we weergeven? **/
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout_stable, parent, false);

            // holder is an adapter field, not a local. After getView returns it refers to the last
            // bound row, and wijzigAantal reads it from there.
            holder = new ViewHolder();
            holder.text = (TextView) rowView.findViewById(R.id.label);
            holder.aantal = (TextView) rowView.findViewById(R.id.getal);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.bottomLine = (TextView) rowView.findViewById(R.id.spaceOnder);

            holder.groepFrame = (FrameLayout) rowView.findViewById(R.id.groep);
            holder.fill = (View) rowView.findViewById(R.id.vFill);
            holder.cBox = (CheckBox) rowView.findViewById(R.id.cbCBox);
            holder.llPlusMin = (LinearLayout) rowView.findViewById(R.id.llPlusMin);
            holder.bPlus = (ImageView) rowView.findViewById(R.id.bPlus);
            holder.bMin = (ImageView) rowView.findViewById(R.id.bMin);
            holder.nummer = (TextView) rowView.findViewById(R.id.tvNummer);
            holder.alarmTime = (TextView) rowView.findViewById(R.id.alarm_time);
            holder.maPicture = (ImageView) rowView.findViewById(R.id.ma_picture);
            holder.perlocPicture = (ImageView) rowView.findViewById(R.id.ma_perloc_picture);
            holder.progress = (ProgressBar) rowView.findViewById(R.id.ma_ProgressBar1);
            holder.progressPerloc = (ProgressBar) rowView.findViewById(R.id.ma_ProgressBarPerloc);
            holder.totaal = (TextView) rowView.findViewById(R.id.ma_Totaalbedrag);
            holder.secured = (ImageView) rowView.findViewById(R.id.secured);
            holder.extraRightMargin = (View) rowView.findViewById(R.id.extraRightMargin);
            holder.moveUp = (ImageView) rowView.findViewById(R.id.ikoon_moveup);
            holder.reSchedule = (ImageView) rowView.findViewById(R.id.ikoon_reschedule);
            holder.phone = (ImageView) rowView.findViewById(R.id.bPhone);
            holder.message = (ImageView) rowView.findViewById(R.id.bMessage);
            holder.llContactButtons = (LinearLayout) rowView.findViewById(R.id.llContactButtons);

            // setTextSize takes sp, so the corrections add to base sizes, e.g. a
            // deviceTextSizeCorrectie of 2 makes the name 18 sp.
            holder.nummer.setTextSize(MainActivity.deviceTextSizeCorrectie + 16);
            holder.text.setTextSize(MainActivity.deviceTextSizeCorrectie + 16);
            holder.alarmTime.setTextSize(MainActivity.textSizeCorrectie + 11);
            holder.aantal.setTextSize(MainActivity.textSizeCorrectie + 13);
            holder.totaal.setTextSize(MainActivity.deviceTextSizeCorrectie + 14);

            holder.icon.setImageDrawable(MainActivity.folder_symbol);

            if (MainActivity.folderCode == 4) {
                holder.aantal.setTextColor(Color.WHITE);
            } else {
                holder.aantal.setTextColor(MainActivity.defaultTextColor);
            }

            // In right-to-left layouts the name and alarm time swap alignment and the two arrow
            // icons switch to mirrored drawables; left-to-right keeps the layout's own drawables.
            if (MainActivity.rtl) {
                holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.alarmTime.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.moveUp.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_directions_white_rtl));
                holder.reSchedule.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_reschedule_rtl));
            } else {
                holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.alarmTime.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            // The extra right margin appears only on tablets, outside sort, color-change and
            // background-color modes, and only when MainActivity.extraRightMargin is set; nothing
            // later in binding hides it again.
            if (MainActivity.isTablet) {
                if(!SortList.sortlist && !ChangeTextColor.ctColor && !MainActivity.achtergrondKleur) {
                    if (MainActivity.extraRightMargin) {
                        holder.extraRightMargin.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Fixed-height mode: the row gets the minimum height, the name wraps to at most two
            // lines, and the group bubble is sized tabHoogte by minimumRegelHoogte. Its negative
            // left margin equals its right margin, so it moves left by rechterMarge while its
            // outer width stays the same.
            if (MainActivity.regelHoogte) {
                holder.listRow = (FrameLayout) rowView.findViewById(R.id.listRow);
                holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
                holder.text.setMaxLines(2);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(MainActivity.tabHoogte, MainActivity.minimumRegelHoogte);
                params.setMargins(-MainActivity.rechterMarge, 0, MainActivity.rechterMarge, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                holder.groepFrame.setLayoutParams(params);

                holder.aantal.setTextSize(11);
                holder.secured.setScaleX(0.8f);
                holder.secured.setScaleY(0.8f);
            }

            // Storing the holder as the tag lets the reuse branch get every child view back
            // without calling findViewById again.
            rowView.setTag(holder);

            /** Vinkhokje **/
            if (MainActivity.showCBox) {
                holder.cBox.setVisibility(View.VISIBLE);

                // While sorting or changing text colors the box is shown but disabled; on a
                // shopping list its enabled state is left as inflated; otherwise it follows
                // MainActivity.locked.
                if (SortList.sortlist || ChangeTextColor.ctColor) {
                    holder.cBox.setEnabled(false);
                } else if(!MainActivity.shopList) {
                    if (MainActivity.locked) {
                        holder.cBox.setEnabled(false);
                    } else {
                        holder.cBox.setEnabled(true);
                    }
                }
            } else {
                holder.cBox.setVisibility(View.GONE);
            }

            /** Hitlijsttal **/
            if (MainActivity.rankingList) {
                holder.nummer.setVisibility(View.VISIBLE);
            } else {
                holder.nummer.setVisibility(View.GONE);
            }

            /** Zonder vinkhokje of hitlijstgetal wordt een lege ruimte getoond **/
            if (!MainActivity.showCBox && !MainActivity.rankingList) {
                holder.fill.setVisibility(View.VISIBLE);
            } else {
                holder.fill.setVisibility(View.GONE);
            }

            if (MainActivity.shopList) {
                if ((themeUtils.sTheme == 1) || (themeUtils.sTheme == 6)) {
                    holder.bPlus.setImageResource(R.drawable.up_dark);
                    holder.bMin.setImageResource(R.drawable.down_dark);
                } else {
                    holder.bPlus.setImageResource(R.drawable.up);
                    holder.bMin.setImageResource(R.drawable.down);
                }
            }
        } else {
            // AsyncTask.cancel makes the old PictureLoader end in onCancelled instead of
            // onPostExecute, so its bitmap does not replace the picture of the item this row now
            // shows. Both picture views, their progress bars and the attachment width of 48 dp are
            // then reset, since the document branch below can narrow that width to 38 dp.
            holder = (ViewHolder) rowView.getTag();

            if (holder.pictureLoader != null) {
                holder.pictureLoader.cancel(true);
            }

            holder.maPicture.setImageBitmap(null);
            holder.maPicture.getLayoutParams().width = (int) (48 * MainActivity.density);
            holder.progress.setVisibility(View.GONE);
            holder.perlocPicture.setImageBitmap(null);
            holder.progressPerloc.setVisibility(View.GONE);
        }

        // Builds the label. Non-group items on a shopping list get the formatted quantity, e.g.
        // "Milk (2.5x)". Items with a stored year get the number of years since it, but only when
        // MainActivity.today is set and parent is 0; a year 30 before yearNu shows "(30)".
        String s = values.get(position).getName();

        if (MainActivity.shopList && !values.get(position).getGroup()) {
            s += " (" + formatDouble.format(values.get(position).getQuantity()) + "x)";
        }

        if (values.get(position).getJaartal() > 0) {
            if (MainActivity.today && MainActivity.parent == 0) {
                s += " (" + String.valueOf(yearNu - values.get(position).getJaartal()) + ')';
            }
        }

        holder.text.setText(s);

        // Rows with a negative parent show the phone and message buttons and keep their picture in
        // perlocPicture; all other rows use maPicture for picture, video or audio attachments and
        // hide the contact buttons.
        if (values.get(position).getParent() < 0) {

            if (!SortList.sortlist && !ChangeTextColor.ctColor && !MainActivity.achtergrondKleur) {
                // Full white marks a button whose item has stored data; the translucent tints mark
                // one without, whose tap opens EditContactData instead of the contact list.
                if (values.get(position).getPhone()) {
                    ImageViewCompat.setImageTintList(holder.phone, ColorStateList.valueOf(Color.parseColor("#ffffff")));
                } else {
                    ImageViewCompat.setImageTintList(holder.phone, ColorStateList.valueOf(Color.parseColor("#55ffffff")));
                }
                if (values.get(position).getMessage()) {
                    ImageViewCompat.setImageTintList(holder.message, ColorStateList.valueOf(Color.parseColor("#ffffffff")));
                } else {
                    ImageViewCompat.setImageTintList(holder.message, ColorStateList.valueOf(Color.parseColor("#77ffffff")));
                }
                if (MainActivity.showContactButtons) {
                    holder.llContactButtons.setVisibility(View.VISIBLE);
                } else {
                    holder.llContactButtons.setVisibility(View.GONE);
                }
            } else {
                holder.llContactButtons.setVisibility(View.GONE);
            }

            holder.maPicture.setVisibility(View.GONE);

            // Pictures resolve in order. A thumbnail already cached on the item is shown at once.
            // Otherwise a null path becomes "" so new File never gets null. A missing file shows
            // the search icon, or a progress bar while a FindFileReplacePath task is RUNNING. An
            // existing file is handed to PictureLoader.
            if (values.get(position).getPicture()) {
                if (values.get(position).getThumbnail() == null) {
                    if (values.get(position).getPath() == null) {
                        values.get(position).setPath("");
                    }

                    if (!new File(values.get(position).getPath()).exists()) {
                        if (MainActivity.mFindFileReplacePath == null) {
                            holder.perlocPicture.setImageResource(R.drawable.ic_menu_search);
                            holder.perlocPicture.setVisibility(View.VISIBLE);
                            holder.progressPerloc.setVisibility(View.GONE);
                        } else if (MainActivity.mFindFileReplacePath.getStatus() == AsyncTask.Status.RUNNING) {
                            holder.perlocPicture.setVisibility(View.GONE);
                            holder.progressPerloc.setVisibility(View.VISIBLE);
                        } else {
                            holder.perlocPicture.setImageResource(R.drawable.ic_menu_search);
                            holder.perlocPicture.setVisibility(View.VISIBLE);
                            holder.progressPerloc.setVisibility(View.GONE);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the picture's space in the row while
                        // PictureLoader works on the file in the background.
                        holder.perlocPicture.setVisibility(View.INVISIBLE);
                        holder.pictureLoader = new PictureLoader(context, values, holder.perlocPicture, position, false, false);
                        holder.pictureLoader.execute(values.get(position).getPath());
                        holder.progressPerloc.setVisibility(View.GONE);
                    }
                } else {
                    holder.perlocPicture.setImageBitmap(values.get(position).getThumbnail());
                    holder.perlocPicture.setVisibility(View.VISIBLE);
                    holder.progressPerloc.setVisibility(View.GONE);
                }
            } else {
                holder.perlocPicture.setVisibility(View.GONE);
                holder.progressPerloc.setVisibility(View.GONE);
            }
        } else {
            holder.llContactButtons.setVisibility(View.GONE);
            holder.perlocPicture.setVisibility(View.GONE);

            /** Als er een afbeelding, video of audio bijlage is **/
            if (values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()) {
                if (values.get(position).getThumbnail() == null) {
                    if (values.get(position).getPath() == null) {
                        values.get(position).setPath("");
                    }
                    if (!new File(values.get(position).getPath()).exists()) {
                        if (MainActivity.mFindFileReplacePath == null) {
                            holder.maPicture.setImageResource(R.drawable.ic_menu_search);
                            holder.maPicture.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                        } else if (MainActivity.mFindFileReplacePath.getStatus() == AsyncTask.Status.RUNNING) {
                            holder.maPicture.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.maPicture.setImageResource(R.drawable.ic_menu_search);
                            holder.maPicture.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                        }
                    } else {
                        holder.maPicture.setVisibility(View.INVISIBLE);
                        holder.pictureLoader = new PictureLoader(context, values, holder.maPicture, position, values.get(position).getVideo(), values.get(position).getAudio());
                        holder.pictureLoader.execute(values.get(position).getPath());
                        holder.progress.setVisibility(View.GONE);
                    }
                } else {
                    holder.maPicture.setImageBitmap(values.get(position).getThumbnail());
                    holder.maPicture.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                }
            } else {
                holder.maPicture.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
            }
        }

        // Documents that are not also video or audio overwrite whatever the branch above set on
        // maPicture. A missing file follows the same search-icon or progress logic. An existing
        // one gets an icon from Support.getFileTypeIcon at 38 dp wide, with the path lower-cased
        // in the English locale so the result does not depend on the device language.
        if (values.get(position).getDocument() && !values.get(position).getVideo() && !values.get(position).getAudio()) {
            if (values.get(position).getPath() == null) {
                values.get(position).setPath("");
            }
            if (!new File(values.get(position).getPath()).exists()) {
                if (MainActivity.mFindFileReplacePath == null) {
                    holder.maPicture.setImageResource(R.drawable.ic_menu_search);
                    holder.maPicture.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                } else if (MainActivity.mFindFileReplacePath.getStatus() == AsyncTask.Status.RUNNING) {
                    holder.maPicture.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                } else {
                    holder.maPicture.setImageResource(R.drawable.ic_menu_search);
                    holder.maPicture.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                }
            } else {
                String fileSoort = values.get(position).getPath().toLowerCase(Locale.ENGLISH);
                holder.maPicture.setImageResource(Support.getFileTypeIcon(fileSoort));
                holder.maPicture.getLayoutParams().width = (int) (38 * MainActivity.density);
                holder.maPicture.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }
        } else if (!values.get(position).getPicture() && !values.get(position).getVideo() && !values.get(position).getAudio()) {
            holder.maPicture.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        }

        /** Kleur en doorstreping **/
        kleur = values.get(position).getColor();

        /** Weergave hitlijstgetal **/
        if (MainActivity.rankingList) {
            // Rank numbers are 1-based, e.g. position 0 shows "1.".
            holder.nummer.setText((position + 1) + ".");
        }

        // Bold marks items whose getAantalPerLoc is above 1; the explicit NORMAL branch undoes a
        // bold left by the row's previous item.
        if (values.get(position).getAantalPerLoc() > 1) {
            holder.text.setTypeface(null, Typeface.BOLD);
        } else {
            holder.text.setTypeface(null, Typeface.NORMAL);
        }

        // The check box follows the strike flag in both modes, and doorhalen only decides whether
        // the strikethrough paint flag is added. The flag is cleared explicitly in the other cases
        // because a recycled TextView keeps its paint flags.
        if (values.get(position).getStrike()) {
            if (doorhalen) {
                holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.text.setPaintFlags(holder.text.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            holder.cBox.setChecked(true);
        } else {
            holder.text.setPaintFlags(holder.text.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.cBox.setChecked(false);
        }

        if (kleur == Color.BLACK) {
            holder.text.setTextColor(MainActivity.defaultTextColor);
        } else {
            holder.text.setTextColor(kleur);
        }

        /** Aantal in een groep **/
        if (values.get(position).getGroup()) {
            holder.llPlusMin.setVisibility(View.GONE);
            holder.groepFrame.setVisibility(View.VISIBLE);

            if(SortList.sortlist || ChangeTextColor.ctColor) {
                holder.groepFrame.setAlpha(0.8f);
            }
            /** Getal in groepsbolletje **/
            if (values.get(position).getSecured() && MainActivity.vingerafdrukScanner) {
                holder.aantal.setVisibility(View.GONE);
                holder.secured.setVisibility(View.VISIBLE);
            } else {
                holder.aantal.setText(Integer.toString(values.get(position).getAantal()));
                holder.aantal.setVisibility(View.VISIBLE);
                holder.secured.setVisibility(View.GONE);
            }

            /** Totaal kolom **/
            if (values.get(position).getRekenlijst()) {
                holder.totaal.setText(Support.getFormat(values.get(position).getValuta(),
                        values.get(position).getDecimalen()).format(values.get(position).getTotal()).replace("\u00a0", " ").trim());
                holder.totaal.setVisibility(View.VISIBLE);
            } else {
                holder.totaal.setVisibility(View.GONE);
            }
        } else /** Item in een groep **/ {
            holder.groepFrame.setVisibility(View.GONE);

            /** Totaal kolom **/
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

        /** Plus en min voor verandering van aantal **/
        if (MainActivity.shopList) {
            if (!MainActivity.locked && !values.get(position).getGroup() && !SortList.sortlist && !ChangeTextColor.ctColor) {
                holder.llPlusMin.setVisibility(View.VISIBLE);
            } else {
                holder.llPlusMin.setVisibility(View.GONE);
            }
        } else {
            holder.llPlusMin.setVisibility(View.GONE);
        }

        /** Tijd alarm **/
        if (!values.get(position).getStrike() && values.get(position).getDays() != 0) {
            /** We zijn vandaag **/
            if (values.get(position).getDays() == MainActivity.todayNumber) {

                // The stored time is read as minutes after midnight times 1000 plus 500, e.g.
                // 750500 gives (750500 − 500) / 1000 = 750 minutes, so uren 12 and minuten 30.
                // Values below 500 show the two string resources instead of a time.
                if (values.get(position).getTime() >= 500) {
                    minutesAlarm = (int) (values.get(position).getTime() - 500) / 1000;
                    Calendar rightNow = Calendar.getInstance();
                    int hoursNow = rightNow.getTime().getHours();
                    int minutesNowAtMidnight = rightNow.getTime().getMinutes();
                    // Minutes since midnight now, e.g. 9:15 gives 9 × 60 + 15 = 555, compared with
                    // minutesAlarm below.
                    minutesNow = (hoursNow * 60) + minutesNowAtMidnight;

                    uren = (int) Math.floor((minutesAlarm / 60));
                    minuten = (int) minutesAlarm - (uren * 60);

                    holder.alarmTime.setText(getTime(uren, minuten, true));
                    holder.alarmTime.setVisibility(View.VISIBLE);
                } else {
                    holder.alarmTime.setText(context.getString(R.string.xkd_0130) + "\n" + context.getString(R.string.xkd_0135));
                    holder.alarmTime.setVisibility(View.VISIBLE);
                }

                // An alarm time earlier than now turns red. For items below 500 the second test
                // keeps the default color whatever minutesAlarm and minutesNow still hold from an
                // earlier row.
                if (minutesAlarm >= minutesNow || values.get(position).getTime() < 500) {
                    holder.alarmTime.setTextColor(MainActivity.defaultTextColor);
                } else {
                    holder.alarmTime.setTextColor(Color.RED);
                }
            } else {
                /** We zijn niet vandaag **/
                TimeZone tz = TimeZone.getDefault();
                // days counts whole days from a fixed base instant: each day adds 86400000 ms and
                // 43200000 ms, half a day, is added on top. Subtracting the default zone's offset
                // at that instant shifts the value before it is formatted in local time.
                long time = (1420066800000L + 43200000L +
                        (86400000L * values.get(position).getDays()));
                long tijdGMTz = time - tz.getOffset(time);

                // Past days are shown in red. Days more than six before todayNumber show a short
                // date with the year on a second line; days within the last six show the weekday
                // over the short date. Example with todayNumber 100: day 93 gets the date-and-year
                // form, day 94 the weekday form.
                if (values.get(position).getDays() < MainActivity.todayNumber) {
                    /** Wekdag eerdere week **/
                    if (values.get(position).getDays() < (MainActivity.todayNumber - 6)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                        String alarmJaar = simpleDateFormat.format(tijdGMTz);

                        String dateString = DateUtils.formatDateTime(
                                context,
                                tijdGMTz,
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_NO_YEAR
                                        | DateUtils.FORMAT_ABBREV_MONTH);

                        dateString += "\n" + alarmJaar;
                        // Capitalizes the first character and then strips every dot, such as those
                        // after abbreviated month names.
                        dateString = dateString.substring(0, 1).toUpperCase()
                                + dateString.substring(1);
                        dateString = dateString.replace(".", "");

                        holder.alarmTime.setText(dateString);
                        holder.alarmTime.setVisibility(View.VISIBLE);
                    } else {
                        /** Wekdag deze week **/
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                        String alarmDag = simpleDateFormat.format(tijdGMTz);
                        alarmDag = alarmDag.substring(0, 1).toUpperCase()
                                + alarmDag.substring(1);

                        String dateString = alarmDag + "\n"
                                + DateUtils.formatDateTime(context, tijdGMTz, DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_NO_YEAR
                                        | DateUtils.FORMAT_ABBREV_MONTH);

                        dateString = dateString.replace(".", "");

                        holder.alarmTime.setText(dateString);
                        holder.alarmTime.setVisibility(View.VISIBLE);
                    }
                    holder.alarmTime.setTextColor(Color.RED);
                } else {
                    /** Tijd **/
                    String displayTime;
                    // Future days show weekday, full date with year and the single-line time from
                    // getTime on three lines, in the default color and never red, since they
                    // cannot have passed.
                    if (values.get(position).getTime() >= 500) {
                        minutesAlarm = (int) (values.get(position).getTime() - 500) / 1000;
                        Calendar rightNow = Calendar.getInstance();
                        int hoursNow = rightNow.getTime().getHours();
                        int minutesNowAtMidnight = rightNow.getTime().getMinutes();
                        minutesNow = (hoursNow * 60) + minutesNowAtMidnight;

                        uren = (int) Math.floor((minutesAlarm / 60));
                        minuten = (int) minutesAlarm - (uren * 60);

                        displayTime = getTime(uren, minuten, false);
                    } else {
                        displayTime = context.getString(R.string.xkd_0130) + " " + context.getString(R.string.xkd_0135);
                    }
                    String dagnaam = DateUtils.formatDateTime(context, tijdGMTz, DateUtils.FORMAT_SHOW_WEEKDAY);
                    dagnaam = dagnaam.substring(0, 1).toUpperCase(Locale.getDefault())
                            + dagnaam.substring(1);
                    String displayDate = DateUtils.formatDateTime(context, tijdGMTz, DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);

                    String dateString = dagnaam + "\n" + displayDate + "\n" + displayTime;
                    holder.alarmTime.setText(dateString);
                    holder.alarmTime.setVisibility(View.VISIBLE);
                    holder.alarmTime.setTextColor(MainActivity.defaultTextColor);
                }
            }
        } else {
            holder.alarmTime.setVisibility(View.GONE);
        }

        /** Achtergrondkleurlijst **/
        if (MainActivity.achtergrondKleur) {
            // Background-color lists hide plus and minus, the filler and the totals, and paint the
            // name and bottom line in the item color. In all other lists the bottom line marks a
            // selected item with pointerColor and is cleared to transparent otherwise.
            holder.llPlusMin.setVisibility(View.GONE);
            holder.fill.setVisibility(View.GONE);
            holder.totaal.setVisibility(View.GONE);

            if (kleur == Color.BLACK) {
                holder.text.setBackgroundColor(MainActivity.defaultTextColor);
                holder.bottomLine.setBackgroundColor(MainActivity.defaultTextColor);
            } else {
                holder.text.setBackgroundColor(values.get(position).getColor());
                holder.bottomLine.setBackgroundColor(values.get(position).getColor());
            }
        } else if (values.get(position).getSelected()) {
            holder.bottomLine.setBackgroundColor(MainActivity.pointerColor);
        } else {
            holder.bottomLine.setBackgroundColor(Color.TRANSPARENT);
        }

        /** Links in de tekst herkennen **/
        if (MainActivity.showLinks) {
            // With linksClickable false, Linkify does not install LinkMovementMethod on the
            // TextView, so taps on the text still reach the row.
            holder.text.setLinksClickable(false);
            Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            // Matches an optional plus and then 9 to 15 digits, each of the first 8 to 14
            // optionally followed by one hyphen or whitespace character, e.g. "123-456-7890";
            // matches become links with the "tel:" scheme.
            Pattern pattern = Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]");
            Linkify.addLinks(holder.text, pattern, "tel:");
        }

        /** De focus moet op de rij liggen **/
        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // An effectively final local copy of the field, so each listener below keeps this row's
        // holder while the field moves on to whichever row is bound next.
        final ViewHolder holder = this.holder;
		/** KLIKLUISTERAARS **/
        // Weergeven subtotalen dialoog
        holder.totaal.setOnClickListener(new View.OnClickListener() {
            // All listeners are replaced on every bind, so the position they capture always
            // matches the item the row currently shows.
            @Override
            public void onClick(View view) {
                if (!SortList.sortlist && !ChangeTextColor.ctColor) {
                    // A locked shopping calculation list ignores taps on totals; only group rows
                    // open TotalsDialog, with the group's record number and list position as
                    // arguments.
                    if (MainActivity.locked && MainActivity.shopList && MainActivity.rekenlijst) {
                        return;
                    }

                    if (values.get(position).getGroup()) {
                        FragmentManager fm = context.getFragmentManager();
                        TotalsDialog sAanVM = new TotalsDialog();
                        Bundle args = new Bundle();
                        args.putInt("recordnumber", values.get(position).getRecordnr());
                        args.putInt("positionInList", position);
                        sAanVM.setArguments(args);
                        sAanVM.show(fm, "Show totals");
                    }
                }
            }
        });

        /** GROEPEN **/
        holder.groepFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens in sort or color-change modes. In one-hand mode the tap edits
                // the group in ChangeItem unless the list is locked; otherwise it opens the group,
                // subject to the uitleg flags, the lock and the fingerprint setting.
                if (!SortList.sortlist && !ChangeTextColor.ctColor) {
                    /** In eenhandmodus wordt ChangeItem geopend **/
                    if (MainActivity.oneHand) {
                        if (MainActivity.locked) {
                            return;
                        }

                        // Unchecks the row and drops any pending undo in DynamicListView before
                        // leaving for ChangeItem.
                        MainActivity.listView.setItemChecked(position, false);
                        DynamicListView.discardUndo();
                        Intent intent = new Intent(context, ChangeItem.class);

                        /** Als het zoekvenster geopend is wordt deze gesloten en komt het item op de goede positie **/
                        if (MainActivity.searchPerloc) {
                            // With a search active, the record number at this position is read
                            // from DynamicListView.mItemList2 and the search text is cleared. The
                            // first index in mItemList2 holding that record, or 0 if none does, is
                            // then scrolled to two rows from the top, highlighted and passed as
                            // key1.
                            int recordNummer = DynamicListView.mItemList2.get(position).getRecordnr();
                            int positieInLijst = 0;
                            MainActivity.etZoekPerloc.setText("");
                            for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
                                if (recordNummer == DynamicListView.mItemList2.get(i).getRecordnr()) {
                                    positieInLijst = i;
                                    break;
                                }
                            }
                            /** Sluit het venster en scroll naar positie **/
                            MainActivity.listView.setSelection(positieInLijst - 2);
                            MainActivity.maakOranje(positieInLijst);
                            intent.putExtra("key1", positieInLijst);
                        } else {
                            MainActivity.maakOranje(position);
                            intent.putExtra("key1", position);
                        }

                        // doSave is cleared before ChangeItem starts; its result returns to the
                        // Activity under request code 1.
                        MainActivity.doSave = false;
                        context.startActivityForResult(intent, 1);
                    } else {
                        // When uitleg is off, the tap does nothing without uitleg7. With uitleg7
                        // but not yet uitleg8, a group with zero children in the database clears
                        // uitleg7, relabels bUitleg and stops. Otherwise uitleg8 is set and the
                        // tap goes on.
                        if (!MainActivity.uitleg) {
                            if (!MainActivity.uitleg7) {
                                return;
                            }
                            if (MainActivity.uitleg7 && !MainActivity.uitleg8) {
                                DataBase db = new DataBase(context);
                                db.open();
                                int children = db.getCountGroup(values.get(position).getRecordnr());
                                db.close();

                                if (children == 0) {
                                    MainActivity.uitleg7 = false;
                                    MainActivity.bUitleg.setText(context.getString(R.string.jma_0110));
                                    return;
                                }
                            }
                            MainActivity.uitleg8 = true;
                        }

                        // A locked list blocks opening groups, except on a shopping list where the
                        // group's stored value has bit 16 set, e.g. 18 & 16 = 16 opens the group
                        // and 2 & 16 = 0 returns.
                        if (MainActivity.locked) {
                            if (MainActivity.shopList) {
                                DataBase db = new DataBase(context);
                                db.open();
                                int groupValue = db.getGroupValue(values.get(position).getRecordnr());
                                db.close();

                                if ((groupValue & 16) != 16) {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }

                        /** De positie in de hiërarchie **/
                        if (MainActivity.niveau <= -1 || MainActivity.niveau >= MainActivity.bovenste.size()) {
                            MainActivity.clearPositie();
                        }

                        holder.groepFrame.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                        /** Is de zoekfunctie actief? **/
                        int positieInLijst = position;
                        // With a search active, the position handed on is the group's index among
                        // the database record numbers of MainActivity.parent instead of its index
                        // in the filtered list, and 0 when it is not found.
                        if (MainActivity.searchPerloc) {
                            ArrayList<Integer> recordnummers = new ArrayList<>();
                            DataBase db = new DataBase(context);
                            db.open();
                            recordnummers = db.getRecordnummers(MainActivity.parent, false);
                            db.close();

                            positieInLijst = 0;
                            for (int i = 0; i < recordnummers.size(); i++) {
                                if (values.get(position).getRecordnr() == recordnummers.get(i)) {
                                    positieInLijst = i;
                                    break;
                                }
                            }
                        }
                        // Secured groups go through Support.fingerPrintRequired only when the
                        // fingerprint setting is on; every other case jumps straight to the
                        // subfolder.
                        if (MainActivity.vingerafdrukScanner) {
                            if (values.get(position).getSecured()) {
                                Support.fingerPrintRequired(context, positieInLijst, values.get(position).getRecordnr(), 1);
                            } else {
                                Support.jumpToSubFolder(context, positieInLijst, values.get(position).getRecordnr(), MainActivity.searchPerloc);
                            }
                        } else {
                            Support.jumpToSubFolder(context, positieInLijst, values.get(position).getRecordnr(), MainActivity.searchPerloc);
                        }
                    }
                }
            }
        });

        // Vinkje positie
        holder.cBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets DynamicListView.eMoveSituatie to −1 and then only announces the position;
                // the new check state is not written to values or the database in this method.
                DynamicListView.eMoveSituatie = -1;
                sendMessage(position);
            }
        });

        // Bplus positie
        holder.bPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calculation lists go through wijzigAantal so the stored price and total follow
                // the new quantity. The cast truncates before adding, e.g. 2.5 becomes 3. Other
                // lists update the quantity only in memory and through DataBase.updateQuantity.
                if (MainActivity.rekenlijst) {
                    wijzigAantal(position, (int) (values.get(position).getQuantity() + 1));
                } else {
                    holder.bPlus.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    int aantal = (int) values.get(position).getQuantity();
                    aantal++;
                    values.get(position).setQuantity(aantal);
                    notifyDataSetChanged();

                    DataBase db = new DataBase(context);
                    db.open();
                    db.updateQuantity(values.get(position).getRecordnr(), aantal, values.get(position).getStrike());
                    db.close();
                }
            }
        });

        // Bmin positie
        holder.bMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantities of 1 or less do nothing. Otherwise the value is truncated and then
                // lowered by one, e.g. 3 becomes 2 and 2.5 becomes 1, while 1.5 truncates to 1,
                // fails the inner test and is stored as 1.
                if (values.get(position).getQuantity() > 1) {
                    int x = (int) values.get(position).getQuantity();
                    if (x > 1) {
                        x--;
                    }
                    if (MainActivity.rekenlijst) {
                        wijzigAantal(position, x);
                    } else {
                        holder.bPlus.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        values.get(position).setQuantity(x);
                        notifyDataSetChanged();
                        DataBase db = new DataBase(context);
                        db.open();
                        db.updateQuantity(values.get(position).getRecordnr(), x, values.get(position).getStrike());
                        db.close();
                    }
                }
            }
        });

        /** Foto **/
        holder.maPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For an existing file, pictures open in the viewer together with the whole list,
                // audio opens in the player dialog, and anything else, such as video or a
                // document, goes through Support.openBijlage; the row is then highlighted with
                // maakOranje.
                if (!SortList.sortlist && !ChangeTextColor.ctColor) {
                    File imageFile = new File(values.get(position).getPath());
                    if (imageFile.exists()) {
                        if (values.get(position).getPicture()) {
                            Support.startViewer(context, values, imageFile);
                        } else if (values.get(position).getAudio()) {
                            Support.showPlayerDialog(context, values, position, false, false);
                        } else {
                            Support.openBijlage(context, imageFile, values.get(position).getPath());
                        }
                        MainActivity.maakOranje(position);
                    } else /** Zoek bestand **/ {
                        // A missing file switches this row to progress at once and starts
                        // FindFileReplacePath with path, record number and position as strings.
                        // The task is stored in MainActivity.mFindFileReplacePath, so after
                        // notifyDataSetChanged each bound row with a missing file sees it RUNNING
                        // and shows progress too.
                        View gebeurtenis = (View) view.getParent();
                        ImageView maPicture = (ImageView) gebeurtenis.findViewById(R.id.ma_picture);
                        ProgressBar progress = (ProgressBar) gebeurtenis.findViewById(R.id.ma_ProgressBar1);

                        maPicture.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);

                        MainActivity.mFindFileReplacePath = (new FindFileReplacePath(context));
                        MainActivity.mFindFileReplacePath.execute(values.get(position).getPath(),
                                String.valueOf(values.get(position).getRecordnr()), String.valueOf(position));

                        notifyDataSetChanged();
                    }
                }
            }
        });

        /** Contactfoto **/
        holder.perlocPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the attachment tap but on perlocPicture and its progress bar: any
                // existing file opens in the viewer, and there is no sort-mode check.
                File imageFile = new File(values.get(position).getPath());
                if (imageFile.exists()) {
                    Support.startViewer(context, values, imageFile);
                    MainActivity.maakOranje(position);
                } else /** Zoek bestand **/ {
                    View gebeurtenis = (View) view.getParent();
                    ImageView maPicture = (ImageView) gebeurtenis.findViewById(R.id.ma_perloc_picture);
                    ProgressBar progress = (ProgressBar) gebeurtenis.findViewById(R.id.ma_ProgressBarPerloc);

                    maPicture.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);

                    MainActivity.mFindFileReplacePath = (new FindFileReplacePath(context));
                    MainActivity.mFindFileReplacePath.execute(values.get(position).getPath(),
                            String.valueOf(values.get(position).getRecordnr()), String.valueOf(position));

                    notifyDataSetChanged();
                }
            }
        });

        /** Bellen**/
        holder.phone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long press dials at once: the entries from getContactInfo are sorted by
                // SorteerContactDataOpTelefoonnummer and the first goes into ACTION_DIAL, which
                // opens the dialer without calling. This expects at least one entry when getPhone
                // is true. Without telephony nothing happens. Returning true consumes the press.
                if (values.get(position).getPhone()) {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        ArrayList<ContactData> infoRegels;

                        DataBase db = new DataBase(context);
                        db.open();
                        infoRegels = db.getContactInfo(values.get(position).getRecordnr(), 1);
                        db.close();

                        Collections.sort(infoRegels, new SorteerContactDataOpTelefoonnummer());

                        Uri number = Uri.fromParts("tel", infoRegels.get(0).getData(), null);
                        Intent call = new Intent(Intent.ACTION_DIAL, number);
                        context.startActivity(call);
                    }
                } else {
                    // Without phone data the long press acts as a short tap, which opens
                    // EditContactData.
                    view.performClick();
                }

                return true;
            }
        });

        holder.message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long press sends a message straight to the first sorted entry using its picto
                // code; without message data it falls back to the short tap.
                if (values.get(position).getMessage()) {
                    supportContacts = new SupportContacts(context);
                    ArrayList<ContactData> infoRegels = supportContacts.getInfoRegelsMessage(values.get(position).getRecordnr());
                    Collections.sort(infoRegels, new SorteerContactDataOpTelefoonnummer());
                    supportContacts.verzendBericht(infoRegels.get(0).getPictoCode(), infoRegels.get(0).getData(), "");
                } else {
                    view.performClick();
                }

                return true;
            }
        });

        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ContactData> infoRegels;

                // With phone data, a short tap lists the sorted entries in an untitled dialog with
                // a transparent background. Without phone data it opens EditContactData under
                // request code 52 with the contact name, record number, picture path and position.
                if (values.get(position).getPhone()) {
                    View contactInfoDialog = View.inflate(context, R.layout.contact_info_dialog, null);
                    CustomListView lvInfoRegels = (CustomListView) contactInfoDialog.findViewById(R.id.SPN_Listview);
                    TextView tvContactNaam;
                    final Dialog contactInfoDialogBelplijst = new Dialog(context);
                    tvContactNaam = (TextView) contactInfoDialog.findViewById(R.id.SPN_naam);
                    tvContactNaam.setTextSize(MainActivity.textSizeCorrectie + 18);
                    tvContactNaam.setText(values.get(position).getName());

                    DataBase db = new DataBase(context);
                    db.open();
                    infoRegels = db.getContactInfo(values.get(position).getRecordnr(), 1);
                    db.close();

                    Collections.sort(infoRegels, new SorteerContactDataOpTelefoonnummer());

                    lvInfoRegels.setAdapter(new ContactInfoArrayAdapter(context, R.layout.text_view, infoRegels));

                    lvInfoRegels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int positionInList, long arg3) {
                            /** Bellen **/
                            PackageManager packageManager = context.getPackageManager();
                            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                                supportContacts = new SupportContacts(context);
                                // saveLastDailedNumber receives the first entry of the sorted list
                                // together with the record number of the chosen entry, then the
                                // dialer opens with that entry's number.
                                supportContacts.saveLastDailedNumber(infoRegels.get(0), infoRegels.get(positionInList).getRecordNr());
                                Uri number = Uri.fromParts("tel", infoRegels.get(positionInList).getData(), null);
                                Intent call = new Intent(Intent.ACTION_DIAL, number);
                                context.startActivity(call);
                                contactInfoDialogBelplijst.dismiss();
                            } else {
                                Toast.makeText(context, context.getString(R.string.jec_0090), Toast.LENGTH_LONG).show();
                                contactInfoDialogBelplijst.dismiss();
                            }
                        }
                    });

                    contactInfoDialogBelplijst.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    contactInfoDialogBelplijst.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    contactInfoDialogBelplijst.setContentView(contactInfoDialog);
                    contactInfoDialogBelplijst.show();
                } else {
                    Intent intent = new Intent(context, EditContactData.class);
                    intent.putExtra("contactName", values.get(position).getName());
                    intent.putExtra("contactRecNr", values.get(position).getRecordnr());
                    intent.putExtra("contactPicturePath", values.get(position).getPath());
                    intent.putExtra("positionInList", position);
                    context.startActivityForResult(intent, 52);
                }
            }
        });

        holder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as for calls, but the entries come from
                // SupportContacts.getInfoRegelsMessage; the choice is stored with saveLastChoice
                // under the first entry's record number and then sent.
                if (values.get(position).getMessage()) {
                    View contactInfoDialog = View.inflate(context, R.layout.contact_info_dialog, null);
                    CustomListView lvInfoRegels = (CustomListView) contactInfoDialog.findViewById(R.id.SPN_Listview);
                    TextView tvContactNaam;
                    final Dialog contactInfoDialogBericht = new Dialog(context);
                    tvContactNaam = (TextView) contactInfoDialog.findViewById(R.id.SPN_naam);
                    tvContactNaam.setTextSize(MainActivity.textSizeCorrectie + 18);
                    tvContactNaam.setText(values.get(position).getName());

                    supportContacts = new SupportContacts(context);
                    final ArrayList<ContactData> infoRegels = supportContacts.getInfoRegelsMessage(values.get(position).getRecordnr());
                    Collections.sort(infoRegels, new SorteerContactDataOpTelefoonnummer());

                    lvInfoRegels.setAdapter(new ContactInfoArrayAdapter(context, R.layout.text_view, infoRegels));

                    lvInfoRegels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int positionInList, long arg3) {
                            supportContacts.saveLastChoice(infoRegels.get(0).getRecordNr(), infoRegels.get(positionInList));
                            supportContacts.verzendBericht(infoRegels.get(positionInList).getPictoCode(), infoRegels.get(positionInList).getData(), "");
                            contactInfoDialogBericht.dismiss();
                        }
                    });

                    contactInfoDialogBericht.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    contactInfoDialogBericht.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    contactInfoDialogBericht.setContentView(contactInfoDialog);
                    contactInfoDialogBericht.show();
                } else {
                    Intent intent = new Intent(context, EditContactData.class);
                    intent.putExtra("contactName", values.get(position).getName());
                    intent.putExtra("contactRecNr", values.get(position).getRecordnr());
                    intent.putExtra("contactPicturePath", values.get(position).getPath());
                    intent.putExtra("positionInList", position);
                    context.startActivityForResult(intent, 52);
                }
            }
        });
        return rowView;
    }

    /**
     * Writes a new quantity for a calculation-list item and recomputes its total. It stores the
     * quantity, reads the stored Amount, writes quantity and price back, and saves quantity times
     * price as the total, e.g. 3 × 1.25 = 3.75. Both values are then mirrored into the Item before
     * redrawing.
     */
    private void wijzigAantal(int position, int aantal) {
        holder.bPlus.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        DataBase db = new DataBase(context);
        db.open();
        db.updateQuantity(values.get(position).getRecordnr(), aantal, values.get(position).getStrike());
        Amount amountList = db.getNumbers(values.get(position).getRecordnr());
        // With no stored Amount a price of 0 is used, so the numbers record gets the new quantity
        // and the total becomes 0.
        if (amountList == null) {
            amountList = new Amount();
            amountList.setPrijs(0);
            amountList.setHoeveelheid(aantal);
        }
        db.updateNumbers(values.get(position).getRecordnr(), aantal, amountList.getPrijs());
        Double newPrice = aantal * amountList.getPrijs();
        db.updateTotal(values.get(position).getRecordnr(), newPrice);

        db.close();

        values.get(position).setQuantity(aantal);
        values.get(position).setTotal(newPrice);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the shared map from a list copy without needing an adapter instance; calling it
     * after the list is reordered or changed keeps getItemId returning current indexes. Duplicate
     * names keep their last index.
     */
    public static void refresh(ArrayList<Item> listeCopy) {
        mIdMap.clear();
        for (int i = 0; i < listeCopy.size(); ++i) {
            mIdMap.put(listeCopy.get(i).getName(), i);
        }
    }

    /**
     * Ids come from the name map, so rows with the same name share one id. The map then has fewer
     * entries than the list.
     */
    @Override
    public long getItemId(int position) {
        // Unboxing the Integer from mIdMap throws NullPointerException when the name has no entry;
        // the catch turns that, and a null item, into INVALID_ID.
        try {
            if (position < 0 || position >= getCount()) {
                return INVALID_ID;
            }
            String item = getItem(position).getName();
            return mIdMap.get(item);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return INVALID_ID;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are declared stable only below API level KITKAT_WATCH; from that level on the
        // ListView treats them as unstable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One per inflated row, stored as the row's tag. pictureLoader stays here so a reused row can
     * cancel the previous item's load, and listRow is only looked up in fixed-height mode.
     */
    static class ViewHolder {
        public TextView text;
        public TextView aantal;
        public ImageView icon;
        public TextView bottomLine;
        public TextView nummer;
        public CheckBox cBox;
        public FrameLayout groepFrame;
        public LinearLayout llPlusMin;
        public ImageView bPlus;
        public ImageView bMin;
        public TextView alarmTime;
        public FrameLayout listRow;
        public ImageView maPicture;
        public ImageView perlocPicture;
        public TextView totaal;
        public PictureLoader pictureLoader;
        public ProgressBar progress, progressPerloc;
        public ImageView secured;
        public View fill;
        public View extraRightMargin;
        public ImageView moveUp;
        public ImageView reSchedule;
        public ImageView phone;
        public ImageView message;
        public LinearLayout llContactButtons;
    }

    /**
     * Formats hour and minute on today's calendar, in 24-hour form or 12-hour form with the marker
     * on a second line when multiline is true. Example: 13 and 5 gives "13:05", or "01:05"
     * followed by the locale's PM marker.
     */
    private String getTime(int hour, int minute, boolean multiline) {
        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, hour);
        datetime.set(Calendar.MINUTE, minute);
        datetime.clear(Calendar.SECOND);

        SimpleDateFormat simpleDateFormat = null;

        if (MainActivity.is24) {
            simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            if(multiline) {
                simpleDateFormat = new SimpleDateFormat("hh:mm\naa", Locale.getDefault());
            } else {
                simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            }
        }

        return simpleDateFormat.format(datetime.getTime());
    }

    /** Verstuurt een lokale broadcast "remove item" met de positie van het item **/
    private void sendMessage(int position) {
        // LocalBroadcastManager delivers only to receivers registered in this app's process; those
        // listening for "remove item" get the position and a newParent of 0.
        Intent intent = new Intent("remove item");
        intent.putExtra("position", position);
        intent.putExtra("newParent", 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
