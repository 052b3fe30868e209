/*
 * Robolectric tests for VistaDetallada, the detail screen of listing L001, opened with the extras
 * that Resultados' row click puts and served by the local servers. Helpers build that intent, open
 * the screen and tap share-gallery options by their string resource. The test then reads back the
 * next started intent or the latest dialog. esperar is also used by SucursalesTest. The tests
 * cover the shown fields, every screen the options open, dialling, layout, sharing through a short
 * link, SMS through the gateway and favourites.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.persistence.DbHelper;
import com.pellelix.pojos.ShareItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail screen of listing L001 (stubs/data/listings.tsv) and its share options. */
@RunWith(RobolectricTestRunner.class)
public class VistaDetalladaTest {

	@Before
	public void servers() {
		StandInServers.start();
	}

	/** Runs the main looper until the condition holds (background work posts back to it), 15 s at most. */
	static void esperar(BooleanSupplier hecho) throws InterruptedException {
		// 300 rounds of one idle and a 50 ms sleep make the 15 s ceiling. The final assert fails
		// the test when the condition never held.
		for (int i = 0; i < 300 && !hecho.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(hecho.getAsBoolean());
	}

	/** The extras Resultados' row click puts for L001 (phones as WSHandler writes them). */
	static Intent l001() {
		// Each phone entry has the form "number=label, flag". The first entry is also passed as
		// telefono, and the list of 4 feeds the phone dialog.
		ArrayList<String> tels = new ArrayList<>(Arrays.asList("6012101010=Principal, false", "6012101011=Secundario, false",
				"6012101012=Domicilios, false", "018000111222=Línea gratuita, true"));
		return new Intent(RuntimeEnvironment.getApplication(), VistaDetallada.class).putExtra("id", "L001")
				.putExtra("titulo", "Pizzería Napoli").putExtra("latitud", "4.6486").putExtra("longitud", "-74.0628")
				.putExtra("email", "chapinero@napoli.example").putExtra("web", "www.napoli.example")
				.putExtra("lema", "La auténtica pizza napolitana").putExtra("rating", "5")
				.putExtra("logo", "http://img.directory.example/logos/rojo.png")
				.putExtra("llamegratis", "http://llamegratis.directory.example/L001")
				.putExtra("fotos", "http://img.directory.example/fotos/L001/photos.xml")
				.putExtra("direccion", "Cra 13 # 60-21").putExtra("telefono", tels.get(0))
				.putExtra("telsecundario", "6012101011").putExtra("domicilios", "6012101012")
				.putExtra("categoria", "Restaurantes").putExtra("compId", "C100").putExtra("branchId", "B101")
				.putStringArrayListExtra("totalPhones", tels).putExtra("city", "Bogotá")
				.putExtra("branch_with_filter", "branch_with_filter");
	}

	static VistaDetallada abrir(Intent intent) {
		return Robolectric.buildActivity(VistaDetallada.class, intent).setup().get();
	}

	static int posicion(Activity a, int nombre) {
		Gallery g = a.findViewById(R.id.glrCompartir);
		// The option's ShareItem name is compared with the resource's string, so lookup follows
		// the app's text. The result is -1 when no option has that name, as happens after the
		// favourite option is removed.
		for (int i = 0; i < g.getCount(); i++)
			if (((ShareItem) g.getItemAtPosition(i)).getNombre().equals(a.getString(nombre)))
				return i;
		return -1;
	}

	/** Taps the share option with that name; returns its cell. */
	static View tocar(Activity a, int nombre) {
		Gallery g = a.findViewById(R.id.glrCompartir);
		int i = posicion(a, nombre);
		// getView builds a fresh cell rather than using the Gallery's child. The cell is then
		// clicked with position and id both set to i.
		View celda = g.getAdapter().getView(i, null, g);
		g.performItemClick(celda, i, i);
		return celda;
	}

	static Intent siguiente(Activity a) {
		// Each call takes the next intent from the queue, so repeated calls return later intents,
		// and null once none remain.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void detailShowsTheListingAndOpensItsScreens() throws Exception {
		VistaDetallada a = abrir(l001());
		assertEquals("Pizzería Napoli", ((TextView) a.findViewById(R.id.lblTituloDetail)).getText().toString());
		assertEquals("Cra 13 # 60-21", ((TextView) a.findViewById(R.id.lblDireccionDetail)).getText().toString());
		assertEquals("6012101010", ((TextView) a.findViewById(R.id.lblTelefonoDetail)).getText().toString());
		assertEquals("La auténtica pizza napolitana", ((TextView) a.findViewById(R.id.lblLema)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llMasTelefonos).getVisibility());
		// The photo loads in the background, so the test polls until it has a drawable.
		esperar(() -> ((ImageView) a.findViewById(R.id.imgFotoDetail)).getDrawable() != null);

		tocar(a, R.string.mapa);
		Intent i = siguiente(a);
		assertEquals(RouteMap.class.getName(), i.getComponent().getClassName());
		assertEquals("4.6486", i.getStringExtra("latitud"));
		assertEquals("-74.0628", i.getStringExtra("longitud"));

		tocar(a, R.string.web);
		i = siguiente(a);
		assertEquals(web_view_urlm.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.napoli.example", i.getStringExtra("url"));

		tocar(a, R.string.llame_gratis);
		i = siguiente(a);
		assertEquals(LlameGratis.class.getName(), i.getComponent().getClassName());
		assertEquals("http://llamegratis.directory.example/L001", i.getDataString());
		assertEquals("L001", i.getStringExtra("idAnuncio"));
		assertEquals("B101", i.getStringExtra("branchId"));

		tocar(a, R.string.fotos);
		i = siguiente(a);
		assertEquals(Fotos.class.getName(), i.getComponent().getClassName());
		String fotos = "http://img.directory.example/fotos/L001/";
		// The three thumbnails under mini/ and the three full images under foto/ come in the same
		// order, so index i of one list matches index i of the other.
		assertEquals(Arrays.asList(fotos + "mini/azul.png", fotos + "mini/verde.png", fotos + "mini/amarillo.png"),
				i.getStringArrayListExtra("MINIATURAS"));
		assertEquals(Arrays.asList(fotos + "foto/azul.png", fotos + "foto/verde.png", fotos + "foto/amarillo.png"),
				i.getStringArrayListExtra("GRANDES"));

		tocar(a, R.string.telefono);
		ListView telefonos = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
		assertEquals(4, telefonos.getCount());
		telefonos.performItemClick(null, 0, 0);
		i = siguiente(a);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		// The first entry is dialled with the +03 prefix, and its label and flag are dropped.
		assertEquals("tel:+036012101010", i.getDataString());

		a.findViewById(R.id.buttonBranches).performClick();
		i = siguiente(a);
		assertEquals(Sucursales.class.getName(), i.getComponent().getClassName());
		assertEquals("C100", i.getStringExtra("comp_id_banch"));
		assertEquals("branch_with_filter", i.getStringExtra("type_branch"));
		assertEquals("Bogotá", i.getStringExtra("city"));
		assertEquals("L001", i.getStringExtra("id"));

		// tableRow1 starts HomeScreen and also finishes the detail screen.
		a.findViewById(R.id.tableRow1).performClick();
		assertEquals(HomeScreen.class.getName(), siguiente(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Laid out with real text metrics, as a person sees it (LEGACY graphics measure text far taller). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withoutASloganTheShareOptionsShowBelowTheFields() {
		// The slogan extra is emptied before the share gallery and btnnext are checked.
		VistaDetallada a = abrir(l001().putExtra("lema", ""));
		BuscarTest.seVe(a.findViewById(R.id.glrCompartir));
		BuscarTest.seVe(a.findViewById(R.id.btnnext));
	}

	@Test
	public void phoneListDialsWithTheColombianPrefixAlsoFromAFavourite() {
		// Favoritos adds the stored country id "1"; the listing's own country path must dial like the preference path.
		VistaDetallada a = abrir(l001().putExtra("country", "1"));
		tocar(a, R.string.telefono);
		ListView telefonos = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
		// Position 1 is 6012101011, dialled with the same +03 prefix as when there is no country
		// extra.
		telefonos.performItemClick(null, 1, 1);
		assertEquals("tel:+036012101011", siguiente(a).getDataString());
	}

	@Test
	public void shareSendsTheShortUrlAndEmailWritesToTheListing() throws Exception {
		// A Twitter compose activity is registered for text/plain sends. This makes the chooser
		// carry a Twitter-specific intent as its first initial intent.
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new android.content.pm.ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		VistaDetallada a = abrir(l001());

		tocar(a, R.string.social);
		Intent chooser = siguiente(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String texto = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Everything after "Url: " (5 characters) in the shared text is taken as the short link.
		// The tweet text must end with that link plus a newline.
		String corta = texto.substring(texto.indexOf("Url: ") + 5).trim();
		assertTrue(corta, corta.startsWith("http://api.directorio.example/s/"));
		Intent tuit = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertTrue(tuit.getStringExtra(Intent.EXTRA_TEXT).endsWith(corta + "\n"));
		// The short link is opened on the local server without following redirects, so the 302
		// Location header shows the long company URL it maps to.
		HttpURLConnection c = (HttpURLConnection) new URL(corta).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// The header is URL-encoded, and decoding restores the accented city. The middle of the
		// company name is not checked.
		String larga = URLDecoder.decode(c.getHeaderField("Location"), StandardCharsets.UTF_8.name());
		assertTrue(larga, larga.startsWith("http://co.directorio.example/empresas/Pizzer")
				&& larga.endsWith("-Napoli/Bogotá-C100?ad=L001"));

		tocar(a, R.string.enviar_email);
		// Email is also sent through a chooser, and its inner send intent is addressed to the
		// listing's email.
		Intent email = siguiente(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Arrays.asList("chapinero@napoli.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
	}

	@Test
	public void smsNeedsTenOrTwelveDigitsAndGoesThroughTheGateway() throws Exception {
		VistaDetallada a = abrir(l001());
		// The outbox is counted first, so the test can find exactly the one line that this SMS
		// adds.
		int antes = StandInServers.readOutbox().size();
		tocar(a, R.string.enviar_sms);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText numero = d.findViewById(R.id.txtNumeroCel);
		// 11 digits are refused with a toast, and the dialog stays open.
		numero.setText("30012345678");
		d.findViewById(R.id.btnSendSms).performClick();
		assertEquals("Debe digitar un número válido.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// 10 digits go through. The gateway records the number, a tab, then the lower-cased name,
		// address, city and main phone.
		numero.setText("3001234567");
		d.findViewById(R.id.btnSendSms).performClick();
		esperar(() -> "SMS Enviado".equals(ShadowToast.getTextOfLatestToast()));
		List<String> outbox = StandInServers.readOutbox();
		assertEquals(antes + 1, outbox.size());
		assertEquals("3001234567\tnombre: pizzería napoli, dirección: cra 13 # 60-21. bogotá, teléfono 6012101010",
				outbox.get(antes));

		tocar(a, R.string.enviar_sms);
		// A number with spaces ends in the failure toast and adds no outbox line.
		numero.setText("300 123 4567");
		d.findViewById(R.id.btnSendSms).performClick();
		esperar(() -> "No se pudo enviar el SMS".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(antes + 1, StandInServers.readOutbox().size());
	}

	@Test
	public void favouriteIsStoredOnceAndItsOptionHidden() {
		VistaDetallada a = abrir(l001());
		// Tapping the option stores the listing and hides its cell. When L001 is opened again, the
		// option is gone from the gallery.
		View celda = tocar(a, R.string.favorito);
		assertEquals(a.getString(R.string.favorito_agregado), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, celda.getVisibility());
		assertEquals("Pizzería Napoli", new DbHelper(a).getFavorito("L001").getCommercialName());
		assertEquals(-1, posicion(abrir(l001()), R.string.favorito));
	}
}
