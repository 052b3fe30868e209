/*
 * Starts from the splash screen with a city already stored, so Main opens HomeScreen, not the
 * location screen, and passes along the push that was opened. HomeScreen then saves the device id
 * and opens the Buscar tab with the push's title. Its four buttons each switch to their tab and
 * set that button's active background.
 */
package com.pellelix;

import static com.pellelix.CoverLocationTest.preferencias;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash with a stored city opens HomeScreen, whose buttons switch the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void splashWithStoredCityOpensHomeScreenWhoseButtonsSwitchTabs() {
		preferencias().edit().putString("ciudad", "Cali").commit();
		// The device id set on the telephony shadow is expected later in the preferences under
		// imei.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		OSNotificationOpenResult abierta = new OSNotificationOpenResult();
		abierta.action = new OSNotificationAction();
		abierta.notification = new OSNotification();
		abierta.notification.payload = new OSNotificationPayload();
		abierta.notification.payload.title = "Aviso";
		abierta.notification.payload.body = "Hola";
		// This push has no additionalData, so it has no landing key; Buscar receives "sinlanding"
		// as its url below.
		OneSignal.getNotificationOpenedHandler().notificationOpened(abierta);
		// 5.5 s covers the splash wait. With a shorter idle no activity would have been started
		// yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());

		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
		assertEquals("356938035643809", preferencias().getString("imei", null));
		assertEquals(4, home.getTabWidget().getTabCount());
		// Buscar is the current tab right after setup.
		Activity buscar = home.getCurrentActivity();
		assertEquals(Buscar.class, buscar.getClass());
		assertEquals("Aviso", buscar.getIntent().getStringExtra("title"));
		assertEquals("sinlanding", buscar.getIntent().getStringExtra("url"));
		BuscarTest.seVe(buscar.findViewById(R.id.txtParametro2));
		BuscarTest.seVe(buscar.findViewById(R.id.btnBuscar));

		// Parallel arrays indexed by tab number: the button, the drawable it shows while active,
		// and the activity in that tab.
		int[] botones = {R.id.btntab1, R.id.map, R.id.btntab3, R.id.layar};
		int[] activos = {R.drawable.menu_encontrar2, R.drawable.menu_mapas1, R.drawable.menu_ajustes1, R.drawable.and1};
		Class<?>[] pestanas = {Buscar.class, Mapa.class, Configuraciones.class, RealidadAumentada.class};
		// The tabs are visited out of order, ending on 0, so every click moves away from a
		// different tab.
		for (int i : new int[] {2, 1, 3, 0}) {
			home.findViewById(botones[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, home.getTabHost().getCurrentTab());
			assertEquals(pestanas[i], home.getCurrentActivity().getClass());
			assertEquals(activos[i], fondo(home, botones[i]));
		}
		// After the return to tab 0 the map button shows btnmapas again, so a button's active
		// background is reset when another tab is chosen.
		assertEquals(R.drawable.btnmapas, fondo(home, R.id.map));
	}

	/**
	 * Returns the resource id that the view's background drawable was created from.
	 */
	private static int fondo(Activity a, int boton) {
		View v = a.findViewById(boton);
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
