/*
 * Robolectric test for RouteMap. RouteMap takes the listing's coordinates as string extras and, on
 * the first location fix, starts a maps.google.com directions view from the fix to the listing.
 * The test drives it with simulated GPS fixes after the activity has been destroyed.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The route from the first location fix to listing L001, as the detail screen asks for it. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

	@Test
	public void firstFixOpensTheDirectionsToTheListing() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteMap.class).putExtra("latitud", "4.6486")
				.putExtra("longitud", "-74.0628");
		// RouteMap finishes itself in onCreate, so Android goes straight on to onDestroy; its listener stays.
		ActivityController<RouteMap> c = Robolectric.buildActivity(RouteMap.class, intent).create();
		assertTrue(c.get().isFinishing());
		RouteMap a = c.destroy().get();
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(4.6);
		fix.setLongitude(-74.08);
		// The fix's coordinates become saddr and the extras become daddr, in that order:
		// 4.6,-74.08 to 4.6486,-74.0628.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		Intent ruta = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ruta.getAction());
		assertEquals("http://maps.google.com/maps?&saddr=4.6,-74.08&daddr=4.6486,-74.0628&hl=es-CO", ruta.getDataString());

		// A second identical fix starts nothing, so only the first fix opens the route.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
