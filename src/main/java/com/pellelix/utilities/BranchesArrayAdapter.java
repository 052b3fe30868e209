/*
 * Shows each Branch as a row with its name and address, inflating branch_row only when no recycled
 * view is passed in. Everything except the inflater is stored by the constructor but not read by
 * getView.
 */
package com.pellelix.utilities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellelix.R;
import com.pellelix.pojos.Branch;

import java.util.ArrayList;

public class BranchesArrayAdapter extends ArrayAdapter<Branch> {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Branch> items;
	private Branch branch;
	/**
	 * These fields, like branch, are overwritten on every getView call. They refer to whichever
	 * row was bound last.
	 */
	private TextView lblTitulo;
	private TextView lblDireccion;
	private int height;
	private Intent callIntent;
	private SharedPreferences preferences;
	private Application application;
	
	public BranchesArrayAdapter(Context context,ArrayList<Branch> items, int h, SharedPreferences preferences, Application application) {
		super(context, R.layout.branch_row, items);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.height = h;
		this.preferences = preferences;
		this.application = application;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.branch_row, parent, false);
		
		branch = getItem(position);

        lblTitulo = (TextView)convertView.findViewById(R.id.lblTitulo);
        lblDireccion = (TextView)convertView.findViewById(R.id.lblDireccion);
        
        lblTitulo.setText(branch.getName());
        lblDireccion.setText(branch.getAddress());
        return convertView;
    }
	
}
