/*
 * Opens each web-page screen with the extras its caller sends and checks the URL its WebView
 * loaded. LandingPage and web_view_urlm read the URL from the url extra, and LlameGratis reads it
 * from the intent data. Opening LlameGratis also sends an analytics event whose action and label
 * are the ad id and the branch id.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LandingPage, web_view_urlm and LlameGratis show the URL they are given. */
@RunWith(RobolectricTestRunner.class)
public class PaginaWebTest {

	@Test
	public void webPagesShowTheirUrlAndFreeCallSendsItsBranch() {
		assertEquals("http://promo.example/", cargada(LandingPage.class,
				new Intent().putExtra("url", "http://promo.example/")));
		assertEquals("http://www.napoli.example", cargada(web_view_urlm.class,
				new Intent().putExtra("url", "http://www.napoli.example")));
		assertEquals("http://llamegratis.directory.example/L001", cargada(LlameGratis.class,
				new Intent().setData(Uri.parse("http://llamegratis.directory.example/L001"))
						.putExtra("idAnuncio", "L001").putExtra("branchId", "B101")));
		// The last hit is the one LlameGratis sent. &t, &ec, &ea and &el are the hit type,
		// category, action and label.
		List<Map<String, String>> hits = EasyTracker.getInstance(RuntimeEnvironment.getApplication()).getHits();
		Map<String, String> evento = hits.get(hits.size() - 1);
		assertEquals("event", evento.get("&t"));
		assertEquals("Llame Gratis", evento.get("&ec"));
		assertEquals("L001", evento.get("&ea"));
		assertEquals("B101", evento.get("&el"));
	}

	/** Opens the page the way its caller does and returns the URL its WebView loaded. */
	private static String cargada(Class<? extends Activity> pagina, Intent intent) {
		// setClass makes the intent name the page, as the caller's intent would.
		intent.setClass(RuntimeEnvironment.getApplication(), pagina);
		Activity a = Robolectric.buildActivity(pagina, intent).setup().get();
		// getLastLoadedUrl gives the last URL passed to the WebView's loadUrl.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
