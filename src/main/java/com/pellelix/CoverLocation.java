/*
 * Lets the user pick a country and a city from two linked spinners and saves the choice in the
 * "preferencias_publicar.com" preferences before opening HomeScreen. onCreate sets up analytics
 * and reads any notification title, content and url from the launching intent. It then fills the
 * spinners through PaisesParser, preselects the saved country, starts OneSignal and loads a banner
 * ad. Choosing a country reloads the city list. The button stores country code, city and country
 * name, forwards the notification data to HomeScreen and closes this screen. A notification
 * received while the screen is open replaces that data and is shown as a dialog on the UI thread.
 */
package com.pellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.pellelix.pojos.Pais;
import com.pellelix.utilities.PaisesParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the save button's click listener and as OneSignal's handler for notifications received
 * while the app is in the foreground.
 */
public class CoverLocation extends Activity implements View.OnClickListener, OneSignal.NotificationReceivedHandler{

	/* Google Analytics configuration values. */
    // Placeholder property ID.
    private static final String GA_PROPERTY_ID = "UA-00000000-0";

    private static final String AD_UNIT_STANDARD_BANNER = "/00000000/PacomAppHome";
    
    // Dispatch period in seconds.
    private static final int GA_DISPATCH_PERIOD = 30;

    // Prevent hits from being sent to reports, i.e. during testing.
    private static final boolean GA_IS_DRY_RUN = false;

    // Key used to store a user's tracking preferences in SharedPreferences.
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
	
    /**
     * Static, so every instance of this activity shares them; each onCreate overwrites them
     * through initializeGa, and getGaTracker and getGaInstance read them.
     */
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    // Kept here because preferences hold their listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;
    
	private Spinner spnPaises;
    private Spinner spnCiudad;
    private Button btnConfigurar;
    
    /**
     * Hold the country and city spinner positions chosen at the moment the button is pressed.
     */
    private int PaiPos;
    private int CiuPos;
    
    /**
     * openPreferences creates editor, and its staged changes are written only by closePreferences,
     * so the two must be called in that order.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    
    private String idciudad;
    
    private final int SAVE_CONF = 0;  
    
	/**
	 * paises backs arrayAdapter, which renders each Pais through its toString.
	 */
	private ArrayList<Pais> paises;
	private ArrayAdapter<Pais> arrayAdapter;
	
	/**
	 * onClick indexes ciudades by the city spinner position, so ciudades must list the cities in
	 * the same order the spinner shows them.
	 */
	private List<String> ciudades;
	private ArrayAdapter<String> arrayAdapterCiudades;
	
	////BANNER
    private AdView adView;
	
