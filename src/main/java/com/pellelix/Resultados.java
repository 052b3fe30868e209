/*
 * Shows the listing results for a search that arrives either as intent extras or as a web link in
 * the intent data, whose host alias, city and concept segments are parsed in onCreate. setupGUI
 * wires both lists and their listeners, then calls initLogic, which builds the Consulta and passes
 * it to callWebService. That method either waits for a location fix (first page of a GPS search)
 * or starts CallPublicar at once. CallPublicar fetches a page through RestClient off the UI
 * thread, appends it to resultados, replaces the suggestions and starts ImageLoader for the new
 * rows' logos. The scroll listener advances the query's page and calls callWebService again, with
 * working, calculateGPS, previousTotal and loadingImages coordinating these steps.
 */
package com.pellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minotix.AdTwigLibrary.AdTwigLibrary;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.Advertise;
import com.pellelix.pojos.Consulta;
import com.pellelix.utilities.AdvertisesArrayAdapter;
import com.pellelix.utilities.SugerenciasArrayAdapter;
import com.pellelix.utilities.Utils;
import com.pellelix.wsclient.RestClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that serves as the click listener for the tab buttons and the header row, and as
 * OneSignal's handler for notifications that arrive while the app is open.
 */
@SuppressWarnings("deprecation")
public class Resultados extends Activity implements View.OnClickListener, OneSignal.NotificationReceivedHandler {

	private ListView lstResultados;
	private ListView lstSugerencias;
	private AdvertisesArrayAdapter arrayAdapter;
	private Button btnResultados;
	private Button btnSugerencias;
	/**
	 * Backing list of sugerenciasAdapter; each successful page clears and refills it, so it holds
	 * only the latest page's recommendations.
	 */
	private ArrayList<String> sugerencias;
	private SugerenciasArrayAdapter sugerenciasAdapter;
	/**
	 * Backing list of arrayAdapter; pages are only appended, so an index stays valid for the life
	 * of the activity, which ImageLoader and the item click listener rely on.
	 */
	private ArrayList<Advertise> resultados;
	
	private LinearLayout linearLayoutAdTwigListing;
	private TableRow tableRow1;
	private TextView lblResultados;
	
	/**
	 * Current query; its page number is advanced by the scroll listener and stepped back by
	 * CallPublicar when a page fails.
	 */
	private Consulta consulta;
	private String categoria;
	/**
	 * Total reported by RestClient for the whole search; the scroll listener stops requesting
	 * pages once resultados holds this many items.
	 */
	private int cantidadTotalResultados;
	
	private LocationManager locationManager;
	private LocationListener locationListener;
	private Location userLocation;
	
	/**
	 * Loop condition of ImageLoader; onDestroy clears it so the download loop stops before its
	 * next image.
	 */
	private boolean loadingImages;
	private RestClient restClient;
	private ImageLoader imageLoader;
	
	private AdView adView;
	private SharedPreferences preferences;
	
	/**
	 * Set only when the activity was opened from a link; initLogic branches on it to choose
	 * between the link values and the intent extras.
	 */
	Uri dataUri = null;
	String conceptoWeb = null;
	String paisWeb = null;
	String paisWebAlias = null;
	String countrySugestios = null;
	
	String ciudadWeb = null;
	String title = null;
	String content = null;
	String url = null;
	/**
	 * setupGUI sets this to true right after its own initLogic call, and onCreate checks it to
	 * avoid a second query.
	 */
	Boolean petition = false;
	
	
	/**
	 * Tells the location listener that a load is pending; the listener starts CallPublicar only
	 * while this is true, then clears it so later fixes start nothing.
	 */
	private boolean working = false;
	
	/**
	 * List size the scroll listener last saw grow. A failed page resets it, so the next scroll
	 * advances the page again and retries it.
	 */
	private int previousTotal = 0;
	
	/**
	 * While true, the next location fix is copied into consulta's coordinates; it is cleared after
	 * the first use.
	 */
	private boolean calculateGPS = true;
	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private final int WAITING = 0, LOCATING = 1, NO_RESULTS = 2;
	
	private static final String AD_UNIT_STANDARD_BANNER = "/00000000/AD_UNIT_ID";
	
