/*
 * An ArrayAdapter that draws archived items as list rows and lets the user restore them, delete
 * them for good, or open their attachments. Each row shows the item name with a per-row counter
 * such as "(2x)", taken from the quantity list that runs parallel to values. The plus button
 * raises the counter and tapping the name lowers it. Restoring either copies the item into the
 * current parent list or undeletes the original record, then writes the counter and price totals
 * through DataBase. Rows are removed from values and quantity at the same index, and the code
 * reads static state from MainActivity, ArchiefShop and Archief throughout.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ArchiefShopArrayAdapter extends ArrayAdapter<Item> {

    /**
     * Cast to Activity in the constructor, so passing any other Context throws ClassCastException;
     * getView needs it for getLayoutInflater.
     */
    private final Activity context;
    /**
     * The same list handed to the ArrayAdapter superclass, so removing from it here changes what
     * the adapter draws once notifyDataSetChanged runs.
     */
    private final ArrayList<Item> values;
    /**
     * Reassigned on every getView call; getView copies it into a final local before attaching
     * listeners, so each listener keeps its own row's holder.
     */
    public ViewHolder holder;
    private int kleur;
    /**
     * Kept so a new toast can cancel the one still showing, instead of piling up when the user
     * restores several items quickly.
     */
    private Toast mToast = null;
    /**
     * Set while a delete fade is running; further delete taps are ignored until the row has left
     * values and quantity.
     */
    private boolean wacht = false;
    final int INVALID_ID = -1;
    /**
     * Holds the per-row counter: entry i belongs to values.get(i). It is sized once in the
     * constructor, so the two lists must keep the same length and be removed from together.
     */
    private ArrayList<Integer> quantity;
    /**
     * Background and text colour for header rows in andereLijsten mode, worked out once from the
     * current theme.
     */
    int dagnaamAchtergrond, dagnaamTextkleur;


    public ArchiefShopArrayAdapter(Context context, int dagnummer, ArrayList<Item> values) {
        super(context, dagnummer, values);
        this.context = (Activity) context;
        this.values = values;

        // Themes 1 and 6 take the header background from MainActivity.pressedColor with a
        // semi-transparent text colour. Every other theme looks up Constants.backColor by theme
        // index and uses opaque white text.
        if (themeUtils.sTheme == 1 || themeUtils.sTheme == 6) {
            dagnaamAchtergrond = MainActivity.pressedColor;
            dagnaamTextkleur = Color.parseColor("#aae1e1e1");
        } else {
            dagnaamAchtergrond = Color.parseColor(Constants.backColor[themeUtils.sTheme]);
            dagnaamTextkleur = 0xffffffff;
        }
        // Every row starts with a count of 1; for example, three items give [1, 1, 1].
        quantity = new ArrayList<>(Collections.nCopies(values.size(), 1));
    }


    public View getView(final int position, View view, ViewGroup parent) {
        // Only freshly inflated rows get the lookups and the one-time setup that depends on static
        // settings; recycled rows reuse their tagged holder.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.rowlayout_archief_groep, parent, false);

            holder = new ViewHolder();
            holder.spaceL = (TextView) view.findViewById(R.id.cgSpaceL);
            holder.delete = (ImageView) view.findViewById(R.id.cgDelete);
            holder.text = (TextView) view.findViewById(R.id.cgLabel);
            holder.groep = (TextView) view.findViewById(R.id.cgGetal);
            holder.revert = (ImageView) view.findViewById(R.id.cgRevert);
            holder.agPicture = (ImageView) view.findViewById(R.id.ag_picture);
            holder.spaceR = (TextView) view.findViewById(R.id.cgSpaceR);
            holder.icon = (ImageView) view.findViewById(R.id.cgIcon);
            holder.groepFrame = (FrameLayout) view.findViewById(R.id.cgGroep);
            holder.bPlus = (ImageView) view.findViewById(R.id.bArchiefPlus);
            holder.extraRightMargin = view.findViewById(R.id.extraRightMargin);

            // The base size of 16 is shifted by a correction that applies to the whole device.
            holder.text.setTextSize(16 + MainActivity.deviceTextSizeCorrectie);

            // Indien optie gekozen is om grotere ruimte van rechterzijde te maken
            if (MainActivity.isTablet && MainActivity.extraRightMargin) {
                holder.extraRightMargin.setVisibility(View.VISIBLE);
            }

            // With the row-height option on, the row gets a minimum height and the name may wrap
            // to two lines. The group frame is sized tabHoogte by minimumRegelHoogte with the
            // right margin applied.
            if (MainActivity.regelHoogte) {
                holder.listRow = (LinearLayout) view.findViewById(R.id.ll_row_arhief_group);
                holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
                holder.text.setMaxLines(2);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(MainActivity.tabHoogte, MainActivity.minimumRegelHoogte);
                parms.setMargins(0, 0, MainActivity.rechterMarge, 0);
                holder.groepFrame.setLayoutParams(parms);
                holder.groep.setTextSize(11);
            }

            if (MainActivity.shopList) {
                if (themeUtils.sTheme != 1 && themeUtils.sTheme != 6) {
                    holder.bPlus.setImageResource(R.drawable.up);
                } else {
                    holder.bPlus.setImageResource(R.drawable.up_dark);
                }
            }

            // In right-to-left layouts the revert icon is swapped for its mirrored drawable.
            if (MainActivity.rtl) {
                holder.revert.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_revert_rtl));
            }
            view.setTag(holder);
            // Reads back the holder that was just stored, so the field and the tag refer to the
            // same object.
            holder = (ViewHolder) view.getTag();
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled row may still have a loader running for its old position; cancelling it
            // keeps a late bitmap from landing on this item. The image is cleared for the same
            // reason.
            if (holder.pictureLoader != null) {
                holder.pictureLoader.cancel(true);
            }
            holder.agPicture.setImageBitmap(null);
        }
        // The group frame is hidden for every row this adapter draws.
        holder.groepFrame.setVisibility(View.GONE);

        String item = values.get(position).getName();
        // The counter suffix is added to every row except header rows in andereLijsten mode; for
        // example, "Milk" with count 3 becomes "Milk (3x)". The text then goes through
        // Html.fromHtml, so markup in a name is rendered rather than shown literally.
        if (!(ArchiefShop.andereLijsten && values.get(position).getStrike())) {
            item = item + " (" + String.valueOf(quantity.get(position)) + "x)";
        }
        // API 24 and later use the overload that takes a flags argument; older versions fall back
        // to the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            holder.text.setText(Html.fromHtml(item , Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.text.setText(Html.fromHtml(item));
        }


        // Media rows reuse a thumbnail already cached on the Item. Without one, the view is made
        // INVISIBLE so the row keeps its space, and a PictureLoader is started on the item's path.
        // The loader is stored on the holder so a recycled row can cancel it.
        if (values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()) {

            // Netjes laten zien dat er een foto in database staat, wachten met inladen totdat deze zichtbaar wordt
            if (values.get(position).getThumbnail() == null) {
                holder.agPicture.setVisibility(View.INVISIBLE);
                holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.agPicture, position, values.get(position).getVideo(), values.get(position).getAudio()).execute(values.get(position).getPath());
            } else {
                holder.agPicture.setImageBitmap(values.get(position).getThumbnail());
                holder.agPicture.setVisibility(View.VISIBLE);
            }
        } else {
            holder.agPicture.setVisibility(View.GONE);
        }

        // For documents that are not audio or video, a file-type icon chosen from the lower-cased
        // path replaces any image. If the file no longer exists, the image is hidden.
        if (values.get(position).getDocument() && !values.get(position).getVideo() && !values.get(position).getAudio()) {

            File file = new File(values.get(position).getPath());
            // Controle voor het geval bijlage verwijderd is.
            if (!file.exists()) {
                holder.agPicture.setVisibility(View.GONE);
            } else {
                String fileName = values.get(position).getPath();
                fileName = fileName.toLowerCase(Locale.ENGLISH);
                holder.agPicture.setImageResource(Support.getFileTypeIcon(fileName));
                holder.agPicture.setVisibility(View.VISIBLE);
            }
        } else if (!values.get(position).getPicture() && !values.get(position).getVideo() && !values.get(position).getAudio()) {
            holder.agPicture.setVisibility(View.GONE);
        }

        kleur = values.get(position).getColor();
        // Only fully opaque black is replaced; every other stored colour is used as it is.
        if (kleur == 0xFF000000)  // Kleur 'zwart' gekozen, dan kleur 'default' gebruiken
        {
            holder.text.setTextColor(MainActivity.defaultTextColor);
        } else {
            holder.text.setTextColor(kleur);
        }

        //Als selectie aan andere items gekoppeld moet worden
        if (ArchiefShop.andereLijsten) {
            // In this mode the strike flag marks a header row rather than a struck-out item, so
            // strike-through paint is always cleared.
            holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (values.get(position).getStrike()) { // Dit is de dagnaam/kopje, dus andere styling
                holder.revert.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
                holder.spaceL.setVisibility(View.VISIBLE);
                holder.spaceR.setVisibility(View.VISIBLE);
                holder.bPlus.setVisibility(View.GONE);
                holder.text.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                // Header styling overrides the item colour chosen above; item rows reset the
                // background below because a recycled view may carry the header colour.
                view.setBackgroundColor(dagnaamAchtergrond);
                holder.text.setTextColor(dagnaamTextkleur);
            } else {
                holder.revert.setVisibility(View.VISIBLE);
                holder.spaceR.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
                holder.spaceL.setVisibility(View.VISIBLE);
                holder.bPlus.setVisibility(View.VISIBLE);

                if (MainActivity.rtl) {
                    holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                view.setBackgroundColor(MainActivity.achtergrond);
            }
        } else {
            // Outside andereLijsten mode, only items flagged deleted show the revert and delete
            // buttons, and the spacers make room for them.
            if (values.get(position).getDeleted()) {
                holder.revert.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.VISIBLE);
                holder.spaceL.setVisibility(View.GONE);
                holder.spaceR.setVisibility(View.GONE);
            } else {
                holder.revert.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
                holder.spaceL.setVisibility(View.VISIBLE);
                holder.spaceR.setVisibility(View.VISIBLE);
            }

            // Strike-through must be both set and cleared explicitly, because recycled views keep
            // their previous paint flags.
            if (values.get(position).getStrike()) { // opgeruimde dagnaam, dus strikethrough
                holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            view.setBackgroundColor(MainActivity.achtergrond);

            if (MainActivity.rtl) {
                holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            holder.bPlus.setVisibility(View.VISIBLE);
        }

        ViewGroup listRow = (ViewGroup) view;
        // Stops the row's child views from taking focus, so the clickable images and text inside
        // do not take over focus from the list row.
        listRow.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // A final local is needed because the holder field changes with the next getView call;
        // listeners must act on the views of this row.
        final ViewHolder holder = this.holder;

        // Each tap adds one to this row's counter and redraws the list, so the "(nx)" suffix picks
        // up the new value.
        holder.bPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.bPlus.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                int amount = quantity.get(position);
                amount += 1;
                quantity.set(position, amount);
                notifyDataSetChanged(); // Om Strings te laten updaten
            }
        });

        // Tapping the name lowers the counter but never below 1; for example, 2 becomes 1, and a
        // tap at 1 does nothing. Header rows in andereLijsten mode ignore the tap.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ArchiefShop.andereLijsten && values.get(position).getStrike()){
                    return;
                }
                holder.text.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                int amount = quantity.get(position);
                if (amount > 1) {
                    amount -= 1;
                    quantity.set(position, amount);
                    notifyDataSetChanged(); // Om Strings te laten updaten
                }
            }
        });

        // Restore re-reads the record by recordnr and checks whether its name is already among the
        // items of MainActivity.parent. If it is, a toast names the target list and nothing
        // changes. Every return path closes the database.
        holder.revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DataBase db = new DataBase(context);
                db.open();
                Item item = db.getSingleItem(values.get(position).getRecordnr(), false);
                ArrayList<String> temp = db.getItemsOfGroup(MainActivity.parent);
                String artikelNaam = item.getName();
                String kopNaam = db.getName(MainActivity.parent);

                if (!temp.contains(artikelNaam)) {

                    // In andereLijsten mode a new entry is created under the current parent with
                    // group -5 and style 0, and the original record is left as it is. A picture
                    // sets the group to -1 and a document to -2; the document update runs later,
                    // so it wins when both flags are set.
                    if (ArchiefShop.andereLijsten) {
                        holder.revert.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        int styleNew = 0;  // 0 = styleNormal
                        int groupNew = -5; // Onderdeel van shoplijst
                        int parent = MainActivity.parent;

                        long newId = db.createEntry(item.getName(), groupNew, styleNew, item.getColor(), parent, false, false, 0, 0);
                        if (item.getPicture() || item.getDocument()) { // Alleen name aanpassen, foto en evt. locatie blijven gelijk
                            db.updateName((int) newId, item.getName(), item.getPicture(), item.getDocument(), item.getPath());
                        }
                        if (item.getPicture()) { // setGroup aanpassen naar -1
                            db.updateGroup((int) newId, -1);
                        }
                        if (item.getDocument()) { // setGroup aanpassen naar -2
                            db.updateGroup((int) newId, -2);
                        }
                        // hoeveelheid van dit artikel meegeven als desbetreffend item verplaatst wordt
                        Amount amount = db.getNumbers(item.getRecordnr());
                        if (amount != null) { // Originele prijs updaten op toepasselijke totaal
                            db.updateNumbers((int) newId, quantity.get(position), amount.getPrijs());
                            db.updateTotal((int) newId, quantity.get(position) * amount.getPrijs());
                        }

                        db.updateQuantity((int) newId, quantity.get(position), false);

                        // In reckoning-list mode the numbers are read back for the new id. If none
                        // exist, a price of 0.0 is used, so the total written is 0.
                        if (MainActivity.rekenlijst) {

                            amount = db.getNumbers((int) newId);
                            if (amount == null) { // indien rekenlijst naar shoplijst omgezet wordt en aantal nog niet ingevuld is
                                amount = new Amount();
                                amount.setPrijs(0.0);
                                amount.setHoeveelheid(quantity.get(position));
                            }
                            db.updateNumbers((int) newId, quantity.get(position), amount.getPrijs());
                            db.updateTotal((int) newId, quantity.get(position) * amount.getPrijs()); // Nummers gelijktrekken met items (quantity en total)
                        }


                        db.close();

                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(context, context.getString(R.string.jsc_0094) + " \""
                                + kopNaam.replace("\n", " ") + "\" ", Toast.LENGTH_SHORT);
                        mToast.show();
                        // Clearing the search field after a copy lets the list refresh with the
                        // new item.
                        ArchiefShop.zoekTerm.setText("");
                    } else {

                        // Otherwise the original record is undeleted in place. An item flagged for
                        // today is refused, with a toast, when today's list already holds an item
                        // of the same name.
                        if (values.get(position).getToday()) {
                            ArrayList<String> shopItems = db.getTodayItems();
                            String naam = item.getName();
                            if (shopItems.contains(naam)) {
                                Toast.makeText(context, context.getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
                                db.close();
                                return;
                            }
                        }
                        holder.revert.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        db.setDeleteFieldUndo(values.get(position).getRecordnr());
                        // The counter chosen in this row replaces the stored quantity, and the
                        // current strike state is kept.
                        db.updateQuantity(values.get(position).getRecordnr(), quantity.get(position), values.get(position).getStrike());

                        if (MainActivity.rekenlijst) {

                            Amount amount = db.getNumbers(values.get(position).getRecordnr());
                            if (amount == null) { // indien rekenlijst naar shoplijst omgezet wordt en aantal nog niet ingevuld is
                                amount = new Amount();
                                amount.setPrijs(0.0);
                                amount.setHoeveelheid(quantity.get(position));
                            }
                            db.updateNumbers(values.get(position).getRecordnr(), quantity.get(position), amount.getPrijs());
                            Double total = quantity.get(position) * amount.getPrijs();
                            db.updateTotal(values.get(position).getRecordnr(), total); // Nummers gelijktrekken met items (quantity en total)
                            // The in-memory item is given the same quantity and total that were
                            // just written, so the row matches the database without a reload.
                            values.get(position).setQuantity(quantity.get(position));
                            values.get(position).setTotal(total);
                            notifyDataSetChanged();
                        }

                        db.close();
                        // Group items stay in the list with their deleted flag cleared, which
                        // hides revert and delete on redraw. Any other item leaves values,
                        // quantity and Archief.groepItems, and its parent's count drops by one
                        // when it has a parent.
                        if (values.get(position).getGroup()) {
                            values.get(position).setDeleted(false); // Om ikoon weer te laten tonen (zeker bij terugzetten van gemarkeerde foto of bijlage)
                        } else {
                            if (values.get(position).getParent() > 0) {
                                int number = Archief.parentItem.getAantal();
                                Archief.parentItem.setAantal(number - 1);
                            }
                            Archief.groepItems.remove(values.get(position));
                            values.remove(position);
                            quantity.remove(position);
                        }
                        notifyDataSetChanged();

                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(context, context.getString(R.string.jsc_0090) + " \""
                                + kopNaam.replace("\n", " ") + "\" ", Toast.LENGTH_SHORT);
                        mToast.show();
                        // Kijken of zoekveld gewist kan worden, ivm naam eventuele nieuwe item
                        if (ArchiefShop.items.size() > values.size()) {
                            ArchiefShop.zoekTerm.setText("");
                        }
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.jma_0072) + " \""
                            + kopNaam.replace("\n", " ") + "\"", Toast.LENGTH_LONG).show();
                    db.close();
                    return;
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Ignores taps while an earlier delete is still fading out, so the same position
                // cannot be removed twice.
                if (wacht) {
                    return;
                }
                wacht = true;
                holder.delete.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS); // Tactiele feedback

                // The accessibility parent of the tapped button is used as the row view that is
                // faded out.
                final View row = (View) v.getParentForAccessibility();

                // Verwijder artikel uit Database
                DataBase db = new DataBase(context);
                db.open();
                // The database delete, the parent count change and the groepItems removal happen
                // at once; only the removal from the adapter lists waits for the animation.
                db.deleteEntryReal(values.get(position).getRecordnr());
                db.close();

                if (values.get(position).getParent() > 0) {
                    int number = Archief.parentItem.getAantal();
                    Archief.parentItem.setAantal(number - 1);
                }
                Archief.groepItems.remove(values.get(position));

                // withEndAction needs API 16, so older versions skip the fade and remove the row
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Regel uitfaden, daarna pas uit de lijst halen
                    row.animate().setDuration(600).alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            values.remove(position);
                            quantity.remove(position);

                            notifyDataSetChanged();
                            // Alpha is set back to 1 because this view will be recycled for
                            // another item.
                            row.setAlpha(1);
                            wacht = false;
                        }
                    });
                } else {
                    values.remove(position);
                    quantity.remove(position);
                    notifyDataSetChanged();
                    wacht = false;
                }
                // Kijken of zoekveld gewist kan worden, ivm naam eventuele nieuwe item
                if (ArchiefShop.items.size() > values.size()) {
                    ArchiefShop.zoekTerm.setText("");
                }
            }
        });

        // A picture opens in the viewer when its file exists, and a toast is shown when it does
        // not. An existing document opens the player dialog if it is audio, or is opened as an
        // attachment otherwise. Any other case does nothing.
        holder.agPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File file = new File(values.get(position).getPath());
                if (values.get(position).getPicture()) { // Foto: image viewer openen als bestand bestaat

                    if (file.exists()) {
                        Support.startViewer(context, values, file);
                    } else {
                        Toast.makeText(context, getContext().getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
                    }
                } else if (values.get(position).getDocument() && file.exists()) {
                    if (values.get(position).getAudio()) {
                        Support.showPlayerDialog(context, values, position, false, false);
                    } else {
                        Support.openBijlage(context, file, values.get(position).getPath());
                    }
                }
            }
        });

        return view;
    }

    /**
     * Caches each row's child views, plus the thumbnail loader that may still be running, so
     * recycled rows skip findViewById.
     */
    static class ViewHolder {

        public TextView spaceL;
        public ImageView delete;
        public TextView text;
        public ImageView revert;
        public TextView spaceR;
        public ImageView icon;
        public FrameLayout groepFrame;
        public TextView groep;
        public LinearLayout listRow;
        public ImageView agPicture;
        public View extraRightMargin;
        public ImageView bPlus;
        /**
         * Set only while a thumbnail is being loaded for this row; getView cancels it before the
         * row is reused.
         */
        public PictureLoader pictureLoader;
    }
}
