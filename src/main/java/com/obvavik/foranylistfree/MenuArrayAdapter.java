/*
 * Adapter for a menu list of RowItem entries, each drawn from menu_item as an icon and a title.
 * Entries whose getOptie is false are not options. At position 0, such an entry shows only the
 * logo. Elsewhere, it becomes a header with a dark background, small text and no icon.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MenuArrayAdapter extends BaseAdapter {
    Context context;
    List<RowItem> rowItem;
    private ViewHolder holder = null;

    MenuArrayAdapter(Context context, List<RowItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }

    @Override
    public int getCount() {
        return rowItem.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index of an equal item. This equals the position itself unless an
        // equal item appears earlier in the list.
        return rowItem.indexOf(getItem(position));
    }

    /* private view holder class */
    private class ViewHolder {
        ImageView icon;
        TextView title;
        ImageView logo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so no visibility
        // or colour changes from a previous row can carry over.
        holder = null;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.menu_item, null);
        holder = new ViewHolder();
        holder.icon = view.findViewById(R.id.icon);
        holder.title = view.findViewById(R.id.title);
        holder.logo = view.findViewById(R.id.logos);
        holder.title.setTextSize(16);
        RowItem row_pos = rowItem.get(position);
        // setting the image resource and title
        holder.icon.setImageResource(row_pos.getIcon());
        if (row_pos.getOptie()) {
            holder.title.setText(row_pos.getTitle());
        } else {
            // Titles of non-option entries are indented by five spaces.
            holder.title.setText("     " + row_pos.getTitle());
        }

        view.setTag(holder);

        // Non-option styling is applied after the title and icon are set, so it overrides them.
        // The title drops from 16 to 11 sp, and the icon set above is hidden.
        if (!(rowItem.get(position).getOptie())) {
            if (position==0) {
                holder.title.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.logo.setVisibility(View.VISIBLE);
            } else {
                view.setBackgroundColor(Color.parseColor("#454545"));
                holder.title.setTextSize(11);
                holder.icon.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
