/*
 * Binds search result Items into list rows, reusing inflated rows through a ViewHolder stored as
 * the row tag. Each row shows the item's HTML-formatted name in its color and, for group items, a
 * count and an optional total. It also shows either a thumbnail loaded asynchronously by
 * PictureLoader or a file-type icon. Navigation state lives in static fields of Zoeken: tapping a
 * group frame saves the current scroll position in zBovenste and zPositie at index zNiveau and
 * opens a Zoeken one level deeper, or in oneHand mode opens MainActivity at that record. Tapping
 * the picture opens a viewer, an audio player or the attachment.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class ZoekArrayAdapter extends ArrayAdapter<Item> {
    /**
     * The constructor casts the given Context, so callers must pass an Activity, which is used for
     * the inflater, starting activities and finish.
     */
    private final Activity context;
    private Intent newList;
    private int kleur;

    /**
     * The same list the ArrayAdapter was built on; getView positions index it directly.
     */
    private final ArrayList<Item> values;
    final int INVALID_ID = -1;

    /**
     * Child views are looked up once per inflated row; pictureLoader remembers the thumbnail task
     * last started for the row so it can be cancelled when the row is recycled.
     */
    static class ViewHolder {
        public TextView text;
        public TextView aantal;
        public TextView totaal;
        public ImageView icon;
        public TextView bottomLine;
        public FrameLayout groepFrame;
        public FrameLayout listRow;
        public ImageView maPicture;
        public View extraRightMargin;
        public PictureLoader pictureLoader;
    }

    /**
     * Reassigned on every getView call, so it only describes the row being bound right now; the
     * listeners capture a local copy instead.
     */
    private ViewHolder holder;

    public ZoekArrayAdapter(Context context, int textViewResourceId, ArrayList<Item> list) {
        super(context, textViewResourceId, list);
        this.context = (Activity) context;
        this.values = list;
    }

    @Override
    public boolean hasStableIds() {
        return !(Build.VERSION.SDK_INT >= 20);
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
// reuse views
        if (rowView == null) {
            // New rows get every setting that does not depend on the item: text sizes, gravity for
            // right-to-left, the folder icon, the count color and, with regelHoogte, a fixed row
            // height and group frame size with at most two lines of text.
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout_stable, parent, false);
// configure view holder
            holder = new ViewHolder();
            holder.text = rowView.findViewById(R.id.label);
            holder.text.setMaxLines(10);
            holder.aantal = rowView.findViewById(R.id.getal);
            holder.icon = rowView.findViewById(R.id.icon);
            holder.bottomLine = rowView.findViewById(R.id.spaceOnder);
            holder.groepFrame = rowView.findViewById(R.id.groep);
            holder.maPicture = rowView.findViewById(R.id.ma_picture);
            holder.totaal = rowView.findViewById(R.id.ma_Totaalbedrag);
            holder.extraRightMargin = rowView.findViewById(R.id.extraRightMargin);
            holder.text.setTextSize(MainActivity.deviceTextSizeCorrectie + 16);
            if (MainActivity.rtl) {
                holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);     // rechts centreren
            } else {
                holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);     // links centreren
            }
            holder.aantal.setTextSize(MainActivity.textSizeCorrectie + 13);
            holder.totaal.setTextSize(MainActivity.textSizeCorrectie + 14);
            holder.icon.setImageDrawable(MainActivity.folder_symbol);
            if (MainActivity.folderCode == 4) {
                holder.aantal.setTextColor(Color.WHITE);
            } else {
                holder.aantal.setTextColor(MainActivity.defaultTextColor);
            }
            if (MainActivity.isTablet && MainActivity.extraRightMargin) {
                holder.extraRightMargin.setVisibility(View.VISIBLE);
            }

            if (MainActivity.regelHoogte) {
                holder.listRow = rowView.findViewById(R.id.listRow);
                holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
                holder.text.setMaxLines(2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MainActivity.tabHoogte, MainActivity.minimumRegelHoogte);
                params.setMargins(0, 0, MainActivity.rechterMarge, 0);
                holder.groepFrame.setLayoutParams(params);
                holder.aantal.setTextSize(11);
            }
            rowView.setTag(holder);
            holder = (ViewHolder) rowView.getTag();
        } else {
            holder = (ViewHolder) rowView.getTag();
            // A recycled row may still have a thumbnail task for its previous position, so the
            // task is cancelled and the old bitmap cleared to keep the earlier image off the new
            // item.
            if (holder.pictureLoader != null)
                holder.pictureLoader.cancel(true);
            holder.maPicture.setImageBitmap(null);
        }

        // Names may contain HTML such as <b> tags; API 24 and up require an explicit mode, and the
        // legacy mode matches the older parsing.
        String s = values.get(position).getName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.text.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.text.setText(Html.fromHtml(s));
        }

        // toon picture bij afbeelding, video of audio en toon pictogram als bijlage een document is
        if (values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()) {
            // With no cached thumbnail, the picture stays INVISIBLE and keeps its space while
            // PictureLoader works on the path, using the item's video and audio flags along with
            // the list and position.
            if (values.get(position).getThumbnail() == null) {
                holder.maPicture.setVisibility(View.INVISIBLE);
                holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.maPicture,
                        position, values.get(position).getVideo(), values.get(position).getAudio())
                        .execute(values.get(position).getPath());
            } else {
                holder.maPicture.setImageBitmap(values.get(position).getThumbnail());
                holder.maPicture.setVisibility(View.VISIBLE);
            }
        } else holder.maPicture.setVisibility(View.GONE);

        // Plain documents get an icon chosen from the lowercased path, so "Notes.PDF" is looked up
        // as "notes.pdf"; a missing file hides the image instead, as do items that are neither
        // documents nor media.
        if (values.get(position).getDocument() && !values.get(position).getVideo() && !values.get(position).getAudio()) {
            File file = new File(values.get(position).getPath());
            if (!file.exists()) {
                holder.maPicture.setVisibility(View.GONE);
            } else {
                String ext = values.get(position).getPath().toLowerCase(Locale.ENGLISH);
                holder.maPicture.setImageResource(Support.getFileTypeIcon(ext));
                holder.maPicture.setVisibility(View.VISIBLE);
            }
        } else if (!values.get(position).getPicture() && !values.get(position).getVideo() && !values.get(position).getAudio()) {
            holder.maPicture.setVisibility(View.GONE);
        }

        // Color.BLACK means the item has no color of its own, so the default text color is used
        // for the text and, when achtergrondKleur is on, for the row background.
        kleur = values.get(position).getColor();
        if (MainActivity.achtergrondKleur) {
            if (kleur == Color.BLACK)
                rowView.setBackgroundColor(MainActivity.defaultTextColor);
            else
                rowView.setBackgroundColor(values.get(position).getColor());
        }
        // Bold when getAantalPerLoc is above 1; the else branch matters because recycled rows keep
        // their previous typeface.
        if (values.get(position).getAantalPerLoc() > 1) {
            holder.text.setTypeface(null, Typeface.BOLD);
        } else {
            holder.text.setTypeface(null, Typeface.NORMAL);
        }
        if (kleur == Color.BLACK) {
            holder.text.setTextColor(MainActivity.defaultTextColor);
        } else {
            holder.text.setTextColor(kleur);
        }

        // Only the strike-through bit is toggled, so the other paint flags stay as the recycled
        // view had them.
        if (values.get(position).getStrike()) {
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Group items show their count and, for rekenlijst items, a total formatted with their own
        // currency and decimals; the no-break space some locale formats insert becomes a plain
        // space and the result is trimmed.
        if (values.get(position).getGroup()) {
            holder.groepFrame.setVisibility(View.VISIBLE);
            holder.aantal.setText(Integer.toString(values.get(position).getAantal()));
            if (values.get(position).getRekenlijst()) {
                holder.totaal.setText(Support.getFormat(values.get(position).getValuta(), values.get(position).getDecimalen())
                        .format(values.get(position).getTotal()).replace("\u00A0", " ").trim());
                holder.totaal.setVisibility(View.VISIBLE);
            } else {
                holder.totaal.setVisibility(View.GONE);
            }
        } else {
            holder.groepFrame.setVisibility(View.GONE);
            // Other rows show a total only when the parent being searched is a rekenlijst, using
            // the shared Zoeken.format.
            if (Zoeken.parentIsRekenlijst) {
                holder.totaal.setText(Zoeken.format.format(values.get(position).getTotal()).replace("\u00A0", " ").trim());
                holder.totaal.setVisibility(View.VISIBLE);
            } else {
                holder.totaal.setVisibility(View.GONE);
            }
        }
        if (values.get(position).getSelected()) {
            holder.bottomLine.setBackgroundColor(MainActivity.pointerColor);
        } else {
            holder.bottomLine.setBackgroundColor(Color.TRANSPARENT);
        }
        // With showLinks on, web addresses, e-mails and phone numbers become links; the phone
        // pattern takes an optional plus and 9 to 15 digits, each followed by at most one dash or
        // space, so "+31 6 1234 5678" with 11 digits matches and gets a tel: link.
        if (MainActivity.showLinks) {
            holder.text.setLinksClickable(false);
            Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(holder.text, Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]"), "tel:");
        }

        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Descendant focus is blocked just above so focusable children do not take the list's row
        // clicks; this final copy ties the listeners to this row's holder, because the field is
        // overwritten by later getView calls.
        final ViewHolder holder = this.holder;
        holder.groepFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In oneHand mode, saves the list's first visible row and the tapped position for
                // the current level, then opens MainActivity on the item's parent and record
                // number.
                if (MainActivity.oneHand) {
                    // ga naar component
                    MainActivity.justEdit = true;
                    MainActivity.lijstKleur = themeUtils.sTheme;

                    Zoeken.zBovenste.set(Zoeken.zNiveau, Zoeken.listView.getFirstVisiblePosition());
                    Zoeken.zPositie.set(Zoeken.zNiveau, position);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("parent", values.get(position).getParent());
                    intent.putExtra("recordnr", values.get(position).getRecordnr());
                    context.startActivity(intent);
                } else {
                    holder.groepFrame.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // When zNiveau does not index into zBovenste, the position lists are reset
                    // through zClearPositie before set is called on them.
                    if (Zoeken.zNiveau <= -1 || Zoeken.zNiveau >= Zoeken.zBovenste.size()) {
                        Zoeken.zClearPositie();
                    }
                    newList = new Intent(context, Zoeken.class);
                    newList.putExtra("sleutel1", values.get(position).getRecordnr());
                    Zoeken.vanuitZoekAdapterGestart = true;
                    // Stores where this level was scrolled and tapped, then adds a new level with
                    // both entries at 0; starting from level 0 with one entry each, both lists
                    // grow to two entries and zNiveau becomes 1, and the current search screen
                    // finishes after starting the deeper one.
                    Zoeken.zBovenste.set(Zoeken.zNiveau, Zoeken.listView.getFirstVisiblePosition());
                    Zoeken.zPositie.set(Zoeken.zNiveau, position);
                    Zoeken.zNiveau++;
                    Zoeken.zPositie.add(Zoeken.zNiveau, 0);
                    Zoeken.zBovenste.add(Zoeken.zNiveau, 0);
                    Zoeken.zForward = true;
                    context.startActivity(newList);
                    context.finish();
                }
            }
        });


        holder.maPicture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vIn) {
                File file = new File(values.get(position).getPath());
                // Pictures open the viewer with the whole list, or show a toast when the file is
                // gone; a missing document does nothing.
                if (values.get(position).getPicture()) {
                    if (file.exists()) {
                        Support.startViewer(context, values, file);
                    } else Toast.makeText(context, getContext().getString(R.string.jsaa_0005),
                            Toast.LENGTH_SHORT).show();
                } else if (values.get(position).getDocument()) {
                    if (file.exists()) {
                        if (values.get(position).getAudio()) {
                            // The player gets a copy of every item, not only the audio ones, with
                            // <b> and </b> removed from the names, so position still points at the
                            // tapped item.
                            ArrayList<Item> tempList = new ArrayList<>();
                            for (int i = 0; i < values.size(); i++) {
                                Item item = new Item();
                                item.setName(values.get(i).getName().replace("<b>", "").replace("</b>", ""));
                                item.setPath(values.get(i).getPath());
                                item.setAudio(values.get(i).getAudio());
                                tempList.add(item);
                            }
                            Support.showPlayerDialog(context, tempList, position, false, false);
                        } else Support.openBijlage(context, file, values.get(position).getPath());
                    }
                }
            }
        });
        return rowView;
    }
}
