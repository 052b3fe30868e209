/*
 * Robolectric tests of the Buscar search screen, each starting from preferences stored for
 * Colombia and Bogotá and with StandInServers running. AsyncTasks go to a paused executor, so
 * background work runs only when a test calls runTasks, which then drains the main looper to
 * deliver the results. Most checks press a button and read the next started intent. The two static
 * helpers, seVe and optOutSigueLaPreferencia, are reused by other test classes.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The search screen. */
@RunWith(RobolectricTestRunner.class)
public class BuscarTest {

	/**
	 * Tasks queue here until executor.runAll runs them.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	private Buscar buscar;
	private EditText parametro, ciudad, manual;

	@Before
	public void setUp() {
		StandInServers.start();
		// Must run before the activity is built, so that tasks started during creation are queued
		// instead of run at once.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Stored before Buscar is created, so the screen reads these values when it starts; the
		// pais value "1" comes back later as the pais extra.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE)
				.edit().putString("pais", "1").putString("paisName", "Colombia").putString("ciudad", "Bogotá").commit();
		buscar = Robolectric.buildActivity(Buscar.class).setup().get();
		parametro = buscar.findViewById(R.id.txtParametro2);
		ciudad = buscar.findViewById(R.id.txtCiudad);
		manual = buscar.findViewById(R.id.etLugarBusquedaManual);
	}

	/** The view is shown with a height, wholly inside its window (not clipped away), as a person would see it. */
	static void seVe(View v) {
		Rect visible = new Rect();
		// getGlobalVisibleRect returns false when none of the view is on screen.
		boolean seVe = v.isShown() && v.getGlobalVisibleRect(visible);
		// Comparing the visible height with getHeight also fails a partly clipped view. For
		// example, a 40 px visible rect on a 48 px view means 8 px are cut off, and the message
		// shows both figures.
		assertTrue(visible + " of " + v.getHeight() + " px", seVe && v.getHeight() > 0 && visible.height() == v.getHeight());
	}

	/** After a garbage collection, storing the tracking preference still switches the analytics opt-out. */
	static void optOutSigueLaPreferencia(Context c) {
		// The weak reference to a throwaway object shows when a collection has really happened:
		// the loop calls System.gc up to 50 times and stops once the object is gone.
		// SharedPreferences keeps its change listeners in a weak map, so a listener with no other
		// reference would be gone by then, and the toggles below would stop changing the opt-out.
		WeakReference<Object> basura = new WeakReference<>(new Object());
		for (int i = 0; i < 50 && basura.get() != null; i++)
			System.gc();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// commit writes synchronously, so the write is done before the assertion reads the
		// opt-out.
		prefs.edit().putBoolean("trackingPreference", true).commit();
		// Checking both directions, true sets the opt-out and false clears it, so a value that
		// merely happened to be set already cannot pass.
		assertTrue(GoogleAnalytics.getInstance(c).getAppOptOut());
		prefs.edit().putBoolean("trackingPreference", false).commit();
		assertFalse(GoogleAnalytics.getInstance(c).getAppOptOut());
	}

	/**
	 * Returns null when the click started no activity, which the validation test reads as a
	 * refused search.
	 */
	private Intent click(int id) {
		buscar.findViewById(id).performClick();
		return shadowOf(buscar).getNextStartedActivity();
	}

	private void runTasks() {
		// runAll runs the queued background work, and idling the main looper afterwards delivers
		// its results on the UI thread; the order matters.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keywordAndCityOpenResultados() {
		// Both views must be visible before any typing, so a layout that pushes the button off
		// screen fails here.
		seVe(parametro);
		seVe(buscar.findViewById(R.id.btnBuscar));
		// The spaces around pizza must be trimmed by the time they reach the extra.
		parametro.setText(" pizza ");
		ciudad.setText("Medellín");
		Intent next = click(R.id.btnBuscar);
		assertEquals(Resultados.class.getName(), next.getComponent().getClassName());
		assertEquals("pizza", next.getStringExtra("parametro"));
		assertEquals("Medellín", next.getStringExtra("ciudad"));
		assertEquals("1", next.getStringExtra("pais"));
		// The default passed here is true, so the check passes only if gps was put explicitly as
		// false, not left out.
		assertFalse(next.getBooleanExtra("gps", true));
	}

