/*
 * Robolectric tests that drive AdTwigLibrary as an app would, against StandInServers, and check
 * the views that result. Listing ads load off the main thread, so the helper polls with esperar
 * until the ad view has been added; the splash call is checked right after it returns. Click hits
 * are read back from the server's hit log, and only entries added after the tap are compared.
 */
package com.minotix.AdTwigLibrary;

import static com.pellelix.ResultadosTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.StandInServers;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Listing and splash ads from the AdTwig server; a tap sends the click hit and opens the link. */
@RunWith(RobolectricTestRunner.class)
public class AdTwigTest {

	private Activity activity;

	@Before
	public void setUp() {
		StandInServers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The library set up as a caller does, for the stand-in server's app key. */
	private AdTwigLibrary adTwig(String tipo, String espacio) {
		AdTwigLibrary adTwig = new AdTwigLibrary(activity);
		adTwig.setKeyApp("a1b2c3d4");
		adTwig.setAdvertiseType(tipo);
		adTwig.setSpace(espacio);
		return adTwig;
	}

	/** The listing ad for a criterio, once it is in its layout. */
	private View anuncio(String criterio) throws InterruptedException {
		// Each call uses a fresh layout that is not attached to anything, so getChildCount counts
		// only this ad.
		LinearLayout layout = new LinearLayout(activity);
		AdTwigLibrary adTwig = adTwig("1", "2");
		adTwig.setCriteria(criterio);
		adTwig.startListingAdTwig(layout, 230, 40);
		// Waits until exactly one child is present, and that child is the ad.
		esperar(() -> layout.getChildCount() == 1);
		return layout.getChildAt(0);
	}

	private void abreEnlace(String enlace) {
		// getNextStartedActivity consumes the recorded intent, so each tap's intent is checked
		// once and in order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(enlace, intent.getDataString());
	}

	@Test
	public void imageAdTapSendsTheClickHitAndOpensItsLink() throws Exception {
		ImageView imagen = (ImageView) anuncio("restaurantes-bogota");
		// The bitmap is 320 px wide even though maxWidth is 230, while the view height equals the
		// maxHeight of 40 passed in by anuncio.
		assertEquals(320, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
		assertEquals(40, imagen.getLayoutParams().height);

		// Hits from earlier tests may already be logged, so the search covers only the entries
		// after this count.
		int antes = StandInServers.readHits().size();
		imagen.performClick();
		abreEnlace("http://www.napoli.example");
		esperar(() -> StandInServers.readHits().size() > antes);
		List<String> hits = StandInServers.readHits();
		// The expected hit is one tab-separated line of three fields, and it must appear among the
		// new entries.
		assertTrue(hits.subList(antes, hits.size()).contains("1\t12\t2"));
	}

	@Test
	public void textAdsShowTheirTextAndALinkOnlyWhenTheyHaveOne() throws Exception {
		View farmacia = anuncio("farmacias-bogota");
		assertEquals("Farmacia Salud Total: domicilios gratis las 24 horas",
				((TextView) farmacia.findViewById(R.id.adText)).getText().toString());
		// A text ad with a link shows an image next to its text, and tapping the whole ad view
		// opens the link.
		assertNotNull(((ImageView) farmacia.findViewById(R.id.adImage)).getDrawable());
		farmacia.performClick();
		abreEnlace("http://www.saludtotal.example");

		View hotel = anuncio("hoteles-bogota");
		assertEquals("Hotel Casa Andina: 20% de descuento este mes",
				((TextView) hotel.findViewById(R.id.adText)).getText().toString());
		// A text ad without a link has no image and no click listener.
		assertNull(((ImageView) hotel.findViewById(R.id.adImage)).getDrawable());
		assertFalse(hotel.hasOnClickListeners());
	}

	@Test
	public void splashImageAdBecomesTheLayoutBackground() {
		LinearLayout layout = new LinearLayout(activity);
		adTwig("2", "1").startSplashAdTwig(layout);
		// No waiting is needed here: the background is already set when startSplashAdTwig returns.
		assertEquals(160, ((BitmapDrawable) layout.getBackground()).getBitmap().getHeight());
	}
}
