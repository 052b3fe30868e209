/*
 * An Android map screen that searches listings near the map's center and draws each one as a
 * marker. initGUI wires the views, the map, the location listener and the suggestion adapter.
 * Every search path (the Enter key, the search button, a camera move, or the first location fix
 * while a search is pending) goes through buscar, which builds a Consulta from the criterion, the
 * city and the stored map center, then runs CallPublicar in the background if a network is
 * connected. CallPublicar's results replace resultados, drawAdvertise adds a marker for each entry
 * with parseable coordinates, and tapping a marker's info window opens the detail screen for the
 * matching entry. The firstLocation and working flags tie location updates to pending searches,
 * while onCreate also sets up Analytics, a banner ad and OneSignal notifications.
 */
package com.pellelix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.pellelix.pojos.Advertise;
import com.pellelix.pojos.Consulta;
import com.pellelix.utilities.AsyncImageLoader;
import com.pellelix.utilities.AutoCompleteAdapter;
import com.pellelix.wsclient.RestClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Mapa extends FragmentActivity implements View.OnClickListener,
		GoogleMap.OnCameraChangeListener, OneSignal.NotificationReceivedHandler {
	/**
	 * Center of the map camera, written by onCameraChange and sent by buscar as the query
	 * coordinates; both stay 0.0 until the first camera change.
	 */
	public double Latitud;
	public double Longitud;
	private AutoCompleteAdapter suggestionsAdapter;
	/**
	 * Length of the criterion text at the last onTextChanged call; being static, it is shared by
	 * every instance of this screen.
	 */
	public static int lengthAutoCompleteStr = 0;
	public int i;
	public String var;

	private static final String TRACKING_PREF_KEY = "trackingPreference";
	private SharedPreferences preferences;
	private static final String GA_PROPERTY_ID = "UA-00000000-0";

	/**
	 * Set by borrarAcentos to its accent-stripped result and read by the search button handler as
	 * the Analytics event category.
	 */
	static String autcriterio;

	// Value used for GA dispatch period.
	private static final int GA_DISPATCH_PERIOD = 30;

	// Whether GA dry run mode is enabled.
	private static final boolean GA_IS_DRY_RUN = false;

	// Log level for GA libary.
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	/**
	 * Static so that getGaTracker and getGaInstance work without an instance; both are null until
	 * initializeGa has run.
	 */
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;
	// Kept here because preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

	// Inicio PublicidadSlider
	private AdView adView;
	private static final String AD_UNIT_STANDARD_BANNER = "/00000000/AD_UNIT_PLACEHOLDER";
	// Fin PublicidadSlider

	public static Tracker getGaTracker() {
		return mTracker;
	}

	private ImageView imgArrow;
	private LinearLayout lnrBuscador;
	private LinearLayout lnrCiudad;
	private Button btnOtros;
	private Button btnBuscar;
	private Button btnProximoDeMi;
	private EditText txtCriterio;
	private EditText txtCiudad;

	private GoogleMap mapa;
	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog;
	 * RECONOCIMIENTO_VOZ is the request code that onActivityResult checks for voice results.
	 */
	private final int WAITING = 0;
	private final int LOCATING = 1;
	private final int LOCATING_GPS=2;
	private final int RECONOCIMIENTO_VOZ=101;
	private Consulta consulta;
	private RestClient restClient;

	/**
	 * Entries from the last successful search; drawAdvertise and formatCoordinates take indexes
	 * into this list, and the info-window listener scans it.
	 */
	private ArrayList<Advertise> resultados;

	/**
	 * Total count reported by RestClient, updated only when a search returns at least one entry.
	 */
	private int cantidadTotalResultados;

	/**
	 * True while a CallPublicar is inside its web call; doInBackground checks it before starting a
	 * request.
	 */
	private boolean loadingData;

	private LocationManager locationManager;
	private Location userLocation;
	private LocationListener locationListener;
	private MiLocationListener miLocationListener = new MiLocationListener();

	private double latitude;
	private double longitude;

	boolean markerClicked;

	// Cadena agregada para comprobacion de acento
	String criterioMinusculas;

	// Inicio OneSignal
	String url = null;
	/**
	 * Title and body of the last OneSignal notification, shown by showAlertOneSignal.
	 */
	String title = null;
	String content = null;
	// Fin OneSignal

	private TextWatcher textWatch = new TextWatcher() {
		// Reloads suggestions only when the length changes by exactly one: typing from 3 to 4
		// characters or deleting from 4 to 3 reloads, but pasting from 0 to 5 does not, though the
		// stored length still becomes 5.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Solo se recargan las sugerencias al agregar o quitar un caracter
			if (lengthAutoCompleteStr + 1 == s.length()
					|| lengthAutoCompleteStr - 1 == s.length()) {
				suggestionsAdapter.setList(s.toString());
			}
			lengthAutoCompleteStr = s.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// Para la fuente
	private Typeface tf;

	private Marker btnDetalle;

	// =============================================

	private AutoCompleteTextView txtParametro;

	private LinearLayout mapBtnsLayout;

	private Drawable indicador;

	private Drawable actualPositionIndicador;

	private GroundOverlay actualPositionOverlay;

	private GoogleMap mMap;

	// ===========================================================

	@Override
	// Codigo para Analictics
	public void onCreate(Bundle savedInstanceState) {
		// initializeGa must run before getGaTracker is used, because mTracker is only assigned
		// there; initGUI must run before the editor listener is attached, because it sets
		// txtParametro.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa);

		initializeGa();
		// Sets the screen name on the tracker first, so the app-view hit sent next carries it.
		getGaTracker().set(Fields.SCREEN_NAME, "Pacom Mapa");
		getGaTracker().send(MapBuilder.createAppView().build());

		initGUI();

		// Inicio OneSignal
		OneSignal.startInit(this).setNotificationReceivedHandler(this)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
				.init();
		// Fin OneSignal

		// Inicializar Adds
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.admapa);
		// The banner goes into the admapa container, which stays empty until an ad loads.
		layout.addView(adView);

		// Create an ad request. Check your logcat output for the hashed device
		// ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		// Fin Adds

		// InitializeMapView
		setUpMapIfNeeded();

		txtParametro.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only events carrying the Enter key code trigger a search; editor actions that
				// come with a null event do nothing here.
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					String criterio = txtParametro.getText().toString().trim();

					InputMethodManager in = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(
							txtParametro.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					if (criterio.length() > 0) {
						buscar();

						// The map is cleared after buscar has started the request. The results are
						// drawn later in onPostExecute on the UI thread, so this clear removes
						// only the old markers.
						mapa.clear();
						// Marks a search as pending, so the location listener runs buscar again
						// when it handles its first fix.
						working = true;
					}
				}
				return markerClicked;
			}
		});

	}

	// Cadena agregada para comprobacion de acento
	public static String borrarAcentos(String input) {
		// Each character of original maps to the one at the same index in ascii, so the two
		// strings must stay the same length and order; for example "Café Ñu" becomes "Cafe Nu".
		String original = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ";
		String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC";
		String output = input;
		for (int i = 0; i < original.length(); i++) {
			// Reemplazamos los caracteres especiales.
			output = output.replace(original.charAt(i), ascii.charAt(i));
			// After the last pass autcriterio holds the same text as output, because the character
			// replaced here is already gone from output.
			autcriterio = output.replace(original.charAt(i), ascii.charAt(i));
		}
		return output;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Builds the tracker for the property id with a 30-second dispatch period, no dry run and INFO
	 * logging, then applies the opt-out flag from the default preferences.
	 */
	private void initializeGa() {
		mGa = GoogleAnalytics.getInstance(this);

		// Use a tracking ID to initialize a reusable tracker
		mTracker = mGa.getTracker(GA_PROPERTY_ID);
		GAServiceManager.getInstance().setLocalDispatchPeriod(
				GA_DISPATCH_PERIOD);
		mGa.setDryRun(GA_IS_DRY_RUN);
		// Use GA log verbosity.
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		SharedPreferences userPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing trackingPreference key reads as false, so tracking stays on unless the user
		// has opted out.
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
		userPrefs
				.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
					@Override
					public void onSharedPreferenceChanged(
							final SharedPreferences sharedPreferences,
							final String key) {
						// Only the tracking key toggles opt-out; changes to any other preference
						// are ignored.
						if (key.equals(TRACKING_PREF_KEY)) {
							GoogleAnalytics
									.getInstance(getApplicationContext())
									.setAppOptOut(
											sharedPreferences.getBoolean(key,
													false));
						}
					}
				});
	}

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing once mMap is set; otherwise it tries again to get the map that was
		// unavailable at creation.
		setUpMapIfNeeded();
		// Updates stopped by onPause start again until the first fix has been handled.
		if (!firstLocation) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause, which always comes first, has removed locationListener too; onResume registers
		// it again while no fix has been handled.
		locationManager.removeUpdates(miLocationListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both listeners are removed so that no location updates arrive while the screen is
		// paused.
		locationManager.removeUpdates(miLocationListener);
		locationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onDestroy() {
		// Removes the listener before the activity is torn down, so no further fix reaches the
		// destroyed screen.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * mMap is a second reference to the same fragment's map as mapa; the null check makes sure the
	 * camera listener is registered once, and a null result from getMap leaves mMap null so a
	 * later call can retry.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapview)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		mMap.setOnCameraChangeListener(this);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Every camera move updates the query center and starts a new search, so panning or
		// zooming runs a request each time. The old markers are cleared, as a button search does.
		Latitud = position.target.latitude;
		Longitud = position.target.longitude;

		InputMethodManager in = (InputMethodManager) getSystemService(

				Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(

				txtParametro.getApplicationWindowToken(),

				InputMethodManager.HIDE_NOT_ALWAYS);

		this.buscar();
		// Clears the previous markers right after the request is started; the new results are
		// drawn later.
		mapa.clear();
		working = true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the city row. Opening it reloads the saved "ciudad" preference, defaulting to
		// "Bogotá", so any unsaved edit in the field is replaced.
		case R.id.btnOtrosMapa:
			if (lnrCiudad.getVisibility() == View.GONE) {
				lnrCiudad.setVisibility(View.VISIBLE);
				txtCiudad.setText(preferences.getString("ciudad", "Bogotá"));
			} else {
				lnrCiudad.setVisibility(View.GONE);
			}
			txtCiudad.requestFocus();
			break;
		case R.id.btnBuscarMapa:
			// Sends a search event whose category is the lower-cased, accent-stripped criterion,
			// then hides the panel and the keyboard before searching.
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			// borrarAcentos sets autcriterio, the event category, from this search's criterion.
			borrarAcentos(txtCriterio.getText().toString().trim().toLowerCase());
			easyTracker.send(MapBuilder.createEvent(autcriterio, "Map",
					"Busqueda", null).build());

			lnrBuscador.setVisibility(View.GONE);

			imgArrow.setImageResource(R.drawable.down);
			InputMethodManager in = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(
					txtParametro.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			buscar();
			mapa.clear();
			working = true;

			break;
		// Toggles the search panel, showing the up arrow while it is visible and the down arrow
		// while it is hidden.
		case R.id.imgArrow:

			if (lnrBuscador.getVisibility() == View.GONE) {
				lnrBuscador.setVisibility(View.VISIBLE);
				imgArrow.setImageResource(R.drawable.up);
			} else {
				lnrBuscador.setVisibility(View.GONE);
				imgArrow.setImageResource(R.drawable.down);
			}
			break;
		}
	}

	/**
	 * Builds an indeterminate, cancelable progress dialog for each of the three ids and returns
	 * null for any other id. The cancel listeners are empty, so cancelling only dismisses the
	 * dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case WAITING:
			dialog = new ProgressDialog(this);
			dialog.setTitle("");
			dialog.setMessage(getResources().getString(R.string.actualizando));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			break;
		case LOCATING:
			dialog = new ProgressDialog(this);
			dialog.setTitle("");
			dialog.setMessage(getResources().getString(R.string.localizando));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		case LOCATING_GPS:
		    dialog = new ProgressDialog(this);
		    dialog.setTitle("");
		    dialog.setMessage(getResources().getString(R.string.localizando));
		    dialog.setIndeterminate(true);
		    dialog.setCancelable(true);
		    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		     @Override
		     public void onCancel(DialogInterface dialog) {

		     }
		    });
		    break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles only successful voice-recognition results; the first match is taken as the best
		// one.
		if (requestCode == RECONOCIMIENTO_VOZ && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Fills the criterion without starting a search, so the user still has to trigger it.
			if (matches.size() > 0) {
				txtCriterio.setText(matches.get(0));
			}

		}
	}

	public void initGUI() {
		// txtParametro and txtCriterio are both looked up from txtParametroMapa, so they are the
		// same view: the autocomplete field is also the search criterion.
		txtParametro = (AutoCompleteTextView) findViewById(R.id.txtParametroMapa);
		// Obtener el mapa
		mapa = ((SupportMapFragment) getSupportFragmentManager()

		.findFragmentById(R.id.mapview)).getMap();
		mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		mapa.getUiSettings().setZoomControlsEnabled(true);
		mapa.getUiSettings().setCompassEnabled(true);
		mapa.setMyLocationEnabled(true);
		// Ubicar zoom del mapa

		CameraUpdate camUpd1 = CameraUpdateFactory
				.newLatLngZoom(

				new LatLng(4.680455, -74.062014), 15);

		// The camera opens at fixed coordinates at zoom 15 until the first location fix moves it.
		mapa.moveCamera(camUpd1);

		imgArrow = (ImageView) findViewById(R.id.imgArrow);

		// inicializar para el lanzamietno de inicio
		lnrBuscador = (LinearLayout) findViewById(R.id.lnrBuscador);
		lnrCiudad = (LinearLayout) findViewById(R.id.lnrCiudadMapa);
		txtCriterio = (EditText) findViewById(R.id.txtParametroMapa);
		txtCiudad = (EditText) findViewById(R.id.txtCiudadMapa);
		btnProximoDeMi = (Button) findViewById(R.id.btnProximoDeMiMapa);
		btnOtros = (Button) findViewById(R.id.btnOtrosMapa);
		btnBuscar = (Button) findViewById(R.id.btnBuscarMapa);

		btnProximoDeMi.setOnClickListener(this);
		btnOtros.setOnClickListener(this);
		btnBuscar.setOnClickListener(this);

		indicador = getResources().getDrawable(R.drawable.indicador);

		actualPositionIndicador = getResources().getDrawable(
				R.drawable.actual_position_indicator);

		imgArrow.setOnClickListener(this);

		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// On its first fix the listener centers the camera, shows the locating dialog, records the
		// fix, and then unregisters itself. If GPS is off it shows a toast instead of centering a
		// second time. firstLocation becomes true on both paths, and also after any exception, so
		// onResume no longer registers updates.
		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Ubicar zoom del mapa
				if (firstLocation == false) {

					CameraUpdate camUpd1 = CameraUpdateFactory
							.newLatLngZoom(

							new LatLng(
									location.getLatitude(),
									location.getLongitude()), 15);

					mapa.moveCamera(camUpd1);
				}

				// The dialog is shown only for the first fix; the working check below removes it
				// again.
				if (firstLocation == false) {
					showDialog(LOCATING_GPS);
				}

				// Stores the fix so that the GPS branch below centers on this callback's location.
				setUserLocation(location);
				try {


					// userLocation is the fix passed to this callback.
					if(locationManager.isProviderEnabled(
					  LocationManager.GPS_PROVIDER)){
					 Double latitude = userLocation.getLatitude();
					 Double longitude = userLocation.getLongitude();
					 LatLng UBICATIONACTUAL = new LatLng(latitude, longitude);
					 mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(UBICATIONACTUAL, 15));

					 // Updates stop after this first fix on both paths, so the GPS-off toast shows
					 // once.
					 locationManager.removeUpdates(locationListener);

					}else{
					 Toast.makeText(getApplicationContext(),"Su GPS está deshabilitado, habilitelo en los ajutes del celular.",Toast.LENGTH_LONG).show();
					 locationManager.removeUpdates(locationListener);
					}
					

					// Setting the flag stops onResume from registering updates again.
					firstLocation = true;

				} catch (Exception e) {
					Log.e("Ubicacion", "Ubicacion Nula");
					firstLocation = true;
				}

				// A search started before the fix arrived is run again now, after the locating
				// dialog is removed; with no pending search, only the dialog is removed.
				if (working == true) {
					working = false;
					removeDialog(LOCATING_GPS);
					buscar();
				} else {
					removeDialog(LOCATING_GPS);
				}

			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}
		};

		// Private preferences holding "ciudad" and "paisName"; the same object is given to the
		// suggestion adapter and to each RestClient.
		preferences = getSharedPreferences("preferencias_publicar.com",

				Context.MODE_PRIVATE);
		// Text Change para el Autocomplete
		txtCiudad.setText(preferences.getString("ciudad", "Bogotá"));
		suggestionsAdapter = new AutoCompleteAdapter(getApplicationContext(),

				preferences);
		txtParametro.setAdapter(suggestionsAdapter);
		txtParametro.addTextChangedListener(textWatch);

		// Both providers are registered with zero minimum time and distance, so whichever fix
		// arrives first is handled and the listener is then removed.
		locationManager.requestLocationUpdates(

				LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

		locationManager.requestLocationUpdates(

				LocationManager.GPS_PROVIDER, 0, 0, locationListener);

		// Preloads the last GPS fix, which can be null; the first fix delivered to the listener
		// replaces it.
		userLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		resultados = new ArrayList<Advertise>();

		// The new list is already empty, so this clear has no effect.
		resultados.clear();

		// ----------------Fuente------------------

		tf = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
		txtCriterio.setTypeface(tf);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// An Enter key release that reaches the activity clears the criterion and hides the
		// keyboard instead of searching.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			txtCriterio.setText("");
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(txtCriterio.getWindowToken(), 0);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	// Ubicacion Actual
	private void setUserLocation(Location location) {
		userLocation = location;
	}

	// ------------------------------ Inicio maps-------------------------

	// Representacion graficas de los resultados de busqueda en el mapa
	public void drawAdvertise(final int i) {

		// Entries whose coordinates do not parse as doubles get no marker.
		if (formatCoordinates(i)) {

			// The index must refer to an entry that is already in resultados; onPostExecute passes
			// the index of the entry it has just added.
			Double latitude = Double.parseDouble(resultados.get(i)
					.getLatitud());
			Double longitude = Double.parseDouble(resultados.get(i)
					.getLongitud());
			// Creamos el punto correspondiente a las coordenadas
			LatLng point = new LatLng(latitude, longitude);

			// Creamos el marcador en el mapa con un texto descriptivo y una
			// imagen
			// acorde
			if (!"".equals(resultados.get(i).getMainPhone())) {
				// The snippet shows the address plus the phone when the main phone is not an empty
				// string, for example "Calle 1 Tel: 555".
				mapa.addMarker(new MarkerOptions()

				.position(point)

				.title(resultados.get(i).getCommercialName())

				.snippet(
						resultados.get(i).getDireccion()
								+ " Tel: "
								+ resultados.get(i).getMainPhone())

				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.indicador)));
			} else {
				mapa.addMarker(new MarkerOptions()

				.position(point)

				.title(resultados.get(i).getCommercialName())
						.snippet(resultados.get(i).getDireccion())

						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.indicador)));
			}

			// The map holds a single info-window listener, so each call replaces it with an equal
			// one that scans the whole list.
			mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					for(int i=0;i<resultados.size();i++){
						Advertise selectedAdvertise = resultados.get(i);
						// The marker is matched by its position against the parsed coordinates, so
						// "4.680" matches 4.68. Every matching entry starts its own detail screen.
						if(formatCoordinates(i) && marker.getPosition().latitude == Double.parseDouble(selectedAdvertise.getLatitud())
								&& marker.getPosition().longitude == Double.parseDouble(selectedAdvertise.getLongitud())){
						Intent launcher = new Intent(getApplication(),
								VistaDetallada.class);
						launcher.putExtra("id", selectedAdvertise.getId());
						launcher.putExtra("titulo",
								selectedAdvertise.getCommercialName());
						launcher.putExtra("latitud", selectedAdvertise.getLatitud());

						launcher.putExtra("longitud",
								selectedAdvertise.getLongitud());

						launcher.putExtra("email", selectedAdvertise.getEmail());

						launcher.putExtra("web", selectedAdvertise.getWeb());

						launcher.putExtra("lema", selectedAdvertise.getLema());

						launcher.putExtra("logo", selectedAdvertise.getLogo());

						launcher.putExtra("rating",
								selectedAdvertise.getRaiting());

						launcher.putExtra("llamegratis",
								selectedAdvertise.getLlameGratis());

						launcher.putExtra("fotos", selectedAdvertise.getFotos());

						launcher.putExtra("direccion",
								selectedAdvertise.getDireccion());

						launcher.putExtra("telefono",
								selectedAdvertise.getMainPhone());

						launcher.putExtra("telsecundario",
								selectedAdvertise.getSecundaryPhone());

						launcher.putExtra("domicilios",
								selectedAdvertise.getDomicilioPhone());

						launcher.putExtra("bitmap", selectedAdvertise.getImagen());

						launcher.putExtra("categoria", "");

						launcher.putExtra("city", selectedAdvertise.getCityName());
						launcher.putStringArrayListExtra("totalPhones",
								(ArrayList<String>) selectedAdvertise
										.getTotalPhones());

						launcher.putExtra("compId",
								selectedAdvertise.getCompId());
						startActivity(launcher);
						}
					}
				}
			});

		}

	}

	/**
	 * Only checks that both coordinate strings parse as doubles; null values, malformed text or an
	 * index outside the list all land in the catch and give false.
	 */
	private boolean formatCoordinates(final int i) {
		boolean success;
		try {
			Double.parseDouble(resultados.get(i).getLatitud());
			Double.parseDouble(resultados.get(i).getLongitud());

			success = true;

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		return success;

	}

	// Inicio ventanaError
	private boolean haveInternet() {
		// True only when an active network exists and reports itself as connected.
		NetworkInfo infoAvailableNetworks = ((ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (infoAvailableNetworks != null) {
			if (infoAvailableNetworks.isConnected()) {
				return true;
			}
		}
		return false;
	}

	private void callWebService() {
		// A new CallPublicar is created for each search, since an AsyncTask instance can be
		// executed only once.
		if (haveInternet() == true) {
			CallPublicar callPublicar = new CallPublicar();
			callPublicar.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	// //Fin ventanaError

	protected boolean isRouteDisplayed() {
		return false;
	}

	// ------------------------------ Fin maps-------------------------

	private boolean firstLocation = false;
	private boolean working = false;

	/**
	 * Checks the criterion first and then the city. An empty criterion shakes its field and
	 * reopens the search panel; an empty city shakes the city field. In both cases no request is
	 * made.
	 */
	private void buscar() {
		// Removes the LOCATING dialog if it is showing.
		removeDialog(LOCATING);
		String criterio = txtCriterio.getText().toString().trim();
		String ciudad = txtCiudad.getText().toString().trim();

		// Validacion variable nueva
		criterioMinusculas = criterio.toLowerCase();
		borrarAcentos(criterioMinusculas);

		// The only effect of the accent stripping just above is the update to autcriterio; the
		// query is built from the original criterion.
		if (criterio.length() > 0) {
			if (ciudad.length() > 0) {

				// Consulta
				consulta = new Consulta();
				// Country id "1" and the page name are fixed; the country name comes from the
				// "paisName" preference, defaulting to "Colombia".
				consulta.setGpsCall(true);
				consulta.setCriterio(criterio);
				consulta.setCiudad(ciudad);
				consulta.setPais("1");
				consulta.setPageName("Cerca de Mí");
				consulta.setPaisName(preferences.getString("paisName",
						"Colombia"));

				// Centro del Mapa
				try {

					// The center is sent as the decimal text of the double, so 4.680455 becomes
					// "4.680455".
					consulta.setLatitud("" + Latitud);
					consulta.setLongitud("" + Longitud);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The RestClient is built here and used later by CallPublicar on its background
				// thread.
				restClient = new RestClient(consulta, preferences,
						"mapa_to_restclient");
				lnrCiudad.setVisibility(View.GONE);
				callWebService();
			} else {
				Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.shake);
				txtCiudad = (EditText) findViewById(R.id.txtCiudadMapa);
				txtCiudad.startAnimation(shake);
			}
		} else {
			Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
			txtCriterio = (EditText) findViewById(R.id.txtParametroMapa);
			txtCriterio.startAnimation(shake);
			lnrBuscador.setVisibility(View.VISIBLE);
			imgArrow.setImageResource(R.drawable.up);
		}
	}

	// Thread
	private class CallPublicar extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Results of this task's own request, kept apart from resultados until onPostExecute
		 * copies them.
		 */
		private ArrayList<Advertise> currentResults;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean success;
			// loadingData stops overlapping requests. A call made while another one is running
			// returns false, and its results are never drawn. The flag is cleared once the
			// request is done, so a search queued behind it still runs.
			if (!loadingData) {
				loadingData = true;
				currentResults = restClient.callWebService();
				loadingData = false;
				// Only a non-null, non-empty list counts as success, and only then is the total
				// count read.
				if (currentResults != null) {
					if (currentResults.size() > 0) {
						cantidadTotalResultados = restClient
								.getCantidadTotalResultados();
						success = true;
					} else {
						success = false;
					}
				} else {
					success = false;
				}
			} else {
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Replaces the old results only when the new request succeeded; on failure
				// resultados and the map keep their state.
				int cantidadResultados = currentResults.size();
				resultados.clear();

				for (int i = 0; i < cantidadResultados; i++) {
					resultados.add(currentResults.get(i));
					// Each entry is drawn as soon as it is added, so size minus one is its index;
					// three results draw indexes 0, 1 and 2.
					drawAdvertise(resultados.size() - 1);
				}

				removeDialog(WAITING);
				// Starts the image loader on the same results that were just drawn.
				AsyncImageLoader imageLoader = new AsyncImageLoader(
						currentResults);

				imageLoader.execute();
			} else {
				removeDialog(WAITING);
			}

			loadingData = false;
		}
	}

	@Override
	public void notificationReceived(OSNotification notification) {
		// Keeps the title and body for the dialog; the landing URL comes from the payload's
		// additional data.
		JSONObject data = notification.payload.additionalData;
		title = notification.payload.title;
		content = notification.payload.body;

		if (data != null) {

			try {
				// If the payload has data but no "landing" key, url becomes "sinlanding". It
				// starts as null, and while it is null, showAlertOneSignal shows nothing.
				url = data.getString("landing");

			} catch (JSONException e) {
				e.printStackTrace();
				url = "sinlanding";
			}

		} else {

			url = "sinlanding";
		}

		// The new thread only posts showAlertOneSignal to the UI thread, where the dialog is built
		// and shown.
		Thread thread = new Thread() {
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

		// With a landing URL, "Aceptar" opens LandingPage with it and "Cancelar" closes the
		// dialog; the dialog cannot be dismissed any other way.
		if (url != null && !url.equalsIgnoreCase("sinlanding")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(content)
					.setCancelable(false)
					.setPositiveButton("Aceptar",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {

									Intent intent = new Intent(
											getApplicationContext(),
											LandingPage.class);
									// NEW_TASK is set because the intent is built from the
									// application context; REORDER_TO_FRONT brings an existing
									// LandingPage forward.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra("url", url);
									startActivity(intent);

								}
							})
					.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});
			final AlertDialog alert = builder.create();

			alert.show();
		} else if (url != null && url.equalsIgnoreCase("sinlanding")) {
			// Without a landing page, the dialog shows only the text and a single "Aceptar"
			// button.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			// Not cancelable, so the user must press "Aceptar" to close it.
			builder.setMessage(content).setCancelable(false)
					.setPositiveButton("Aceptar",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});
			final AlertDialog alert = builder.create();

			alert.show();
		}

	}

}
