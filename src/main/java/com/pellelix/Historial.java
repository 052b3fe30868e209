package com.pellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.Consulta;
import com.pellelix.utilities.ConsultasArrayAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists saved queries for the country passed as extra "pais". While in front, it also turns
 * OneSignal notifications into dialogs.
 */
public class Historial extends Activity implements View.OnClickListener,OneSignal.NotificationReceivedHandler {

	/**
	 * Reference to the shared preference manager to interface with the app's user
	 * preferences
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	
	/**
	 * GA Tracker Object
	 */
	private static GoogleAnalytics mGa;
	/**
	 * Static and reassigned on each onCreate. getGaTracker returns null until initializeGa has run
	 * once.
	 */
	private static Tracker mTracker;
	// Kept here because preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

	/**
	 * The desired interval for dispatch in seconds
	 */
	private static final int GA_DISPATCH_PERIOD = 30;

	/**
	 * If true, hits are not sent to the GA servers. Developers should set this value to
	 * 'false' for live apps.
	 */
	private static final boolean GA_IS_DRY_RUN = false;

	/**
	 * The Google Analytics property Id
	 */
	private static final String GA_PROPERTY_ID = "UA-00000000-0";

	/**
	 * The log verbosity for GA
	 */
	private static final  Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
	
	private ArrayList<Consulta> consultas;
	private ConsultasArrayAdapter consultasAdapter;

	private ListView lstHistorial;

	private String paispref;
	
	/* OneSignal */
	String url = null;
	String title = null;
	String content = null;

