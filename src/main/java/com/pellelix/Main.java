/*
 * Splash screen that sets up OneSignal, works out a city name and forwards any opened notification
 * to the next screen. onCreate registers this activity as the notification-opened handler and tags
 * the device with the city from position(). It reads the saved "ciudad" preference, starts the
 * fade animation and schedules a runnable for 5500 ms later. That runnable picks CoverLocation or
 * HomeScreen and passes along title, content and url. Those three fields are shared with
 * notificationOpened, so they carry data only if a notification was opened before the timer fired.
 */
package com.pellelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the splash activity and the OneSignal callback, so notification data is stored on
 * the same instance that later launches the next screen.
 */
public class Main extends Activity implements OneSignal.NotificationOpenedHandler{
	
	private SharedPreferences preferences;
	private Animation fade;
	private final int SPLASH_CHANGE = 2500;
	/**
	 * Delay in milliseconds before the splash hands off to the next activity.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 5500;
	private SharedPreferences.Editor editor;
	/**
	 * Saved city id; it is "0" when nothing was ever stored, which sends the user to
	 * CoverLocation.
	 */
	private String idciudad;
	//notifications push onesignal
	String url=null;
	/**
	 * title, content and url start as null and are put into the next Intent as they are, so the
	 * receiving screen may get null extras.
	 */
	String title=null;
	String content=null;
	private Geocoder geoCoder;
	/**
	 * Lower-cased locality written by position(), which also returns it.
	 */
	private String city;
	SharedPreferences sharedPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		//onesignal
		OneSignal.startInit(this)
        .setNotificationOpenedHandler(this)
        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
        .init();
		
		// Runs on the main thread before the StrictMode change below; the result is never null, so
		// the "ciudad" tag always gets a value.
		city = position();
		OneSignal.sendTag("ciudad", city);
		// Relaxes StrictMode so disk and network work on the main thread is not flagged; on
		// versions up to this one the default policy is left unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new
			StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// Same private preferences file that openPreferences reopens; the "0" default marks a
		// missing city.
		preferences = getSharedPreferences("preferencias_publicar.com", MODE_PRIVATE);
		idciudad = preferences.getString("ciudad", "0");
		
	
		// add fade animation
		fade = AnimationUtils.loadAnimation(this, R.anim.fade);
		findViewById(R.id.splashLayout).startAnimation(fade);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// The Handler is created on the main thread, so run() also executes there after the splash
		// delay.
		new Handler().postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer. This will be useful when you
			 * want to show case your app logo / company
			 */

			@Override
			public void run() {
				// Example: on a first launch with no saved "ciudad", the default "0" matches and
				// CoverLocation opens; any stored id opens HomeScreen.
				if(idciudad.equals("0")){
					Intent mainIntent = new Intent(Main.this, CoverLocation.class);
					mainIntent.putExtra("title", title);
					mainIntent.putExtra("content",content);
					mainIntent.putExtra("url",url);					
					startActivity(mainIntent);
					finish();
				}else{
					// Only opens an editor; nothing is written or committed on this path.
					openPreferences();
					Intent intent = new Intent(Main.this, HomeScreen.class);
					intent.putExtra("title", title);
					intent.putExtra("content",content);
					intent.putExtra("url",url);		
					startActivity(intent);
					finish();
				}				
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
	
	/**
	 * Reloads the preferences file and creates the editor that closePreferences commits; it must
	 * run first, or editor stays null.
	 */
	private void openPreferences(){
		preferences = getSharedPreferences("preferencias_publicar.com",MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * Writes pending edits synchronously; needs openPreferences to have created editor.
	 */
	private void closePreferences(){
		editor.commit();
	}
	
	/**
	 * Reverse-geocodes the last known GPS fix to a locality. It uses the "bogotá" fallback in
	 * three cases: no cached GPS fix, no address found (including an IOException), or an address
	 * without a locality.
	 */
	private String position(){		
		//geolocalizacion
		city = "";
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Returns only a cached fix and requests no updates, so it is null if the GPS provider has
		// no stored location.
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(loc != null){
			double longitud = loc.getLongitude();
			double latitud = loc.getLatitude();
			
			
			List<Address> addresses = null;
			geoCoder = new Geocoder(Main.this, Locale.getDefault());
			try {
				// A single result is requested; on IOException addresses stays null and the
				// fallback below is used.
				addresses = geoCoder.getFromLocation(latitud, longitud, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (addresses != null && !addresses.isEmpty()) {
				city = addresses.get(0).getLocality();
				// getLocality can be null even when an address is found.
				if(city == null){
					city = "bogotá";
				}
			}else{
				city = "bogotá";
			}
		}else{
			city = "bogotá";
		}		
		// Uses the default locale; for example, "Bogotá" becomes "bogotá", so the tag always
		// matches the fallback's casing.
		city = city.toLowerCase();
		return city;
	}

	//Notification OneSignal

	  @Override
			// This fires when a notification is opened by tapping on it.
			public void notificationOpened(OSNotificationOpenResult result) {
			   // Copies the tapped notification's title and body. url becomes the "landing" value,
			   // or "sinlanding" when there is no additional data. If the data has no "landing"
			   // key, the JSONException is logged and url becomes "sinlanding" too.
			   OSNotification notification = result.notification;

			   // additionalData is null when the notification carries no custom data.
			   JSONObject data  = notification.payload.additionalData;
			   this.title = result.notification.payload.title;
			   this.content = result.notification.payload.body;				
			   if (data != null){
				try {
				this.url = data.getString("landing");		
				
				}catch (JSONException e) {
				e.printStackTrace();
				this.url = "sinlanding";
				}
				}else{
				this.url = "sinlanding";
				}
				}


}
