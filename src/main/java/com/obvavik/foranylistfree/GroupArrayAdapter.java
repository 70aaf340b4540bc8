/*
 * Binds Groep rows in the group list: the box text, the name in the group's color, strikethrough,
 * and a plus or minus indicator for groups that have subgroups. The indicator's click handler
 * expands or collapses a group using bit 32 of groepwaarde, where a set bit means collapsed.
 * Expanding is handed to Support, or first to a fingerprint step. Collapsing sets the bit, stores
 * it through DataBase and removes the deeper rows that follow. The shown rows in values can be
 * fewer than the full list in SelectGroup.originalGroupInfo, so rows are matched to it by record
 * number. The adapter also shares SelectGroup's static listView, defaultPositie and groepsNaam to
 * keep the default group checked after the rows change.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import static com.obvavik.foranylistfree.MainActivity.deviceTextSizeCorrectie;
import static com.obvavik.foranylistfree.MainActivity.rtl;
import static com.obvavik.foranylistfree.MainActivity.vingerafdrukScanner;
import static com.obvavik.foranylistfree.SelectGroup.defaultPositie;
import static com.obvavik.foranylistfree.SelectGroup.groepsNaam;
import static com.obvavik.foranylistfree.SelectGroup.identiteitVastgesteld;
import static com.obvavik.foranylistfree.SelectGroup.listView;
import static com.obvavik.foranylistfree.SelectGroup.originalGroupInfo;

public class GroupArrayAdapter extends ArrayAdapter<Groep> {

    private final Activity context;
    private final ArrayList<Groep> values;
    final int INVALID_ID = -1;
    /**
     * Holds the holder of the row bound most recently; each getView call overwrites it.
     */
    private ViewHolder holder;
    private int kleur;

    public GroupArrayAdapter(Context context, ArrayList<Groep> values) {
        super(context, R.layout.rowlayout_select_group, values);
        // The context must be an Activity, because its layout inflater is used, or the cast throws
        // ClassCastException.
        this.context = (Activity) context;
        this.values = values;
    }

    static class ViewHolder {
        public TextView textBox;
        public TextView textGroup;
        public ImageView bMapPlus;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout_select_group, null);
            // configure view holder
            ViewHolder vhh = new ViewHolder();
            vhh.textBox = (TextView) rowView.findViewById(R.id.tvRlSg_boxsings);
            vhh.textGroup = (TextView) rowView.findViewById(R.id.tvRlSg_groupname);
            vhh.bMapPlus = (ImageView) rowView.findViewById(R.id.bMapPlus);
            // Sizes are offsets from a per-device correction. With a correction of -2, the box
            // text is 30 and the name is 14.
            vhh.textBox.setTextSize((deviceTextSizeCorrectie + 32));
            vhh.textGroup.setTextSize((deviceTextSizeCorrectie + 16));

            // RTL
            if (rtl) vhh.textGroup.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else vhh.textGroup.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // The tag lets a recycled convertView skip the findViewById lookups.
            rowView.setTag(vhh);
        }

        // fill data
        holder = (ViewHolder) rowView.getTag();

        holder.textGroup.setText(values.get(position).getName());
        holder.textBox.setText(values.get(position).getBox());
        holder.textBox.setTextColor(MainActivity.defaultTextColor);
        kleur = values.get(position).getColor();
        // A stored color of Color.BLACK is treated as no color of its own, so the name takes the
        // theme's default text color.
        if (kleur == Color.BLACK) holder.textGroup.setTextColor(MainActivity.defaultTextColor);
        else holder.textGroup.setTextColor(kleur);

        // Strikethrough
        if (values.get(position).getStrike()) {
            // toevoegen
            holder.textGroup.setPaintFlags(holder.textGroup.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // weghalen mocht die er al zijn
            holder.textGroup.setPaintFlags(holder.textGroup.getPaintFlags() &  (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // SET/RESET PLUS-IND. Alleen als niet een alfabetische lijst wordt getoond
        if (!MainActivity.alfabetisch) {
            // Recycled rows keep their old visibility, so every branch below sets it explicitly.
            if (values.get(position).getSubGroups()) {
                // toon plus- of min-teken
                holder.bMapPlus.setVisibility(View.VISIBLE);
                // A groepwaarde of 34 (32|2) shows the plus image; 2 shows the minus image.
                if ((values.get(position).getGroepwaarde() & 32) == 32) holder.bMapPlus.setImageResource(R.drawable.sg_plus);
                else holder.bMapPlus.setImageResource(R.drawable.sg_min);
            } else holder.bMapPlus.setVisibility(View.GONE);
        } else holder.bMapPlus.setVisibility(View.GONE);

        // ListView Button
        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // A new listener is attached on every bind so it captures this row's final position.
        holder.bMapPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored while the SelectGroup activity reports running.
                if (context instanceof SelectGroup && ((SelectGroup) context).running) return;
                int originalPos;
                // The old default row is unchecked before the rows shift, because its index may
                // point to a different group afterwards.
                if (defaultPositie > -1) listView.setItemChecked(defaultPositie, false);

                // Plusje of minnetje... open of dicht maken
                originalPos = getOriginalPos(position);
                // The state is read from the full list. getOriginalPos returns -1 when the record
                // number is absent, and get(-1) would throw.
                int lijstWaarde = originalGroupInfo.get(originalPos).getGroepwaarde();

                // AANPASSING FINGERPRINT READER
                if ((lijstWaarde & 32) == 32) { // open
                    // When bit 2 is set, the scanner is enabled and identity is not yet
                    // established, expansion goes through Support.fingerPrintRequired with request
                    // value 7 instead of expanding directly.
                    if (vingerafdrukScanner && ((lijstWaarde & 2) == 2) && (!identiteitVastgesteld)) {
                        // een groep die toegang vereist: eerst de vingerafdruk
                        Support.fingerPrintRequired(context, originalPos, position, 7);
                    } else {
                        // Groepje openklappen
                        Support.groepUitklappen(context, originalPos, position);
                        // Redraws the rows after Support.groepUitklappen has run.
                        notifyDataSetChanged();
                    }
                } else {  // dicht
                    // toevoegen waarde voor uiklappen
                    lijstWaarde = originalGroupInfo.get(originalPos).getGroepwaarde();
                    // Sets the collapsed bit, so 2 becomes 34. It is written to the in-memory
                    // entry and to the database, so the shown plus sign matches the stored state.
                    lijstWaarde = lijstWaarde | 32;
                    originalGroupInfo.get(originalPos).setGroepwaarde(lijstWaarde);
                    // Opslaan in de database
                    DataBase db = new DataBase(context);
                    db.open();
                    db.updateGroup(originalGroupInfo.get(originalPos).getRecordnr(), lijstWaarde);
                    db.close();
                    // NU DE LIJST PAS DICHTKLAPPEN
                    // de kinderen weghalen
                    int ouderLevel = values.get(position).getLevel();
                    try {
                        while (values.get(position + 1).getLevel() > ouderLevel) {
                            values.remove(position + 1);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    };

                    notifyDataSetChanged();
                }

                // zoeken naar de default positie
                defaultPositie = -1;
                // The first row whose name equals groepsNaam becomes the default. Duplicate names
                // resolve to the earliest one, and no match leaves -1.
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).getName().equals(groepsNaam)) {
                        defaultPositie = i;
                        break;
                    }
                }

                // de groepsnaam is gevonden, toch nog even checken
                if (defaultPositie > -1) {
                    listView.setItemChecked(defaultPositie, true);
                }
            }

            // A linear search that maps a shown row to its index in originalGroupInfo by record
            // number.
            private int getOriginalPos(int position) {
                // uitzoeken wat de originale positie is
                int gevondenInRecordNr;
                gevondenInRecordNr = values.get(position).getRecordnr();
                int teller = 0;
                while(teller < originalGroupInfo.size()) {
                    if (originalGroupInfo.get(teller).getRecordnr() == gevondenInRecordNr) {
                        return teller;
                    }
                    teller++;
                }
                return -1;
            }
        });
        return rowView;
    }
}
