/*
 * Shows a static "about us" screen in a font loaded from the assets, and pops up OneSignal
 * notifications that arrive while it is open. notificationReceived stores the title, body and
 * landing URL in fields, then posts showAlertOneSignal to the UI thread. That method reads those
 * fields to choose between a dialog that can open LandingPage and an information-only dialog.
 */
package com.pellelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class QuienesSomos extends Activity implements View.OnClickListener, OneSignal.NotificationReceivedHandler{

	String url=null;
	String title=null;
	String content=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quienes_somos);
		initGUI();
		// Registers this activity to receive notifications; with in-focus display set to None,
		// OneSignal draws nothing itself and this activity's dialog is the only display.
		OneSignal.startInit(this).setNotificationReceivedHandler(this)
		.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).init();
	}

	private void initGUI() {		
		// The font file must exist under assets/fonts; both labels share this Typeface.
		Typeface tf = Typeface.createFromAsset(getAssets(),
			        "fonts/trebuc.ttf");		
		// Texto quienes somos
		TextView lblQuienesSomosTitulo = (TextView) findViewById(R.id.lblQuienesSomosTitulo);		
		TextView lblQuienesSomos = (TextView) findViewById(R.id.lblQuienesSomos);
		// contenido de quienes somos
	
		
		lblQuienesSomosTitulo.setTypeface(tf, Typeface.BOLD);
		lblQuienesSomos.setTypeface(tf);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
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
			// The callback may arrive off the UI thread, and dialogs must be built on it, so the
			// work is posted through runOnUiThread.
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
			
			// Three cases: a real landing value gives a two-button dialog, "sinlanding" in any
			// letter case gives an OK-only dialog, and a null url shows nothing.
			if(url != null && !url.equalsIgnoreCase("sinlanding")){
			
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
		
				// Not cancelable, so Back and outside taps do not close it; only a button does.
				builder.setMessage(content)
			       .setCancelable(false)
			       .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   Intent mainIntent = new Intent(getApplicationContext(), LandingPage.class);
			        	   // CLEAR_TASK requires NEW_TASK; together they make LandingPage the only
			        	   // activity in its task.
			        	   mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        	   // url is read when the button is pressed, so a later notification that
			        	   // arrives before the tap changes the target.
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
				// Only a landing value of "sinlanding" reaches here; a null url shows no dialog.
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
