/*
 * Info screen with two buttons, each of which starts a further screen; the activity itself is the
 * click listener for both.
 */
package com.pellelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Pantalla de informacion de la aplicacion; lleva a los terminos de uso (TOS) y a quienes somos
 * (QuienesSomos).
 */
public class Info extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		findViewById(R.id.btnTos).setOnClickListener(this);
		findViewById(R.id.btnQuienesSomos).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id, and any other id matches no case and does nothing.
		switch (v.getId()) {
		case R.id.btnTos:
			startActivity(new Intent(this, TOS.class));
			break;
		case R.id.btnQuienesSomos:
			startActivity(new Intent(this, QuienesSomos.class));
			break;
		}
	}
}
