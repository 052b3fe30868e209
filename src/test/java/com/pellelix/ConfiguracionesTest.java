/*
 * Robolectric tests of the settings screen, the city chooser and the banner on the location
 * screens, plus push messages that arrive while a screen is open. Settings are read and written
 * through CoverLocationTest's preferencias, with elegir to choose a spinner row and filas to list
 * the rows. The push tests hand a OneSignal notification straight to the registered received
 * handler, then poll the main looper for a new dialog that is showing, because the dialog may
 * appear only after later looper turns.
 */
package com.pellelix;

import static com.pellelix.CoverLocationTest.elegir;
import static com.pellelix.CoverLocationTest.filas;
import static com.pellelix.CoverLocationTest.preferencias;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and city chooser (and the banner they share with the first-run location screen); a push received in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionesTest {

	@Test
	public void settingsStartOnTheStoredCountryStoreTheNewChoiceAndOpenHomeScreen() {
		// Country "2" is stored before the screen starts, so the country spinner must begin on it
		// and the city spinner must list its cities.
		preferencias().edit().putString("pais", "2").commit();
		Configuraciones a = Robolectric.buildActivity(Configuraciones.class).setup().get();
		Spinner paises = a.findViewById(R.id.spnPaises);
		Spinner ciudades = a.findViewById(R.id.spinCiudades);
		// Advances the main looper by 100 ms, so work the screen posts with a delay has run before
		// the spinners are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("El Salvador", paises.getSelectedItem().toString());
		assertEquals(Arrays.asList("San Salvador", "Santa Ana", "San Miguel"), filas(ciudades));
		// Row 2 of the countries is Guatemala, with code "3", and row 1 of its cities is
		// Quetzaltenango, as the stored values below confirm.
		elegir(paises, 2);
		elegir(ciudades, 1);
		a.findViewById(R.id.btnConfigurarConfiguraciones).performClick();

		// The button stores the code, the city and the country name together, then shows a toast,
		// opens HomeScreen and finishes.
		assertEquals("3", preferencias().getString("pais", null));
		assertEquals("Quetzaltenango", preferencias().getString("ciudad", null));
		assertEquals("Guatemala", preferencias().getString("paisName", null));
		assertEquals(a.getString(R.string.preferencias_actualizadas), ShadowToast.getTextOfLatestToast());
		assertEquals(HomeScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The preference must still switch the opt-out after the screen has finished and memory
		// has been collected.
		BuscarTest.optOutSigueLaPreferencia(a);
	}

	@Test
	public void cityChooserStoresTheCityAndFinishes() {
		Ciudades a = Robolectric.buildActivity(Ciudades.class).setup().get();
		Spinner ciudades = a.findViewById(R.id.spinCiudades);
		// Nothing is stored beforehand; the pais "1" and the Colombia name stored after the click
		// show that the chooser lists Colombia's cities, where row 2 is Cali.
		elegir(ciudades, 2);
		a.findViewById(R.id.btnConfigurarConfiguraciones).performClick();

		assertEquals("1", preferencias().getString("pais", null));
		assertEquals("Cali", preferencias().getString("ciudad", null));
		assertEquals("Colombia", preferencias().getString("paisName", null));
		assertTrue(a.isFinishing());
		// Unlike the settings screen, the chooser starts nothing after storing the values.
		assertNull(shadowOf(a).getNextStartedActivity());
		BuscarTest.optOutSigueLaPreferencia(a);
	}

	@Test
	public void settingsAndLocationScreensLoadTheirBanner() {
		for (Class<? extends Activity> pantalla : Arrays.asList(Configuraciones.class, Ciudades.class, CoverLocation.class)) {
			// create alone, without the rest of setup, is enough for each screen to put its AdView
			// inside adhome.
			Activity a = Robolectric.buildActivity(pantalla).create().get();
			boolean[] cargado = new boolean[1];
			((AdView) ((LinearLayout) a.findViewById(R.id.adhome)).getChildAt(0)).setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int codigo) {
					// A load attempt is detected through its failure callback, which is the
					// outcome this test expects once the looper idles.
					cargado[0] = true;
				}
			});
			// Idling lets the queued ad load report back to the listener.
			shadowOf(Looper.getMainLooper()).idle();
			// The screen's name is the failure message, so a failure says which screen did not
			// load.
			assertTrue(pantalla.getSimpleName(), cargado[0]);
		}
	}

	@Test
	public void foregroundPushShowsTheDialogAndItsButtonOpensTheLanding() throws Exception {
		// A screen must be open for the push to appear as a dialog; the last test shows that a
		// closed screen shows none.
		Robolectric.buildActivity(Configuraciones.class).setup();
		// A push with a landing entry gives a dialog whose title and text come from the payload,
		// and its positive button opens LandingPage with the landing value as the url extra.
		AlertDialog dialogo = recibir(new JSONObject().put("landing", "http://promo.example/"), null);
		assertEquals("Oferta", shadowOf(dialogo).getTitle());
		assertEquals("Dos por uno", shadowOf(dialogo).getMessage());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The landing screen is started through the application, so the intent is read from the
		// application's shadow and not from the activity's.
		Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LandingPage.class.getName(), landing.getComponent().getClassName());
		assertEquals("http://promo.example/", landing.getStringExtra("url"));

		// The earlier dialog is passed in so recibir waits for a new one. A push with no
		// additional data shows only its text, hides the negative button, and its positive button
		// just closes the dialog.
		AlertDialog soloTexto = recibir(null, dialogo);
		assertEquals("Dos por uno", shadowOf(soloTexto).getMessage());
		assertEquals(View.GONE, soloTexto.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		soloTexto.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(soloTexto.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pushWithoutLandingShowsOnlyItsTextAndAClosedScreenShowsNone() throws Exception {
		// Additional data without a landing key is handled the same as no landing.
		JSONObject sinLanding = new JSONObject().put("promo", "2x1");
		// Two other screens show the same text-only dialog, so this behaviour is not limited to
		// Configuraciones.
		for (Class<? extends Activity> pantalla : Arrays.asList(QuienesSomos.class, RealidadAumentada.class)) {
			Robolectric.buildActivity(pantalla).setup();
			AlertDialog soloTexto = recibir(sinLanding, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Dos por uno", shadowOf(soloTexto).getMessage());
			assertEquals(View.GONE, soloTexto.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		}

		Ciudades cerrada = Robolectric.buildActivity(Ciudades.class).setup().get();
		// The button makes Ciudades finish, which leaves no open screen to show a dialog.
		cerrada.findViewById(R.id.btnConfigurarConfiguraciones).performClick();
		AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
		entregar(null);
		// Twenty rounds of idling plus a 20 ms sleep, about 400 ms in all, give a dialog time to
		// appear before the check that none did.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The latest dialog must still be the one from before the push.
		assertSame(anterior, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Delivers a push to the registered handler. */
	private static void entregar(JSONObject datos) {
		OSNotification push = new OSNotification();
		push.payload = new OSNotificationPayload();
		push.payload.title = "Oferta";
		push.payload.body = "Dos por uno";
		push.payload.additionalData = datos;
		// Calls the handler directly on the test thread, which skips OneSignal's own delivery
		// path.
		OneSignal.getNotificationReceivedHandler().notificationReceived(push);
	}

	/** Delivers a push to the registered handler and waits for a dialog other than the previous one. */
	private static AlertDialog recibir(JSONObject datos, AlertDialog anterior) throws InterruptedException {
		entregar(datos);
		// Waits up to 100 rounds of idling plus a 20 ms sleep, about 2 s, before failing with "no
		// dialog".
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog counts only if it is not anterior and is showing, so a dismissed or earlier
			// dialog does not end the wait.
			if (d != null && d != anterior && d.isShowing())
				return d;
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog");
	}
}
