/*
 * Builds one list row per Advertise, with commercial name, address, first phone, an optional
 * distance, a logo and a branches button. Rows are recycled, so every view gets set or hidden on
 * each bind, and nothing from an earlier listing is left behind. The branches button starts the
 * Sucursales activity, passing the company id read back from a hidden text view. Tapping the phone
 * opens the dialer, but only for listings without a country id.
 */
package com.pellelix.utilities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.pellelix.R;
import com.pellelix.Sucursales;
import com.pellelix.pojos.Advertise;

import java.util.ArrayList;

public class AdvertisesArrayAdapter extends ArrayAdapter<Advertise>{

	private Typeface tf;
	private int height;
	private Context context;
	private Advertise advertise;
	private TextView telefono;
	private LayoutInflater inflater;
	private Intent callIntent;
	private Intent branchesIntent;
	private SharedPreferences preferences;
	private Application application;
	private String typeBranch;
	
	/**
	 * The h argument is stored in height, and typeBranch is forwarded unchanged in the branches
	 * intent.
	 */
	public AdvertisesArrayAdapter(Context c, ArrayList<Advertise> items, int h, SharedPreferences preferences, Application application, String typeBranch){
		super(c,R.layout.advertise_row, items);
		this.context = c;
		this.height = h;
		this.inflater = LayoutInflater.from(context);
		this.preferences = preferences;
		this.application = application;
		this.typeBranch = typeBranch;
	}
     
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	if (convertView == null)
    		convertView = inflater.inflate(R.layout.advertise_row, parent, false);
    	
    	advertise = getItem(position);
    	// The advertise and telefono fields are overwritten by every later getView call. The click
    	// listeners therefore capture this final local and the view they receive, not those
    	// fields.
    	final Advertise current = advertise;
        TextView titulo = (TextView) convertView.findViewById(R.id.lblTitulo);
        final TextView direccion = (TextView) convertView.findViewById(R.id.lblDireccion);
        telefono = (TextView) convertView.findViewById(R.id.lblTelefono);
        ImageView imgImagen = (ImageView) convertView.findViewById(R.id.imgFoto);
        final TextView btnBranches = (TextView) convertView.findViewById(R.id.buttonBranches);
        final TextView textid = (TextView) convertView.findViewById(R.id.idcomp);
        
        
        // Mostramos la distancia solo si el anuncio la trae
        if(advertise.getDistance() != null && !advertise.getDistance().equals("-1")){
        	TextView distancia = (TextView) convertView.findViewById(R.id.lblDistancia);
        	distancia.setText(advertise.getDistance());
        	distancia.setVisibility(View.VISIBLE);
        	distancia.setTypeface(tf);
        }else {
        	// A recycled row must not keep the distance of the listing it showed before.
        	convertView.findViewById(R.id.lblDistancia).setVisibility(View.GONE);
        }
        
        // Only the exact string "1" shows the button. INVISIBLE keeps the button's space in the
        // row, unlike GONE. compId is written to textid in both cases, and the click handler reads
        // the id back from that view.
        if(advertise.getHasBranches() != null && advertise.getHasBranches().equals("1")){
        	btnBranches.setVisibility(View.VISIBLE);
        	textid.setText(advertise.getCompId());
        	btnBranches.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String compid = (String) textid.getText();
					branchesIntent = new Intent(application,Sucursales.class);
					branchesIntent.putExtra("comp_id_banch", compid);
					branchesIntent.putExtra("type_branch", typeBranch);
					branchesIntent.putExtra("city", current.getCityName());
					branchesIntent.putExtra("pais", current.getCountryId());
					branchesIntent.putExtra("id", current.getId());
					
					// The activity is started from the Application context rather than an
					// Activity, and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
					branchesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					application.startActivity(branchesIntent);
				}
			});
        }else {
        	btnBranches.setVisibility(View.INVISIBLE);
        	textid.setText(advertise.getCompId());
        }
        
        titulo.setText(advertise.getCommercialName());
        direccion.setText(advertise.getDireccion());
        if(advertise.getTotalPhones() != null) {
	        if(advertise.getTotalPhones().size() > 0){
	        	// Only the first phone is shown, cut at the first "=": "5551234=x" shows
	        	// "5551234", and a string with no "=" is shown whole.
	        	String[] split = advertise.getTotalPhones().get(0).split("=");
	        	telefono.setText(split[0]);
	        }else telefono.setText("");
        }else telefono.setText("");
        telefono.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the listing has a non-empty country id, the tap does nothing.
				if(current.getCountryId() == null || current.getCountryId().isEmpty()){
					TextView t = (TextView) v;
					String phone = (String) t.getText();
					// The "pais" preference defaults to "1", and the number is only rewritten for
					// that value.
					if(preferences.getString("pais", "1").equalsIgnoreCase("1")){
						// For example, the 7-character "5551234" becomes "035551234", and a
						// 14-character number loses its first three characters. A number of 12 or
						// 13 characters is used unchanged.
						if(phone.length()<12) {
							phone = "03"+phone;
						}else if(phone.length() == 14){
							phone = phone.substring(3, phone.length());
						}
					}
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					callIntent = new Intent(Intent.ACTION_DIAL,
							   Uri.parse("tel:+"+phone));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(callIntent);
				}
			}
		});
       // getLogo() is never null, because of its "" default. Setting the blank drawable for an
       // empty logo stops a recycled row from keeping the previous listing's image.
       if (!advertise.getLogo().isEmpty()){
        	UrlImageViewHelper.setUrlDrawable(imgImagen, advertise.getLogo());
        }else {
        	imgImagen.setImageResource(R.drawable.blank);
        }
       
        return convertView;
    }
}
