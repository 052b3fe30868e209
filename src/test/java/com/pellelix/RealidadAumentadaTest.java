/*
 * Robolectric tests that drive the augmented-reality viewer from its launcher screen. The viewer
 * asks for the camera, and the test then calls its recognition and tracking callbacks by hand.
 * Both tests share the CraftARSDK and CraftARTracking singletons, so setUp resets them before each
 * test. The first test follows the granted path through search, tracking, the video, a timed
 * restart of search and exit. The second follows the explanation, the request and the denial.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.craftar.CraftARContentVideo;
import com.craftar.CraftARItemAR;
import com.craftar.CraftARResult;
import com.craftar.CraftARSDK;
import com.craftar.CraftARTracking;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The AR viewer asks for the camera, finds a marker, tracks it and opens its video. */
@RunWith(RobolectricTestRunner.class)
public class RealidadAumentadaTest {
	private static final String[] CAMARA = { Manifest.permission.CAMERA };

	@Before
	public void setUp() {
		// The SDK objects are process-wide singletons reached through Instance(). Without this
		// reset, a test could begin with the finder, tracking or items left over from the previous
		// test.
		CraftARSDK.Instance().stopFinder();
		CraftARTracking.Instance().stopTracking();
		CraftARTracking.Instance().removeAllItems();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String snackbar(VisorRealidadAumentada v) {
		// The message view is looked up by the framework id. If no such view is showing, the cast
		// yields null and getText throws NullPointerException.
		return ((TextView) v.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void grantedCameraFindsTracksAndOpensTheVideo() {
		RealidadAumentada inicio = Robolectric.buildActivity(RealidadAumentada.class).setup().get();
		BuscarTest.optOutSigueLaPreferencia(inicio);
		inicio.findViewById(R.id.layoutimage).performClick();
		Intent abrir = shadowOf(inicio).getNextStartedActivity();
		assertEquals(VisorRealidadAumentada.class.getName(), abrir.getComponent().getClassName());

		// The viewer is built from the exact intent that the launcher started, so whatever that
		// intent carries reaches it.
		VisorRealidadAumentada v = Robolectric.buildActivity(VisorRealidadAumentada.class, abrir).setup().get();
		PermissionsRequest pedido = shadowOf(v).getLastRequestedPermission();
		assertEquals(Arrays.asList(CAMARA), Arrays.asList(pedido.requestedPermissions));
		v.onRequestPermissionsResult(pedido.requestCode, CAMARA, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		assertTrue(CraftARSDK.Instance().isFinding());

		CraftARItemAR item = new CraftARItemAR(new CraftARContentVideo("http://video.example/marca.mp4"));
		// The finder callback is called directly with one result. Handling that result must stop
		// the finder, start tracking and register exactly that item.
		v.searchResults(new ArrayList<>(Arrays.asList(new CraftARResult(item))), 10, 1);
		assertFalse(CraftARSDK.Instance().isFinding());
		assertTrue(CraftARTracking.Instance().isTracking());
		assertEquals(Arrays.asList(item), CraftARTracking.Instance().getItems());

		v.findViewById(R.id.linear).performClick();
		Intent video = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://video.example/marca.mp4", video.getDataString());
		assertEquals(View.GONE, v.findViewById(R.id.visible).getVisibility());

		v.trackingLost(item);
		// The finder is still off at 3999 ms after losing the marker and back on at 4000 ms. So
		// the viewer restarts search exactly 4 s after trackingLost.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
		assertFalse(CraftARSDK.Instance().isFinding());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(CraftARSDK.Instance().isFinding());

		v.onBackPressed();
		// Leaving the viewer stops tracking and removes every item from the tracking singleton.
		assertFalse(CraftARTracking.Instance().isTracking());
		assertTrue(CraftARTracking.Instance().getItems().isEmpty());
		assertTrue(v.isFinishing());
	}

	@Test
	public void cameraPermissionExplainedThenAskedAndDenied() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		VisorRealidadAumentada v = Robolectric.buildActivity(VisorRealidadAumentada.class).setup().get();
		// When a rationale is due, the viewer first shows the explanation and requests nothing.
		// The request comes only from the explanation's button1.
		assertEquals(v.getString(R.string.permiso_camara_explicacion), snackbar(v));
		assertNull(shadowOf(v).getLastRequestedPermission());

		v.findViewById(android.R.id.button1).performClick();
		PermissionsRequest pedido = shadowOf(v).getLastRequestedPermission();
		assertEquals(Arrays.asList(CAMARA), Arrays.asList(pedido.requestedPermissions));
		// Tapping the button also removes the explanation's message view.
		assertNull(v.findViewById(android.R.id.message));

		v.onRequestPermissionsResult(pedido.requestCode, CAMARA, new int[] { PackageManager.PERMISSION_DENIED });
		idle();
		// A denial replaces the message with the not-granted text and leaves the finder off.
		assertEquals(v.getString(R.string.permiso_camara_no_concedido), snackbar(v));
		assertFalse(CraftARSDK.Instance().isFinding());
		v.onBackPressed();
		assertTrue(v.isFinishing());
	}
}
