/*
 * Robolectric tests for the Resultados search screen, run against the local servers that setUp
 * starts. Resultados loads rows, logos and the ad on background threads that post back to the main
 * looper, so each test builds the screen from an intent and then polls with esperar. The tests
 * cover the first page and its stored history, paging on scroll, retrying a failed page, GPS
 * search, deep links resolved through the manifest and the empty result. History is read back
 * through DbHelper by country id.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.Advertise;
import com.pellelix.pojos.Consulta;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Resultados searches the directory service and lists, pages, stores and opens the results. */
@RunWith(RobolectricTestRunner.class)
public class ResultadosTest {

	@Before
	public void setUp() {
		// start() returns at once when port 80 already listens, so after the first test this costs
		// only one connection attempt.
		StandInServers.start();
	}

	/** Runs the main looper while background tasks work, until the condition holds (at most 20 s). */
	public static void esperar(BooleanSupplier listo) throws InterruptedException {
		// 400 rounds of one idle and a 50 ms sleep make the 20 s ceiling. The sleep gives
		// background threads time to post their results before the next idle runs them.
		for (int i = 0; i < 400 && !listo.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The condition is checked again after the loop, so a condition that never held fails the
		// test instead of passing silently.
		assertTrue(listo.getAsBoolean());
	}

	/** Resultados started as Buscar starts it. */
	private static Resultados buscar(String parametro, String ciudad) {
		// pais is fixed at "1" and gps at false, so the search uses the given city and is stored
		// under country id "1", the id that historial reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Resultados.class)
				.putExtra("parametro", parametro).putExtra("ciudad", ciudad).putExtra("pais", "1").putExtra("gps", false);
		return Robolectric.buildActivity(Resultados.class, intent).setup().get();
	}

	private static ListView lista(Activity a) {
		return (ListView) a.findViewById(R.id.lstResultados);
	}

	private static String etiqueta(Activity a) {
		return ((TextView) a.findViewById(R.id.lblResultados)).getText().toString();
	}

	private static ArrayList<Consulta> historial() {
		// The GPS and empty-result tests expect null here when nothing has been stored.
		return new DbHelper(RuntimeEnvironment.getApplication()).getConsultas("1");
	}

	@Test
	public void searchListsRowsStoresHistoryShowsAdAndOpensDetail() throws Exception {
		Resultados a = buscar("restaurantes", "Bogotá");
		ListView lista = lista(a);
		LinearLayout anuncio = (LinearLayout) a.findViewById(R.id.linearLayoutAdTwigListing);
		// Three things arrive separately and must all be in place: the first 10 rows, the first
		// row's logo image and the single ad view.
		esperar(() -> lista.getCount() == 10 && ((Advertise) lista.getItemAtPosition(0)).getImagen() != null
				&& anuncio.getChildCount() == 1);

		// The label shows 12, the total across pages, while only 10 rows are listed yet. The other
		// 2 arrive with page two.
		assertEquals("12 resultados para restaurantes en Bogotá", etiqueta(a));
		assertTrue(anuncio.getChildAt(0) instanceof ImageView);
		View fila = lista.getChildAt(0);
		assertEquals("Pizzería Napoli", ((TextView) fila.findViewById(R.id.lblTitulo)).getText().toString());
		assertEquals("6012101010", ((TextView) fila.findViewById(R.id.lblTelefono)).getText().toString());
		assertEquals(View.VISIBLE, fila.findViewById(R.id.buttonBranches).getVisibility());

		ArrayList<Consulta> consultas = historial();
		assertEquals(1, consultas.size());
		assertEquals("restaurantes", consultas.get(0).getCriterio());
		assertEquals("Bogotá", consultas.get(0).getCiudad());

		a.findViewById(R.id.btnSugerencias).performClick();
		ListView sugerencias = (ListView) a.findViewById(R.id.lstSugerencias);
		assertEquals(View.VISIBLE, sugerencias.getVisibility());
		assertEquals("Taxis", sugerencias.getItemAtPosition(0));

		// A row click passes the whole listing to VistaDetallada as extras, including the loaded
		// logo bitmap.
		lista.performItemClick(fila, 0, 0);
		Intent detalle = shadowOf(a).getNextStartedActivity();
		assertEquals(VistaDetallada.class.getName(), detalle.getComponent().getClassName());
		assertEquals("L001", detalle.getStringExtra("id"));
		assertEquals("Pizzería Napoli", detalle.getStringExtra("titulo"));
		assertEquals("chapinero@napoli.example", detalle.getStringExtra("email"));
		assertEquals("http://img.directory.example/logos/rojo.png", detalle.getStringExtra("logo"));
		// telefono keeps the raw "number=label, flag" form, while telsecundario and domicilios are
		// bare numbers. totalPhones holds all 4 entries.
		assertEquals("6012101010=Principal, false", detalle.getStringExtra("telefono"));
		assertEquals("6012101011", detalle.getStringExtra("telsecundario"));
		assertEquals("6012101012", detalle.getStringExtra("domicilios"));
		assertEquals(4, detalle.getStringArrayListExtra("totalPhones").size());
		assertEquals("Restaurantes", detalle.getStringExtra("categoria"));
		assertEquals("C100", detalle.getStringExtra("compId"));
		assertEquals("B101", detalle.getStringExtra("branchId"));
		assertEquals("Bogotá", detalle.getStringExtra("city"));
		assertNotNull(detalle.getParcelableExtra("bitmap"));
	}

	@Test
	public void scrollingToTheEndFetchesTheNextPage() throws Exception {
		Resultados a = buscar("restaurantes", "Bogotá");
		ListView lista = lista(a);
		esperar(() -> lista.getCount() == 10);
		// Selecting the last of the 10 rows triggers the page-two request. The history still has
		// one entry afterwards, so paging does not store the search again.
		lista.setSelection(9);
		esperar(() -> lista.getCount() == 12);
		assertEquals("Hamburguesas El Toro", ((Advertise) lista.getItemAtPosition(11)).getCommercialName());
		assertEquals(1, historial().size());
	}

	@Test
	public void aPageThatFailedIsAskedAgainOnTheNextScroll() throws Exception {
		Resultados a = buscar("restaurantes", "Bogotá");
		ListView lista = lista(a);
		esperar(() -> lista.getCount() == 10);
		// Dialogs already shown are counted first, so the wait below passes only on a new one.
		int dialogos = ShadowDialog.getShownDialogs().size();
		// With the servers stopped, the next page request fails.
		StandInServers.stop();
		lista.setSelection(9);
		// The failure is seen as a newly shown dialog while dialog 0 is absent. The list keeps its
		// 10 rows.
		esperar(() -> ShadowDialog.getShownDialogs().size() > dialogos && shadowOf(a).getDialogById(0) == null);
		assertEquals(10, lista.getCount());
		StandInServers.start();
		// After the restart, the same scroll asks for page two again, so the failed page was not
		// counted as loaded.
		lista.setSelection(9);
		esperar(() -> lista.getCount() == 12);
	}

	@Test
	public void gpsSearchWaitsForAFixAndIsNotStored() throws Exception {
		// The location permissions and an enabled GPS provider let the screen wait for a fix.
		// Until a fix arrives, the list stays empty.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Resultados.class)
				.putExtra("parametro", "taxis").putExtra("gps", true).putExtra("pais", "1");
		Resultados a = Robolectric.buildActivity(Resultados.class, intent).setup().get();
		ListView lista = lista(a);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lista.getCount());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(4.6230);
		fix.setLongitude(-74.0950);
		fix.setTime(System.currentTimeMillis());
		// The fix starts the nearby search. The label then reads "Cerca de Mí" in place of a city,
		// and the first row is 0.00 km from the fix.
		shadowOf(lm).simulateLocation(fix);
		esperar(() -> lista.getCount() == 3);
		assertEquals("3 resultados para taxis Cerca de Mí ", etiqueta(a));
		assertEquals("Taxi Express Bogotá", ((Advertise) lista.getItemAtPosition(0)).getCommercialName());
		assertEquals("a 0.00 Km", ((TextView) lista.getChildAt(0).findViewById(R.id.lblDistancia)).getText().toString());
		// GPS searches are not written to the history.
		assertNull(historial());
	}

