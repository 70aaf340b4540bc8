/*
 * Binds HulpItem rows in the help list: the title always shows, and the text appears only when the
 * item's flag is set. An expanded row also gets a highlighted background and a bold title. Colors
 * and text size come from MainActivity statics, so they must be set before the list is drawn.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import static com.obvavik.foranylistfree.MainActivity.achtergrond;
import static com.obvavik.foranylistfree.MainActivity.defaultTextColor;
import static com.obvavik.foranylistfree.MainActivity.pressedColor;
import static com.obvavik.foranylistfree.MainActivity.textSizeCorrectie;

public class HelpArrayAdapter extends ArrayAdapter<HulpItem> {

    private final Activity context;
    private final ArrayList<HulpItem> values;
    final int INVALID_ID = -1;
    private HelpArrayAdapter.ViewHolder holder;

    public HelpArrayAdapter(Context context, ArrayList<HulpItem> values) {
        super(context, R.layout.rowlayout_help, values);
        // The context must be an Activity, since its layout inflater is used.
        this.context = (Activity) context;
        this.values = values;
    }

    static class ViewHolder {
        public TextView titel;
        public TextView tekst;
    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout_help, null);
            // configure view holder
            HelpArrayAdapter.ViewHolder vh = new HelpArrayAdapter.ViewHolder();
            vh.titel = (TextView) rowView.findViewById(R.id.tvRlH_titel);
            vh.tekst = (TextView) rowView.findViewById(R.id.tvRlH_tekst);
            // Both texts use the same size, offset from the shared correction; a correction of 2
            // gives 18.
            vh.titel.setTextSize((textSizeCorrectie + 16));
            vh.tekst.setTextSize((textSizeCorrectie + 16));
            // The holder is stored on the row so recycled views skip the lookups.
            rowView.setTag(vh);
        }

        // fill data
        holder = (HelpArrayAdapter.ViewHolder) rowView.getTag();

        holder.titel.setText(values.get(position).getTitel());
        holder.tekst.setText(values.get(position).getTekst());

        holder.titel.setTextColor(defaultTextColor);
        // Every attribute is set in both branches because a recycled row may still carry the other
        // state.
        if (values.get(position).getZichtbaar()) {
            holder.tekst.setVisibility(View.VISIBLE);
            holder.tekst.setTextColor(defaultTextColor);
            rowView.setBackgroundColor(pressedColor);

            holder.titel.setTypeface(null, Typeface.BOLD);

        } else {
            // GONE rather than INVISIBLE, so a collapsed row shrinks to the height of its title.
            holder.tekst.setVisibility(View.GONE);

            rowView.setBackgroundColor(achtergrond);

            holder.titel.setTypeface(null, Typeface.NORMAL);

        }

        // ListView Button
        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return rowView;
    }

}
