/*
 * Turns a list of Letter objects into list rows that each show one letter, reusing recycled rows
 * through a ViewHolder stored in the row's tag.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AlfabetArrayAdapter extends ArrayAdapter<Letter>{
	private final Activity context;
	private final ArrayList<Letter> values;
	final int INVALID_ID = -1;
	
	public ViewHolder holder;
	

	public AlfabetArrayAdapter(Context context, int textViewResourceId, ArrayList<Letter> values) {
		super(context, textViewResourceId, values);
		this.context = (Activity) context;
		this.values = values;
	}

	static class ViewHolder {
		public TextView text;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A row is inflated only when there is none to recycle, so the text size is set once per
		// row, at creation.
		if (rowView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout_alfabet, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.azLetter);
			viewHolder.text.setTextSize(18 + MainActivity.textSizeCorrectie);
			rowView.setTag(viewHolder);			
		}

		// The holder field is overwritten on every call, so it always refers to the most recently
		// bound row.
		holder = (ViewHolder) rowView.getTag();
		String s = values.get(position).getLetter();
		
		holder.text.setText(s);
		// The colour is applied on every bind, so recycled rows follow the current tabTextColor.
		holder.text.setTextColor(MainActivity.tabTextColor);
		
		((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// Focus is blocked for the row's children, so list item clicks reach the row itself.
		return rowView;
	}
	
}