	@Test
	public void deepLinkSearchesItsCountryCityAndConcept() throws Exception {
		// Resolution goes through the manifest's intent filters. The Panama link stores its search
		// under country id "4", and the Costa Rica link stores under "8".
		Intent vista = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pa.directorio.example/panama/x/farmacias"));
		assertEquals(Resultados.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(vista, 0).activityInfo.name);
		Resultados a = Robolectric.buildActivity(Resultados.class, vista).setup().get();
		esperar(() -> lista(a).getCount() == 1);
		assertEquals("Farmacia Metro", ((Advertise) lista(a).getItemAtPosition(0)).getCommercialName());
		assertEquals("1 resultados para farmacias en panama", etiqueta(a));
		assertEquals("farmacias", new DbHelper(a).getConsultas("4").get(0).getCriterio());

		Resultados cr = Robolectric.buildActivity(Resultados.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://costa-rica.directorio.example/alajuela/x/farmacias"))).setup().get();
		esperar(() -> lista(cr).getCount() == 1);
		assertEquals("Farmacia Fischel", ((Advertise) lista(cr).getItemAtPosition(0)).getCommercialName());
		assertEquals("farmacias", new DbHelper(cr).getConsultas("8").get(0).getCriterio());

		// A link that ends after the city still resolves to Resultados, and it runs a search that
		// fills a page of 10.
		Intent sinConcepto = new Intent(Intent.ACTION_VIEW, Uri.parse("http://co.directorio.example/bogota/x/"));
		assertEquals(Resultados.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sinConcepto, 0).activityInfo.name);
		Resultados b = Robolectric.buildActivity(Resultados.class, sinConcepto).setup().get();
		esperar(() -> lista(b).getCount() == 10);
	}

	@Test
	public void sharedCompanyLinkDoesNotOpenResultados() {
		Intent empresa = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://co.directorio.example/empresas/Pizzeria-Napoli/Bogota-C100?ad=L001"));
		// Company links under /empresas/ match no activity, so resolveActivity returns null.
		assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(empresa, 0));
	}

	@Test
	public void noResultsShowsDialogInColombiaElseToast() throws Exception {
		// "zzz" finds nothing. With no country preference set, the empty result shows the "No hay
		// anuncios" dialog, and its positive button finishes the screen.
		Resultados a = buscar("zzz", "Bogotá");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "No hay anuncios".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// With paisName set to a country other than Colombia, the empty result shows a toast and
		// the screen finishes without any tap.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE)
				.edit().putString("paisName", "Panamá").commit();
		Resultados b = buscar("zzz", "Bogotá");
		esperar(b::isFinishing);
		assertEquals("No hay resultados, intente de nuevo.", ShadowToast.getTextOfLatestToast());
		// Neither empty search was stored.
		assertNull(historial());
	}
}