	private static final int GA_DISPATCH_PERIOD = 30; // seconds
    private static final String GA_PROPERTY_ID = "UA-00000000-0";
    private static final boolean GA_IS_DRY_RUN = false;

	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO; 
    // Key used to store a user's tracking preferences in SharedPreferences.
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    /**
     * Static, so they are shared by every instance of this activity; getGaTracker returns null
     * until initializeGa has run once.
     */
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    // Kept here because preferences hold their listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;
	
    /**
     * Numeric country code parsed from the "pais" extra in initLogic.
     */
    int num;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultados); 
                
       	Intent intent = getIntent();
		dataUri = intent.getData();
		
		if(dataUri != null)
		{
			//dataWeb es un String solamente para poder recibir el parámetro necesitado.
			dataWeb = dataUri.toString();
			String[] arregloDataWeb = dataWeb.split("/");
			// A link that stops before the city or the concept leaves them empty.
			for(int i=0; i<arregloDataWeb.length; i++){
				conceptoWeb = arregloDataWeb.length > 5 ? arregloDataWeb[5] : "";
				ciudadWeb = arregloDataWeb.length > 3 ? arregloDataWeb[3] : "";
				paisWeb = arregloDataWeb[2];
			}
			
			// Dots become slashes so the host splits into its labels and the first label becomes
			// the alias; for example "pa.directorio.example" gives the alias "pa", which
			// initLogic maps to a country.
			String[] arregloPaisWeb = paisWeb.replace('.', '/').split("/");
			paisWebAlias = arregloPaisWeb[0];
		}

		//OneSignal
	
		OneSignal.startInit(this)
		.setNotificationReceivedHandler(this)
	        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
	        .init();
	       
		
	 //GOOGLE ANALYTICS CODE
		initializeGa();
		
		 // Send a screenview to Google Analytics.
        getGaTracker().set(Fields.SCREEN_NAME, "Pacom Resultados");
        // The screen name is set on the tracker before the app-view hit is built, so the hit
        // carries it; this depends on initializeGa having filled the static tracker just above.
        getGaTracker().send(MapBuilder.createAppView().build());

    	//END GOOGLE ANALYTICS CODE
        
		setupGUI();
		
		// By this point setupGUI has already called initLogic and set petition to true, so this
		// call is skipped on this path.
		if(!petition)
		{		
			initLogic();
		}
		
		//CODIGO AdMob.
				
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);
		// The banner is added to the adresultados container in the layout; that container is the
		// view hidden when loading fails.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.adresultados);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
										   .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
										   .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
										   .build();
	    adView.loadAd(adRequest);
	    
	    // Hiding the whole container on a load failure keeps an empty banner slot from taking
	    // space above the results.
	    adView.setAdListener(new AdListener() {
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	            super.onAdFailedToLoad(errorCode);
	            System.out.println("adlistener onAdFailedToLoad");
	            layout.setVisibility(View.GONE);
	        }       
	    });	
	    
	    //FINALIZA CODIGO ADMOB.
			
	}//FIN OnCreate.
	
	@Override
	public void onStart() {
        super.onStart();
    }
	
	//START CODIGO ANALYTICS
	 private void initializeGa()
	 {
		    // These assignments replace the static instances on every onCreate.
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
		    // Reads the stored opt-out once at start; the listener registered next keeps the flag
		    // in step with later changes to the same key.
		    mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
		    userPrefs.registerOnSharedPreferenceChangeListener(trackingListener =
		            new SharedPreferences.OnSharedPreferenceChangeListener() {
		        @Override
		        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
		                                              String key) {
		            if (key.equals(TRACKING_PREF_KEY)) {
		                GoogleAnalytics.getInstance(getApplicationContext())
		                        .setAppOptOut(sharedPreferences.getBoolean(key, false));
		            }
		        }
		    });
		}
		 
		 // Returns the Google Analytics tracker.
	    public static Tracker getGaTracker()
	    {
	        return mTracker;
	    }

	    public static GoogleAnalytics getGaInstance()
	    {
	        return mGa;
	    }
	
	// END CODIGO ANALYTICS

    @Override 
    protected void onDestroy() {
    	
    	// Clearing the flag stops ImageLoader's loop at its next check, and cancel(true) also
    	// interrupts its thread if it is blocked in a download.
    	loadingImages = false;
    	
    	//Para detener las actualizaciones de ubicación.
    	if(locationManager != null && locationListener != null)
    		locationManager.removeUpdates(locationListener);    	
    	
    	// Only the most recent ImageLoader is held in the field, so it is the one cancelled here.
    	if(imageLoader != null)
    		imageLoader.cancel(true);
    	super.onDestroy();
    }
    
	@Override
	public void onClick(View v) {
		// The two buttons act as tabs: each shows its own list, hides the other and swaps both
		// backgrounds to mark the active tab; tapping the header row closes the screen.
		switch(v.getId()){
			case R.id.tableRow1:
				finish();
				break;
			case R.id.btnResultados:			 
				lstSugerencias.setVisibility(View.GONE);
				lstResultados.setVisibility(View.VISIBLE);
				btnResultados.setBackgroundResource(R.drawable.resultados2);
				btnSugerencias.setBackgroundResource(R.drawable.items1);
				break;
			case R.id.btnSugerencias:  
				lstResultados.setVisibility(View.GONE);
				lstSugerencias.setVisibility(View.VISIBLE);
				btnResultados.setBackgroundResource(R.drawable.resultados1);
				btnSugerencias.setBackgroundResource(R.drawable.items2);
				break;
		}
	}
	
	Boolean itemsArray = true;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog returnDialog = null;
		switch (id) {
		case WAITING:
			//Dialogo de espera.
			ProgressDialog dialog = new ProgressDialog(Resultados.this);
			dialog.setTitle("");
			dialog.setMessage(getResources().getString(R.string.cargando));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});							
			returnDialog = dialog;
			break;
		case LOCATING:
			//Dialogo de localizar.			
			ProgressDialog locationDialog = new ProgressDialog(Resultados.this);
			locationDialog.setTitle("");
			locationDialog.setMessage(getResources().getString(R.string.localizando));
			locationDialog.setIndeterminate(true);
			locationDialog.setCancelable(true);
			locationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});
			
			returnDialog = locationDialog;
			break;
		// This alert is shown directly here rather than returned, so null is returned for this id.
		case NO_RESULTS:
			try {
				// Runs on the UI thread, so the screen pauses for half a second before the alert
				// appears.
				Thread.sleep(500);
				
				AlertDialog noResults = new AlertDialog.Builder(this).create();
				noResults.setTitle("No hay anuncios");
				noResults.setMessage("Lo sentimos, no hemos encontrado resultados. Realice una nueva búsqueda");
				noResults.setButton("Aceptar", new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int arg1) {
						finish();					
					}
				});

				noResults.show();				
			} catch (InterruptedException e) {}
			break;
		}
		return returnDialog;
	}	
	
	String dataWeb = null;
	
	private void setupGUI() {				
		btnResultados = (Button) findViewById(R.id.btnResultados);
		btnSugerencias = (Button) findViewById(R.id.btnSugerencias);
		lstResultados = (ListView) findViewById(R.id.lstResultados);
		lstSugerencias = (ListView) findViewById(R.id.lstSugerencias);
		lblResultados = (TextView) findViewById(R.id.lblResultados);
		linearLayoutAdTwigListing = (LinearLayout) findViewById(R.id.linearLayoutAdTwigListing);
		
		tableRow1 = (TableRow) findViewById(R.id.tableRow1);
		tableRow1.setOnClickListener(this);
		
		btnResultados.setOnClickListener(this);
		btnSugerencias.setOnClickListener(this);
			
		// The list must exist before arrayAdapter is built from it further down, since the adapter
		// keeps this same list.
		resultados = new ArrayList<Advertise>();
		resultados.clear();
		
		int maxWidthImageAdTwig = 0;
		int maxHeightImageAdTwig = 0;

		linearLayoutAdTwigListing = (LinearLayout)findViewById(R.id.linearLayoutAdTwigListing);
		
		  Display display = getWindowManager().getDefaultDisplay();
		  	@SuppressWarnings("deprecation")
			int height = display.getHeight();
		    @SuppressWarnings("deprecation")
			int width = display.getWidth();
			
			// Buckets by display height in pixels: 1280 gives 800x100 and 800 gives 230x40. The
			// next test holds only up to 320, so 300 gives 170x35.
			if(height>=1220){
				maxWidthImageAdTwig = 800;
				maxHeightImageAdTwig = 100;
		
			}
			else if(480<=height  && height < 1220){
				maxWidthImageAdTwig = 230;
				maxHeightImageAdTwig = 40;
			
			}
			else if(height<=320 && height<480){
				maxWidthImageAdTwig = 170;
				maxHeightImageAdTwig = 35;
				
			}
			else if(height<480){
				maxWidthImageAdTwig = 90;
				maxHeightImageAdTwig = 20;
			}
			
			
		sugerencias = new ArrayList<String>();
		sugerencias.clear();				
		
	    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    
	    // Registered for both the network and GPS providers by callWebService, so the first fix
	    // from either one reaches this method.
	    locationListener = new LocationListener() {
	        public void onLocationChanged(Location location) {	        	
	        	removeDialog(LOCATING);
	        	showDialog(WAITING);
	        	
	        	Log.i("PA.COM", "Usuario localizado");
	        	
	        	// Once a fix has been used, onPreExecute of CallPublicar removes the updates;
	        	// working also being cleared stops a fix already queued from starting a second
	        	// request.
	        	if(working){
	        		if(calculateGPS){
	        			userLocation = location;
			        	consulta.setLatitud(userLocation.getLatitude()+"");
			        	consulta.setLongitud(userLocation.getLongitude()+"");
		        		new CallPublicar().execute();	        		
		        		calculateGPS = false;
	        		}else{	        				        	
	        			new CallPublicar().execute();
	        		}
	        		working = false;
	        	}
	        }

	        public void onStatusChanged(String provider, int status, Bundle extras) {}

	        public void onProviderEnabled(String provider) {}

	        public void onProviderDisabled(String provider) {}
	    };
	    
		// Must be set before the initLogic call below, because a GPS search reads the country code
		// from these preferences.
		preferences = getSharedPreferences("preferencias_publicar.com", MODE_PRIVATE);
	    
		arrayAdapter = new AdvertisesArrayAdapter(getApplicationContext(), resultados, height, preferences, getApplication(),"branch_with_filter");
	    sugerenciasAdapter = new SugerenciasArrayAdapter(getApplicationContext(), sugerencias);
	    lstResultados.setAdapter(arrayAdapter);	    
	    lstResultados.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3){
				// position indexes resultados directly because the adapter was built on that list.
				Advertise selectedAdvertise = resultados.get(position);
				Intent launcher = new Intent(getApplication(), VistaDetallada.class);
				launcher.putExtra("id", selectedAdvertise.getId());
				launcher.putExtra("titulo", selectedAdvertise.getCommercialName());
				launcher.putExtra("latitud", selectedAdvertise.getLatitud());
				launcher.putExtra("longitud", selectedAdvertise.getLongitud());
				launcher.putExtra("email", selectedAdvertise.getEmail());
				launcher.putExtra("web", selectedAdvertise.getWeb());
				launcher.putExtra("lema", selectedAdvertise.getLema());
				launcher.putExtra("rating", selectedAdvertise.getRaiting());
				launcher.putExtra("logo", selectedAdvertise.getLogo());
				launcher.putExtra("llamegratis", selectedAdvertise.getLlameGratis());
				launcher.putExtra("fotos", selectedAdvertise.getFotos());
				launcher.putExtra("direccion", selectedAdvertise.getDireccion());
				// The first of the advert's phones is sent as the main phone, or an empty string
				// when it has none.
				if(selectedAdvertise.getTotalPhones().size() > 0)
					launcher.putExtra("telefono", selectedAdvertise.getTotalPhones().get(0));
				else
					launcher.putExtra("telefono","");
				launcher.putExtra("telsecundario", selectedAdvertise.getSecundaryPhone());
				launcher.putExtra("domicilios", selectedAdvertise.getDomicilioPhone());						
				launcher.putExtra("bitmap", selectedAdvertise.getImagen());	
				launcher.putExtra("categoria", categoria);				
				launcher.putExtra("compId", selectedAdvertise.getCompId());	
				launcher.putExtra("branchId", selectedAdvertise.getBranchId());
				launcher.putStringArrayListExtra("totalPhones", (ArrayList<String>) selectedAdvertise.getTotalPhones());
				launcher.putExtra("city", selectedAdvertise.getCityName());
				launcher.putExtra("branch_with_filter", "branch_with_filter");
				startActivity(launcher);				
			}
		});
	    
	    // Trace, assuming the first page is 1: the first page's 20 rows make totalItemCount 20 >
	    // previousTotal 0, so the page goes to 2 and loading clears. Reaching row 20 with a total
	    // above 20 requests page 2 and sets loading again. The next page raises the count to 40,
	    // which moves the page to 3.
	    lstResultados.setOnScrollListener(new AbsListView.OnScrollListener() {
		    
			private boolean loading = true;
			
		    public void onScrollStateChanged(AbsListView view, int scrollState) {}

		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		       if(loading) {
		           if (totalItemCount > previousTotal) {
		               loading = false;
		               previousTotal = totalItemCount; 
		               consulta.setPage(consulta.getPage() + 1);
		           }else{
		        	   loading = true;
		           }
		       }

		       // Further requests need the last row to be visible and the search to have more
		       // results than resultados already holds.
		       if(!loading && (firstVisibleItem + visibleItemCount) >= totalItemCount && cantidadTotalResultados > resultados.size() && consulta != null
		    		   && cantidadTotalResultados > resultados.size()){
		           working = true;
		           callWebService();
		           loading = true;
		       }
		    }
		 });
	    
	    lstSugerencias.setAdapter(sugerenciasAdapter);
	    // A suggestion opens a new results screen that repeats the current city, country and
	    // coordinates with the suggestion as the criterion.
	    lstSugerencias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent launcher = new Intent(getApplicationContext(), Resultados.class);
				launcher.putExtra("parametro", sugerencias.get(position));
				launcher.putExtra("ciudad", consulta.getCiudad());
				launcher.putExtra("gps", consulta.isGpsCall());
				launcher.putExtra("pais", consulta.getPais());
				launcher.putExtra("latitud", consulta.getLatitud());
				launcher.putExtra("longitud", consulta.getLongitud());			    
				startActivity(launcher);
			}
		});		
	    
	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
	    lblResultados.setTypeface(tf);				
		
			initLogic();

		// Checked by onCreate right after setupGUI returns.
		petition = true;
		
				//Registros para adtwig.

					
				if(width >=320 && width < 480)
					maxHeightImageAdTwig = 40;
				// These checks run in order and later matches overwrite earlier ones: width 400
				// matches both the 320–479 and 380–719 ranges and ends with 60, while 1080 gives
				// 135.
				if(width >=380 && width < 720)
					maxHeightImageAdTwig = 60;
				
				if(width >=720 && width < 1080)
					maxHeightImageAdTwig = 90;
				if(width >=1080)
					maxHeightImageAdTwig = 135;
				AdTwigLibrary adTwig = new AdTwigLibrary(this);
					adTwig.setKeyApp(getResources().getString(R.string.AdTwigKeyApp));
					adTwig.setSpace(getResources().getString(R.string.AdTwigLocationResultados));
					adTwig.setAdvertiseType(getResources().getString(R.string.AdTwigAdTypeListing));
				
				// A linked search uses the concept and city from the link; otherwise the criterion
				// and city come from the query built by initLogic above.
				if(conceptoWeb != null)
					adTwig.setCriteria(Utils.convertUTF8Strings(conceptoWeb)+"-"+ciudadWeb);
				else
					adTwig.setCriteria(Utils.convertUTF8Strings(consulta.getCriterio())+"-"+consulta.getCiudad());
					
				adTwig.startListingAdTwig(linearLayoutAdTwigListing, maxWidthImageAdTwig, maxHeightImageAdTwig);
		
	}
	
	@SuppressWarnings("deprecation")
	private void initLogic() {
		String pais = "";
		Bundle data = getIntent().getExtras();
		
		
		// Without a link the extras must exist and carry "parametro", "gps" and "pais".
		if(dataUri == null)
		{			
			consulta = new Consulta();
			String criterioDeBusqueda = data.getString("parametro");
			consulta.setCriterio(criterioDeBusqueda);
			consulta.setGpsCall(data.getBoolean("gps"));
			// A "pais" value that is not an integer throws NumberFormatException here.
			num = Integer.parseInt(data.getString("pais"));
			
			// Codes not listed here, including 7, fall back to Colombia.
			switch (num) {
			case 1:pais = "Colombia";
			break;
			case 2:pais = "El Salvador";
			break;
			case 3:pais = "Guatemala";
			break;
			case 4:pais = "Panama";
			break;
			case 5:pais = "Nicaragua";
			break;
			case 6:pais = "Ecuador";
			break;
			case 8:pais = "Costa Rica";
			break;
			default:
				pais = "Colombia";
				break;
			}
			
			consulta.setPaisName(pais);
			if(!consulta.isGpsCall()){
				consulta.setCiudad(data.getString("ciudad"));
				consulta.setPais(data.getString("pais"));
				consulta.setPageName("home");
			}else{
				// A nearby search takes its country from the saved "pais" preference (default "1")
				// and sets no city.
				consulta.setPais(preferences.getString("pais", "1"));
				consulta.setPageName("Cerca de Mí");
				// These flags make the location listener copy the first fix into the query and
				// start the request.
				working = true;                 
				calculateGPS = true;
			}	
			
			callWebService();
		}else{
			consulta = new Consulta();
			String criterioDeBusqueda = conceptoWeb;

			consulta.setCriterio(criterioDeBusqueda);
			// Because gpsCall is false here, the link path always takes the first branch below.
			consulta.setGpsCall(false);
			
			String paisPC;
			// Matches the first host label cut out in onCreate; any other label counts as Colombia
			// with code "1".
			switch (paisWebAlias) {
			case "co":pais = "Colombia";
					  paisPC = "1";
			break;
			case "sv":pais = "El Salvador";
					  paisPC = "2";
			break;
			case "gt":pais = "Guatemala";
					  paisPC = "3";
			break;
			case "pa":pais = "Panama";
					  paisPC = "4";
			break;
			case "ni":pais = "Nicaragua";
					  paisPC = "5";
			break;
			case "ec":pais = "Ecuador";
					  paisPC = "6";
			break;
			case "costa-rica":pais = "Costa Rica";
					  paisPC = "8";
			break;
			default:
				pais = "Colombia";
				paisPC = "1";
			break;
			}
			
				
			consulta.setPaisName(pais);
			countrySugestios = pais;
			if(!consulta.isGpsCall()){
				consulta.setCiudad(ciudadWeb);
				consulta.setPais(paisPC);
				consulta.setPageName("home");
			}else{
				consulta.setPais(paisPC);
				consulta.setPageName("Cerca de Mí");
				working = true;                 
				calculateGPS = true;
			}			
			callWebService();
		}
	}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean haveInternet(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        
        if (info == null || !info.isConnected())
        	return false;
        
        return true;
	}
	
	/**
	 * Without a connection only a toast is shown; no dialog opens and no request starts.
	 */
	private void callWebService() {
		
		if(haveInternet()){
			
			// A nearby search needs the GPS provider enabled, even though it also listens to the
			// network provider; otherwise the screen closes after the toast.
			if(consulta.isGpsCall()) {
				if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){        		
					// Only the first page waits for a fix; later pages reuse the coordinates
					// already stored in consulta.
					if(consulta.getPage() == 1){
						showDialog(LOCATING);
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
					}else{
						showDialog(WAITING);
						new CallPublicar().execute();
					}
				}else{
					Toast.makeText(getApplicationContext(), "Su GPS está deshabilitado, habilitelo en los ajutes del celular.", Toast.LENGTH_LONG).show();
					finish();
				}
			}else{
				showDialog(WAITING);
				// May be null when no network fix is known; CallPublicar checks for null before
				// using it.
				userLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				new CallPublicar().execute();
			}
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}
		
	}	
	
	//Anuncio para mostrar al estar en primer plano con OneSignal.
		@Override
		public void notificationReceived(OSNotification notification) {
		    // Stores the title, body and landing url in fields that showAlertOneSignal reads later
		    // on the UI thread.
		    JSONObject data = notification.payload.additionalData;
		    title = notification.payload.title;
		    content = notification.payload.body;
		    
		     if (data != null) {
		         try {
					// Without a "landing" key, url becomes "sinlanding". While url is null,
					// showAlertOneSignal shows nothing.
					url = data.getString("landing");
				} catch (JSONException e) {					
					e.printStackTrace();
					url = "sinlanding";
				}
		     } else {
		    	 url="sinlanding";
		     }

			// The extra thread only posts showAlertOneSignal to the UI thread, where dialogs must
			// be built.
			Thread thread = new Thread() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAlertOneSignal();
						}
					});

				}
			};
			thread.start();	    
		}
		
		private void showAlertOneSignal() {
			// A closed screen shows no dialog: its window is gone.
			if (isFinishing())
				return;
			// A real landing url gets a dialog that opens it; the "sinlanding" marker gets an
			// informative dialog with a single button.
			if(url != null && !url.equalsIgnoreCase("sinlanding")){
			
			 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		      builder.setTitle(title);		      
		        builder.setMessage(content)
		        .setCancelable(false)
		        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		            public void onClick(final DialogInterface dialog, final int id) {
		            			            	    	
		            	Intent intent = new Intent(getApplicationContext(), LandingPage.class);
		            	// NEW_TASK is needed because the intent is started from the application
		            	// context, and REORDER_TO_FRONT brings an open LandingPage forward instead
		            	// of stacking another one.
		            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            	intent.putExtra("url", url);
		            	startActivity(intent);
		            }
		        })
		        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		            public void onClick(final DialogInterface dialog, final int id) {
		                 dialog.cancel();
		            }
		        });
		        		final AlertDialog alert = builder.create();
		        alert.show();  
			}
			else if(url !=null && url.equalsIgnoreCase("sinlanding")){
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			      builder.setTitle(title);		      
			        builder.setMessage(content)
			        .setCancelable(false)
			        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			            public void onClick(final DialogInterface dialog, final int id) {
			                          	    	                        	
			            	dialog.cancel();
			            }
			        });			        		
			        		final AlertDialog alert = builder.create();
			        alert.show();
			}
		}//Termina alert OneSignal.
	
	@SuppressWarnings("deprecation")
	private void dataResult(){
		// For example, 42 results for "hoteles" in Bogotá show as 42, the cantidad_resultados
		// text, then "hoteles en Bogotá"; a nearby search ends with "Cerca de Mí" instead of the
		// city.
		if(!consulta.isGpsCall())
			lblResultados.setText(cantidadTotalResultados + " " + getResources().getString(R.string.cantidad_resultados) + " " + consulta.getCriterio() + " en " + consulta.getCiudad());
		else
			lblResultados.setText(cantidadTotalResultados + " " + getResources().getString(R.string.cantidad_resultados) + " " + consulta.getCriterio() + " Cerca de Mí ");
	}
	
	/**
	 * Downloads the logo of each advert from a start index onward, publishing each bitmap to the
	 * UI thread, where it is stored on the advert and the list is refreshed.
	 */
	private class ImageLoader extends AsyncTask<Void, Bitmap, Void>{
		
		/**
		 * Queue of row indexes filled by the background thread before each publish and drained by
		 * onProgressUpdate; progress updates arrive in publish order, so the head always matches
		 * the bitmap being delivered.
		 */
		private List<Integer> aux = Collections.synchronizedList(new ArrayList<Integer>());
		/**
		 * First row of the newest page; for example, 20 earlier rows plus a 20-row page gives
		 * indexes 20 to 39.
		 */
		private int auxIndex = 0;
		// Copied on the UI thread, so a later page appending to resultados does not race the loop.
		private List<Advertise> cargar = new ArrayList<Advertise>(resultados);
		
		public ImageLoader(int auxIndex){
			this.auxIndex = auxIndex;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			loadingImages = true;
			for(int i=auxIndex; i<cargar.size() && loadingImages; i++){				
				URL imageURL;
				try {
					imageURL = new URL(cargar.get(i).getLogo());
					HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();            
		            conn.setDoInput(true);
		            conn.connect();		            
		            InputStream is = conn.getInputStream();		            
		            // decodeStream returns null for data it cannot decode, and that null is still
		            // published for the row.
		            Bitmap image = BitmapFactory.decodeStream(is); 	            		            
		            // A failed download adds no index and publishes nothing, so the queue stays
		            // aligned with the bitmaps.
		            aux.add(i);
		            publishProgress(image);   
				} catch (MalformedURLException e) {
					Log.i("La advertise " + cargar.get(i).getName(), "No posee una imagen valida - " + cargar.get(i).getLogo());
					e.printStackTrace();
				} catch (IOException e) {
					Log.i(cargar.get(i).getName(), "Error descargando la imagen");	
					e.printStackTrace();
				} catch (NullPointerException e){
					Log.i(cargar.get(i).getName(), "No posee una imagen");	
					e.printStackTrace();
				}				
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate (Bitmap... bitmap){
			super.onProgressUpdate(bitmap);
			try{
				// The index is valid in resultados as well, because that list only grows after the
				// copy was taken.
				resultados.get(aux.get(0)).setImagen(bitmap[0]);
				this.aux.remove(0);
				if(arrayAdapter.getCount() > 0)
					arrayAdapter.notifyDataSetChanged();
			}catch(Exception e){
				e.printStackTrace();
			}				
		}
	}
	
	/**
	 * Runs one page request; its RestClient is kept in the shared field so onPostExecute can read
	 * the total, recommendations and category from the same call.
	 */
	private class CallPublicar extends AsyncTask<Void, Void, Boolean>{
		
		private ArrayList<Advertise> currentResults;
		
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
			
			// Stops location updates before the request, so further fixes cannot start more loads.
			if(locationManager != null && locationListener != null)
				locationManager.removeUpdates(locationListener);
			
			restClient = new RestClient(consulta, preferences, "buscador_to_restclient");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on the background thread; a null list counts as failure.
			currentResults = restClient.callWebService();
			Boolean b;
			
			if(currentResults != null){
				// Any non-null list, even an empty one, counts as success, and the total is read
				// from the same client.
				if(currentResults.size() >= 0){					
					cantidadTotalResultados = restClient.getCantidadTotalResultados();
					b = true;
				}
				else
					b = false;
			}
			else
				b = false;
			
			return b;
		}		
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				
				// The suggestions list is the adapter's, so it changes here on the UI thread.
				sugerencias.clear();
				sugerencias.addAll(restClient.getRecomendaciones());
				
				// Index of the first new row, passed to ImageLoader so only this page's logos are
				// downloaded.
				int resultadosAnteriores = resultados.size();
				int cantidadResultados = currentResults.size();
				
				for(int i=0; i<cantidadResultados; i++){
					Advertise aux = currentResults.get(i);
					// For a search that is not nearby, with a known location, a row with
					// coordinates gets an empty distance.
					if(aux.getLatitud().length() > 0 && userLocation != null && !consulta.isGpsCall())
						aux.setDistance("");
					
					resultados.add(aux);
				}
				
				// On the first page with a total of zero, the label is still filled so it shows
				// the zero count, 3.5 s later and without blocking the UI thread.
				if(consulta.getPage() < 2 && cantidadTotalResultados == 0){
					lblResultados.postDelayed(new Runnable() {
						public void run() {
							dataResult();
						}
					}, 3500);
				}
					
				if(cantidadResultados > 0)
					dataResult();
					
				arrayAdapter.notifyDataSetChanged();				
				sugerenciasAdapter.notifyDataSetChanged();
				
				if (sugerencias.size() < 1) { 
					btnSugerencias.setVisibility(View.GONE);
				}else{
					btnSugerencias.setVisibility(View.VISIBLE);
				}

				// Saves the search to the local history only for searches that are not nearby and
				// have no similar entry for the same criterion and city.
				DbHelper dbHelper = new DbHelper(getApplicationContext());
				if(!dbHelper.getSimilar(consulta.getCriterio(), consulta.getCiudad()) && !consulta.isGpsCall())
					dbHelper.addConsulta(consulta);
					
				if(consulta.isGpsCall())
					removeDialog(LOCATING);
					
				removeDialog(WAITING);
				
				categoria = restClient.getCategoria();		    	
				// A new loader starts for each page, and the field then refers only to the latest
				// one.
				imageLoader = new ImageLoader(resultadosAnteriores);
				imageLoader.execute();
			}
			else{
				removeDialog(WAITING);
				removeDialog(LOCATING);
				// Rolls back the page that the scroll listener advanced, and lets the listener
				// advance it again, so the next scroll asks for the same page again.
				consulta.setPage(consulta.getPage() - 1);
				previousTotal = 0;
				
				// When no page has ever loaded, the saved country name decides between the
				// no-results alert and a toast that closes the screen.
				if(resultados.size() == 0){
					if(preferences.getString("paisName", "Colombia").equals("Colombia") || preferences.getString("paisName", "Colombia").equals("Guatemala")){
						showDialog(NO_RESULTS);
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_results_try_again), Toast.LENGTH_LONG).show();
						finish();
					}
				}

			}
		}
		
	}

}
