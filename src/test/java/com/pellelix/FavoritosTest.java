/*
 * Checks the favourites screen against rows written directly through DbHelper. Logo downloads run
 * as AsyncTasks on a paused executor that the test runs by hand. Rows open VistaDetallada with the
 * stored fields, and the long-press menu deletes rows until the empty view shows. DbHelperTest and
 * HistorialTest reuse favorito and borrarFila.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.Advertise;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The stored favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

	/** Long-presses row fila of the list and picks the first item of its context menu. */
	static void borrarFila(ListView lista, int fila) {
		// The long press opens the context menu dialog. The looper must be idled before that
		// dialog exists, and idled again after the click so the deletion and the list refresh
		// finish before the caller asserts.
		lista.getChildAt(fila).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a minimal favourite with a fixed rating, a fixed city and one phone. Callers add a
	 * logo, a company id or more phones as they need.
	 */
	static Advertise favorito(String id, String nombre, String telefono) {
		Advertise a = new Advertise();
		a.setId(id);
		a.setCommercialName(nombre);
		a.setRaiting("5");
		a.setCityName("Bogotá");
		a.setTotalPhones(Arrays.asList(telefono));
		return a;
	}

	@Test
	public void eachLogoGoesToItsOwnFavouriteWhenAnEarlierOneFails() {
		StandInServers.start();
		PausedExecutorService executor = new PausedExecutorService();
		// With the executor paused, no logo download runs until runAll. The list is therefore
		// built first and the downloads finish afterwards.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		// The first logo is expected to fail. That checks that a failure does not shift the later
		// logos onto the wrong rows.
		String[] logos = {"no-existe.png", "rojo.png", "azul.png"};
		for (int i = 0; i < logos.length; i++) {
			Advertise a = favorito("L00" + (i + 1), "Favorito " + i, "601210101" + i);
			a.setLogo("http://img.directory.example/logos/" + logos[i]);
			db.addFavorito(a);
		}

		Favoritos favoritos = Robolectric.buildActivity(Favoritos.class).setup().get();
		// Runs every queued download, then idles the looper so their results are delivered on the
		// main thread.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lista = favoritos.findViewById(R.id.lstFavoritos);
		shadowOf(lista).performItemClick(0);
		// Row 0's logo failed, so its detail intent has no bitmap. Row 1 must still carry its own
		// bitmap.
		assertNull(shadowOf(favoritos).getNextStartedActivity().getParcelableExtra("bitmap"));
		shadowOf(lista).performItemClick(1);
		assertNotNull(shadowOf(favoritos).getNextStartedActivity().getParcelableExtra("bitmap"));
	}

	@Test
	public void storedFavouritesAreListedOpenedAndDeleted() {
		// This executor is never run, so no logo download finishes here; this test looks only at
		// text, clicks and deletion.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		Context app = RuntimeEnvironment.getApplication();
		// Country "1" is expected back as the country extra of the detail intent.
		app.getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE).edit().putString("pais", "1").commit();
		DbHelper db = new DbHelper(app);
		db.addFavorito(favorito("L001", "Pizzería Napoli", "6012101010"));
		db.addFavorito(favorito("L005", "Sushi Kaito", "6012105050"));

		Favoritos favoritos = Robolectric.buildActivity(Favoritos.class).setup().get();
		ListView lista = favoritos.findViewById(R.id.lstFavoritos);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildCount counts laid-out rows, so the looper must be idled before it is read.
		assertEquals(2, lista.getChildCount());
		assertEquals("Sushi Kaito", ((TextView) lista.getChildAt(1).findViewById(R.id.lblTitulo)).getText().toString());

		// Row 1 is L005, the second favourite added.
		shadowOf(lista).performItemClick(1);
		Intent detalle = shadowOf(favoritos).getNextStartedActivity();
		assertEquals(VistaDetallada.class.getName(), detalle.getComponent().getClassName());
		assertEquals("L005", detalle.getStringExtra("id"));
		assertEquals("Sushi Kaito", detalle.getStringExtra("titulo"));
		assertEquals(Arrays.asList("6012105050"), detalle.getStringArrayListExtra("totalPhones"));
		assertEquals("1", detalle.getStringExtra("country"));

		// The empty view lnrvacio2 stays hidden while any favourite remains and appears after the
		// last one is deleted.
		View vacio = favoritos.findViewById(R.id.lnrvacio2);
		borrarFila(lista, 0);
		assertEquals(favoritos.getString(R.string.favorito_eliminado), ShadowToast.getTextOfLatestToast());
		assertNull(db.getFavorito("L001"));
		assertNotNull(db.getFavorito("L005"));
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals(View.GONE, vacio.getVisibility());
		borrarFila(lista, 0);
		assertNull(db.getFavoritos(null));
		assertEquals(View.VISIBLE, vacio.getVisibility());
	}
}
