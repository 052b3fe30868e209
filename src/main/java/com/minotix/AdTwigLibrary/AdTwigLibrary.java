/*
 * Collects the ad request settings through its setters and hands them, with the fixed base url, to
 * a new loader object on every start call. The setters must run before a start call, because each
 * start call reads the fields at that moment; any field never set is passed along as null. Listing
 * ads also get the context and the image size limits, and splash ads get neither.
 */
package com.minotix.AdTwigLibrary;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Punto de entrada de la libreria: guarda la configuracion del anuncio y lanza su carga.
 */
public class AdTwigLibrary {

	/**url base para el llamado de los anuncios; termina en "?" porque los parametros se concatenan*/
	private static final String URL_BASE = "http://ads.adtwig.example/adtwig/anuncio.php?";

	/**Contexto de la aplicacion*/
	private Context context;

	/**Clave unica de la aplicacion*/
	private String keyApp;

	/**Espacio Asignado*/
	private String space;

	/**Tipo de anuncio a mostrar*/
	private String advertiseType;

	/**Criterios de transmision*/
	private String criteria;

	/** @param context Context	Context de la clase que muestra el anuncio */
	public AdTwigLibrary(Context context) {
		this.context = context;
	}

	public void setKeyApp(String keyApp) {
		this.keyApp = keyApp;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public void setAdvertiseType(String advertiseType) {
		this.advertiseType = advertiseType;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	/**
	 * Carga en segundo plano el anuncio de listado y lo agrega al layout.
	 * @param containerLayout LinearLayout donde se agrega el anuncio
	 * @param maxWidth int	ancho maximo de la imagen
	 * @param maxHeight int	alto maximo de la imagen */
	public void startListingAdTwig(LinearLayout containerLayout, int maxWidth, int maxHeight) {
		// Each call builds and executes its own MainClassLibrary, so two calls start two
		// independent loads, each into the layout it was given.
		new MainClassLibrary(URL_BASE, keyApp, advertiseType, space, criteria,
				containerLayout, context, maxWidth, maxHeight).execute();
	}

	/**
	 * Carga el anuncio de splash en el hilo que llama y pone su imagen como fondo del layout.
	 * @param containerLayout LinearLayout cuyo fondo sera el anuncio */
	public void startSplashAdTwig(LinearLayout containerLayout) {
		// The criteria field is not passed here, so setCriteria affects only listing ads.
		new SplashClassLibrary(URL_BASE, keyApp, advertiseType, space, containerLayout).execute();
	}
}