    /// OneSignal
    String url = null;
	/**
	 * Notification data, taken from the intent extras or from notificationReceived and forwarded
	 * to HomeScreen on save; url "sinlanding" marks a notification without a landing page.
	 */
	String title = null;
	String content =null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coverlocation);
		
	    // Must run before getGaTracker, which otherwise returns whatever the static field last
	    // held, or null if no initializeGa has run yet.
	    initializeGa();
	       
	    // "&cd" sets the screen name on the tracker, so the app view hit sent next, and later
	    // hits, carry it.
	    getGaTracker().set("&cd", "Pacom Configuración");
	    getGaTracker().send(MapBuilder
	        .createAppView()
	        .build());
	    
	    Bundle bundle = getIntent().getExtras();
	    
	    // Without extras the three notification fields stay null.
	    if(bundle != null){
			title = bundle.getString("title");
			content = bundle.getString("content");
			url = bundle.getString("url");
		}
		
		// setupGUI must come first, because setFields searches the paises list and sets a
		// selection on the spinner that setupGUI builds.
		setupGUI();
		setFields();

		// Registers this activity as the foreground notification handler; with
		// OSInFocusDisplayOption.None, OneSignal shows nothing itself and display is left to
		// showAlertOneSignal.
		OneSignal.startInit(this)
		.setNotificationReceivedHandler(this)
		.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
		.init();
	
		// Same file openPreferences uses; a missing "ciudad" entry yields "Bogotá".
		preferences = getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE);
		
	
		// RECIBIR LA CIUDAD A TRAVES DE SHARED PREFERENCES
		idciudad = preferences.getString("ciudad", "Bogotá");
		
		// BANNER
        // Create the AdView and add it to the layout.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);
        
        // The banner is created in code and appended to the adhome container from the layout.
        LinearLayout layout = (LinearLayout)findViewById(R.id.adhome);
        layout.addView(adView);
        
        // Requests from the emulator and the listed test device are served test ads.
        AdRequest adRequest = new AdRequest.Builder()
        	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        	.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
        	.build();
        adView.loadAd(adRequest);
        
	}
	
	 /**
	  * Binds the static analytics instance and tracker, then sets dispatch period, dry run and log
	  * level. It applies the stored opt-out flag, which defaults to false so tracking stays on
	  * until the user turns it off. A listener re-applies the flag whenever that preference key
	  * changes.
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

	            // Changes to any other key in the default preferences are ignored.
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
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onPause(){
		// The ad is paused before the superclass pause, resumed after the superclass resume and
		// destroyed with the activity, so it only runs while the screen is in front.
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		adView.resume();
	}
	
	@Override
	public void onDestroy(){
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnConfigurarConfiguraciones:
				// openPreferences must run first so editor exists; the three puts below are only
				// staged until closePreferences commits them.
				openPreferences();
				
				editor.putString("pais", paises.get(spnPaises.getSelectedItemPosition()).getCodigo());
				// The city name is trimmed before saving; both lookups rely on each spinner having
				// a selected item.
				editor.putString("ciudad", ciudades.get(spnCiudad.getSelectedItemPosition()).trim());
				editor.putString("paisName", paises.get(spnPaises.getSelectedItemPosition()).getName());
				
				PaiPos = spnPaises.getSelectedItemPosition();
				CiuPos = spnCiudad.getSelectedItemPosition();
				
				// Forwarding the notification data lets HomeScreen still show it; finish() takes
				// this screen off the back stack, but the rest of this case still runs.
				Intent mainIntent = new Intent(this, HomeScreen.class); 
				mainIntent.putExtra("title", title); 
				mainIntent.putExtra("content", content);
				mainIntent.putExtra("url", url);
	        	startActivity(mainIntent);
	        	finish();
				
				// commit writes synchronously, so the choice is on disk before the toast appears.
				closePreferences();
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.preferencias_actualizadas), Toast.LENGTH_LONG).show();
				
				break;				
		}	

	}

	private void setupGUI(){
		spnPaises = (Spinner)findViewById(R.id.spnPaises);
		spnCiudad = (Spinner)findViewById(R.id.spinCiudades);
		
		btnConfigurar = (Button)findViewById(R.id.btnConfigurarConfiguraciones);
		
		
		cargarPaises();
		// Cities start as those of "Colombia"; the country listener reloads them whenever the
		// country spinner reports a selection, including the one setFields makes.
		cargarCiudades("Colombia");
		
		arrayAdapter = new ArrayAdapter<Pais>(this, android.R.layout.simple_spinner_item, paises);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPaises.setAdapter(arrayAdapter);
		
		arrayAdapterCiudades = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ciudades);
		arrayAdapterCiudades.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCiudad.setAdapter(arrayAdapterCiudades);
		
		spnPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The adapter is cleared and refilled rather than replaced, so the spinner keeps
				// the same adapter object; choosing a country with three cities leaves exactly
				// those three items.
				arrayAdapterCiudades.clear();
				cargarCiudades(paises.get(position).getName());
				
				for (int i = 0; i < ciudades.size(); i++) {
					arrayAdapterCiudades.add(ciudades.get(i));
				}
				
				arrayAdapterCiudades.notifyDataSetChanged();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		btnConfigurar.setOnClickListener(this);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
		
		TextView lblOpcionesTitulo = (TextView)findViewById(R.id.lblOpcionesTitulo);
		TextView lblPais = (TextView)findViewById(R.id.lblPaisOpciones);
		TextView lblCiudad = (TextView)findViewById(R.id.lblCiudadOpciones);
				
		lblOpcionesTitulo.setTypeface(tf, Typeface.BOLD);
		lblPais.setTypeface(tf, Typeface.BOLD);
		lblCiudad.setTypeface(tf, Typeface.BOLD);
	}
	
	/**
	 * Selects the first country whose code matches the saved "pais" value, ignoring case, with "1"
	 * when nothing is saved. If no code matches, the spinner keeps its current item.
	 */
	private void setFields(){
		openPreferences();
		
		String codigo = preferences.getString("pais", "1");
		
		int totalPaises = paises.size();
		
		for (int i = 0; i < totalPaises; i++) {
			if(codigo.equalsIgnoreCase(paises.get(i).getCodigo())){
				spnPaises.setSelection(i);
				break;
			}
		}
		
		closePreferences();
	}
	
	/**
	 * Each call builds a new PaisesParser on the application context and replaces the field.
	 */
	private void cargarPaises(){
		paises = new PaisesParser(getApplicationContext()).getPaises();
	}
	
	private void cargarCiudades(String pais){
		ciudades = new PaisesParser(getApplicationContext()).getCiudades(pais);
	}
	
	
	/**
	 * Re-reads the preferences and starts a fresh editor; an earlier editor that was never
	 * committed is dropped with its changes.
	 */
	private void openPreferences(){
		preferences = getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	private void closePreferences(){
		editor.commit();
	}
	
	// ONESIGNAL NOTIFICATIONS
	@Override
	public void notificationReceived(OSNotification notification) {
		//RECUPERAMOS LOS VALORES DE ONE SIGNAL
		JSONObject additionalData = notification.payload.additionalData;
		
		// Overwrites any data taken from the intent, so a save after this forwards the latest
		// notification.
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
		// A landing url gives a dialog with Aceptar, which opens LandingPage with that url, and
		// Cancelar; "sinlanding" gives only Aceptar; a null url shows nothing.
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
