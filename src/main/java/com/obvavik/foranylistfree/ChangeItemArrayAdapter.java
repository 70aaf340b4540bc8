/*
 * Turns a list of Item records into list rows showing a name, an optional picture and phone and
 * message buttons. getView reuses rows through a ViewHolder kept as the row's tag, cancels any
 * PictureLoader still running on a reused row, then binds text, tints, visibility and click
 * handlers for the given position. A tap on phone or message opens a dialog listing contact
 * entries read from DataBase or SupportContacts, while a long press acts at once on the first
 * entry after sorting. When an item lacks that data, showMessage looks up its grandparent record
 * and shows a toast for two special results.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ImageViewCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class ChangeItemArrayAdapter extends ArrayAdapter<Item> {


	private final Activity context;
	/**
	 * Same list reference handed to the superclass; the click listeners index into it by position
	 * when clicked, not when the row was bound.
	 */
	private final ArrayList<Item> values; 
	final int INVALID_ID = -1;

	/**
	 * Reassigned to the current row's holder on every getView call, so it is only meaningful
	 * during that call.
	 */
	private ViewHolder holder;
	/**
	 * Caches one row's child views so a reused row skips findViewById; pictureLoader keeps the
	 * row's pending async load so it can be cancelled when the row is rebound.
	 */
	static class ViewHolder {
		public TextView text;
		public ImageView perlocPicture;
		public PictureLoader pictureLoader;
		public ImageView phone;
		public ImageView message;
		public LinearLayout llContactButtons;
		public View fill;
	}

	/**
	 * Fixed at construction and applied to every row.
	 */
	private boolean showContactButtons;
	/**
	 * Recreated by each handler that needs it; the message dialog's item listener reads this field
	 * when the item is clicked.
	 */
	SupportContacts supportContacts;

	public ChangeItemArrayAdapter(Context context, int resourceId, ArrayList<Item> values, boolean contactButtons) {
		super(context, resourceId, values);
		// The cast requires an Activity and throws ClassCastException otherwise; the Activity
		// supplies getLayoutInflater and startActivity.
		this.context = (Activity) context;
		this.values = values;
		this.showContactButtons = contactButtons;
	}
	
	@Override
	public boolean hasStableIds() {
		// Stable ids are reported only below API level 20 (KITKAT_WATCH); from that level on this
		// returns false.
		return (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT_WATCH);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Settings made only on a fresh row (text size, gravity) stay on the view when it is
		// recycled, so they are not repeated below.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.rowlayout_change_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.ci_label);				
			viewHolder.fill = convertView.findViewById(R.id.ci_vFill);							
			viewHolder.perlocPicture = (ImageView) convertView.findViewById(R.id.ci_perloc_picture);
			viewHolder.phone = (ImageView) convertView.findViewById(R.id.ci_bPhone);
			viewHolder.message = (ImageView) convertView.findViewById(R.id.ci_bMessage);
			viewHolder.llContactButtons = (LinearLayout) convertView.findViewById(R.id.ci_llContactButtons);
			// Size in sp is 16 plus the device correction, e.g. a correction of 2 gives 18.
			viewHolder.text.setTextSize(16+MainActivity.deviceTextSizeCorrectie);	

			if(MainActivity.rtl) {
				viewHolder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				viewHolder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}

			convertView.setTag(viewHolder);
			holder = (ViewHolder) convertView.getTag();

		} else {
			holder = (ViewHolder) convertView.getTag();

			// A reused row may still be loading the picture of its previous position; cancelling
			// it and clearing the bitmap keeps that old picture from landing in this row.
			if (holder.pictureLoader != null){
				holder.pictureLoader.cancel(true);
			}
			holder.perlocPicture.setImageBitmap(null);
		}

		String s = values.get(position).getName();
		holder.text.setText(s);

		// Full white when the item has the data, translucent white when it does not.
		if(values.get(position).getPhone()){
			ImageViewCompat.setImageTintList(holder.phone, ColorStateList.valueOf(Color.parseColor("#ffffff")));
		} else {
			ImageViewCompat.setImageTintList(holder.phone, ColorStateList.valueOf(Color.parseColor("#55ffffff")));
		}

		if(values.get(position).getMessage()){
			ImageViewCompat.setImageTintList(holder.message, ColorStateList.valueOf(Color.parseColor("#ffffffff")));
		} else {
			ImageViewCompat.setImageTintList(holder.message, ColorStateList.valueOf(Color.parseColor("#77ffffff")));
		}

		if(showContactButtons){
			holder.llContactButtons.setVisibility(View.VISIBLE);
		} else {
			holder.llContactButtons.setVisibility(View.GONE);
		}

		// A cached thumbnail is shown directly; a missing file shows the search icon; otherwise
		// the view is hidden (INVISIBLE keeps its space) while PictureLoader loads the file
		// asynchronously.
		if(values.get(position).getPicture()) {
			if (values.get(position).getThumbnail()==null){
				File f = new File(values.get(position).getPath());
				if(!f.exists()){
					holder.perlocPicture.setImageResource(R.drawable.ic_menu_search);
					holder.perlocPicture.setVisibility(View.VISIBLE);
				} else {
					holder.perlocPicture.setVisibility(View.INVISIBLE);
					holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.perlocPicture, position, false, false).execute(values.get(position).getPath());
				}			
			} else {
				holder.perlocPicture.setImageBitmap(values.get(position).getThumbnail());
				holder.perlocPicture.setVisibility(View.VISIBLE);
			}
		} else {
			holder.perlocPicture.setVisibility(View.GONE);
		}

		// Links are styled but not clickable. The phone pattern takes an optional plus and 9 to 15
		// digits, each digit but the last optionally followed by one dash or space, so "012-345
		// 6789" (10 digits) becomes a tel: link.
		if(MainActivity.showLinks){
			holder.text.setLinksClickable(false);
			Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES); 
			Linkify.addLinks(holder.text, Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]"), "tel:");
		}		

		ViewGroup group = (ViewGroup) convertView;
		// Keeps the buttons inside the row from taking focus, so the list's own row clicks still
		// work.
		group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);	

		holder.perlocPicture.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				// With the file present it opens the viewer and passes the position to
				// MainActivity.maakOranje; without it showMessage explains via a toast.
				File f=new File(values.get(position).getPath());
				if(f.exists()){
					Support.startViewer(context, values,f);
					MainActivity.maakOranje(position);
				} else {
					showMessage(values.get(position).getRecordnr());
				}
			}
		});

		// The long press dials the first sorted number directly; it assumes getContactInfo
		// returned at least one entry. Without telephony nothing happens, and without phone data
		// performClick runs the tap handler, which calls showMessage.
		holder.phone.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View view) 
			{
				if(values.get(position).getPhone()){
					if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
						Intent i;
						DataBase base=new DataBase(context);
						base.open();
						ArrayList<ContactData> infoRegels= base.getContactInfo(values.get(position).getRecordnr(), 1);
						base.close();
						Collections.sort(infoRegels, new SorteerContactDataOpTelefoonnummer());
						i=new Intent(Intent.ACTION_DIAL,Uri.fromParts("tel", infoRegels.get(0).getData(), null));
						context.startActivity(i);
					} 
				} else {
					view.performClick();
				}

				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});

		holder.message.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View view) 
			{
				// Sends straight to the first sorted entry, using its picto code and data, with an
				// empty third argument.
				if(values.get(position).getMessage()){
					supportContacts=new SupportContacts(context);
					ArrayList<ContactData> infoRegels= supportContacts.getInfoRegelsMessage(values.get(position).getRecordnr());
					Collections.sort(infoRegels, new SorteerContactDataOpTelefoonnummer());
					supportContacts.verzendBericht(infoRegels.get(0).getPictoCode(), infoRegels.get(0).getData(), "");


				} else {
					view.performClick();
				}

				return true;
			}
		});			

		holder.phone.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Lists the sorted entries in a dialog; choosing one dials it, and the dialog
				// closes in both branches.
				if(values.get(position).getPhone()){
					final View contactInfoLayout = View.inflate (context, R.layout.contact_info_dialog, null);
					CustomListView lv = (CustomListView) contactInfoLayout.findViewById(R.id.SPN_Listview);
					final Dialog dialog = new Dialog(context);	

					TextView tvTitel=(TextView) contactInfoLayout.findViewById(R.id.SPN_naam);
					tvTitel.setTextSize(18+MainActivity.textSizeCorrectie);
					tvTitel.setText(values.get(position).getName());

					DataBase base=new DataBase(context);
					base.open();
					final ArrayList<ContactData> infoRegels= base.getContactInfo(values.get(position).getRecordnr(), 1);
					base.close();
					Collections.sort(infoRegels, new SorteerContactDataOpTelefoonnummer());

					lv.setAdapter(new ContactInfoArrayAdapter(context, R.layout.text_view, infoRegels));
					lv.setOnItemClickListener(new OnItemClickListener() 
					{
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
						{
							Intent i;
							if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
								supportContacts=new SupportContacts(context);
								// Passes the first sorted entry and the chosen entry's record
								// number.
								supportContacts.saveLastDailedNumber(infoRegels.get(0), infoRegels.get(arg2).getRecordNr());

								i=new Intent(Intent.ACTION_DIAL,Uri.fromParts("tel", infoRegels.get(arg2).getData(), null));
								context.startActivity(i);
								dialog.dismiss();

							} else {

								Toast.makeText(context, context.getString(R.string.jec_0090), Toast.LENGTH_LONG).show();
								dialog.dismiss();
							}
						}
					});

					// Android requires requestWindowFeature before setContentView and throws
					// otherwise, so this order must stay.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setContentView(contactInfoLayout);
					dialog.show();

				} else {
					showMessage(values.get(position).getRecordnr());
				}
			}
		});
		holder.message.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Same dialog as for phone, but entries come from getInfoRegelsMessage and no
				// telephony check is made.
				if(values.get(position).getMessage()){

					final View contactInfoLayout = View.inflate (context, R.layout.contact_info_dialog, null);
					CustomListView lv = (CustomListView) contactInfoLayout.findViewById(R.id.SPN_Listview);
					final Dialog dialog = new Dialog(context);	

					TextView tvTitel=(TextView) contactInfoLayout.findViewById(R.id.SPN_naam);
					tvTitel.setTextSize(18+MainActivity.textSizeCorrectie);
					tvTitel.setText(values.get(position).getName());

					supportContacts=new SupportContacts(context);
					final ArrayList<ContactData> infoRegels= supportContacts.getInfoRegelsMessage(values.get(position).getRecordnr());
					Collections.sort(infoRegels, new SorteerContactDataOpTelefoonnummer());

					lv.setAdapter(new ContactInfoArrayAdapter(context, R.layout.text_view, infoRegels));
					lv.setOnItemClickListener(new OnItemClickListener() 
					{
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
						{
							// Saves the choice under the first entry's record number before
							// sending to the chosen entry.
							supportContacts.saveLastChoice(infoRegels.get(0).getRecordNr(), infoRegels.get(arg2));
							supportContacts.verzendBericht(infoRegels.get(arg2).getPictoCode(), infoRegels.get(arg2).getData(), "");
							dialog.dismiss();
						}
					});

					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setContentView(contactInfoLayout);
					dialog.show();

				} else {
					showMessage(values.get(position).getRecordnr());
				}
			}
		});		

		return convertView;
	}

	/**
	 * Only the grandparent results -2 and -3 produce a toast, each pairing jec_0100 with a
	 * different general string; any other result shows nothing.
	 */
	private void showMessage(int recordnr) {
		DataBase base=new DataBase(context);
		base.open();
		int parentRecordnr=base.getGrandParent(recordnr);
		base.close();

		if(parentRecordnr==-2){
			Toast.makeText(context, context.getString(R.string.jec_0100) +" "+context.getString(R.string.algemeen_0030), Toast.LENGTH_LONG).show();
		} else {
			if(parentRecordnr==-3){
				Toast.makeText(context, context.getString(R.string.jec_0100) +" "+context.getString(R.string.algemeen_0025), Toast.LENGTH_LONG).show();
			}
		}
	}

}
