/*
 * Runs the search home screen: the user enters a keyword, with autocomplete suggestions or speech
 * input, and a city, or taps a category button that fills in the keyword and clicks search. Each
 * search goes to Resultados as intent extras. onCreate calls setupGUI first, because the listeners
 * it adds next and onResume all use the views and the `preferences` store that setupGUI assigns.
 * After that it starts analytics, push notifications, a banner ad and a background version check.
 * Push data comes either from the launch intent's extras or from notificationReceived; it fills
 * title, content and url, and showAlertOneSignal turns them into a dialog that may open
 * LandingPage. DownloadTask reads a JSON version record and shows an update dialog when the remote
 * "Version" is higher than the built-in one.
 */
package com.pellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minotix.AdTwigLibrary.AdTwigLibrary;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.pellelix.pojos.Consulta;
import com.pellelix.utilities.AutoCompleteAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every search and category button, and as OneSignal's
 * handler for received notifications.
 */
public class Buscar extends Activity implements View.OnClickListener, OneSignal.NotificationReceivedHandler {

	/********************************** Contadores ********************************************/

	private final int WAITING = 0;

	/**
	 * Request code for the speech recognizer; onActivityResult acts only on results carrying this
	 * code.
	 */
	private final int RECONOCIMIENTO_VOZ = 101;

	private final String TRACKING_ACCOUNT = "YOUR_TRACKING_ACCOUNT";
	private final String TRACKING_SERVER = "tracking.example";
	/**
	 * Counts back presses for onBackPressed. The shown code never resets it, so every press after
	 * the first sends the user to the home screen.
	 */
	private int backButtonCount = 0;
	private SharedPreferences preferences, sharedPref;
	private SharedPreferences.Editor editor;
	/**
	 * Created in setupGUI from `preferences`; textWatch gives it the current text whenever it
	 * should refresh its list.
	 */
	private AutoCompleteAdapter suggestionsAdapter;
	// ----------------------------------Componentes de la UI
	private Button btnPeluquerias, btnRestaurantes, btnFerreterias,
			btnFloristerias, btnPizza, btnComidarapida, btnInmobiliarias,
			btnColegios, btnBuscar, btnFavoritos, btnHistorial;
	private TextView txtParametro;
	private EditText  txtCiudad;
	private TextView textViewAdvertise1, textViewAdvertise2;
	private ImageView imageViewAdvertise1, imageViewAdvertise2;
	private Button btnLupa;
	private Button btnHotelesCategoria;
	private Button btnTaxis;
	private Button setOnClickListener;
	private String city;
	private ImageButton btnProximo, btnSearchMain, btnVoice, Info;
	private LinearLayout lnrCiudad, linearLayoutComidachina, linearLayoutHoteles;
	private EditText etLugarBusquedaManual;
	private ImageView btnComidachina, btnHoteles;
	private LinearLayout lnrContainer;
	public String versionAPP;
	public String currentVersion;
	public int versionManifest;
	public int versionTienda;
	TextView txtCity;
	AdTwigLibrary adTwigOne;
	AdTwigLibrary adTwigTwo;
	/**
	 * Static and shared by all instances. borrarAcentos sets it to the accent-free text it last
	 * processed, and the btnBuscar branch sends it as the analytics event category.
	 */
	static String autcriterio;

	private TableRow tblCategorias;
	private Consulta consulta;
	Configuraciones configuraciones = new Configuraciones();
	private Animation shake, magnify;
	private AdView adView;

	private Geocoder geoCoder;
	private static final String AD_UNIT_STANDARD_BANNER = "YOUR_AD_UNIT_ID";


	/**
	 * Lower-cased copy of the last keyword searched with btnBuscar; it is passed to borrarAcentos.
	 */
	String criterioMinusculas;
	String ciudad, ciudadTemp, criterio;
	/**
	 * Push-notification data, filled from the launch extras or from notificationReceived and read
	 * by showAlertOneSignal. A null url means no dialog is shown.
	 */
	String url = null;
	String title = null;
	String content = null;

