/*
 * Supplies autocomplete suggestion rows from its own results list instead of the ArrayAdapter's
 * storage. Each setList call clears results, cancels any running AutoCompleteService, and starts a
 * new one with the typed text and this adapter. This means only the latest query's task is left
 * running.
 */
package com.pellelix.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellelix.R;
import com.pellelix.wsclient.AutoCompleteService;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater inflater;
	/**
	 * This field is public. getCount and getItem read only from it, so suggestions appear only
	 * once something adds to this list.
	 */
	public List<String> results;
	private AutoCompleteService currentTask;
	private Typeface tf;
	private String sugerencia;
	public   SharedPreferences preferences;
	Context context;
	
	
	public AutoCompleteAdapter(Context context,  SharedPreferences preferences) {
		super(context, R.layout.sugerencia_row);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.preferences = preferences;
		results = new ArrayList<String>();
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null)
			convertView = inflater.inflate(R.layout.sugerencia_row, parent, false);
		
		sugerencia = getItem(position);

        TextView criterio = (TextView)convertView.findViewById(R.id.lblSugerencia);
       criterio.setTypeface(tf);
        criterio.setText(sugerencia);
        return convertView;
    }

	public void setList(String text) {
	    results.clear();
	    // Cancelling the previous task keeps an older, slower query from delivering results after
	    // a newer query has started.
	    if (currentTask != null){
	    	currentTask.cancel(true);
	        currentTask = null;
	    }
	    currentTask = new AutoCompleteService(this);
	    currentTask.execute(text);
	}
	
	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public String getItem(int position) {
		// An out-of-range position returns null instead of throwing, because the exception is
		// swallowed.
		String result = null;
		try {
			result = results.get(position);
		} catch (Exception e) {
		}
		return result; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
