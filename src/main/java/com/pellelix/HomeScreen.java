/*
 * Builds the main tabbed screen. onCreate sets up analytics, reads optional notification extras
 * (title, content, url), then adds four tabs that each host another activity, and wires four
 * buttons that switch between them. The notification extras are passed only to the first tab's
 * intent. The analytics instance and tracker live in static fields returned by the static getters,
 * so they are null until some instance has run initializeGa. Button backgrounds act as the
 * selection marker: each click resets all four, then marks the chosen one.
 */
package com.pellelix;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class HomeScreen extends TabActivity implements View.OnClickListener {

	/**
	 * Private preferences file that setupGUI writes the device id into.
	 */
	private SharedPreferences preferences;
	private Button btntab1;
	private Button btntab2;
	private Button btntab3;
	private Button btntab4;
	private LocationManager locationManager;
	private LocationListener locationListener;
	public double lat;
	public double lng;
	private Location userLocation; 

	/**
	 * Read at startup and watched by the listener. A missing value defaults to false, so tracking
	 * stays on unless true is stored.
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	private static GoogleAnalytics mGa;
	private static Tracker mTracker;
	// Kept here because preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

	/**
	 * Queued hits are sent every 30 seconds.
	 */
	private static final int GA_DISPATCH_PERIOD = 30;

	/**
	 * false means hits really reach the analytics servers.
	 */
	private static final boolean GA_IS_DRY_RUN = false;
    
    private static final String GA_PROPERTY_ID = "UA-00000000-0";
	
	private static final  Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	//OneSignal
	private String url = null;
	private String title = null;
	private String content = null;
	
	/**
	 * These strings serve as both tab tags and indicator labels; onClick switches tabs by index,
	 * not by these tags.
	 */
	private final String BUSCAR = "Buscar";
	private final String MAPA = "Mapa";
	private final String CONFIGURACIONES = "Opciones";
	private final String LAYAR = "Layar";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must run before getGaTracker is used below, or the static tracker is still null on the
		// first creation.
		initializeGa();
		getGaTracker().set(Fields.SCREEN_NAME, "Pacom Buscar");

		// Send a screen view when the Activity is displayed to the user.
		getGaTracker().send(MapBuilder.createAppView().build());
		
		//OneSignal
		Bundle bundle = getIntent().getExtras();

		// Without extras, the three fields stay null, and those nulls are still put into the
		// Buscar tab's intent.
		if (bundle != null) {
		    title = bundle.getString("title");
		    content = bundle.getString("content");
		    url = bundle.getString("url");
		}

		setupGUI();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Initialize the Google Tracker object and configure settings based on user input.
	 */
	private void initializeGa() {

		// Initialize Tracker object.
		mGa = GoogleAnalytics.getInstance(this); 
		mTracker = mGa.getTracker(GA_PROPERTY_ID);
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		mGa.setDryRun(GA_IS_DRY_RUN);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		// Initialize GA Opt Out settings from shared preferences.
		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Sets the opt-out once here; the listener below keeps it in step with later preference
		// changes.
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
		userPrefs.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// The listener fires for every changed key in the default preferences, so other
				// keys are ignored.
				if(key.equals(TRACKING_PREF_KEY)) {
					GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
				}
			}
		});
	}

	/**
	 * Returns the GA Tracker. This should be called from all fragments/activities in the pacom
	 * Android Application to avoid double-pings to the GA servers from different trackers.
	 * @return the GA Tracker object
	 */
	public static Tracker getGaTracker() {
		return mTracker;
	}

	/**
	 * Returns the GA instance. If needed to call {@link GoogleAnalytics#getTracker(String)}
	 * @return the GA Instance
	 */
	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	private void setUserLocation(Location temp){
		userLocation = temp;
	}

	private void setupGUI() {
		// The id is written under "imei" on every creation, replacing the old value; commit writes
		// it before returning.
		preferences = getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE);
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		// getDeviceId returns null when no device id is available, and that null is stored as is.
		String imei = telephonyManager.getDeviceId();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("imei", imei);
		editor.commit();
		TabHost tabHost = getTabHost();
		Intent launcher = null;

		//Tab Buscar
		launcher = new Intent(getApplicationContext(), Buscar.class);
		//OneSignal
		launcher.putExtra("title", title);
		launcher.putExtra("content", content);
		launcher.putExtra("url", url);
		// Tabs get indexes in the order they are added: Buscar 0, Mapa 1, Opciones 2, Layar 3.
		// onClick relies on these indexes, so reordering these calls changes which button opens
		// which tab.
		tabHost.addTab(tabHost.newTabSpec(BUSCAR).setIndicator(BUSCAR).setContent(launcher));

		//Tab Mapa
		launcher = new Intent(getApplicationContext(), Mapa.class);
		tabHost.addTab(tabHost.newTabSpec(MAPA).setIndicator(MAPA).setContent(launcher));

		//Tab Configuracion
		launcher = new Intent(getApplicationContext(), Configuraciones.class);
		tabHost.addTab(tabHost.newTabSpec(CONFIGURACIONES).setIndicator(CONFIGURACIONES).setContent(launcher));

		//Tab Layar
		launcher = new Intent(getApplicationContext(), RealidadAumentada.class);
		tabHost.addTab(tabHost.newTabSpec(LAYAR).setIndicator(LAYAR).setContent(launcher));

		//Botón Tab 1
		btntab1 = (Button) findViewById(R.id.btntab1);

		//Botón Tab 2
		btntab2 = (Button) findViewById(R.id.map);

		//Botón Tab 3
		btntab3 = (Button) findViewById(R.id.btntab3);

		//Botón Tab 4
		btntab4 = (Button) findViewById(R.id.layar);

		//Listeners botones
		btntab1.setOnClickListener(this);
		btntab2.setOnClickListener(this);
		btntab3.setOnClickListener(this);
		btntab4.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Resetting first leaves only the clicked button showing its selected drawable.
		limpiarBotones();

		switch (v.getId()) {
		case R.id.btntab1:
			getTabHost().setCurrentTab(0);
			btntab1.setBackgroundResource(R.drawable.menu_encontrar2);
			break;
		case R.id.map:
			btntab2.setBackgroundResource(R.drawable.menu_mapas1);
			getTabHost().setCurrentTab(1);
			break;
		case R.id.btntab3:
			getTabHost().setCurrentTab(2);
			btntab3.setBackgroundResource(R.drawable.menu_ajustes1);
			break;
		case R.id.layar:
			getTabHost().setCurrentTab(3);
			btntab4.setBackgroundResource(R.drawable.and1);
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the unselected drawable on all four buttons.
	 */
	private void limpiarBotones() {
		btntab1.setBackgroundResource(R.drawable.btnbuscar);
		btntab2.setBackgroundResource(R.drawable.btnmapas);
		btntab3.setBackgroundResource(R.drawable.btnajustes);
		btntab4.setBackgroundResource(R.drawable.and2);
	}

}
