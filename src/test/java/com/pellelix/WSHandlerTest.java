/*
 * Checks the directory search client in two ways. One canned searchResult document is fed to
 * WSHandler through a plain SAX reader, and every value it yields is compared. RestClient's simple
 * and GPS search URLs are built from one Consulta and compared in full. Neither test touches the
 * network or shares state with the other.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;

import com.pellelix.pojos.Advertise;
import com.pellelix.pojos.Consulta;
import com.pellelix.wsclient.RestClient;
import com.pellelix.wsclient.WSHandler;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The directory service's answer (WSHandler) and request URL (RestClient). */
@RunWith(RobolectricTestRunner.class)
public class WSHandlerTest {

	/**
	 * The first listing fills every field. The second has "-" as name and email, empty
	 * coordinates, distance -1, no products and one phone, so it shows what missing data turns
	 * into.
	 */
	private static final String RESPUESTA = "<searchResult><menus><menu name=\"Taxis\" count=\"14\"/></menus><advertises>"
			+ "<advertise id=\"L1\" name=\"Sede\" commercialName=\"Taxi Uno\" latitude=\"4.6\" longitude=\"-74.1\" email=\"a@b.example\""
			+ " rating=\"4\" compId=\"C1\" moreBranches=\"1\" branchId=\"B1\" distance=\"2.5\"><products>"
			+ "<product typeId=\"1\" value=\"www.uno.example\"/><product typeId=\"6\" value=\"http://img/1.png\"/>"
			+ "<product typeId=\"8\" value=\"Lema\"/><product typeId=\"37\" value=\"http://gratis/1\"/>"
			+ "<product typeId=\"60\" value=\"http://fotos/1\"/></products><address street=\"Cl 1\" cityName=\"Bogotá\"/>"
			+ "<phones><phone type=\"1\" number=\"111\" typename=\"Principal\" freecall=\"false\"/>"
			+ "<phone type=\"3\" number=\"333\" typename=\"Secundario\" freecall=\"false\"/>"
			+ "<phone type=\"13\" number=\"131\" typename=\"Domicilios\" freecall=\"false\"/>"
			+ "<phone type=\"5\" number=\"018000\" typename=\"Gratis\" freecall=\"true\"/></phones></advertise>"
			+ "<advertise id=\"L2\" name=\"-\" commercialName=\"Taxi Dos\" latitude=\"\" longitude=\"\" email=\"-\" rating=\"3\""
			+ " compId=\"C2\" moreBranches=\"0\" branchId=\"B2\" distance=\"-1\"><products/><address street=\"Cl 2\" cityName=\"Cali\"/>"
			+ "<phones><phone type=\"1\" number=\"222\" typename=\"Principal\" freecall=\"false\"/></phones></advertise>"
			+ "</advertises><refinement><menu name=\"Hoteles\"/><menu name=\"Farmacias\"/></refinement></searchResult>";

	@Test
	public void parsesListingsPhonesProductsAndRefinements() throws Exception {
		XMLReader lector = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		WSHandler handler = new WSHandler();
		lector.setContentHandler(handler);
		lector.parse(new InputSource(new StringReader(RESPUESTA)));

		// The category and the total (14) come from the menu under <menus>; the recommendations
		// are the <menu> names under <refinement>, in document order.
		assertEquals("Taxis", handler.getCategoria());
		assertEquals(14, handler.getCantidadTotalResultados());
		assertEquals(Arrays.asList("Hoteles", "Farmacias"), handler.getRecomendaciones());
		assertEquals(2, handler.getItems().size());
		Advertise uno = handler.getItems().get(0), dos = handler.getItems().get(1);
		// Attributes pass through as strings; only distance is reshaped, 2.5 becoming "a 2.5 Km".
		assertEquals(Arrays.asList("L1", "Sede", "Taxi Uno", "4.6", "-74.1", "a@b.example", "4", "C1", "1", "B1", "a 2.5 Km"),
				Arrays.asList(uno.getId(), uno.getName(), uno.getCommercialName(), uno.getLatitud(), uno.getLongitud(),
						uno.getEmail(), uno.getRaiting(), uno.getCompId(), uno.getHasBranches(), uno.getBranchId(), uno.getDistance()));
		// Products are picked by typeId: 1 web, 6 logo, 8 lema, 37 llame gratis, 60 fotos; street
		// and cityName come from <address>.
		assertEquals(Arrays.asList("www.uno.example", "http://img/1.png", "Lema", "http://gratis/1", "http://fotos/1", "Cl 1", "Bogotá"),
				Arrays.asList(uno.getWeb(), uno.getLogo(), uno.getLema(), uno.getLlameGratis(), uno.getFotos(),
						uno.getDireccion(), uno.getCityName()));
		// Phone type 1 fills the main phone, 3 the secondary and 13 the domicilio one; type 5 has
		// no slot of its own.
		assertEquals(Arrays.asList("111", "333", "131"), Arrays.asList(uno.getMainPhone(), uno.getSecundaryPhone(), uno.getDomicilioPhone()));
		// Every phone, slotted or not, also goes into getTotalPhones as "number=typename,
		// freecall", in document order.
		assertEquals(Arrays.asList("111=Principal, false", "333=Secundario, false", "131=Domicilios, false", "018000=Gratis, true"),
				uno.getTotalPhones());
		// Distance -1 gives an empty string rather than "a -1 Km", and a listing with no products
		// gets an empty logo, not null.
		assertEquals("", dos.getDistance());
		assertEquals("", dos.getLogo());
		assertEquals(Arrays.asList("222=Principal, false"), dos.getTotalPhones());
	}

	@Test
	public void buildsSimpleAndGpsUrls() {
		Consulta consulta = new Consulta();
		consulta.setCriterio("comida rápida");
		consulta.setPaisName("Colombia");
		consulta.setCiudad("Bogotá");
		consulta.setPage(2);
		// Accents are stripped (Bogotá to Bogota, rápida to rapida), spaces become %20, QueryId
		// stays empty, and the page number is followed by an encoded space.
		assertEquals("http://ws.directory.example/SearchService2.3.0/MobileService.aspx?op=BasicSearch&QueryId=&PageSize=10"
				+ "&Language=1&directoryid=1&Country=Colombia&Where=Bogota&What=comida%20rapida&PageNumber=2%20",
				new RestClient(consulta, null, "buscador_to_restclient").getUrl());

		// The same Consulta is switched to GPS: Country and Where drop out, Latitude and Longitude
		// come in, and What keeps its encoding.
		consulta.setGpsCall(true);
		consulta.setLatitud("4.65");
		consulta.setLongitud("-74.05");
		consulta.setPage(1);
		assertEquals("http://ws.directory.example/SearchService2.3.0/MobileService.aspx?op=SearchWithGPS&QueryId=&Radio=50.0"
				+ "&Expansion=5&Region=1&PageSize=10&Language=1&directoryid=1&What=comida%20rapida&Latitude=4.65&Longitude=-74.05"
				+ "&PageNumber=1%20", new RestClient(consulta, null, "buscador_to_restclient").getUrl());
	}
}