	@Test
	public void validationAndOtherRoutes() {
		// With nothing typed, no activity starts and the empty field is animated, which marks the
		// failed check.
		assertNull(click(R.id.btnBuscar));
		assertNotNull(parametro.getAnimation());
		parametro.setText("pizza");
		ciudad.setText("");
		// An empty ciudad also stops the search, even with a keyword, and ciudad gets the
		// animation.
		assertNull(click(R.id.btnBuscar));
		assertNotNull(ciudad.getAnimation());

		// While ciudad is still empty, the text in the manual place field is used as the city.
		manual.setText("Cali");
		assertEquals("Cali", click(R.id.btnBuscar).getStringExtra("ciudad"));
		ciudad.setText("Bogotá");
		// Taxis fills the keyword itself and uses the city that is in ciudad now.
		Intent taxis = click(R.id.btnTaxis);
		assertEquals("taxis", taxis.getStringExtra("parametro"));
		assertEquals("Bogotá", taxis.getStringExtra("ciudad"));

		// The GPS route sends the keyword left by the taxis search and no city, then clears the
		// keyword field.
		Intent gps = click(R.id.btnProximoDeMi);
		assertTrue(gps.getBooleanExtra("gps", false));
		assertEquals("taxis", gps.getStringExtra("parametro"));
		assertNull(gps.getStringExtra("ciudad"));
		assertEquals("", parametro.getText().toString());

		assertEquals(Favoritos.class.getName(), click(R.id.btnFavoritos).getComponent().getClassName());
		Intent historial = click(R.id.btnHistorial);
		assertEquals(Historial.class.getName(), historial.getComponent().getClassName());
		// Historial also receives the stored pais.
		assertEquals("1", historial.getStringExtra("pais"));
		assertEquals(Info.class.getName(), click(R.id.Info).getComponent().getClassName());

		// Robolectric's Activity.getCurrentFocus answers null even where the window has the focus.
		shadowOf(buscar).setCurrentFocus(buscar.getWindow().getCurrentFocus());
		// The voice button starts speech recognition for a result, and the test then returns two
		// candidates under the request code that was used.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, click(R.id.btnSearchMain).getAction());
		buscar.onActivityResult(shadowOf(buscar).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("farmacias", "farmacia"))));
		// Only the first result, farmacias, goes into the keyword field.
		assertEquals("farmacias", parametro.getText().toString());

		// The first back press only shows the exit toast and starts nothing; the second starts the
		// home intent.
		buscar.onBackPressed();
		assertEquals(buscar.getString(R.string.salir_app), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(buscar).getNextStartedActivity());
		buscar.onBackPressed();
		assertTrue(shadowOf(buscar).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void storedTrackingOptOutIsAppliedAtStartAndFollowedLater() {
		// The preference is stored as opted out while analytics is set the other way, so only
		// reading the preference at start can make the next assertion pass.
		PreferenceManager.getDefaultSharedPreferences(buscar).edit().putBoolean("trackingPreference", true).commit();
		GoogleAnalytics.getInstance(buscar).setAppOptOut(false);
		// A second Buscar is created so that it reads the stored value when it starts.
		Robolectric.buildActivity(Buscar.class).setup();
		assertTrue(GoogleAnalytics.getInstance(buscar).getAppOptOut());
		optOutSigueLaPreferencia(buscar);
	}

	@Test
	public void typingShowsSuggestionsFromTheAutocompleteService() {
		// Robolectric leaves the window hidden and unfocused, where a device shows and focuses it.
		parametro.getViewRootImpl().dispatchAppVisibility(true);
		((ShadowViewRootImpl) Shadow.extract(parametro.getViewRootImpl())).callWindowFocusChanged(true);
		// Appending one letter at a time, as typing does, leaves "res" in the field.
		for (String letra : new String[] {"r", "e", "s"})
			parametro.append(letra);
		// The suggestion request runs only now, on the paused executor.
		runTasks();
		AutoCompleteTextView texto = (AutoCompleteTextView) parametro;
		assertTrue(texto.isPopupShowing());
		ListAdapter sugerencias = texto.getAdapter();
		// Exactly two suggestions are expected, in the order the service returned them.
		assertEquals(2, sugerencias.getCount());
		assertEquals("Restaurantes", sugerencias.getItem(0));
		assertEquals("Restaurante La Candelaria", sugerencias.getItem(1));
	}

	@Test
	public void newerServedVersionShowsTheUpdateDialog() {
		// Runs the version check started at creation; the version served is newer, so the update
		// dialog appears.
		runTasks();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Actualización disponible", shadowOf(dialogo).getTitle().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the button's click handling finish before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.pellelix",
				shadowOf(buscar).getNextStartedActivity().getDataString());
	}
}
