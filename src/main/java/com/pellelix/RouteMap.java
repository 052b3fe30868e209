/*
 * Opens turn-by-turn directions from the device's location to an ad whose coordinates arrive as
 * the string extras "latitud" and "longitud". onCreate stores those extras, shows a waiting dialog
 * and enables JavaScript in the WebView. It then builds a LocationManager and listener and
 * subscribes to both network and GPS updates. On a fix, the listener stops further updates, sends
 * an ACTION_VIEW Intent with a Google Maps directions URL and removes the dialog. If no app can
 * handle that URL, it opens a Play Store page instead.
 */
package com.pellelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Silences the lint warning for enabling JavaScript in the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class RouteMap extends Activity{
	private WebView webView;
	/**
	 * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private final int WAITING = 0;
	/**
	 * Closes the screen and drops the waiting dialog.
	 */
	private View.OnClickListener onClickButton = 
			new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				RouteMap.this.finish();
				removeDialog(WAITING);
			}
		};
		private String latitudAnuncio;
		private String longitudAnuncio;
		/**
		 * True until the first fix arrives; it makes removeUpdates run only once.
		 */
		private boolean working;
		private Location userLocation;
		private LocationManager locationManager;
		private LocationListener locationListener;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.mapa_ruta);
			
			initLogic();
			initGui();
			removeDialog(WAITING);
		}
		@Override
		public void onStart(){
			super.onStart();
		}
		
		private void initLogic(){
			// getString returns null for a missing key, and string concatenation would then put
			// the text "null" into the URL.
			Bundle datos = getIntent().getExtras();
			
			latitudAnuncio = datos.getString("latitud");
			longitudAnuncio = datos.getString("longitud");
			
			working = true;
			
		}
		
		private void initGui() {
			// The first showDialog for WAITING calls onCreateDialog; the dialog is cached until
			// removeDialog discards it.
			showDialog(WAITING);
			webView = (WebView) findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true); // enable javascript
			
			// Must run first, because it creates the locationManager and locationListener used on
			// the next lines.
			getGPSLocation();
			// A minimum time and distance of 0 deliver every update; both providers share one
			// listener, so whichever reports first is handled.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListener);
			// prioridad 2
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);	
			
		}
		
		private void setUserLocation(Location location){
			this.userLocation = location;
		}
		
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch (id) {
				case WAITING:				
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setTitle("");
					progressDialog.setMessage(getResources().getString(R.string.cargando));
					progressDialog.setIndeterminate(true);
					// Cancelable, and the cancel listener does nothing, so cancelling only
					// dismisses the dialog.
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							
						}
					});
					dialog = progressDialog;
					break;
			}
			return dialog;
		}
		
		private void getGPSLocation() {
			this.locationManager =  (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// One listener instance is used both for the subscriptions and for removeUpdates;
			// removing it stops both providers at once.
			this.locationListener = new LocationListener(){
				@SuppressWarnings("deprecation")
				public void onLocationChanged(Location location) {	
					
					setUserLocation(location);
					
					// The first fix unsubscribes; the Intent below is still sent on every call
					// that reaches this method.
					if(working){
						locationManager.removeUpdates(locationListener);
						working = false;
					}
					try{
						// Example: a user at 4.6,-74.08 with ad extras "4.7" and "-74.05" gives
						// saddr=4.6,-74.08&daddr=4.7,-74.05, with hl=es-CO setting the map
						// language.
						String url = "http://maps.google.com/maps?&saddr="+userLocation.getLatitude()+","+userLocation.getLongitude()+"&daddr="+latitudAnuncio+","+longitudAnuncio+"&hl=es-CO";
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze&hl=es_419"));
						startActivity(intent);
					}
					// Dropped after the directions Intent is sent, so the next showDialog builds a
					// fresh dialog.
					removeDialog(WAITING);
				}
				public void onProviderDisabled(String provider){	
				}
				
				public void onProviderEnabled(String provider){		
				}
				
				public void onStatusChanged(String provider, int status, Bundle extras){
				}			
			};
			
			finish();
		}
}
