/*
 * Web page screen that takes its url from the intent's data rather than from the url extra, and
 * sends one analytics event each time the activity is created.
 */
package com.pellelix;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Pagina de llamada gratis de un anuncio. La url llega como data del intent, con los extras
 * "idAnuncio" y "branchId"; se envia a analytics un evento con la sucursal.
 */
public class LlameGratis extends PaginaWeb {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate already loads the url returned by the getUrl override below, so the page
		// load starts before the event is sent.
		super.onCreate(savedInstanceState);
		// La categoria es "Llame Gratis", la accion el anuncio y la etiqueta la sucursal
		EasyTracker.getInstance(this).send(MapBuilder
				.createEvent("Llame Gratis", getIntent().getStringExtra("idAnuncio"),
						getIntent().getStringExtra("branchId"), null)
				.build());
	}

	@Override
	protected String getUrl() {
		return getIntent().getDataString();
	}
}
