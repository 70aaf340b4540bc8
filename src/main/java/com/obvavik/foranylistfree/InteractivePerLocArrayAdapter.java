/*
 * Binds a list of Model entries to checkable rows, each with a coloured, optionally struck-through
 * label and an optional picture. getView inflates rowlayout_interactive once per new row, caches
 * its views in a ViewHolder stored as the row's tag, and on every call rebinds that row to the
 * entry at the given position. The checkbox carries the bound Model as its tag, so its listener
 * writes the checked state straight back into the list, and tapping the label forwards to the
 * checkbox. Pictures come from the entry's cached thumbnail or from a PictureLoaderPerloc task,
 * which is cancelled when the row is reused.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class InteractivePerLocArrayAdapter extends ArrayAdapter<Model>{
    private final Activity context;
    private ArrayList<Model> list = new ArrayList<>();
    private int kleur;
    private int margin;
    /**
     * Holds the row most recently bound by getView. It is reassigned on every call, and the rest
     * of getView works through it.
     */
    private ViewHolder holder;

    static class ViewHolder {
        protected TextView text;
        protected CheckBox checkbox;
        protected ImageView perlocPicture;
        protected PictureLoaderPerloc pictureLoaderPerloc;
        protected RelativeLayout listRow;
        public View extraRightMargin;
    }

    public InteractivePerLocArrayAdapter(Activity context, ArrayList<Model> list) {
        super(context, R.layout.rowlayout_interactive, list);
        this.context = context;
        this.list = list;
        // Width in pixels for the extra right margin on tablets: 46 scaled by screen density, so
        // density 2.0 gives 92.
        margin = (int) (46 * MainActivity.density);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final View view;
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.rowlayout_interactive, null);
            view = convertView;
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = view.findViewById(R.id.label);
            viewHolder.checkbox = view.findViewById(R.id.check);
            viewHolder.perlocPicture = view.findViewById(R.id.ia_perlocPicture);
            viewHolder.extraRightMargin = view.findViewById(R.id.extraRightMargin);
            // Text size, gravity, listeners, margin and row height are set only here, when the row
            // is first inflated. A recycled row keeps them, because they depend only on
            // MainActivity flags and not on the position.
            viewHolder.text.setTextSize(MainActivity.deviceTextSizeCorrectie + 16);
            if (MainActivity.rtl) {
                viewHolder.text.setGravity(Gravity.RIGHT | Gravity.CENTER);
            } else {
                viewHolder.text.setGravity(Gravity.LEFT | Gravity.CENTER);
            }
            viewHolder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is reassigned to the current Model on every bind, so a recycled row
                    // updates the entry it now shows rather than the one it was created for.
                    Model element = (Model) viewHolder.checkbox.getTag();
                    element.setSelected(buttonView.isChecked());

                }
            });
            viewHolder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwarding the click toggles the checkbox, which fires the listener above,
                    // so tapping the label selects the entry too.
                    viewHolder.checkbox.performClick();
                }
            });
            if ((MainActivity.isTablet) && (MainActivity.extraRightMargin)) {
                viewHolder.extraRightMargin.getLayoutParams().width = margin;
            }
            if (MainActivity.regelHoogte) {
                viewHolder.listRow = view.findViewById(R.id.rl_row_interactive);
                viewHolder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
                viewHolder.text.setMaxLines(2);
                viewHolder.text.setPadding(0,0,0,0);
            }
            view.setTag(viewHolder);
            viewHolder.checkbox.setTag(list.get(position));
            holder = (ViewHolder) view.getTag();
        } else {
            view = convertView;
            ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
            holder = (ViewHolder) view.getTag();
            // A loader still running for this row's previous entry is cancelled and the old image
            // is cleared, so that image cannot appear beside the new entry.
            if (holder.pictureLoaderPerloc != null) {
                holder.pictureLoaderPerloc.cancel(true);
            }
            holder.perlocPicture.setImageBitmap(null);
        }

        kleur = list.get(position).getColor();
        // Black is treated as no colour chosen, and the theme's default text colour is used
        // instead.
        if (kleur == Color.BLACK) {
            holder.text.setTextColor(MainActivity.defaultTextColor);
        } else {
            holder.text.setTextColor(kleur);
        }

        // The strike-through bit is set or cleared within the existing paint flags, leaving the
        // other flags untouched. Clearing is needed because a recycled row may still carry the bit
        // from a previous entry.
        if (list.get(position).getStrike()) {
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.text.setPaintFlags(holder.text.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // An empty path hides the picture with GONE. A path with no thumbnail yet makes the view
        // INVISIBLE, so the row keeps its layout space while the loader runs. A cached thumbnail
        // is shown immediately.
        if (!(("").equals(list.get(position).getPicturePath()))) {
            if (list.get(position).getThumbnail() == null) {
                holder.perlocPicture.setVisibility(View.INVISIBLE);
                holder.pictureLoaderPerloc = (PictureLoaderPerloc) new PictureLoaderPerloc(
                        context, list, holder.perlocPicture, position)
                        .execute(list.get(position).getPicturePath());
            } else {
                holder.perlocPicture.setImageBitmap(list.get(position).getThumbnail());
                holder.perlocPicture.setVisibility(View.VISIBLE);
            }
        } else {
            holder.perlocPicture.setVisibility(View.GONE);
        }

        holder.text.setText(list.get(position).getName());
        // The check state is set last, after the checkbox tag was updated, so any change listener
        // this triggers writes back to the entry now shown.
        holder.checkbox.setChecked(list.get(position).isSelected());
        return view;
    }

}
