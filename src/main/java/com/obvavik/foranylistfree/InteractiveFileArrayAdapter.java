/*
 * Binds rows of a selectable file list: each Model gives the name, a colour flag, the selection
 * state and a picture path, while the optional Item list at the same position supplies the media
 * type, thumbnail and file path. Rows are inflated and configured once, then rebound on each
 * getView call with the checkbox tag pointing at the current Model. Thumbnails load through a
 * PictureLoader kept in the holder and cancelled on reuse, and tapping the image opens the picture
 * viewer, an audio player dialog or a general attachment opener.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class InteractiveFileArrayAdapter extends ArrayAdapter<Model> {

	private final Activity context;
	private ArrayList<Model> list = new ArrayList<Model>();
	private ArrayList<Item> values;
	/**
	 * Width in pixels for the tablet right margin, e.g. a density of 2.0 gives (int) 92.0 = 92.
	 */
	private int margin;
	
	static class ViewHolder {

	    protected RelativeLayout listRow;
		protected TextView text;
		protected CheckBox checkbox;
		public ImageView iaPicture;
		public View extraRightMargin;
		public PictureLoader pictureLoader;
	  }

	public InteractiveFileArrayAdapter(Activity context, ArrayList<Model> arrayList, ArrayList<Item> values) {
	    super(context, R.layout.rowlayout_interactive, arrayList);

	    this.context = context;
	    this.list = arrayList;
	    this.values = values;
	    
	    margin = (int) (46.0*MainActivity.density);
	}

	@Override
	public View getView(final int position, View slowRowView, ViewGroup parent) {
		final View rowView;
		ViewHolder holder;
		
		if (slowRowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout_interactive, null);
			// configure view holder
			final ViewHolder rowHolder = new ViewHolder();
			holder = rowHolder;
			holder.text = (TextView) rowView.findViewById(R.id.label);
			holder.iaPicture = (ImageView) rowView.findViewById(R.id.ia_picture);
			holder.checkbox = (CheckBox) rowView.findViewById(R.id.check);
			holder.extraRightMargin = (View) rowView.findViewById(R.id.extraRightMargin);
			// set text size onCreate
			holder.text.setTextSize(16+MainActivity.textSizeCorrectie);
			// text orientation
			if (MainActivity.rtl) {
				holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}

			// Reads the Model from the checkbox tag when fired, so it follows the row's current
			// position once the tag is reset on reuse.
			holder.checkbox.setOnCheckedChangeListener(
	        		new CompoundButton.OnCheckedChangeListener() {
	        		@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        		Model element = (Model) rowHolder.checkbox.getTag();
		        		element.setSelected(buttonView.isChecked());
		        	}
        		}
		    );
	    
	        holder.text.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rowHolder.checkbox.performClick();
					}
				});
	        
			// extra margin
			if (MainActivity.isTablet && MainActivity.extraRightMargin) {
				holder.extraRightMargin.getLayoutParams().width = margin;
			}
			
			// regel hoogte
			if (MainActivity.regelHoogte) {
				// Compact rows get a minimum height, at most two text lines and no text padding.
				holder.listRow = (RelativeLayout)rowView.findViewById(R.id.rl_row_interactive);
				holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				holder.text.setMaxLines(2);
				holder.text.setPadding(0, 0, 0, 0);
			}
			
			rowView.setTag(holder);
			
			holder.checkbox.setTag(list.get(position));
		} else {
			holder = (ViewHolder) slowRowView.getTag();
			// Retag before setChecked below, otherwise the listener would write the selection into
			// the previous position's Model.
			holder.checkbox.setTag(list.get(position));
			rowView = slowRowView;
			holder = (ViewHolder) rowView.getTag();
			
			// cancel loading task
			if (holder.pictureLoader != null) {
				holder.pictureLoader.cancel(true);
			}
			holder.iaPicture.setImageBitmap(null);
		}
		
		// A colour flag other than 1 adds a fixed string in brackets after the name.
		if (list.get(position).getColor() == 1) {
			holder.text.setText(list.get(position).getName());
		} else {
			holder.text.setText(list.get(position).getName() + " (" + context.getString(R.string.xset_0350) + ")");
		}
		holder.checkbox.setChecked(list.get(position).isSelected());
		
		// Items are optional and may be shorter than list; without a matching entry the image is
		// hidden.
		if (values != null) {
			if (position >= 0 && position < values.size()) {
			
				if (values.get(position).getPicture() || values.get(position).getVideo() || values.get(position).getAudio()) {
					if (values.get(position).getThumbnail() == null) {
						holder.iaPicture.setVisibility(View.INVISIBLE);
		                holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.iaPicture, position, values.get(position).getVideo(), values.get(position).getAudio()).execute(values.get(position).getPath());
					} else {
						holder.iaPicture.setImageBitmap(values.get(position).getThumbnail());
						holder.iaPicture.setVisibility(View.VISIBLE);
					}
				} else if (values.get(position).getDocument()) {
					// A null path is replaced by an empty string in the Item itself so the
					// lower-casing and File creation below don't fail.
					if (values.get(position).getPath() == null) {
						values.get(position).setPath("");
					}
					String ext = values.get(position).getPath().toLowerCase(Locale.ENGLISH);
					File file = new File(values.get(position).getPath());
					if(!file.exists())  {
						holder.iaPicture.setVisibility(View.GONE);
					} else {
						holder.iaPicture.setImageResource(Support.getFileTypeIcon(ext));
						holder.iaPicture.setVisibility(View.VISIBLE);
					}
				} else {
					holder.iaPicture.setVisibility(View.GONE);
				}

			} else {
				holder.iaPicture.setVisibility(View.GONE);
			}

		} else {
			holder.iaPicture.setVisibility(View.GONE);
		}
		
	    // Set on every bind so the click uses this call's position rather than the one the row was
	    // first created for.
	    holder.iaPicture.setOnClickListener(new View.OnClickListener() {
        
    	    @Override
        	public void onClick(View v) {
        		// Existence is checked on the Model's picture path, while the Item's flags at the
        		// same position choose the action.
        		File file = new File(list.get(position).getPicturePath());
        		if (file.exists()){
        			if (values.get(position).getPicture()) {
						Support.startViewer(context, values, file);
					} else if (values.get(position).getAudio()) {
						// Copies every Item's name, path and audio flag in order, so position
						// still points at the tapped entry for the player dialog.
						ArrayList<Item> list = new ArrayList<Item>();
						for (int i = 0; i < values.size(); i++) {
							Item item = new Item();
							File fileMA = new File(values.get(i).getPath());
							item.setName(fileMA.getName());
							item.setPath(values.get(i).getPath());
							item.setAudio(values.get(i).getAudio());
							list.add(item);
						}
						
						Support.showPlayerDialog(context, list, position, false, false);
					} else {
						final String path = list.get(position).getPicturePath();
						Support.openBijlage(context, file, path);
					}
        	   }
           }
        });
	    
	    return rowView;
	  }

	

}
