/*
 * Shows each Periode as a single text row and highlights the row whose index equals
 * Scheduled.selectedPeriode. Rows are recycled through a ViewHolder kept in the view tag. Text
 * size and color come from static MainActivity settings.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PeriodeArrayAdapter extends ArrayAdapter<Periode> {
    private final Activity context;
    private final ArrayList<Periode> values;
    final int INVALID_ID = -1;
    public ViewHolder holder;

    public PeriodeArrayAdapter(Context context, int layoutResourceId, ArrayList<Periode> values) {
        super(context, layoutResourceId, values);
        // The context is cast to Activity because its layout inflater is needed. Constructing the
        // adapter with any other kind of Context throws a ClassCastException.
        this.context = (Activity) context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout_periode, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) rowView.findViewById(R.id.azLetter);
            // The size is applied only when a row is first inflated. A later change of
            // textSizeCorrectie reaches only newly created rows.
            holder.text.setTextSize(MainActivity.textSizeCorrectie + 12);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.text.setText(values.get(position).getNaam());
        holder.text.setTextColor(MainActivity.tabTextColor);
        // The background is set in both branches because a recycled row can still carry the
        // highlight from another position.
        if (Scheduled.selectedPeriode == position) {
            holder.text.setBackgroundColor(Color.parseColor("#33111111"));
        } else {
            holder.text.setBackgroundColor(Color.TRANSPARENT);
        }

        ViewGroup vg = (ViewGroup) rowView;
        //Voorkomt dat onderliggende views de focus krijgen
        vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return rowView;

    }

    static class ViewHolder {
        public TextView text;
    }

}
