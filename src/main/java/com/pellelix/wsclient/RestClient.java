package com.pellelix.wsclient;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.pellelix.pojos.Advertise;
import com.pellelix.pojos.Consulta;

import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RestClient {

	private Consulta consulta;
	private int cantidadTotalResultados;
	private String categoria;
	private SharedPreferences preferences;
	private String from;
	private ArrayList<String> recomendaciones;
	/**
	 * Both bases fix PageSize=10 and directoryid=1. The page number is appended on each call.
	 */
	private final String URL_BASE_SIMPLE = "http://ws.directory.example/SearchService2.3.0/MobileService.aspx?op=BasicSearch&QueryId=&PageSize=10&Language=1&directoryid=1";
	/** Characters of the typed values that getUrl turns into %20 or plain vowels itself. */
	private static final String ENCODE_LATER = " áéíóú";
	private final String URL_BASE_GPS    = "http://ws.directory.example/SearchService2.3.0/MobileService.aspx?op=SearchWithGPS&QueryId=&Radio=50.0&Expansion=5&Region=1&PageSize=10&Language=1&directoryid=1";

	
	/**
	 * Constructor de RestClient
	 * @param consulta contiene el criterio de busqueda.
	 */
	public RestClient (Consulta consulta , SharedPreferences preferences, String from) {
		this.consulta = consulta;
		this.preferences = preferences;
		this.from = from;
		recomendaciones = new ArrayList<String>();
		recomendaciones.clear();
	}

	/**
	 * Hace la llamada a los servicios REST con los parámetros 
	 * previamente configurados en el constructor.
	 * @return List<Advertise> 
	 */
	public ArrayList<Advertise> callWebService () {

		ArrayList<Advertise> items = null;

		//remove the "'" for the query to the service
		consulta.setCriterio(consulta.getCriterio().replace("'", ""));
		if (from.equals("buscador_to_restclient")){
			if (consulta.isGpsCall()) {
			}
		} else if(from.equals("mapa_to_restclient")) {
		}
		try {

			URL url = new URL(getUrl());
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();

			// Define the Handler that Parses the Incoming XML
			WSHandler wsHandler = new WSHandler();

			// Set Handler
			xmlReader.setContentHandler(wsHandler);

			//Parse the XML Stream Provided by the Connection to the Service
			xmlReader.parse(new InputSource(url.openStream()));
			categoria = wsHandler.getCategoria();
			cantidadTotalResultados = wsHandler.getCantidadTotalResultados();
			Log.i("RESULTADOS", ""+cantidadTotalResultados);
			// recomendaciones is only cleared in the constructor, so it builds up across calls on
			// the same RestClient.
			if (wsHandler.getRecomendaciones() != null)
				recomendaciones.addAll(wsHandler.getRecomendaciones());
			
			// items stays null when the total is zero as well as when an exception is caught.
			if (cantidadTotalResultados != 0)
				items = wsHandler.getItems();

		}
		catch (Exception e) {
			e.printStackTrace();
		}				

		return items;
	}

	/**
	 * Retorna el total de Resultados que trajo la consulta del WS
	 */
	public int getCantidadTotalResultados () {
		return cantidadTotalResultados;
	}

	/**
	 * Retorna la categoria de lo que se busco
	 */
	public String getCategoria () {
		return categoria;
	}
	
	/**
	 * Construye la url que se usará para hacer el request al servicio REST
	 * @return  url de acuerdo a la consulta.
	 */
	public String getUrl() {
		String url = "";
		// GPS searches leave out country and city and send coordinates with the fixed Radio=50.0
		// from URL_BASE_GPS. The typed values are encoded, so "&", "=", "#" or "%" in them stay
		// text; spaces and lowercase accented vowels are left to the steps below.
		if ( consulta.isGpsCall() ) {
			url=URL_BASE_GPS+"&What="+Uri.encode(consulta.getCriterio(), ENCODE_LATER)+"&Latitude="+consulta.getLatitud()+"&Longitude="+consulta.getLongitud()+"&PageNumber="+consulta.getPage();
		}
		else
			url=URL_BASE_SIMPLE+"&Country="+Uri.encode(consulta.getPaisName(), ENCODE_LATER)+"&Where="+Uri.encode(consulta.getCiudad(), ENCODE_LATER)+"&What="+Uri.encode(consulta.getCriterio(), ENCODE_LATER)+"&PageNumber="+consulta.getPage();
		
		Log.d("Errores", url);
		// StringTokenizer splits on whitespace and %20 follows every token. Runs of spaces
		// collapse to one %20, and the URL always ends in %20; for example, "a  b" becomes
		// "a%20b%20".
		StringTokenizer stringTokenizer = new StringTokenizer(url);
		
		String resultado = "";
		while(stringTokenizer.hasMoreElements()) {
			resultado += stringTokenizer.nextElement() + "%20";
		}
		
		// Only lowercase accented vowels are replaced. Capitals and ñ were percent-encoded above.
		return resultado.replace('á', 'a').replace('é', 'e').replace('í', 'i').replace('ó', 'o').replace('ú', 'u');

	}
	
	public ArrayList<String> getRecomendaciones() {
		return recomendaciones;
	}
	

}