	/**
	 * Keeps the suggestion list in step with typing, one character at a time.
	 */
	private TextWatcher textWatch = new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
		}

		public void onTextChanged(CharSequence text, int arg1, int arg2,
								  int arg3) {
			// Refreshes only when the length changed by exactly one since the last call. For
			// example, "pi" to "piz" (2 to 3) refreshes, but pasting "pizza" into an empty field
			// (0 to 5) does not.
			if (lengthAutoCompleteStr + 1 == text.length()
					|| lengthAutoCompleteStr - 1 == text.length()) {
				suggestionsAdapter.setList(text.toString());
			}
			// Saves the length for the next comparison. The field is static, so it carries over
			// between instances of this screen.
			lengthAutoCompleteStr = text.length();
		}
	};

	public static int lengthAutoCompleteStr = 0;
	// Google Analytics constants

	private static final boolean GA_IS_DRY_RUN = false;
	// The following line should be changed to include the correct property id.
	private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";
	/**
	 * Passed to GAServiceManager as the local dispatch period in seconds, so queued hits go out in
	 * batches at that interval.
	 */
	private static final int GA_DISPATCH_PERIOD = 30;

	// Logging verbosity.
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	// Key used to store a user's tracking preferences in SharedPreferences.
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	/**
	 * Static so that other screens can reach these through getGaInstance and getGaTracker. Both
	 * stay null until initializeGa has run.
	 */
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;
	// Kept here because preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

	/**
	 * The order matters: setupGUI must assign the views before the listeners below use them, and
	 * initializeGa must run before getGaTracker, which returns null until then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscador);

		setupGUI();

		initializeGa();
		// Sets the screen-name parameter on the tracker, so the app-view hit sent next, and any
		// later hits, carry this name.
		getGaTracker().set("&cd", "Pacom Inicio");
		getGaTracker().send(MapBuilder.createAppView().build());

		// With in-focus display set to None, a notification that arrives while the app is open
		// reaches the user only through the dialog that notificationReceived triggers.
		OneSignal.startInit(this)
				.setNotificationReceivedHandler(this)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
				.init();

		// Create the adView
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.adhome);
		// The banner is added to the adhome container before it loads, so the ad appears in that
		// slot once loadAd completes.
		layout.addView(adView);
		// Starts the version check in the background. It runs only when a Wi-Fi or mobile network
		// is connected.
		checkVersion();

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		adView.loadAd(adRequest);
		ImageButton next = (ImageButton) findViewById(R.id.Info);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent launcher = new Intent(getApplicationContext(),
						Info.class);
				// Started with request code WAITING; onActivityResult ignores this result because
				// it handles only RECONOCIMIENTO_VOZ.
				startActivityForResult(launcher, WAITING);
			}
		});
		TextView btn = (TextView) findViewById(R.id.txtParametro2);
		btn.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
			}
		});

		// Gets the same view that setupGUI already assigned to this field.
		txtParametro = (EditText) findViewById(R.id.txtParametro2);



		// Only a key event with ENTER triggers a search. IME action buttons that send a null event
		// do nothing here. Returning false lets the field keep its default handling of the key.
		txtParametro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					btnBuscar.performClick();
				}
				return false;
			}
		});

		etLugarBusquedaManual.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					btnBuscar.performClick();
				}
				return false;
			}
		});

		// Recibo los datos que vienen desde mi aplicacion
		Bundle bundle = getIntent().getExtras();

		// Extras are present when the screen is opened with push data, so the dialog is shown
		// right away. A bundle without "url" leaves url null, and no dialog appears.
		if (bundle != null) {
			this.title = bundle.getString("title");
			this.content = bundle.getString("content");
			this.url = bundle.getString("url");
			showAlertOneSignal();
		}

		System.out.println("OneSignal clase Buscar url " + url);
		System.out.println("OneSignal clase Buscar title " + title);
		System.out.println("OneSignal clase Buscar content " + content);

	}

	/**
	 * Does nothing when there is no connection, so the update prompt can only appear when the app
	 * starts online.
	 */
	private void checkVersion() {
		{
			if (this.haveInternet()) {
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.execute("http://appsversion.company.example/1");

			}
		}
	}

	/**
	 * The tracker is stored statically for other screens. The stored opt-out is applied, and a
	 * listener is registered on every call. It watches only TRACKING_PREF_KEY, and a missing value
	 * means tracking stays on.
	 */
	private void initializeGa() {
		mGa = GoogleAnalytics.getInstance(this);
		mTracker = mGa.getTracker(GA_PROPERTY_ID);
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		mGa.setDryRun(GA_IS_DRY_RUN);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		SharedPreferences userPrefs =
				PreferenceManager.getDefaultSharedPreferences(this);
		// A stored value of true turns tracking off; a missing key reads as false and keeps
		// tracking on.
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));

		userPrefs.registerOnSharedPreferenceChangeListener(trackingListener =
				new SharedPreferences.OnSharedPreferenceChangeListener() {
					@Override
					public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
														  String key) {
						if (key.equals(TRACKING_PREF_KEY)) {
							// Turn off tracking if the user has opted out.
							GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(
									sharedPreferences.getBoolean(key, false));
						}
					}
				});
	}

	/**
	 * Returns the application's {@link com.google.analytics.tracking.android.Tracker}
	 * object.
	 */
	public static Tracker getGaTracker() {
		return mTracker;
	}

	/**
	 * Returns the application's
	 * {@link com.google.analytics.tracking.android.GoogleAnalytics} object.
	 */
	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	/**
	 * Rereads the city and country each time the screen returns, so changes saved to the
	 * preferences elsewhere show up here. It also puts the last searched city back into the manual
	 * place field, which btnBuscar clears after each click.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final TextView lblUstedEstaEn = (TextView) findViewById(R.id.lblUstedEstaEn);
		lblUstedEstaEn.setText(getResources().getString(
				R.string.usted_esta));
		final TextView lblCityName = (TextView) findViewById(R.id.cityName);
		lblCityName.setText(" "
				+ preferences.getString("ciudad", "Bogotá") + ","
				+ preferences.getString("paisName", "Colombia"));

		txtCiudad.setText(preferences.getString("ciudad", "Bogotá"));
		if (ciudad != null) {
			etLugarBusquedaManual.setText(ciudad);
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id. Every category case ends by clicking btnBuscar, so
		// all searches pass through the same checks.
		switch (v.getId()) {

			// Searches near the user's position: the intent carries gps=true and no city. If the
			// city panel is visible, it slides out first and the categories fade in.
			case R.id.btnProximoDeMi: {
				if (lnrCiudad.getVisibility() == View.VISIBLE) {
					lnrContainer.setBackgroundResource(R.drawable.alpha);


					final Animation out = AnimationUtils.loadAnimation(this,
							android.R.anim.slide_out_right);

					out.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							lnrCiudad.setVisibility(View.GONE);

							final Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
									android.R.anim.fade_in);

							tblCategorias.startAnimation(in);
							tblCategorias.setVisibility(View.VISIBLE);

						}
					});
					lnrCiudad.startAnimation(out);
				}

				consulta = new Consulta();
				consulta.setGpsCall(true);

				String criterio = txtParametro.getText().toString().trim();

				// An empty or whitespace-only keyword only shakes the field; nothing is launched.
				if (criterio.length() > 0) {

					criterioClave(criterio);
					consulta.setCriterio(criterio);
					consulta.setPais(preferences.getString("pais", "1"));
					Intent launcher = new Intent(getApplicationContext(),
							Resultados.class);
					launcher.putExtra("parametro", criterio);
					launcher.putExtra("gps", true);
					launcher.putExtra("pais", preferences.getString("pais", "1"));
					// Clears the keyword after the intent is built, so the next search starts
					// empty. The intent already holds its own copy of the value.
					txtParametro.setText("");
					startActivity(launcher);
				} else {
					findViewById(R.id.txtParametro2).startAnimation(shake);
				}
				break;
			}
			// The voice button: this hides the keyboard and starts speech recognition, whose
			// result onActivityResult puts in the keyword field. criterioClave runs here on the
			// untrimmed text. hideSoftKeyboard needs the activity to have a focused view.
			case R.id.btnSearchMain:
				hideSoftKeyboard(Buscar.this);
				startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), RECONOCIMIENTO_VOZ);
				criterioClave(txtParametro.getText().toString());
				break;

			case R.id.btnBuscar: {

				String criterio = txtParametro.getText().toString().trim();
				criterioMinusculas=criterio;
				criterioMinusculas = criterioMinusculas.toLowerCase();
				// Called to set autcriterio, the accent-free lower-case keyword that becomes the
				// analytics event category below.
				borrarAcentos(criterioMinusculas);


				ciudad = txtCiudad.getText().toString().trim();
				// The manual place overrides the saved city whenever it is non-empty. For example,
				// saved "Bogotá" and manual "Medellín" give ciudad "Medellín". This text is not
				// trimmed, so a field holding only spaces still overrides.
				String ciudadManual = etLugarBusquedaManual.getText().toString();
				if (ciudadManual.length() > 0) {
					ciudad = ciudadManual;
				}
				if (criterio.length() > 0)

				{

					// An empty city only shakes the city field; nothing is launched.
					if (ciudad.length() > 0) {

						criterioClave(criterio);
						final EasyTracker easyTracker = EasyTracker.getInstance(Buscar.this);
						// Event category is autcriterio, action is the city, and label is
						// "Busqueda", so analytics groups searches by normalized keyword and city.
						easyTracker.send(MapBuilder
								.createEvent(autcriterio, ciudad, "Busqueda", null)
								.build()
						);
						lnrContainer.setBackgroundResource(R.drawable.alpha);

						Intent launcher = new Intent(getApplicationContext(),
								Resultados.class);
						launcher.putExtra("parametro", criterio);
						launcher.putExtra("ciudad", ciudad);
						launcher.putExtra("pais", preferences.getString("pais", "1"));
						launcher.putExtra("gps", false);
						startActivity(launcher);



						// The slide-out runs after Resultados has been started, so the panel is
						// already hidden when the user comes back.
						final Animation out = AnimationUtils.loadAnimation(this,
								android.R.anim.slide_out_right);

						out.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

								lnrCiudad.setVisibility(View.GONE);

								final Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
										android.R.anim.fade_in);

								tblCategorias.startAnimation(in);
								tblCategorias.setVisibility(View.VISIBLE);

							}
						});
						lnrCiudad.startAnimation(out);

					} else {
						findViewById(R.id.txtCiudad).startAnimation(shake);

					}

				} else {
					findViewById(R.id.txtParametro2).startAnimation(shake);

				}
				// Cleared on every click, whether or not a search was launched; onResume later
				// refills it from ciudad.
				etLugarBusquedaManual.setText("");

				break;
			}
			// Each category button pulses, puts the text of the named string resource into the
			// keyword field, and clicks btnBuscar, which reuses the city check and the launch.
			case R.id.btnComidachina:
				findViewById(R.id.btnComidachina).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.bancoscategoria));
				btnBuscar.performClick();
				break;
			case R.id.btnHoteles:
				findViewById(R.id.btnHoteles).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.farmacias));
				btnBuscar.performClick();
				break;
			case R.id.btnRestaurantes:
				findViewById(R.id.btnRestaurantes).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.restaurantes));
				btnBuscar.performClick();
				break;

			case R.id.btnTaxis:
				findViewById(R.id.btnTaxis).startAnimation(magnify);
				txtParametro.setText(getResources().getString(R.string.taxis));
				btnBuscar.performClick();
				break;

			case R.id.btnPeluquerias:
				findViewById(R.id.btnPeluquerias).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.peluquerias));
				btnBuscar.performClick();
				break;

			case R.id.btnFerreterias:
				findViewById(R.id.btnFerreterias).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.ferreterias));
				btnBuscar.performClick();
				break;

			case R.id.btnFloristerias:
				findViewById(R.id.btnFloristerias).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.floristerias));
				btnBuscar.performClick();
				break;

			case R.id.btnPizza:
				findViewById(R.id.btnPizza).startAnimation(magnify);
				txtParametro
						.setText(getResources().getString(R.string.pizza));
				btnBuscar.performClick();
				break;

			case R.id.btnComidarapida:
				findViewById(R.id.btnComidarapida).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.agencias_de_empleo));
				btnBuscar.performClick();
				break;

			case R.id.btnInmobiliarias:
				findViewById(R.id.btnInmobiliarias).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.inmobiliarias));
				btnBuscar.performClick();
				break;

			case R.id.btnColegios:
				findViewById(R.id.btnColegios).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.colegios));
				btnBuscar.performClick();
				break;
			case R.id.btnHotelesCategoria:
				findViewById(R.id.btnHotelesCategoria).startAnimation(magnify);
				txtParametro.setText(getResources().getString(
						R.string.hoteles));
				btnBuscar.performClick();
				break;
			// Favoritos is opened with no extras, while Historial gets the current country code
			// ("1" when none is stored).
			case R.id.btnFavoritos:

				Intent launcher = new Intent(getApplicationContext(),
						Favoritos.class);

				startActivity(launcher);

				break;

			case R.id.btnHistorial:

				Intent launcher1 = new Intent(getApplicationContext(),
						Historial.class);

				launcher1.putExtra("pais", preferences.getString(
						"pais", "1"));

				startActivity(launcher1);
				break;
		}
	}

	/**
	 * Saves the keyword under "MYLABEL2" in the default preferences unless it equals the value
	 * stored under "MYLABEL". For example, with MYLABEL "pizza", searching "pizza" writes nothing
	 * and "taxis" writes "taxis". apply() saves asynchronously.
	 */
	private void criterioClave(String criterio) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(Buscar.this);

		String criterio1 = settings.getString("MYLABEL", "");

		if (!criterio1.equals(criterio)) {
			PreferenceManager.getDefaultSharedPreferences(Buscar.this)
					.edit().putString("MYLABEL2", criterio).apply();

		}
	}

	private void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	//Metodo para borrar los acentos
	public static String borrarAcentos(String input) {
		String original = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ";
		String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC";
		String output = input;
		for (int i = 0; i < original.length(); i++) {
			output = output.replace(original.charAt(i), ascii.charAt(i));

			autcriterio= output.replace(original.charAt(i), ascii.charAt(i));
		}
		return output;
	}

	/**
	 * Checks only the Wi-Fi and mobile network types. Another type, or a null NetworkInfo, counts
	 * as offline.
	 */
	private boolean haveInternet() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		ProgressDialog progreso = null;
		// Only WAITING builds a dialog: an indeterminate, cancelable progress spinner. Any other
		// id returns null.
		switch (id) {
			case WAITING:

				progreso = new ProgressDialog(this);
				progreso.setTitle("");
				progreso.setMessage(getResources().getString(R.string.cargando));
				progreso.setIndeterminate(true);
				progreso.setCancelable(true);
				progreso.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
				break;
		}
		return progreso;
	}

	/**
	 * Handles only a successful speech result. The first match, which is the recognizer's top
	 * candidate, replaces the keyword; the user still has to start the search.
	 */
	protected void onActivityResult(final int requestCode, int resultCode,
									Intent data) {

		if (requestCode == RECONOCIMIENTO_VOZ
				&& resultCode == RESULT_OK)

		{
			final ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			if (matches.size() > 0) {
				txtParametro.setText(matches.get(0));
			}
		}
	}

	/**
	 * Binds views, listeners, preferences, autocomplete and fonts. onCreate and onResume use what
	 * it assigns, so it must run right after setContentView.
	 */
	private void setupGUI() {

		linearLayoutComidachina = (LinearLayout) findViewById(R.id.linearLayoutComidachina);
		// Assumes each promo layout holds an ImageView at child 0 and a TextView at child 1; any
		// other layout order makes these casts throw.
		imageViewAdvertise1 = (ImageView) linearLayoutComidachina.getChildAt(0);
		textViewAdvertise1 = (TextView) linearLayoutComidachina.getChildAt(1);
		linearLayoutHoteles = (LinearLayout) findViewById(R.id.linearLayoutHoteles);
		imageViewAdvertise2 = (ImageView) linearLayoutHoteles.getChildAt(0);
		textViewAdvertise2 = (TextView) linearLayoutHoteles.getChildAt(1);

		shake = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);
		magnify = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale);

		// The layout view must be an AutoCompleteTextView, because setAdapter below is called
		// through this cast.
		this.txtParametro = (AutoCompleteTextView) findViewById(R.id.txtParametro2);

		this.txtCiudad = (EditText) findViewById(R.id.txtCiudad);
		this.txtCity = (TextView) findViewById(R.id.cityName);

		this.btnSearchMain = (ImageButton) findViewById(R.id.btnSearchMain);
		this.btnProximo = (ImageButton) findViewById(R.id.btnProximoDeMi);
		this.btnBuscar = (Button) findViewById(R.id.btnBuscar);
		this.btnFavoritos = (Button) findViewById(R.id.btnFavoritos);
		this.btnHistorial = (Button) findViewById(R.id.btnHistorial);
		this.lnrContainer = (LinearLayout) findViewById(R.id.lnrContainer);
		this.lnrCiudad = (LinearLayout) findViewById(R.id.lnrCiudad);

		this.tblCategorias = (TableRow) findViewById(R.id.tblCategorias);

		this.etLugarBusquedaManual = (EditText) findViewById(R.id.etLugarBusquedaManual);

		this.btnSearchMain.setOnClickListener(this);

		this.btnProximo.setOnClickListener(this);
		this.btnBuscar.setOnClickListener(this);
		this.btnFavoritos.setOnClickListener(this);

		this.btnHistorial.setOnClickListener(this);

		// Private preferences file holding "ciudad", "paisName" and "pais". The defaults Bogotá,
		// Colombia and "1" apply when a key is missing.
		this.preferences = this.getSharedPreferences(
				"preferencias_publicar.com", MODE_PRIVATE);
		txtCiudad.setText(this.preferences.getString("ciudad", "Bogotá"));



		this.suggestionsAdapter = new AutoCompleteAdapter(
				this.getApplicationContext(), this.preferences);

		((AutoCompleteTextView) this.txtParametro).setAdapter(suggestionsAdapter);
		this.txtParametro.addTextChangedListener(textWatch);

		// btnSearchMain se oculta si no hay reconocimiento de voz disponible
		final Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> activities = pm.queryIntentActivities(intent,
				0);

		// Only warns the user; the screen stays usable without a connection.
		if (!haveInternet()) {

			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();

		}

		if (activities.size() < 1) {

			this.btnSearchMain.setVisibility(View.GONE);
		}

		this.btnComidachina = (ImageView) findViewById(R.id.btnComidachina);
		this.btnHoteles = (ImageView) findViewById(R.id.btnHoteles);

		this.btnRestaurantes = (Button) findViewById(R.id.btnRestaurantes);
		this.btnTaxis = (Button) findViewById(R.id.btnTaxis);
		this.btnPeluquerias = (Button) findViewById(R.id.btnPeluquerias);
		this.btnFerreterias = (Button) findViewById(R.id.btnFerreterias);
		this.btnFloristerias = (Button) findViewById(R.id.btnFloristerias);
		this.btnPizza = (Button) findViewById(R.id.btnPizza);
		this.btnComidarapida = (Button) findViewById(R.id.btnComidarapida);
		this.btnInmobiliarias = (Button) findViewById(R.id.btnInmobiliarias);
		this.btnColegios = (Button) findViewById(R.id.btnColegios);
		this.btnHotelesCategoria = (Button) findViewById(R.id.btnHotelesCategoria);

		this.btnComidachina.setOnClickListener(this);
		this.btnHoteles.setOnClickListener(this);

		this.btnRestaurantes.setOnClickListener(this);
		this.btnTaxis.setOnClickListener(this);
		this.btnPeluquerias.setOnClickListener(this);
		this.btnFerreterias.setOnClickListener(this);
		this.btnFloristerias.setOnClickListener(this);
		this.btnPizza.setOnClickListener(this);
		this.btnComidarapida.setOnClickListener(this);
		this.btnInmobiliarias.setOnClickListener(this);
		this.btnColegios.setOnClickListener(this);
		this.btnHotelesCategoria.setOnClickListener(this);

		final TextView lblUstedEstaEn = (TextView) findViewById(R.id.lblUstedEstaEn);
		lblUstedEstaEn.setText(getResources().getString(R.string.usted_esta));
		final TextView lblCityName = (TextView) findViewById(R.id.cityName);
		lblCityName.setText(" "
				+ preferences.getString("ciudad", "Bogotá") + ","
				+ preferences.getString("paisName", "Colombia"));

		// createFromAsset throws if the font file is missing from the app's assets.
		final Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/trebuc.ttf");

		lblUstedEstaEn.setTypeface(tf, Typeface.BOLD);
		lblCityName.setTypeface(tf);

	}

	/**
	 * The first press only shows the exit hint. Later presses launch the home screen as a new
	 * task, so this activity is sent to the background but not finished.
	 */
	@Override
	public void onBackPressed() {

		if (backButtonCount >= 1) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Toast.makeText(Buscar.this, getString(R.string.salir_app),
					Toast.LENGTH_SHORT).show();
			backButtonCount++;
		}
	}


	/**
	 * Title and body are always overwritten. With no extra data, or data without "landing", url
	 * becomes the "sinlanding" marker.
	 */
	@Override
	public void notificationReceived(final OSNotification notification) {

		// Recibo los datos que vienen desde el servicio de OneSignal

		JSONObject data = notification.payload.additionalData;

		this.title = notification.payload.title;

		this.content = notification.payload.body;

		// Any url from an earlier notification is always replaced, so a dialog shows only the
		// latest notification.
		if (data != null) {

			try {
				// getString throws JSONException when "landing" is missing, and the catch then
				// sets the no-landing marker.
				this.url = data.getString("landing");

			} catch (JSONException e) {
				e.printStackTrace();
				this.url = "sinlanding";

			}
		} else {
			this.url = "sinlanding";
		}
		// Hago esto para que se refresque el UI Thread
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlertOneSignal();
					}
				});
			}
		}.start();
	}

	/**
	 * A real landing url gives a dialog with "Ver", which opens LandingPage, and "Cancelar". The
	 * "sinlanding" marker, in any case, gives a dialog with only "Aceptar". A null url shows
	 * nothing. Both dialogs are non-cancelable, so they close only through their buttons.
	 */
	private void showAlertOneSignal() {
		// A closed screen shows no dialog: its window is gone.
		if (isFinishing())
			return;
		// Muestro un alert dependiendo si me viene un landing a mostrar
		if (url != null && !url.equalsIgnoreCase("sinlanding")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(title);
			builder.setMessage(content)
					.setCancelable(false)
					.setPositiveButton("Ver",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									// Si el usuario oprime el botón VER, lo lleva al landing
									Intent intent = new Intent(
											getApplicationContext(),
											LandingPage.class);
									// REORDER_TO_FRONT brings an existing LandingPage in the task
									// to the front instead of stacking another one on top.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra("url", url);
									startActivity(intent);

									System.out
											.println("OneSignal clase  buscar aceptar url "
													+ url);
								}
							})
					.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									// Si el usuario oprime el botón de cancelar, cierra la ventana
									dialog.cancel();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();

		} else if (url != null && url.equalsIgnoreCase("sinlanding")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(title);

			builder.setMessage(content).setCancelable(false)
					.setPositiveButton("Aceptar",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Si el usuario oprime el botón "Aceptar" cierra el alert
									dialog.cancel();
								}

							});

			AlertDialog alert = builder.create();
			alert.show();

		}


	}

	/**
	 * Runs the download off the main thread and handles the result on it. If the download fails,
	 * the error text reaches onPostExecute, fails to parse as JSON, and is caught there, so no
	 * dialog appears.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			try {
				return downloadContent(urls[0]);
			} catch (IOException e) {
				return "Unable to retrieve data. URL may be invalid.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject reader;
			try {
				reader = new JSONObject(result);

			    versionAPP = reader.getString("Version");

				// Versions are compared by removing the dots and parsing the digits as integers.
				// For example, "3.4.5" becomes 345, and a remote "3.5.0" becomes 350; since 345 <
				// 350, the update dialog appears.
				currentVersion = "3.4.5";
				String cadena1 = currentVersion.replace(".", "");
				String cadena2 = versionAPP.replace(".", "");

				versionManifest = Integer.parseInt(cadena1);
				versionTienda = Integer.parseInt(cadena2);

				System.out.println("Mateo versionManifest" + versionManifest);
				System.out.println("Mateo versionTienda" + versionTienda);

				if (versionManifest < versionTienda) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Buscar.this);

					builder.setCancelable(false); // Esto para que no me cierre el
					// dialog al presionar atras

					builder.setTitle("Actualización disponible")
							.setMessage("Disfruta de una mejor experiencia. ¡Actualice el app ahora!")
							.setPositiveButton("Actualizar",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
															int which) {

											// The market: link opens the store app. If no activity
											// handles that scheme, the web store page opens
											// instead.
											final String appPackageName = getPackageName();
											try {
												startActivity(new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id="
																+ appPackageName)));
											} catch (ActivityNotFoundException anfe) {
												startActivity(new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("https://play.google.com/store/apps/details?id="
																+ appPackageName)));
											}

										}

									}).setIcon(android.R.drawable.ic_dialog_alert)
							.show();

				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		private Boolean alert() {
			return true;

		}

		/**
		 * Allows 15 seconds to connect and 10 seconds for each read. Only the first `len` (500)
		 * characters of the body are kept, which is enough for the small version record.
		 */
		private String downloadContent(String myurl) throws IOException {
			InputStream is = null;
			int len = 500;

			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();
				int response = conn.getResponseCode();
				Log.d("PlusOneDummyView", "The response is: " + response);
				is = conn.getInputStream();

				// Convert the InputStream into a string
				String contentAsString = convertInputStreamToString(is, len);
				System.out.println(contentAsString);
				return contentAsString;

				// Makes sure that the InputStream is closed after the app is
				// finished using it.
			} finally {
				if (is != null) {
					// Runs on both the normal and the exception path, so the stream is closed even
					// when the read throws. The connection itself is not disconnected here.
					is.close();
				}
			}
		}

		/**
		 * Makes a single read call that fills at most `length` characters. The string is built
		 * from the whole buffer, so it is always `length` characters long, and any slots the read
		 * did not fill hold the character value zero.
		 */
		public String convertInputStreamToString(InputStream stream, int length)
				throws IOException, UnsupportedEncodingException {
			Reader reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[length];
			reader.read(buffer);
			return new String(buffer);
		}
	}

}
