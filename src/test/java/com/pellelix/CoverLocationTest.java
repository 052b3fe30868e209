/*
 * Drives the first-run location screen: one test picks a country and a city with its two spinners,
 * presses the configure button, and checks that the choice is saved in the preferences file and
 * that the push extras are passed on to HomeScreen. The other test checks PaisesParser's country
 * list and city lookup on their own. HomeScreenTest reuses preferencias through a static import.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import com.pellelix.pojos.Pais;
import com.pellelix.utilities.PaisesParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** First-run country and city choice; and the PaisesParser rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoverLocationTest {

	/** Selects a spinner row and lets the layout report it. */
	static void elegir(Spinner spinner, int posicion) {
		spinner.setSelection(posicion);
		// setSelection only queues the change. Idling the main looper for 100 ms lets the
		// selection listener run, and that listener is what refills the city spinner in the test
		// below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Collects each row's text in adapter order, so a whole spinner can be compared with one list.
	 */
	static List<String> filas(Spinner spinner) {
		List<String> filas = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++)
			filas.add(spinner.getItemAtPosition(i).toString());
		return filas;
	}

	static SharedPreferences preferencias() {
		// Uses the same file name and mode 0 (private) that the app writes to. A different name
		// would read an empty file, and every getString would return its null default.
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferencias_publicar.com", 0);
	}

	@Test
	public void storesCountryAndCityAndOpensHomeScreenWithThePush() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverLocation.class)
				.putExtra("title", "Oferta").putExtra("content", "Dos por uno").putExtra("url", "http://promo.example/");
		CoverLocation a = Robolectric.buildActivity(CoverLocation.class, intent).setup().get();
		Spinner paises = a.findViewById(R.id.spnPaises);
		Spinner ciudades = a.findViewById(R.id.spinCiudades);
		// Row 1 is El Salvador, code "2", as the parser test confirms. Selecting it replaces the
		// city rows with its three cities.
		elegir(paises, 1);
		assertEquals(Arrays.asList("San Salvador", "Santa Ana", "San Miguel"), filas(ciudades));
		elegir(ciudades, 1);
		a.findViewById(R.id.btnConfigurarConfiguraciones).performClick();

		// The country is stored by its code, not by its row, so row 1 gives "2". Its name is kept
		// separately under paisName.
		assertEquals("2", preferencias().getString("pais", null));
		assertEquals("Santa Ana", preferencias().getString("ciudad", null));
		assertEquals("El Salvador", preferencias().getString("paisName", null));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("Oferta", next.getStringExtra("title"));
		assertEquals("Dos por uno", next.getStringExtra("content"));
		assertEquals("http://promo.example/", next.getStringExtra("url"));
		// After starting HomeScreen the location screen has finished itself, and it has shown the
		// preferences-updated toast.
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.preferencias_actualizadas), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paisesParserReadsCountriesAndCreditsEachCityToItsCountry() {
		PaisesParser parser = new PaisesParser(RuntimeEnvironment.getApplication());
		List<Pais> paises = parser.getPaises();
		// Index 1 is El Salvador, the same country that CoverLocation shows at spinner position 1.
		assertEquals(7, paises.size());
		assertEquals("2", paises.get(1).getCodigo());
		assertEquals("El Salvador", paises.get(1).getName());
		assertEquals("San Salvador", paises.get(1).getCapital());
		assertEquals(Arrays.asList("Bogotá", "Medellín", "Cali", "Barranquilla", "Cartagena"), parser.getCiudades("Colombia"));
		assertEquals(Arrays.asList("San José", "Alajuela", "Cartago"), parser.getCiudades("Costa Rica"));
		// A country with no cities gives an empty list, not null.
		assertEquals(Collections.emptyList(), parser.getCiudades("Perú"));
	}
}
