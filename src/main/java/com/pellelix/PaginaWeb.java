/*
 * Shared base for the web screens: a subclass changes only where the url comes from, by overriding
 * getUrl. onCreate calls getUrl once, after the layout is set.
 */
package com.pellelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base de las pantallas que muestran una pagina web: pone el layout pagina_web y carga en su
 * WebView la url de getUrl(), por defecto el extra "url" con que se abre la pantalla.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class PaginaWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagina_web);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Los enlaces de la pagina se abren en el mismo WebView
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getUrl());
	}

	/**
	 * Url que se muestra.
	 * @return el extra "url" del intent
	 */
	protected String getUrl() {
		// getStringExtra returns null when the intent has no url extra.
		return getIntent().getStringExtra("url");
	}
}
