/*
 * Augmented-reality entry screen that records a Google Analytics screen view, listens for
 * OneSignal notifications and opens the viewer when its layout is tapped. onCreate calls
 * initializeGa first, because the static tracker it creates is used immediately to set the screen
 * name and send an app view. initializeGa also applies the stored tracking opt-out and keeps a
 * listener that reapplies it whenever that preference changes. Notifications are handled like on
 * the about screen: the fields store title, body and landing URL, and a dialog built on the UI
 * thread either offers LandingPage or just acknowledges the message.
 */
package com.pellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class RealidadAumentada extends Activity implements View.OnClickListener,OneSignal.NotificationReceivedHandler {
	private static final int GA_DISPATCH_PERIOD = 30;
	private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";
	/**
	 * Static, so they are shared by all instances and reached through the static getters; they are
	 * null until the first onCreate, and each onCreate replaces them.
	 */
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;
	// Kept here because preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;
	/**
	 * Encoded view of a user's tracking preferences.
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	/**
	 * With dry run off, hits are actually dispatched; set to true, they would be built but not
	 * sent.
	 */
	private static final boolean GA_IS_DRY_RUN = false;
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	
	//notifications push one signal
	
		String url=null;
		String title=null;
		String content=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realidadaumentada);
		
		
		//GA initialize
		initializeGa();
		
		// "&cd" is the screen-name field; setting it on the tracker makes the app view below, and
		// later hits, carry this name.
		RealidadAumentada.getGaTracker().set("&cd", "Pacom Realidad Aumentada");
		// Sent after the screen name is set; reversing the two lines would send the view without a
		// name.
		RealidadAumentada.getGaTracker().send(MapBuilder.createAppView().build());
		
		OneSignal.startInit(this).setNotificationReceivedHandler(this)
		.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).init();
		
		RelativeLayout next = (RelativeLayout) findViewById(R.id.layoutimage);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent launcher = new Intent(getApplicationContext(), VisorRealidadAumentada.class);
				// Request code 0 identifies this launch to any result callback.
				startActivityForResult(launcher, 0);
				
			}
		});
		
		
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		
	}
	// Initialize a GA Tracker and a Google Analytics instance.

	private void initializeGa() {
	// Initialize GoogleAnalytics with a 30-second dispatch interval. (A dispatch interval is the
	// time between when hits are batched together and sent to the Google Analytics server.)
	
	
	mGa = GoogleAnalytics.getInstance(this);
	mTracker = mGa.getTracker(GA_PROPERTY_ID);
	
	// Applies to the shared GA service manager, not only to this tracker.
	GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
	mGa.setDryRun(GA_IS_DRY_RUN);
	mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
	SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	// An opt-out stored as true stops tracking from the start.
	mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
	// The value stored at start is applied above, and later changes to trackingPreference toggle
	// opt-out. A missing value counts as false, meaning tracking stays on.
	userPrefs.registerOnSharedPreferenceChangeListener(trackingListener =
			new SharedPreferences.OnSharedPreferenceChangeListener(){
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key){
	// Any other preference key is ignored; getInstance returns the same singleton held in mGa.
	if (key.equals(TRACKING_PREF_KEY)) {
	GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut( sharedPreferences.getBoolean(key, false));
	}
	}
			});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
	
		}
	}
	/**
	 * Returns null if no RealidadAumentada has been created yet.
	 */
	public static Tracker getGaTracker() {
		
	return mTracker;
	}
	
	
	public static GoogleAnalytics getGaInstance() {
	return mGa;
	}
	//notificaciones push one Sign
	
	@Override
	public void notificationReceived(OSNotification notification) {
		// url becomes "sinlanding" when there is no additional data or no "landing" key in it.
		JSONObject data = notification.payload.additionalData;
		this.title = notification.payload.title;
	    this.content = notification.payload.body;			
		if(data!=null){				
			try {
				this.url = data.getString("landing");
			} catch (JSONException e) {		
				e.printStackTrace();
				this.url = "sinlanding";
			}		
		}else{
			this.url = "sinlanding";
		}
		// The handler thread may not be the UI thread, so the dialog work is posted with
		// runOnUiThread.
		new Thread(){
			public void run(){
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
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
		
		// A landing value other than "sinlanding" gets Accept/Cancel; "sinlanding" in any case
		// gets OK only; a null url shows nothing.
		if(url != null && !url.equalsIgnoreCase("sinlanding")){
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
	
			// Not cancelable, so only the buttons close the dialog.
			builder.setMessage(content)
		       .setCancelable(false)
		       .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   Intent mainIntent = new Intent(getApplicationContext(), LandingPage.class);
		        	   // NEW_TASK is needed for CLEAR_TASK, which empties the task so LandingPage
		        	   // stands alone.
		        	   mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        	   // Uses the url field at tap time, so a newer notification replaces the
		        	   // target.
		        	   mainIntent.putExtra("url",url);
		        	   startActivity(mainIntent);
		           }
		       })
		       .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		
		}else{
			// Reached only for "sinlanding"; it gives a one-button dialog that simply closes.
			if(url != null && url.equalsIgnoreCase("sinlanding")){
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

}
