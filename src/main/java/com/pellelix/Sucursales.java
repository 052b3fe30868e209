/*
 * Shows a list of Branch records fetched from BranchesService, lets the user dial a branch's
 * phones, and turns push notifications into alerts. onCreate sets up analytics, then builds the
 * list and its adapter, then reads the intent extras and starts a background fetch that refills
 * the shared branches list on the UI thread. Tapping a row stores that branch in a field and opens
 * a phone picker whose numbers are prefixed according to the stored "pais" preference. A received
 * notification writes title, body and url into fields that showAlertOneSignal later reads on the
 * UI thread.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.pellelix.pojos.Branch;
import com.pellelix.utilities.BranchesArrayAdapter;
import com.pellelix.utilities.PhoneDialogAdapter;
import com.pellelix.wsclient.BranchesService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Sucursales extends Activity implements View.OnClickListener, OneSignal.NotificationReceivedHandler {
 
	// ***** GA ******
	// *** DEBUGGING PARAMETERS ***
	// Logger verbosity. Verbose maximizes logging.
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
	// How often to dispatch hits, in seconds.
	private static final int GA_DISPATCH_PERIOD = 30;
	// If true, the library does not actually send data to Google Analytics.
	private static final boolean GA_IS_DRY_RUN = false;
	// *** END DEBUGGING PARAMETERS ***
	// (propId) The ID for Google Analytics profile you want to use for the app.
	private static final String GA_PROPERTY_ID = "UA-00000000-0";
	// (prefKey) This key is for storing the Google Analytics prefs to disk.
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	// Singletons for the Google Analytics classes.
	private static GoogleAnalytics mGa;
	/**
	 * Static, so they are shared by every instance; both stay null until initializeGa runs in
	 * onCreate.
	 */
	private static Tracker mTracker;
	// Kept here because preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;
	// ***** End GA ******
	private final int WAITING = 0;
	/**
	 * Dialog ids for showDialog and onCreateDialog; callWebService shows WAITING, onCreateDialog
	 * also builds LOCATING, and OPTIONS yields a null dialog.
	 */
	private final int LOCATING = 1;
	private final int OPTIONS = 2;
	/**
	 * Request parameters copied from the intent extras in initLogic and handed to BranchesService
	 * in onPreExecute.
	 */
	private String compId = "";
	private String typeBranch = "";
	private String cityName = "";
	private String listingId = "";
	private BranchesArrayAdapter arrayAdapter;

	private TextView lblResultadosSucursales;
	private ListView lstBranch;
	private Branch branch;
	/**
	 * onPostExecute refills this list in place before notifying arrayAdapter, and the row click
	 * listener indexes it by list position.
	 */
	private ArrayList<Branch> branches;
	/**
	 * Private preferences file whose "pais" value selects the phone prefix; it is also passed to
	 * the adapter and the service.
	 */
	private SharedPreferences preferences;
	int sucursales = 0;
	private Branch branchObj;

	/**
	 * Written by notificationReceived and read by showAlertOneSignal; while url is null no alert
	 * appears.
	 */
	String url = null, title = null, content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultados_sucursales);

		// Must come before getGaTracker, which returns the static tracker that initializeGa
		// assigns.
		initializeGa();
		getGaTracker().set("&cd", "Pacom Sucursales");
		getGaTracker().send(MapBuilder.createAppView().build());

		// setupGUI has to run before initLogic, because the fetch started there writes into
		// branches and arrayAdapter, which setupGUI creates.
		setupGUI();
		initLogic();
		fillFields();

		// One Signal Notification SDK
		OneSignal.startInit(this).setNotificationReceivedHandler(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
				.init();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Creates the tracker for the property, sets dispatch period, dry run and log level, then
	 * applies the stored opt-out from the default preferences (not the private file) and keeps it
	 * in sync through a listener.
	 */
	private void initializeGa() {
		mGa = GoogleAnalytics.getInstance(this);
		mTracker = mGa.getTracker(GA_PROPERTY_ID);

		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		mGa.setDryRun(GA_IS_DRY_RUN);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		// Get tracking preferences
		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as false, so tracking stays on until the user opts out.
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
		// Set the opt out flag when user updates a tracking preference.
		trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals(TRACKING_PREF_KEY)) {
					GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(
							sharedPreferences.getBoolean(key, false));
				}
			}
		};
		userPrefs.registerOnSharedPreferenceChangeListener(trackingListener);
	}

	/**
	 * Returns null if no instance has run onCreate yet.
	 */
	public static Tracker getGaTracker() {
		return mTracker;
	}

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
		}
	}

	/**
	 * Requires the launching intent to carry extras; any missing key leaves its field null.
	 */
	private void initLogic() {
		Bundle data = getIntent().getExtras();
		
		branchObj = new Branch();
		
		compId = data.getString("comp_id_banch");
		typeBranch = data.getString("type_branch");
		cityName = data.getString("city");
		listingId = data.getString("id");

		callWebService();
	}

	/**
	 * The display height is passed to the adapter; the list starts empty and is filled when the
	 * fetch finishes.
	 */
	private void setupGUI() {
		branches = new ArrayList<Branch>();
		preferences = getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE);
		lblResultadosSucursales = (TextView) findViewById(R.id.lblResultadosSucursales);
		lstBranch = (ListView) findViewById(R.id.lstResultadosbranches);
		lstBranch.setVisibility(View.VISIBLE);
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		arrayAdapter = new BranchesArrayAdapter(this.getApplicationContext(), branches, height, preferences,
				getApplication());

		lstBranch.setAdapter(arrayAdapter);
		lstBranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Kept in a field because phoneListDialog and its click listener read the chosen
				// branch from here.
				branch = branches.get(position);

				if (!branch.getPhones().isEmpty())
					phoneListDialog();
				else {
					Toast.makeText(getApplicationContext(), "Este anuncio no posee teléfonos", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void fillFields() {

	}

	/**
	 * With no connection only a toast is shown and the list stays empty; otherwise WAITING stays
	 * up until onPostExecute removes it.
	 */
	private void callWebService() {
		// Validate if have Internet Access
		if (haveInternet()) {
			showDialog(WAITING);
			CallPublicarBranches callPublicarBranches = new CallPublicarBranches();
			callPublicarBranches.execute();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Both progress dialogs close the whole activity when cancelled, for example with the back
	 * key.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case WAITING:
			dialog = new ProgressDialog(this);
			dialog.setTitle("");
			dialog.setMessage(getResources().getString(R.string.cargando));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			break;
		case LOCATING:
			dialog = new ProgressDialog(this);
			dialog.setTitle("");
			dialog.setMessage(getResources().getString(R.string.localizando));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			break;

		case OPTIONS:
			break;
		default:

		}
		return dialog;
	}

	/**
	 * Builds "number=type" entries by pairing each phone with the type at the same index, so
	 * getPhonesType needs at least as many entries as getPhones. With pais "1", "2345678" (under
	 * 12 chars) becomes "032345678"; with pais "6", "593" is prepended whatever the length; other
	 * pais values leave the number unchanged.
	 */
	private void phoneListDialog() {
		
		final Dialog phonesDialog = new Dialog(this);
		phonesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		phonesDialog.setContentView(R.layout.dialog_list);
		final List<String> phones = new ArrayList<String>();
		
		for (int i = 0; i < branch.getPhones().size() ; i++) {
			String phonesTemp = branch.getPhones().get(i);
			String phonesTypeTemp = branch.getPhonesType().get(i);
			if (preferences.getString("pais", "1").equalsIgnoreCase("1")) {
				if (phonesTemp.length() < 12) {
					phonesTemp = "03" + phonesTemp;
				}
			} else if (preferences.getString("pais", "1").equalsIgnoreCase("6"))
				phonesTemp = "593" + phonesTemp;
			phones.add(phonesTemp + "=" +phonesTypeTemp);
		}

		ListView phoneListView = (ListView) phonesDialog.findViewById(R.id.dialogList);

		ArrayAdapter<String> phonesAdapter = new PhoneDialogAdapter(getApplicationContext(), phones);
		phoneListView.setAdapter(phonesAdapter);
		phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The part before the first "=" is the number; ACTION_DIAL only opens the dialer
				// with "tel:+032345678" filled in, it does not place the call.
				String[] phoneList = phones.get(position).split("=");
				
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + phoneList[0]));
				startActivity(callIntent);
			}
		});

		phonesDialog.show();
	}
	
	/**
	 * Only Wi-Fi and mobile links are checked, so any other connected network type returns false.
	 */
	private boolean haveInternet() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			// We have Internet Access
			return true;
		} else {
			// no Internet Access
			return false;
		}
	}

	/**
	 * onPreExecute builds the service on the UI thread from the current fields, doInBackground
	 * runs the request off it, and onPostExecute updates views back on the UI thread.
	 */
	private class CallPublicarBranches extends AsyncTask<Void, Void, Boolean> {
		BranchesService branchesService;
		ArrayList<Branch> currentBranches;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			branchesService = new BranchesService(compId, preferences, typeBranch, cityName, listingId);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The adapter's list is refilled in onPostExecute, on the UI thread.
			currentBranches = branchesService.callWebService();
			
			// A null and an empty response both return false, which leads to the "no results"
			// toast.
			if (currentBranches != null)
				if (!currentBranches.isEmpty())
					return true;
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Clearing first means a repeated fetch replaces the rows instead of appending
				// duplicates.
				branches.clear();
				branches.addAll(currentBranches);
				arrayAdapter.notifyDataSetChanged();
				removeDialog(WAITING);
				// The label uses the first branch's commercial name; a true result means the list
				// holds at least one entry.
				lblResultadosSucursales.setText(branches.size() + " " + getResources().getString(R.string.cantidad_sucursales)
						+ " " + branches.get(0).getComercialName());
			} else {
				removeDialog(WAITING);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_hay_resultados), Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	@Override
	public void notificationReceived(OSNotification notification) {
		// With no additional data, url is set to "sinlanding" and the alert shows only an Aceptar
		// button, as it does when the data has no "landing" key. While url is null no alert is
		// shown.
		JSONObject data = notification.payload.additionalData;
		title = notification.payload.title;
		content = notification.payload.body;

		if (data != null) {

			try {
				// Any value under "landing" becomes the url, so the alert offers to open it.
				url = data.getString("landing");
			} catch (JSONException e) {
				e.printStackTrace();
				url = "sinlanding";
			}
		} else
			url = "sinlanding";

		// Dialogs must be built on the UI thread, so showAlertOneSignal is posted there whichever
		// thread delivered the notification.
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						showAlertOneSignal();
					}
				});
			}
		}.start();
	}

	private void showAlertOneSignal() {
		// A closed screen shows no dialog: its window is gone.
		if (isFinishing())
			return;
		// url is read again when Aceptar is pressed, so a notification arriving before the tap
		// changes which page LandingPage receives.
		if (url != null && !url.equalsIgnoreCase("sinlanding")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(content).setCancelable(false)
					.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(getApplicationContext(), LandingPage.class);
							// REORDER_TO_FRONT brings an existing LandingPage forward instead of
							// stacking a second copy.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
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

		} else if (url != null && url.equalsIgnoreCase("sinlanding")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(content).setCancelable(false)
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
