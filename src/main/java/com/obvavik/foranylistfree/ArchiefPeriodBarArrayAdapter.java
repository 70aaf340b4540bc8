/*
 * Supplies the cells of a bar of archive period options, one text cell per string, drawn in the
 * tab text color. The cell whose position equals `Archief.periode` gets a fixed highlight
 * background. Rows are recycled through a view holder kept in the view tag. The highlight is read
 * at bind time, so a new selection only shows once the rows are bound again.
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

public class ArchiefPeriodBarArrayAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final ArrayList<String> values;
	public ViewHolder holder;
    final int INVALID_ID = -1;

	static class ViewHolder {
		public TextView text;
	}

	public ArchiefPeriodBarArrayAdapter(Context context, int textViewResourceId, ArrayList<String> values) {
		super(context, textViewResourceId, values);
		this.context = (Activity) context;
		this.values = values;
	}

    @Override
	public View getView(final int position, View rowView, ViewGroup parent) {

		View rowView2 = rowView;
		
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView2 = inflater.inflate(R.layout.rowlayout_sort_bar_option, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView2.findViewById(R.id.azLetter);

			rowView2.setTag(viewHolder);
			holder = (ViewHolder) rowView2.getTag();
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

        holder.text.setText(values.get(position));
        holder.text.setTextColor(MainActivity.tabTextColor);
        // The background is set on every bind, transparent when not selected, so a recycled cell
        // never keeps an old highlight.
        if (Archief.periode == position)
            holder.text.setBackgroundColor(Color.parseColor("#33111111"));
        else
            holder.text.setBackgroundColor(Color.TRANSPARENT);
		// blokkeer focus van onderliggende views
		((ViewGroup) rowView2).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		return rowView2;
	}

}
