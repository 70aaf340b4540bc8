/*
 * Fills each row of a list of Item objects with the item's name, text colour, strike-through,
 * background and an attachment icon. getView reuses recycled rows through a ViewHolder kept in the
 * view tag. It resets every visual property on each call, because a recycled row still carries the
 * previous item's settings. Display options come from shared MainActivity fields: right-to-left
 * alignment, link detection and the text and background colours.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import static com.obvavik.foranylistfree.MainActivity.defaultTextColor;
import static com.obvavik.foranylistfree.MainActivity.groupColor;
import static com.obvavik.foranylistfree.MainActivity.pressedColor;
import static com.obvavik.foranylistfree.MainActivity.rtl;
import static com.obvavik.foranylistfree.MainActivity.textSizeCorrectie;

public class BackupFileArrayAdapter extends ArrayAdapter<Item> {

    /**
     * The constructor casts the given Context to Activity, so the adapter must be created with an
     * Activity; that Activity's layout inflater builds the rows.
     */
    private final Activity context;
    private final ArrayList<Item> values;
    /**
     * Shared by all calls and overwritten from the row's tag in each getView, so it only ever
     * holds the current row's holder.
     */
    private ViewHolder holder;
    private int kleur;
    final int INVALID_ID = -1;
    public BackupFileArrayAdapter(Context context, int layoutResId, ArrayList<Item> values) {
        super(context, layoutResId, values);
        this.context = (Activity)context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view==null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view=inflater.inflate(R.layout.rowlayout_backup_file,parent,false);
            // configure view holders for each row
            holder = new ViewHolder();
            // Text size is set only when a row is first created; recycled rows keep it.
            holder.text= view.findViewById(R.id.label);
            holder.text.setTextSize(textSizeCorrectie + 14);
            holder.bijlage=view.findViewById(R.id.ivBijlage);

            view.setTag(holder);
        }
        // fill data
        this.holder = (ViewHolder) view.getTag();
        String s = values.get(position).getName();
        holder.text.setText(s);
        kleur = values.get(position).getColor();
        // Both branches set the flag explicitly because a recycled row may still be struck through
        // from an earlier item.
        if (values.get(position).getStrike()) {
            //tekst doorstreept
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            //normale tekst
            holder.text.setPaintFlags(holder.text.getPaintFlags() & ( ~ Paint.STRIKE_THRU_TEXT_FLAG));

        }
        // Black is treated as no colour chosen and shown in the theme's default text colour.
        if (kleur==Color.BLACK) {
            holder.text.setTextColor(defaultTextColor);
        } else {
            holder.text.setTextColor(kleur);
        }
        // Deleted takes precedence over group, so a deleted group row gets the theme red.
        if (values.get(position).getDeleted()) {
            view.setBackgroundColor(Color.parseColor(Constants.rood[themeUtils.sTheme]));
        } else {
            if (values.get(position).getGroup()) {
                view.setBackgroundColor(groupColor);
            } else {
                view.setBackgroundColor(pressedColor);
            }
        }

        if (rtl) {
            // rechts uitlijnen
            holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            // links uitlijnen
            holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        //Wanneer ingesteld worden links weergegeven
        if (MainActivity.showLinks) {
            // The setText call above has already replaced any earlier link spans. The phone
            // pattern matches an optional plus, then 9 to 15 digits with at most one dash or space
            // between them, such as "+12 345 678 901" (11 digits), and turns each match into a
            // tel: link.
            holder.text.setLinksClickable(false);
            Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            // telefoonnummers
            Linkify.addLinks(holder.text, Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]"), "tel:");
        }
        if (values.get(position).getPicture() || values.get(position).getDocument()) {
            //bijlage
            holder.bijlage.setVisibility(View.VISIBLE);
        }
        else {
            holder.bijlage.setVisibility(View.GONE);
        }
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are reported only below API 20; getItemId is not overridden here, so the ids
        // are the ones inherited from ArrayAdapter.
        return Build.VERSION.SDK_INT < 20;
    }

    static class ViewHolder {
        public TextView text;
        public ImageView bijlage;
    }
}
