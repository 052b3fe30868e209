/*
 * Shows the detail screen for one business listing. It reads the listing's fields from the
 * launching intent's extras into an Advertise, fills the labels and the logo, and builds a
 * horizontal gallery of actions: map, free call, photos, web, email, SMS, social share, phone and
 * favorite. Which actions appear depends on which fields are non-empty. Gallery clicks are
 * dispatched by comparing the item's label with string resources, and each one launches another
 * screen, a dialog, a background SMS send or a share chooser. The screen also shows incoming
 * OneSignal notifications as dialogs, reports an app view through the static Google Analytics
 * tracker, and loads a banner ad whose container collapses if loading fails.
 */
package com.pellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.onesignal.OneSignal.NotificationReceivedHandler;
import com.onesignal.OneSignal.OSInFocusDisplayOption;
import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.Advertise;
import com.pellelix.pojos.Image;
import com.pellelix.pojos.ShareItem;
import com.pellelix.utilities.PhoneDialogAdapter;
import com.pellelix.utilities.SharingOptionsAdapter;
import com.pellelix.wsclient.PicturesRestClient;
import com.pellelix.wsclient.SMSRestClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the navigation and phone buttons and as the OneSignal handler,
 * whose callback fills url, title and content for showAlertOneSignal.
 */
public class VistaDetallada extends Activity implements OnClickListener,NotificationReceivedHandler {

	private TextView lblTitulo, lblDireccion, lblTelefono, lblLema,btnBranches,textid;
	private ImageView imgFotoDetail;
	private ImageButton ibMasTelefonos;
	private Button btnPrev, btnNext, bMasTelefonos;
	private LinearLayout llMasTelefonos;
	private TableRow tableRow1, tblShare;
	private Gallery glrCompartir;
	private Button btnInfo;
	private View detailLayout;
	/**
	 * Ids for the managed dialogs built in onCreateDialog; the gallery's SMS option calls
	 * showDialog(SEND_SMS) to reach the SMS case.
	 */
	private final int SEND_SMS = 0;
	private final int MAKE_PHONE_CALL = 1;
	private Advertise advertise;
	private ArrayList<ShareItem> sharingOptions;
	private SharingOptionsAdapter sharingOptionsArrayAdapter;
	private SharedPreferences preferences;
	/**
	 * Set by initLogic when any entry of totalPhones contains "true"; initSharingOptions reads it,
	 * so initLogic must run first for the free-call option to appear.
	 */
	Boolean hasFreeCall = false;
	/**
	 * Filled by initLogic with the number part of the matching phone entry.
	 */
	String numberFreeCall = "";
	/**
	 * Branch id from the launching extras, forwarded to the free-call screen under "branchId".
	 */
	String branchIdFC;
	private ArrayList<Image> images;
/*********Branches*************/
	private Intent branchesIntent;
	/**
	 * compId and typeBranch are passed to the branches screen when its button is tapped; initLogic
	 * sets typeBranch to a single fixed literal.
	 */
	String compId; 
	String typeBranch; 
	/*******************************/
	private AdView adView;
	private static final String AD_UNIT_STANDARD_BANNER = "YOUR_AD_UNIT_ID";
	
	/**
	 * While false, initSharingOptions fetches the photo list when the listing has photos.
	 */
	private boolean done = false;
	/****************************OneSignal************************/
	String url= null; 
	String title= null; 
	String content= null;
	
	
	/**
	 * Log verbosity for Google Analytics.
	 */
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	/**
	 * Google Analytics dispatch interval (in seconds).
	 */
	private static final int GA_DISPATCH_PERIOD = 30;

	/**
	 * Dry run (no data is sent to Google Analytics) for Google Analytics.
	 */
	private static final boolean GA_IS_DRY_RUN = false;

	/**
	 * The tracking preference key for Google Analytics.
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	/**
	 * The Google Analytics property ID used for tracking.
	 */
	private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";

	/**
	 * Google Analytics helper objects.
	 */
	private static GoogleAnalytics mGa;
	/**
	 * Static, so every instance and every caller of getGaTracker shares the tracker created by the
	 * latest initializeGa; it is null before the first onCreate.
	 */
	private static Tracker mTracker;
	// Kept here because preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_detallada);
		// Registers this activity to receive notifications that arrive while the app is in front;
		// OSInFocusDisplayOption.None turns off the library's own in-app display, so
		// notificationReceived's dialog is what the user sees.
		OneSignal.startInit(this)
        .setNotificationReceivedHandler(this)
        .inFocusDisplaying(OSInFocusDisplayOption.None)
        .init();
		//ga
		initializeGa();
        // Sets the screen name parameter "&cd" on the shared tracker, then sends an app-view hit
        // that carries it; initializeGa must run first or the tracker is null.
        getGaTracker().set("&cd","Pacom Detalle Negocio");
        getGaTracker().send(MapBuilder
        		.createAppView().build()); //nombre del item que se muestra en analytics
		//ga fin.
        
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Newer platform versions reject network calls on the UI thread by default. permitAll
			// lets through the UI-thread network and file work done here: the photo list fetch in
			// initSharingOptions, and the URL shortening, logo download and image file write when
			// sharing.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Order matters: setupGUI finds the views, initLogic fills advertise and hasFreeCall and
		// touches llMasTelefonos, initSharingOptions reads both and fills the gallery, and
		// fillFields writes advertise into the labels.
		setupGUI();
		initLogic();
		initSharingOptions();
		fillFields();

