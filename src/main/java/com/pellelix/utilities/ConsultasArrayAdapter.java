/*
 * Shows saved queries as rows of criterion plus location. The location is the city when no
 * latitude is stored, and the coordinates otherwise.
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
import com.pellelix.pojos.Consulta;

import java.util.ArrayList;

public class ConsultasArrayAdapter extends ArrayAdapter<Consulta> {

	
	private Consulta consulta;
	private LayoutInflater inflater;
	private Typeface tf;
	
	public ConsultasArrayAdapter(Context c, ArrayList<Consulta> items) {
		super(c, R.layout.consulta_row, items);
		this.inflater = LayoutInflater.from(c);
		// The font is loaded from assets once per adapter, not on every getView call.
		tf = Typeface.createFromAsset(c.getAssets(), "fonts/trebucbd.ttf");
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.consulta_row, parent, false);
		
		consulta = getItem(position);

        TextView criterio = (TextView)convertView.findViewById(R.id.lblConsultaCriterio);
        TextView ciudad = (TextView)convertView.findViewById(R.id.lblConsultaCiudad);
       criterio.setTypeface(tf);
       ciudad.setTypeface(tf);
        
        criterio.setText(consulta.getCriterio());
        // getLatitud() must not be null. An empty latitude shows the city. Otherwise, latitude
        // "4.6" and longitude "-74.1" show as "4.6, -74.1".
        if(consulta.getLatitud().length() < 1){
	        ciudad.setText(consulta.getCiudad());
        }else{
        	ciudad.setText(consulta.getLatitud()+", "+consulta.getLongitud());
        }
        return convertView;
    }
	
}
