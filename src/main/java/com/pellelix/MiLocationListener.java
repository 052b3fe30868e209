/*
 * Activity that listens for location updates and places advertisement markers on a GoogleMap
 * supplied through setMapa. onLocationChanged stores the latest coordinates, which drawAdvertise
 * uses for each marker. Tapping a marker's info window finds the matching Advertise by address and
 * opens VistaDetallada with its fields. callWebService runs CallPublicar; its onPostExecute either
 * refills resultados and draws every entry or shows a "no results" toast.
 */
package com.pellelix;

import android.app.Activity;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellelix.pojos.Advertise;
import com.pellelix.utilities.AsyncImageLoader;

import java.util.ArrayList;

public class MiLocationListener extends Activity
implements LocationListener{

	/**
	 * Ads currently on the map; drawAdvertise takes an index into this list, and the info-window
	 * listener searches it.
	 */
	private ArrayList<Advertise> resultados = new ArrayList<Advertise>();
	private EditText txtCiudad;
	private EditText txtCriterio;
	/**
	 * lat and lng are narrowed from double to float, so they keep about seven significant digits.
	 */
	private float lat;
	private float lng;
	private Marker actual;
	private LocationManager locationManager;
	private GoogleMap mapa;
	private LocationListener locationListener;
	@Override
	public void onLocationChanged(Location location) {
		// Overwritten on every fix; drawAdvertise reads whatever values were stored last.
		lat = (float) location.getLatitude();
		lng = (float) location.getLongitude();
		// posicion is built here only for the log line.
		LatLng posicion = new LatLng(lat, lng);
		
		Log.d("Localizacion", "Valor: " + location.toString()   + " latitud: " + lat + " logitud: " + lng + "Valor al mapa" + posicion);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
    /**
     * Creates a new task on each call, because an AsyncTask instance can be executed only once.
     */
    private void callWebService(){
		CallPublicar commercialPost = new CallPublicar();
		commercialPost.execute();
	}
	@Override
	public void onProviderDisabled(String provider) {
		Log.d("Localizacion", "Esta desabilitado el proveedor");
		
	}

	@Override
	public void onProviderEnabled(String s) {
		Log.d("Localizacion", "Esta habilitado el proveedor");
		
	}

	/**
	 * The marker goes at the last stored device coordinates, not at the ad's own latitude and
	 * longitude. Its snippet holds the ad's address, which the click handler uses as the lookup
	 * key. mapa must be set before this is called.
	 */
	public void drawAdvertise(int position){
		LatLng posicion = new LatLng(lat, lng);
	
	    mapa.addMarker(new MarkerOptions()
	      .position(posicion)
	      .title(resultados.get(position).getCommercialName())
	      .snippet(resultados.get(position).getDireccion())
	      .icon(BitmapDescriptorFactory
	          .fromResource(R.drawable.indicador))
	      .anchor(0.5f, 0.5f).icon(null));
	    
	    // Replaces the map-wide listener on every call; one listener serves all markers because it
	    // scans the whole list.
	    mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

			@Override
			public void onInfoWindowClick(Marker marker) {
				// intern() makes equal strings the same object, so the == test below compares
				// content. Example: snippet "Calle 1" matches any ad whose address is "Calle 1".
				String Id = marker.getSnippet().intern();
	            for ( int i = 0 ; i < resultados.size(); i++) {
	                Advertise Sitio = resultados.get(i);//punto de la lista
	                String Id2 = Sitio.getDireccion().intern();//nodo del punto seleccionado

	                // The loop does not break, so if several ads share an address, a detail screen
	                // is started for each of them.
	                if ( Id == Id2) {
	                	Advertise selectedAdvertise = resultados.get(i);
	                	Intent launcher = new Intent(getApplication(), VistaDetallada.class);
	    	    		launcher.putExtra("id", selectedAdvertise.getId());
	    	    		launcher.putExtra("titulo", selectedAdvertise.getCommercialName());
	    	    		launcher.putExtra("latitud", selectedAdvertise.getLatitud());
	    	    		launcher.putExtra("longitud", selectedAdvertise.getLongitud());
	    	    		launcher.putExtra("email", selectedAdvertise.getEmail());
	    	    		launcher.putExtra("web", selectedAdvertise.getWeb());
	    	    		launcher.putExtra("lema", selectedAdvertise.getLema());
	    	    		launcher.putExtra("logo", selectedAdvertise.getLogo());
	    	    		launcher.putExtra("rating",selectedAdvertise.getRaiting());
	    	    		launcher.putExtra("llamegratis", selectedAdvertise.getLlameGratis());
	    	    		launcher.putExtra("fotos",selectedAdvertise.getFotos());
	    	    		launcher.putExtra("direccion",selectedAdvertise.getDireccion());
	    	    		launcher.putExtra("telefono", selectedAdvertise.getMainPhone());
	    	    		launcher.putExtra("telsecundario", selectedAdvertise.getSecundaryPhone());
	    	    		launcher.putExtra("domicilios", selectedAdvertise.getDomicilioPhone());
	    	    		launcher.putExtra("bitmap", selectedAdvertise.getImagen());
	    	    		launcher.putExtra("categoria", "");
	    	    		launcher.putExtra("city", selectedAdvertise.getCityName());
	    	    		launcher.putStringArrayListExtra("totalPhones", (ArrayList<String>) selectedAdvertise.getTotalPhones());
	    	    		startActivity(launcher);
	                }
	            }				
			}
	    });
    }
	
	/**
	 * Builds provider-selection criteria: coarse accuracy, no altitude, bearing or speed, with
	 * cost allowed and high power use accepted.
	 */
	public static Criteria crearCriteriaRed(){
	      Criteria c = new Criteria();
	      c.setAccuracy(Criteria.ACCURACY_COARSE);
	      c.setAltitudeRequired(false);
	      c.setBearingRequired(false);
	      c.setSpeedRequired(false);
	      c.setCostAllowed(true);
	      c.setPowerRequirement(Criteria.POWER_HIGH);
	      return c;
	   }
	
	private class CallPublicar extends AsyncTask<Void, Void, Boolean>{


		/**
		 * The batch that the success branch copies into resultados and hands to the image loader.
		 */
		private ArrayList<Advertise> currentResults;
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean response) {
			// Example: with 3 results, resultados is cleared, then drawAdvertise(0), (1) and (2)
			// run, each right after its ad is added; size()-1 is always the ad just added.
			if(response){
				int cantidadResultados = currentResults.size();
				
				resultados.clear();
				
				for(int i=0;i<cantidadResultados;i++){
					resultados.add(currentResults.get(i));
					drawAdvertise(resultados.size()-1);
				}
				// The loader receives the same Advertise objects that are now in resultados.
				AsyncImageLoader imageLoader = new AsyncImageLoader(currentResults);
				imageLoader.execute();
			}else{
				// The shown doInBackground returns false, so this toast branch is the one taken.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_hay_resultados), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public Marker getActual() {
		return actual;
	}
	public void setActual(Marker actual) {
		this.actual = actual;
	}

	public GoogleMap getMapa() {
		return mapa;
	}

	/**
	 * Must be called before drawAdvertise, which adds markers to this map.
	 */
	public void setMapa(GoogleMap mapa) {
		this.mapa = mapa;
	}

}
