/*
 * Exercises the pieces behind search, results, detail and branches under Robolectric.
 * BranchesService runs after StandInServers.start(), and its answers depend on the filter mode and
 * on the paisName saved in the "preferencias_publicar.com" preferences. BranchesParser and
 * AutoCompleteParser run on inline XML. The query strings built by RestClient and SMSRestClient
 * are compared directly.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pellelix.pojos.Branch;
import com.pellelix.pojos.Consulta;
import com.pellelix.utilities.AutoCompleteParser;
import com.pellelix.utilities.BranchesParser;
import com.pellelix.wsclient.BranchesService;
import com.pellelix.wsclient.RestClient;
import com.pellelix.wsclient.SMSRestClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Rules under search, results, detail and branches: the search URL, suggestions, the branches request and answer, and the SMS gateway URL. */
@RunWith(RobolectricTestRunner.class)
public class WsClientTest {

	@Before
	public void servers() {
		StandInServers.start();
	}

	/**
	 * Keeps the names in order, so the assertions check both which branches come back and their
	 * order.
	 */
	private static List<String> nombres(List<Branch> sucursales) {
		List<String> l = new ArrayList<>();
		for (Branch b : sucursales)
			l.add(b.getName());
		return l;
	}

	@Test
	public void branchesFilterByCityOnlyWhenAskedAndParseNamesAndPhones() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferencias_publicar.com",
				Context.MODE_PRIVATE);
		// With "branch_with_filter" only the two Bogotá branches come back; with "branch" the same
		// call also returns Sede El Poblado.
		assertEquals(Arrays.asList("Sede Chapinero", "Sede Usaquén"),
				nombres(new BranchesService("C100", prefs, "branch_with_filter", "Bogotá", "L001").callWebService()));
		assertEquals(Arrays.asList("Sede Chapinero", "Sede Usaquén", "Sede El Poblado"),
				nombres(new BranchesService("C100", prefs, "branch", "Bogotá", "L001").callWebService()));
		// commit() writes synchronously, so the next call already sees Panamá, and it then returns
		// an empty list, not null.
		prefs.edit().putString("paisName", "Panamá").commit();
		assertTrue(new BranchesService("C100", prefs, "branch", "Bogotá", "L001").callWebService().isEmpty());

		XMLReader lector = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		BranchesParser parser = new BranchesParser();
		lector.setContentHandler(parser);
		// An advertise named "-" falls back to its commercialName. The second advertise has no
		// <phones> and must still get an empty phone list.
		lector.parse(new InputSource(new StringReader("<searchResult><advertises>"
				+ "<advertise name=\"-\" commercialName=\"La Terraza\"><address street=\"Cl 93\"/><phones>"
				+ "<phone number=\"6012103030\" typename=\"Principal\" freecall=\"false\"/>"
				+ "<phone number=\"018000\" typename=\"Gratis\" freecall=\"true\"/></phones></advertise>"
				+ "<advertise name=\"Sede Norte\" commercialName=\"La Terraza\"><address street=\"Cl 140\"/></advertise>"
				+ "</advertises></searchResult>")));
		List<Branch> b = parser.getListBranch();
		assertEquals(Arrays.asList("La Terraza", "Sede Norte"), nombres(b));
		assertEquals("Cl 93", b.get(0).getAddress());
		// Number, typename and freecall go into three parallel lists, index by index, in document
		// order.
		assertEquals(Arrays.asList("6012103030", "018000"), b.get(0).getPhones());
		assertEquals(Arrays.asList("Principal", "Gratis"), b.get(0).getPhonesType());
		assertEquals(Arrays.asList("false", "true"), b.get(0).getPhonesFreeCall());
		assertTrue(b.get(1).getPhones().isEmpty());
	}

	@Test
	public void searchTermWithQueryDelimitersStaysOneParameter() {
		Consulta consulta = new Consulta();
		consulta.setCriterio("pizza & pasta");
		consulta.setCiudad("Bogotá");
		consulta.setPaisName("Colombia");
		// The "&" inside the criterion must be percent-encoded; otherwise Uri would end What at
		// "pizza " and read " pasta" as a key of its own.
		Uri url = Uri.parse(new RestClient(consulta, null, "buscador_to_restclient").getUrl());
		assertEquals("pizza & pasta", url.getQueryParameter("What"));
		assertEquals("Bogota", url.getQueryParameter("Where"));
	}

	@Test
	public void suggestionTextSplitAroundAnEntityStaysWhole() throws Exception {
		XMLReader lector = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		AutoCompleteParser parser = new AutoCompleteParser();
		lector.setContentHandler(parser);
		// SAX may deliver one text node in several characters() calls, here split at the &amp;
		// entity; the parser must join them into one item.
		lector.parse(new InputSource(new StringReader("<r><name>Mar &amp; Tierra</name><name>Taxis</name></r>")));
		assertEquals(Arrays.asList("Mar & Tierra", "Taxis"), parser.getItems());
	}

	@Test
	public void smsUrlPutsTheCountryPrefixAndEncodesTheMessage() {
		SMSRestClient sms = new SMSRestClient();
		// Space, & and = in the message become %20, %26 and %3D, so the text stays one Message
		// parameter.
		assertTrue(sms.getUrl("3001234567", "hola a&b=c", "Colombia")
				.contains("&DeviceNumber=3001234567&Message=hola%20a%26b%3Dc"));
		// Each country's prefix is put before the number. Lowercase "panamá" still matches, and
		// Perú adds none. The country is the assertion message, so a failure names its row.
		String[][] prefijos = {{"panamá", "507"}, {"Ecuador", "593"}, {"Guatemala", "502"}, {"Bolivia", "591"},
				{"Costa Rica", "506"}, {"Nicaragua", "505"}, {"El Salvador", "503"}, {"Perú", ""}};
		for (String[] p : prefijos)
			assertTrue(p[0], sms.getUrl("991234567", "x", p[0]).contains("&DeviceNumber=" + p[1] + "991234567&"));
	}
}