		// Create the adView
		adView = new AdView(this);
		// The banner size and unit id must be set before loadAd is called.
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);

		// Layout that holds the banner
		final LinearLayout layout = (LinearLayout) findViewById(R.id.addetalle);

		// Add the adView to it
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				System.out.println("adlistener onAdFailedToLoad");

				// Hides the whole holder layout, not only the ad view, so a failed load leaves no
				// empty strip.
				layout.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Creates the shared Google Analytics objects and keeps the opt-out flag in step with the user
	 * preference TRACKING_PREF_KEY: it applies the stored value now, false when absent, and again
	 * on every later change to that key.
	 */
	private void initializeGa() {
        mGa = GoogleAnalytics.getInstance(this);
        mTracker = mGa.getTracker(GA_PROPERTY_ID);
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mGa.setDryRun(GA_IS_DRY_RUN);
        mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
        // Update tracking preference when it changes.
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
        userPrefs.registerOnSharedPreferenceChangeListener(trackingListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                            String key) {
                        // Only the tracking key is acted on; changes to any other preference are
                        // ignored.
                        if (key.equals(TRACKING_PREF_KEY)) {
                            GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(
                                    sharedPreferences.getBoolean(key, false));
                        }
                    }
                });
	}
	/************************Onesignal********************/
	public void notificationReceived(OSNotification notification) {
		// With no extra data, or extra data without a "landing" key, url becomes "sinlanding",
		// which shows a dialog without a landing link.
		JSONObject data = notification.payload.additionalData;
		// title and content are stored in every case; only url depends on the extra data.
		title = notification.payload.title;
		content = notification.payload.body;
		if (data!=null) {
			try {
				url = data.getString("landing");
			} catch (JSONException e) {
			e.printStackTrace();
			url = "sinlanding";
			}
		}else {
			url="sinlanding";
		}
	    // Dialogs must be built on the UI thread, so the handler starts a short-lived thread that
	    // posts showAlertOneSignal through runOnUiThread; the fields it reads are already set
	    // above.
	    Thread thread = new Thread(){
	        @Override
	        public void run() {
	            VistaDetallada.this.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	VistaDetallada.this.showAlertOneSignal();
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
		// A real landing link gets a two-button dialog whose accept button opens LandingPage with
		// that url; the marker gets a one-button dialog that only closes. setCancelable(false)
		// keeps the back key from dismissing either one.
		if (url!=null && !(url.equalsIgnoreCase("sinlanding"))) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(content)
			       .setCancelable(false)
			       .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // The intent is started from the application context, which needs
			        	   // FLAG_ACTIVITY_NEW_TASK; REORDER_TO_FRONT brings an existing
			        	   // LandingPage in the task forward instead of stacking another one.
			        	   Intent intent = new Intent(getApplicationContext(),LandingPage.class);
			        	   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
						   intent.putExtra("url", url);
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


		}else if (url!=null && url.equalsIgnoreCase("sinlanding")) {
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
	/**
	 * Accessor for the Tracker object.
	 */
	public static Tracker getGaTracker() {
	    // Returns null until some instance's onCreate has run initializeGa.
	    return mTracker;
	}
	
	/**
	 * Accessor for the GoogleAnalytics object.
	 */
	public static GoogleAnalytics getGaInstance() {
	    // Returns null until some instance's onCreate has run initializeGa.
	    return mGa;
	}

	/**
	 * The platform calls this the first time showDialog is used with an id, then keeps the
	 * returned dialog and reuses it for later calls with the same id. That reuse is why the SMS
	 * dialog clears its number field whenever it closes. Unknown ids yield null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MAKE_PHONE_CALL:
			// Offers two choices, the main and the secondary phone; tapping one shows its text in
			// a toast.
			final CharSequence[] items = { advertise.getMainPhone(),
					advertise.getSecundaryPhone() };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.llamar_a));
			builder.setSingleChoiceItems(items, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							Toast.makeText(getApplicationContext(), items[item],
									Toast.LENGTH_SHORT).show();
						}
					});
			builder.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					// The number to dial depends on the saved "pais" preference, default "1". For
					// "1", a main phone shorter than 12 characters gets "03" in front, e.g.
					// "6012345" becomes "036012345"; for "6", "593" is put in front; any other
					// value dials the phone as stored. ACTION_DIAL opens the dialer prefilled and
					// does not place the call.
					if (pos == 0) {
						String numeroLlamada;
						if (preferences.getString("pais", "1")
								.equalsIgnoreCase("1")) {
							if (advertise.getMainPhone().length() < 12) {
								numeroLlamada = "03" + advertise.getMainPhone();
							} else {
								numeroLlamada = advertise.getMainPhone();
							}
						} else if (preferences.getString("pais", "1")
								.equalsIgnoreCase("6")) {
							numeroLlamada = "593" + advertise.getMainPhone();
						} else {
							numeroLlamada = advertise.getMainPhone();
						}

						Intent callIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + numeroLlamada));
						startActivity(callIntent);
					} else {
						String numeroLlamada;
						if (preferences.getString("pais", "1").equalsIgnoreCase(
								"1")) {
							if (advertise.getMainPhone().length() < 12) {
								numeroLlamada = "03" + advertise.getMainPhone();
							} else {
								numeroLlamada = advertise.getMainPhone();
							}
						} else if (preferences.getString("pais", "1")
								.equalsIgnoreCase("6")) {
							numeroLlamada = "593" + advertise.getMainPhone();
						} else {
							numeroLlamada = advertise.getMainPhone();
						}

						Intent callIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + numeroLlamada));
						startActivity(callIntent);
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
			dialog = builder.create();
			break;
			
		case SEND_SMS:
			// A plain Dialog built from send_sms; its buttons are wired here only once, because
			// the platform keeps this dialog after the first showDialog(SEND_SMS).
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.send_sms);
			dialog.setTitle(getResources().getString(R.string.numero_telefonico));
			final EditText txtNumero = (EditText) dialog
					.findViewById(R.id.txtNumeroCel);
			Button btnSend = (Button) dialog.findViewById(R.id.btnSendSms);
			Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
			final Dialog smsDialog = dialog;

			btnSend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Resources res = getResources();
					String nombre = res.getString(R.string.nombre);
					String direccion = res.getString(R.string.direccion);
					String telefono = res.getString(R.string.telefono);
					String numero = txtNumero.getText().toString();
					String tel = "";
					// Only the first totalPhones entry is sent, cut at its first "=", e.g.
					// "6012345=false" gives "6012345"; with no entries the phone part stays empty.
					if(advertise.getTotalPhones().size() > 0){
						String [] telType = advertise.getTotalPhones().get(0).split("=");
						 tel = telType[0];
					}
					// The message has the shape "<name label> <name>, <address label> <address>.
					// <city>, <phone label> <phone>", with the labels taken from string resources.
					String mensaje = nombre + " " + advertise.getCommercialName()
							+ ", " + direccion + " " + advertise.getDireccion()+
							". " + advertise.getCityName() + ", " + telefono + " "
							+ tel;
					// Only input of exactly 10 or 12 characters is accepted; the length is counted
					// as typed, with no digit check. On success the send runs as a background task
					// and the dialog closes at once, before the result is known. Any other length
					// keeps the dialog open and shows a toast.
					if(numero.length() == 10 || numero.length() == 12){
						CallInalambria callInalambria = new CallInalambria(numero,
								mensaje);
						callInalambria.execute();						

						smsDialog.dismiss();
						txtNumero.setText("");
					}else{
					Toast.makeText(getApplicationContext(),"Debe digitar un número válido.", Toast.LENGTH_SHORT).show();
					}
				}

			});
			btnCancelar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					smsDialog.dismiss();
					txtNumero.setText("");
				}

			});
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Handles the views registered in setupGUI; the home row starts HomeScreen and finishes this
	 * screen so it leaves the back stack.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tableRow1:
			Intent intent = new Intent(VistaDetallada.this, HomeScreen.class);
			startActivity(intent);
			finish();
			break;
		case R.id.lblTelefonoDetail:
			// Dials "+" followed by the label text, which fillFields set to the main phone cut at
			// its first "=".
			Intent callPhone = new Intent(android.content.Intent.ACTION_DIAL,
					Uri.parse("tel:+" + lblTelefono.getText().toString()));
			startActivity(callPhone);
			break;
		// Both phone buttons run the same list logic, which dials directly when there is only one
		// number.
		case R.id.ibMasTelefonos:
			phoneListDialog();
			break;
		case R.id.bMasTelefonos:
			phoneListDialog();
			break;
		// Scrolls the gallery by one item by forwarding a directional key code as if the key were
		// pressed; the event argument is null.
		case R.id.btnprev:
			glrCompartir.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			break;
		case R.id.btnnext:
			glrCompartir.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Configura la interfaz gráfica
	 */
	private void setupGUI() {
		// The views must be found before initLogic, initSharingOptions and fillFields use them;
		// llMasTelefonos starts hidden and initLogic shows it when there is more than one phone.
		lblTitulo = (TextView) findViewById(R.id.lblTituloDetail);
		lblDireccion = (TextView) findViewById(R.id.lblDireccionDetail);
		lblTelefono = (TextView) findViewById(R.id.lblTelefonoDetail);
		btnInfo = (Button) findViewById(R.id.btninfo);
		detailLayout = findViewById(R.id.detailLayout);
		lblLema = (TextView) findViewById(R.id.lblLema);
		tblShare = (TableRow) findViewById(R.id.tblShare);
		imgFotoDetail = (ImageView) findViewById(R.id.imgFotoDetail);
		btnBranches = (TextView) findViewById(R.id.buttonBranches);
		textid = (TextView) findViewById(R.id.idcomp);
		glrCompartir = (Gallery) findViewById(R.id.glrCompartir);
		llMasTelefonos = (LinearLayout) findViewById(R.id.llMasTelefonos);
		llMasTelefonos.setVisibility(View.GONE);
		tableRow1 = (TableRow) findViewById(R.id.tableRow1);
		btnPrev = (Button) findViewById(R.id.btnprev);
		btnNext = (Button) findViewById(R.id.btnnext);
		// Private preferences that the click handlers and phone dialogs read later for "pais",
		// "paisName" and "ciudad".
		preferences = getSharedPreferences("preferencias_publicar.com", MODE_PRIVATE);
		ibMasTelefonos = (ImageButton) findViewById(R.id.ibMasTelefonos);
		bMasTelefonos = (Button) findViewById(R.id.bMasTelefonos);

		// Dispatches on the tapped item's label, compared case-insensitively with string
		// resources, so the labels built in initSharingOptions and the checks here must use the
		// same resources. A label that matches none of the checks does nothing.
		glrCompartir.setOnItemClickListener(new OnItemClickListener() {
			String nombre;

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				Resources resources = getResources();
				nombre = sharingOptions.get(pos).getNombre();

				if (nombre.equalsIgnoreCase(resources.getString(R.string.mapa))) {
					Intent launcher = new Intent(getApplicationContext(),
							RouteMap.class);
					launcher.putExtra("latitud", advertise.getLatitud());
					launcher.putExtra("longitud", advertise.getLongitud());
					startActivity(launcher);

				} else if (nombre.equalsIgnoreCase(resources
						.getString(R.string.web))) {
					Uri url = Uri.parse("http://" + advertise.getWeb());
					Intent launcher = new Intent(getApplicationContext(),
							web_view_urlm.class);
					launcher.putExtra("url", url.toString());
					startActivity(launcher);

				} else if (nombre.equalsIgnoreCase(resources
						.getString(R.string.telefono))) {
					phoneListDialog();

				} else if (nombre.equalsIgnoreCase(resources
						.getString(R.string.llame_gratis))) {
					Intent launcher = new Intent(getApplicationContext(),
							LlameGratis.class);
					// Free call: the stored value becomes the intent data, and the listing id and
					// branch id go along as extras.
					launcher.setData(Uri.parse(advertise.getLlameGratis()));
					launcher.putExtra("idAnuncio", advertise.getId());
					//BranchID para GA Free Call
					launcher.putExtra("branchId", branchIdFC);
					startActivity(launcher);

				} else if (nombre.equalsIgnoreCase(resources
						.getString(R.string.fotos))) {
					Intent launcher = new Intent(getApplicationContext(),
							Fotos.class);
					ArrayList<String> miniaturas = new ArrayList<String>();
					ArrayList<String> grandes = new ArrayList<String>();
					miniaturas.clear();
					grandes.clear();
					// Splits the fetched images into parallel thumbnail and full-size URL lists,
					// where index i in both lists describes the same image.
					for (int i = 0; i < images.size(); i++) {
						miniaturas.add(images.get(i).getUrlIcon());
						grandes.add(images.get(i).getUrlImage());
					}
					launcher.putStringArrayListExtra("MINIATURAS", miniaturas);
					launcher.putStringArrayListExtra("GRANDES", grandes);
					startActivity(launcher);

				} else if (nombre.equalsIgnoreCase(resources
						.getString(R.string.social))) {
					final String dominio;
					final String pais;
					final String ciudad_pagina;
					String ciudad;
					String pais_name;
					final String name;
					final String direccion;
					final String email;
					String telefono;
					final String urlShort;
					// The country name is the saved "paisName" (default "Colombia") unless the
					// listing has a country id that maps to a different name. For example, saved
					// "Colombia" (id 1) with listing country "6" gives "Ecuador". The id must
					// parse as an integer, or parseInt throws NumberFormatException.
					pais_name = preferences.getString("paisName", "Colombia");
					if(advertise.getCountryId() != null){
						if(paisId(pais_name) != Integer.parseInt(advertise.getCountryId())){
							pais_name = pais(Integer.parseInt(advertise.getCountryId()));
						}
					}
					ciudad_pagina = preferences.getString("ciudad", "Bogotá");
					ciudad = ciudad_pagina;
					if (ciudad_pagina == advertise.getCityName()) {

					}else{
						ciudad = advertise.getCityName();
					}
					pais = pais_name;
					// getDominioUrl returns an empty string for any name it doesn't list.
					dominio = getDominioUrl(pais);
					name = formatString(advertise.getCommercialName());
					direccion = advertise.getDireccion();
					email = advertise.getEmail();
					telefono = advertise.getMainPhone();
					final String logo = advertise.getLogo();
					// Phone entries have the form number=flag, and only the number part is shared.
					String[] telType = telefono.split("=");
					if(telType.length > 0){	
						 telefono = telType[0];
					}
					String urlNormal = "http://"+dominio+"empresas/"+name+"/"+ciudad+"-"+advertise.getCompId()+"?ad="+advertise.getId();
					
					// A network call on the UI thread; on any I/O or JSON failure it returns an
					// empty string, and the share goes on with an empty link.
					urlShort = makePostRequest(urlNormal);
					
							String shareBody = "Nombre: "+name+"\n"+
									"Dirección: "+direccion+"\n"
									+"Ciudad: "+ciudad+"\n"+
									"Email: "+email+"\n"+
									"Teléfono: "+telType[0]+"\n"+
									"Url: "+urlShort+"\n";
							// A shorter text for one app chosen in intentWithFilters; the slug's
							// hyphens become spaces again, e.g. "Tienda-Uno" gives "Tienda Uno".
							String shareTwiter = name.replace('-', ' ')+"\n"
									+"vía @directorioapp #BuenasDecisiones\n"
									+urlShort+"\n";
									

							// The logo is downloaded once as a test; if that yields a bitmap it is
							// downloaded and decoded again, otherwise the bundled logo resource is
							// used. An I/O failure in either step is only logged, and bitmap keeps
							// whatever value it last had.
							Bitmap bitmap = null;
							try {
								bitmap = drawable_from_url(logo);
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							try {
								if(bitmap != null) {
									bitmap = BitmapFactory.decodeStream(new URL(logo).openStream());
								} else {
									bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pacomlogojpg);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The image is written as a quality-100 JPEG under a fixed name in the
							// public Pictures directory, replacing the previous share image. Any
							// failure here, including a null bitmap, is caught, and the share
							// still goes ahead with the file URI.
							String path = Environment.getExternalStoragePublicDirectory(
					                Environment.DIRECTORY_PICTURES)+ "/LatestShare.jpg";
							File file = new File(path);
							try {
								OutputStream out = new FileOutputStream(file);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
								out.close();

							} catch (Exception e) {
								e.printStackTrace();
							}
							path = file.getPath();
							Uri bmpUri = Uri.parse("file://"+path);
							intentWithFilters(urlShort, shareBody, shareTwiter, bmpUri);
				} else if (nombre.equalsIgnoreCase(resources
						.getString(R.string.enviar_email))) {
					// Opens a chooser of apps that handle ACTION_SEND with this type, prefilled
					// with a fixed body and subject and with the listing's email as the recipient.
					Intent emailSender = new Intent(Intent.ACTION_SEND);

					emailSender.setType("plain/text");
					emailSender
							.putExtra(
									Intent.EXTRA_TEXT,
									"Envienos sus inquietudes: " + "\r\n"
											+ "Enviado desde la app Paginas Amarillas de Android");
					emailSender
							.putExtra(Intent.EXTRA_SUBJECT,
									"Un usuario de Paginas Amarillas App quiere contactarse con su empresa");
					emailSender.putExtra(Intent.EXTRA_EMAIL,
							new String[] { advertise.getEmail() });

					startActivity(Intent.createChooser(emailSender, ""));

				} else if (nombre.equalsIgnoreCase(resources
						.getString(R.string.enviar_sms))) {
					// Shows the SMS dialog that onCreateDialog built and the platform keeps.
					showDialog(SEND_SMS);
				} else if (nombre.equalsIgnoreCase(resources
						.getString(R.string.favorito))) {
					// Adds the listing only if it isn't stored yet, and hides the tapped gallery
					// item; if addFavorito returns zero or less, there is no toast and the item
					// stays visible. The option list is not rebuilt, so the option stays gone only
					// because the next initSharingOptions finds the stored favorite.
					DbHelper dbHelper = new DbHelper(
							getApplicationContext());
					Advertise favorito = dbHelper.getFavorito(advertise
							.getId());
					if (favorito == null) {
						long resp = dbHelper.addFavorito(advertise);
						if (resp > 0) {
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.favorito_agregado),Toast.LENGTH_SHORT).show();
							arg1.setVisibility(View.GONE);
						}
					} else {
						arg1.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.favorito_ya_existe),Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		ibMasTelefonos.setOnClickListener(this);
		bMasTelefonos.setOnClickListener(this);
		tableRow1.setOnClickListener(this);

		// One bold font asset, applied to the four labels.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/trebucbd.ttf");
		lblTitulo.setTypeface(tf);

		lblDireccion.setTypeface(tf);
		lblTelefono.setTypeface(tf);
		lblTitulo.setTypeface(tf);
		lblLema.setTypeface(tf);
	}
	/**
	 * Maps a numeric country id to the name used by paisId and getDominioUrl. Ids 7 and 10 and any
	 * unlisted id fall back to "Colombia", so pais(paisId(x)) returns x only for the seven names
	 * listed.
	 */
	private String pais(int i) {
		String pais ="";
		switch (i) {
		case 1:
			pais="Colombia";
			break;
		case 2:
			pais="El Salvador";
			break;
		case 3:
			pais="Guatemala";
			break;
		case 4:
			pais="Panamá";
			break;
		case 5:
			pais="Nicaragua";
			break;
		case 6:
			pais="Ecuador";
			break;
		case 8:
			pais="Costa Rica";
			break;
		case 7:
		case 10:
		default:
			pais="Colombia";
			break;
			
		}
		
		return pais;
	}
	private int paisId(String pais) {
		// The inverse of pais for the seven listed names; any other name, e.g. "Mexico", maps to
		// 1. A null name throws, because a switch on a String calls hashCode.
		int paisId =0;
		switch (pais) {
		case "Colombia":
			paisId=1;
			break;
		case "El Salvador":
			paisId=2;
			break;
		case "Guatemala":
			paisId=3;
			break;
		case "Panamá":
			paisId=4;
			break;
		case "Nicaragua":
			paisId=5;
			break;
		case "Ecuador":
			paisId=6;
			break;
		case "Costa Rica":
			paisId=8;
			break;

		default:
			paisId=1;
			break;
			
		}
		
		return paisId;
	}
	/**
	 * Descargar imagenes como Bitmap.
	 * @param url String
	 * @return Bitmap
	 * @throws IOException
	 */
	Bitmap drawable_from_url(String url) throws IOException {

	    // Opens a connection with a browser-like User-agent header and decodes the response body;
	    // decodeStream returns null when the bytes are not an image.
	    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
	    connection.setRequestProperty("User-agent","Mozilla/4.0");

	    connection.connect();
	    InputStream input = connection.getInputStream();
	    return BitmapFactory.decodeStream(input);
	}
	/**
	 * Desacargar imagenes como Bitmap Drawable
	 * @param url String
	 * @return Drawable
	 * @throws IOException
	 */
	public static Drawable drawableFromUrl(String url) throws IOException {
	    // The same download as drawable_from_url but without the User-agent header, with the
	    // result wrapped in a BitmapDrawable.
	    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
	    connection.connect();
	    InputStream input = connection.getInputStream();
	    return new BitmapDrawable(BitmapFactory.decodeStream(input));
	}/**
			 * Crea los intet para las filtras como switter, gmail, etc.
			 * @param urlShort String
			 * @param shareBody String
			 * @param shareTwiter String
			 */
	private void intentWithFilters(String urlShort, String shareBody,
			String shareTwiter, Uri bmpUri) {
		// The chooser is built around an email intent of type message/rfc822, and every other app
		// that accepts a plain-text ACTION_SEND is added as an extra labeled entry with text
		// chosen for it.
		Resources resources = getResources();
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Un usuario de directorio.example te ha enviado un contacto");
		emailIntent.setType("message/rfc822");
		                        
		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);         
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.compartir));

		// Lists all activities that accept plain-text sends. Mail apps found here are not added as
		// extras; instead the email intent is pinned to that package and given the image as
		// EXTRA_STREAM. When several mail packages match, the last one found is kept.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();   

		// Then create a list of LabeledIntent
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if(packageName.contains("android.email") || packageName.contains("android.gm")) {
				emailIntent.setPackage(packageName);
				emailIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

			} else {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");

				// Package names are matched by substring: one app gets the longer share text,
				// another a hashtag line plus the short link, and every other app only the short
				// link. None of these entries receives the image.
				if(packageName.contains("twitter")) {
					intent.putExtra(Intent.EXTRA_TEXT, shareTwiter);
				} else if(packageName.contains("facebook")) {
					intent.putExtra(Intent.EXTRA_TEXT,  " #BuenasDecisiones "+"\n"+urlShort);
				} else {
					intent.putExtra(Intent.EXTRA_TEXT, urlShort);
				}                        

				// LabeledIntent keeps each app's own label and icon in the chooser.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}

		// convert intentList to array
		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
		// EXTRA_INITIAL_INTENTS lists these entries in the chooser next to the apps that match the
		// email intent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * Forma HTTP Webservice de url corta.
	 * @param urlNormal
	 * @return String de urlShort.
	 */
	private String makePostRequest(String urlNormal) {
		// Posts the long URL as the form field "LargeUrl", encoded in UTF-8, and expects a JSON
		// body with a "url" field; e.g. the body {"url":"abc"} gives "abc". Returns an empty
		// string on an I/O or JSON failure.
		String urlShort = "";
	    // Create a new HttpClient and Post Header
		try {

			//Forzar el ClassLoader usado por el Thread actual
			Thread.currentThread().setContextClassLoader(VistaDetallada.class.getClassLoader());


			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://api.directorio.example/api/urlshort");

			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("LargeUrl", urlNormal));
			
			UrlEncodedFormEntity fn = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
			httppost.setEntity(fn);
			// Execute HTTP Post Request
			
			HttpResponse response = httpclient.execute(httppost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String sResponse;
			StringBuffer s = new StringBuffer("");
			String NL = System.getProperty("line.separator");
			// Reads the whole body line by line and rejoins the lines with the platform line
			// separator before parsing.
			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse + NL);
			}
			JSONObject responseShort =  new JSONObject(s.toString());
			urlShort = responseShort.getString("url");
			return urlShort;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return urlShort;
	}

	/**
	 * Reemplaza acentos y caracteres especiales para usar el nombre en la url.
	 * @param commercialName String
	 * @return commercialName String
	 */
	private String formatString(String commercialName) {
		// Turns a business name into a URL path segment through a fixed sequence of replacements
		// whose order matters. Accented letters become plain ones, some symbols are removed,
		// separators become hyphens, runs of hyphens are collapsed, and then "?" becomes "-" and
		// "&" becomes "y". E.g. "Tienda Uno S.A." gives "Tienda-Uno-SA". Letters are not
		// lowercased.
		commercialName = commercialName.replace("á", "a");
		commercialName = commercialName.replace("ä", "a");
		commercialName = commercialName.replace("â", "a");
		commercialName = commercialName.replace("ã", "a");
		commercialName = commercialName.replace("Ä", "a");
		commercialName = commercialName.replace("Å", "a");
		commercialName = commercialName.replace("Á", "a");
		commercialName = commercialName.replace("Â", "a");
		commercialName = commercialName.replace("À", "a");
		commercialName = commercialName.replace("Ã", "a");
		commercialName = commercialName.replace("ç", "c");
		commercialName = commercialName.replace("Ç", "c");
		commercialName = commercialName.replace("©", "c");
		commercialName = commercialName.replace("\ufffd", "e");
		commercialName = commercialName.replace("\ufffd", "e");
		commercialName = commercialName.replace("\ufffd", "e");
		commercialName = commercialName.replace("\ufffd", "e");
		commercialName = commercialName.replace("\ufffd", "e");
		commercialName = commercialName.replace("\ufffd", "e");
		commercialName = commercialName.replace("\ufffd", "e");
		commercialName = commercialName.replace("\ufffd", "e");
		commercialName = commercialName.replace("\ufffd", "i");
		commercialName = commercialName.replace("\ufffd", "i");
		commercialName = commercialName.replace("\ufffd", "i");
		commercialName = commercialName.replace("\ufffd", "i");
		commercialName = commercialName.replace("\ufffd", "i");
		commercialName = commercialName.replace("\ufffd", "i");
		commercialName = commercialName.replace("\ufffd", "i");
		commercialName = commercialName.replace("\ufffd", "i");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "o");
		commercialName = commercialName.replace("\ufffd", "u");
		commercialName = commercialName.replace("\ufffd", "u");
		commercialName = commercialName.replace("\ufffd", "u");
		commercialName = commercialName.replace("\ufffd", "u");
		commercialName = commercialName.replace("\ufffd", "u");
		commercialName = commercialName.replace("\ufffd", "u");
		commercialName = commercialName.replace("\ufffd", "u");
		commercialName = commercialName.replace("\ufffd", "u");
		commercialName = commercialName.replace("\ufffd", "n");
		commercialName = commercialName.replace("\ufffd", "n");
		commercialName = commercialName.replace("@", "");
		commercialName = commercialName.replace("'", "");
		commercialName = commercialName.replace("\"", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("<", "");
		commercialName = commercialName.replace(">", "");
		commercialName = commercialName.replace("#", "");
		commercialName = commercialName.replace("%", "");
		commercialName = commercialName.replace("{", "");
		commercialName = commercialName.replace("}", "");
		commercialName = commercialName.replace("|", "");
		commercialName = commercialName.replace("\\", "");
		commercialName = commercialName.replace("^", "");
		commercialName = commercialName.replace("~", "");
		commercialName = commercialName.replace("[", "");
		commercialName = commercialName.replace("]", "");
		commercialName = commercialName.replace("`", "");
		// Dots are removed rather than turned into hyphens, so "S.A." becomes "SA".
		commercialName = commercialName.replace(".", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		commercialName = commercialName.replace("\ufffd", "");
		// These separators become hyphens before the collapse below, so a mix such as ", " still
		// ends as a single hyphen.
		commercialName = commercialName.replace("+", "-");
		commercialName = commercialName.replace(",", "-");
		commercialName = commercialName.replace("_", "-");
		commercialName = commercialName.replace(" ", "-");
		commercialName = commercialName.replace(":", "-");
		// Collapses the hyphens left by the separator replacements above, tripled ones first, e.g.
		// "Tienda - Uno" becomes "Tienda---Uno" and "Tienda, Uno" becomes "Tienda--Uno", then
		// both "Tienda-Uno" here. String.replace is a single left-to-right pass over
		// non-overlapping matches.
		commercialName = commercialName.replace("---", "-");
		commercialName = commercialName.replace("--", "-");
		commercialName = commercialName.replace("\ufffd", "-");
		commercialName = commercialName.replace("\ufffd", "-");
		commercialName = commercialName.replace("\ufffd", "-");
		commercialName = commercialName.replace("?", "-");
		// This runs after the collapse, so "A & B" first becomes "A-&-B" and then "A-y-B".
		commercialName = commercialName.replace("&", "y");
		return commercialName;
	}

	/**
	 * Define el dominio del pais.
	 * @param pais String
	 * @return dominioPais String
	 */
	private String getDominioUrl(String pais) {
		// Names must match exactly, accents and case included: "Panamá" matches but "Panama" does
		// not, and an unmatched name returns an empty string.
		String dominioPais="";
			if(pais.equals("Colombia")){
				dominioPais = "co.directorio.example/";
			}else if(pais.equals("Panamá")){
				dominioPais = "pa.directorio.example/";
			}else if(pais.equals("Ecuador")){
				dominioPais = "ec.directorio.example/";
			}else if(pais.equals("Guatemala")){
				dominioPais = "gt.directorio.example/";
			}else if(pais.equals("Mexico")){
				dominioPais = "mexico.directorio.example/";
			}else if(pais.equals("Puerto Rico")){
				dominioPais = "puerto-rico.directorio.example/";
			}else if(pais.equals("Venezuela")){
				dominioPais = "venezuela.directorio.example/";
			}else if(pais.equals("Chile")){
				dominioPais = "chile.directorio.example/";
			}else if(pais.equals("Costa Rica")){
				dominioPais = "costa-rica.directorio.example/";
			}else if(pais.equals("Perú")){
				dominioPais = "peru.directorio.example/";
			}else if(pais.equals("El Salvador")){
				dominioPais = "sv.directorio.example/";
			}else if(pais.equals("Nicaragua")){
				dominioPais = "ni.directorio.example/";
			}else if(pais.equals("Republica Dominicana")){
				dominioPais = "republica-dominicana.directorio.example/";
			}else if(pais.equals("Bolivia")){
				dominioPais = "bolivia.directorio.example/";
			}else if(pais.equals("Honduras")){
				dominioPais = "honduras.directorio.example/";
			}
		return dominioPais;
	}

	/**
	 * Llena los datos del ddetalle del anuncio(detalle del negocio).
	 */
	private void initLogic() {
		// Reads every listing field from the launching intent's extras; getExtras returns null
		// when there are none, so this screen expects to be started with them.
		Bundle data = getIntent().getExtras();
		/**BRANCHIS**/
		typeBranch="branch_with_filter";
		compId = data.getString("compId");
		/**********/
		branchIdFC = data.getString("branchId");
		advertise = new Advertise();
		advertise.setId(data.getString("id"));
		advertise.setCommercialName(data.getString("titulo"));
		advertise.setLatitud(data.getString("latitud"));
		advertise.setLongitud(data.getString("longitud"));
		advertise.setEmail(data.getString("email"));
		advertise.setWeb(data.getString("web"));
		advertise.setLema(data.getString("lema"));
		advertise.setLogo(data.getString("logo"));
		advertise.setLlameGratis(data.getString("llamegratis"));
		advertise.setFotos(data.getString("fotos"));
		advertise.setDireccion(data.getString("direccion"));
		advertise.setMainPhone(data.getString("telefono"));
		advertise.setSecundaryPhone(data.getString("telsecundario"));
		advertise.setDomicilioPhone(data.getString("domicilios"));
		advertise.setRaiting(data.getString("rating"));
		/**BRANCHIS**/
		advertise.setCityName(data.getString("city"));
		advertise.setTotalPhones(data.getStringArrayList("totalPhones"));
		advertise.setCountryId(data.getString("country"));
		/**********/
		advertise.setImagen((Bitmap) data.get("bitmap"));
		advertise.setCompId(data.getString("compId"));
		
		List<String> totalPhones = advertise.getTotalPhones();
				
		// More than one phone reveals the extra-phones row that setupGUI hid.
		if(totalPhones.size() > 1){
			llMasTelefonos.setVisibility(View.VISIBLE);
		}
		// Entries have the form number=flag, and any entry containing "true" marks a free-call
		// number; e.g. "5551234=true" sets hasFreeCall and sets numberFreeCall to "5551234". With
		// several matches, the last one wins.
		for(int i = 0,tam = totalPhones.size();i<tam;i++){
			if(totalPhones.get(i).contains("true")){
				System.out.println("Ana GomezVista detallada freeCall "+ totalPhones.get(i));
				hasFreeCall=true;
				String[] dataFreeCall=totalPhones.get(i).split("=");
				numberFreeCall=dataFreeCall[0];
				System.out.println("Ana GomezVista detallada freeCall number "+ numberFreeCall);
			}
		}

	}

	/**
	 * Configura y llena los campos del detalle detalle del negocio.
	 */
	private void fillFields() {
		// getHeight is in pixels and picks the bottom margin below; the main phone is shown only
		// up to its first "=", e.g. "6012345=false" shows "6012345".
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();

		lblTitulo.setText(advertise.getCommercialName());
		lblDireccion.setText(advertise.getDireccion());
		String[] phoneList = advertise.getMainPhone().split("=");
		lblTelefono.setText(phoneList[0]);
		// Without a motto, the info button and detail block become invisible and the share row
		// fills its parent. The gallery and arrow buttons then get a bottom margin of 120 pixels
		// when the display is taller than 320 pixels, and 70 otherwise.
		if (advertise.getLema().length() > 0) {
			lblLema.setText(advertise.getLema());
		} else {
			btnInfo.setVisibility(View.INVISIBLE);
			detailLayout.setVisibility(View.INVISIBLE);
			tblShare.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			LinearLayout.LayoutParams layoutParamsGlr = (LinearLayout.LayoutParams) glrCompartir.getLayoutParams();
			LinearLayout.LayoutParams layoutParamsBtnPrev = (LinearLayout.LayoutParams) btnPrev.getLayoutParams();
			LinearLayout.LayoutParams layoutParamsbtnNext = (LinearLayout.LayoutParams) btnNext.getLayoutParams();
			if (height > 320) {
				layoutParamsGlr.setMargins(2, 0, 2, 120);
				layoutParamsBtnPrev.setMargins(10, 0, 0, 120);
				layoutParamsbtnNext.setMargins(0, 0, 10, 120);
			} else {
				layoutParamsGlr.setMargins(2, 0, 2, 70);
				layoutParamsBtnPrev.setMargins(10, 0, 0, 70);
				layoutParamsbtnNext.setMargins(0, 0, 10, 70);
			}
		}

		// A logo URL is loaded asynchronously into the image view by UrlImageViewHelper; an empty
		// one shows the blank drawable.
		if (!advertise.getLogo().isEmpty()) {
			UrlImageViewHelper.setUrlDrawable(imgFotoDetail,
					advertise.getLogo());
		} else {
			imgFotoDetail.setImageResource(R.drawable.blank);
		}
		/**BRANCHIS**/
		if(advertise.getHasBranches()!=""){
			btnBranches.setVisibility(View.VISIBLE);
			btnBranches.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
					branchesIntent = new Intent(getApplicationContext(),
							Sucursales.class);
					branchesIntent.putExtra("comp_id_banch", compId);
					branchesIntent.putExtra("type_branch", typeBranch);
					branchesIntent.putExtra("city", advertise.getCityName());
					branchesIntent.putExtra("id", advertise.getId());
					
					branchesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(branchesIntent);
				}

				
			});
		}
		/**********/

	}

	/**
	 * Configura y llena los datos de las opciones de compartir.
	 */
	private void initSharingOptions() {
		// Builds the gallery items in display order. Each conditional option appears only when its
		// field is usable, and its label must match the checks in the gallery click listener.
		Resources resources = getResources();
		sharingOptions = new ArrayList<ShareItem>();
		sharingOptions.clear();
		// A map needs both coordinates non-empty and neither of them equal to "-1".
		if (advertise.getLatitud().length() > 0 && advertise.getLongitud().length() > 0 && !advertise.getLatitud().equals("-1") && !advertise.getLongitud().equals("-1")) {
			sharingOptions.add(new ShareItem(resources.getString(R.string.mapa), R.drawable.btnmapa));
		}

		if (hasFreeCall) {
			sharingOptions.add(new ShareItem(resources.getString(R.string.llame_gratis), R.drawable.btnllamegratis));
		}

		// When the listing has a photo value, the photo list is fetched synchronously on the UI
		// thread; the photos click handler reads images.
		if (advertise.getFotos().length() > 0) {
			sharingOptions.add(new ShareItem(resources.getString(R.string.fotos), R.drawable.btnfotos));
			if(!done){
				PicturesRestClient picturesRestClient = new PicturesRestClient(advertise.getFotos());
				images = new ArrayList<Image>();
				images.clear();
				images.addAll(picturesRestClient.callWebService());
			}
		}

		if (advertise.getWeb().length() > 0) {
			sharingOptions.add(new ShareItem(resources.getString(R.string.web), R.drawable.btnweb));
		}

		if (advertise.getEmail().length() > 0) {
			// An email of "-" counts as no email.
			if(!advertise.getEmail().equalsIgnoreCase("-")){
				sharingOptions.add(new ShareItem(resources.getString(R.string.enviar_email), R.drawable.btnemail));
			}
		}

		// SMS and social share are added in every case; the phone option needs a non-empty main
		// phone.
		sharingOptions.add(new ShareItem(resources.getString(R.string.enviar_sms), R.drawable.btnsms));
		sharingOptions.add(new ShareItem(resources.getString(R.string.social), R.drawable.btncompartir));
		if (advertise.getMainPhone().length() > 0) {
			sharingOptions.add(new ShareItem(resources.getString(R.string.telefono), R.drawable.btnphone));
		}
		DbHelper dbHelper = new DbHelper(getApplicationContext());
		// The favorite option is offered only when the listing is not stored yet.
		Advertise favorito = dbHelper.getFavorito(advertise.getId());
		if(favorito == null){
			sharingOptions.add(new ShareItem(resources.getString(R.string.favorito), R.drawable.btnfavorito));
		}
		sharingOptionsArrayAdapter = new SharingOptionsAdapter(getApplicationContext(), sharingOptions);
		glrCompartir.setAdapter(sharingOptionsArrayAdapter);

		int sizeSharingOptions = sharingOptions.size();
		// The gallery starts centred: 7 options select index 3 and 8 options select index 4; a
		// list size is never negative, so abs leaves it unchanged.
		glrCompartir.setSelection(Math.abs(sizeSharingOptions / 2), true);

	}

	/**
	 * Despliega un Dialog con los telefonos del anuncio seleccionado.
	 * la muestra solo si el anuncio tiene ams de 1 telefono.
	 */
	private void phoneListDialog() {
		// With more than one phone, shows a list and dials the tapped entry; with exactly one,
		// dials that number directly. The list is expected to be non-empty, because get(0) is used
		// otherwise.
		List<String> tel = advertise.getTotalPhones();
		System.out.println("Ana gomez total de telefonos "+tel.size());
		Dialog phonesDialog = new Dialog(this);
		phonesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		phonesDialog.setContentView(R.layout.dialog_list);

		ListView phoneListView = (ListView) phonesDialog
				.findViewById(R.id.dialogList);
		PhoneDialogAdapter phonesAdapter = new PhoneDialogAdapter(
				getApplicationContext(), advertise.getTotalPhones());

		phoneListView.setAdapter(phonesAdapter);

		phoneListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				String[] phoneList = advertise.getTotalPhones().get(pos).split("=");
				String numeroLlamada = phoneList[0];

				// The listing's country id decides the prefix when it is set; otherwise the saved
				// "pais" preference does. Only country "1" changes the number. Under 12 characters
				// gets "03" in front ("6012345" becomes "036012345"), exactly 14 characters loses
				// its first 3 ("12345678901234" becomes "45678901234"), and other lengths are
				// kept.
				if (advertise.getCountryId() != null && advertise.getCountryId() != "") {
					if (advertise.getCountryId().equalsIgnoreCase("1")) {
						if (numeroLlamada.length() < 12) {
							numeroLlamada = "03" + numeroLlamada;
						}else{
							if (numeroLlamada.length() == 14){
								numeroLlamada = numeroLlamada.substring(3, numeroLlamada.length());
							}
						}
					}
				}else{
					if (preferences.getString("pais", "1").equalsIgnoreCase("1")) {
						if (numeroLlamada.length() < 12) {
							numeroLlamada = "03" + numeroLlamada;
						}else{
							if (numeroLlamada.length() == 14){
								numeroLlamada = numeroLlamada.substring(3, numeroLlamada.length());
							}
						}
					}
				}

				// The number tapped in the list is dialed with "+" in front.
				Intent callIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:+" + numeroLlamada));
				startActivity(callIntent);
			}
		});
		if(tel.size() > 1){
			phonesDialog.show();
		}else{
			// The single-number path applies the same prefix rules as the list, but dials the
			// result without a "+".
			String[] sb = advertise.getTotalPhones().get(0).split("=");
			String numeroLlamada =sb[0];
			if(advertise.getCountryId() != null && advertise.getCountryId() != ""){
				if (advertise.getCountryId().equalsIgnoreCase("1")) {
					if (numeroLlamada.length() < 12) {
						numeroLlamada = "03" + numeroLlamada;
					}else{
						if (numeroLlamada.length() == 14){
							numeroLlamada = numeroLlamada.substring(3, numeroLlamada.length());
						}
					}
				}
			}else{
			if (preferences.getString("pais", "1").equalsIgnoreCase("1")) {
				if (numeroLlamada.length() < 12) {
					numeroLlamada = "03" + numeroLlamada;
				}else{
					if (numeroLlamada.length() == 14){
						numeroLlamada = numeroLlamada.substring(3, numeroLlamada.length());
					}
				}
			}
			}
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + numeroLlamada));
			startActivity(callIntent);
		}
		

	}

	/**
	 * Envía el mensaje de texto con los datos del anuncio a la aid de inalambria.
	 *
	 */
	private class CallInalambria extends AsyncTask<String, Void, Boolean> {
		/**
		 * The number and message come from the SMS dialog; execute() is called with no arguments,
		 * so params is empty.
		 */
		String men,num;

		public CallInalambria(String numero, String mensaje) {
			this.num = numero;
			this.men = mensaje;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Lowercases the message and replaces certain characters before sending, with "&"
			// becoming a space. The saved country name, default "Colombia", goes to the SMS client
			// together with the number.
			men = men.toLowerCase();
			men = men.replace("\ufffd", "n");
			men = men.replace("\ufffd", "a");
			men = men.replace("\ufffd", "e");
			men = men.replace("\ufffd", "i");
			men = men.replace("\ufffd", "o");
			men = men.replace("\ufffd", "u");
			men = men.replace("\ufffd", "N");
			men = men.replace("\ufffd", "A");
			men = men.replace("\ufffd", "E");
			men = men.replace("\ufffd", "I");
			men = men.replace("\ufffd", "O");
			men = men.replace("\ufffd", "U");
			men = men.replace("&", " ");
			SMSRestClient smsRestClient = new SMSRestClient();
			return smsRestClient.sendSMS(num, men,preferences.getString("paisName", "Colombia"));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after doInBackground, receiving what sendSMS returned.
			super.onPostExecute(result);
			// The toast tells whether the service took the message.
			Toast.makeText(VistaDetallada.this, result ? "SMS Enviado" : "No se pudo enviar el SMS", Toast.LENGTH_LONG).show();
		}

	}
}
