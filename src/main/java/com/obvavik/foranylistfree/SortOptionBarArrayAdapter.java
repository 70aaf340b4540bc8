/*
 * Fills each row of a list from a list of option strings. A row layout is inflated only when no
 * recycled view is passed; otherwise the holder stored in the row's tag is reused. Rows take their
 * text color from MainActivity.tabTextColor. The row whose position equals SortList.selectedOption
 * gets a translucent dark background. Descendants are blocked from focus.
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

public class SortOptionBarArrayAdapter extends ArrayAdapter<String>
{
	private final Activity context;
	private final ArrayList<String> values;

	public SortOptionBarArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects)
	{
		super(context, textViewResourceId, objects);

		// The context must be an Activity because its layout inflater is used in getView; any
		// other Context fails this cast during construction.
		this.context = (Activity) context;
		this.values = objects;
	}

	final int INVALID_ID = -1;
	public ViewHolder holder;

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View rowView = view;

		if (rowView == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();

			rowView = inflater.inflate(R.layout.rowlayout_sort_bar_option,parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) rowView.findViewById(R.id.azLetter);
			rowView.setTag(holder);
		}

		holder = (ViewHolder) rowView.getTag();

		holder.text.setText(values.get(position));
		holder.text.setTextColor(MainActivity.tabTextColor);
	
		// Both branches set a background, so a recycled row that was highlighted is cleared when
		// it is reused for an unselected position.
		if (SortList.selectedOption == position)
			holder.text.setBackgroundColor(Color.parseColor("#33111111"));	// White = 0xFFFFFFFF, Black = 0xFF000000
		else
			holder.text.setBackgroundColor(Color.TRANSPARENT);

		((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
										
		return rowView;
	}

	static class ViewHolder
	{
		public TextView text;
	}
}
