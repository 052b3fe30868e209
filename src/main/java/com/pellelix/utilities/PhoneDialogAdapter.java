/*
 * Shows each phone entry of a list in a drop-down row, splitting an item of the form
 * number=type,... into a number label and a type label.
 */
package com.pellelix.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellelix.R;

import java.util.List;

public class PhoneDialogAdapter extends ArrayAdapter<String> {
	
	LayoutInflater inflater = null;

	/**
	 * The items are kept by ArrayAdapter, and the inflater made here is reused by getView for
	 * every new row.
	 */
	public PhoneDialogAdapter(Context activity, List<String> phones) 
	{
		super(activity,R.layout.drod_down,phones);
		inflater = LayoutInflater.from(activity);
		
	}
	public View getView (int position, View convertView, ViewGroup parent)
	{
		
		// A recycled row is reused as it is, so its labels change only when the current item
		// contains '='.
		if (convertView==null)
		{
			convertView = inflater.inflate(R.layout.drod_down, parent, false);
		}	
		
		TextView dialogPhoneText = (TextView) convertView.findViewById(R.id.phoneTextDialog);
		TextView dialogTypePhone = (TextView) convertView.findViewById(R.id.typePhoneText);
		
		// For example "555=Home,Main" shows "555" as the number and "Home" as the type. An item
		// without '=' leaves the row's earlier text in place.
		String[] phoneList = getItem(position).split("=");
		if(phoneList.length > 1) {
			dialogPhoneText.setText(phoneList[0]);
			String[] textPhone = phoneList[1].split(",");
			dialogTypePhone.setText(textPhone[0]);
		}
		return convertView;
	}

}
