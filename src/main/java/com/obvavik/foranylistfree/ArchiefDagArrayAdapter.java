/*
 * Adapter that draws an archive list in which each item is either a day heading or a deleted item.
 * Deleted items get restore and permanent-delete buttons, an optional folder frame and an
 * attachment preview; other items are drawn as centred headings in theme colours. Both buttons
 * change the database, then remove the item from the shared values list and from
 * alleArchiefZoekItems, matching by record number. The wacht flag keeps a second delete from
 * starting while a row is still fading out.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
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
import java.util.Locale;

public class ArchiefDagArrayAdapter extends ArrayAdapter<Item> {
	/**
	 * The constructor casts its Context to Activity, so it must be given an Activity; getView uses
	 * it to inflate rows.
	 */
	private final Activity context;
	private final ArrayList<Item> values;
	/**
	 * Kept in step with values: after a restore or delete, the first entry with the same record
	 * number is removed here too.
	 */
	private ArrayList<Item> alleArchiefZoekItems;
	/**
	 * Heading colours are fixed once in the constructor from the theme current at that time.
	 */
	int dagnaamAchtergrond;
	int dagnaamTextkleur;
	private int margin;
	/**
	 * Overwritten on each getView call; the listeners use the final local copy made further down.
	 */
	private ViewHolder holder;
	private Toast mToast = null;
	/**
	 * True from a delete tap until its row is removed, so taps made during the 600 ms fade are
	 * ignored.
	 */
	private boolean wacht = false;
	private int kleur;
	
	public ArchiefDagArrayAdapter(Context context, int rij, ArrayList<Item> values, ArrayList<Item> alleArchiefZoekItems) {
		super(context, rij, values);
		this.context = (Activity) context;
		this.values = values;
		this.alleArchiefZoekItems = alleArchiefZoekItems;
		// 46 dp converted to pixels, e.g. density 2.0 gives 92 px.
		margin = (int) (46 * MainActivity.density);
		// Themes 1 and 6 use pressedColor with semi-transparent grey text. Every other theme index
		// selects its own backColor entry with opaque white text.
		if ((themeUtils.sTheme == 1) || (themeUtils.sTheme == 6)) {
			dagnaamAchtergrond = MainActivity.pressedColor;
			dagnaamTextkleur = Color.parseColor("#aae1e1e1");
		}
		else {
			dagnaamAchtergrond = Color.parseColor(Constants.backColor[themeUtils.sTheme]);
			dagnaamTextkleur = Color.parseColor("#ffffffff");
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and configured only once; recycled rows get their holder back from
		// the tag.
		if (convertView == null) {  
			convertView = context.getLayoutInflater().inflate(R.layout.rowlayout_archief_groep, parent, false);
			holder = new ViewHolder();
			holder.spaceL = (TextView) convertView.findViewById(R.id.cgSpaceL);
			holder.delete = (ImageView) convertView.findViewById(R.id.cgDelete);
			holder.text = (TextView) convertView.findViewById(R.id.cgLabel);
			holder.revert = (ImageView) convertView.findViewById(R.id.cgRevert);
			holder.spaceR = (TextView) convertView.findViewById(R.id.cgSpaceR);
			holder.icon = (ImageView) convertView.findViewById(R.id.cgIcon);
			holder.groepFrame = (FrameLayout) convertView.findViewById(R.id.cgGroep);
			holder.adPicture = (ImageView) convertView.findViewById(R.id.ag_picture);
			holder.extraRightMargin = convertView.findViewById(R.id.extraRightMargin);
			holder.spaceL.setVisibility(View.GONE);
			holder.spaceR.setVisibility(View.GONE);
			holder.text.setTextSize(MainActivity.deviceTextSizeCorrectie+16);
			if (MainActivity.rtl) holder.revert.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_revert_rtl));
			// With regelHoogte the row gets a minimum height and two text lines. The group frame
			// is sized tabHoogte by minimumRegelHoogte, and its negative right margin of
			// rechterMarge pulls it past the right edge.
			if (MainActivity.regelHoogte) {
				holder.listRow = (LinearLayout) convertView.findViewById(R.id.ll_row_arhief_group);
				holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				holder.text.setMaxLines(2);
				LinearLayout.LayoutParams groepLP = new LinearLayout.LayoutParams(MainActivity.tabHoogte, MainActivity.minimumRegelHoogte);
				groepLP.setMargins(0,0,-MainActivity.rechterMarge,0);
				groepLP.gravity = Gravity.CENTER_VERTICAL;
				(holder.groepFrame).setLayoutParams(groepLP);
			}
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still have a loader running for the item it showed before.
			// Cancelling it and clearing the bitmap keeps the old image off the new item.
			if (holder.pictureLoader != null) holder.pictureLoader.cancel(true);
			holder.adPicture.setImageBitmap(null);
		}
		
		// Names may carry HTML such as the bold marks added by searching. API 24 and up need the
		// flagged fromHtml overload.
		String s = values.get(position).getName();
		if (Build.VERSION.SDK_INT >= 24) {
			holder.text.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
		}
		else {
			holder.text.setText(Html.fromHtml(s));
		}
		
		if ((!values.get(position).getPicture()) && (!values.get(position).getVideo()) && (!values.get(position).getAudio())) {
			holder.adPicture.setVisibility(View.GONE);
		}
		else {
			// With no cached thumbnail the view is set INVISIBLE, not GONE, so it keeps its space
			// while PictureLoader loads the file at the item's path.
			if (values.get(position).getThumbnail() == null) {
				holder.adPicture.setVisibility(View.INVISIBLE);
				holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.adPicture, position, values.get(position).getVideo(), values.get(position).getAudio()).execute(values.get(position).getPath());
			}
			else {
				holder.adPicture.setImageBitmap(values.get(position).getThumbnail());
				holder.adPicture.setVisibility(View.VISIBLE);
			}	
		}
		
		// Documents that are neither video nor audio show a file-type icon chosen from the path,
		// or nothing if the file is gone. Lowercasing with Locale.ENGLISH keeps extensions stable
		// under locales such as Turkish.
		if ((values.get(position).getDocument()) && (!values.get(position).getVideo()) && (!values.get(position).getAudio())) { // document, geen video of audio
			File file = new File(values.get(position).getPath());
			if (!(file.exists())) {
				holder.adPicture.setVisibility(View.GONE);
			}
			else {
				String s1 = values.get(position).getPath().toLowerCase(Locale.ENGLISH);
				holder.adPicture.setImageResource(Support.getFileTypeIcon(s1));
				holder.adPicture.setVisibility(View.VISIBLE);
			}
		}
		else if ((!values.get(position).getPicture()) && (!values.get(position).getVideo()) && (!values.get(position).getAudio())) { // geen document, geen plaatje
			holder.adPicture.setVisibility(View.GONE);
		}

		kleur = values.get(position).getColor();
		
		// The deleted flag separates archived items from day headings.
		if (values.get(position).getDeleted()) {
			convertView.setBackgroundColor(MainActivity.achtergrond);
			
			if (values.get(position).getGroup()) {
				holder.groepFrame.setVisibility(View.VISIBLE);
				holder.groepFrame.setAlpha(0.8f);
				holder.icon.setImageDrawable(MainActivity.folder_symbol);
			}
			else {
				holder.groepFrame.setVisibility(View.GONE);
			}

			holder.revert.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.VISIBLE);
			
			if (MainActivity.rtl) {
				holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			else {
				holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			
			// Items stored as pure black are shown in the theme's default text colour, so they
			// stay readable on dark themes.
			if (kleur == Color.BLACK) holder.text.setTextColor(MainActivity.defaultTextColor);
			else holder.text.setTextColor(kleur);
			
			
		}
		else { // Datum
			convertView.setBackgroundColor(dagnaamAchtergrond);
			holder.groepFrame.setVisibility(View.GONE);
			holder.revert.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
			holder.text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			holder.text.setTextColor(dagnaamTextkleur);
		}
		
		((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		final ViewHolder holder = this.holder;
		
		holder.revert.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View arg0) {
				// The list may have shrunk since this row was bound, so a stale position is
				// ignored.
				if ((position < 0) || (position >= values.size())) return;
				int parent = values.get(position).getParent();
				DataBase db = new DataBase(context);
				db.open();
				
				// A positive parent is a group record. If checkParent fails, a message names the
				// group, or a generic text appears when the name is empty, and nothing is
				// restored.
				if ((parent > 0) && (!db.checkParent(parent))) { // Kijk of ouder niet verwijderd of niet bestaat
					String name = db.getName(parent);
					if (name.equals("")) Toast.makeText(context, context.getString(R.string.jsc_0100), Toast.LENGTH_LONG).show();
					else Toast.makeText(context, context.getString(R.string.jsc_0070)+" \""+name.replace("\n", " ")+"\" "+context.getString(R.string.jsc_0080), Toast.LENGTH_LONG).show();
					db.close();
					return;
				}
				
				// Kijk of nieuwe naam hetzelfde is als andere in groep
				// (zonder de vette markering die het zoeken om de zoekterm zet)
				String naam = values.get(position).getName().replace("<b>", "").replace("</b>", "");
				// A restore is refused if the target group already holds the same name. Parents 0,
				// -3 and -2 each have their own message; any other parent is named.
				if ((db.getItemsOfGroup((values.get(position)).getParent())).contains(naam)) {
					if (parent == 0) Toast.makeText(context, context.getString(R.string.jma_0065), Toast.LENGTH_LONG).show();
					else if (parent == -3) Toast.makeText(context, context.getString(R.string.jma_0050), Toast.LENGTH_LONG).show();
					else if (parent == -2) Toast.makeText(context, context.getString(R.string.jma_0045), Toast.LENGTH_LONG).show();
					else {
						String name = db.getName(parent);
						Toast.makeText(context, context.getString(R.string.jma_0070)+" \""+name.replace("\n", " ")+"\"", Toast.LENGTH_LONG).show();
					}
					db.close();
					return;
				}
				// Items marked for today must also be unique in the today list.
				if ((values.get(position)).getToday()) {
					if ((db.getTodayItems()).contains(naam)) {
						Toast.makeText(context, context.getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
						db.close();
						return;	
					}
				}
				
				holder.revert.performHapticFeedback(0);
				
				// The record number is read before values.remove(position) shifts the list.
				int recordnr = (values.get(position)).getRecordnr();
				
				db.setDeleteFieldUndo((values.get(position)).getRecordnr());
				values.remove(position);
				notifyDataSetChanged();
				
				// Parents 0, -3 and -2 map to fixed resource names; any other value is looked up
				// as a group name.
				String groepNaam = "";
				if (parent == 0) groepNaam = context.getString(R.string.algemeen_0020);
				else if (parent == -3) groepNaam = context.getString(R.string.algemeen_0025);
				else if (parent == -2) groepNaam = context.getString(R.string.algemeen_0030);
				else groepNaam = db.getName(parent);

				// Any earlier confirmation is cancelled, so quick restores in a row do not queue
				// up toasts.
				if (mToast != null) mToast.cancel();
				mToast = Toast.makeText(context, context.getString(R.string.jsc_0090)+" \""+groepNaam.replace("\n", " ")+"\" ", Toast.LENGTH_LONG);
				mToast.show();
				db.close();
				
				// Only the first match is removed; the return also ends the click handler.
				for (int i = 0; i < alleArchiefZoekItems.size(); i++) {
					if ((alleArchiefZoekItems.get(i)).getRecordnr() == recordnr) {
						alleArchiefZoekItems.remove(i);
						return;
					}
				}
			}
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View v) {
				if (wacht) return;
				wacht = true;
				// The accessibility parent of the button is the row view that gets faded out.
				final View listRow = (View) v.getParentForAccessibility();
				holder.delete.performHapticFeedback(0);
				// Read before any removal; the database record is deleted at once, before the
				// animation starts.
				int recordnr = values.get(position).getRecordnr();
				DataBase db = new DataBase(context);
				db.open();
				db.deleteEntryReal(((values.get(position)).getRecordnr()));
				db.close();
				// On API 16 and up the row fades for 600 ms before the item is removed. Its alpha
				// is reset to 1 because the view will be recycled for another item.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					listRow.animate().setDuration(600).alpha(0f).withEndAction(new Runnable() {
						@Override
						public void run() {
							values.remove(position);
							notifyDataSetChanged();
							listRow.setAlpha(1);
							wacht = false;
						}
					});
				}
				else { //for versions < jellybean
					values.remove(position);
					notifyDataSetChanged();
					wacht = false;
				}
				
				// The search list is updated at once, even while the fade is still running.
				for (int i = 0; i < alleArchiefZoekItems.size(); i++) {
					if ((alleArchiefZoekItems.get(i)).getRecordnr() == recordnr) {
						alleArchiefZoekItems.remove(i);
						return;
					}
				}
			}
		});

		holder.adPicture.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View v) {
				// A picture whose file is missing shows a short toast. An existing document opens
				// the player dialog for audio, or openBijlage otherwise. A missing document file
				// does nothing.
				File file = new File(values.get(position).getPath());
				if (values.get(position).getPicture()) {
					if (!(file.exists())) {
						Toast.makeText(context, getContext().getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
						return;
					}
					Support.startViewer(context, values, file);
				}
				else if (values.get(position).getDocument()) {
					if (file.exists()) {
						if (values.get(position).getAudio()) { // Audio play
							Support.showPlayerDialog(context, values, position, false, false);
						}
						else { // Document view
							Support.openBijlage(context, file, (values.get(position)).getPath());
						}
					}
				}
			}
		});

		// Setting a listener makes the folder icon clickable, so a tap on it is consumed and does
		// nothing.
		holder.icon.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View v) {
				return;
				
			}
		});

		return convertView;
	}
	
	/**
	 * Caches the row's child views; pictureLoader holds the load started for the item the row last
	 * showed.
	 */
	static class ViewHolder {
		public ImageView icon;
	    public ImageView revert;
	    public ImageView delete;
	    public TextView text;
	    public TextView spaceL;
	    public TextView spaceR;
	    public FrameLayout groepFrame;
	    public ImageView adPicture;
	    public LinearLayout listRow;
	    public PictureLoader pictureLoader;
	    public View extraRightMargin;
	}

}
