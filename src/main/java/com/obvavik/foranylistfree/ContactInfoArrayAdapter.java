/*
 * Turns each ContactData into a list row that shows a label, the contact value and a tinted icon.
 * The phone and email label names are fetched once from SupportContacts in the constructor. Each
 * row then looks its label up by label code, and the data type decides which of the two lists
 * applies. Rows are inflated once and then recycled through a ViewHolder kept in the view's tag.
 * Size and alignment are therefore set only when a row is inflated, while label, text and icon are
 * rewritten on every getView call.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;

// ArrayAdapter voor weergave contact informatie.

public class ContactInfoArrayAdapter extends ArrayAdapter<ContactData>{

	private final Activity context;
	private final ArrayList<ContactData> values;

	private ViewHolder holder;
	private SupportContacts supportContacts;
	ArrayList<String> telLabels;
	ArrayList<String> emailLabels;
	
	public ContactInfoArrayAdapter(Context context, int textViewResourceId, ArrayList<ContactData> values) {
		super(context, R.layout.rowlayout_contact_info, values);
		// The cast requires an Activity, because getView takes its LayoutInflater from it; any
		// other Context throws ClassCastException here.
		this.context = (Activity) context;
		this.values = values;

		// The label lists are loaded once per adapter rather than on each getView call.
		supportContacts = new SupportContacts(context);
		telLabels = supportContacts.getTelLabel();
		emailLabels = supportContacts.getEmailLabel();
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.rowlayout_contact_info, parent, false);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.label = (TextView)convertView.findViewById(R.id.contact_info_label);
			viewHolder.data = (TextView)convertView.findViewById(R.id.contact_info_data);
			viewHolder.picto = (ImageView)convertView.findViewById(R.id.contact_info_picto);
            
			// Each size is the base size plus the app-wide MainActivity.textSizeCorrectie. It is
			// applied only at inflation, so a recycled row keeps the size it got then.
			viewHolder.label.setTextSize(MainActivity.textSizeCorrectie + 16);
 			viewHolder.data.setTextSize(MainActivity.textSizeCorrectie + 15);

			// RTL layouts align both texts to the right and the rest to the left, vertically
			// centred in both cases.
			if(MainActivity.rtl) {
				viewHolder.label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            	viewHolder.data.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
 			} else {
 				viewHolder.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
 				viewHolder.data.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
 			}
		             
            convertView.setTag(viewHolder);
           	// holder is a field shared by all calls, so it must be set on both branches before the
           	// row is filled.
           	holder = (ViewHolder) convertView.getTag();
		} else {
		      // get viewHolder back to get fast access to TextViews
			holder = (ViewHolder) convertView.getTag();
		}

    	// The label code indexes telLabels for data type 1 or emailLabels for type 2. A negative
    	// or too large code, such as 5 with four phone labels, gives an empty label instead of an
    	// IndexOutOfBoundsException.
    	int labelcd = values.get(position).getLabelCode();

		if(values.get(position).getDataType() == 1) {
			// Telefoon
			
			if(labelcd >= 0 && labelcd < telLabels.size()) {
				holder.label.setText(telLabels.get(labelcd));
			} else {
				holder.label.setText("");
			}

		} else if(values.get(position).getDataType() == 2) {
			// Email
			
			if(labelcd >= 0 && labelcd < emailLabels.size()) {
				holder.label.setText(emailLabels.get(labelcd));
			} else {
				holder.label.setText("");
			}

		} else {
			// Any other data type has no label list, so the label is blanked so that a recycled
			// row does not show a stale one.
			holder.label.setText("");
		}
		
		int pictoType = values.get(position).getPictoCode();
		
		// The picto code picks the icon and tint: codes 1 (phone) and 4 (SMS) share one tint
		// colour, 2 (email) gets another, and 3 (WhatsApp) is drawn untinted.
		switch (pictoType) {
		case 1:
			holder.picto.setImageResource(R.drawable.contact_phone);
			ImageViewCompat.setImageTintList(holder.picto, ColorStateList.valueOf(Color.parseColor("#0099cc")));

			break;
		case 2:	holder.picto.setImageResource(R.drawable.contact_email);
					ImageViewCompat.setImageTintList(holder.picto, ColorStateList.valueOf(Color.parseColor("#f55862")));
			
					break;
		case 3:	// WhatsApp
					// Plaatje met eigen kleuren - geen tint
					ImageViewCompat.setImageTintList(holder.picto, null);
					holder.picto.setImageResource(R.drawable.contact_whatsapp);
				
					break;
		case 4:	holder.picto.setImageResource(R.drawable.contact_sms);
					ImageViewCompat.setImageTintList(holder.picto, ColorStateList.valueOf(Color.parseColor("#0099cc")));
			
					break;

		}
		
		holder.data.setText(values.get(position).getData());
		
		// Voorkomen dat de onderliggende views de focus krijgen
		ViewGroup tmpViewGroup = (ViewGroup) convertView;
		tmpViewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}
	
	static class ViewHolder {
		public TextView label;
		public TextView data;
		public ImageView picto;
	  }

}
