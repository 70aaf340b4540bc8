/*
 * Binds archive `Item` rows into a list row layout. Each row shows the item's name in its own
 * color, a thumbnail or file-type icon for attachments, and a folder frame with an item count or a
 * lock for groups; struck items get a strike-through. Rows for deleted items show revert and
 * delete icons. Revert restores the record through `DataBase` only after checking that the parent
 * folder still exists and holds no item with the same name; delete removes the record and fades
 * the row out. Both actions update the adapter's `values`, the shared `Archief.groepItems` list
 * and the `Archief.parentItem` count, then call `notifyDataSetChanged`. Tapping a group frame
 * opens its sub-folder archive, asking for a fingerprint first when the folder is secured.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ArchiefGroepArrayAdapter extends ArrayAdapter<Item> {
	private final Activity context;
	/**
	 * The same list given to the superclass, so removing from it here changes the adapter's data
	 * before `notifyDataSetChanged` is called.
	 */
	private final ArrayList<Item> values;
    private Intent newList;
    private Toast mToast = null;
    final int INVALID_ID = -1;
    /**
     * Set while a delete is running so that further delete taps are ignored until the fade ends,
     * or at once on older API levels.
     */
    private boolean wacht = false;
    /**
     * Holder of the row bound last; every `getView` call reassigns it, so it only describes the
     * current row during that call.
     */
    public ViewHolder holder;
    /**
     * Color of the row being bound; black stands for "no custom color".
     */
    private int kleur;
    public View extraRightMargin;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip `findViewById`;
	 * `pictureLoader` keeps the running thumbnail load so it can be cancelled when the row is
	 * reused.
	 */
	static class ViewHolder {
		public TextView spaceL;
		public TextView text;
		public TextView aantal;
		public TextView spaceR;
		public FrameLayout groepFrame;
		public ImageView icon;
		public ImageView delete;
        public ImageView revert;
        public PictureLoader pictureLoader;
        public ImageView agPicture;
        public LinearLayout listRow;
        public ImageView secured;
        public View extraRightMargin;
	}

	public ArchiefGroepArrayAdapter(Context context, int textViewResourceId, ArrayList<Item> values) {
		super(context, textViewResourceId, values);
		// The cast requires an `Activity`, which the inflater, `finish` and the `Support` calls
		// below rely on.
		this.context = (Activity) context;
		this.values = values;
	}

    @Override
	public View getView(final int position, View rowView, ViewGroup parent) {

		View rowView2 = rowView;
		
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView2 = inflater.inflate(R.layout.rowlayout_archief_groep, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.spaceL = (TextView) rowView2.findViewById(R.id.cgSpaceL);
			viewHolder.delete = (ImageView) rowView2.findViewById(R.id.cgDelete);
			viewHolder.text = (TextView) rowView2.findViewById(R.id.cgLabel);
			viewHolder.aantal = (TextView) rowView2.findViewById(R.id.cgGetal);
			viewHolder.revert = (ImageView) rowView2.findViewById(R.id.cgRevert);
			viewHolder.spaceR = (TextView) rowView2.findViewById(R.id.cgSpaceR);
			viewHolder.icon = (ImageView) rowView2.findViewById(R.id.cgIcon);
			viewHolder.groepFrame = (FrameLayout) rowView2.findViewById(R.id.cgGroep);
			viewHolder.agPicture = (ImageView) rowView2.findViewById(R.id.ag_picture);
            viewHolder.secured = (ImageView) rowView2.findViewById(R.id.secured);
            viewHolder.extraRightMargin = (View) rowView2.findViewById(R.id.extraRightMargin);

			// The label size is 16 plus `deviceTextSizeCorrectie` and the count size is 13 plus
			// `textSizeCorrectie`; with corrections of 2 and 1 they become 18 and 14.
			viewHolder.text.setTextSize(MainActivity.deviceTextSizeCorrectie + 16);
			viewHolder.aantal.setTextSize(MainActivity.textSizeCorrectie + 13);
            // Right-to-left layouts right-align the label and use the mirrored revert icon; this
            // is only set when a row is inflated, not on reuse.
            if (MainActivity.rtl)
                viewHolder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else
                viewHolder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (MainActivity.rtl)
                viewHolder.revert.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_revert_rtl));
			// regel lay-out aanpassingen
			if (MainActivity.regelHoogte) {
				// `listRow` is only looked up in compact-height mode, so it stays null otherwise.
				viewHolder.listRow = (LinearLayout) rowView2.findViewById(R.id.ll_row_arhief_group);
				viewHolder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				viewHolder.text.setMaxLines(2);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MainActivity.tabHoogte, MainActivity.minimumRegelHoogte);
				// A negative right margin of `rechterMarge` lets the folder frame reach that far
				// past its normal right edge.
				params.setMargins(0, 0, -MainActivity.rechterMarge, 0);
				params.gravity = Gravity.CENTER_VERTICAL;
				viewHolder.groepFrame.setLayoutParams(params);
				viewHolder.aantal.setTextSize((float) 11.0);
                viewHolder.secured.setScaleX((float)0.8);
                viewHolder.secured.setScaleY((float)0.8);
			}	
			
			rowView2.setTag(viewHolder);
			holder = (ViewHolder) rowView2.getTag();
		} else {
			// For a recycled row, cancelling its loader and clearing the image stops a slow load
			// for the previous item from landing in this row.
			holder = (ViewHolder) rowView.getTag();
			// Cancel any preexisting PictureLoader
            if (null != holder.pictureLoader)
                holder.pictureLoader.cancel(true);
            holder.agPicture.setImageBitmap(null);
		}

        String label = values.get(position).getName();
        holder.text.setText(label);
        // Media items use the cached thumbnail when present; otherwise the image is `INVISIBLE`,
        // keeping its space, while a `PictureLoader` fetches it from the item's path in the
        // background.
        if (values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()) {
            if (values.get(position).getThumbnail() != null) {
                holder.agPicture.setImageBitmap(values.get(position).getThumbnail());
                holder.agPicture.setVisibility(View.VISIBLE);
            } else {
                holder.agPicture.setVisibility(View.INVISIBLE);
                holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.agPicture, position, values.get(position).getVideo(), values.get(position).getAudio()).execute(values.get(position).getPath());
            }
        } else
            holder.agPicture.setVisibility(View.GONE);
        // Toon bijlage als picture
        if (values.get(position).getDocument() && !(values.get(position).getVideo() || values.get(position).getAudio())) {
            File document = new File(values.get(position).getPath());
            if (!document.exists())
                holder.agPicture.setVisibility(View.GONE);
            else {
                String fotoPath = values.get(position).getPath().toLowerCase(Locale.ENGLISH);
                holder.agPicture.setImageResource(Support.getFileTypeIcon(fotoPath));
                holder.agPicture.setVisibility(View.VISIBLE);
            }
        } else if (!(values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()))
            holder.agPicture.setVisibility(View.GONE);
		
		// wijze van weergave archief
		kleur = values.get(position).getColor();
		// Black means no chosen color, so the default text color is used instead.
		if (kleur == Color.BLACK) {
			holder.text.setTextColor(MainActivity.defaultTextColor);
		} else {
			holder.text.setTextColor(kleur);
		}
		
		// A secured group shows the lock instead of its count only while the fingerprint scanner
		// is enabled; the count is white when `folderCode` is 4 and the default color otherwise.
		if (values.get(position).getGroup()) {
			holder.groepFrame.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(MainActivity.folder_symbol);
            if (values.get(position).getSecured() && MainActivity.vingerafdrukScanner) {
                holder.aantal.setVisibility(View.GONE);
                holder.secured.setVisibility(View.VISIBLE);
            } else {
                holder.aantal.setText(Integer.toString((values.get(position).getAantal())));
                if (MainActivity.folderCode == 4)
                    holder.aantal.setTextColor(Color.WHITE);
                else
                    holder.aantal.setTextColor(MainActivity.defaultTextColor);
                holder.aantal.setVisibility(View.VISIBLE);
                holder.secured.setVisibility(View.GONE);
            }
        } else {
            holder.groepFrame.setVisibility(View.GONE);
        }

		// The strike flag is set or cleared on every bind so a recycled row does not keep it from
		// another item.
		if (values.get(position).getStrike()) {
			holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// Toon delete en revert icon bij verwijderde items
        if (values.get(position).getDeleted()) {
			// Deleted items swap the two spacer views for the revert and delete icons, and the
			// reverse otherwise.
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
		// blokkeer focus van onderliggende views
		((ViewGroup) rowView2).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// Klik op groep record
		holder.groepFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // With the scanner on and identity not yet established, the group's stored value
                // is read; bit `0x0002` marks it secured and sends the user to the fingerprint
                // check, passing 10, instead of opening it. In every other case the sub-folder
                // archive is opened and this activity finishes.
                if (MainActivity.vingerafdrukScanner && !Archief.identiteitVastgesteld) {
                    DataBase daBase = new DataBase(context);
                    daBase.open();
                    int secured = daBase.getGroupValue(values.get(position).getRecordnr());
                    daBase.close();
                    if ((secured & 0x0002) == 0x0002) {
                        Support.fingerPrintRequired(context, position, values.get(position).getRecordnr(), 10);
                    } else {
                        Support.jumpToSubFolderArchive(context, values.get(position).getRecordnr());
                        context.finish();
                    }
                } else {
                    Support.jumpToSubFolderArchive(context, values.get(position).getRecordnr());
				    context.finish();
                }
			}
		});
		
		// Onthef een rij
		holder.revert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Parent 0, -3 and -2 are fixed locations with their own messages; positive values
                // are folder record numbers.
                int parent = values.get(position).getParent();
                DataBase dataBase = new DataBase(context);
                dataBase.open();

                // Controle of de parant folder nog bestaat.
                if (parent > 0 && !dataBase.checkParent(parent)) {
                    // A positive parent that `checkParent` rejects ends the restore; the toast
                    // names the folder when its name can still be read.
                    String foldername = dataBase.getName(parent);
                    if (foldername.equals(""))
                        Toast.makeText(context, context.getString(R.string.jsc_0100), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, context.getString(R.string.jsc_0070) + " \""
                                + foldername.replace("\n", " ") + "\" " + context.getString(R.string.jsc_0080), Toast.LENGTH_LONG).show();
                    dataBase.close();
                    return;
                }

                // Controleer op bestaande item in groep
                int recordnr;
                String itemName;
                // A same-named item already in the parent blocks the restore; the switch only
                // picks the message, and every case closes the database and returns. For example,
                // parent 12 with a match shows `jma_0070` followed by folder 12's name.
                ArrayList<String> itemNames = dataBase.getItemsOfGroup(values.get(position).getParent());
                if (itemNames.contains(values.get(position).getName())) {
                    switch (parent) {
                        case 0:
                            Toast.makeText(context, context.getString(R.string.jma_0065), Toast.LENGTH_LONG).show();
                            dataBase.close();
                            return;
                        case -3:
                            Toast.makeText(context, context.getString(R.string.jma_0050), Toast.LENGTH_LONG).show();
                            dataBase.close();
                            return;
                        case -2:
                            Toast.makeText(context, context.getString(R.string.jma_0045), Toast.LENGTH_LONG).show();
                            dataBase.close();
                            return;
                        default:
                            recordnr = parent;
                            itemName = dataBase.getName(recordnr);
                            Toast.makeText(context, context.getString(R.string.jma_0070) + " \"" + itemName.replace("\n", " ") + "\"", Toast.LENGTH_LONG).show();
                            dataBase.close();
                            return;
                    }
				}

                // Controle op identieke item name bij vandaag
                if (values.get(position).getToday()) {
                    itemNames = dataBase.getTodayItems();
                    if (itemNames.contains(values.get(position).getName())) {
                        Toast.makeText(context, context.getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
                        dataBase.close();
                        return;
                    }
                }
                // Reached only when every check passes. A restored folder stays in the list with
                // its deleted flag cleared; a restored note leaves this list and `groepItems`, and
                // under a real folder it lowers the `parentItem` count by one.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // veld deleted op 0
                dataBase.setDeleteFieldUndo(values.get(position).getRecordnr());
                // aanpassen oorspronkelijke groep
                if (values.get(position).getGroup()) {
                    // folder set delete to false
                    values.get(position).setDeleted(false);
                } else {
                    // notitie verwijderen uit array
                    if (values.get(position).getParent() > 0) {
                        int aantal = Archief.parentItem.getAantal();
                        Archief.parentItem.setAantal(aantal -1);
                    }
                    // `groepItems` is cleaned up by object before `values` loses the index; after
                    // `values.remove(position)`, `get(position)` would return the next item.
                    Archief.groepItems.remove(values.get(position));
                    values.remove(position);
                }
				notifyDataSetChanged();

                // bepaal parent location voor Toast message
                String undoName = "";
                // The toast names the restore target: a fixed label for 0, -3 or -2, otherwise the
                // parent folder's name with newlines turned into spaces.
                if (parent == 0)
                    undoName = context.getString(R.string.algemeen_0020);
                else if (parent == -3)
                    undoName = context.getString(R.string.algemeen_0025);
                else if (parent == -2)
                    undoName = context.getString(R.string.algemeen_0030);
                else
                    undoName = dataBase.getName(parent);
                // The previous toast is cancelled so quick successive restores replace one another
                // instead of queueing.
                if (mToast != null)
                    mToast.cancel();
                mToast = Toast.makeText(context, context.getString(R.string.jsc_0090) + " \"" + undoName.replace("\n", " ") + "\" ", Toast.LENGTH_LONG);
                mToast.show();
				dataBase.close();
			}
		});
		
		// delete een rij
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (wacht) {
                    return;
                } else {
                    wacht = true;
                }
                // The view to fade out, taken as the delete icon's parent for accessibility.
                final View regel = (View) v.getParentForAccessibility();
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                DataBase data = new DataBase(context);
                data.open();
				// The database record is deleted first; the parent count and the lists are
				// adjusted afterwards.
				data.deleteEntryReal(values.get(position).getRecordnr());
				data.close();
				// aanpassen parent
				if (values.get(position).getParent() > 0) {
                    int aantal = Archief.parentItem.getAantal();
                    Archief.parentItem.setAantal(aantal -1);
                }
                Archief.groepItems.remove(values.get(position));

                // On API 16 and up, the row fades over 600 ms and the item leaves `values` only
                // when the fade ends. Alpha is then reset to 1 because the row view will be reused
                // for another item. Older versions remove the item at once; both paths clear
                // `wacht`.
                if (Build.VERSION.SDK_INT >= 16)
                    regel.animate().setDuration(600).alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            values.remove(position);
                            notifyDataSetChanged();
                            regel.setAlpha(1);
                            wacht = false;
                        }
                    });
                else {
                    values.remove(position);
                    notifyDataSetChanged();
                    wacht = false;
                }
			}
		});

        // Pictures open in the viewer if the file exists, otherwise a short toast is shown.
        // Existing documents open the player dialog for audio or `openBijlage` otherwise; anything
        // else does nothing.
        holder.agPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(values.get(position).getPath());
                if (values.get(position).getPicture()) {
                    if (file.exists())
                        Support.startViewer(context, values, file);
                    else
                        Toast.makeText(context, getContext().getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
                } else if (values.get(position).getDocument() && file.exists()) {
                    if (values.get(position).getAudio())
                        Support.showPlayerDialog(context, values, position, false, false);
                    else
                        Support.openBijlage(context, file, values.get(position).getPath());
                }
            }
        });

		return rowView2;
	}

}
