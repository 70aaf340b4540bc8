/*
 * Adapter that draws rows of Item objects for a theme picker list. getView inflates
 * rowlayout_stable once per recycled view and caches its children in a ViewHolder. Sizing and
 * layout come from static MainActivity settings and are applied only at inflation. Per-item data
 * is applied on every bind: name, colour, bold, strike-through, group frame with count, icon and
 * total, and the selection line. Tapping a group frame advances the folder style code of the
 * current theme in KiesThema and redraws every row.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

public class ThemaArrayAdapter extends ArrayAdapter<Item> {

        /**
         * The context is kept as an Activity so that its LayoutInflater can be used.
         */
        private final Activity context;
        private final ArrayList<Item> values;
        /**
         * The holder of the row most recently bound; getView reassigns it on each call.
         */
        private ViewHolder holder;
        private Drawable wrappedDrawable;
        private Drawable unwrappedDrawable;
        /**
         * Colour of the current row, read from the item on each bind.
         */
        private int kleur;

        final int INVALID_ID = -1;


        /**
         * Caches the row's child views so that findViewById runs only when a row is first
         * inflated.
         */
        static class ViewHolder {
                public TextView text;
                public FrameLayout groepFrame;
                public TextView aantal;
                public TextView totaal;
                public TextView bottomLine;
                public ImageView icon;
                /**
                 * Shown only on tablets when the extra right margin setting is on.
                 */
                public View extraRightMargin; //extra margin for tablets
                /**
                 * Looked up only when a custom row height is enabled, and null otherwise.
                 */
                public FrameLayout listRow; //if the custom height is set
        }

        public ThemaArrayAdapter(Context context, int textViewResourceId, ArrayList<Item> values) {
                super(context, textViewResourceId, values);
                // The cast requires an Activity; passing any other Context throws
                // ClassCastException.
                this.context = (Activity) context;
                this.values = values;
        }

        @Override
        public boolean hasStableIds() {
                // Reports stable ids only below API 20.
                if (Build.VERSION.SDK_INT < 20) return true;   //true=oud, false=nieuw
                else return false;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
                // A null view means there is no row to recycle, so a new one is inflated and
                // configured. The settings applied in this branch stay with the view while it is
                // reused.
                if (view == null) {
                        LayoutInflater inflater = context.getLayoutInflater();
                        view = inflater.inflate(R.layout.rowlayout_stable, parent, false);

                        // configure view holder
                        holder = new ViewHolder();
                        holder.text = (TextView) view.findViewById(R.id.label);
                        holder.aantal =  (TextView) view.findViewById(R.id.getal);
                        holder.icon = (ImageView) view.findViewById(R.id.icon);
                        holder.bottomLine = (TextView) view.findViewById(R.id.spaceOnder);

                        holder.groepFrame = (FrameLayout) view.findViewById(R.id.groep);
                        holder.totaal = (TextView) view.findViewById(R.id.ma_Totaalbedrag);
                        holder.extraRightMargin = (View) view.findViewById(R.id.extraRightMargin);
                        // Label and total use the device correction, while the count uses the user
                        // correction. For example, corrections of 1 and 3 give label 17, count 16
                        // and total 15.
                        holder.text.setTextSize(MainActivity.deviceTextSizeCorrectie + 16);
                        holder.aantal.setTextSize(MainActivity.textSizeCorrectie + 13);
                        holder.totaal.setTextSize(MainActivity.deviceTextSizeCorrectie + 14);
                        
                        if (MainActivity.rtl) holder.text.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                        else holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                        //show extra margin for tablets
                        if ((MainActivity.isTablet) && (MainActivity.extraRightMargin)) holder.extraRightMargin.setVisibility(View.VISIBLE);

                        // With a custom row height, the row gets a minimum height and the label
                        // may wrap to 2 lines. The group frame is sized to tabHoogte by
                        // minimumRegelHoogte, with rechterMarge on its right. Its count then uses
                        // a fixed size of 11, which overrides the corrected size set above.
                        if (MainActivity.regelHoogte) {
                                holder.listRow = (FrameLayout) view.findViewById(R.id.listRow);
                                holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
                                holder.text.setMaxLines(2);

                                final LinearLayout.LayoutParams groepFrameLayoutParams =  new LinearLayout.LayoutParams(MainActivity.tabHoogte, MainActivity.minimumRegelHoogte );
                                groepFrameLayoutParams.setMargins(0, 0, MainActivity.rechterMarge, 0);
                                groepFrameLayoutParams.gravity  = Gravity.CENTER_VERTICAL;
                                holder.groepFrame.setLayoutParams(groepFrameLayoutParams );

                                holder.aantal.setTextSize(11);
                        }

                        // The holder is stored on the view so that a recycled view can be rebound
                        // without new lookups.
                        view.setTag(holder);
                } else {
                        holder = (ViewHolder) view.getTag();
                }

                //zet de text
                String s = (values.get(position)).getName();
                holder.text.setText(s);

                kleur = (values.get(position)).getColor();

                // A name is shown in bold when the item's per-location count is above 1.
                if ((values.get(position)).getAantalPerLoc() > 1) holder.text.setTypeface(null, Typeface.BOLD);
                else  holder.text.setTypeface(null, Typeface.NORMAL);

                // Opaque black (0xff000000) means the item has no colour of its own, so the
                // theme's default text colour is used.
                if (kleur == 0xff000000 ) holder.text.setTextColor(KiesThema.thema_DefaultTextColor);
                else holder.text.setTextColor(kleur);

                // The strike flag is always set or cleared explicitly, because a recycled view
                // keeps the paint flags of its previous item.
                if ((values.get(position)).getStrike()) holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                else holder.text.setPaintFlags(holder.text.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

                // Only group items show the frame with their count and folder icon. For other
                // items the frame is hidden.
                if ((values.get(position)).getGroup()) {
                        holder.groepFrame.setVisibility(View.VISIBLE);
                        holder.aantal.setText( Integer.toString( (values.get(position)).getAantal() ));
                        // Codes 1 to 4 choose the icon and count colour. Code 1 uses the theme's
                        // folder symbol. Codes 2 and 3 tint a template drawable with the theme's
                        // secondary or third colour. Code 4 tints with the fourth colour and uses
                        // a white count. Any other code shows the folder symbol without changing
                        // the count colour.
                        switch (KiesThema.folderCode) {
                                case 1: holder.icon.setImageResource(Constants.FOLDERSYMBOL[themeUtils.sTheme]);
                                        holder.aantal.setTextColor(KiesThema.thema_DefaultTextColor); break;
                                case 2: unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.folder_icon_template);
                                        // The drawable is wrapped so that a tint can be applied to
                                        // it through DrawableCompat.
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(Constants.secundairyFolderColor[themeUtils.sTheme]));
                                        holder.icon.setImageDrawable(wrappedDrawable);
                                        holder.aantal.setTextColor(KiesThema.thema_DefaultTextColor);
                                        break;
                                case 3: unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.folder_icon_general);
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(Constants.thirdFolderColor[themeUtils.sTheme]));
                                        holder.icon.setImageDrawable(wrappedDrawable);
                                        holder.aantal.setTextColor(KiesThema.thema_DefaultTextColor);
                                        break;
                                case 4: unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.folder_icon_general);
                                        wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(Constants.fourthFolderColor[themeUtils.sTheme]));
                                        holder.icon.setImageDrawable(wrappedDrawable);
                                        holder.aantal.setTextColor(0xFFFFFFFF);
                                        break;
                                default: holder.icon.setImageResource(Constants.FOLDERSYMBOL[themeUtils.sTheme]);
                                        break;
                        }
                        // The formatter is built from the item's currency and decimal count.
                        // Non-breaking spaces in its output become plain spaces, and the result is
                        // trimmed. The total is hidden for group items that are not calculation
                        // lists.
                        if ((values.get(position)).getRekenlijst()) {
                                holder.totaal.setText(Support.getFormat( (values.get(position)).getValuta(), (values.get(position)).getDecimalen() ).format( (values.get(position)).getTotal() ).replace("\u00A0", " ").trim());

                                holder.totaal.setVisibility(View.VISIBLE);
                        }
                        else holder.totaal.setVisibility(View.GONE);
                }
                else  {
                        holder.groepFrame.setVisibility(View.GONE);
                }

                // A selected item is marked with the theme's pointer colour on its bottom line;
                // other items show a transparent line.
                if ((values.get(position)).getSelected()) holder.bottomLine.setBackgroundColor(KiesThema.thema_pointerColor);
                else holder.bottomLine.setBackgroundColor(Color.TRANSPARENT);

                final ViewGroup vg = (ViewGroup) view;
                // Descendants are blocked from taking focus, so focus stays with the row rather
                // than its clickable children.
                vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                // cycle the folder style of the current theme
                holder.groepFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Each theme's code steps through 1 to 4 and then wraps, so 2
                                // becomes 3 and 4 becomes 1. Themes 0 and 3 both step
                                // folderCodeWhite. The new value is copied into folderCode, which
                                // getView reads.
                                switch (themeUtils.sTheme) {
                                        case 0: if (KiesThema.folderCodeWhite < 4) KiesThema.folderCodeWhite++; else KiesThema.folderCodeWhite = 1; KiesThema.folderCode = KiesThema.folderCodeWhite; break;
                                        case 1: if (KiesThema.folderCodeBlack < 4) KiesThema.folderCodeBlack++; else KiesThema.folderCodeBlack = 1; KiesThema.folderCode = KiesThema.folderCodeBlack; break;
                                        case 2: if (KiesThema.folderCodeYellow < 4) KiesThema.folderCodeYellow++; else KiesThema.folderCodeYellow = 1; KiesThema.folderCode = KiesThema.folderCodeYellow; break;
                                        case 3: if (KiesThema.folderCodeWhite < 4) KiesThema.folderCodeWhite++; else KiesThema.folderCodeWhite = 1; KiesThema.folderCode = KiesThema.folderCodeWhite; break;
                                        case 4: if (KiesThema.folderCodeBlue < 4) KiesThema.folderCodeBlue++; else KiesThema.folderCodeBlue = 1; KiesThema.folderCode = KiesThema.folderCodeBlue; break;
                                        case 5: if (KiesThema.folderCodePink < 4) KiesThema.folderCodePink++; else KiesThema.folderCodePink = 1; KiesThema.folderCode = KiesThema.folderCodePink; break;
                                        case 6: if (KiesThema.folderCodeDarkblue < 4) KiesThema.folderCodeDarkblue++; else KiesThema.folderCodeDarkblue = 1; KiesThema.folderCode = KiesThema.folderCodeDarkblue; break;
                                        case 7: if (KiesThema.folderCodeSand < 4) KiesThema.folderCodeSand++; else KiesThema.folderCodeSand = 1; KiesThema.folderCode = KiesThema.folderCodeSand; break;
                                        case 8: if (KiesThema.folderCodeGrey < 4) KiesThema.folderCodeGrey++; else KiesThema.folderCodeGrey = 1; KiesThema.folderCode = KiesThema.folderCodeGrey; break;
                                        case 9: if (KiesThema.folderCodePurple < 4) KiesThema.folderCodePurple++; else KiesThema.folderCodePurple = 1; KiesThema.folderCode = KiesThema.folderCodePurple; break;
                                }
                                // Every row is redrawn, so all folder icons switch to the new
                                // style at once.
                                ThemaArrayAdapter.this.notifyDataSetChanged();
                        }
                });

                holder.text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Only label taps on rows 0 and 1 are forwarded as a click on the
                                // group frame; label taps on other rows do nothing.
                                if (position < 2 ) {
                                        holder.groepFrame.performClick();
                                }

                        }
                });


                return view;
        }
}
