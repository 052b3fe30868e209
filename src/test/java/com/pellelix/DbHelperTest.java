/*
 * Exercises DbHelper on the test database. A favourite is written and read back with its phones,
 * logo and company id, and with the country stored under pais in the preferences file, then it is
 * deleted twice. Searches are stored, matched by term and city, and cleared without touching
 * favourites.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.Advertise;
import com.pellelix.pojos.Consulta;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites and search history that DbHelper stores. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Each test method gets a new instance, so each one opens its own helper.
	 */
	private final DbHelper db = new DbHelper(app);

	@Test
	public void favouriteKeepsItsPhonesAndTheStoredCountryUntilDeleted() {
		// getFavorito is expected to return this preference, "4", as the country id, since none is
		// set on the Advertise.
		app.getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE).edit().putString("pais", "4").commit();
		Advertise a = FavoritosTest.favorito("L027", "Fonda Panameña", "5072000001");
		a.setTotalPhones(Arrays.asList("5072000001", "5072000002"));
		a.setLogo("http://img.directory.example/logos/rojo.png");
		a.setCompId("C124");
		// A positive return marks a successful insert.
		assertTrue(db.addFavorito(a) > 0);

		Advertise leido = db.getFavorito("L027");
		assertEquals("Fonda Panameña", leido.getCommercialName());
		assertEquals("http://img.directory.example/logos/rojo.png", leido.getLogo());
		assertEquals(Arrays.asList("5072000001", "5072000002"), leido.getTotalPhones());
		assertEquals("4", leido.getCountryId());
		assertEquals("C124", leido.getCompId());
		assertNull(db.getFavorito("L028"));

		assertTrue(db.deleteFavorito("L027"));
		// The second delete of the same id returns false, so the result tells whether a row was
		// removed.
		assertFalse(db.deleteFavorito("L027"));
		// With no favourites left, getFavoritos returns null rather than an empty list.
		assertNull(db.getFavoritos(null));
	}

	@Test
	public void historyFindsSameSearchAndClearsOnlySearches() {
		Consulta c = new Consulta();
		c.setCriterio("pizza");
		c.setCiudad("Bogotá");
		c.setPais("1");
		db.addConsulta(c);
		c.setCiudad("Medellín");
		// The same Consulta is added again with a new city, so pizza is stored for both Bogotá and
		// Medellín.
		db.addConsulta(c);
		db.addFavorito(FavoritosTest.favorito("L001", "Pizzería Napoli", "6012101010"));

		// getSimilar needs both the term and the city to match: Cali misses on the city and taxis
		// misses on the term.
		assertTrue(db.getSimilar("pizza", "Bogotá"));
		assertFalse(db.getSimilar("pizza", "Cali"));
		assertFalse(db.getSimilar("taxis", "Bogotá"));
		assertFalse(db.deleteConsulta("99"));

		// clearHistorial removes the searches only; the favourite L001 added above is still there
		// afterwards.
		db.clearHistorial();
		assertNull(db.getConsultas("1"));
		assertNotNull(db.getFavorito("L001"));
	}
}
