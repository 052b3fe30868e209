/*
 * Shows the user's saved favorites from DbHelper in a list. Tapping one opens it in
 * VistaDetallada, and a long press offers deletion. onCreate sets up analytics, builds the list
 * and adapter in setupGUI, then initLogic fills them from the database and starts ImageLoader at
 * index 0. An empty-state layout appears when nothing is stored or the last favorite is deleted.
 * The volatile loadingImages flag is shared between the UI thread and the loader: the loader sets
 * it, and onDestroy or the loader's own end clears it to stop further downloads. OneSignal
 * notifications received in the foreground are shown as dialogs.
 */
package com.pellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.Advertise;
import com.pellelix.utilities.AdvertisesArrayAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the OneSignal handler for notifications received while in the foreground.
 */
public class Favoritos extends Activity implements View.OnClickListener, OneSignal.NotificationReceivedHandler{

	/* Google Analytics configuration values. */
    // Placeholder property ID.
    private static final String GA_PROPERTY_ID = "UA-00000000-0";

    // Dispatch period in seconds.
    private static final int GA_DISPATCH_PERIOD = 30;

    // Prevent hits from being sent to reports, i.e. during testing.
    private static final boolean GA_IS_DRY_RUN = false;

    // Key used to store a user's tracking preferences in SharedPreferences.
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
	
    /**
     * Static, so every instance shares them; each onCreate overwrites them through initializeGa.
     */
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    // Kept here because preferences hold their listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;
    
	private ListView lstFavoritos;
	
	/**
	 * Passed to the adapter in setupGUI; each change to it is followed by notifyDataSetChanged so
	 * the list redraws.
	 */
	private ArrayList<Advertise> favoritos;
	private AdvertisesArrayAdapter favoritosAdapter;
	
	/**
	 * Opened in setupGUI and handed both to the adapter and to DbHelper.getFavoritos.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Menu item id that onCreateContextMenu adds and onContextItemSelected switches on.
	 */
	private final int BORRAR_FAVORITO = 0;
	
	/**
	 * Set when an ImageLoader is created. onDestroy clears it so the loader stops downloading.
	 */
	private volatile boolean loadingImages;
	
