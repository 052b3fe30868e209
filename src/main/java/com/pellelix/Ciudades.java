/*
 * A screen where the user picks a country and then a city from two spinners and saves the choice
 * to a private preferences file before closing itself. onCreate loads the country and city lists
 * through PaisesParser, preselects the saved country, starts analytics and push notifications, and
 * adds a banner ad. Choosing a country refills the city spinner in place, and the button writes
 * the country code, city and country name through openPreferences and closePreferences. A push
 * notification stores its title, body and landing URL in fields, and a dialog built from them is
 * then shown on the UI thread.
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

public class Ciudades extends Activity implements View.OnClickListener, OneSignal.NotificationReceivedHandler {
	private AdView adView;
	private ArrayList<Pais> paises;
	private List<String> ciudades;
	private Spinner spnPaises;
	private Spinner spnCiudad;
	private ArrayAdapter<Pais> arrayAdapter;
	private ArrayAdapter<String> arrayAdapterCiudades;
	private Button btnConfigurar;
	private static final String AD_UNIT_STANDARD_BANNER = "/00000000/AD_UNIT_PLACEHOLDER";
	private static final String GA_PROPERTY_ID = "UA-00000000-0";
	/**
	 * Static, so every instance shares one analytics instance and tracker; they are null until
	 * initializeGa has run in some onCreate.
	 */
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;
	// Kept here because preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;
	/**
	 * Passed to setLocalDispatchPeriod in initializeGa to set how often queued hits are sent.
	 */
	private static final int GA_DISPATCH_PERIOD = 30;
	private static final boolean GA_IS_DRY_RUN = false;

	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	/**
	 * Read from the default shared preferences, which is a different store from the
	 * "preferencias_publicar.com" file that holds the country and city.
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	/**
	 * Reassigned by every openPreferences call; editor must come from openPreferences before
	 * closePreferences commits it.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private final int SAVE_CONF=0;
	/**
	 * Written by notificationReceived and read later by showAlertOneSignal on the UI thread.
	 */
	String url = null;
	String title = null;
	String content = null;
	
	/**
	 * Set in onClick to the spinner positions that were saved.
	 */
	private int PaiPos, CiuPos;

	//Ciudades Activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ciudades);
		// setupGUI must run before setFields, because setFields reads paises and calls
		// setSelection on spnPaises, both of which setupGUI sets up.
		setupGUI();
		setFields();
		
		initializeGa();
		// Runs after initializeGa, because getGaTracker returns the static tracker that
		// initializeGa assigns; "&cd" is the screen name sent with the app view hit.
		getGaTracker().set("&cd", "Pacom Configuracion");
		getGaTracker().send(MapBuilder.createAppView().build());
		// With in-focus display set to None, OneSignal shows nothing of its own while the app is
		// open, so notificationReceived's dialog is the only thing the user sees.
		OneSignal.startInit(this).setNotificationReceivedHandler(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).init();

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);

		LinearLayout layout = (LinearLayout)findViewById(R.id.adhome);
		// The ad view is created in code and placed in the adhome container; its pause, resume and
		// destroy calls follow this screen's lifecycle below.
		layout.addView(adView);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")  // An example device ID
				.build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Initialize the Google Analytics Service
	 */
	private void initializeGa() {
		// Initializes the GoogleAnalytics instance and its tracker.
		mGa = GoogleAnalytics.getInstance(this);
		mTracker = mGa.getTracker(GA_PROPERTY_ID);
		// This effectively controls how often information is sent to Google Analytics
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);		
		// If this is set, no information is sent to Google Analytics. Most often used for testing.
		mGa.setDryRun(GA_IS_DRY_RUN);

		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Tracking stays on unless the preference is stored as true, because a missing key reads
		// as false.
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
		// Set the opt out flag when user updates a tracking preference.
		userPrefs.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals(TRACKING_PREF_KEY)) {
					GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
				}
			}
		});
	}

	/**
	 * Returns the Google Analytics tracker
	 */
	public static Tracker getGaTracker() { 
		return mTracker; 
	}

	/**
	 * Returns the Google Analytics instance
	 */
	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses, and in onResume it is resumed only after
		// the activity resumes.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() { 
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnConfigurarConfiguraciones:
			
			openPreferences();
			// Positions index the lists directly. ciudades matches the city spinner item for item
			// because onItemSelected refills the adapter from it in order.
			editor.putString("pais", paises.get(spnPaises.getSelectedItemPosition()).getCodigo());
			editor.putString("ciudad", ciudades.get(spnCiudad.getSelectedItemPosition()).trim());
			editor.putString("paisName", paises.get(spnPaises.getSelectedItemPosition()).getName());
			
			PaiPos = spnPaises.getSelectedItemPosition();
			CiuPos = spnCiudad.getSelectedItemPosition();
			
			// commit writes synchronously, so the values are stored before finish closes the
			// screen.
			closePreferences();
			
			this.finish();
			break;
			}
	}

	/**
	 * Configura las variables del layout
	 */
	private void setupGUI(){
		// Cargar los paises en el spinner de Paises
		spnPaises = (Spinner) findViewById(R.id.spnPaises);
		spnCiudad = (Spinner) findViewById(R.id.spinCiudades);
		btnConfigurar = (Button) findViewById(R.id.btnConfigurarConfiguraciones);
		cargarPaises();
		// A starting city list built for "Colombia" lets the city adapter be created;
		// onItemSelected replaces it once a country selection is reported.
		cargarCiudades("Colombia");
		arrayAdapter = new ArrayAdapter<Pais>(this,  android.R.layout.simple_spinner_item, paises);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPaises.setAdapter(arrayAdapter);

		// Cargar las ciudades que correspondan
		arrayAdapterCiudades = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, ciudades);
		arrayAdapterCiudades.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCiudad.setAdapter(arrayAdapterCiudades);
		
		spnPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				arrayAdapterCiudades.clear();
				// Cities are looked up by country name, whereas onClick saves the country by its
				// code.
				cargarCiudades(paises.get(position).getName());
				for (int i = 0; i < ciudades.size(); i++)
				{
					// The adapter is refilled item by item, so the spinner shows the same cities
					// in the same order as the newly loaded ciudades.
					arrayAdapterCiudades.add(ciudades.get(i));
				}
				arrayAdapterCiudades.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		btnConfigurar.setOnClickListener(this);
		// The font is loaded from the app's assets and applied in bold to the title and city
		// labels.
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/trebuc.ttf");
		TextView lblOpcionesTitulo = (TextView) findViewById(R.id.lblOpcionesTitulo);
		TextView lblCiudad = (TextView) findViewById(R.id.lblCiudadOpciones);
		lblOpcionesTitulo.setTypeface(tf,Typeface.BOLD);
		lblCiudad.setTypeface(tf,Typeface.BOLD);
	}

	/**
	 * Permite llenar los campos con la informacion del usuario al ingresar a la aplicacion.
	 */
	private void setFields(){
		openPreferences();
		// The fallback is "1" when nothing is saved. The comparison ignores case, so a saved "ab"
		// would select a country whose code is "AB"; if no code matches, the spinner keeps its
		// first item.
		String codigo = preferences.getString("pais","1");
		int totalPaises = paises.size();
		for (int i = 0 ; i<totalPaises; i++){
			if (codigo.equalsIgnoreCase(paises.get(i).getCodigo())){
				spnPaises.setSelection(i);
				break;
			}
		}
		// Commits the editor opened above, which holds no changes; only the read was needed here.
		closePreferences();
	}

	private void cargarPaises(){
		// A new parser is made on each call; cargarCiudades does the same.
		PaisesParser ciudadesParser = new PaisesParser(getApplicationContext());
		paises = ciudadesParser.getPaises();
	}

	private void cargarCiudades(String pais){
		PaisesParser ciudadesParser = new PaisesParser(getApplicationContext());
		ciudades = ciudadesParser.getCiudades(pais);
	}

	/**
	 * Permite abrir las preferencias.
	 */
	private void openPreferences(){
		// The same file name and keys are used by Configuraciones, so a choice saved on either
		// screen is the one both read.
		preferences = getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * Permite cerrar las preferencias.
	 */
	private void closePreferences(){
		// The boolean result of commit is not checked, so a failed write goes unnoticed.
		editor.commit();
	}

	@Override
	public void notificationReceived(OSNotification notification) {
		// additionalData may be null, which the branch below treats the same as a payload without
		// "landing".
		JSONObject data = notification.payload.additionalData;
		title = notification.payload.title;
		content = notification.payload.body;

		if (data != null) {
			try {
				// If "landing" is absent, url becomes "sinlanding". While url is null, no
				// dialog is shown.
				url = data.getString("landing");
			} catch (JSONException e) {
				e.printStackTrace();
				url = "sinlanding";
			}
		} else {
			url = "sinlanding";
		}

		// Dialogs must be built on the UI thread, so the worker thread only posts
		// showAlertOneSignal through runOnUiThread; the fields are read when that runnable runs.
		Thread t = new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlertOneSignal();
					}
				});
			}
		};
		t.start();
	}

	private void showAlertOneSignal() {
		// A closed screen shows no dialog: its window is gone.
		if (isFinishing())
			return;
		// A real URL gets two buttons: Aceptar opens LandingPage with the URL, and Cancelar only
		// dismisses the dialog. The check ignores case, so "SinLanding" also counts as no landing.
		if (url != null && !(url.equalsIgnoreCase("sinlanding"))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);

			builder.setMessage(content).setCancelable(false).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent (getApplicationContext(), LandingPage.class);
					// REORDER_TO_FRONT brings a LandingPage already in the task forward rather
					// than stacking a new one; NEW_TASK is set together with it.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}else if (url != null && url.equalsIgnoreCase("sinlanding")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);

			builder.setMessage(content).setCancelable(false).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
