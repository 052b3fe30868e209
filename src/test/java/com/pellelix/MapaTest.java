/*
 * Tests the map screen with AsyncTask work held on a paused executor. Searching by keyword or by
 * moving the camera puts one marker per result, and tapping an info window opens VistaDetallada
 * with that result's fields. A search queued behind another still shows its markers, location
 * fixes move the camera only while the screen is resumed, and the arrow and Otros buttons toggle
 * parts of the search panel.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The map searches around its centre and shows one marker per result. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {
	/**
	 * One executor per test, installed in setUp, so every AsyncTask the screen starts waits here
	 * until the test runs it.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() {
		StandInServers.start();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/**
	 * Alternates idling the main looper with running the executor until no background task is
	 * left. A finished task can post work that queues another task.
	 */
	private void esperar() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	private static GoogleMap mapa(Mapa a) {
		// The map inside the support fragment, which is where the screen puts its markers.
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	private static String titulos(GoogleMap m) {
		StringBuilder sb = new StringBuilder();
		// Joins the titles in getMarkers order, each followed by ';', so an empty map gives an
		// empty string.
		for (Marker k : m.getMarkers())
			sb.append(k.getTitle()).append(';');
		return sb.toString();
	}

	@Test
	public void keywordSearchShowsMarkersAndInfoWindowOpensDetail() {
		Mapa a = Robolectric.buildActivity(Mapa.class).setup().get();
		// Lets the start-up work finish before typing, so its results cannot arrive after the
		// search.
		esperar();
		((EditText) a.findViewById(R.id.txtParametroMapa)).setText("Farmacias");
		a.findViewById(R.id.btnBuscarMapa).performClick();
		esperar();

		GoogleMap m = mapa(a);
		// Two results in order; marker 1 is the one whose info window is tapped.
		assertEquals("Farmacia Salud Total;Droguería La Economía;", titulos(m));
		Marker k = m.getMarkers().get(1);
		assertEquals(4.64, k.getPosition().latitude, 0);
		m.performInfoWindowClick(k);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VistaDetallada.class.getName(), i.getComponent().getClassName());
		assertEquals("L017", i.getStringExtra("id"));
		assertEquals("Droguería La Economía", i.getStringExtra("titulo"));
		// The latitude travels as text with four decimals, so 4.64 becomes "4.6400".
		assertEquals("4.6400", i.getStringExtra("latitud"));
		assertEquals("6015202020", i.getStringExtra("telefono"));
		assertEquals("C115", i.getStringExtra("compId"));
		// The info-window click started exactly one activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cameraChangeSearchesAgainAndFirstFixMovesTheCamera() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// A last known GPS fix is set before the screen starts.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, lugar(8.97, -79.53));
		Mapa a = Robolectric.buildActivity(Mapa.class).setup().get();
		esperar();
		GoogleMap m = mapa(a);
		((EditText) a.findViewById(R.id.txtParametroMapa)).setText("Farmacias");
		// Only the camera moves, with text already typed. That alone runs a new search around the
		// new centre, which returns a single result.
		m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.245, -75.597), 15));
		esperar();
		assertEquals("Farmacia Laureles;", titulos(m));

		// A new fix recentres the camera exactly on it.
		shadowOf(lm).simulateLocation(lugar(4.65, -74.06));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4.65, m.getCameraPosition().target.latitude, 0);
		assertEquals(-74.06, m.getCameraPosition().target.longitude, 0);
	}

	@Test
	public void aSearchQueuedBehindAnotherStillShowsItsMarkers() {
		Mapa a = Robolectric.buildActivity(Mapa.class).setup().get();
		esperar();
		GoogleMap m = mapa(a);
		((EditText) a.findViewById(R.id.txtParametroMapa)).setText("Farmacias");
		a.findViewById(R.id.btnBuscarMapa).performClick();
		// Runs the first search's background task without idling the looper, so its answer has not
		// reached the screen yet.
		executor.runAll();
		// The map moves while the first search's answer is still on its way to the screen.
		a.onCameraChange(new CameraPosition(new LatLng(6.245, -75.597), 15));
		executor.runAll();
		esperar();
		// Only the tail is checked: the later search's marker must come last whatever the first
		// search left. The titles are the failure message.
		assertTrue(titulos(m), titulos(m).endsWith("Farmacia Laureles;"));
	}

	@Test
	public void locationUpdatesStopWhileTheMapIsPaused() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ActivityController<Mapa> pantalla = Robolectric.buildActivity(Mapa.class).setup();
		esperar();
		GoogleMap m = mapa(pantalla.get());
		// While paused, the fix that follows must not move the camera.
		pantalla.pause();
		shadowOf(lm).simulateLocation(lugar(4.65, -74.06));
		shadowOf(Looper.getMainLooper()).idle();
		// The target is still at the latitude it had before the pause.
		assertEquals(4.680455, m.getCameraPosition().target.latitude, 0);
		pantalla.resume();
		// After resume the same fix does move the camera, so updates resume with the screen.
		shadowOf(lm).simulateLocation(lugar(4.65, -74.06));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4.65, m.getCameraPosition().target.latitude, 0);
	}

	@Test
	public void arrowTogglesThePanelAndOtrosTheCityRow() {
		// Medellín is the stored city that Otros writes back into an empty city field.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE)
				.edit().putString("ciudad", "Medellín").commit();
		Mapa a = Robolectric.buildActivity(Mapa.class).setup().get();
		esperar();
		View panel = a.findViewById(R.id.lnrBuscador), fila = a.findViewById(R.id.lnrCiudadMapa);
		EditText ciudad = a.findViewById(R.id.txtCiudadMapa);
		assertEquals(View.VISIBLE, panel.getVisibility());
		a.findViewById(R.id.imgArrow).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		a.findViewById(R.id.imgArrow).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		// The field is emptied first so the refill by Otros can be seen.
		ciudad.setText("");
		a.findViewById(R.id.btnOtrosMapa).performClick();
		assertEquals(View.VISIBLE, fila.getVisibility());
		assertEquals("Medellín", ciudad.getText().toString());
		a.findViewById(R.id.btnOtrosMapa).performClick();
		// A second press on Otros hides the city row again.
		assertEquals(View.GONE, fila.getVisibility());
	}

	/**
	 * Builds a GPS fix at the given coordinates, stamped with the current time.
	 */
	private static Location lugar(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