    /// OneSignal
	String url = null;
	/**
	 * Notification data set by notificationReceived; url "sinlanding" marks a notification without
	 * a landing page.
	 */
	String title = null;
	String content =null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoritos);
		
		initializeGa();
	       
	    getGaTracker().set("&cd", "Pacom Favoritos");
	    getGaTracker().send(MapBuilder
	        .createAppView()
	        .build());
		
		// setupGUI must run before initLogic, which adds to the favoritos list and adapter that
		// setupGUI creates.
		setupGUI();
		initLogic();
		
		// OSInFocusDisplayOption.None keeps OneSignal from showing its own alert, leaving display
		// to showAlertOneSignal.
		OneSignal.startInit(this)
		.setNotificationReceivedHandler(this)
		.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
		.init();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Binds the static analytics instance and tracker, sets dispatch period, dry run and log
	 * level, and applies the stored opt-out flag, which defaults to false. A listener re-applies
	 * the flag each time that preference key changes.
	 */
	private void initializeGa() {
	    mGa = GoogleAnalytics.getInstance(this);
	    mTracker = mGa.getTracker(GA_PROPERTY_ID);

	    // Set dispatch period.
	    GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

	    // Set dryRun flag.
	    mGa.setDryRun(GA_IS_DRY_RUN);

	    // Set Logger verbosity.
	    mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

	    // Set the opt out flag when user updates a tracking preference.
	    SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
	    userPrefs.registerOnSharedPreferenceChangeListener(trackingListener =
	        new SharedPreferences.OnSharedPreferenceChangeListener() {
	          public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	              String key) {

	            if (key.equals(TRACKING_PREF_KEY)) {
	              GoogleAnalytics.getInstance(getApplicationContext())
	                  .setAppOptOut(sharedPreferences.getBoolean(key, false));
	            } 
	          }
	    });
	  }
	  
	  /**
	   * Returns the tracker set by the most recent initializeGa of any instance.
	   */
	  public static Tracker getGaTracker() {
	    return mTracker;
	  }
	  
	  public static GoogleAnalytics getGaInstance() {
	    return mGa;
	  }
	
	@Override
	protected void onDestroy() {
		// ImageLoader checks this flag before each favorite, so the remaining downloads are
		// skipped; one already under way still completes.
		loadingImages = false;
		super.onDestroy();
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	// Runs on a long press because setupGUI registers the list for context menus; the menu has
    	// a single delete item.
    	menu.setHeaderTitle(getResources().getString(R.string.opciones));		    	
		menu.add(Menu.NONE, BORRAR_FAVORITO, Menu.NONE, getResources().getString(R.string.borrar_favorito));
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// info.position is the pressed row's adapter index and is used directly as the index into
		// favoritos.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		switch (item.getItemId()) {
			case BORRAR_FAVORITO:
				
				DbHelper dbhf = new DbHelper(getApplicationContext());
				// The row leaves the list only after the database reports a successful delete; on
				// failure the list stays as it was.
				if(dbhf.deleteFavorito(favoritos.get(info.position).getId())){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.favorito_eliminado), Toast.LENGTH_SHORT).show();
					
					favoritos.remove(info.position);
					favoritosAdapter.notifyDataSetChanged();		    	
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.favorito_no_eliminado), Toast.LENGTH_LONG).show();
				}
				
				// Verificamos que queden favoritos disponibles
				if(favoritos.size() < 1){
					// Shows the empty-state layout once the last favorite has been removed.
					favoritosVacio();
				}
				
				break;
	
			default:
				break;
		}
		
		// Returning true consumes the selection for every item id, known or not.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}	
	}
	
	private void setupGUI(){
		
		lstFavoritos = (ListView)findViewById(R.id.lstFavoritos);
		favoritos = new ArrayList<Advertise>();
		
		favoritos.clear();
		
		Display display = getWindowManager(). getDefaultDisplay();
		// The display height goes to the adapter together with the preferences and the
		// "branch_with_filter" string; the suppression covers the deprecated getHeight.
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		
		preferences = getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE);
		
		favoritosAdapter = new AdvertisesArrayAdapter(getApplicationContext(),  favoritos, height, preferences, getApplication(), "branch_with_filter");
		lstFavoritos.setAdapter(favoritosAdapter);
		
		lstFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes favoritos directly, so the list and the adapter must keep the
				// same order.
				Advertise advertise = favoritos.get(position);
					
				Intent lanzador = new Intent(getApplication(), VistaDetallada.class);
				lanzador.putExtra("id", advertise.getId());
				lanzador.putExtra("titulo", advertise.getCommercialName());				
				lanzador.putExtra("latitud", advertise.getLatitud());
				lanzador.putExtra("longitud",advertise.getLongitud());
				lanzador.putExtra("email", advertise.getEmail());
				lanzador.putExtra("web", advertise.getWeb());
				lanzador.putExtra("lema", advertise.getLema());
				lanzador.putExtra("rating", advertise.getRaiting());
				lanzador.putExtra("logo", advertise.getLogo());
				lanzador.putExtra("llamegratis", advertise.getLlameGratis());
				lanzador.putExtra("fotos", advertise.getFotos());
				lanzador.putExtra("direccion", advertise.getDireccion());
				lanzador.putExtra("telefono", advertise.getMainPhone());
				lanzador.putExtra("telsecundario", advertise.getSecundaryPhone());
				lanzador.putExtra("domicilios", advertise.getDomicilioPhone());
				
				// The logo bitmap is passed as is and may not have been downloaded yet when the
				// row is tapped.
				lanzador.putExtra("bitmap", advertise.getImagen());
				
				// putStringArrayListExtra only takes an ArrayList, so any other List
				// implementation from getTotalPhones would fail this cast at runtime.
				lanzador.putStringArrayListExtra("totalPhones", (ArrayList<String>) advertise.getTotalPhones());
				
				lanzador.putExtra("city", advertise.getCityName());
				lanzador.putExtra("country", advertise.getCountryId());
				lanzador.putExtra("compId", advertise.getCompId());
								
				startActivity(lanzador);
			}
		});
		
		registerForContextMenu(lstFavoritos);
		
		TextView titulo = (TextView)findViewById(R.id.lblFavoritosTitulo);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
		titulo.setTypeface(tf, Typeface.BOLD);
		
	}
	
	/**
	 * When getFavoritos returns a list, it is appended to favoritos, the adapter is refreshed and
	 * ImageLoader starts at index 0; when it returns null, favoritosVacio shows the empty layout.
	 */
	private void initLogic(){
		DbHelper dbhf = new DbHelper(getApplicationContext());
		List<Advertise> favoritosGuardados = dbhf.getFavoritos(preferences);
		
		if (favoritosGuardados != null) {
			favoritos.addAll(favoritosGuardados);
			
			favoritosAdapter.notifyDataSetChanged();
			
			new ImageLoader(0).execute();
		}
		else{
			favoritosVacio();
		}
	
	}
	
	/**
	 * Centers the container and reveals the empty-state layout.
	 */
	public void favoritosVacio(){
		
		LinearLayout contenedor = (LinearLayout) findViewById(R.id.lnrcontainer2);
		
		contenedor.setGravity(Gravity.CENTER);
		
		LinearLayout vacio = (LinearLayout) findViewById(R.id.lnrvacio2);
		vacio.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Downloads each favorite's logo off the UI thread, stores it on that favorite, and has the UI
	 * thread show it. aux is the first index to load.
	 */
	private class ImageLoader extends AsyncTask<Void, Bitmap, Void>{
		
		/**
		 * Index of the first favorite to load; incremented after each successful download.
		 */
		private int aux = 0;
		// Copied on the UI thread, so deleting a favorite meanwhile does not shift or cut the loop.
		private List<Advertise> cargar = new ArrayList<Advertise>(favoritos);

		/**
		 * Setting the flag here, on the UI thread before execute, lets a later onDestroy clear it
		 * and stop the run.
		 */
		public ImageLoader(int aux){
			this.aux = aux;
			loadingImages = true;
		}
		

		@Override
		protected Void doInBackground(Void... params) {
			// The loop re-checks loadingImages before each favorite: with five favorites and the
			// flag cleared during the second download, the second still completes and the last
			// three are skipped.
			int cantidadImagenes = cargar.size();

			for (int i = aux ; i < cantidadImagenes; i++){				
				if(loadingImages){
					try {
						// A bad or null logo URL lands in one of the catches below. That favorite
						// keeps no image.
						URL imageURL = new URL(cargar.get(i).getLogo());
						HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
						conn.setDoInput(true);
						conn.connect();

						InputStream is = conn.getInputStream();

						// decodeStream returns null for data it cannot decode, and that null is
						// stored and published like a real bitmap.
						Bitmap image = BitmapFactory.decodeStream(is);
						
						// The copy holds the same Advertise objects as favoritos, so the adapter
						// sees the bitmap stored here.
						cargar.get(i).setImagen(image);
						publishProgress(image);

						aux++;
					} 
					catch (MalformedURLException e) {

					} 
					catch (IOException e) {
						e.printStackTrace();
					}
					catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Cleared when the loop ends, whether or not every download succeeded.
			loadingImages = false;

			return null;
		}



		@Override
		protected void onProgressUpdate(Bitmap... bitmap) {
			// Runs on the UI thread once per published bitmap; the bitmap argument itself is not
			// read.
			super.onProgressUpdate(bitmap);
			try{
				
				// The bitmap is already on its favorite; the list only has to show it.
				if(favoritosAdapter.getCount() > 0){
					favoritosAdapter.notifyDataSetChanged();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	// ONE SIGNAL NOTIFICATIONS
	@Override
	public void notificationReceived(OSNotification notification) {
		//RECUPERAMOS LOS VALORES DE ONE SIGNAL
		JSONObject additionalData = notification.payload.additionalData;
		
		// Title and body come straight from the payload and may be null.
		title = notification.payload.title;
		content = notification.payload.body;
		
		// url is the "landing" value when present; with no additional data it becomes
		// "sinlanding", for example a payload carrying only title and body.
		if(additionalData != null){
			try {
				// If "landing" is missing, url becomes "sinlanding".
				url = additionalData.getString("landing");
			} catch (JSONException e) {
				e.printStackTrace();
				url = "sinlanding";
			}
		}
		else
			url = "sinlanding";

		// runOnUiThread moves the dialog to the UI thread whichever thread calls this handler.
		new Thread(){
			public void run(){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showAlertOneSignal();
					}
				});
			}

		}.start();
	}
	
	private void showAlertOneSignal(){
		// A closed screen shows no dialog: its window is gone.
		if (isFinishing())
			return;
		// A landing url gives Aceptar, which opens LandingPage with that url, and Cancelar;
		// "sinlanding" gives only Aceptar; a null url shows nothing.
		if(url != null && !(url.equalsIgnoreCase("sinlanding"))){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			// Not cancelable, so back does not dismiss it and one of the buttons must be pressed.
			builder.setMessage(content)					
			.setCancelable(false)
			.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(getApplicationContext(), LandingPage.class);
					// REORDER_TO_FRONT brings an existing LandingPage in the task to the front
					// instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			})
			.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(url != null && url.equalsIgnoreCase("sinlanding")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(content)					
			.setCancelable(false)
			.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
