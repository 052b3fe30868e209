/*
 * Covers the search history screen, opened with pais "1". It lists all three stored searches
 * newest first, reopens one in Resultados, deletes one through the long-press menu, and clears
 * everything from the options menu. A second test checks that a stored analytics opt-out is
 * applied when the screen starts.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.Consulta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored searches. */
@RunWith(RobolectricTestRunner.class)
public class HistorialTest {

	/**
	 * Reads the search term shown in a laid-out row; the row exists only after the looper has been
	 * idled.
	 */
	private static String texto(ListView lista, int fila) {
		return ((TextView) lista.getChildAt(fila).findViewById(R.id.lblConsultaCriterio)).getText().toString();
	}

	@Test
	public void storedSearchesAreListedNewestFirstReopenedAndDeleted() {
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		for (String[] c : new String[][] {{"pizza", "Bogotá"}, {"taxis", "Medellín"}, {"hoteles", "Panamá"}}) {
			Consulta consulta = new Consulta();
			consulta.setCriterio(c[0]);
			consulta.setCiudad(c[1]);
			// Panamá is saved under country "4" and the others under "1". All three still appear
			// in the list below.
			consulta.setPais(c[1].equals("Panamá") ? "4" : "1");
			db.addConsulta(consulta);
		}

		Historial historial = Robolectric.buildActivity(Historial.class,
				new Intent().putExtra("pais", "1")).setup().get();
		ListView lista = historial.findViewById(R.id.lstHistoria);
		shadowOf(Looper.getMainLooper()).idle();
		// Newest first: hoteles, added last, is row 0, and pizza, added first, is row 2.
		assertEquals(3, lista.getChildCount());
		assertEquals("hoteles", texto(lista, 0));
		assertEquals("pizza", texto(lista, 2));
		assertEquals("Panamá", ((TextView) lista.getChildAt(0).findViewById(R.id.lblConsultaCiudad)).getText().toString());

		// Row 1 is taxis in Medellín. Its term, city and country reach Resultados as parametro,
		// ciudad and pais.
		shadowOf(lista).performItemClick(1);
		Intent resultados = shadowOf(historial).getNextStartedActivity();
		assertEquals(Resultados.class.getName(), resultados.getComponent().getClassName());
		assertEquals("taxis", resultados.getStringExtra("parametro"));
		assertEquals("Medellín", resultados.getStringExtra("ciudad"));
		assertEquals("1", resultados.getStringExtra("pais"));

		// Deleting row 1 removes taxis from the database, and pizza moves up to row 1.
		FavoritosTest.borrarFila(lista, 1);
		assertEquals(2, db.getConsultas("1").size());
		assertFalse(db.getSimilar("taxis", "Medellín"));
		assertEquals("pizza", texto(lista, 1));

		// The clear-history menu item empties both the database and the adapter, and shows the
		// empty view lnrvacio.
		shadowOf(historial).clickMenuItem(R.id.clearHistorialMenu);
		assertNull(db.getConsultas("1"));
		assertEquals(0, lista.getAdapter().getCount());
		assertEquals(View.VISIBLE, historial.findViewById(R.id.lnrvacio).getVisibility());
	}

	@Test
	public void storedTrackingOptOutIsAppliedAtStartAndFollowedLater() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("trackingPreference", true).commit();
		// The analytics singleton is first set opposite to the stored preference, so the assertion
		// proves that the screen applied the stored true at start.
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAppOptOut(false);
		Historial historial = Robolectric.buildActivity(Historial.class, new Intent().putExtra("pais", "1")).setup().get();
		assertTrue(GoogleAnalytics.getInstance(historial).getAppOptOut());
		// The shared helper optOutSigueLaPreferencia, also used by BuscarTest, covers changes made
		// to the preference afterwards.
		BuscarTest.optOutSigueLaPreferencia(historial);
	}
}
