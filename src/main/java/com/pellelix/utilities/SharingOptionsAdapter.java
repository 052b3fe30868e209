/*
 * Adapter that draws each ShareItem as a row from the share_item layout, reusing any row the list
 * hands back.
 */
package com.pellelix.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellelix.R;
import com.pellelix.pojos.ShareItem;

import java.util.ArrayList;

/**
 * Opciones de compartir del detalle, cada una con su icono y su nombre.
 */
public class SharingOptionsAdapter extends ArrayAdapter<ShareItem> {
	/**
	 * Holds only the item from the latest getView call; each call overwrites it and reads it only
	 * within that call.
	 */
	private ShareItem shareItem;
	private LayoutInflater inflater;

	public SharingOptionsAdapter(Context c, ArrayList<ShareItem> items) {
		super(c, R.layout.share_item, items);
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already has the layout, so only a null convertView gets inflated;
		// attachToRoot false leaves adding the row to parent to the list.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.share_item, parent, false);

		shareItem = getItem(position);

		ImageView icono = (ImageView) convertView.findViewById(R.id.imgShareOption);
		icono.setImageResource(shareItem.getIcono());
		TextView nombre = (TextView) convertView.findViewById(R.id.lblShareOption);
		nombre.setText(shareItem.getNombre());
		return convertView;
	}
}
