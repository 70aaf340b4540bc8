/*
 * Adapter that shows each string of a list as one text row, with size, color and alignment taken
 * from MainActivity's static settings. A row is inflated only when no recycled view is given; a
 * ViewHolder kept as the view's tag holds its TextView, so recycled rows only get new text.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ShowTxtFileArrayAdapter extends ArrayAdapter<String> {

    private final Activity context;

    private final ArrayList<String> values;

    private ViewHolder holder;

    public ShowTxtFileArrayAdapter(Context context, int textViewResourceId, ArrayList<String> values) {

        super(context, textViewResourceId, values);

        // The context must be an Activity, because its layout inflater is used; any other Context
        // fails this cast.
        this.context = (Activity) context;

        this.values = values;

    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        // Styling happens only at inflation, so a recycled row keeps the size and color it was
        // first given.
        if (convertView == null) {

            LayoutInflater inflator = context.getLayoutInflater();

            view = inflator.inflate(R.layout.rowlayout_txt_file, parent, false);

            holder = new ViewHolder();

            holder.text = (TextView) view.findViewById(R.id.label);

            holder.text.setTextSize(MainActivity.textSizeCorrectie + 13);

            holder.text.setTextColor(MainActivity.defaultTextColor);

            if (MainActivity.rtl) holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            else holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            view.setTag(holder);

        } else

            view = convertView;

        holder = (ViewHolder) view.getTag();

        String s = values.get(position);

        holder.text.setText(s);

        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return view;

    }

    final int INVALID_ID = -1;

    @Override

    public boolean hasStableIds() {

        // Stable ids are reported only below API 20.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;

    }

    static class ViewHolder {

        public TextView text;

    }

}
