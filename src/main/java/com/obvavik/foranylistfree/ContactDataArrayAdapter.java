/*
 * Binds a list of ContactData entries to editable rows, one per phone number, e-mail address or
 * event, and writes the user's taps straight into those shared objects. getView inflates a new row
 * or reuses an old one, fills it according to the data type, and attaches four click listeners.
 * Delete fades the row out, removes the entry and resizes the matching list view in
 * EditContactData. The label cycles through that type's labels, the date opens a picker, and the
 * message icon toggles a flag. Every change ends in notifyDataSetChanged, so rows are always
 * redrawn from the list.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.Locale;

public class ContactDataArrayAdapter extends ArrayAdapter<ContactData> {
    final int INVALID_ID = -1;
    private final ArrayList<ContactData> values;
    private final Activity context;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment.
     * The listeners capture position, not this field.
     */
    private ViewHolder holder;
    /**
     * True from a delete tap until that removal has finished. A second delete during that window
     * returns early, so one tap cannot remove two entries while positions are shifting.
     */
    private boolean wacht;

    public ContactDataArrayAdapter(Context context, int textViewResourceId,
                                   ArrayList<ContactData> values) {
        super(context, textViewResourceId, values);
        wacht = false;
        this.context = (Activity) context;
        this.values = values;
    }

    // datatypes: 1 = telefoonnummer, 2 = e-mailadres, 3 = gebeurtenis
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowLayout = convertView;

        // Inflation and the text size and gravity setup happen only for a new row. Recycled rows
        // keep these settings and get their views back from the ViewHolder stored in the tag.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowLayout = inflater.inflate(R.layout.rowlayout_contact_data, parent, false);
            holder = new ViewHolder();
            holder.label = rowLayout.findViewById(R.id.contacts_label);
            holder.text = rowLayout.findViewById(R.id.contacts_data);
            holder.delete = rowLayout.findViewById(R.id.contacts_delete);
            holder.datum = rowLayout.findViewById(R.id.contacts_datum);
            holder.berichten = rowLayout.findViewById(R.id.contacts_berichten);
            holder.label.setTextSize(MainActivity.textSizeCorrectie + 13);
            holder.text.setTextSize(MainActivity.textSizeCorrectie + 14);
            holder.datum.setTextSize(MainActivity.textSizeCorrectie + 12);
            if (MainActivity.rtl) {
                holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            rowLayout.setTag(holder);
        }
        else {
            holder = (ViewHolder)rowLayout.getTag();
        }  // EINDE IF

        // The date field appears only for events (type 3) and the message icon only for phone
        // numbers (type 1). Both must be hidden explicitly, because a recycled row may still show
        // them from an entry of another type.
        if (values.get(position).getDataType() == 3) {
            holder.datum.setText(Support.getLocalDataDescription(context, values.get(position).getDatum()));
            holder.datum.setVisibility(View.VISIBLE);
        }
        else holder.datum.setVisibility(View.GONE);

        if (values.get(position).getDataType() == 1) {
            // Three tints are possible: faded when messages are off, one colour when they are on
            // for a mobile number, and another when they are on for any other number.
            if (!values.get(position).getMessages()) {
                ImageViewCompat.setImageTintList(holder.berichten, ColorStateList.valueOf(Color.parseColor("#55ffffff")));
            }
            else {
                if (values.get(position).getMobilePhone()) ImageViewCompat.setImageTintList(holder.berichten, ColorStateList.valueOf(Color.parseColor("#ffffff")));
                else ImageViewCompat.setImageTintList(holder.berichten, ColorStateList.valueOf(Color.parseColor("#ffbb33")));
            }
            holder.berichten.setVisibility(View.VISIBLE);
        }
        else holder.berichten.setVisibility(View.GONE);
        holder.text.setText(values.get(position).getData());

        int labelCode = values.get(position).getLabelCode();
        switch (values.get(position).getDataType()) {
            case 1:
                // Out-of-range label codes, negative ones included, fall back to label 0 instead
                // of throwing.
                if (labelCode >= 0 && labelCode < EditContactData.telLabels.size()) holder.label.setText(EditContactData.telLabels.get(labelCode));
                else holder.label.setText(EditContactData.telLabels.get(0));
                break;
            case 2:
                if (labelCode >= 0 && labelCode < EditContactData.emailLabels.size()) holder.label.setText(EditContactData.emailLabels.get(labelCode));
                else holder.label.setText(EditContactData.emailLabels.get(0));
                break;
            case 3:
                if (labelCode >= 0 && labelCode < EditContactData.gebeurtenisLabels.size()) holder.label.setText(EditContactData.gebeurtenisLabels.get(labelCode));
                else holder.label.setText(EditContactData.gebeurtenisLabels.get(0));
                break;
        }  // EINDE SWITCH
        // The primary entry is marked by its background. Both branches set a colour, so a recycled
        // row never keeps the highlight from another entry.
        if (values.get(position).getPrimair()) rowLayout.setBackgroundColor(MainActivity.pressedColor);
        else rowLayout.setBackgroundColor(MainActivity.achtergrond);

        ((ViewGroup) rowLayout).setDescendantFocusability(
                ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Listeners are replaced on every bind, so the position they capture always matches the
        // row currently shown.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (wacht) return;
                wacht = true;
                // The entry is recorded in EditContactData.deleted before it leaves values. For
                // events, its data string is also removed from namen and itemsToday.
                EditContactData.deleted.add(values.get(position));
                if (values.get(position).getDataType() == 3) {
                    EditContactData.namen.remove(values.get(position).getData());
                    EditContactData.itemsToday.remove(values.get(position).getData());
                }
                final int type = values.get(position).getDataType();
                final View regel = (View) view.getParentForAccessibility();
                if (Build.VERSION.SDK_INT >= 16) {
                    // Fades the row out over 600 ms. The list changes only in the end action, and
                    // alpha is reset to 1 there because the same view will be reused for another
                    // row.
                    regel.animate().setDuration(600).alpha(0.f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // checkPrimary must run before the remove, because it reads the entry
                            // at this position.
                            checkPrimary(type, position);
                            values.remove(position);
                            notifyDataSetChanged();
                            setHoogte(type);
                            regel.setAlpha(1f);
                            wacht = false;
                        }
                    });
                }
                else {
                    // withEndAction needs SDK 16, so older devices run the same steps at once
                    // without the fade.
                    checkPrimary(type, position);
                    values.remove(position);
                    notifyDataSetChanged();
                    setHoogte(type);
                    wacht = false;
                }
            }  // End onClick(View view)
            ////////////////////////////////////////////////////////////////////////////////
            private void setHoogte(int index) {
                // Only the list view matching the deleted entry's type is resized, because each
                // type has its own list view in EditContactData.
                switch (index) {
                    case 1:
                        Support.setListViewHeightBasedOnChildren(context, EditContactData.tListView, 32, true);
                        break;
                    case 2:
                        Support.setListViewHeightBasedOnChildren(context, EditContactData.eListView, 32, true);
                        break;
                    case 3:
                        Support.setListViewHeightBasedOnChildren(context, EditContactData.gListView, 32, true);
                        break;
                }  // EINDE SWITCH
            }  // EINDE private void setHoogte
            ////////////////////////////////////////////////////////////////////////////////
            private void checkPrimary(int type, int pos) {
                // Keeps a primary entry after a delete: if the removed entry was primary and
                // another entry remains, the first survivor gets the flag. For example, deleting
                // index 0 of three marks index 1, which becomes index 0 after the remove. Deleting
                // index 2 marks index 0.
                if ((values.size() > 1) && (values.get(pos).getPrimair())) {
                    if (pos == 0) values.get(1).setPrimair(true);
                    else values.get(0).setPrimair(true);
                }
            }  // EINDE private void checkPrimary
            ////////////////////////////////////////////////////////////////////////////////
        });  // delete.setOnClickListener
        ////////////////////////////////////////////////////////////////////////////////

        holder.label.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int code;
                int type = values.get(position).getDataType();
                switch (type) {
                    case 1:
                        // Label cycling adds one to the code and wraps to 0 at the list size. With
                        // four labels, for example, code 3 becomes 0.
                        code = values.get(position).getLabelCode() + 1;
                        if (code >= EditContactData.telLabels.size()) code = 0;
                        break;
                    case 2:
                        code = values.get(position).getLabelCode() + 1;
                        if (code >= EditContactData.emailLabels.size()) code = 0;
                        break;
                    case 3:
                        code = values.get(position).getLabelCode() + 1;
                        if (code >= EditContactData.gebeurtenisLabels.size()) code = 0;
                        String naam;
                        // For events, the shown text is rebuilt from the new label. Code 0 wraps
                        // the contact name in two string resources, and any other code puts the
                        // label in front of the name.
                        if (code == 0) naam = context.getString(R.string.jec_0070) + EditContactData.contactNaam + context.getString(R.string.jec_0075);
                        else naam = EditContactData.gebeurtenisLabels.get(code) + " " + EditContactData.contactNaam;
                        values.get(position).setData(naam);
                        break;
                    default:
                        // Unknown types only increment the code, with no wrap-around.
                        code = values.get(position).getLabelCode() + 1;
                        break;
                }  // EINDE SWITCH
                values.get(position).setLabelCode(code);
                notifyDataSetChanged();
            } // EINDE public void onClick
            /////////////////////////////////////////////////////////////////////////////////
        });  // EINDE label.setOnClickListener

        holder.datum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String datum = values.get(position).getDatum().trim();
                if (datum == null) return;
                // A year-less date such as --05-17 becomes 1980-05-17. substring(1) drops one dash
                // and 1980 is put in front, so the fixed character positions below line up.
                if (datum.startsWith("--")) datum = "1980" + datum.substring(1);
                int jaar = 1980;
                int mnd = 0;
                int dag = 1;
                try {
                    jaar = Integer.parseInt(datum.substring(0, 4));
                    // The month is reduced by one because DatePickerDialog counts months from
                    // zero. If parsing fails part-way, the fields already parsed keep their values
                    // and the rest keep the defaults. For example, 2001-xx-05 gives year 2001,
                    // month 0 and day 1.
                    mnd = Integer.parseInt(datum.substring(5, 7)) - 1;
                    dag = Integer.parseInt(datum.substring(8, 10));
                } catch (Exception ignore) {}
                // =======================================================
                DatePickerDialog mPicker = new DatePickerDialog(
                        context,
                        // DateSetListener
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int y, int m, int d) {
                                // format = 2020-01-10
                                values.get(position).setDatum(String.format(Locale.US,
                                        "%04d", y) + "-" + String.format(Locale.US, "%02d", m + 1) + "-" + String.format(Locale.US, "%02d", d));
                                notifyDataSetChanged();
                        }  // E    public void onDateSet(DatePicker view, int y, int m, int d)
                    },  // E   DateSetListener
                    // =====================
                    jaar, mnd, dag);
                // =====================
                View v = mPicker.getDatePicker().getTouchables().get(0);
                v.performClick();
                mPicker.show();
            } // EINDE public void onClick
            /////////////////////////////////////////////////////////////////////////////////
        });   // EINDE datum.setOnClickListener

        holder.berichten.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flips the messages flag. The redraw then updates the icon tint chosen in
                // getView.
                values.get(position).setMessages(!values.get(position).getMessages());
                notifyDataSetChanged();
            } // EINDE public void onClick
            /////////////////////////////////////////////////////////////////////////////////
        });   // EINDE berichten.setOnClickListener

        return rowLayout;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are reported only below SDK 20.
        return Build.VERSION.SDK_INT < 20;
    }

    /**
     * Caches the five child views of a row. It is stored as the row's tag, so recycled rows skip
     * the findViewById lookups.
     */
    static class ViewHolder {
        public TextView label;
        public TextView text;
        public ImageView delete;
        public TextView datum;
        public ImageView berichten;
    }
}// END: public class ContactDataArrayAdapter extends ArrayAdapter<ContactData> {
