/*
 * Presses each of Info's two buttons and checks which screen is started. It then builds that
 * screen from the same intent and checks its text: the terms must contain a known heading, and the
 * who-we-are text must not be empty.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Info opens the terms of use and the "who we are" screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoOpensTermsAndWhoWeAre() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		info.findViewById(R.id.btnTos).performClick();
		Intent tos = shadowOf(info).getNextStartedActivity();
		assertEquals(TOS.class.getName(), tos.getComponent().getClassName());
		TOS terminos = Robolectric.buildActivity(TOS.class, tos).setup().get();
		String texto = ((TextView) terminos.findViewById(R.id.lblTos)).getText().toString();
		// Checking for a fixed heading shows that the terms text itself was loaded, not just any
		// string.
		assertTrue(texto.contains("LIMITACIÓN DE LA RESPONSABILIDAD"));

		info.findViewById(R.id.btnQuienesSomos).performClick();
		Intent quienes = shadowOf(info).getNextStartedActivity();
		assertEquals(QuienesSomos.class.getName(), quienes.getComponent().getClassName());
		QuienesSomos q = Robolectric.buildActivity(QuienesSomos.class, quienes).setup().get();
		// Only non-empty is required here; the content is not checked.
		assertTrue(((TextView) q.findViewById(R.id.lblQuienesSomos)).getText().length() > 0);
	}
}
