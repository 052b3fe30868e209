/*
 * Lists suggestion strings in rows of the sugerencia_row layout, each drawn in a font loaded from
 * the app's assets.
 */
package com.pellelix.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellelix.R;

import java.util.ArrayList;

public class SugerenciasArrayAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater = null;
	
	private String sugerencia = null;
	
	private Typeface tf;
	
	public SugerenciasArrayAdapter(Context c, ArrayList<String> items) {
		
		super(c, R.layout.sugerencia_row, items);
		
		this.inflater = LayoutInflater.from(c);
		// The font is loaded once per adapter and shared by every row, not loaded again in each
		// getView call.
		this.tf = Typeface.createFromAsset(c.getAssets(), "fonts/trebuc.ttf");
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		
		if (convertView == null)
			convertView = inflater.inflate(R.layout.sugerencia_row, parent, false);
		
		// sugerencia is overwritten on every call, so between calls it holds only the last item
		// drawn.
		sugerencia = getItem(position);
		
		TextView criterio = (TextView) convertView.findViewById(R.id.lblSugerencia);
		
		criterio.setTypeface(tf);
		criterio.setText(sugerencia);
		
		return convertView;
	}

}
