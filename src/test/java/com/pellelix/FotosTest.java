/*
 * Checks the photo screen. It takes thumbnail URLs in MINIATURAS and large-photo URLs in GRANDES,
 * shows the first large photo, fills the gallery with the three thumbnails in order, and swaps the
 * large photo when a thumbnail is tapped. Each image is identified by the colour of one pixel.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photos of L001 (azul, verde, amarillo), as the detail screen passes them. */
@RunWith(RobolectricTestRunner.class)
public class FotosTest {

	/**
	 * Pixel colours of the three test images as ARGB ints; color() compares against these.
	 */
	private static final int AZUL = 0xff1565c0, VERDE = 0xff2e7d32, AMARILLO = 0xfff9a825;

	@Before
	public void servers() {
		StandInServers.start();
	}

	/**
	 * Both lists use the same three file names, one in folder mini and one in folder foto, so
	 * thumbnail i and large photo i share a colour.
	 */
	private static ArrayList<String> urls(String carpeta) {
		ArrayList<String> l = new ArrayList<>();
		for (String f : Arrays.asList("azul", "verde", "amarillo"))
			l.add("http://img.directory.example/fotos/L001/" + carpeta + "/" + f + ".png");
		return l;
	}

	/** Colour of the photo an image view shows (0 for none). */
	private static int color(ImageView v) {
		// Reads pixel (1, 1). Any other drawable, or none yet, gives 0, which matches none of the
		// three colours, so a wait keeps polling.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1) : 0;
	}

	@Test
	public void thumbnailsAndLargePhotoLoadAndATapSwapsIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fotos.class)
				.putStringArrayListExtra("MINIATURAS", urls("mini")).putStringArrayListExtra("GRANDES", urls("foto"));
		Fotos a = Robolectric.buildActivity(Fotos.class, intent).setup().get();
		Gallery galeria = a.findViewById(R.id.glrFotos);
		ImageView foto = a.findViewById(R.id.imgFoto);
		// Images load asynchronously, so the test polls with VistaDetalladaTest.esperar until the
		// first large photo, azul, is shown.
		VistaDetalladaTest.esperar(() -> color(foto) == AZUL);
		int[] miniaturas = new int[3];
		for (int i = 0; i < 3; i++)
			miniaturas[i] = color((ImageView) galeria.getAdapter().getView(i, null, galeria).findViewById(R.id.imgShareOption));
		assertEquals(Arrays.toString(new int[] {AZUL, VERDE, AMARILLO}), Arrays.toString(miniaturas));

		// Position 2 is the amarillo thumbnail. The tap passes no view, only the position and an
		// id of 2.
		galeria.performItemClick(null, 2, 2);
		VistaDetalladaTest.esperar(() -> color(foto) == AMARILLO);
	}
}