	//IDs de items pulsados del context menu de las consultas 
	private final int BORRAR_CONSULTA = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historial);
		
		//Codigo GA
		initializeGa();
		// Must follow initializeGa, which sets the tracker this reads.
		getGaTracker().set(Fields.SCREEN_NAME, "Pacom Historial");

		// Send a screen view when the Activity is displayed to the user.
		getGaTracker().send(MapBuilder.createAppView().build());
		// Requires extras; a launch without them throws here.
		paispref = getIntent().getExtras().getString("pais");
		setupGUI();
		
		// Runs after setupGUI, because it fills the list and adapter that setupGUI creates.
		initLogic();
		
		// With in-focus display set to None, the library shows nothing itself.
		// notificationReceived builds the dialog instead.
		OneSignal.startInit(this).setNotificationReceivedHandler(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).init();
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
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
		// Turning on the tracking preference opts the app out of GA. When the key is missing it
		// reads false, and tracking stays on.
		userPrefs.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if(key.equals(TRACKING_PREF_KEY)) {
					GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
				}
			}
		});
	}

	/**
	 * Returns the GA Tracker. This should be called from all fragments/activities in the
	 * application to avoid double-pings to the GA servers from different trackers.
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

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {  
		getMenuInflater().inflate(R.menu.historial_menu, menu);  
		return true;  
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.opciones));
		// The item id must match the BORRAR_CONSULTA case in onContextItemSelected.
		menu.add(Menu.NONE, BORRAR_CONSULTA, Menu.NONE, getResources().getString(R.string.borrar_consulta));
	}

	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// Clears storage and the in-memory list together, so the adapter matches the database.
		case R.id.clearHistorialMenu:
			final DbHelper dbHelper = new DbHelper(getApplicationContext());
			dbHelper.clearHistorial();
			consultas.clear();
			consultasAdapter.notifyDataSetChanged();
			historialVacio();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case BORRAR_CONSULTA:
			DbHelper dbHelper = new DbHelper(getApplicationContext());
			// info.position indexes consultas directly, since the adapter is backed by that list.
			// The row leaves the list only after the database delete succeeds.
			if(dbHelper.deleteConsulta(consultas.get(info.position).getId())){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.consulta_eliminada), Toast.LENGTH_SHORT).show();
				consultas.remove(info.position);
				consultasAdapter.notifyDataSetChanged();
			}
			else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.favorito_no_eliminado), Toast.LENGTH_LONG).show();
			}
			// Checked after both outcomes, so the empty view appears whenever the list ends up
			// empty.
			if(consultas.size()<1){
				historialVacio();
			}
			break;
		}
		return true;
	}

	private void setupGUI() {
		lstHistorial = (ListView) findViewById(R.id.lstHistoria);
		consultas = new ArrayList<Consulta>();
		consultas.clear();
		consultasAdapter = new ConsultasArrayAdapter(getApplicationContext(), consultas);
		lstHistorial.setAdapter(consultasAdapter);

		lstHistorial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Consulta consulta = consultas.get(position);

				Intent launcher = new Intent(getApplicationContext(), Resultados.class);
				launcher.putExtra("parametro", consulta.getCriterio());
				launcher.putExtra("ciudad", consulta.getCiudad());
				launcher.putExtra("pais", consulta.getPais());
				launcher.putExtra("latitud", consulta.getLatitud());
				launcher.putExtra("longitud", consulta.getLongitud());
				startActivity(launcher);
			}
		});
		registerForContextMenu(lstHistorial);

		//Escribir texto del titulo con fuente trebuchet
		TextView titulo = (TextView)findViewById(R.id.lblHistorialTitulo);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
		titulo.setTypeface(tf, Typeface.BOLD);

	}

	private void initLogic(){
		DbHelper dbHelper = new DbHelper(getApplicationContext());
		// A null result means nothing is stored for this country, and the empty view is shown
		// instead.
		if(dbHelper.getConsultas(paispref)!=null){
			consultas.addAll(dbHelper.getConsultas(paispref));
			consultasAdapter.notifyDataSetChanged();
		}
		else{
			historialVacio(); 
		}
	}
	
	/**
	 * Centers the container and reveals the empty-state layout. Nothing in this class hides it
	 * again.
	 */
	public void historialVacio(){
		LinearLayout contenedor = (LinearLayout)findViewById(R.id.lnrcontainer);
		contenedor.setGravity(Gravity.CENTER);
		LinearLayout vacio = (LinearLayout)findViewById(R.id.lnrvacio);
		vacio.setVisibility(View.VISIBLE);
	}

	@Override
	public void notificationReceived(OSNotification notification) {
		// url ends in one of three states. It takes the "landing" value, or the "sinlanding"
		// marker when there is no extra data or the data lacks "landing". It is null at first.
		JSONObject data = notification.payload.additionalData;
		title=notification.payload.title;
		content = notification.payload.body;

		if(data!=null) {
			try {
				url = data.getString("landing");			    	  
			} catch (JSONException e) {
				e.printStackTrace();
				url = "sinlanding";
			}
		} else{
			url="sinlanding";
		}
				
		/** Crear Thread para mostrar el alertDialog de OneSignal
		 * sobre el hilo ui de la actividad en primer plano */ 
		Thread hilo = new Thread() {
			public void run() {

				// notificationReceived may arrive off the UI thread, and the dialog has to be
				// built on it.
				runOnUiThread(new Runnable() {
					public void run() {
						showAlertOneSignal();
					}
				});

			}
		};
		hilo.start();

	}
	
	private void showAlertOneSignal(){
        // A closed screen shows no dialog: its window is gone.
        if (isFinishing())
            return;
        
        // With a landing URL, Aceptar opens LandingPage with it. With the marker, a message-only
        // dialog is shown. With null, no dialog appears.
        if(url!=null && !url.equalsIgnoreCase("sinlanding")){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(title);
		   	// Not cancelable, so only the buttons close it.
		   	builder.setMessage(content)
			       .setCancelable(false)
			       .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {   
			        	   // Abrir nueva actividad LandingPage
			        	   Intent intent = new Intent(getApplicationContext(), LandingPage.class);
							
			        	   //Flags => FLAG_ACTIVITY_REORDER_TO_FRONT && FLAG_ACTIVITY_NEW_TASK
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
							
							//Enviar la url como extra
							intent.putExtra("url", url);
							
							//Lanzar el Intent
							startActivity(intent);
			           }
			       })
			       .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
        } else if(url!=null && url.equalsIgnoreCase("sinlanding")){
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
