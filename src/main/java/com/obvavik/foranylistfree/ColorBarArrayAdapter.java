/*
 * Renders the color bar: one row per TekstKleur, showing its name and a circle whose background is
 * the drawable resource stored in the entry's order field. The row at
 * ChangeTextColor.selectedOption gets a tinted background. Tapping a circle makes that row the
 * picked color, clears the stored previous colors through ChangeTextColor.initVorige, and redraws
 * the bar so the highlight moves.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorBarArrayAdapter extends ArrayAdapter<TekstKleur> {

    private final Activity context;
    private final ArrayList<TekstKleur> values;
    static class ViewHolder {

        public TextView text;
        public ImageView kleurencirkel;
        public LinearLayout colorOption;

    }

    public ViewHolder holder;

    final int INVALID_ID = -1;

    public ColorBarArrayAdapter(Context context, int text_view_resource_id, ArrayList<TekstKleur> values) {

        super(context, text_view_resource_id, values);
        this.context = (Activity) context;
        this.values = values;

    }

    /**
     * Recycled rows keep their ViewHolder in the view tag, so the views are only looked up when a
     * row is first inflated.
     */
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        if (rowView == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout_color_button_bar, parent, false);

            holder = new ViewHolder();
            holder.text = rowView.findViewById(R.id.tvBarColorName);
            holder.kleurencirkel = rowView.findViewById(R.id.bBarColorButton);
            holder.colorOption = rowView.findViewById(R.id.llBarColorOption);

            rowView.setTag(holder);

        }

        // fill data
        holder = (ViewHolder) rowView.getTag();

        holder.text.setText(values.get(position).getName());
        holder.text.setTextColor(MainActivity.tabTextColor);

        if (ChangeTextColor.selectedOption == position) {

            holder.colorOption.setBackgroundColor(Color.parseColor("#33111111"));

        } else {

            // Zero is a fully transparent color, which removes the highlight from a recycled row.
            holder.colorOption.setBackgroundColor(0);

        }

        holder.kleurencirkel.setBackgroundResource(values.get(position).getOrder());

        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The field holder is overwritten by each getView call, so the listener captures this
        // local copy to keep this row's views.
        final ViewHolder holder = this.holder;

        holder.kleurencirkel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                holder.kleurencirkel.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // Changing the picked color resets vorige, so the next item tap stores that item's
                // current color again instead of swapping back.
                ChangeTextColor.selectedOption = position;

                ChangeTextColor.initVorige();

                ColorBarArrayAdapter.this.notifyDataSetChanged();

            }
        });

        return rowView;
    }

}
